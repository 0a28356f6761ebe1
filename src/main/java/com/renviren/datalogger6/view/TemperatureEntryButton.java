/*
 * Shows one temperature as an image button paired with a separate TextView that holds the reading
 * plus a unit suffix. The number lives only in that TextView's text: setTemperature writes it
 * there and getTemperature parses it back. Every value or selection change reruns setupBackground,
 * which picks the drawable, hides button and label when an unselected entry has no positive
 * reading, and colors the text by the min/max range. The TextView must be supplied through
 * setTemperatureValue before any of these calls.
 */
package com.renviren.datalogger6.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.util.ScUtils;

import java.text.DecimalFormat;

public class TemperatureEntryButton extends ImageButton {
    private Drawable temperatureEntryBackground;
    private Drawable temperatureEntryBackgroundActive;
    private TextView temperatureValue = null;
    /**
     * Suffix appended after the number; the parser only reads a value back when the text contains
     * "°", so a unit without it makes getTemperature return 0.
     */
    private String unit = "°F";
    /**
     * Inclusive bounds for white text; both default to 0, so until they are set any positive
     * reading shows in red.
     */
    private int minTemp;
    private int maxTemp;

    public TemperatureEntryButton(Context context) {
        super(context);
    }

    public TemperatureEntryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemperatureEntryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TemperatureEntryButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Parses the number out of the label text, e.g. "72°F" gives 72; blank, unparsable or
     * non-positive text gives 0.
     */
    public Integer getTemperature() {
        return getTemperatureValue((String) this.temperatureValue.getText());
    }

    public void setTemperature(Integer temp) {
        // The "####" pattern prints the integer with no grouping separators, so 1250 becomes
        // "1250" and then "1250°F".
        DecimalFormat df = new DecimalFormat("####");

        this.temperatureValue.setText(getFormattedTemp(df.format(temp)));
        // Visibility is decided from the reparsed text, so a zero or negative input counts as no
        // reading.
        setVisible(getTemperature() > 0);
    }

    boolean isVisible = true;
    private boolean isVisible() {
        return isVisible;
    }

    private void setVisible(boolean visible) {
        this.isVisible = visible;
        setupBackground();
    }

    boolean isSelected = false;
    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection is kept in this class's own flag, and the background is recomputed at once.
        this.isSelected = selected;
        setupBackground();
    }

    private void setupBackground() {
        // The temperature is read once here and used for all three decisions below.
        Integer temp = getTemperature();
        if (isSelected()) {
            // Drawables are loaded on first use and cached; ones already set through the setters
            // are used as given.
            if (this.temperatureEntryBackgroundActive == null) {
                this.temperatureEntryBackgroundActive = ContextCompat.getDrawable(App.getContext(), R.drawable.vector_heaterplate_entry_active);
            }
            this.setBackground(this.temperatureEntryBackgroundActive);
        } else {
            if (temp > 0) {
                if (this.temperatureEntryBackground == null) {
                    this.temperatureEntryBackground = ContextCompat.getDrawable(App.getContext(), R.drawable.vector_heaterplate_entry);
                }
                this.setBackground(this.temperatureEntryBackground);
            } else {
                // An unselected entry with no positive reading keeps its current background and
                // loses its text.
                this.temperatureValue.setText("");
            }
        }

        // A selected entry stays visible even with no reading; only unselected empty entries are
        // taken out of layout with GONE.
        if (!this.isSelected() && temp <= 0) {
            this.setVisibility(GONE);
            this.temperatureValue.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
            this.temperatureValue.setVisibility(VISIBLE);
        }

        // With min 150 and max 400, a reading of 72 turns red and 200 white; an empty entry, read
        // as 0, is colored too.
        if (temp >= this.minTemp && temp <= this.maxTemp) {
            this.temperatureValue.setTextColor(Color.WHITE);
        } else {
            this.temperatureValue.setTextColor(Color.RED);
        }
    }

    public Drawable getTemperatureEntryBackground() {
        return temperatureEntryBackground;
    }

    public void setTemperatureEntryBackground(Drawable temperatureEntryBackground) {
        this.temperatureEntryBackground = temperatureEntryBackground;
    }

    public Drawable getTemperatureEntryBackgroundActive() {
        return temperatureEntryBackgroundActive;
    }

    public void setTemperatureEntryBackgroundActive(Drawable temperatureEntryBackgroundActive) {
        this.temperatureEntryBackgroundActive = temperatureEntryBackgroundActive;
    }

    public TextView getTemperatureValue() {
        return temperatureValue;
    }

    public void setTemperatureValue(TextView temperatureValue) {
        this.temperatureValue = temperatureValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(int minTemp) {
        this.minTemp = minTemp;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(int maxTemp) {
        this.maxTemp = maxTemp;
    }

    private String getFormattedTemp(String temp) {
        return temp + this.unit;
    }

    private Integer getTemperatureValue(String temp) {
        int ret = 0;
        if (ScUtils.isBlank(temp)) return ret;
        if (temp.contains("°")) {
            int x = temp.indexOf("°");
            // A "°" at index 0 leaves no digits before it, as in "°F", so 0 is returned.
            if (x <= 0) return ret;
            String value = temp.substring(0, x);
            if (ScUtils.isBlank(value)) return ret;
            Integer valueToInt = null;
            try {
                valueToInt = Integer.valueOf(value);
            } catch (NumberFormatException ex) {
                // Failure to parse - treat as 0
            }
            // Negative values such as "-5°F" parse but are mapped to 0, as are parse failures.
            if (valueToInt == null || valueToInt <= 0) return ret;
            ret = valueToInt;
        }
        return ret;
    }
}
