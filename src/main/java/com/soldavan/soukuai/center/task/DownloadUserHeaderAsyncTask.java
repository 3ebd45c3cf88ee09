/*
 * Fetches an image URL off the main thread through FinalHttp.open, keeps the session cookies from
 * the response, decodes the body to a Bitmap and sets it on the ImageView given at construction.
 * Any failure returns null, which leaves the view unchanged.
 */
package com.soldavan.soukuai.center.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import net.tsz.afinal.FinalHttp;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 下载用户头像（带登录会话），成功后显示在传入的 ImageView 上
 */
public class DownloadUserHeaderAsyncTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView imageView;

	public DownloadUserHeaderAsyncTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = FinalHttp.open(params[0]);
			int code = conn.getResponseCode();
			// Cookies are kept even for a non-200 reply, because this call comes before the status
			// check.
			FinalHttp.keepCookies(conn);
			if (code != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, and onPostExecute then
				// ignores the result.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
