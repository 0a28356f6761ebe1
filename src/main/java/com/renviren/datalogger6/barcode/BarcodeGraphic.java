package com.renviren.datalogger6.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;
import com.renviren.datalogger6.barcode.ui.camera.GraphicOverlay;

/**
 * Outline and text of the barcode being tracked. A code classified as ISO 12176 or F2897 is drawn
 * green; any other code is drawn red.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private static final int RECOGNIZED_COLOR = Color.GREEN;
    private static final int UNRECOGNIZED_COLOR = Color.RED;

    private int id;
    private boolean isISO12176 = false;
    private boolean isF2897 = false;

    private final Paint rectPaint;
    private final Paint textPaint;
    private volatile Barcode barcode;

    BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);

        rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4.0f);

        textPaint = new Paint();
        textPaint.setTextSize(36.0f);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isISO12176() {
        return isISO12176;
    }

    public void setISO12176(boolean ISO12176) {
        isISO12176 = ISO12176;
    }

    public boolean isF2897() {
        return isF2897;
    }

    public void setF2897(boolean f2897) {
        isF2897 = f2897;
    }

    /**
     * Takes the latest position of the tracked barcode and redraws the overlay.
     */
    void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Barcode current = barcode;
        if (current == null) {
            return;
        }

        int color = (isISO12176 || isF2897) ? RECOGNIZED_COLOR : UNRECOGNIZED_COLOR;
        rectPaint.setColor(color);
        textPaint.setColor(color);

        // The box is mapped from preview to view coordinates; for the front camera left and right
        // swap, so the corners are sorted again.
        RectF rect = new RectF(current.getBoundingBox());
        float left = translateX(rect.left);
        float right = translateX(rect.right);
        rect.left = Math.min(left, right);
        rect.right = Math.max(left, right);
        rect.top = translateY(rect.top);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, rectPaint);

        canvas.drawText(current.displayValue == null ? "" : current.displayValue, rect.left, rect.bottom + textPaint.getTextSize(), textPaint);
    }
}
