/*
 * Lets the user view and key in one temperature, chosen by the "temperatureType" intent extra
 * (ambient, ambientpipe, ptestsysop or rtd), and stores it in Fahrenheit. onCreateInternal reads
 * the type and wires up the keypad. onResumeInternal loads the stored Fahrenheit value, converts
 * it to the preferred unit and shows it. onClick edits tempValueInUserUnits one key at a time; on
 * Save it checks the range, converts back to Fahrenheit and writes the value to AppPrefs or to the
 * MyMachine record. The displayed text and tempValueInUserUnits are kept in step after every key,
 * and the limits are checked in the user's unit.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renviren.datalogger6.model.PtestDetails;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.service.MyMachineService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.util.UnitConversion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class TemperatureActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * False until a digit is typed. While it is false, the next digit replaces the shown value
	 * instead of being appended, so the loaded value, a cleared value, a sign change or a rejected
	 * digit each start a fresh entry.
	 */
	private boolean		lastKeypadEntry	= false;
	private boolean		negativeValue	= false;
	private String		tempValueInUserUnits = "0";	// temp value in user units (no degree symbol)
	private String		unit = "\u00b0F";
	private String		temperatureType;
	private TextView 	temperatureValue = null;
	/**
	 * Limits for entered values, compared in the user's unit rather than in Fahrenheit; the rtd
	 * case widens them to -200..200 in onResumeInternal.
	 */
	private Integer		minTemperature = -50;
	private Integer		maxTemperature = 150;

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_temperature);
		
		// Get data from prior activity to determine scenario
		Intent intent = getIntent();
		temperatureType = intent.getStringExtra("temperatureType");

		// A missing or blank extra falls back to ambient, so temperatureType is non-null for the
		// switches in onResumeInternal and onClick.
		if (ScUtils.isBlank(temperatureType)) {
			temperatureType =  "ambient";
		}
		
		titleView.setText(R.string.temperatures);
		subtitleView.setText(R.string.tap_enter_temperatures);

		// Only the ptestsysop case changes the title; every type shares the same subtitle.
		if (temperatureType.equals("ptestsysop"))
		{
			titleView.setText(R.string.system_operating_temperature);
		}

		buttonLeft.setText(R.string.cancel);
		buttonRight.setText(R.string.save);
		// Save and the keypad keys all go to onClick, which tells them apart by view id.
		buttonRight.setOnClickListener(this);

		this.temperatureValue = (TextView)findViewById(R.id.temperatureValue);

		// and keypad listeners
		((Button)findViewById(R.id.btnNum0Id)).setOnClickListener(this);
		((Button)findViewById(R.id.btnNum1Id)).setOnClickListener(this);
		((Button)findViewById(R.id.btnNum2Id)).setOnClickListener(this);
		((Button)findViewById(R.id.btnNum3Id)).setOnClickListener(this);
		((Button)findViewById(R.id.btnNum4Id)).setOnClickListener(this);
		((Button)findViewById(R.id.btnNum5Id)).setOnClickListener(this);
		((Button)findViewById(R.id.btnNum6Id)).setOnClickListener(this);
		((Button)findViewById(R.id.btnNum7Id)).setOnClickListener(this);
		((Button)findViewById(R.id.btnNum8Id)).setOnClickListener(this);
		((Button)findViewById(R.id.btnNum9Id)).setOnClickListener(this);
		((Button)findViewById(R.id.btnClearId)).setOnClickListener(this);
		((Button)findViewById(R.id.btnPlusMinus)).setOnClickListener(this);
	}

	@Override
	protected void onResumeInternal() {
		super.onResumeInternal();

		// what's our preferred unit?
		unit = AppPrefs.getPreferredTemperatureUnit();

		// -999 means no stored value was found. Only values above it are converted; otherwise the
		// previous tempValueInUserUnits, initially "0", is shown.
		int tempF = -999;
		// No fraction digits are kept, so a converted value such as 21.1 is shown as 21.
		DecimalFormat integerFormatter = new DecimalFormat("####");

		switch (temperatureType)
		{
		case "ambient":
			tempF = AppPrefs.getAmbientTemperatureF();
			break;
		case "ambientpipe":
			tempF = AppPrefs.getAmbientPipeTemperatureF();
			break;
		case "ptestsysop":
			tempF = AppPrefs.getPtestDetails().getSysTempF();
			break;
		case "rtd":
			// the machine id comes from the intent
			Intent intent = getIntent();
			if (intent != null) {
				// Without a non-negative id or a matching machine, tempF stays -999 and nothing is
				// loaded, but the wider rtd limits still apply.
				int myMachineId = intent.getIntExtra("myMachineId", -1);
				if (myMachineId >= 0) {
					// get the rtd offset
					MyMachine myMachine = MyMachineService.findById(myMachineId);
					if (myMachine != null) {
						tempF = myMachine.getRtdOffset();
					}
				}
			}
			// offsets can be negative
			this.minTemperature = -200;
			this.maxTemperature = 200;
			break;
		}

		// saved values are always in F, convert to user unit
		if (tempF > -999) {
			if (
				(temperatureType != null)
				&&
				(temperatureType.equals("rtd"))
			) {
				// RTD values are offsets and go through tempOffset, while the other types are
				// absolute temperatures and go through temp; saving uses the same split.
				tempValueInUserUnits = integerFormatter.format(UnitConversion.tempOffset("\u00b0F", unit, BigDecimal.valueOf(tempF)));
			} else {
				tempValueInUserUnits = integerFormatter.format(UnitConversion.temp("\u00b0F", unit, BigDecimal.valueOf(tempF)));
			}
		}
		// The unit is reread on each resume, so both the shown value and its symbol follow a unit
		// change made on another screen.
		temperatureValue.setText(getFormattedTemp(tempValueInUserUnits));
	}

	/**
	 * Returns the given temperature string with the correct unit symbol appended
	 * @param tempValueInUserUnits temperature string in user units (no degree symbol)
	 * @return String
	 */
	private String getFormattedTemp(String tempValueInUserUnits) {
		// The unit is appended directly, so "72" with °F becomes "72°F".
		return tempValueInUserUnits + unit;
	}
	
	@Override
	public void onClick(View v){
		
		if(v.getId() == buttonRight.getId()){
			
			// Save Data to storage.
			int tempInUserUnits = 0;
			Integer errorMessage = null;
			// grab and verify
			try {
				// If the text is not a whole number, the value stays 0 and is checked and saved as
				// 0.
				tempInUserUnits = Integer.parseInt(tempValueInUserUnits);
			} catch (NumberFormatException e) {
				// the show goes on.
			}
			// now check it
			if(v.getId() == buttonRight.getId()){

				// check for out of range entry
				if ((tempInUserUnits < minTemperature) || (tempInUserUnits > maxTemperature)) {
					errorMessage = R.string.temperature_not_valid;
				}
				// show error?
				if(errorMessage != null) {
					showDialogOk(R.string.verify_temperature, errorMessage);
					return;
				} else {
					// The converted value is rounded to a whole degree. 21 °C converts to 69.8 °F,
					// which is stored as 70.
					BigDecimal temperatureInF = BigDecimal.ZERO;
					// always convert to F since stored temperatures are in F
					if (
						(temperatureType != null)
						&&
						(temperatureType.equals("rtd"))
					) {
						temperatureInF = UnitConversion.tempOffset(unit, "\u00b0F", BigDecimal.valueOf(tempInUserUnits));
					} else {
						temperatureInF = UnitConversion.temp(unit, "\u00b0F", BigDecimal.valueOf(tempInUserUnits));
					}
					temperatureInF = temperatureInF.setScale(0, RoundingMode.HALF_UP);

					// A type that matches no case stores nothing, but the activity still finishes.
					switch (temperatureType)
					{
					case "ambient":
						AppPrefs.setAmbientTemperatureF(temperatureInF.intValue());
						break;
					case "ambientpipe":
						AppPrefs.setAmbientPipeTemperatureF(temperatureInF.intValue());
						break;
					case "ptestsysop":
						// PtestDetails is read, changed and written back as a whole, so its other
						// fields keep their stored values.
						PtestDetails ptestDetails = AppPrefs.getPtestDetails();
						ptestDetails.setSysTempF(temperatureInF.intValue());
						AppPrefs.setPtestDetails(ptestDetails);
						break;
					case "rtd":
						Intent intent = getIntent();
						if (intent != null) {
							int myMachineId = intent.getIntExtra("myMachineId", -1);
							// The machine id is read from the intent again; without a valid id or
							// a matching machine the offset is not saved, yet the activity still
							// finishes.
							if (myMachineId >= 0) {
								// store the rtd offset
								MyMachine myMachine = MyMachineService.findById(myMachineId);
								if (myMachine != null) {
									myMachine.setRtdOffset(temperatureInF.intValue());
									MyMachineService.save(myMachine);
								}
							}
						}
						break;
					}
					finish();
				}
			}
		}else if (this.temperatureValue != null) {
			// The working value is read back from the displayed text through
			// ScUtils.getTemperatureString before each key is applied.
			String temp = ScUtils.getTemperatureString((String)this.temperatureValue.getText());
			this.tempValueInUserUnits = temp;
			int keyId = v.getId();

			switch (keyId) {
			case R.id.btnNum0Id:
			case R.id.btnNum1Id:
			case R.id.btnNum2Id:
			case R.id.btnNum3Id:
			case R.id.btnNum4Id:
			case R.id.btnNum5Id:
			case R.id.btnNum6Id:
			case R.id.btnNum7Id:
			case R.id.btnNum8Id:
			case R.id.btnNum9Id:
				// Example: after loading 72, pressing 5 shows 5, not 725.
				if (!lastKeypadEntry) {
					this.tempValueInUserUnits = "0";
				}
				lastKeypadEntry = true;
				String newNumber = ((Button)v).getText().toString();
				if (tempValueInUserUnits.equals("0")) {
					tempValueInUserUnits = newNumber;
				} else {
					if (ScUtils.isBlank(tempValueInUserUnits)) {
						tempValueInUserUnits = "0";
					}
					if (ScUtils.isBlank(newNumber)) {
						newNumber = "0";
					}
					int currentTempValue = Integer.parseInt(tempValueInUserUnits);
					int newTempValue = Integer.parseInt(newNumber);
					// Example: with the default limit of 150 and the value 15, pressing 9 gives
					// 159. The digit is dropped, 15 stays, and the next digit starts a new entry.
					int newTemp = currentTempValue*10 + newTempValue;
					// only append the digit while the result stays in range
					if ((newTemp <= this.minTemperature) || (newTemp > this.maxTemperature))
					{
						// next digit starts a new entry
						lastKeypadEntry = false;
					} else {
						tempValueInUserUnits += newNumber;
					}
				}
				this.temperatureValue.setText(getFormattedTemp(tempValueInUserUnits));
				break;
			case R.id.btnClearId:
				lastKeypadEntry = false;
				tempValueInUserUnits = "0";
				this.temperatureValue.setText(getFormattedTemp("0"));
				break;
			case R.id.btnPlusMinus:
				// Because the sign key resets lastKeypadEntry, a digit typed after it replaces the
				// value: 5, then ±, then 3 shows 3. The sign therefore has to be applied after the
				// digits.
				lastKeypadEntry = false;
				negativeValue = !negativeValue;	// toggle
				try {
					int currentTempValue = Integer.parseInt(tempValueInUserUnits);
					currentTempValue *= -1;
					// If the value is not a whole number, it is left as it is.
					tempValueInUserUnits = Integer.valueOf(currentTempValue).toString();
				} catch (NumberFormatException e) {
					// do nothing
				}
				this.temperatureValue.setText(getFormattedTemp(tempValueInUserUnits));
				break;		
			}
		}
		// show out of range temperatures in red
		int tempInUserUnits = 0;
		if ((this.temperatureValue != null) && (ScUtils.isNonBlank(this.tempValueInUserUnits))) {
			tempInUserUnits = Integer.parseInt(this.tempValueInUserUnits);
			// The colours are ARGB: opaque red when the value is outside the limits, opaque white
			// otherwise.
			if ((tempInUserUnits < this.minTemperature) || (tempInUserUnits > this.maxTemperature)) {
				this.temperatureValue.setTextColor(0xFFFF0000);	// RED
			} else {
				this.temperatureValue.setTextColor(0xFFFFFFFF);	// WHITE
			}
		}

    }
	
}
