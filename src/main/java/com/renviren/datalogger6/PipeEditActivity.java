/*
 * Android screen for editing one pipe size: the main pipe, a second pipe, the inner or outer pipe
 * in dual containment, or a fitting outlet. Setup reads the intent extras, loads the last saved
 * size and unit from AppPrefs and looks up the current material, then shows either a numeric
 * keypad or two selectable lists (sizes and units) built by PvcPipeUtils or AsahiPipeUtils. Keypad
 * presses go through onClick, which edits the decimal string sizeValue. List presses go through
 * onSizeClick into selectablePipeSizeChanged. Both paths share sizeValue and sizeUnit and redraw
 * with showPipeSizeString, while Save parses the value, stores it if it changed and closes.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renviren.datalogger6.model.PipeFitting;
import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.SelectablePipeSizeAdapter;
import com.renviren.datalogger6.model.data.dao.AsahiPipeMaterial;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.dao.PvcPipeMaterial;
import com.renviren.datalogger6.model.data.service.AsahiPipeMaterialService;
import com.renviren.datalogger6.model.data.service.PvcPipeMaterialService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AsahiPipeUtils;
import com.renviren.datalogger6.util.PipeUtils;
import com.renviren.datalogger6.util.PvcPipeUtils;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.view.AutoResizeTextView;

import java.util.ArrayList;

public class PipeEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code passed to startActivityForResult for PipeUnitActivity and matched again in
	 * onActivityResult.
	 */
	static final int UNIT_RESULT = 1;
	
	private AutoResizeTextView pipeTextView;
	private TextView pipeUnitTextView;		
	
	private LinearLayout keypadLayout;
	private LinearLayout listviewLayout;

	private SelectablePipeSizeAdapter sizeAdapter;
	private SelectablePipeSizeAdapter unitAdapter;
		
	private Button backspaceButton;		
	private Button pipeUnitButton;
	
	/**
	 * Backing lists for the two list adapters, filled only in list mode (null when the keypad is
	 * shown); selectablePipeSizeChanged clears and refills them in place so the adapters see the
	 * new items.
	 */
	private ArrayList comboBoxSizeValue;
	private ArrayList comboBoxSizeUnit;
	
	private PvcPipeMaterial pvcPipeMaterial;
	private AsahiPipeMaterial asahiPipeMaterial;
	/**
	 * False means the next digit replaces sizeValue instead of being appended; it starts false so
	 * the first key press overwrites the preloaded saved size, and Clear sets it back to false.
	 */
	private boolean lastKeypadEntry = false;
	/**
	 * Shared with the list path, where it is blanked if the saved size is not valid for the
	 * material and may become null when the selected size drops out of the list.
	 */
	private String sizeValue = "2";  // decimal numeric string
	private String sizeUnit = "inchIPS";
	/**
	 * Captured in setup before any red colouring, so a valid entry can restore the original text
	 * colour.
	 */
	private ColorStateList pipeSizeDefaultTextColor = null;
	
	/**
	 * Either "main" or "fitting"; a missing or blank extra is treated as "main".
	 */
	private String sizeType;	
	private boolean isDualContainmentInner = false;
	private boolean isSecondPipe = false;
		
	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_pipe_edit);
		
		// In dual containment only the extra value "inner" selects the inner pipe; a missing or
		// other value means the outer pipe.
		if (isDualContainment) {
			String dcType = "";
			Intent info = getIntent();
			// Dual Containment outer/inner size indicator
			String dualContainmentExtra = info.getStringExtra("dualContainmentExtra");
			if(ScUtils.isNonBlank(dualContainmentExtra)) {
				dcType = dualContainmentExtra;
			}
			isDualContainmentInner = false;
			if(dcType.equals("inner")) {
				isDualContainmentInner = true;
				titleView.setText(R.string.edit_inner_pipe_size);
			} else {
				titleView.setText(R.string.edit_outer_pipe_size);
			}
		} else {
			Intent info = getIntent();
			String secondPipeExtra = info.getStringExtra("secondPipeExtra");
			// The second pipe is chosen only by the exact extra "secondPipe", and only outside
			// dual containment, so both flags are never true together.
			isSecondPipe = false;
			if(secondPipeExtra != null && secondPipeExtra.equals("secondPipe")) {
				isSecondPipe = true;
			}
			
			if(isSecondPipe) {
				titleView.setText(R.string.edit_pipe_size_second);
			} else {
				titleView.setText(R.string.edit_pipe_size);
			}
		}
		subtitleView.setText(R.string.enter_size_of_pipe);		
		
		buttonLeft.setText(R.string.cancel);
		buttonRight.setText(R.string.save);
		buttonRight.setOnClickListener(this);
		
		pipeTextView = (AutoResizeTextView)findViewById(R.id.pipeSizeText);
		pipeUnitTextView = (TextView)findViewById(R.id.pipeSizeUnitText);
		
		keypadLayout = (LinearLayout)findViewById(R.id.keypadLayout);
		listviewLayout = (LinearLayout)findViewById(R.id.listviewLayout);
		
		backspaceButton = (Button)findViewById(R.id.btnBackspaceId);
		if(backspaceButton != null) {
			backspaceButton.setOnClickListener(this);
			backspaceButton.setText(R.string.back);
		}
		pipeUnitButton = (Button)findViewById(R.id.pipeUnitButton);
		if(pipeUnitButton != null) {
			pipeUnitButton.setOnClickListener(this);
		}

		// Auto-resize caching is switched off, likely so the text is re-measured each time the
		// value length changes.
		pipeSizeDefaultTextColor = pipeTextView.getTextColors();
		pipeTextView.setMaxLines(1);
		pipeTextView.setTextSize(42);
        pipeTextView.enableSizeCache(false);
		
		Intent info = getIntent();
		sizeType = info.getStringExtra("sizeType");
		if(ScUtils.isBlank(sizeType)) {
			sizeType = "main";
		}			
		// "main" loads the pipe selected by the inner and second-pipe flags; "fitting" loads the
		// saved fitting and also replaces the title and subtitle set above.
		if(sizeType.equals("main")) {
			// default value (last value selected by user is saved)
			PipeSize pipeSize = AppPrefs.getPipeSize(isDualContainmentInner, isSecondPipe);
			if(pipeSize != null) {
				Double dPipeSize = pipeSize.getPipeSize();
				sizeValue = ScUtils.getZeroSuppress(dPipeSize);
				sizeUnit = pipeSize.getPipeUnits();
			}
		} else if(sizeType.equals("fitting")) {
			titleView.setText(R.string.edit_outlet_size);
			subtitleView.setText(R.string.enter_size_fitting_outlet);
			PipeFitting pipeFitting = AppPrefs.getPipeFitting();
			if(pipeFitting != null) {
				Double dFittingSize = pipeFitting.getOutletSize();
				sizeValue = ScUtils.getZeroSuppress(dFittingSize);
				sizeUnit = pipeFitting.getOutletUnits();
			}
		}
		
		// Falls back to 2 with unit inchIPS when nothing was saved or the saved values were blank.
		if(ScUtils.isBlank(sizeValue)) {
			sizeValue = "2";
		}
		if(ScUtils.isBlank(sizeUnit)) {
			sizeUnit = "inchIPS";
		}

		// look up the material of the current pipe
		PipeSize currentPipeSize = AppPrefs.getPipeSize(isDualContainmentInner, isSecondPipe);
		if(AppPrefs.isUgsiMode()) {
			if(currentPipeSize != null) {
				pvcPipeMaterial = PvcPipeMaterialService.findByName(currentPipeSize.getMaterial());
			}
			// finish() only asks for the activity to close, so the rest of setup still runs; with
			// no material found, the condition below selects the keypad.
			if(pvcPipeMaterial == null) {
				// abnormal condition... the current pipe material is Asahi ?
				finish();
			}
		} else if(isAsahi) {
			if(currentPipeSize != null) {
				asahiPipeMaterial = AsahiPipeMaterialService.findByName(AppPrefs.getFusionMachine(), currentPipeSize.getMaterial(), isDualContainment ? 1 : 0);
			}
			if(asahiPipeMaterial == null) {
				// abnormal condition... the current pipe material is PVC ?
				finish();
			}
		}
				
		// The keypad is used unless UGSI mode found a listed PVC material or Asahi mode found an
		// Asahi material; for example, an unlisted UGSI pipe still gets free keypad entry.
		if((!AppPrefs.isUgsiMode() || pvcPipeMaterial == null || pvcPipeMaterial.isUnlistedPipe())
				&& (!isAsahi || asahiPipeMaterial == null)
				) {
			
			keypadLayout.setVisibility(View.VISIBLE);
			listviewLayout.setVisibility(View.GONE);
			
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
			findViewById(R.id.btnDecimalId).setOnClickListener(this);
		} else {
			// combo box entry UGSI...
			keypadLayout.setVisibility(View.GONE);
			listviewLayout.setVisibility(View.VISIBLE);
			pipeUnitButton.setVisibility(View.GONE);
			
			ListView pipeSizeListView = (ListView)findViewById(R.id.sizeListView);
			ListView pipeUnitListView = (ListView)findViewById(R.id.unitListView);
					
			comboBoxSizeValue = new ArrayList();
			comboBoxSizeUnit = new ArrayList();
				
			FusionMachine machine = AppPrefs.getFusionMachine();
			// If the saved size does not fit the material, both values are blanked so no list item
			// starts selected and selectablePipeSizeChanged falls back to the first unit.
			boolean validMaterialPipeSize = true;
			
			if (AppPrefs.isUgsiMode()) {
				// UGSI currently
				PvcPipeUtils pipeUtils = new PvcPipeUtils(machine, pvcPipeMaterial, sizeValue, sizeUnit, null, null);				
				validMaterialPipeSize = pipeUtils.isValidPipeSize(sizeValue, sizeUnit);
				
			} else if (isAsahi) {
				// The Asahi helper always receives the primary outer and inner pipes, never the
				// second pipe, together with which one is being edited.
				PipeSize innerPipe = AppPrefs.getPipeSize(true, false);
				PipeSize outerPipe = AppPrefs.getPipeSize(false, false);
				AsahiPipeUtils pipeUtils = new AsahiPipeUtils(machine, asahiPipeMaterial, outerPipe, innerPipe, isDualContainmentInner);
				validMaterialPipeSize = pipeUtils.isValidPipeSize(sizeValue, sizeUnit);
			}
			if(!validMaterialPipeSize) {
				sizeValue = "";
				sizeUnit = "";
			}
			String listItemsType = "pipesize";
			if(AppPrefs.isUgsiMode() && this.pvcPipeMaterial != null && this.pvcPipeMaterial.isNOVAFUSEpipe()) {
				// show DN (nominal diameter) for NOVAFUSE pipe material
				listItemsType = "novapipesize";
			}
			
			sizeAdapter = new SelectablePipeSizeAdapter(this, R.layout.listview_item_size, R.id.itemButton,
					comboBoxSizeValue, listItemsType);			
			sizeAdapter.setSelectedValue(sizeValue);
			pipeSizeListView.setAdapter(sizeAdapter);
			
			unitAdapter = new SelectablePipeSizeAdapter(this, R.layout.listview_item_size, R.id.itemButton,
					comboBoxSizeUnit, "pipeunit");
			unitAdapter.setSelectedValue(sizeUnit);
			pipeUnitListView.setAdapter(unitAdapter);
				
			// This first call fills the still-empty lists from the current selections and copies
			// the result back into sizeValue and sizeUnit.
			selectablePipeSizeChanged();
		} // end if pvc or asahi pipe material		
	}
			
	@Override
	public void onResumeInternal() {
		// refresh the displayed size value
		showPipeSizeString();
		super.onResumeInternal();
	}

	/**
	 * Redraws the value and unit label from the shared fields; with a blank unit both views are
	 * cleared, and a blank value with a unit shows only the unit label.
	 */
	private void showPipeSizeString() {
		
		if(pipeUnitTextView != null && pipeTextView != null && ScUtils.isNonBlank(sizeUnit)) {
			
			// NOVAFUSE sizes use two smaller rows, e.g. sizeValue "110" gives "DN 110", a line
			// feed, then the abbreviated unit label.
			if(pvcPipeMaterial != null && pvcPipeMaterial.isNOVAFUSEpipe()) {
				// use 2 rows with  DN [value] <line feed> mm
				pipeTextView.setMaxLines(2);
				pipeTextView.setTextSize(30);
				String text = "";
				if(ScUtils.isNonBlank(sizeValue)) {
					text = "DN " + sizeValue + "\n";
				}
				text = text + PipeUtils.getPipeUnitAbbrevLabel(sizeUnit);
				pipeTextView.setText(text);
			} else {
			
				if(ScUtils.isNonBlank(sizeValue)) {
					pipeTextView.setMaxLines(1);
					pipeTextView.setTextSize(42);
					pipeTextView.setText(sizeValue + PipeUtils.getPipeUnitAbbrevLabel(sizeUnit));
				} else {
					pipeTextView.setText("");
				}
			}
			pipeUnitTextView.setText(PipeUtils.getPipeUnitLabel(sizeUnit));
		} else {
			pipeTextView.setText("");
			pipeUnitTextView.setText("");
		}		
	}
	
	/**
	 * Rebuilds both lists for the current selections, drops any selection missing from the new
	 * lists, then copies the result into sizeValue and sizeUnit and redraws; the helper is created
	 * from the selections so the lists it returns can depend on them.
	 */
	private void selectablePipeSizeChanged() {		
		FusionMachine machine = AppPrefs.getFusionMachine();
		String newPipeUnit = unitAdapter.getSelectedValue();		
		String newPipeSize = sizeAdapter.getSelectedValue();
				
		// Clearing happens before either mode check, so outside UGSI and Asahi modes both lists
		// stay empty.
		comboBoxSizeValue.clear();
		comboBoxSizeUnit.clear();
		
		if (AppPrefs.isUgsiMode()) {
			// UGSI currently
			PvcPipeUtils pipeUtils = new PvcPipeUtils(machine, pvcPipeMaterial, newPipeSize, newPipeUnit, null, null);

			comboBoxSizeValue.addAll(pipeUtils.getPipeSizeList());
			comboBoxSizeUnit.addAll(pipeUtils.getPipeUnitList());
			
			if(ScUtils.isEmpty(pipeUtils.getPipeSizeList()) || !pipeUtils.getPipeSizeList().contains(newPipeSize)) {
				newPipeSize = null;
			}
			if(ScUtils.isEmpty(pipeUtils.getPipeUnitList()) || !pipeUtils.getPipeUnitList().contains(newPipeUnit)) {
				newPipeUnit = null;
			}
		} else if (isAsahi) {
			PipeSize innerPipe = AppPrefs.getPipeSize(true, false);
			PipeSize outerPipe = AppPrefs.getPipeSize(false, false);
			AsahiPipeUtils pipeUtils = new AsahiPipeUtils(machine, asahiPipeMaterial, outerPipe, innerPipe, isDualContainmentInner);

			comboBoxSizeValue.addAll(pipeUtils.getPipeSizeList());
			comboBoxSizeUnit.addAll(pipeUtils.getPipeUnitList());
			
			if(ScUtils.isEmpty(pipeUtils.getPipeSizeList()) || !pipeUtils.getPipeSizeList().contains(newPipeSize)) {
				newPipeSize = null;
			}
			if(ScUtils.isEmpty(pipeUtils.getPipeUnitList()) || !pipeUtils.getPipeUnitList().contains(newPipeUnit)) {
				newPipeUnit = null;
			}
		}
		
		sizeAdapter.setSelectedValue(newPipeSize);
		unitAdapter.setSelectedValue(newPipeUnit);
				
		// With no unit selected, the first unit is chosen and the method runs again, so the size
		// list is rebuilt for that unit before the display is updated.
		if(ScUtils.isBlank(newPipeUnit)) {
			// default to first item...
			newPipeUnit = (String) comboBoxSizeUnit.get(0);
			unitAdapter.setSelectedValue(newPipeUnit);
			selectablePipeSizeChanged();
			return;
		}
		
		// update lists and values
		unitAdapter.notifyDataSetChanged();
		sizeAdapter.notifyDataSetChanged();
		
		// The size may be null here when the old size is not in the new list, which Save then
		// rejects as an invalid entry.
		sizeValue = sizeAdapter.getSelectedValue();
		sizeUnit = unitAdapter.getSelectedValue();
		showPipeSizeString();
		
	} // end selectablePipeSizeChanged
	
	@Override
	public void onClick(View v) {

    	// isDecimalValue is taken from the value before this click, so a "." typed now only counts
    	// as decimal on the next key press.
    	boolean bValid = false;
    	// value already contains a decimal point
    	boolean isDecimalValue = false;
    	if(sizeValue != null && sizeValue.contains(".")) {
    		// fractional value
    		isDecimalValue = true;
    	}
    	
    	// pipeTextView may contain a fractional value
    	double newValue = 0.0;
    	
		// Save: the value is accepted only if it parses and the OD lookup for the unit returns
		// more than zero.
		if(v.getId() == buttonRight.getId()) {
			// save button clicked
			
			// try to convert size value to a valid number
			Double newSize = null;
			try {				
	    		if(sizeValue != null) {
	    			// decimal value for pipe unit value
	    			newSize = Double.valueOf(sizeValue);
	    		}
			} catch(NumberFormatException ex) {}
	
			// A missing or unparseable value turns the text red; only in Asahi mode is a dialog
			// shown, otherwise the screen just stays open.
			if(newSize == null) {
				// default(bad) pipe size entry
				pipeTextView.setTextColor(Color.RED);
				if(isAsahi) {
					showDialogOk(R.string.pipe_size, R.string.please_enter_pipe_size);
					return;
				}
	        } else if (PipeUtils.getPipeODInchesFromPipeSize(newSize, sizeUnit) <= 0.0) {
				// non-standard pipe size entry
				pipeTextView.setTextColor(Color.RED);
	        } else {
				if(sizeType.equals("main")) {
					PipeSize pipeSize = AppPrefs.getPipeSize(isDualContainmentInner, isSecondPipe);
	
					if(pipeSize != null) {
						// Stores only when a part is missing or the size or unit differs; a manual
						// change also clears the scanned-barcode flag on the stored object.
						if( (pipeSize.getPipeSize() == null || pipeSize.getPipeUnits() == null || sizeUnit == null ) || 
							(!pipeSize.getPipeSize().equals(newSize) || !pipeSize.getPipeUnits().equals(sizeUnit)) ) {
							// value changed... save/replace
							pipeSize.setScannedBarcode(false);
							
							if(sizeUnit == null) {
								sizeUnit = "inchIPS";
							}
							pipeSize.setPipeSize(newSize);
							pipeSize.setPipeUnits(sizeUnit);
							// The saved slot follows the flags: inner pipe first, then the second
							// pipe, else the primary pipe.
							if(isDualContainmentInner) {
								AppPrefs.setInnerPipeSize(pipeSize);
							} else {
								if(isSecondPipe) {
									AppPrefs.setSecondaryPipeSize(pipeSize);
								} else {
									AppPrefs.setPipeSize(pipeSize);
								}
							}
						} // end if not changed
					}	// end if pipesize exists
				} else if(sizeType.equals("fitting")) {
					PipeFitting pipeFitting = AppPrefs.getPipeFitting();
	
					if(pipeFitting != null) {
						if( (pipeFitting.getOutletSize() == null || pipeFitting.getOutletUnits() == null || sizeUnit == null ) || 
								(!pipeFitting.getOutletSize().equals(newSize) || !pipeFitting.getOutletUnits().equals(sizeUnit)) ) {
							// value changed... save/replace
							pipeFitting.setScannedBarcode(false);
							
							if(sizeUnit == null) {
								sizeUnit = "inchIPS";
							}
							pipeFitting.setOutletSize(newSize);
							pipeFitting.setOutletUnits(sizeUnit);
							AppPrefs.setPipeFitting(pipeFitting);
						}
					}
				}
				// Reached for every valid value, even when nothing changed or no saved object
				// existed to update.
				finish();
			}
		} // end if click OK button
		else if(v.getId() == pipeUnitButton.getId()) {
			// edit pipe size unit value
			Intent intent = new Intent(this, PipeUnitActivity.class);
			intent.putExtra("pipeSizeUnitCode", sizeUnit);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			// The chosen unit comes back through onActivityResult under UNIT_RESULT.
			startActivityForResult(intent, UNIT_RESULT);
			
		} // end edit PipeUnit value
		else {
			// pipe size 0-9 value button clicked
			if(pipeTextView != null) { 
				
				if(sizeValue == null) {
					// no value entered yet
					sizeValue = "0";
				}

				Button button;
				String btnText;
				
				switch (v.getId()) {
					case R.id.btnClearId:// clear
						lastKeypadEntry = false;

						sizeValue = "0";
						showPipeSizeString();				
						break;
					case R.id.btnBackspaceId: // backspace
						lastKeypadEntry = true;
						if (ScUtils.isNonBlank(sizeValue)) {
							// sizeValue is still a number... continue to parse
							sizeValue = sizeValue.substring(0,
									sizeValue.length() - 1);
							if (ScUtils.isBlank(sizeValue)) {
								sizeValue = "0";
							}
							showPipeSizeString();
						}
						break;
					case R.id.btnNum0Id: // 0
					case R.id.btnNum1Id: // 1
					case R.id.btnNum2Id: // 2
					case R.id.btnNum3Id: // 3
					case R.id.btnNum4Id: // 4
					case R.id.btnNum5Id: // 5
					case R.id.btnNum6Id: // 6
					case R.id.btnNum7Id: // 7
					case R.id.btnNum8Id: // 8
					case R.id.btnNum9Id: /* 9 */
					case R.id.btnDecimalId: /* . */
						// Any digit or decimal press after load or Clear starts from "0", so the
						// pressed key becomes the whole value.
						if (!lastKeypadEntry) {
							// restart parsing
							sizeValue = "0";
						}
						lastKeypadEntry = true;

						button = (Button) v;
						btnText = button.getText().toString();

						// single digit entered from HMI
						if (sizeValue.equals("0")) {
							sizeValue = btnText;
						} else {
							if (isDecimalValue) {
								if (!btnText.equals(".")) {
									// two decimal digit entry of valid range
									if(sizeValue.substring(sizeValue.indexOf(".")).length() < 3) {
										newValue = Double.parseDouble(sizeValue + btnText);
										if (newValue >= 0.5 && newValue <= 2400) {
											bValid = true;
										}
									}
								}
								// 1-2 decimal digits max. currently
								if (bValid) {
									sizeValue = sizeValue + btnText;
								}
							} else {
								if (btnText.equals(".")) {
									// start the fractional part
									sizeValue = sizeValue + btnText;
								} else {
									// Appending a digit multiplies by ten: "24" plus 0 gives 240
									// and is kept, while "240" plus 1 gives 2401, above 2400, so
									// the key is ignored.
									newValue = Double.parseDouble(sizeValue) * 10
											+ Integer.parseInt(btnText);
									if (newValue >= 0.5 && newValue <= 2400) {
										sizeValue = sizeValue + btnText;
										bValid = true;
									}
								}
							}

						}
						showPipeSizeString();
						break;
				} // end switch
			} // end if pipeTextView != null
		} // end if other view button/control

		// check range, set text color
		if (pipeTextView != null && ScUtils.isNonBlank(sizeValue) && !sizeValue.equals("0")) {
			// A value of "." fails to parse, so newValue keeps its earlier value (0.0 when no
			// digit was added) and the entry shows red.
			try {
				newValue = Double.parseDouble(sizeValue);
			} catch (NumberFormatException ex) {
			}

			if ((PipeUtils.getPipeODInchesFromPipeSize(
					Double.valueOf(newValue), sizeUnit) <= 0.0)
					|| !(newValue >= 0.5 && newValue <= 2400)) {
				// set red text for any single or fractional entry out of range
				pipeTextView.setTextColor(Color.RED);
			} else {
				pipeTextView.setTextColor(pipeSizeDefaultTextColor);
			}
            pipeTextView.enableSizeCache(false);
		}
	}

	/**
	 * Handles presses on list item buttons by their tag text, compared case-insensitively with the
	 * sizes first and then the units; text found in both lists updates both selections.
	 */
	public void onSizeClick(View view) {

		Class viewButton = view.getClass();

		if(Button.class.isAssignableFrom(viewButton)) {
			// events when a size or unit list button is pressed
			String text = (String) ((Button) view).getTag();
			for(String size : ((ArrayList<String>) comboBoxSizeValue)) {
				if(text.equalsIgnoreCase(size)) {
					sizeAdapter.setSelectedValue(size);
					selectablePipeSizeChanged();
					break;
				}
			}
			for(String unit : ((ArrayList<String>) comboBoxSizeUnit)) {
				if(text.equalsIgnoreCase(unit)) {
					unitAdapter.setSelectedValue(unit);
					selectablePipeSizeChanged();
					break;
				}
			}
			return;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {		
        case UNIT_RESULT:
        	if(resultCode == RESULT_OK){        
        		// edit pipe size unit code 
        		String newSizeUnit = data.getStringExtra("pipeSizeUnitCode");
        		if(ScUtils.isNonBlank(newSizeUnit)) {
        			sizeUnit = newSizeUnit;
        			showPipeSizeString();
        		}
             }
             break;
		}		
	}
	
	/**
	 * Reads the whole number before the first double quote, e.g. 4" gives "4"; a leading quote, a
	 * decimal such as 1.5", a zero or no quote at all gives "0".
	 */
	private String getPipeSize (String sizeType){		
		
		// return default value
		if(ScUtils.isBlank(sizeType)) {
			return "0";
		}
		// indexOf returns 0 for a leading quote, which the check below treats the same as no
		// number.
		if (sizeType.contains("\"")){
			int locationBracket = sizeType.indexOf("\"");
			if (locationBracket > 0){	
				String pipeSize = sizeType.substring(0,locationBracket);
				if(ScUtils.isNonBlank(pipeSize)) {
					Integer trueSize = null;
					try {
						trueSize = Integer.valueOf(pipeSize);
					} catch(NumberFormatException e) {}
					if(trueSize != null && trueSize.intValue() > 0) {
						return trueSize.toString();
					}
				}				
				return "0";
			}
			return "0";
		} else{			
			return "0";
		}				
	}


}
