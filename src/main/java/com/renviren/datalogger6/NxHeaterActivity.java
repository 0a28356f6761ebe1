package com.renviren.datalogger6;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.FusionCalc;
import com.renviren.datalogger6.util.UnitConversion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Heater plate settings of a next-gen (iSeries) machine, opened from the heater temperature
 * screen. It shows the measured plate temperature and lets the user move the heater set point
 * within the spec's range, one degree per press. Save stores the set point in Fahrenheit for the
 * current spec (AppPrefs.setIseriesSetPointF); CbManager sends it to the machine with the known
 * parameters. Leaving with Back keeps the stored set point.
 */
public class NxHeaterActivity extends BaseActivity implements View.OnClickListener {

    private TextView specNameText;
    private TextView rangeText;
    private TextView measuredTempText;
    private TextView setPointText;
    private Button setPointDownButton;
    private Button setPointUpButton;

    private FusionCalc calc = null;
    private String unit = "\u00B0F";

    /**
     * Whole degrees in the user's unit. The set point stays within minSetPoint..maxSetPoint, the
     * spec range rounded inwards to whole degrees.
     */
    private int setPoint = 0;
    private int minSetPoint = 0;
    private int maxSetPoint = 0;

    DecimalFormat decimalFormat = new DecimalFormat("####");

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_nx_heater);

        titleView.setText(R.string.nx_heater_title);
        subtitleView.setText(R.string.nx_heater_subtitle);

        buttonLeft.setText(R.string.back);
        buttonRight.setText(R.string.save);
        buttonRight.setOnClickListener(this);

        specNameText = (TextView) findViewById(R.id.nxHeaterSpecNameText);
        rangeText = (TextView) findViewById(R.id.nxHeaterRangeText);
        measuredTempText = (TextView) findViewById(R.id.nxHeaterMeasuredTempText);
        setPointText = (TextView) findViewById(R.id.nxHeaterSetPointText);
        setPointDownButton = (Button) findViewById(R.id.nxHeaterSetPointDownButton);
        setPointUpButton = (Button) findViewById(R.id.nxHeaterSetPointUpButton);
        setPointDownButton.setOnClickListener(this);
        setPointUpButton.setOnClickListener(this);

        unit = AppPrefs.getPreferredTemperatureUnit();
        measuredTempText.setText("");

        // Without a fusion-type calc there is no range and no spec to store a set point for, so
        // the set point cannot be changed or saved.
        try {
            calc = new FusionCalc();
        } catch (Exception e) {
            // calc stays null
        }
        if (calc != null && calc.isFusionType()) {
            minSetPoint = calc.getMinTemperatureInPreferredUnits().setScale(0, RoundingMode.CEILING).intValue();
            maxSetPoint = calc.getMaxTemperatureInPreferredUnits().setScale(0, RoundingMode.FLOOR).intValue();

            BigDecimal storedF = BigDecimal.valueOf(AppPrefs.getIseriesSetPointF(calc));
            setPoint = UnitConversion.temp("\u00B0F", unit, storedF).setScale(0, RoundingMode.HALF_UP).intValue();
            setPoint = clampSetPoint(setPoint);

            specNameText.setText(calc.getSpecName());
            rangeText.setText(getFormattedTemp(minSetPoint) + " - " + getFormattedTemp(maxSetPoint));
            setPointText.setText(getFormattedTemp(setPoint));
        } else {
            calc = null;
            specNameText.setText("");
            rangeText.setText("");
            setPointText.setText("");
            disableButton(setPointDownButton);
            disableButton(setPointUpButton);
            disableButton(buttonRight);
        }
    }

    /**
     * The measured temperature follows the CAN updates, as on the heater temperature screen.
     */
    @Override
    protected void updateUi() {
        super.updateUi();

        if (!activityCreated) {
            return;
        }

        if (AppState.useNextgenMachine() && cbManager != null) {
            BigDecimal temp = cbManager.getMeasuredHeaterTemperatureInUserUnits();
            if (temp != null) {
                measuredTempText.setText(getFormattedTemp((int) Math.round(temp.doubleValue())));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == buttonRight.getId()) {
            if (calc != null) {
                // Stored in whole Fahrenheit degrees, e.g. 220 °C is stored as 428.
                int setPointF = UnitConversion.temp(unit, "\u00B0F", BigDecimal.valueOf(setPoint)).setScale(0, RoundingMode.HALF_UP).intValue();
                AppPrefs.setIseriesSetPointF(calc.getSpecName(), setPointF);
            }
            finish();
        } else if (v.getId() == setPointDownButton.getId()) {
            setPoint = clampSetPoint(setPoint - 1);
            setPointText.setText(getFormattedTemp(setPoint));
        } else if (v.getId() == setPointUpButton.getId()) {
            setPoint = clampSetPoint(setPoint + 1);
            setPointText.setText(getFormattedTemp(setPoint));
        }
    }

    private int clampSetPoint(int value) {
        if (value < minSetPoint) value = minSetPoint;
        if (value > maxSetPoint) value = maxSetPoint;
        return value;
    }

    private String getFormattedTemp(int temp) {
        return decimalFormat.format(temp) + unit;
    }
}
