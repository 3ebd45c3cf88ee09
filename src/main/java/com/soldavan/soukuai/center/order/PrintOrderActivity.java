/*
 * Scans a code with the camera and, in print-order mode, sends the scanned key together with the
 * order and store ids to a print service. The "flag" intent extra picks the mode; in print-order
 * mode the order comes from the "entity" extra. Each decode beeps and vibrates, then handleDecode
 * parses the scanned text as JSON and posts its "key" field. The reply's "message" appears in a
 * dialog whose two buttons, via cancel and go, either close the screen or resume scanning. The
 * beep player is built in onResume and released in onDestroy.
 */
package com.soldavan.soukuai.center.order;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.Result;
import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.ScanBaseActivity;
import com.soldavan.soukuai.cart.entity.OrderEntity;
import com.soldavan.soukuai.dialog.DialogListener;
import com.soldavan.soukuai.dialog.GoodsDetailDialog;
import com.soldavan.soukuai.home.entity.GoodsEntity;
import com.soldavan.soukuai.home.entity.StoreEntity;
import com.soldavan.soukuai.utils.Utils;
import com.soldavan.soukuai.zxing.camera.CameraManager;
import com.soldavan.soukuai.zxing.view.ViewfinderView;

import java.io.IOException;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintOrderActivity extends ScanBaseActivity implements
		View.OnClickListener, DialogListener {
	/**
	 * A missing extra yields 0; only FROM_PRINTORDER_FLAG leads to a print request.
	 */
	public int flag;
	public static final int FROM_SCANCODE_FLAG = 1;
	public static final int FROM_PRINTORDER_FLAG = 2;
	private TextView tv_back;
	private TextView tv_title_name;
	private OrderEntity orderEntity;

	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private static final float BEEP_VOLUME = 0.1f;
	private static final long VIBRATE_DURATION = 200L;

	/**
	 * Set when the server answers status "1" or when the dialog's cancel button is chosen.
	 */
	private boolean isPrintSuccesed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_printorder);
		super.onCreate(savedInstanceState);
		init();
		initUI();
	}

	private void init() {
		flag = getIntent().getIntExtra("flag", 0);

		CameraManager.init(getApplication());
		// No preview surface exists yet, so onResume registers for one instead of starting the
		// camera at once.
		hasSurface = false;
	}

	private void initUI() {
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);

		if (flag == FROM_PRINTORDER_FLAG) {
			tv_title_name.setText(R.string.dayindingdan);

			orderEntity = (OrderEntity) getIntent().getSerializableExtra(
					"entity");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If a surface is already present, the camera starts immediately; otherwise this activity
		// is added to the holder so it is told when the surface is ready.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off for this resume; vibration stays on
		// either way.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

		continuePreview();
	}

	@Override
	protected void onDestroy() {
		// The null check also covers a failed load, which leaves mediaPlayer null.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	public void showGoodsDialog(GoodsEntity entity) {
		GoodsDetailDialog dialog = GoodsDetailDialog.getInstance(entity, this);
		dialog.show(getFragmentManager(), "GoodsDialog");
	}

	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = result.getText();

		// An empty scan shows a failure dialog whose buttons lead back to cancel or go.
		if (resultString.equals("")) {
			Utils.showCommonDialog(this,(String) getResources().getText(R.string.scanfaile), this);
		} else {

			if (flag == FROM_PRINTORDER_FLAG) {

				StoreEntity storeEntity = MyApplication.getSelectedStore();
				// When no store is selected, nothing is sent after the beep.
				if (storeEntity != null) {
					try {
						sendPrintOrderRequest(resultString, orderEntity.getId(), storeEntity.getId());
					} catch (JSONException e) {
						// The loading dialog is shown inside sendPrintOrderRequest before the
						// scanned text is parsed, so a JSONException has to dismiss it here.
						dismissLoadingDialog();
						Utils.showCommonDialog(this, (String) getResources().getText(R.string.paramsexception),this);
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void initBeepSound() {
		// The player is built only once; building is skipped when the beep is off or a player
		// already exists.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// A failed load leaves no player, so later decodes only vibrate.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the next start plays the beep from its beginning.
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public void cancel() {
		// Counted as done; the screen closes.
		isPrintSuccesed = true;
		finish();
	}

	@Override
	public void go() {
		// The other dialog button resumes scanning for another code.
		continuePreview();
	}

	public void sendPrintOrderRequest(String userCode, String orderId,String siteId) throws JSONException {

		// 请求接口
		String url = "https://www.print-service.example/sugou/front/index/sendMsg";

		showLoadingDialog();

		AjaxParams params = new AjaxParams();

		// The scanned text must be a JSON object; if "key" is missing, getString throws a
		// JSONException, which handleDecode reports as a parameter error.
		JSONObject jsonObject = new JSONObject(userCode);
		String key = jsonObject.getString("key");

		params.put("key", key);
		params.put("orderId", orderId);
		params.put("siteId", siteId);
		// 请求发送
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Utils.showCommonDialog(PrintOrderActivity.this,(String) getResources().getText(R.string.neterror), PrintOrderActivity.this);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissLoadingDialog();

				try {
					String result = t.toString();
					Log.e("test", "----------result:"+result);

					if (result.equals("")) {
						Utils.showCommonDialog(PrintOrderActivity.this,(String) getResources().getText(R.string.neterror), PrintOrderActivity.this);
					} else {

						Log.e("test", result);

						JSONObject jsonObject = new JSONObject(result);
						// optString returns an empty string for a missing field, so a reply
						// without "message" shows an empty dialog.
						String msgStatusStr = jsonObject.optString("msg");
						String msgStr = jsonObject.optString("message");

						// Only status "1" marks the print as done; "0", "2" and any other value
						// just show the server's message.
						if (msgStatusStr != null && msgStatusStr.equals("1")) {
							isPrintSuccesed = true;
							Utils.showCommonDialog(PrintOrderActivity.this, "" + msgStr, PrintOrderActivity.this);
						} else if (msgStatusStr != null&& msgStatusStr.equals("0")) {
							Utils.showCommonDialog(PrintOrderActivity.this,"" + msgStr, PrintOrderActivity.this);
						} else if (msgStatusStr != null&& msgStatusStr.equals("2")) {
							Utils.showCommonDialog(PrintOrderActivity.this,"" + msgStr, PrintOrderActivity.this);
						} else {
							Utils.showCommonDialog(PrintOrderActivity.this,"" + msgStr, PrintOrderActivity.this);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A reply that cannot be parsed is reported as a network error through
					// onFailure, which dismisses the loading dialog once more.
					onFailure(e, 0, e.toString());
				}
			}
		});
	}
}
