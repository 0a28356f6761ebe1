/*
 * Lets the user type a pressure or force value for one phase on an on-screen keypad and saves it
 * to the stored pipe pressure or pressure-test details. The phase comes from the "pressurePhase"
 * intent extra and defaults to "fuse". onCreateInternal picks the entry mode and the unit
 * precision. onResumeInternal loads the saved value and the allowed psi range. onClick edits the
 * text in pressureString and, on save, converts it to psi and stores it. updateUi refreshes the
 * live sensor reading, which the measured-pressure button can copy into the entry.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renviren.datalogger6.ble.MyBluetoothManager;
import com.renviren.datalogger6.model.FittingPressureMethodEnum;
import com.renviren.datalogger6.model.PipePressure;
import com.renviren.datalogger6.model.PtestDetails;
import com.renviren.datalogger6.model.data.dao.FusionType;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.FusionSpecRule;
import com.renviren.datalogger6.util.PressureUtils;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.view.SmartButton;

import java.text.DecimalFormat;

public class PressureEntryActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Phase prompt written back to the subtitle whenever the entered value returns to the allowed
	 * range.
	 */
	protected String subtitle =null;
	/**
	 * Captured in onResumeInternal so the normal text colour can be restored after the red
	 * out-of-range highlight.
	 */
	private ColorStateList pressureDefaultTextColor = null;
	/**
	 * Allowed bounds in psi, set per phase in onResumeInternal. They are checked only in
	 * interfacial-pressure mode; any phase that hits the default branch keeps the values already
	 * held.
	 */
	private Double minPressurePsi = 0.0;
	private Double maxPressurePsi = 0.0;
	/**
	 * Latest sensor reading in psi, set by updateUi. Any reading below -100 is stored as 0.0.
	 */
	private Double measuredPressurePSI = 0.0;
	private Double selectedPressurePSI = 0.0;
	private TextView pressureValue, pressureUnit, measuredPressureValue, txtRangeValue, txtRangeLabel;
	private ImageButton btnUp, btnDown;
	private TableRow rangeRow;
	/**
	 * When false, the next digit key starts a new entry instead of appending. The arrow, clear and
	 * measured-pressure buttons set it false; digit and backspace keys set it true.
	 */
	private boolean lastKeypadEntry = false;
	/**
	 * The entry as typed, in the user's unit. It is converted to psi only for range checks and
	 * saving.
	 */
	private String pressureString = null;
	/**
	 * Both preferences are read once, when the activity object is constructed, so every conversion
	 * on this screen uses that unit index.
	 */
	private String presentablePreferredPressureUnit = AppPrefs.getPresentablePreferredPressureUnit();
	private Integer unitinx = AppPrefs.getPreferredPressureUnitInx();
	/**
	 * Allowed digits after the point and the up/down increment, both set from the unit index in
	 * onCreateInternal.
	 */
	private int maxDecimals = 0;
	private double step = 1;
	private Button decimalButton, backspaceButton;
	private String pressurePhase;
	/**
	 * True selects interfacial-pressure mode. It is cleared for the system operating pressure
	 * phase and for sidewall fittings that use the label method, which fall through to force
	 * entry.
	 */
	private boolean isIfp = true;
	private boolean isPtestSysop = false;
	private DecimalFormat rangeFormat;
	private LinearLayout measuredPressureLayout;
	private SmartButton measuredPressureButton;
	private FusionType fusionType;
	
	/**
	 * Static flag that is true from onCreateInternal until onDestroy, so other code can tell
	 * whether this screen exists.
	 */
	public static boolean isActive = false;

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		isActive=true;
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_pressure_entry);
		rangeRow = (TableRow) findViewById(R.id.rangeRow);
		measuredPressureLayout = (LinearLayout) findViewById(R.id.measuredPressureLayout);
		measuredPressureButton = (SmartButton) findViewById(R.id.measuredPressureButton);
		measuredPressureValue = (TextView) findViewById(R.id.measuredPressureValue);
		buttonRight.setText(R.string.save);
		fusionType = AppPrefs.getFusionType();

		// A missing or blank extra falls back to "fuse", so later switches and equals calls never
		// see null.
		pressurePhase = getIntent().getStringExtra("pressurePhase");
		if (ScUtils.isBlank(pressurePhase)){
			pressurePhase = "fuse";
		}
		
		if (pressurePhase.equals("ptestsysop")){
			isIfp=false;
			isPtestSysop =true;
		} else if (isFusionType && fusionType!=null && fusionType.getTypeName().equals("SIDEWALL")){
			FittingPressureMethodEnum method = FittingPressureMethodEnum.getByMethodId(AppPrefs.getPipeFitting().getFittingPressureMethodId());
			if (method!=null && method == FittingPressureMethodEnum.METHOD_LABEL){
				isIfp=false;
			}
		}
		
		buttonRight.setOnClickListener(this);
		findViewById(R.id.btnNum0Id).setOnClickListener(this);
		findViewById(R.id.btnNum1Id).setOnClickListener(this);
		findViewById(R.id.btnNum2Id).setOnClickListener(this);
		findViewById(R.id.btnNum3Id).setOnClickListener(this);
		findViewById(R.id.btnNum4Id).setOnClickListener(this);
		findViewById(R.id.btnNum5Id).setOnClickListener(this);
		findViewById(R.id.btnNum6Id).setOnClickListener(this);
		findViewById(R.id.btnNum7Id).setOnClickListener(this);
		findViewById(R.id.btnNum8Id).setOnClickListener(this);
		findViewById(R.id.btnNum9Id).setOnClickListener(this);
		findViewById(R.id.btnClearId).setOnClickListener(this);
		decimalButton = (Button) findViewById(R.id.btnDecimalId);
		decimalButton.setOnClickListener(this);
		
		txtRangeValue = (TextView) findViewById(R.id.txtRangeValue);
		txtRangeLabel = (TextView) findViewById(R.id.txtRangeLabel);
		backspaceButton = (Button) findViewById(R.id.btnBackspaceId);
		if (backspaceButton!=null){
			backspaceButton.setOnClickListener(this);
			backspaceButton.setText(R.string.back);
		}
		pressureValue = (TextView) findViewById(R.id.pressureValue);
		pressureUnit = (TextView) findViewById(R.id.pressureUnit);
		btnDown = (ImageButton) findViewById(R.id.btnDown);
		btnDown.setOnClickListener(this);
		btnUp = (ImageButton) findViewById(R.id.btnUp);
		if (btnUp!=null){
			btnUp.setOnClickListener(this);
		}
		// Unit indexes 1 and 2 give two decimals with step 0.01, and index 3 gives three decimals
		// with step 0.001. Any other index gives whole numbers and hides the decimal key. For
		// example, with index 3, 1234.5 is shown as "1,234.500".
		if (unitinx==1||unitinx==2){
			maxDecimals=2;
			step = 0.01;
			rangeFormat = new DecimalFormat("###,###.00");
		} else if (unitinx==3){
			maxDecimals=3;
			step = 0.001;
			rangeFormat = new DecimalFormat("###,###.000");
		} else {
			rangeFormat = new DecimalFormat("###,###");
			decimalButton.setVisibility(View.GONE);
		}
		
		// Both next-generation phases move ten times faster on the arrows, so a step of 0.01
		// becomes 0.1 and a step of 1 becomes 10. Only one of the two checks can match, because
		// the phase is a single string.
		if (AppState.useNextgenMachine() && (pressurePhase!=null)){
			if(pressurePhase.equals("nxfacem")){
				step*=10;
			}
		}
		
		if (AppState.useNextgenMachine() && (pressurePhase!=null)){
			if(pressurePhase.equals("nxalignment")){
				step*=10;
			}
		}

	}

	@Override
	protected void onResumeInternal() {
		super.onResumeInternal();
		// The measured-pressure row starts hidden each time the screen resumes; only the "face"
		// phase shows it again.
		measuredPressureLayout.setVisibility(View.GONE);
		if (isIfp){
			PipePressure pipePressure = AppPrefs.getPipePressure();
			FusionSpecRule fusionSpecRule = null;
			// If the spec rule cannot be built, the activity closes before any value or range is
			// shown.
			try {
				fusionSpecRule = new FusionSpecRule(null);
			} catch (Exception e) {
                finish();
				return;
			}
			titleView.setText(getString(R.string.interfacial_pressure));
			// Starts the entry from the value already saved for this phase, in user units.
			pressureString = pipePressure.getIfpInUserUnits(pressurePhase);
			
			switch (pressurePhase) {
			case "bead":
				subtitle = getString(R.string.enter_bead_ifp);
				minPressurePsi = fusionSpecRule.getMinBeadIFPpsi();
				maxPressurePsi = fusionSpecRule.getMaxBeadIFPpsi();
				buttonRight.setText(R.string.save);
				buttonLeft.setText(R.string.cancel);
				break;
			case "fuse":
				subtitle = getString(R.string.enter_fuse_ifp);
				minPressurePsi = fusionSpecRule.getMinFuseIFPpsi();
				maxPressurePsi = fusionSpecRule.getMaxFuseIFPpsi();
				buttonRight.setText(R.string.save);
				buttonLeft.setText(R.string.cancel);
				break;
			case "cool":
				subtitle = getString(R.string.enter_cool_ifp);
				minPressurePsi = fusionSpecRule.getMinCoolIFPpsi();
				maxPressurePsi = fusionSpecRule.getMaxCoolIFPpsi();
				buttonRight.setText(R.string.save);
				buttonLeft.setText(R.string.cancel);
				break;
			case "soak":
				subtitle = getString(R.string.enter_soak_ifp);
				minPressurePsi = fusionSpecRule.getMinSoakIFPpsi();
				maxPressurePsi = fusionSpecRule.getMaxSoakIFPpsi();
				buttonRight.setText(R.string.save);
				buttonLeft.setText(R.string.cancel);
				break;
			case "face":
				titleView.setText(getString(R.string.facing_pressure));
				subtitle = getString(R.string.enter_facing_pressure);
				// Facing uses a fixed 0 to 1000 psi range with the range row hidden. The measured
				// reading can be copied in with the button.
				minPressurePsi = 0.0;
				maxPressurePsi = 1000.0;
				
				measuredPressureButton.setOnClickListener(this);
				measuredPressureLayout.setVisibility(View.VISIBLE);
				rangeRow.setVisibility(View.GONE);
				
				buttonRight.setText(R.string.next);
				buttonLeft.setText(R.string.back);
				break;
			case "nxfacem":
				titleView.setText(getString(R.string.facing_pressure));
				subtitle = getString(R.string.face_pipe);
				minPressurePsi = 0.0;
				maxPressurePsi = 3000.0;
				
				measuredPressureButton.setOnClickListener(this);
				measuredPressureLayout.setVisibility(View.GONE);
				rangeRow.setVisibility(View.GONE);
				
				// Back is hidden while the facer runs, and save stays hidden, so this phase's
				// value is stored by the per-click push at the end of onClick. updateUi keeps
				// Back's visibility current.
				buttonLeft.setVisibility(cbManager.isFacerRunning() ? View.INVISIBLE : View.VISIBLE);
				buttonRight.setVisibility(View.INVISIBLE);
				buttonLeft.setText(R.string.back);
				break;
			case "nxalignment":
				titleView.setText(getString(R.string.verify_alignment));
				subtitle = getString(R.string.verify_alignment_set_pressure);
				minPressurePsi = 0.0;
				maxPressurePsi = 3000.0;
				
				measuredPressureButton.setOnClickListener(this);
				measuredPressureLayout.setVisibility(View.GONE);
				rangeRow.setVisibility(View.GONE);
				
				buttonRight.setText(R.string.done);
				
				// Back is hidden while the alignment check is active, and updateUi keeps this in
				// step on later refreshes.
				buttonLeft.setVisibility(cbManager.isAlignmentCheckActive() ? View.INVISIBLE : View.VISIBLE);
				buttonRight.setVisibility(View.VISIBLE);
				buttonLeft.setText(R.string.back);
				break;
			default:
				subtitle = getString(R.string.enter_ifp);
				break;
			}
		} else if (isPtestSysop){
            titleView.setText(getString(R.string.system_operating_pressure));
            subtitle = getString(R.string.enter_system_operating_pressure);

            PtestDetails ptestDetails = AppPrefs.getPtestDetails();
            int unitInx = AppPrefs.getPreferredPressureUnitInx();
            // The stored system pressure is an integer in psi, converted to the user's unit for
            // display.
            pressureString = PressureUtils.convertPSItoUserPressureValue(ptestDetails.getSysPsi().intValue(), unitInx);

		} else {
			PipePressure pipePressure = AppPrefs.getPipePressure();
			titleView.setText(getString(R.string.force));
			pressureString = pipePressure.getForceInUserUnits(pressurePhase);
			
			switch (pressurePhase) {
			case "bead":
				subtitle = getString(R.string.enter_bead_force);
				break;
			case "fuse":
				subtitle = getString(R.string.enter_fuse_force);
				break;
			case "cool":
				subtitle = getString(R.string.enter_cool_force);
				break;
			case "soak":
				subtitle = getString(R.string.enter_soak_force);
				break;
			default:
				subtitle = getString(R.string.enter_force);
				break;
			}
		}
		
		subtitleView.setText(subtitle);
		pressureDefaultTextColor = pressureValue.getTextColors();
		// The psi range is converted to the user's unit so it can be shown beside the entry.
		Double minRange = PressureUtils.convertPSItoPressure(minPressurePsi, unitinx);//convert to /cm2 or kPa
		Double maxRange = PressureUtils.convertPSItoPressure(maxPressurePsi, unitinx);//convert to /cm2 or kPa

		if (isIfp){
			txtRangeValue.setText(rangeFormat.format(minRange) + " - " + rangeFormat.format(maxRange) + " " + presentablePreferredPressureUnit);
		} else {
			txtRangeValue.setVisibility(View.GONE);
			txtRangeLabel.setVisibility(View.GONE);
		}
		// Reformats the loaded value with rangeFormat and applies the out-of-range highlight once
		// at start.
		showFormattedPressureString();
	}
	
	@Override
	protected void onPauseInternal() {
		super.onPauseInternal();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActive = false;
	}

	@Override
	public void onClick(View view) {

		// Computed from the text before this key is applied, so it reflects whether a point was
		// already present.
		boolean hasDecimal = pressureString.contains(".");
		boolean ok =  false ;
		// The keypad cap is never below 1000 psi, even when the phase maximum is lower, and is
		// converted to the user unit. Out-of-range values can still be typed; they are flagged
		// red, not blocked.
		double maxValue = PressureUtils.convertPSItoPressure(Math.max(maxPressurePsi, 1000), unitinx);

		// For the left button, this handler acts only in the alignment phase, where it sends the
		// alignment-check notification with a null value and 0.
		if (view.getId() == buttonLeft.getId()) {
			if (pressurePhase != null && pressurePhase.equals("nxalignment")) {
				if (cbManager!=null) {
					cbManager.sendAlignmentCheckNotify(null, 0);
				}
			}
		} else if (view.getId() == buttonRight.getId()) {
			//save button pressed
			if (isIfp) {
				PipePressure pipePressure = AppPrefs.getPipePressure();
				Double pressurePsi = pipePressure.getPressurePsi(pressureString, unitinx);
				switch (pressurePhase) {
					case "nxfacem":
					case "nxalignment":
						// The next-generation phases store at most 800 psi as the facing pressure.
						if (pressurePsi > 800) {
							pressurePsi = 800.0;
						}
						pipePressure.setFacingPsi(pressurePsi);
						break;
					case "face":
						pipePressure.setFacingPsi(pressurePsi);
						break;
					case "bead":
						pipePressure.setBeadIfpPsi(pressurePsi);
						break;
					case "fuse":
						pipePressure.setFuseIfpPsi(pressurePsi);
						break;
					case "cool":
						pipePressure.setCoolIfpPsi(pressurePsi);
						break;
					case "soak":
						pipePressure.setSoakIfpPsi(pressurePsi);
						break;
				}
				AppPrefs.setPipePressure(pipePressure);
			} else if (isPtestSysop) {
				PtestDetails ptestDetails = AppPrefs.getPtestDetails();
				// The converted system pressure is truncated to an integer before it is stored.
				ptestDetails.setSysPsi(ptestDetails.getSysopPressurePsi(pressureString, unitinx).intValue());
				AppPrefs.setPtestDetails(ptestDetails);
			} else {
				PipePressure pipePressure = AppPrefs.getPipePressure();
				Double pressurePsi = pipePressure.getPressurePsi(pressureString, unitinx);
				switch (pressurePhase) {
					case "bead":
						pipePressure.setBeadForcePounds(pressurePsi);
						break;
					case "fuse":
						pipePressure.setFuseForcePounds(pressurePsi);
						break;
					case "cool":
						pipePressure.setCoolForcePounds(pressurePsi);
						break;
					case "soak":
						pipePressure.setSoakForcePounds(pressurePsi);
						break;
				}
				AppPrefs.setPipePressure(pipePressure);
			}
			// In UGSI mode, finishing the facing phase on an older machine opens PrepareActivity.
			// Neither setResult nor finish is called on that path, so this screen stays on the
			// back stack.
			if (AppPrefs.isUgsiMode() && pressurePhase!=null && pressurePhase.equals("face") && !AppState.useNextgenMachine()){
				//Face - phase completed, go to connecting with UGSI
				Intent intent = new Intent(this, PrepareActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			} else {
				if (pressurePhase!=null && pressurePhase.equals("nxalignment")) {
					if (cbManager!=null) {
						cbManager.sendAlignmentCheckNotify(null, 0);
					}
				}
				setResult(RESULT_OK, null);
				finish();
			}

		} else if (view.getId() == measuredPressureButton.getId()) {
			// The facing value is saved before negatives are clamped, so a slightly negative
			// sensor reading can be stored. The value is shown in the user unit with the range format.
			// Clearing lastKeypadEntry makes the next digit start a new entry.
			lastKeypadEntry = false;
			selectedPressurePSI = measuredPressurePSI;
			PipePressure pipePressure = AppPrefs.getPipePressure();
			pipePressure.setFacingPsi(selectedPressurePSI);
			AppPrefs.setPipePressure(pipePressure);
			if (selectedPressurePSI==null||selectedPressurePSI<=0){
				selectedPressurePSI = 0.00;
			}
			pressureString = rangeFormat.format(PressureUtils.convertPSItoPressure(selectedPressurePSI, unitinx));
			showAccumulatedPressureString();
		} else {
			
			switch (view.getId()) {
			case R.id.btnBackspaceId:
				// Removing the last character of "5" leaves an empty string, which becomes "0".
				// Setting the flag lets later digits append to what remains.
				lastKeypadEntry= true;
				if (ScUtils.isNonBlank(pressureString)) {
					pressureString = pressureString.substring(0,pressureString.length() - 1);
					if (ScUtils.isBlank(pressureString)){
						pressureString="0";
					}
					showAccumulatedPressureString();
				}
				break;
			case R.id.btnDecimalId:
			case R.id.btnNum1Id:
			case R.id.btnNum2Id:
			case R.id.btnNum3Id:
			case R.id.btnNum4Id:
			case R.id.btnNum5Id:
			case R.id.btnNum6Id:
			case R.id.btnNum7Id:
			case R.id.btnNum8Id:
			case R.id.btnNum9Id:
			case R.id.btnNum0Id:
				// After an arrow press, clear or measured copy, the first digit replaces the shown
				// value instead of extending it.
				if (!lastKeypadEntry){
					pressureString = "0";
				}
				lastKeypadEntry = true;
				String thisVal = ((Button)view).getText().toString();
				// A lone "0" is replaced by the key text. Pressing "." here gives ".", which
				// getSafeDouble reads as 0.0.
				if (pressureString.equals("0")){
					pressureString = thisVal; //Adding to 0 - replace with the just entered digit
				} else {
					//check if we have the right number of decimals in the pressure string
					if (hasDecimal){
						if (!thisVal.equals(".")){
							// The count includes the point itself. For "12.3" it is 2, so with
							// maxDecimals 2 the digit is checked and "12.34" is allowed; for
							// "12.34" it is 3, so a further digit is rejected. A second "." leaves
							// ok false and is ignored.
							int numDecimals =pressureString.substring(pressureString.indexOf(".")).length(); 
							if (numDecimals>maxDecimals){
								ok = false;
							} else {
								double newVal = getSafeDouble(pressureString + thisVal);
								if ((newVal>=0) && (newVal<=(maxValue))){
									ok = true;
								}
							}
						}
					} else {
						if (!thisVal.equals(".")){
							// Checks the value the new digit would produce. With a cap of 1000,
							// "100" followed by "1" gives 1001 and is rejected, while "95"
							// followed by "7" gives 957 and is kept.
							double newVal = (getSafeDouble(pressureString)*10) + Integer.parseInt(thisVal);
							if ((newVal>=0) && (newVal<=(maxValue))){
								ok = true;
							}
						} else {
							// The first decimal point is accepted without a range check; in
							// whole-number units its key is hidden.
							ok=true;
						}
					}
					if (ok){
						pressureString = pressureString + thisVal;
					}
				}
				showAccumulatedPressureString();
				break;
			case R.id.btnUp:
				lastKeypadEntry = false;
				double currValue = getSafeDouble(pressureString);
                double pressurePsi = PressureUtils.convertPressureToPSI(currValue, unitinx);
                // Increases only while the current value is below the maximum, or in any
                // non-interfacial mode. A value just below the maximum can therefore overshoot it
                // by one step, which the highlight below then flags.
                if (pressurePsi<maxPressurePsi || !isIfp){
					double newVal = currValue + step;
					// The result is formatted with rangeFormat, so it may gain grouping separators
					// and trailing zeros. It is later read back through getSafeDouble.
					pressureString = rangeFormat.format(newVal);
					showAccumulatedPressureString();
				}
				break;
			case R.id.btnDown:
				lastKeypadEntry = false;
				double currValue2 = getSafeDouble(pressureString);
				// Decreases only from a positive value.
				if (currValue2>0){
					double newVal = currValue2 - step;
					pressureString = rangeFormat.format(newVal);
					showAccumulatedPressureString();
				}				
				break;
			case R.id.btnClearId:
				lastKeypadEntry = false;
				pressureString = "0";
				showAccumulatedPressureString();
				break;
			}
		}
		
		// Repeats the range check after every click so the highlight follows each edit. Force and
		// system pressure entries are never flagged.
		double pressurePsi = PressureUtils.convertPressureToPSI(getSafeDouble(pressureString), unitinx);
		if (isIfp && (pressurePsi<minPressurePsi ||pressurePsi>maxPressurePsi)){
			subtitleView.setText(R.string.value_entered_out_range);
			pressureValue.setBackgroundColor(0xffff0000);
			pressureValue.setTextColor(0xffffffff);
		} else {
			subtitleView.setText(subtitle);
			pressureValue.setBackgroundColor(0xff000000);
			pressureValue.setTextColor(pressureDefaultTextColor);
		}

		// During the next-generation facing and alignment phases, each click stores the current
		// value, capped at 800 psi, as the facing pressure and sends the known parameters to the
		// machine. The machine therefore follows the entry as it is typed.
		if (cbManager!=null) {
			if (AppState.useNextgenMachine() && pressurePhase!=null) {
                if (pressurePhase.equals("nxfacem") || pressurePhase.equals("nxalignment")) {
                    PipePressure pipePressure = AppPrefs.getPipePressure();
                    Double pressurePsi2 = pipePressure.getPressurePsi(pressureString, unitinx);
                    if (pressurePsi2 > 800) {
                        pressurePsi2 = 800.0;
                    }
                    pipePressure.setFacingPsi(pressurePsi2);
                    AppPrefs.setPipePressure(pipePressure);
                    cbManager.sendKnownParameters();
                }
            }
		}
	}


	/**
	 * Reads the entry as a number and shows it in the unit's fixed format, then applies the same
	 * range highlight as onClick.
	 */
	private void showFormattedPressureString() {
		double val = getSafeDouble(pressureString);
		pressureValue.setText(rangeFormat.format(val));
		pressureUnit.setText(presentablePreferredPressureUnit);

        double pressurePsi = PressureUtils.convertPressureToPSI(val, unitinx);
        if (isIfp && (pressurePsi < minPressurePsi || pressurePsi > maxPressurePsi)) {
            subtitleView.setText(R.string.value_entered_out_range);
            pressureValue.setBackgroundColor(0xffff0000);
            pressureValue.setTextColor(0xffffffff);
        } else {
            subtitleView.setText(subtitle);
            pressureValue.setBackgroundColor(0xff000000);
            pressureValue.setTextColor(pressureDefaultTextColor);
        }

	}
	
	/**
	 * Shows the raw text without reformatting, so partial entries such as "12." remain visible
	 * while typing.
	 */
	private void showAccumulatedPressureString() {
		pressureValue.setText(pressureString);
		pressureUnit.setText(presentablePreferredPressureUnit);
	}

	/**
	 * Returns 0.0 for blank text or text that cannot be parsed. Text reduced to a lone point is
	 * also treated as zero rather than failing.
	 */
	protected double getSafeDouble(String text){
		if (ScUtils.isNonBlank(text)) {
			text = ScUtils.stripNonInteger(text);
			if (text.equals("."))
				text = "0.0";
			try {
				return Double.parseDouble(text);
			} catch (NumberFormatException ignored) {
			}
		}
		return 0.0;
	}

	@Override
	protected void updateUi() {
		super.updateUi();
		double pressure = 0;
		// Sensor refreshes are ignored until the base class reports that creation is complete,
		// because the views are looked up in onCreateInternal.
		if (!activityCreated) {
			return;
		}
		// The reading comes from the Bluetooth LE sensor, or from the machine manager for serial
		// or CAN bus setups. Any other configuration leaves it at 0.
		if(AppState.useBtleSensor()){
			if (MyBluetoothManager.sensor!=null){
				pressure = MyBluetoothManager.sensor.pressure;
			}
		} else if (AppState.useSerialSensor() || AppState.useCanbus()) {
			Integer pressInPsi = null;
			if (cbManager != null) {
				pressInPsi = cbManager.getCurrentPressureInPSI();
				if (AppState.useNextgenMachine() && pressurePhase != null) {
					if (pressurePhase.equals("nxfacem")) {
						// Keeps the Back button's visibility matched to the machine state on each
						// refresh, as first set in onResumeInternal.
						buttonLeft.setVisibility(cbManager.isFacerRunning() ? View.INVISIBLE : View.VISIBLE);
					}
					if (pressurePhase.equals("nxalignment")) {
						buttonLeft.setVisibility(cbManager.isAlignmentCheckActive() ? View.INVISIBLE : View.VISIBLE);
					}
				}
			}
			// A missing machine reading counts as 0 psi.
			if (pressInPsi == null) {
				pressInPsi = 0;
			}
			pressure = pressInPsi;
		}

		if (pressure>=-100){
			measuredPressurePSI = pressure;
		} else {
			measuredPressurePSI = 0.0;
		}
		// Shows the reading in the user's unit; the facing button copies this same psi value into
		// the entry.
		measuredPressureValue.setText(PressureUtils.getFormattedPressureWithUserUnits(measuredPressurePSI));
		
		
	}
}
