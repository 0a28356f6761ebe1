/*
 * Reports when this spinner's drop-down opens and when it closes, with isOpen pairing each open
 * with exactly one close.
 */
package com.renviren.datalogger6.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that tells a listener when its list opens and when it closes again. Opening is the
 * click; closing is the spinner's window getting focus back from the list.
 */
public class CustomSpinner extends AppCompatSpinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened(CustomSpinner customSpinner);

        void onSpinnerClosed(CustomSpinner customSpinner);
    }

    private OnSpinnerEventsListener spinnerEventsListener = null;
    /**
     * Set by performClick and cleared on the first regained focus, so focus changes while no list
     * is open report nothing.
     */
    private boolean isOpen = false;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
        this.spinnerEventsListener = onSpinnerEventsListener;
    }

    @Override
    public boolean performClick() {
        // The flag and listener come before super, so onSpinnerOpened runs before the list is
        // shown.
        isOpen = true;
        if (spinnerEventsListener != null) {
            spinnerEventsListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing focus to the list arrives with hasWindowFocus false and is skipped; only the
        // return fires the close.
        if (isOpen && hasWindowFocus) {
            isOpen = false;
            if (spinnerEventsListener != null) {
                spinnerEventsListener.onSpinnerClosed(this);
            }
        }
    }
}
