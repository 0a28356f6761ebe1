/*
 * Shows the system operating pressure, the temperature and two yes/no flags for the pressure test,
 * then moves on to SetupPhotoActivity. onCreateInternal binds the views and listeners once.
 * onResumeInternal re-reads the details from AppPrefs each time the screen comes to the front, so
 * the display is refreshed without reading the entry screens' results. Toggling copper or
 * recirculation saves that flag at once, while the next button only starts the photo step.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renviren.datalogger6.model.PtestDetails;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.UnitConversion;

public class PtestInstallationActivity extends BaseActivity implements View.OnClickListener {	

	// Activity result codes
	static final int TEMP_RESULT = 1;
	static final int PRESS_RESULT = 2;

	// Create activity
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_ptest_installation);

		// Initialize action bar
		titleView.setText(R.string.installation_details);
		subtitleView.setText(R.string.tap_below_set_values);

		// Initialize bottom menu
		buttonLeft.setText(R.string.back);
		buttonRight.setText(R.string.next);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setOnClickListener(this);

		// Grab buttons
		pressureButton = (Button) findViewById(R.id.pressureButton);
		temperatureButton = (Button) findViewById(R.id.temperatureButton);
		copperButton = (ToggleButton) findViewById(R.id.copperButton);
		recircButton = (ToggleButton) findViewById(R.id.recircButton);

		// Add click listener to buttons
		pressureButton.setOnClickListener(this);
		temperatureButton.setOnClickListener(this);
		copperButton.setOnClickListener(this);
		recircButton.setOnClickListener(this);

		// Grab text views
		pressureText = (TextView) findViewById(R.id.pressureText);
		temperatureText = (TextView) findViewById(R.id.temperatureText);
	}

	protected void onResumeInternal() {
		super.onResumeInternal();

		PtestDetails ptestDetails = AppPrefs.getPtestDetails();
		if (ptestDetails == null) ptestDetails = new PtestDetails();

		// Get formatted strings
		String pressureFormatted = UnitConversion.formatPressureWithUnits("psi", AppPrefs.getPresentablePreferredPressureUnit(), ptestDetails.getSysPsi());
		String tempFormatted = UnitConversion.formatTemp("F", AppPrefs.getPreferredTemperatureUnit(), ptestDetails.getSysTempF());

		// Set views with formatted strings
		pressureText.setText(pressureFormatted);
		temperatureText.setText(tempFormatted);

		// The selected state mirrors the stored flag, and checked is copied from it, so the
		// toggle's look and the saved value start out in step.
		copperButton.setSelected(ptestDetails.isHasCopper());
	    copperButton.setChecked(copperButton.isSelected());	    
		recircButton.setSelected(ptestDetails.isHasDomRecirc());
		recircButton.setChecked(recircButton.isSelected());
	}

	public void onClick(View v){
		if (v.getId() == buttonRight.getId()){
			Intent nextStep = new Intent(PtestInstallationActivity.this, SetupPhotoActivity.class);
			nextStep.setAction(Intent.ACTION_VIEW);
			startActivity(nextStep);
		}
		else if (v.getId() == pressureButton.getId()) {
			Intent i = new Intent(PtestInstallationActivity.this, PressureEntryActivity.class);
			i.setAction(Intent.ACTION_VIEW);
			// The "ptestsysop" extra tells the entry screen which reading it is for.
			i.putExtra("pressurePhase", "ptestsysop");
			startActivityForResult(i, PRESS_RESULT);
		}
		else if (v.getId() == temperatureButton.getId()) {
			Intent i = new Intent(PtestInstallationActivity.this, TemperatureActivity.class);
			i.setAction(Intent.ACTION_VIEW);
			i.putExtra("temperatureType", "ptestsysop");
			startActivityForResult(i, TEMP_RESULT);
		}
		else if (v.getId() == copperButton.getId()) {
			// Reloaded on each toggle so that a stale copy does not overwrite other stored
			// sections.
			PtestDetails ptestDetails = AppPrefs.getPtestDetails();
			if (ptestDetails == null) ptestDetails = new PtestDetails();
			// Selected is the value that gets flipped and saved; checked is then reset from it,
			// which overrides the toggle's own change to its checked state on click.
			copperButton.setSelected(!copperButton.isSelected());
		    copperButton.setChecked(copperButton.isSelected());			
			ptestDetails.setHasCopper(copperButton.isSelected());
			AppPrefs.setPtestDetails(ptestDetails);
		}
		else if (v.getId() == recircButton.getId()) {
			PtestDetails ptestDetails = AppPrefs.getPtestDetails();
			if (ptestDetails == null) ptestDetails = new PtestDetails();
			recircButton.setSelected(!recircButton.isSelected());
		    recircButton.setChecked(recircButton.isSelected());
			ptestDetails.setHasDomRecirc(recircButton.isSelected());	
			AppPrefs.setPtestDetails(ptestDetails);
		}
	}

	// Private variables
	private Button pressureButton = null;
	private Button temperatureButton = null;
	private ToggleButton copperButton = null;
	private ToggleButton recircButton = null;
	
	private TextView pressureText = null;
	private TextView temperatureText = null;
}
