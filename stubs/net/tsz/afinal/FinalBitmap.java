// A small working replacement of the afinal library's FinalBitmap, written for this project.
// Images load through FinalHttp.open, so the soukuai.server setting and the session cookies apply.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {

	// The last url asked for each view (main thread only), so a slow older load does not overwrite a newer one.
	private static final Map<ImageView, String> WANTED = new WeakHashMap<ImageView, String>();

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(final ImageView view, final String url) {
		if (url == null || url.length() == 0) {
			WANTED.remove(view);
			return;
		}
		WANTED.put(view, url);
		final Handler main = new Handler(Looper.getMainLooper());
		FinalHttp.EXECUTOR.execute(() -> {
			HttpURLConnection conn = null;
			try {
				conn = FinalHttp.open(url);
				int code = conn.getResponseCode();
				FinalHttp.keepCookies(conn);
				if (code < 200 || code >= 300) {
					return;
				}
				byte[] data = FinalHttp.readAll(conn.getInputStream());
				final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					main.post(() -> {
						if (url.equals(WANTED.get(view))) {
							view.setImageBitmap(bitmap);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		});
	}
}
