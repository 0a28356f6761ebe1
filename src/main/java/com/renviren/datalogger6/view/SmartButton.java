/*
 * Button that wraps every drawable passed to setBackground in a stateful layer drawable, so its
 * look follows the button state. Enabled and pressed multiplies colours by light gray, disabled
 * drops alpha to 100 of 255, and any other state shows full opacity with no filter.
 */
package com.renviren.datalogger6.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class SmartButton extends Button {

    public SmartButton(Context context) {
        super(context);
    }

    public SmartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    @Override
    public void setBackground(Drawable d) {
        // The wrapper is applied on every call, so each background set this way gets the state
        // effects.
        super.setBackground(new SmartButtonBackgroundDrawable(d));
    }

    protected class SmartButtonBackgroundDrawable extends LayerDrawable {

        /**
         * Multiplies by light gray and adds 1; used only while enabled and pressed.
         */
        ColorFilter _pressedFilter = new LightingColorFilter(Color.LTGRAY, 1);
        int _disabledAlpha = 100;
        int _fullAlpha = 255;

        SmartButtonBackgroundDrawable(Drawable d) {
            super(new Drawable[] { d });
        }

        @Override
        protected boolean onStateChange(int[] states) {
            boolean enabled = false;
            boolean pressed = false;

            // Other states are ignored, and a state set without state_enabled counts as disabled.
            for (int state : states) {
                if (state == android.R.attr.state_enabled)
                    enabled = true;
                else if (state == android.R.attr.state_pressed)
                    pressed = true;
            }

            // mutate comes first so the filter and alpha changes do not carry over to other
            // drawables sharing the wrapped drawable's state.
            mutate();
            if (enabled && pressed) {
                setColorFilter(_pressedFilter);
            } else if (!enabled) {
                setColorFilter(null);
                setAlpha(_disabledAlpha);
            } else {
                setColorFilter(null);
                setAlpha(_fullAlpha);
            }
            invalidateSelf();

            return super.onStateChange(states);
        }

        @Override
        public boolean isStateful() {
            // Returning true makes the framework pass state changes to onStateChange.
            return true;
        }
    }

}
