/*
 * Draws a round seek ring and turns taps and drags on it into a whole ring step, which setValue
 * clamps, stores, redraws and reports to the listener. Program updates come in through setProgress
 * in machine units, while touches go through valueAt, which maps the touch angle to a step.
 * onMeasure keeps the view square so the ring stays a circle, and onDraw paints track, arc and
 * pointer from the stored step alone. A touch sequence reports start, then a change only for each
 * new step, then stop.
 */
package com.renviren.datalogger6.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round seek control for the manual drag pressure. The ring holds a whole value from 0 to max
 * (percent, 0 to 100), read clockwise from the top. Values passed to setProgress are in machine
 * units, scale per step (hundredths of a percent), so 1500 puts the ring at 15. The listener gets
 * the ring value split into hundreds and the rest, and multiplies back by getScale.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        /**
         * progress * 100 + progressPercent is the ring value.
         */
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, int progressPercent, boolean fromUser);

        /**
         * Called on finger down, before the step under the finger is applied.
         */
        void onStartTrackingTouch(CircularSeekBar seekBar);

        /**
         * Called on lift or cancel; that event itself leaves the step unchanged.
         */
        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private static final int DEFAULT_SIZE_DP = 200;

    private int max = 100;
    /**
     * With the default of 100, a machine value of 1549 rounds to step 15 and 1550 to step 16.
     */
    private float scale = 100f;
    /**
     * Current ring step, kept in 0..max by setValue; it starts at 0, so a first setProgress that
     * rounds to 0 calls no listener.
     */
    private int value = 0;
    private boolean isTouchEnabled = true;

    private OnCircularSeekBarChangeListener onSeekBarChangeListener = null;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float strokeWidth;

    public CircularSeekBar(Context context) {
        super(context);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This 12dp width is shared by track and arc, and is also the pointer radius and the inset
        // used in onDraw.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.LTGRAY);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0x1B, 0x4F, 0x8A));

        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(Color.rgb(0xF2, 0x8C, 0x00));
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.onSeekBarChangeListener = listener;
    }

    /**
     * Touch is also ignored while the view is disabled.
     */
    public void setIsTouchEnabled(boolean isTouchEnabled) {
        this.isTouchEnabled = isTouchEnabled;
    }

    /**
     * Machine units per ring step.
     */
    public float getScale() {
        return scale;
    }

    /**
     * Rounds the machine value to the nearest ring step and clamps it to 0..max. The listener is
     * told only when the ring value changes.
     */
    public void setProgress(double progress, boolean fromUser) {
        setValue((int) Math.round(progress / scale), fromUser);
    }

    /**
     * Clamping before the equality test means a drag past either end, or repeated move events on
     * the same step, cause no redraw and no listener call.
     */
    private void setValue(int newValue, boolean fromUser) {
        if (newValue < 0) newValue = 0;
        if (newValue > max) newValue = max;
        if (newValue == value) {
            return;
        }
        value = newValue;
        invalidate();
        if (onSeekBarChangeListener != null) {
            // With max 100, a full ring gives progress 1 and progressPercent 0, while step 37
            // gives 0 and 37.
            onSeekBarChangeListener.onProgressChanged(this, value / 100, value % 100, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP, getResources().getDisplayMetrics());
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        // The smaller side wins, so an offer of 300 by 200 px yields 200 by 200.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by the full stroke width keeps the pointer circle, whose radius equals the
        // stroke width, inside the view.
        float inset = strokeWidth;
        arcRect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (arcRect.width() <= 0 || arcRect.height() <= 0) {
            return;
        }

        canvas.drawOval(arcRect, trackPaint);

        // Step 25 of 100 sweeps 90 degrees.
        float sweep = max > 0 ? 360f * value / max : 0f;
        // Alpha 96 dims the arc and pointer while the view is disabled.
        progressPaint.setAlpha(isEnabled() ? 255 : 96);
        // Canvas angles run clockwise from the right, so -90 starts the arc at the top.
        canvas.drawArc(arcRect, -90f, sweep, false, progressPaint);

        // The pointer sits at the end of the arc; at step 25 the angle is 0 radians, directly
        // right of centre.
        double angle = Math.toRadians(sweep - 90f);
        float cx = arcRect.centerX() + (float) (arcRect.width() / 2 * Math.cos(angle));
        float cy = arcRect.centerY() + (float) (arcRect.height() / 2 * Math.sin(angle));
        pointerPaint.setAlpha(isEnabled() ? 255 : 96);
        canvas.drawCircle(cx, cy, strokeWidth, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the gesture mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onSeekBarChangeListener != null) {
                    onSeekBarChangeListener.onStartTrackingTouch(this);
                }
                setValue(valueAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setValue(valueAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (onSeekBarChangeListener != null) {
                    onSeekBarChangeListener.onStopTrackingTouch(this);
                }
                return true;
        }
        // Any other action goes to the default View handling.
        return super.onTouchEvent(event);
    }

    /**
     * The angle clockwise from the top, as a share of the full turn, times max.
     */
    private int valueAt(float x, float y) {
        double dx = x - getWidth() / 2.0;
        double dy = y - getHeight() / 2.0;
        // atan2 measures from the right and grows clockwise on screen because y grows downward;
        // adding 90 moves zero to the top, so a touch directly left of centre gives 270 degrees,
        // which is step 75.
        double degrees = Math.toDegrees(Math.atan2(dy, dx)) + 90.0;
        // Touches in the upper-left quarter come out negative, for example -45, and become 315
        // here.
        if (degrees < 0) {
            degrees += 360.0;
        }
        // Just left of the top, degrees near 360 round to max, so dragging across the top jumps
        // between max and 0.
        return (int) Math.round(degrees / 360.0 * max);
    }
}
