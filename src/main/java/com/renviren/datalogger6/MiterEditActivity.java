/*
 * Lets the user enter a miter either as a pipe surface area with a unit or as an angle, using an
 * on-screen keypad, and stores the result in the miter details kept by AppPrefs. onCreateInternal
 * loads the stored details into two remembered strings, one per mode, while sizeValue holds the
 * text being typed for the active mode. Switching the radio choice stashes sizeValue into the old
 * mode's slot before setupLayoutForSelection loads the other mode's slot. onClick handles the
 * keypad, the unit button (which starts MiterUnitActivity, answered in onActivityResult) and the
 * save button, which checks the value and finishes on success. Turning on the first-wye toggle
 * forces the angle to 67.5 and disables the keypad.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renviren.datalogger6.model.MiterDetails;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.PipeUtils;
import com.renviren.datalogger6.util.ScUtils;

public class MiterEditActivity extends BaseActivity implements View.OnClickListener {
	// Request code for the area unit picker
	static final int UNIT_RESULT = 1;
	private Button btnNum0Id;
	private Button btnNum1Id;
	private Button btnNum2Id;
	private Button btnNum3Id;
	private Button btnNum4Id;
	private Button btnNum5Id;
	private Button btnNum6Id;
	private Button btnNum7Id;
	private Button btnNum8Id;
	private Button btnNum9Id;
	private Button btnClearId;
	private Button btnDecimalId;
	private Button btnBackspaceId;
	/**
	 * When false, the next digit or decimal key starts a fresh value instead of appending. It
	 * starts false and Clear resets it, so the first key after opening replaces the loaded value;
	 * digits and backspace set it true.
	 */
	private boolean lastKeypadEntry = false;
	private TextView miterSizeTextView;
	private TextView miterAreaUnitTextView;
	private LinearLayout miterAreaUnitLayout;
	private LinearLayout firstWyeLayout;
	private RadioGroup miterChoice;
	private RadioButton miterAreaRb;
	private RadioButton miterAngleRb;
	private ToggleButton firstWyeLayoutButton;
	/**
	 * Raw keypad text for the active mode; it is parsed for display, range colouring and saving.
	 */
	private String sizeValue = "45";
	/**
	 * Per-mode copies of the typed text, so switching between area and angle brings back what was
	 * last entered in each.
	 */
	private String savedAngleSizeValue = "45";
	private String savedAreaSizeValue = "45";
	private boolean miterAngleSpecified = false;
	private boolean miterFirstWyeJoint = false;
	private String miterAreaUnit = "in2";
	private Button miterAreaUnitButton;
	/**
	 * Captured in onCreateInternal so the red error colour can be reverted to the layout's own
	 * colours.
	 */
	private ColorStateList miterDefaultTextColor = null;
	private MiterDetails miterDetails = null;

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);

		setContentView(R.layout.activity_miter_edit);

		miterSizeTextView = (TextView) findViewById(R.id.miterSizeText);
		miterAreaUnitTextView = (TextView) findViewById(R.id.miterAreaUnitText);
		miterAreaUnitLayout = (LinearLayout) findViewById(R.id.miterAreaUnitLayout);
		firstWyeLayout = (LinearLayout) findViewById(R.id.firstWyeLayout);
		miterChoice = (RadioGroup) findViewById(R.id.miterChoice);
		miterAreaRb = (RadioButton) findViewById(R.id.miterAreaRb);
		miterAngleRb = (RadioButton) findViewById(R.id.miterAngleRb);
		firstWyeLayoutButton = (ToggleButton) findViewById(R.id.firstWyeLayoutButton);

		titleView.setText(R.string.edit_miter_details);
		subtitleView.setText(R.string.edit_miter_angle_area);
		buttonLeft.setText(R.string.cancel);
		buttonRight.setText(R.string.save);
		buttonRight.setOnClickListener(this);

		btnNum0Id = (Button) findViewById(R.id.btnNum0Id);
		btnNum1Id = (Button) findViewById(R.id.btnNum1Id);
		btnNum2Id = (Button) findViewById(R.id.btnNum2Id);
		btnNum3Id = (Button) findViewById(R.id.btnNum3Id);
		btnNum4Id = (Button) findViewById(R.id.btnNum4Id);
		btnNum5Id = (Button) findViewById(R.id.btnNum5Id);
		btnNum6Id = (Button) findViewById(R.id.btnNum6Id);
		btnNum7Id = (Button) findViewById(R.id.btnNum7Id);
		btnNum8Id = (Button) findViewById(R.id.btnNum8Id);
		btnNum9Id = (Button) findViewById(R.id.btnNum9Id);
		btnClearId = (Button) findViewById(R.id.btnClearId);
		btnDecimalId = (Button) findViewById(R.id.btnDecimalId);
		btnNum0Id.setOnClickListener(this);
		btnNum1Id.setOnClickListener(this);
		btnNum2Id.setOnClickListener(this);
		btnNum3Id.setOnClickListener(this);
		btnNum4Id.setOnClickListener(this);
		btnNum5Id.setOnClickListener(this);
		btnNum6Id.setOnClickListener(this);
		btnNum7Id.setOnClickListener(this);
		btnNum8Id.setOnClickListener(this);
		btnNum9Id.setOnClickListener(this);
		btnClearId.setOnClickListener(this);
		btnDecimalId.setOnClickListener(this);
		btnBackspaceId = (Button) findViewById(R.id.btnBackspaceId);
		if (btnBackspaceId != null) {
			btnBackspaceId.setOnClickListener(this);
			btnBackspaceId.setText(R.string.back);
		}

		// restore miter details

		miterDetails = AppPrefs.getMiterDetails();

		savedAreaSizeValue = miterDetails.getMiterSurfaceArea().toString();
		savedAngleSizeValue = miterDetails.getMiterAngle().toString();
		miterAreaUnit = miterDetails.getMiterSurfaceAreaUnits();
		miterAngleSpecified = miterDetails.isMiterAngleSpecified();
		miterFirstWyeJoint = miterDetails.isMiterFirstWyeJoint();
		// The stored mode decides which remembered string becomes the active entry.
		if (miterAngleSpecified) {
			sizeValue = savedAngleSizeValue;
		} else {
			sizeValue = savedAreaSizeValue;
		}

		// Done before the listener below is attached, so restoring the stored state does not
		// trigger the 67.5 override.
		firstWyeLayoutButton.setChecked(miterFirstWyeJoint);
		firstWyeLayoutButton.setSelected(miterFirstWyeJoint);

		firstWyeLayoutButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (buttonView.getId() == firstWyeLayoutButton.getId()) {
							firstWyeLayoutButton.setSelected(isChecked);
							if (isChecked) {
								miterFirstWyeJoint = true;
								// Checking the toggle replaces the current entry with 67.5 at
								// once; unchecking keeps the value but re-enables the keypad.
								sizeValue = "67.5";
								showMiterSizeString();
							} else {
								miterFirstWyeJoint = false;
							}
							setNumericButtonStates(!isChecked);
						}
					}
				});

		miterAreaUnitButton = (Button) findViewById(R.id.miterAreaUnitButton);
		if (miterAreaUnitButton != null) {
			miterAreaUnitButton.setOnClickListener(this);
		}

		// The group listener is attached only afterwards, so this initial check does not run the
		// stash-and-swap logic.
		miterAreaRb.setChecked(!miterAngleSpecified);
		miterAngleRb.setChecked(miterAngleSpecified);

		miterChoice
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// miterAngleSpecified still describes the previous mode here, so the text
						// goes into the old mode's slot before setupLayoutForSelection flips the
						// flag and loads the new one.
						if (miterAngleSpecified) {
							savedAngleSizeValue = sizeValue;
						} else {
							savedAreaSizeValue = sizeValue;
						}
						setupLayoutForSelection(checkedId);
						showMiterSizeString();
					}
				});

		miterDefaultTextColor = miterSizeTextView.getTextColors();
		miterSizeTextView.setMaxLines(1);
		miterSizeTextView.setTextSize(42);
	}

	@Override
	public void onResumeInternal() {
		// save current value based on previous selection before onResume() can
		// restore for new selection
		if (miterAreaRb.isChecked()) {
			savedAreaSizeValue = sizeValue;
		} else if (miterAngleRb.isChecked()) {
			savedAngleSizeValue = sizeValue;
		}
		int checkedId;
		// The radio buttons were set from this flag in onCreateInternal, so the layout is rebuilt
		// for the stored mode.
		if (miterAngleSpecified) {
			checkedId = miterAngleRb.getId();
		} else {
			checkedId = miterAreaRb.getId();
		}
		setupLayoutForSelection(checkedId);
		showMiterSizeString();
		super.onResumeInternal();
	}

	/**
	 * Handle "enter pipe area" or "enter pipe angle" selection to update layout
	 * and display
	 * 
	 * @param checkedId id of the selected radio button
	 */
	private void setupLayoutForSelection(int checkedId) {
		// Area mode hides the first-wye row, shows the unit row and always enables the keypad.
		// Angle mode does the reverse and enables the keypad only while first-wye is off.
		// INVISIBLE keeps the rows' space, so the layout does not jump.
		if (checkedId == miterAreaRb.getId()) {
			firstWyeLayout.setVisibility(View.INVISIBLE);
			miterAreaUnitLayout.setVisibility(View.VISIBLE);
			miterAngleSpecified = false;
			sizeValue = savedAreaSizeValue;
			setNumericButtonStates(true);
		} else if (checkedId == miterAngleRb.getId()) {
			firstWyeLayout.setVisibility(View.VISIBLE);
			miterAreaUnitLayout.setVisibility(View.INVISIBLE);
			miterAngleSpecified = true;
			sizeValue = savedAngleSizeValue;
			setNumericButtonStates(!miterFirstWyeJoint);
		}
	}

	/*
	 * Enable or disable the keypad
	 */
	private void setNumericButtonStates(boolean initialState) {
		btnNum0Id.setEnabled(initialState);
		btnNum1Id.setEnabled(initialState);
		btnNum2Id.setEnabled(initialState);
		btnNum3Id.setEnabled(initialState);
		btnNum4Id.setEnabled(initialState);
		btnNum5Id.setEnabled(initialState);
		btnNum6Id.setEnabled(initialState);
		btnNum7Id.setEnabled(initialState);
		btnNum8Id.setEnabled(initialState);
		btnNum9Id.setEnabled(initialState);
		btnClearId.setEnabled(initialState);
		btnDecimalId.setEnabled(initialState);
		btnBackspaceId.setEnabled(initialState);
	}

	/**
	 * Format miter size or angle for display
	 */
	private void showMiterSizeString() {
		if (miterAreaUnitTextView != null && miterSizeTextView != null) {
			// Text that does not parse shows as zero; for example, pressing "." first leaves
			// sizeValue as ".", which Double.valueOf rejects.
			Double miterSize = null;
			try {
				miterSize = Double.valueOf(sizeValue);
			} catch (NumberFormatException e) {
				// ignore
			}
			if (miterSize == null) {
				miterSize = new Double(0);
			}

			// In angle mode only the value text changes; the unit row is hidden in that mode.
			if (miterAngleSpecified) {
				miterSizeTextView.setText(PipeUtils.getAngleText(miterSize));
			} else {
				miterSizeTextView.setText(PipeUtils.getSurfaceAreaText(
						miterSize, miterAreaUnit));
				miterAreaUnitTextView
						.setText(PipeUtils.getHrUnitAreaText(miterAreaUnit));
			}
		} else {
			/*
			 * Blank when invalid state for now...
			 */
			miterSizeTextView.setText("");
			miterAreaUnitTextView.setText("");
		}
	}

	/**
	 * Usual click handler for all calculator buttons
	 */
	@Override
	public void onClick(View view) {
		// Taken before the press changes sizeValue, so the checks below see the text as it stood
		// before this key.
		boolean hasDecimal = sizeValue.contains(".");

		if (view.getId() == miterAreaUnitButton.getId()) {
			// show miter unit dialog
			Intent mIntent = new Intent(this, MiterUnitActivity.class);
			mIntent.putExtra("miterUnitCode", miterAreaUnit);
			mIntent.setAction(Intent.ACTION_VIEW);
			startActivityForResult(mIntent, UNIT_RESULT);
			return;
		}

		// update value
		RadioButton checkedRadioButton = (RadioButton) findViewById(miterChoice
				.getCheckedRadioButtonId());
		boolean isAngle = false;
		boolean isArea = false;
		if (checkedRadioButton != null) {
			isAngle = checkedRadioButton.getId() == miterAngleRb.getId();
			isArea = checkedRadioButton.getId() == miterAreaRb.getId();
		}
		// Area must lie in 0.01..9999999 and angle in 0..89.99. miterSize serves as the upper
		// limit for keypad checks and colouring.
		double max = 9999999;
		double miterSize = max;
		double minMiterSize = .01;
		if (!isArea && isAngle) {
			// angle entry allows zero and must stay below 90
			minMiterSize = 0;
			max = 89.99;
			miterSize = max;
		}

		if ((view.getId() == buttonRight.getId()) && (isAngle || isArea)) {
			Double inputValue = null;
			try {
				inputValue = Double.valueOf(sizeValue);
			} catch (NumberFormatException e) {
				// ignore
			}
			// The details are re-read from AppPrefs, so only the active mode's fields change. The
			// other mode keeps its stored values, not what was typed for it this session.
			miterDetails = AppPrefs.getMiterDetails();
			Integer errorResId = null;
			if (miterDetails != null) {
				if (isArea) {
					// The checks run in order and the first failure picks the dialog message: a
					// value that does not parse, then an out-of-range value, then a missing unit.
					if (inputValue == null) {
						miterSizeTextView.setTextColor(Color.RED);
						errorResId = R.string.enter_pipe_area;
					} else if (inputValue <= 0 || inputValue >= max) {
						errorResId = R.string.enter_valid_pipe_area;
					} else if (ScUtils.isBlank(miterAreaUnit)) {
						errorResId = R.string.select_pipe_area_units;
					} else {
						miterDetails.setMiterAngleSpecified(false);
						miterDetails.setMiterSurfaceArea(inputValue);
						miterDetails.setMiterSurfaceAreaUnits(miterAreaUnit);
					}
				} else {
					boolean isMiterFirstWye = firstWyeLayoutButton != null
							&& firstWyeLayoutButton.isChecked();
					if (inputValue == null) {
						miterSizeTextView.setTextColor(Color.RED);
						errorResId = R.string.enter_miter_angle;
					} else if (inputValue < 0 || inputValue >= 90) {
						errorResId = R.string.enter_miter_angle_0_90;
					} else {
						miterDetails.setMiterAngleSpecified(true);
						miterDetails.setMiterAngle(inputValue);
						miterDetails.setMiterFirstWyeJoint(isMiterFirstWye);
					}
				}
				// This runs even after an error. In that case the object holds only what was just
				// read, because the setters run only on the valid branch.
				AppPrefs.setMiterDetails(miterDetails);
			}
			// On error the dialog shows and the screen stays open for correction; otherwise the
			// screen closes.
			if (errorResId != null) {
				showDialogOk(R.string.enter_all_miter_details,
						errorResId.intValue());
			} else {
				finish();
			}
			return;
		}

		if (miterSizeTextView == null) {
			return;
		}

		switch (view.getId()) {
		// Drops the last character and falls back to "0" when nothing is left; for example, "7"
		// becomes "0". The next digit then appends to the remaining text.
		case R.id.btnBackspaceId:
			lastKeypadEntry = true;
			if (ScUtils.isNonBlank(sizeValue)) {
				sizeValue = sizeValue.substring(0, sizeValue.length() - 1);
				if (ScUtils.isBlank(sizeValue)) {
					sizeValue = "0";
				}
				showMiterSizeString();
			}
			break;
		case R.id.btnClearId:
			lastKeypadEntry = false;
			sizeValue = "0";
			showMiterSizeString();
			break;
		case R.id.btnDecimalId:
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
			// The first key after opening or Clear discards the loaded value by starting from "0".
			if (!lastKeypadEntry) {
				sizeValue = "0";
			}
			lastKeypadEntry = true;
			boolean isCheckPass = true;
			String thisKeypadValue = ((Button) view).getText().toString();
			// A lone "0" is replaced by the key's text, so "0" then "5" gives "5", and "0" then
			// "." gives ".".
			if (sizeValue.equals("0")) {
				sizeValue = thisKeypadValue;
			} else {
				// With a decimal point already present, a second "." is refused. Digits are taken
				// only while fewer than two follow the point: "12.3" plus "4" gives "12.34", and a
				// further digit is refused.
				if (hasDecimal) {
					if (thisKeypadValue.equals(".")) {
						isCheckPass = false;
					} else if (sizeValue.substring(sizeValue.indexOf("."))
							.length() < 3) {
						double newValue = Double.parseDouble(sizeValue
								+ thisKeypadValue);
						// Checks the value the text would have after appending against the upper
						// limit. A small partial area such as "0.0" is kept, as more digits may follow.
						if (newValue > miterSize) {
							isCheckPass = false;
						}
					} else {
						isCheckPass = false;
					}
				} else if (thisKeypadValue.equals(".")) {
					isCheckPass = true;
				} else {
					// For whole numbers the new value is old × 10 + digit. In angle mode "89" plus
					// "0" would be 890 > 89.99, so it is refused.
					double newValue = Double.parseDouble(sizeValue) * 10
							+ Integer.parseInt(thisKeypadValue);
					if (newValue < minMiterSize || newValue > miterSize) {
						isCheckPass = false;
					}
				}
				if (isCheckPass) {
					sizeValue += thisKeypadValue;
				}
			}
			showMiterSizeString();
			break;
		default:
			break;
		}

		// Colours the value red when it falls outside the mode's limits; for example, area "0.00"
		// parses to 0 < 0.01. Blank or "0" text leaves the colour unchanged.
		double outputVal = 0;
		if (miterSizeTextView != null && ScUtils.isNonBlank(sizeValue)
				&& !sizeValue.equals("0")) {
			try {
				outputVal = Double.parseDouble(sizeValue);
			} catch (NumberFormatException e) {
				// ignore
			}
			if (outputVal >= minMiterSize && outputVal <= miterSize) {
				miterSizeTextView.setTextColor(miterDefaultTextColor);
			} else {
				miterSizeTextView.setTextColor(Color.RED);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only an OK result with a non-blank unit replaces the unit. The unit is stored only when
		// Save succeeds.
		if (requestCode == UNIT_RESULT && resultCode == RESULT_OK) {
			String dataUnit = intent.getStringExtra("miterUnitCode");
			if (ScUtils.isNonBlank(dataUnit)) {
				miterAreaUnit = dataUnit;
				showMiterSizeString();
			}
		}
	}
}
