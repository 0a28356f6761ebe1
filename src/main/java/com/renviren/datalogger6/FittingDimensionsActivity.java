/*
 * Collects the dimensions of a fitting base on a keypad screen and saves them into the PipeFitting
 * stored by AppPrefs. onCreateInternal reads the stored shape and shows either the rectangular
 * panel (length, width, hole) or the round panel (wall thickness, OD), filling its buttons with
 * the stored values and unit. Tapping a dimension button selects it and copies its text into
 * dimVal. Keypad presses then edit dimVal, and showDimensionString writes it back onto the
 * selected button. After every click, a selected value that is out of range turns red. Next
 * validates and saves the values, then opens the heater temperature or pressure screen; the units
 * button opens WallUnitActivity, whose result sets wtUnit on every shown button.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renviren.datalogger6.model.FittingShapeEnum;
import com.renviren.datalogger6.model.PipeFitting;
import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.PipeUtils;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.view.DimensionEntryButton;

public class FittingDimensionsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult for WallUnitActivity and matched again in
	 * onActivityResult.
	 */
	static final int UNIT_RESULT = 1;			// unit code request
	private Button backspaceButton;
	private TextView wallSizeUnitText;			// Displays the selected units
	private Button wallUnitButton;				// Units button that opens the wall unit page
	private Toast reminderToast;
	/**
	 * False right after a dimension button is picked or Clear is pressed, so the next digit starts
	 * a fresh value instead of appending to the shown one.
	 */
	private boolean lastKeypadEntry = false;	// Was the last input made on the keypad?
	/**
	 * Stays null until a dimension button is tapped; the keypad branch of onClick relies on it
	 * being set whenever selectedDimensionButton is non-null.
	 */
	private String dimVal = null;				// HOLDS THE DIMENSIONAL VALUE OF SELECTED BUTTON IN ENTRY FIELD
	/**
	 * Unit code shared by every shown dimension button; the value "mm" also switches on the inch
	 * conversion in the width check.
	 */
	private String wtUnit = "inch";

	/**
	 * Set only in onCreateInternal from the stored shape, so at most one is true; with neither
	 * set, Next saves no dimensions.
	 */
	boolean isRect = false;
	boolean isRound = false;
	private FrameLayout fittingBaseRect = null;
	private FrameLayout fittingBaseRound = null;
	private DimensionEntryButton lengthEntryButton = null;
	private DimensionEntryButton widthEntryButton = null;
	private DimensionEntryButton holeEntryButton = null;
	private DimensionEntryButton wtEntryButton = null;
	private DimensionEntryButton odEntryButton = null;

	/**
	 * Null until a dimension button is tapped, and reset to null whenever the unit screen returns.
	 */
	private DimensionEntryButton selectedDimensionButton = null;
	/**
	 * Taken from the first button of the visible panel and used to undo the red error colour.
	 */
	private ColorStateList defaultTextColor = null;
	
	@Override
    protected void onCreateInternal(Bundle savedInstanceState) {
    	super.onCreateInternal(savedInstanceState);

		setContentView(R.layout.activity_fitting_dimensions);

		titleView.setText(R.string.dimensions);
		subtitleView.setText(R.string.tap_areas_fitting_dimensions);
		buttonLeft.setText(R.string.back);
		buttonRight.setText(R.string.next);
		
		buttonRight.setOnClickListener(this);
		wallSizeUnitText = (TextView) findViewById(R.id.wallSizeUnitText);
		
		( findViewById(R.id.btnNum0Id) ).setOnClickListener(this);
		( findViewById(R.id.btnNum1Id) ).setOnClickListener(this);
		( findViewById(R.id.btnNum2Id) ).setOnClickListener(this);
		( findViewById(R.id.btnNum3Id) ).setOnClickListener(this);
		( findViewById(R.id.btnNum4Id) ).setOnClickListener(this);
		( findViewById(R.id.btnNum5Id) ).setOnClickListener(this);
		( findViewById(R.id.btnNum6Id) ).setOnClickListener(this);
		( findViewById(R.id.btnNum7Id) ).setOnClickListener(this);
		( findViewById(R.id.btnNum8Id) ).setOnClickListener(this);
		( findViewById(R.id.btnNum9Id) ).setOnClickListener(this);
		( findViewById(R.id.btnClearId) ).setOnClickListener(this);
		( findViewById(R.id.btnDecimalId) ).setOnClickListener(this);

		wallUnitButton =  (Button) findViewById(R.id.wallUnitButton);
		if (wallUnitButton != null) {
			wallUnitButton.setOnClickListener(this);
		}
		
		backspaceButton =  (Button) findViewById(R.id.btnBackspaceId);
		if (backspaceButton != null) {
			backspaceButton.setOnClickListener(this);
			backspaceButton.setText(R.string.back);
		}

		lengthEntryButton = (DimensionEntryButton) findViewById(R.id.lengthEntryButton);	
		widthEntryButton = (DimensionEntryButton) findViewById(R.id.widthEntryButton);
		holeEntryButton = (DimensionEntryButton) findViewById(R.id.holeEntryButton);
		wtEntryButton = (DimensionEntryButton) findViewById(R.id.wtEntryButton);
		odEntryButton = (DimensionEntryButton) findViewById(R.id.odEntryButton);

		fittingBaseRect = (FrameLayout) findViewById(R.id.fittingBaseRect);
		fittingBaseRound = (FrameLayout) findViewById(R.id.fittingBaseRound);
		// Both panels start hidden; if there is no stored fitting or its shape is unknown, they
		// stay hidden.
		fittingBaseRect.setVisibility(View.GONE);
		fittingBaseRound.setVisibility(View.GONE);


		PipeFitting pipeFitting = AppPrefs.getPipeFitting();
		if (pipeFitting != null) {

			FittingShapeEnum shape = FittingShapeEnum.getByShapeId( pipeFitting.getFittingShapeId() );
			if (shape != null) {
				if (FittingShapeEnum.BASE_RECT == shape) {
					isRect = true;
					fittingBaseRect.setVisibility(View.VISIBLE);

					// Only the visible panel's buttons get listeners, so taps on the hidden
					// panel's buttons never reach onClick.
					lengthEntryButton.setOnClickListener(this);
					widthEntryButton.setOnClickListener(this);
					holeEntryButton.setOnClickListener(this);

					lengthEntryButton.setDimension( pipeFitting.getRectLength() );
					widthEntryButton.setDimension( pipeFitting.getRectWidth() );
					holeEntryButton.setDimension( pipeFitting.getRectHoleDiameter() );
					wtUnit = pipeFitting.getRectWTUnits();
					defaultTextColor = lengthEntryButton.getTextColors();

				} else if (FittingShapeEnum.BASE_ROUND == shape) {
					isRound = true;
					fittingBaseRound.setVisibility(View.VISIBLE);
					
					wtEntryButton.setOnClickListener(this);
					odEntryButton.setOnClickListener(this);

					wtEntryButton.setDimension( pipeFitting.getRoundWT() );
					odEntryButton.setDimension( pipeFitting.getRoundOD() );
					wtUnit = pipeFitting.getRoundWTUnits();
					defaultTextColor = wtEntryButton.getTextColors();

				}
			}
		}

		// A blank stored unit falls back to inch before it is pushed to the buttons.
		if (ScUtils.isBlank(wtUnit)) {
			wtUnit = "inch";
		}
		if (isRect) {
			lengthEntryButton.setDimUnit(wtUnit);
			widthEntryButton.setDimUnit(wtUnit);
			holeEntryButton.setDimUnit(wtUnit);
		} else if (isRound) {
			wtEntryButton.setDimUnit(wtUnit);
			odEntryButton.setDimUnit(wtUnit);
		}
	}

    @Override
    public void onResumeInternal() {
    	// Rewrites the selected button from dimVal and refreshes the unit label; with no
    	// selection, only the label is updated.
    	showDimensionString(selectedDimensionButton);
    	super.onResumeInternal();
    }

	@Override
	public void navLeftClick(final View view) {
		finish();
	}
	
	@Override
	public void onClick(View view) {
		PipeFitting pipeFitting = AppPrefs.getPipeFitting();
		double d = 0.0D;
		
		if (view.getId() == buttonRight.getId()) {
			Integer errorMessageId = null;
			if (pipeFitting == null) {
				showDialogOk(R.string.confirm_dimensions, R.string.enter_fitting_dimensions);
				return;
			}
			
			if (isRect) {
				lengthEntryButton.setDimUnit(wtUnit);
				widthEntryButton.setDimUnit(wtUnit);
				holeEntryButton.setDimUnit(wtUnit);

				Double length = lengthEntryButton.getDimension();
				Double width = widthEntryButton.getDimension();
				Double hole = holeEntryButton.getDimension();
				// Checks run in order and only the first failure is reported; for example, length
				// 10, width 8 and hole 9 pass the first three checks, then fail on hole > width.
				if (length <= 0.0D) {
					errorMessageId = R.string.enter_fitting_length;
				} else if (width <= 0.0D) {
					errorMessageId = R.string.enter_fitting_width;
				} else if (hole <= 0.0D) {
					errorMessageId = R.string.enter_fitting_hole_diameter;
				} else {
					if (hole > length || hole > width) {
						errorMessageId = R.string.hole_diameter_too_large;						
					}
				} 
				if (errorMessageId != null) {
					showDialogOk(R.string.confirm_dimensions, errorMessageId); 
					return;
				}
				if (length > 0.0D && width > 0.0D && hole > 0.0D) {
					pipeFitting.setRectLength(length);
					pipeFitting.setRectWidth(width);
					pipeFitting.setRectHoleDiameter(hole);
					// The saved unit is read from the length button, which was set to wtUnit just
					// above.
					pipeFitting.setRectWTUnits(lengthEntryButton.getDimUnit());
				}

			} else if (isRound) {
				Double wt = wtEntryButton.getDimension();
				Double od = odEntryButton.getDimension();
				if (wt <= 0.0D) {
					errorMessageId = R.string.enter_fitting_wall_thickness;
				} else if (od <= 0.0D) {
					errorMessageId = R.string.enter_fitting_outside_diameter;
				} else {
					// Wall thickness must be strictly smaller than OD; wt 2 with od 2 is rejected.
					if (wt >= od) {
						errorMessageId = R.string.fitting_wall_too_large;						
					}
				} 
				if (errorMessageId != null) {
					showDialogOk(R.string.confirm_dimensions, errorMessageId);
					return;
				}
				if (wt > 0.0D && od > 0.0D) {
					pipeFitting.setRoundWT(wt);
					pipeFitting.setRoundOD(od);
					pipeFitting.setRoundWTUnits(wtEntryButton.getDimUnit());
				}
			}


			// Writes the fitting back even when neither shape flag is set, leaving it unchanged.
			AppPrefs.setPipeFitting(pipeFitting);
			MyMachine machine = AppPrefs.getMyMachine();

			Intent intent = null;
			// A manual machine outside a pressure test goes to the heater temperature screen;
			// every other case goes to the pressure screen.
			if (!isPressureTest && machine != null && machine.isManualMachine()) {
				intent = new Intent(FittingDimensionsActivity.this, HeaterTemperatureActivity.class);
			} else {
				intent = new Intent(FittingDimensionsActivity.this, PressureActivity.class);
			}
			
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);

		} else if ( 
				view.getId() == wtEntryButton.getId() || view.getId() == odEntryButton.getId() ||
				view.getId() == lengthEntryButton.getId() || view.getId() == widthEntryButton.getId() || view.getId() == holeEntryButton.getId()
				) {
			// Clearing the keypad flag makes the first digit typed replace the value copied from
			// the button.
			lastKeypadEntry = false;
			selectedDimensionButton = (DimensionEntryButton) view;
			dimVal = selectedDimensionButton.getDimensionString();      //Pick up any value already in the button

			// toggleButtons matches on toString, so only the tapped button is drawn as selected.
			toggleButtons(selectedDimensionButton.toString());
		}
		else if (view.getId() == wallUnitButton.getId()) {
			final Intent intent = new Intent(FittingDimensionsActivity.this, WallUnitActivity.class);
			intent.putExtra("wtUnitCode", wtUnit);
			intent.putExtra("hideDR", "hideDR");			//We are requesting that DR units not be offered.
			intent.setAction(Intent.ACTION_VIEW);
			startActivityForResult(intent, UNIT_RESULT);
		} else {
	    	// A keypad press with nothing selected shows a reminder; any earlier toast is
	    	// cancelled first so reminders do not queue up.
	    	if (selectedDimensionButton == null) {
	    		if (reminderToast != null) {
	        		reminderToast.cancel();					    		
	    		}
	    		reminderToast = Toast.makeText(FittingDimensionsActivity.this, R.string.touch_dimension_button_select, Toast.LENGTH_LONG);
	    		reminderToast.show();
	    		return;
	    	}
	    	
	         // Computed before the switch, and forced to false below when a fresh entry starts.
	         boolean hasDecimal= dimVal.contains(".");   // Check if it is already a float

	         switch (view.getId()) {
	         	case R.id.btnBackspaceId:
	                 lastKeypadEntry = true;						
	         		if (ScUtils.isNonBlank(dimVal)) {
	         			// Drops the last character; an emptied value becomes "0". For example,
	         			// "1.5" goes to "1.", then "1", then "0". A blank dimVal is left alone.
	         			dimVal = dimVal.substring(0, dimVal.length() -1);
	         			if ( ScUtils.isBlank(dimVal) ) {
	         				dimVal = "0";
	              		}	
		         	    showDimensionString(selectedDimensionButton);
	         		}	
		            break;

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
		         case R.id.btnDecimalId:
		        	if (! lastKeypadEntry) {				//If last selection wasn't keypad, clear it
		        		dimVal = "0";
		        		hasDecimal = false;
		        	}
	                lastKeypadEntry = true;
					Button button = (Button)view;
		            String num = button.getText().toString();
		            boolean validEntry= true;	
		            // On a bare "0", a digit replaces it ("0" + "7" gives "7"), while a point
		            // falls through and appends ("0.").
		            if (dimVal.equals("0") && !num.equals(".")) {      //The first entry replaces the zero
		               dimVal = num;
		            } else {
						// afterDecimal includes the point, so length < 3 allows at most two
						// decimal places: "1.5" accepts a digit and becomes "1.55", but "1.55"
						// rejects one. A second point is always rejected.
						if (hasDecimal) {                       //Limit number of digits after the decimal pt.
							if(!num.equals(".")) {
								int decPtLocation = dimVal.indexOf(".");
								String afterDecimal = dimVal.substring(decPtLocation);
								if(afterDecimal.length() < 3) {
									Double checkVal = Double.parseDouble(dimVal + num);
									if (checkVal < 0 || checkVal > 9999 ) {			// Keep the value within range
										validEntry= false;
									}								
								}else {
									validEntry= false;
								}
							}else {
								validEntry= false;
							}					
						}else {						//** we do not already have a decimal pt **
							if (num.equals(".")) {      //allow it
							} else {
								// Previews the value with the digit appended: "999" then "9" gives
								// 9999, which is accepted; "9999" then "1" gives 99991, which is
								// rejected. A first point is always accepted.
								Double checkVal = Double.parseDouble(dimVal);
								checkVal = (checkVal * 10) + Integer.parseInt(num);
								if (checkVal < 0 || checkVal > 9999 ) {			// Keep the value within range
									validEntry= false;
								}								
							}
						}//** end we do not already have a decimal pt. **
		            	if (validEntry) {
							dimVal= dimVal+num;
						}
		            }//** else # != "0" **
		            
		            showDimensionString(selectedDimensionButton);
					
		            break;
		         case R.id.btnClearId:
		                lastKeypadEntry = false;
		         	 	// Resets to "0" and treats the next digit as a fresh entry.
		         	 	dimVal = "0";
		         	 	showDimensionString(selectedDimensionButton);
		         }//end of switch on the button pressed
		}


		
		// Runs after every click, including selection and Next; the values "0" and "." are
		// skipped, so the button keeps its current colour.
		if (selectedDimensionButton != null && ScUtils.isNonBlank(dimVal) && !dimVal.equals("0") && !dimVal.equals(".")) {
			try {
				// A parse failure leaves d at 0, which passes the range check below.
				d = Double.parseDouble(dimVal);
			} catch (NumberFormatException e) {
				// do nothing
			}
			
			boolean isOk = (d >= 0.0D && d <= 9999.0D);				//Is the entry within range?
			
			// Only the width is also limited by the pipe OD (in inches) from the stored pipe size;
			// mm values are divided by 25.4 first, so 300 mm becomes about 11.81 in and turns red
			// against a 10 in OD.
			if (widthEntryButton.equals(selectedDimensionButton)) {
				PipeSize pipeSize = AppPrefs.getPipeSize();										//Get current pipe size entry
		    	Double od = PipeUtils.getPipeODInchesFromPipeSize(pipeSize.getPipeSize(), pipeSize.getPipeUnits());

				Double f = d;
				if (wtUnit != null && wtUnit.equals("mm")) {
					f = d / 25.4D;
				}
				boolean isTooBig = f > od;				//IS width larger than pipe OD? ...
				isOk = isOk && !isTooBig;
			}
			
			if (isOk) {
				selectedDimensionButton.setTextColor(defaultTextColor);					// Restore the default color.
			} else {
				selectedDimensionButton.setTextColor(Color.RED);						// Set the color to Red. 
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any return from a child screen drops the selection, so the keypad asks for a button
		// again.
		if (selectedDimensionButton != null) {
			selectedDimensionButton.setSelected(false);
		}
		selectedDimensionButton = null;
		
		// Only an OK result carrying a non-blank unit code changes the unit.
		if (requestCode == UNIT_RESULT && resultCode == RESULT_OK) {
			String wtUnitTmp = data.getStringExtra("wtUnitCode");
			if (ScUtils.isNonBlank(wtUnitTmp)){
				wtUnit = wtUnitTmp;
				if (isRect) {
					lengthEntryButton.setDimUnit(wtUnitTmp);
					widthEntryButton.setDimUnit(wtUnit);
					holeEntryButton.setDimUnit(wtUnit);
				} else if (isRound) {
					wtEntryButton.setDimUnit(wtUnitTmp);
					odEntryButton.setDimUnit(wtUnit);
				}
				wallSizeUnitText.setText( PipeUtils.getDimensionalUnitLabel(wtUnit) );
			}
		}	
	}
	
	/**
	 * Selects the visible button whose toString equals s and deselects the others; a null s is
	 * replaced by "0" before comparing.
	 */
	private void toggleButtons( String s ) {
		if (s == null) {
			s = "0";
		}
		if (isRect) {
			lengthEntryButton.setSelected( s.equals(lengthEntryButton.toString()) );

			widthEntryButton.setSelected( s.equals(widthEntryButton.toString()) );
			
			holeEntryButton.setSelected( s.equals(holeEntryButton.toString()) );
		} else if (isRound) {
			wtEntryButton.setSelected( s.equals(wtEntryButton.toString()) );
			
			odEntryButton.setSelected( s.equals(odEntryButton.toString()) );
		}
	}

	/**
	 * Show the current value on the button in the upper panel in decimal form and
	 * also show the unit on the wall size unit in the lower panel
	 */
	private void showDimensionString(DimensionEntryButton button) {
		if (button != null) {
			Double d = 0.0D;
			if ( dimVal != null ) {
				try {
					// Text Java can still parse, such as "12.", shows as 12.0; text it cannot
					// parse, such as ".", shows as 0.
					d = Double.valueOf( dimVal );
				} catch ( NumberFormatException e ) {
				}
			}
			button.setDimension(d);
		}
		
		if (wallSizeUnitText != null && wtUnit != null) {
			wallSizeUnitText.setText( PipeUtils.getDimensionalUnitLabel(wtUnit) );
		}
		
	}

}
