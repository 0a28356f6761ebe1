package com.renviren.datalogger6.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.renviren.datalogger6.barcode.ui.camera.GraphicOverlay;

/**
 * Generic tracker which is used for tracking or reading a barcode (and can
 * really be used for any type of item).  This is used to receive newly
 * detected items, add a graphical representation to an overlay, update
 * the graphics as the item changes, and remove the graphics when the item
 * goes away.
 */
class MultiEfBarcodeTracker extends Tracker<Barcode> {
    private GraphicOverlay<BarcodeGraphic> mOverlay;
    private BarcodeGraphic mGraphic;

    /**
     * Classifies by trimmed length only: 26 or 40 characters is ISO 12176; 16 characters ending in
     * '0' is F2897. Null and every other length give 0, meaning neither type.
     */
    private int processScanData(String scanData) {

        if (scanData == null) {
            return 0;
        }

        String trimScanData = scanData.trim();

        if (trimScanData.length() == 26 || trimScanData.length() == 40) {
            return DATA_TYPE_ISO12176;
        }

        if (trimScanData.length() == 16 && trimScanData.charAt(15) == '0') {
            return DATA_TYPE_F2897;
        }

        return 0;
    }


    /**
     * Nonzero codes returned by processScanData; 0 is kept for unrecognized data.
     */
    private final int DATA_TYPE_F2897 = 1;
    private final int DATA_TYPE_ISO12176 = 2;
    
    public interface Callback {
        void onFound(Barcode code);
    }
    private Callback mCallback;

    MultiEfBarcodeTracker(GraphicOverlay<BarcodeGraphic> overlay,
                          BarcodeGraphic graphic, Callback callback ) {
        mOverlay = overlay;
        mGraphic = graphic;
        mCallback = callback;
    }

    /**
     * Start tracking the detected item instance within the item overlay.
     */
    @Override
    public void onNewItem(int id, Barcode item) {
        // The single shared graphic is classified once, when an item first appears; later updates
        // reuse these flags.
        int scanData = processScanData(item.displayValue);
        mGraphic.setId(id);
        mGraphic.setISO12176(scanData == DATA_TYPE_ISO12176);
        mGraphic.setF2897(scanData == DATA_TYPE_F2897);
    }

    /**
     * Update the position/characteristics of the item within the overlay.
     */
    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
        // Re-added on each update because onMissing removes it.
        mOverlay.add(mGraphic);
        mGraphic.updateItem(item);

        // Fires on every update while the barcode stays in view, so the callback can receive the
        // same code many times.
        if (mGraphic.isISO12176() || mGraphic.isF2897()) {
            //only ISO 12176 or F2897 barcodes are reported
            mCallback.onFound(item);
        }
    }

    /**
     * Hide the graphic when the corresponding object was not detected.  This can happen for
     * intermediate frames temporarily, for example if the object was momentarily blocked from
     * view.
     */
    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {
        mOverlay.remove(mGraphic);
    }

    /**
     * Called when the item is assumed to be gone for good. Remove the graphic annotation from
     * the overlay.
     */
    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }
}
