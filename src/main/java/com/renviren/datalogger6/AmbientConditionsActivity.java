/*
 * Shows the ambient conditions for the current session (ambient temperature, ambient pipe
 * temperature, weather and shelter) and decides when the user may go on to the pipe screen.
 * onCreateInternal binds the views and routes the Next button and the four value buttons to
 * onClick. Each value button opens its own editor activity, and onResumeInternal redraws every
 * value from AppPrefs, so edits show up when the user comes back. A stored temperature of -999 or
 * lower means "not set". Next blocks until the values required for the current mode are present.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renviren.datalogger6.model.ShelterDetails;
import com.renviren.datalogger6.model.WeatherDetails;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.LocaleUtils;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.util.UnitConversion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Activity for prompting user to enter ambient conditions.
 */
public class AmbientConditionsActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Request codes for the four editor screens, one per value button.
   */
  static final int AMBTEMP_RESULT = 3;
  static final int PIPETEMP_RESULT = 1;
  static final int SHELTER_RESULT = 4;
  static final int WEATHER_RESULT = 2;

  /**
   * Defaults to °F until onCreateInternal reads the preference. It is appended to every displayed
   * temperature and is the source unit when a device reading is stored back as °F.
   */
  private String unit = "\u00B0F";

  private Button ambientTemperatureButton = null;
  private Button pipeTemperatureButton = null;
  private Button weatherButton = null;
  private Button shelterButton = null;
  private TextView ambientTemperature = null;
  private TextView pipeTemperature = null;
  private TextView weatherText = null;
  private TextView shelterText = null;

  @Override
  protected void onCreateInternal(final Bundle savedInstanceState) {
    super.onCreateInternal(savedInstanceState);

    this.setContentView(R.layout.activity_ambient_conditions);

    titleView.setText(R.string.weather_conditions);
    subtitleView.setText(R.string.tap_below_set_values);
    buttonLeft.setText(R.string.back);
    buttonRight.setText(R.string.next);
    buttonRight.setOnClickListener(this);

    // Must be read here, because showCurrentValues runs from onResumeInternal after creation and
    // formats with this unit.
    unit = AppPrefs.getPreferredTemperatureUnit();

    ambientTemperatureButton = findViewById(R.id.ambientTemperatureButton);
    pipeTemperatureButton = findViewById(R.id.pipeTemperatureButton);
    weatherButton = findViewById(R.id.weatherButton);
    shelterButton = findViewById(R.id.shelterButton);
    pipeTemperature = findViewById(R.id.pipeTemperature);
    ambientTemperature = findViewById(R.id.ambientTemperature);
    weatherText = findViewById(R.id.weatherText);
    shelterText = findViewById(R.id.shelterText);

    // Only buttons present in the inflated layout get this activity as their click listener.
    if (ambientTemperatureButton != null) {
      ambientTemperatureButton.setOnClickListener(this);
    }
    if (pipeTemperatureButton != null) {
      pipeTemperatureButton.setOnClickListener(this);
    }
    if (weatherButton != null) {
      weatherButton.setOnClickListener(this);
    }
    if (shelterButton != null) {
      shelterButton.setOnClickListener(this);
    }
  }

  @Override
  protected void onResumeInternal() {
    super.onResumeInternal();
    showCurrentValues();
  }

  /**
   * Handles button clicks.
   */
  @Override
  public void onClick(final View v) {

    if (v.getId() == buttonLeft.getId()) {
      this.finish();
    } else if (v.getId() == buttonRight.getId()) {
      Integer errorMsgId = null;
      // In UGSI mode all three values are required, checked in order so only the first missing one
      // is reported. Otherwise isDvs requires ambient, isMcoc or isSocal require pipe, and other
      // variants need nothing.
      if (AppPrefs.isUgsiMode()) {
        if (AppPrefs.getAmbientTemperatureF().intValue() <= -999) {
          errorMsgId = R.string.enter_ambient_temperature;
        } else if (AppPrefs.getAmbientPipeTemperatureF().intValue() <= -999) {
          errorMsgId = R.string.enter_ambient_pipe_temperature;
        } else if (ScUtils.isBlank(AppPrefs.getWeatherConditions())) {
          errorMsgId = R.string.select_weather_conditions;
        }
      } else if (isDvs && AppPrefs.getAmbientTemperatureF().intValue() <= -999) {
        errorMsgId = R.string.enter_ambient_temperature;
      } else if ((isMcoc || isSocal) && AppPrefs.getAmbientPipeTemperatureF().intValue() <= -999) {
        errorMsgId = R.string.enter_ambient_pipe_temperature;
      }
      // Showing the dialog and returning keeps the user on this screen.
      if (errorMsgId != null) { // error occurred
        showDialogOk(R.string.please_enter_information, errorMsgId);
        return;
      }

      // done with this screen, go to next screen
      Intent intent;
      // UGSI mode takes precedence over isAsahi when both apply.
      if (AppPrefs.isUgsiMode()) {
        intent = new Intent(this, PvcPipeActivity.class);
      } else if (isAsahi) {
        intent = new Intent(this, AsahiPipeActivity.class);
      } else {
        intent = new Intent(this, PipeActivity.class);
      }
      intent.setAction(Intent.ACTION_VIEW);
      startActivity(intent);
    } else if (v.getId() == ambientTemperatureButton.getId()) {
      final Intent intent = new Intent(this, TemperatureActivity.class);
      intent.setAction(Intent.ACTION_VIEW);
      // Same editor as the pipe button; only the "temperatureType" extra and the request code
      // differ.
      intent.putExtra("temperatureType", "ambient");
      startActivityForResult(intent, AMBTEMP_RESULT);
    } else if (v.getId() == pipeTemperatureButton.getId()) {
      final Intent intent = new Intent(this, TemperatureActivity.class);
      intent.setAction(Intent.ACTION_VIEW);
      intent.putExtra("temperatureType", "ambientpipe");
      startActivityForResult(intent, PIPETEMP_RESULT);
    } else if (v.getId() == weatherButton.getId()) {
      final Intent intent = new Intent(this, WeatherActivity.class);
      intent.setAction(Intent.ACTION_VIEW);
      startActivityForResult(intent, WEATHER_RESULT);
    } else if (v.getId() == shelterButton.getId()) {
      final Intent intent = new Intent(this, ShelterActivity.class);
      intent.setAction(Intent.ACTION_VIEW);
      startActivityForResult(intent, SHELTER_RESULT);
    }
  }

  /**
   * Adds nothing to the base class; the screen is refreshed by showCurrentValues on resume
   * instead.
   */
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent returningIntent) {
    super.onActivityResult(requestCode, resultCode, returningIntent);
  }

  /**
   * Fetches current ambient condition values and displays them.
   */
  private void showCurrentValues() {

    final BigDecimal ambientTF = AppPrefs.getAmbientTemperatureInUserUnits();
    final BigDecimal ambientPipeTF = AppPrefs.getAmbientPipeTemperatureInUserUnits();

    // Pattern "####" prints no decimals and uses DecimalFormat's default half-even rounding, so
    // 72.5 shows as "72" and 73.5 as "74".
    final DecimalFormat f = new DecimalFormat("####");
    // intValue truncates, so -999.4 counts as -999 and is treated as unset.
    if (ambientTF.intValue() > -999) {
      ambientTemperature.setText(getFormattedTemp(f.format(ambientTF)));
    } else {
      // check if device gave ambient temperature
      final int ambC = AppPrefs.getAmbientTemperatureCFromDevice();
      // Without a stored ambient value, a Celsius reading from the device is used instead, except
      // when isDvs. If there is no device reading either, or isDvs is set, the field is cleared.
      if (ambC > -999 && !isDvs) {
        final BigDecimal ambT = UnitConversion.temp("\u00B0C", unit, BigDecimal.valueOf(ambC));
        // Only shown and saved when the converted value is above the unset sentinel.
        if (ambT.intValue() > -999) {
          ambientTemperature.setText(getFormattedTemp(f.format(ambT)));
          // Stored back as whole °F so the Next check sees an ambient value. Celsius goes to the
          // user unit, then to °F, and is rounded to a whole degree.
          AppPrefs.setAmbientTemperatureF(UnitConversion.temp(unit, "\u00B0F", ambT).setScale(0, RoundingMode.HALF_UP).intValue());
        }
      } else {
        ambientTemperature.setText("");
      }
    }

    // Pipe temperature has no device fallback; unset simply shows blank.
    if (ambientPipeTF.intValue() > -999) {
      pipeTemperature.setText(getFormattedTemp(f.format(ambientPipeTF)));
    } else {
      pipeTemperature.setText("");
    }

    weatherText.setText(getWeatherText());
    shelterText.setText(ShelterDetails.getShelterText(AppPrefs.getShelterType()));
  }

  /**
   * Returns a formatted weather status.
   * 
   * @return The user-friendly weather status
   */
  private String getWeatherText() {
    // With the windy flag set, the localized wind word is appended after a comma, as in
    // "<weather>, <wind>".
    String r = WeatherDetails.getWeatherText(AppPrefs.getWeatherConditions(), LocaleUtils.getLanguage());
    if (AppPrefs.getWeatherWindyFlag()) {
      r += ", " + getResources().getString(R.string.wind);
    }
    return r;
  }

  /**
   * Return a temperature with the unit preference attached.
   * 
   * @param temperatureVal
   *          String representation of temperature value
   * @return Formatted temperature showing preferred unit
   */
  private String getFormattedTemp(final String temperatureVal) {
    // No space goes between value and unit, so "72" with °F gives "72°F".
    return temperatureVal + unit;
  }
}
