package com.renviren.datalogger6.barcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.renviren.datalogger6.BaseActivity;
import com.renviren.datalogger6.R;
import com.renviren.datalogger6.barcode.ui.camera.GraphicOverlay;

import java.io.IOException;

/**
 * Camera barcode scanner started for a result by the traceability screens. Extras: "AutoFocus"
 * and "UseFlash" (booleans) and an optional "barcodeType": "ISO13950" looks for the fitting's
 * interleaved 2 of 5 code, "MULTI_EF" tracks codes through MultiEfBarcodeTracker and returns only
 * ISO 12176 or F2897 data, and no type returns the first barcode of any format. The barcode found
 * comes back under "Barcode" with CommonStatusCodes.SUCCESS; leaving without a scan returns no
 * data. The camera starts only once its permission is held and the preview surface exists, so
 * without a camera the screen still opens and waits.
 */
public class BarcodeCaptureActivity extends BaseActivity implements MultiEfBarcodeTracker.Callback, SurfaceHolder.Callback {

    private static final String TAG = BarcodeCaptureActivity.class.getSimpleName();

    /**
     * Kept apart from the request codes in BaseActivity and LoggerLocationService.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1344;

    private SurfaceView preview;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;
    private CameraSource cameraSource = null;
    private boolean surfaceAvailable = false;
    private boolean cameraPermissionRequested = false;

    private boolean autoFocus = false;
    private String barcodeType = null;

    /**
     * The trackers report a code on every frame it stays in view; only the first one is returned.
     */
    private boolean barcodeReturned = false;

    /**
     * Frame size last given to the overlay.
     */
    private int overlayWidth = 0;
    private int overlayHeight = 0;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);

        titleView.setText(R.string.scan_barcode);
        subtitleView.setText(R.string.barcode_capture_subtitle);

        buttonLeft.setText(R.string.cancel);
        buttonRight.setText("");
        buttonRight.setVisibility(View.GONE);

        preview = (SurfaceView) findViewById(R.id.barcodePreview);
        preview.getHolder().addCallback(this);
        graphicOverlay = (GraphicOverlay<BarcodeGraphic>) findViewById(R.id.barcodeGraphicOverlay);

        // The play-services camera source has no torch control, so "UseFlash" (always false from
        // the callers) is not read.
        autoFocus = getIntent().getBooleanExtra("AutoFocus", false);
        barcodeType = getIntent().getStringExtra("barcodeType");

        // Without the permission it is asked for on resume.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        }
    }

    /**
     * The detector is set up for the requested barcode type, then wrapped in a back-facing camera
     * source. A detector whose native part is not yet downloaded still builds; it finds nothing
     * until it becomes operational.
     */
    private void createCameraSource() {
        Context context = getApplicationContext();

        int formats = "ISO13950".equals(barcodeType) ? Barcode.ITF : Barcode.ALL_FORMATS;
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context)
                .setBarcodeFormats(formats)
                .build();

        if ("MULTI_EF".equals(barcodeType)) {
            // One tracker and one graphic serve every barcode in view.
            final MultiEfBarcodeTracker tracker = new MultiEfBarcodeTracker(graphicOverlay, new BarcodeGraphic(graphicOverlay), this);
            final MultiProcessor<Barcode> multiProcessor = new MultiProcessor.Builder<>(new MultiProcessor.Factory<Barcode>() {
                @Override
                public Tracker<Barcode> create(Barcode barcode) {
                    return tracker;
                }
            }).build();
            // Each frame first gives the overlay the frame size, so the graphic is scaled from
            // frame to view coordinates, and then goes to the tracker.
            barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
                @Override
                public void release() {
                    multiProcessor.release();
                }

                @Override
                public void receiveDetections(Detector.Detections<Barcode> detections) {
                    setOverlayFrameSize(detections.getFrameMetadata());
                    multiProcessor.receiveDetections(detections);
                }
            });
        } else {
            barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
                @Override
                public void release() {
                }

                @Override
                public void receiveDetections(Detector.Detections<Barcode> detections) {
                    SparseArray<Barcode> items = detections.getDetectedItems();
                    if (items.size() > 0) {
                        onFound(items.valueAt(0));
                    }
                }
            });
        }

        if (!barcodeDetector.isOperational()) {
            Log.w(TAG, "Barcode detector dependencies are not yet available.");
        }

        cameraSource = new CameraSource.Builder(context, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .setAutoFocusEnabled(autoFocus)
                .build();

        startCameraSource();
    }

    /**
     * Does nothing until both the camera source and the preview surface exist. A camera that
     * fails to start is released, and the screen stays open without a preview.
     */
    private void startCameraSource() {
        if (cameraSource == null || !surfaceAvailable) {
            return;
        }
        try {
            cameraSource.start(preview.getHolder());
        } catch (IOException e) {
            Log.e(TAG, "Unable to start camera source.", e);
            cameraSource.release();
            cameraSource = null;
        }
    }

    /**
     * Barcode positions are given in the upright frame, so a frame turned a quarter swaps its
     * sides. The overlay is only told when the size changes.
     */
    private void setOverlayFrameSize(Frame.Metadata metadata) {
        if (metadata == null) {
            return;
        }
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        if (metadata.getRotation() == Frame.ROTATION_90 || metadata.getRotation() == Frame.ROTATION_270) {
            width = metadata.getHeight();
            height = metadata.getWidth();
        }
        if (width != overlayWidth || height != overlayHeight) {
            overlayWidth = width;
            overlayHeight = height;
            graphicOverlay.setCameraInfo(width, height, CameraSource.CAMERA_FACING_BACK);
        }
    }

    /**
     * Called from the detector's thread; the result is set on the UI thread.
     */
    @Override
    public void onFound(final Barcode code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (barcodeReturned || code == null) {
                    return;
                }
                barcodeReturned = true;
                Intent data = new Intent();
                data.putExtra("Barcode", code);
                setResult(CommonStatusCodes.SUCCESS, data);
                finish();
            }
        });
    }

    /**
     * BaseActivity may have a permission request of its own open, and Android answers a second
     * request at that time with an empty result. The camera request is therefore made on resume,
     * once, and made again on a later resume if it came back empty.
     */
    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();
        if (cameraSource == null && !cameraPermissionRequested
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraPermissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
        startCameraSource();
    }

    @Override
    protected void onPauseInternal() {
        super.onPauseInternal();
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAvailable = true;
        startCameraSource();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceAvailable = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * A refusal closes the scanner with no result. An empty answer (request interrupted) leaves
     * it open, to ask again on the next resume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != CAMERA_PERMISSION_REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length == 0) {
            cameraPermissionRequested = false;
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted");
            if (cameraSource == null) {
                createCameraSource();
            }
        } else {
            finish();
        }
    }
}
