/*
 * Lets the user choose Fahrenheit or Celsius and stores the choice as the unit string "°F" or "°C"
 * through AppPrefs. onResumeInternal marks the button that matches the stored unit. An option
 * click selects that button and deselects the other, and Done saves whichever one is selected.
 */
package com.renviren.datalogger6;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;

public class TemperatureUnitActivity extends BaseActivity implements View.OnClickListener{

	private Button fahrenheitButton = null;	// Fahrenheit
	private Button celsiusButton = null; // Celsius
	
	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_temperature_unit);
		
		titleView.setText(R.string.temperature_unit);
		subtitleView.setText(R.string.select_unit_measure);
		
		buttonLeft.setText("");
		buttonLeft.setVisibility(View.GONE);
		buttonRight.setText(R.string.done);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setOnClickListener(this);
		
		fahrenheitButton = (Button)findViewById(R.id.fahrenheitButton);
		if (fahrenheitButton != null) {
			fahrenheitButton.setOnClickListener(this);
		}
		
		celsiusButton = (Button)findViewById(R.id.celsiusButton);
		if (celsiusButton != null) {
			celsiusButton.setOnClickListener(this);
		}

	}
	
	@Override
	public void navLeftClick(View v) {
		onClick(v);
	}

    @Override
	public void onClick(View v) {
		// If neither button is selected, for instance when no unit was stored, Done saves nothing
		// and the preference stays as it was.
		if(v.getId() == buttonRight.getId()){
			if (fahrenheitButton.isSelected()) {
				AppPrefs.setPreferredTemperatureUnit("\u00b0F");	// save fahrenheit
			} else if (celsiusButton.isSelected()) {
				AppPrefs.setPreferredTemperatureUnit("\u00b0C");	// save celsius
			}
			finish();
			return;
		}
		
		if (v.getId() == fahrenheitButton.getId()) {
			fahrenheitButton.setSelected(true);
			celsiusButton.setSelected(false);
		} else if (v.getId() == celsiusButton.getId()) {
			fahrenheitButton.setSelected(false);
			celsiusButton.setSelected(true);
		}
	}

	@Override
  	protected void onResumeInternal()
  	{
  		super.onResumeInternal();

  		String unit = AppPrefs.getPreferredTemperatureUnit();

  		if (ScUtils.isNonBlank(unit)) {
  			// Matching is by letter, so any stored string containing F selects Fahrenheit before C
  			// is checked; a blank or unmatched string leaves both buttons unselected.
  			if ( unit.contains("F") ) {
  				// fahrenheit
  	  			fahrenheitButton.setSelected(true);
  	  			celsiusButton.setSelected(false);
  			} else if ( unit.contains("C") ) {
  				// celsius
  	  			fahrenheitButton.setSelected(false);
  	  			celsiusButton.setSelected(true);
  			}
  		}
  		return;
  	}
  	
  	
}
