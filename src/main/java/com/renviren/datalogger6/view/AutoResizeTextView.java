package com.renviren.datalogger6.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView that shrinks its text until it fits its width, its maximum line count and, when the
 * height is fixed, its height. setTextSize sets the largest size used; the smallest is 12sp. Sizes
 * found are cached per text and width unless enableSizeCache(false) is called.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 12f;

    /**
     * Both sizes are in pixels.
     */
    private float maxTextSize;
    private float minTextSize;
    private int maxLines = Integer.MAX_VALUE;

    private boolean sizeCacheEnabled = true;
    private Map<String, Float> sizeCache;
    private TextPaint testPaint;

    /**
     * TextView's constructor calls the overridden setters before the fields above exist, so every
     * override does nothing until this is set.
     */
    private boolean initialized = false;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        sizeCache = new HashMap<>();
        testPaint = new TextPaint(getPaint());
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        maxLines = getMaxLines() > 0 ? getMaxLines() : Integer.MAX_VALUE;
        initialized = true;
    }

    /**
     * Turning the cache on or off also empties it, so the next layout measures again.
     */
    public void enableSizeCache(boolean enable) {
        sizeCacheEnabled = enable;
        if (initialized) {
            sizeCache.clear();
            adjustTextSize();
        }
    }

    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        if (!initialized) {
            super.setTextSize(unit, size);
            return;
        }
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        sizeCache.clear();
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        adjustTextSize();
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        if (initialized) {
            this.maxLines = maxLines;
            sizeCache.clear();
            adjustTextSize();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (initialized) {
            adjustTextSize();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (initialized && (w != oldw || h != oldh)) {
            sizeCache.clear();
            adjustTextSize();
        }
    }

    /**
     * Nothing is done before the view has a width. The size is a binary search between the
     * smallest and largest size, to within half a pixel.
     */
    private void adjustTextSize() {
        int availableWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (availableWidth <= 0) {
            return;
        }
        int availableHeight = Integer.MAX_VALUE;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT && getHeight() > 0) {
            availableHeight = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        }

        String text = getText() == null ? "" : getText().toString();
        String key = text + "|" + availableWidth + "|" + availableHeight;

        Float size = sizeCacheEnabled ? sizeCache.get(key) : null;
        if (size == null) {
            size = findFittingSize(text, availableWidth, availableHeight);
            if (sizeCacheEnabled) {
                sizeCache.put(key, size);
            }
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private float findFittingSize(String text, int availableWidth, int availableHeight) {
        if (text.length() == 0 || fits(text, maxTextSize, availableWidth, availableHeight)) {
            return maxTextSize;
        }
        float low = minTextSize;
        float high = maxTextSize;
        while (high - low > 0.5f) {
            float mid = (low + high) / 2f;
            if (fits(text, mid, availableWidth, availableHeight)) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return low;
    }

    private boolean fits(String text, float textSize, int availableWidth, int availableHeight) {
        testPaint.set(getPaint());
        testPaint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(text, testPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        if (layout.getLineCount() > maxLines) {
            return false;
        }
        // The layout breaks a word wider than the view in two, which also counts as not fitting.
        for (String word : text.split("\\s+")) {
            if (testPaint.measureText(word) > availableWidth) {
                return false;
            }
        }
        return layout.getHeight() <= availableHeight;
    }
}
