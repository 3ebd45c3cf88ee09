/*
 * Shared camera and decode lifecycle for scan screens. A subclass sets CameraManager up, supplies
 * viewfinderView and registers this class as the SurfaceHolder callback. surfaceCreated then opens
 * the camera and builds the CaptureActivityHandler, which calls back into handleDecode,
 * drawViewfinder and getHandler. onPause quits the handler and closes the camera driver. The
 * handler field is the only marker of running decoding: continuePreview and stopPreview do nothing
 * while it is null.
 */
package com.soldavan.soukuai;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.soldavan.soukuai.zxing.camera.CameraManager;
import com.soldavan.soukuai.zxing.decoding.CaptureActivityHandler;
import com.soldavan.soukuai.zxing.decoding.InactivityTimer;
import com.soldavan.soukuai.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

import net.tsz.afinal.FinalHttp;

/**
 * 扫码界面的基类: 相机, 解码handler和预览的生命周期
 * 子类负责 CameraManager.init, viewfinderView, 以及在 onResume 中注册 surface 回调
 */
public class ScanBaseActivity extends FragmentActivity implements SurfaceHolder.Callback {
	/**
	 * True between surfaceCreated and surfaceDestroyed. It keeps a second surfaceCreated from
	 * opening the camera again for the same surface.
	 */
	protected boolean hasSurface;
	protected ViewfinderView viewfinderView;
	protected InactivityTimer inactivityTimer;
	protected CaptureActivityHandler handler;
	protected Vector<BarcodeFormat> decodeFormats;
	protected String characterSet;
	/** http请求工具类 */
	protected FinalHttp finalHttp = MyApplication.finalHttp;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.loadingmessage));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ScanActivity makes its own timer in onCreate, PrintOrderActivity relies on this one.
		if (inactivityTimer == null) {
			inactivityTimer = new InactivityTimer(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the field lets initCamera build a new handler later, because it creates one
		// only when the field is null.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
			inactivityTimer = null;
		}
		dismissLoadingDialog();
		super.onDestroy();
	}

	protected void initCamera(SurfaceHolder surfaceHolder) {
		// If the camera cannot be opened, the method returns before making a handler, so no
		// decoding starts and handler stays null.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// A handler that survived from an earlier open is kept, so only one decode handler exists
		// at a time.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	/**
	 * 识别结果或对话框处理完后继续扫码
	 */
	public void continuePreview() {
		if (handler != null) {
			handler.sendEmptyMessage(R.id.restart_preview);
		}
	}

	/**
	 * 停止预览和识别, 之后需要新建 handler 才能继续
	 */
	public void stopPreview() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
	}

	/**
	 * Only resets the inactivity timer. A subclass that overrides this keeps that reset only by
	 * calling super. inactivityTimer is set in onResume, before any decode result can arrive.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public CaptureActivityHandler getHandler() {
		return handler;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public void showLoadingDialog() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissLoadingDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera once per surface. surfaceDestroyed clears the flag so the next surface
		// opens it again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
