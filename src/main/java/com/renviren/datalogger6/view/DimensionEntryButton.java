package com.renviren.datalogger6.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.util.PipeUtils;

import java.text.DecimalFormat;

/**
 * Shows one fitting dimension with its unit as the button text, like TemperatureEntryButton does
 * for a heater temperature. A value of 0 or less shows no text. The selected entry gets the active
 * background.
 */
public class DimensionEntryButton extends Button {
    private Drawable dimensionEntryBackground;
    private Drawable dimensionEntryBackgroundActive;
    private Double dimension = 0.0D;
    private String dimUnit = PipeUtils.csdrInch;

    public DimensionEntryButton(Context context) {
        super(context);
    }

    public DimensionEntryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DimensionEntryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DimensionEntryButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Never null; a null value set earlier reads back as 0.
     */
    public Double getDimension() {
        return dimension;
    }

    public void setDimension(Double dimension) {
        this.dimension = dimension == null ? 0.0D : dimension;
        showDimension();
    }

    /**
     * The value as keypad text, up to two decimals with no grouping: 12.5 gives "12.5", 0 gives
     * "0".
     */
    public String getDimensionString() {
        return new DecimalFormat("###0.##").format(dimension);
    }

    public String getDimUnit() {
        return dimUnit;
    }

    public void setDimUnit(String dimUnit) {
        this.dimUnit = dimUnit;
        showDimension();
    }

    /**
     * Selection is kept in this field, and the background is swapped explicitly, as in
     * TemperatureEntryButton.
     */
    boolean isSelected = false;
    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.isSelected = selected;
        if (selected) {
            if (this.dimensionEntryBackgroundActive == null) {
                this.dimensionEntryBackgroundActive = ContextCompat.getDrawable(App.getContext(), R.drawable.dimension_entry_active);
            }
            this.setBackground(this.dimensionEntryBackgroundActive);
        } else {
            if (this.dimensionEntryBackground == null) {
                this.dimensionEntryBackground = ContextCompat.getDrawable(App.getContext(), R.drawable.dimension_entry);
            }
            this.setBackground(this.dimensionEntryBackground);
        }
    }

    private void showDimension() {
        if (dimension > 0) {
            setText(PipeUtils.getDimensionalSizeText(dimension, dimUnit));
        } else {
            setText("");
        }
    }
}
