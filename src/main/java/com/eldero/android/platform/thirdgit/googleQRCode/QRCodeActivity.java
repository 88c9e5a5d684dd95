/*
 * Full-screen QR scanner. onCreate builds a SurfaceView with a hint and limits the reader to QR
 * codes. Once the surface exists, surfaceCreated opens the camera, starts the preview and asks for
 * a single frame. Each frame goes to decode: a hit finishes with RESULT_OK and the text under
 * extra "result", and a miss re-arms the one-shot callback. A camera failure finishes with
 * RESULT_CANCELED, and the camera is released whenever the surface is destroyed.
 */
package com.eldero.android.platform.thirdgit.googleQRCode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldero.platform.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码：相机预览的每一帧交给 zxing 解码，成功后以 RESULT_OK 返回，结果文字在 extra "result" 中。
 */
@SuppressWarnings("deprecation")
public class QRCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	/** 预览开始后取一次的预览尺寸，解码每一帧时使用 */
	private Camera.Size previewSize;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hints are set once and reused for every frame; TRY_HARDER spends more time per frame for
		// better detection.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
		FrameLayout root = new FrameLayout(this);
		SurfaceView surfaceView = new SurfaceView(this);
		root.addView(surfaceView);
		TextView hint = new TextView(this);
		hint.setText(R.string.pv_qrcode_hint);
		hint.setTextColor(0xFFFFFFFF);
		hint.setGravity(Gravity.CENTER);
		root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			if (camera == null) {
				throw new RuntimeException("no camera");
			}
			// Rotates only the on-screen preview for portrait; frame bytes stay in sensor
			// orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			// Continuous focus is set only when the device lists it, because setParameters throws
			// on an unsupported mode.
			if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Read before the first callback is armed, so onPreviewFrame always has a size to
			// decode with.
			previewSize = camera.getParameters().getPreviewSize();
			// One-shot rather than continuous, so only one frame is decoded at a time;
			// onPreviewFrame re-arms it after each miss.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// 相机不可用
			releaseCamera();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		String text = decode(data, previewSize.width, previewSize.height);
		if (text != null) {
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(RESULT_OK, intent);
			finish();
		} else if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/** 解码一帧 YUV 预览数据（亮度平面），没有二维码时返回 null */
	private String decode(byte[] data, int width, int height) {
		try {
			// In the default NV21 preview format the luminance plane comes first, so the buffer is
			// used as-is with the whole frame as the crop area.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		} finally {
			// Reset after every attempt, hit or miss, so nothing from this frame carries into the
			// next decodeWithState.
			reader.reset();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so no frame is delivered to a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
