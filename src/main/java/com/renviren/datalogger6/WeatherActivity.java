/*
 * Lets the user pick the current weather, either by tapping one of six condition buttons or by
 * typing free text, plus a separate windy toggle, and saves the choice to the app preferences when
 * Next is tapped. Each condition button's tag holds the localized condition name. The typed text
 * and the button highlight stay in step through the shared field originalUnit: tapping a button
 * writes its tag into the text field, and each text change lowercases the text into originalUnit
 * and re-highlights whichever button tag matches it.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.LocaleUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.util.Locale;

public class WeatherActivity extends BaseActivity implements View.OnClickListener {
    private ToggleButton windButton;
    private Button sunButton = null;
    private Button cloudButton = null;
    private Button overcastButton = null;
    private Button rainButton = null;
    private Button snowButton = null;
    private Button sleetButton = null;
    /**
     * Lowercased copy of the current condition text that selectCurrent compares against the button
     * tags; it starts null and is first filled from the stored conditions near the end of
     * onCreateInternal.
     */
    private String originalUnit = null;
    private EditText weatherText = null;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_weather);

        // initialize the action bar
        titleView.setText(R.string.weather_conditions);
        subtitleView.setText(R.string.select_weather_conditions);
        buttonLeft.setText("");
        buttonLeft.setVisibility(View.GONE);
        buttonRight.setText(R.string.next);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(this);

        getIntent();

        // initialize the windy toggle button
        windButton = (ToggleButton) findViewById(R.id.windButton);
        // The preference goes into the selected state first and checked is mirrored from it, so
        // selected is the value onClick flips and saves.
        windButton.setSelected(AppPrefs.getWeatherWindyFlag());
        windButton.setChecked(windButton.isSelected());
        windButton.setOnClickListener(this);

        // Condition names are looked up in the language returned by LocaleUtils rather than the
        // device locale, so the tags stored and compared here are in that language.
        Locale forcedLocale = Locale.forLanguageTag(LocaleUtils.getLanguage());

        Resources localizedResources = App.getLocalizedResources(App.getContext(), forcedLocale);

        // initialize the sun button
        sunButton = (Button) findViewById(R.id.sunButton);
        if (sunButton != null) {
            // The tag is what selectCurrent matches typed text against, and what is saved when the
            // text field is blank.
            sunButton.setTag(localizedResources.getString(R.string.sunny));
            sunButton.setOnClickListener(this);
        }

        // initialize the overcast button
        overcastButton = (Button) findViewById(R.id.overcastButton);
        if (overcastButton != null) {
            overcastButton.setTag(localizedResources.getString(R.string.overcast));
            overcastButton.setOnClickListener(this);
        }

        // initialize the rain button
        rainButton = (Button) findViewById(R.id.rainButton);
        if (rainButton != null) {
            rainButton.setTag(localizedResources.getString(R.string.rain));
            rainButton.setOnClickListener(this);
        }

        // initialize the snow button
        snowButton = (Button) findViewById(R.id.snowButton);
        if (snowButton != null) {
            snowButton.setTag(localizedResources.getString(R.string.snow));
            snowButton.setOnClickListener(this);
        }

        // initialize the cloud button
        cloudButton = (Button) findViewById(R.id.cloudButton);
        if (cloudButton != null) {
            cloudButton.setTag(localizedResources.getString(R.string.cloudy));
            cloudButton.setOnClickListener(this);
        }

        // initialize the sleet button
        sleetButton = (Button) findViewById(R.id.sleetButton);
        if (sleetButton != null) {
            sleetButton.setTag(localizedResources.getString(R.string.sleet));
            sleetButton.setOnClickListener(this);
        }

        // initialize the weather text edit field
        weatherText = (EditText) findViewById(R.id.weatherText);

        weatherText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Replacing the text fires this watcher again; the check makes the second call
                // skip the replace, e.g. typing "rain" becomes "RAIN" and the re-entry finds the
                // text already in upper case.
                if (!s.toString().equals(s.toString().toUpperCase())) {
                    s.replace(0, s.length(), s.toString().toUpperCase());
                }
                // Reads the field back, so the value is the upper-cased text, then lowercases it;
                // the match in selectCurrent ignores case.
                originalUnit = weatherText.getText().toString().toLowerCase();
                selectCurrent();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });

        // initialize the weather conditions from the shared preferences
        originalUnit = AppPrefs.getWeatherConditions();
        // Highlights the stored condition, then setText fires the watcher, which recomputes
        // originalUnit from the upper-cased text and selects again; e.g. a stored "snow" shows as
        // "SNOW" and selects the snow button if its tag matches, ignoring case.
        selectCurrent();
        weatherText.setText(originalUnit.toUpperCase());
    }

    /**
     * Clears every condition button, then selects each one whose tag equals originalUnit ignoring
     * case, so free text that matches no tag leaves nothing highlighted.
     */
    private void selectCurrent() {
        sunButton.setSelected(false);
        cloudButton.setSelected(false);
        overcastButton.setSelected(false);
        rainButton.setSelected(false);
        snowButton.setSelected(false);
        sleetButton.setSelected(false);

        if (originalUnit != null) {
            sunButton.setSelected(originalUnit.equalsIgnoreCase(sunButton.getTag().toString()));
            cloudButton.setSelected(originalUnit.equalsIgnoreCase(cloudButton.getTag().toString()));
            overcastButton.setSelected(originalUnit.equalsIgnoreCase(overcastButton.getTag().toString()));
            rainButton.setSelected(originalUnit.equalsIgnoreCase(rainButton.getTag().toString()));
            snowButton.setSelected(originalUnit.equalsIgnoreCase(snowButton.getTag().toString()));
            sleetButton.setSelected(originalUnit.equalsIgnoreCase(sleetButton.getTag().toString()));
        }
    }

    @Override
    public void navLeftClick(View view) {
        // Sends left-navigation clicks through the same id dispatch as the other buttons.
        onClick(view);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == buttonRight.getId()) {
            Intent intent = new Intent();
            Button button = getCurrentSelection();
            // Non-blank text wins over the button selection and is saved lowercased. Only when the
            // field is blank is the selected button's tag saved, and with neither, the stored
            // conditions are left unchanged.
            if (ScUtils.isNonBlank(weatherText.getText().toString())) {
                AppPrefs.setWeatherConditions(weatherText.getText().toString().toLowerCase());
            } else {
                if (button != null) {
                    AppPrefs.setWeatherConditions((String)button.getTag());
                }
            }

            // The result intent carries no extras; the values travel through the saved
            // preferences.
            setResult(RESULT_OK, intent);
            finish();
        } else if (view.getId() == windButton.getId()) {
            // toggle the wind button state
            windButton.setSelected(!windButton.isSelected());
            windButton.setChecked(windButton.isSelected());
            AppPrefs.setWeatherWindyFlag(windButton.isSelected());
        } else {
            // make the tapped button the selected button
            sunButton.setSelected(view.getId() == sunButton.getId());
            cloudButton.setSelected(view.getId() == cloudButton.getId());
            overcastButton.setSelected(view.getId() == overcastButton.getId());
            rainButton.setSelected(view.getId() == rainButton.getId());
            snowButton.setSelected(view.getId() == snowButton.getId());
            sleetButton.setSelected(view.getId() == sleetButton.getId());
            // Only the tapped button is now selected, or none if the view is none of them. Writing
            // its tag to the field triggers the text watcher, which resyncs originalUnit and the
            // highlight.
            Button button = getCurrentSelection();
            if (button != null) {
                weatherText.setText(((String)button.getTag()).toUpperCase());
            }
        }
    }

    /**
     * Returns the first selected button in the fixed order sun, cloud, overcast, rain, snow,
     * sleet, or null when none is selected.
     */
    private Button getCurrentSelection() {
        if (sunButton.isSelected() == true) {
            return sunButton;
        } else if (cloudButton.isSelected() == true) {
            return cloudButton;
        } else if (overcastButton.isSelected() == true) {
            return overcastButton;
        } else if (rainButton.isSelected() == true) {
            return rainButton;
        } else if (snowButton.isSelected() == true) {
            return snowButton;
        } else if (sleetButton.isSelected() == true) {
            return sleetButton;
        } else {
            return null;
        }
    }
}
