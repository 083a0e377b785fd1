package com.ixleria.scorecard.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * This class displays a view into which the frames from the camera will be
 * projected.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;
	private SurfaceHolder holder;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	/**
	 * Registering as the holder's callback is what lets surfaceCreated and surfaceChanged drive
	 * the camera preview.
	 */
	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCallback) {
		super(context);
		this.camera = camera;
		this.previewCallback = previewCallback;
		this.autoFocusCallback = autoFocusCallback;
		this.holder = getHolder();
		this.holder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, tell the camera where to draw.
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException exception) {

		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (this.holder.getSurface() == null) {
			// preview surface does not exist
			return;
		}

		// stop preview before making changes
		try {
			// The preview has to be stopped before its display settings change, then restarted
			// below.
			camera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}

		// start preview with new settings
		try {
			// Rotates the preview image by 90 degrees.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(this.holder);
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			// Focus is requested only after startPreview, because autofocus needs a running
			// preview.
			camera.autoFocus(autoFocusCallback);

		} catch (Exception e) {
			// cannot set camera preview
		}
	}

}
