package com.telvebex;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telvebex.dialog.ChargementDialog;
import com.telvebex.dialog.ErreurQRCodeDialog;

import java.io.IOException;

/**
 * Base of the scanners. While the screen is in front the camera preview runs in preview_view, each
 * preview frame is decoded as a QR code and the code's text goes to onQrDecoded.
 */
public abstract class QRCodeScannerBaseActivity extends BaseActivity
	implements SurfaceHolder.Callback, Camera.PreviewCallback {

	protected ChargementDialog mChargementDialog;
	protected ErreurQRCodeDialog mErrorDialog;
	protected BeepManager beepManager;

	private Camera camera;
	/** The preview's surface, while it exists */
	private SurfaceHolder surface;
	private final QRCodeReader reader = new QRCodeReader();

	public void onCreate(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState, layout);

		mChargementDialog = new ChargementDialog(this);
		mErrorDialog = new ErreurQRCodeDialog(this);
		beepManager = new BeepManager(this);

		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	/** Called with the text of each QR code read by the camera. */
	public abstract void onQrDecoded(String qr);

	/** Called with {kind, address} read from an NFC tag. */
	public abstract void handleNFCMessage(String[] msg);

	@Override
	protected void onResume() {
		super.onResume();

		// The preview shows in the surface once it exists (see surfaceCreated).
		camera = Camera.open();
		if (camera != null) {
			showPreview();
			camera.setPreviewCallback(this);
			camera.startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// On rend la caméra aux autres applications
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void showPreview() {
		try {
			if (camera != null && surface != null)
				camera.setPreviewDisplay(surface);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surface = holder;
		showPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surface = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			onQrDecoded(result.getText());
		} catch (ReaderException e) {
			// Pas de QR code dans cette image : on attend la suivante
		} finally {
			reader.reset();
		}
	}
}
