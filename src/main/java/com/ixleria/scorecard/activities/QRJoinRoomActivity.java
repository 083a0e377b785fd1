/*
 * Scans QR codes from the live camera preview with the ZBar scanner and uses a matching code to
 * join a room over Bluetooth. onCreate configures the scanner and calls setUpCameraPreview, which
 * opens the camera and places a CameraPreview wired to the preview and autofocus callbacks.
 * onPause releases the camera and onResume rebuilds it. Each frame is scanned; on the first hit
 * scanning stops, and the first symbol's text is checked, turned into a Bluetooth device and
 * handed to BluetoothClient.joinRoom. Any failure shows a dialog whose retry rebuilds the preview,
 * and a RoomConnectedPayload from the EventBus opens the scoreboard.
 */
package com.ixleria.scorecard.activities;

import com.ixleria.scorecard.server.payloads.RoomConnectedPayload;
import org.apache.commons.lang3.StringUtils;
import de.greenrobot.event.EventBus;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.camera.CameraPreview;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.helpers.AppActions;
import com.ixleria.scorecard.server.implementations.client.BluetoothClient;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.util.SocketIoUtil;

import java.util.regex.Matcher;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QRJoinRoomActivity extends AdAwareActivity {

    public static String TAG = QRJoinRoomActivity.class.getSimpleName();
    static {
        // Runs once when the class is initialized, so the native library is loaded before any
        // scanner is created.
        System.loadLibrary("iconv");
    }

    @InjectView(R.id.activity_qr_scan_toolbar)
    Toolbar toolbar;
    private Camera camera;
    private CameraPreview cameraPreview;
    /**
     * Shared flag: cleared when a code is found or the camera is released, and checked by the
     * autofocus loop so it stops then.
     */
    private boolean scanning = true;
    /**
     * Created anew in setUpCameraPreview; the autofocus callback posts its delayed runnable here.
     */
    private Handler handler;
    /**
     * Returns null instead of throwing when the camera cannot be opened, and that null is passed
     * on to CameraPreview.
     */
    public static Camera openCamera() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
            // camera unavailable or in use; null is returned
        }
        return c;
    }

    /**
     * Re-arms scanning before the new preview delivers frames; removing old views first keeps a
     * retry from stacking a second preview.
     */
    private void setUpCameraPreview() {
        scanning = true;
        handler = new Handler();
        camera = openCamera();
        cameraPreview = new CameraPreview(
                this,
                camera,
                previewCallback,
                autoFocusCallback);
        FrameLayout previewContainer = (FrameLayout) findViewById(R.id.fl_camera_preview);
        previewContainer.removeAllViews();
        previewContainer.addView(cameraPreview);
    }

    /**
     * Does nothing when no camera is held; clearing the preview callback before release stops
     * frames arriving for a released camera, and nulling the field is what makes onResume rebuild
     * it.
     */
    private void releaseCamera() {
        if(camera != null) {
            scanning = false;
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
           // Re-checks the flag on each run, so after a hit or a release the one-second autofocus
           // cycle ends instead of calling into a stopped or nulled camera.
           if(scanning) camera.autoFocus(autoFocusCallback);
        }
    };

    /**
     * Retry releases and reopens the camera so scanning starts over; cancel closes the activity.
     */
    private void showScanFailedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("QR Scan Failed")
                .setMessage("Something went wrong :(")
                .setPositiveButton(R.string.dialog_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        releaseCamera();
                        setUpCameraPreview();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Created in onCreate and used by every preview frame.
     */
    ImageScanner scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_websync);
        ButterKnife.inject(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getTitle().toString());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        scanner = new ImageScanner();
        // A density of 3 on both axes makes ZBar scan every third pixel row and column, trading
        // detection of very small codes for speed.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        setUpCameraPreview();
    }

    /**
     * Delivered by the EventBus only while registered between onStart and onStop.
     */
    public void onEvent(RoomConnectedPayload payload) {
        AppActions.openScoreboard(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // the camera released on pause is opened again, with a new preview
        if(camera == null) {
            setUpCameraPreview();
        }
    }

    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        // The preview size is read from the camera on every frame, and the Y800 format takes only
        // the leading width×height greyscale bytes, which match the luminance plane of the default
        // NV21 preview data.
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = scanner.scanImage(barcode);

            // A nonzero result is the number of symbols found.
            if (result != 0) {
                scanning = false;
                // Uses the activity's camera field, not the parameter; clearing the callback stops
                // further frames so only one join attempt is made per scan.
                QRJoinRoomActivity.this.camera.setPreviewCallback(null);
                QRJoinRoomActivity.this.camera.stopPreview();

                SymbolSet syms = scanner.getResults();
                boolean processed = false;
                // Only the first symbol is handled: processed is set after it and the next
                // iteration breaks.
                for (Symbol sym : syms) {
                    if(processed) break;
                    String scanResult = sym.getData();
                    Matcher idMatcher = AppConstants.ID_PATTERN.matcher(scanResult);
                    if(!idMatcher.matches()) {
                        showScanFailedDialog();
                    }
                    else {
                        try {
                            // Takes the text after the first occurrence of ID_PREFIX, so a code
                            // made of the prefix followed by an address yields that address.
                            String id = StringUtils.substringAfter(scanResult, AppConstants.ID_PREFIX);
                            BluetoothDevice serverDevice = SocketIoUtil.deviceFromAddress(id);
                            if(serverDevice != null) {
                                SocketIoUtil.prepareDevice(serverDevice);
                                BluetoothClient.getInstance().joinRoom(serverDevice, QRJoinRoomActivity.this);
                            }
                            else {
                                showScanFailedDialog();
                            }
                        } catch (Exception e) { showScanFailedDialog(); }
                    }
                    processed = true;
                }
            }
        }
    };

    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Schedules the next focus attempt one second after each one completes, forming a loop
            // that runs while scanning is true.
            handler.postDelayed(autoFocusRunnable, 1000);
        }
    };
}
