/*
 * Lets the user change the wall thickness value and unit of a pipe size stored in AppPrefs, for
 * the main, inner (dual containment) or secondary pipe. onCreateInternal uses intent extras to
 * pick which stored pipe to edit. For a known material it shows two selectable lists (value and
 * unit) built by PvcPipeUtils or AsahiPipeUtils; otherwise it shows a numeric keypad. Both paths
 * update the shared wtValue and wtUnit fields, which showPipeSdrString renders, and the unit
 * button sends the current unit to WallUnitActivity and takes the chosen one back in
 * onActivityResult. Save checks the value against a per-unit maximum and the resulting inner
 * diameter, then writes it back to the same preference it was read from.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;

public class WallEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the WallUnitActivity launch; onActivityResult matches it before reading the
     * returned unit.
     */
    static final int UNIT_RESULT = 1;

    private Button wallUnitButton;
    private TextView wallSizeText;
    private TextView wallSizeUnitText;
    private Button backspaceButton;
    private LinearLayout keypadLayout;
    private LinearLayout listviewLayout;
    /**
     * While false, the next keypad key replaces the shown value instead of appending to it. It
     * starts false, Clear resets it, and a rejected key also resets it, so after a rejection the
     * next key starts a new number.
     */
    private boolean lastKeypadEntry = false;
    /**
     * wtValue and wtUnit are the working pair that is displayed and saved; sizeValue and sizeUnit
     * describe the pipe size and are only passed to PvcPipeUtils and the NOVAFUSE list choice.
     */
    private String wtValue = "11"; // initial selection
    private String wtUnit = "DR"; // initial selection
    private String sizeValue = "2"; // initial selection
    private String sizeUnit = "inchIPS"; // initial selection

    private boolean isDualContainmentInner = false;
    private boolean isSecondPipe = false;

    /**
     * Captured from the layout so that onClick can restore the normal color after showing an
     * out-of-range value in red.
     */
    private ColorStateList wallSizeDefaultTextColor = null;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_wall_edit);

        // Only one extra is read, so isDualContainmentInner and isSecondPipe are never both true;
        // in dual containment a missing or blank extra means the outer pipe.
        if (isDualContainment) {
            Intent intent = getIntent();
            String dualContainmentExtra = intent.getStringExtra("dualContainmentExtra");
            if (ScUtils.isBlank(dualContainmentExtra)) {
                dualContainmentExtra = "outer";
            }
            isDualContainmentInner = dualContainmentExtra.equals("inner");
        }
        else {
            // Check if we're editing the wall thickness for a secondary pipe size.
            Intent intent = getIntent();
            String secondPipeExtra = intent.getStringExtra("secondPipeExtra");
            isSecondPipe = (secondPipeExtra != null) && secondPipeExtra.equals("secondPipe");
        }

        titleView.setText(R.string.edit_wall_thickness);
        subtitleView.setText(R.string.enter_wall_thickness);

        buttonLeft.setText(R.string.cancel);
        buttonRight.setText(R.string.save);
        buttonRight.setOnClickListener(this);

        wallSizeText = findViewById(R.id.wallSizeText);
        wallSizeUnitText = findViewById(R.id.wallSizeUnitText);
        keypadLayout = findViewById(R.id.keypadLayout);
        listviewLayout = findViewById(R.id.listviewLayout);
        backspaceButton = findViewById(R.id.btnBackspaceId);
        if (backspaceButton != null) {
            backspaceButton.setOnClickListener(this);
            backspaceButton.setText(R.string.back);
        }
        wallUnitButton = findViewById(R.id.wallUnitButton);
        if (wallUnitButton != null) {
            wallUnitButton.setOnClickListener(this);
        }

        // Must be read before onClick first recolors the text, otherwise the red color could be
        // captured as the default.
        wallSizeDefaultTextColor = wallSizeText.getTextColors();

        // Stored values replace the defaults, and a blank stored value or unit falls back to 11 DR
        // below.
        PipeSize pipeSize = AppPrefs.getPipeSize(isDualContainmentInner, isSecondPipe);
        if (pipeSize != null) {
            wtValue = ScUtils.getZeroSuppress(pipeSize.getPipeWt());
            wtUnit = pipeSize.getPipeWtUnit();
            sizeValue = ScUtils.getZeroSuppress(pipeSize.getPipeSize());
            sizeUnit = pipeSize.getPipeUnits();
        }
        if (ScUtils.isBlank(wtValue)) {
            wtValue = "11";
        }
        if (ScUtils.isBlank(wtUnit)) {
            wtUnit = "DR";
        }
        // In isSocal mode 11 and 13 are shown as 11.5 and 13.5; save applies the same mapping and
        // rejects every other value.
        if (isSocal) {
            if (wtValue.equals("11")) {
                wtValue = "11.5";
            }
            else if (wtValue.equals("13")) {
                wtValue = "13.5";
            }
        }

        // Without a matching material record the activity is finished, because the lists below
        // need a material to build their entries.
        if (AppPrefs.isUgsiMode()) {
            if (pipeSize != null)
                pvcPipeMaterial = PvcPipeMaterialService.findByName(pipeSize.getMaterial());
            if (pvcPipeMaterial == null) {
                finish();
            }
        }
        else if (isAsahi) {
            if (pipeSize != null) {
                asahiPipeMaterial = AsahiPipeMaterialService.findByName(
                        AppPrefs.getFusionMachine(), pipeSize.getMaterial(), isDualContainment ? 1 : 0);
            }
            if (asahiPipeMaterial == null) {
                finish();
            }
        }

        // List mode is used for a listed PVC material in UGSI mode or for any Asahi material.
        // Unlisted PVC pipes and every other case fall through to the keypad.
        if ((AppPrefs.isUgsiMode() && (pvcPipeMaterial != null) && !pvcPipeMaterial.isUnlistedPipe()) ||
             (isAsahi && (asahiPipeMaterial != null))) {
            //
            // Show the pick list for the known material type.
            //
            keypadLayout.setVisibility(View.GONE);
            listviewLayout.setVisibility(View.VISIBLE);
            wallUnitButton.setVisibility(View.GONE);

            ListView sizeListView = findViewById(R.id.sizeListView);
            ListView unitListView = findViewById(R.id.unitListView);

            // selectablePipeSizeChanged clears and refills these same list objects rather than
            // replacing them, then notifies the adapters built on them.
            comboBoxSizeValue = new ArrayList<String>();
            comboBoxSizeUnit = new ArrayList<String>();

            //
            // Is the stored wall thickness still valid? If it is not, clear it
            // so that a valid unit gets selected for display.
            //
            FusionMachine fusionMachine = AppPrefs.getFusionMachine();
            PvcPipeUtils pvcPipeUtils;
            AsahiPipeUtils asahiPipeUtils;
            // Defaults to true, so a stored value is kept when neither material branch runs.
            boolean isValidWallThickness = true;
            if (AppPrefs.isUgsiMode()) {
                pvcPipeUtils = new PvcPipeUtils(fusionMachine, pvcPipeMaterial,
                        sizeValue, sizeUnit, wtValue, wtUnit);
                isValidWallThickness = pvcPipeUtils.isValidWallThickness(wtValue, wtUnit);
            }
            else if (isAsahi) {
                PipeSize innerPipeSize = AppPrefs.getPipeSize(true, false);
                PipeSize outerPipeSize = AppPrefs.getPipeSize(false, isSecondPipe);
                asahiPipeUtils = new AsahiPipeUtils(fusionMachine, asahiPipeMaterial,
                        outerPipeSize, innerPipeSize, isDualContainmentInner);
                isValidWallThickness = asahiPipeUtils.isValidWallThickness(wtValue, wtUnit);
            }
            // Clearing both leaves the adapters with no valid selection, so
            // selectablePipeSizeChanged picks the first offered unit and drops the size, leaving
            // the user to choose one.
            if (!isValidWallThickness) {
                wtUnit = "";
                wtValue = "";
            }

            //
            // Create the list adapters.
            //
            String listName = "wallsize";
            // NOVAFUSE pipes pick the size list name from the pipe size unit: series1 or series2
            // gives novawallseries, sewer gives novawallsewer, and anything else, including a null
            // unit, keeps wallsize.
            if (AppPrefs.isUgsiMode() && 
                (pvcPipeMaterial != null) && pvcPipeMaterial.isNOVAFUSEpipe()) {
                if (sizeUnit != null) {
                    if (sizeUnit.equals("series1") || sizeUnit.equals("series2")) {
                        listName = "novawallseries";
                    } else if (sizeUnit.equals("sewer")) {
                        listName = "novawallsewer";
                    }
                }
            }
            sizeAdapter = new SelectablePipeSizeAdapter(this,
                    R.layout.listview_item_size, R.id.itemButton, comboBoxSizeValue, listName);
            sizeAdapter.setSelectedValue(wtValue);
            sizeListView.setAdapter(sizeAdapter);

            unitAdapter = new SelectablePipeSizeAdapter(this,
                    R.layout.listview_item_size, R.id.itemButton, comboBoxSizeUnit, "wallunit");
            unitAdapter.setSelectedValue(wtUnit);
            unitListView.setAdapter(unitAdapter);

            // Fills both lists and reconciles the preselected pair with what is actually offered,
            // before anything is shown.
            selectablePipeSizeChanged();
        }
        else {
            //
            // Show the keypad for the unknown material type.
            //
            keypadLayout.setVisibility(View.VISIBLE);
            listviewLayout.setVisibility(View.GONE );

            // Every key shares onClick, which reads the button's text as the typed character, so
            // the text of each key is part of the input logic.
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
        }
    }

    @Override
    public void onResumeInternal() {
        // Renders the current pair each time the screen returns to the front.
        showPipeSdrString();
        super.onResumeInternal();
    }

    /**
     * Skipped while the value views are missing or the unit is null; the value itself may be null
     * in list mode when no listed size is selected.
     */
    private void showPipeSdrString() {
        if ((wallSizeText != null) && (wallSizeUnitText != null) && (wtUnit != null)) {
            wallSizeText.setText(PipeUtils.getWallThicknessText(wtValue, wtUnit));
            wallSizeUnitText.setText(PipeUtils.getSdrUnitLabel(wtUnit));
        }
    }

    private ArrayList comboBoxSizeValue;
    private ArrayList comboBoxSizeUnit;
    private SelectablePipeSizeAdapter sizeAdapter;
    private SelectablePipeSizeAdapter unitAdapter;
    private PvcPipeMaterial pvcPipeMaterial;
    private AsahiPipeMaterial asahiPipeMaterial;

    /**
     * Rebuilds both offered lists for the current material and pipe size, then drops any selected
     * size or unit that the rebuilt list does not contain. With no unit left it selects the first
     * offered unit and runs again, so the size list is rebuilt for that unit. Otherwise it copies
     * the selection into wtValue and wtUnit and redraws. For example, a stored unit that is not
     * offered becomes null, so the first unit is chosen, and the old size survives only if the
     * second pass still lists it.
     */
    private void selectablePipeSizeChanged() {
        FusionMachine fusionMachine = AppPrefs.getFusionMachine();
        PvcPipeUtils pvcPipeUtils;
        AsahiPipeUtils asahiPipeUtils;
        String selectedUnit = unitAdapter.getSelectedValue();
        String selectedSize = sizeAdapter.getSelectedValue();

        comboBoxSizeValue.clear();
        comboBoxSizeUnit.clear();

        if (AppPrefs.isUgsiMode()) {
            // The PVC lists depend on the selected size and unit passed in here, which is why a
            // new unit can change the offered sizes.
            pvcPipeUtils = new PvcPipeUtils(fusionMachine, pvcPipeMaterial, sizeValue, sizeUnit,
                    selectedSize, selectedUnit);
            comboBoxSizeValue.addAll(pvcPipeUtils.getWallSizeList());
            comboBoxSizeUnit.addAll(pvcPipeUtils.getWallUnitList());
            if (ScUtils.isEmpty(pvcPipeUtils.getWallSizeList()) || !pvcPipeUtils.getWallSizeList().contains(selectedSize))
                selectedSize = null;
            if (ScUtils.isEmpty(pvcPipeUtils.getWallUnitList()) || !pvcPipeUtils.getWallUnitList().contains(selectedUnit))
                selectedUnit = null;
        }
        else if (isAsahi) {
            // The Asahi lists are built from the stored inner and outer pipe sizes rather than
            // from the current selection.
            PipeSize innerPipeSize = AppPrefs.getPipeSize(true, false);
            PipeSize outerPipeSize = AppPrefs.getPipeSize(false, isSecondPipe);
            asahiPipeUtils = new AsahiPipeUtils(fusionMachine, asahiPipeMaterial,
                    outerPipeSize, innerPipeSize, isDualContainmentInner);
            comboBoxSizeValue.addAll(asahiPipeUtils.getWallSizeList());
            comboBoxSizeUnit.addAll(asahiPipeUtils.getWallUnitList());
            if (ScUtils.isEmpty(asahiPipeUtils.getWallSizeList()) || !asahiPipeUtils.getWallSizeList().contains(selectedSize))
                selectedSize = null;
            if (ScUtils.isEmpty(asahiPipeUtils.getWallUnitList()) || !asahiPipeUtils.getWallUnitList().contains(selectedUnit))
                selectedUnit = null;
        }

        if (ScUtils.isBlank(selectedUnit)) {
            selectedUnit = (String) comboBoxSizeUnit.get(0);
            unitAdapter.setSelectedValue(selectedUnit);
            selectablePipeSizeChanged();
        }
        else {
            sizeAdapter.setSelectedValue(selectedSize);
            unitAdapter.setSelectedValue(selectedUnit);
            unitAdapter.notifyDataSetChanged();
            sizeAdapter.notifyDataSetChanged();
            // wtValue can become null here when no listed size matches, and save then reports an
            // invalid wall thickness.
            wtValue = sizeAdapter.getSelectedValue();
            wtUnit = unitAdapter.getSelectedValue();
            showPipeSdrString();
        }
    }

    @Override
    public void onClick(View v) {
        // maxLimit caps both keypad input and save by unit: DR 100, SN 16, PN 18, schedule 80,
        // inch 8, mm 203.2 (8 inches times 25.4). Any other unit keeps 999.
        double numericPart = 0;
        boolean allowed = true;
        // Taken before the key is applied, so it describes the value as it was before this press.
        boolean containsDecimal = wtValue != null && wtValue.contains(".");
        double maxLimit = 999;

        switch (wtUnit) {
            case "DR":
                maxLimit = 100;
                break;
            case "SN":
                maxLimit = 16;
                break;
            case "PN":
                maxLimit = 18;
                break;
            case "schedule":
                maxLimit = 80;
                break;
            case "inch":
                maxLimit = 8;
                break;
            case "mm":
                maxLimit = 203.2;
                break;
        }

        // Save: a null or unparseable value stays 0 and is rejected like any value outside 0 to
        // maxLimit.
        if (v.getId() == buttonRight.getId()) {
            PipeSize pipeSize = AppPrefs.getPipeSize(isDualContainmentInner, isSecondPipe);
            if (pipeSize != null) {
                Integer errorId = null;
                Double value = 0D;
                try {
                    if (wtValue != null)
                        value = Double.parseDouble(wtValue);
                } catch (NumberFormatException ignored) { }
                if ((value <= 0) || (value > maxLimit)) {
                    errorId = R.string.wall_thickness_not_valid;
                }
                else {
                    // The check runs on a copy rebuilt from JSON, so a rejected value never
                    // touches the stored pipe size. An inner diameter of 0.1 inch or less means
                    // the wall is too thick for this pipe size.
                    PipeSize pipeSizeNew = new PipeSize(pipeSize.getJson());
                    pipeSizeNew.setPipeWt(value);
                    pipeSizeNew.setPipeWtUnit(wtUnit);
                    double odInches = PipeUtils.getPipeODInchesFromPipeSize(pipeSizeNew);
                    double wtInches = PipeUtils.getPipeWTInchesFromPipeSize(pipeSizeNew, false);
                    if (PipeUtils.getPipeIdInches(wtInches, odInches) <= 0.1) {
                        errorId = R.string.pipe_wall_thickness_not_valid_pipe_size;
                    }
                }
                // Runs after the range checks and overrides any earlier error. For example, 11 is
                // saved as 11.5, and 17 is rejected.
                if (isSocal) {
                    if (value == 11) {
                        value = 11.5;
                    }
                    else if (value == 13) {
                        value = 13.5;
                    }
                    if ((value != 11) && (value != 11.5) && (value != 13) && (value != 13.5)) {
                        errorId = R.string.pipe_wall_thickness_not_valid;
                    }
                }
                if (errorId != null) {
                    showDialogOk(R.string.verify_wall_thickness, errorId);
                    return;
                } else {
                    // Writes only when the value or unit actually changed. The scanned barcode
                    // flag is cleared because the wall thickness no longer comes from a scan. The
                    // result goes back to the same slot it was read from: inner, secondary, or
                    // main.
                    if ((pipeSize.getPipeWt() == null) ||
                            (pipeSize.getPipeWtUnit() == null) || (wtUnit == null) ||
                            (!pipeSize.getPipeWt().equals(value)) ||
                            (!pipeSize.getPipeWtUnit().equals(wtUnit))) {
                        pipeSize.setScannedBarcode(false);
                        pipeSize.setPipeWt(value);
                        if (wtUnit == null)
                            wtUnit = "DR";
                        pipeSize.setPipeWtUnit(wtUnit);
                        if (isDualContainmentInner) {
                            AppPrefs.setInnerPipeSize(pipeSize);
                        }
                        else if (isSecondPipe) {
                            AppPrefs.setSecondaryPipeSize(pipeSize);
                        }
                        else {
                            AppPrefs.setPipeSize(pipeSize);
                        }
                    }
                }
            }

            // Also reached when there is no stored pipe size, which closes the screen without
            // saving anything.
            finish();
        }
        else if (v.getId() == wallUnitButton.getId()) {
            Intent intent = new Intent(this, WallUnitActivity.class);
            intent.putExtra("wtUnitCode", wtUnit);
            intent.setAction(Intent.ACTION_VIEW);
            startActivityForResult(intent, UNIT_RESULT);
        }
        else if (wallSizeText != null) {
            switch (v.getId()) {
                // Removes the last character and turns an empty result into "0", for example
                // "12.5" to "12." to "12". Setting lastKeypadEntry keeps the next digit appending
                // instead of replacing the value.
                case R.id.btnBackspaceId:
                    lastKeypadEntry = true;
                    if (ScUtils.isNonBlank(wtValue)) {
                        wtValue = wtValue.substring(0, wtValue.length() - 1);
                        if (ScUtils.isBlank(wtValue))
                            wtValue = "0";
                        showPipeSdrString();
                    }
                    break;
                case R.id.btnClearId:
                    lastKeypadEntry = false;
                    wtValue = "0";
                    showPipeSdrString();
                    break;
                // A digit is checked by computing the value it would produce. Without a decimal,
                // "12" plus 5 gives 12*10+5 = 125, which DR rejects because it is above 100. With
                // a decimal, "12.5" plus 3 gives 12.53 and is accepted, but "12.53" plus 1 is
                // rejected because ".53" already has length 3, which limits input to two decimal
                // places. A second "." is refused, and a first "." is appended without a range
                // check.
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
                    if (!lastKeypadEntry) {
                        wtValue = "0";
                    }
                    lastKeypadEntry = true;

                    String numPart = ((Button) v).getText().toString();
                    // A value of "0" is simply replaced by the key text, so no leading zero forms.
                    // Pressing "." here gives ".", which the recolor step below skips.
                    if (wtValue.equals("0")) {
                        wtValue = numPart;
                    } else {
                        if (containsDecimal) {
                            if (numPart.equals(".")) {
                                allowed = false;
                            } else {
                                String decimalPortion = wtValue.substring(wtValue.indexOf("."));
                                if (decimalPortion.length() >= 3) {
                                    allowed = false;
                                } else {
                                    numericPart = Double.parseDouble(wtValue + numPart);
                                }
                            }
                        } else // no '.'
                        {
                            if (ScUtils.isBlank(wtValue))
                                wtValue = "0";
                            if (ScUtils.isBlank(numPart))
                                numPart = "0";
                            if (!numPart.equals(".")) {
                                numericPart = (Double.parseDouble(wtValue) * 10) + Integer.parseInt(numPart);
                            }
                        }
                        if (allowed && !numPart.equals(".")) {
                            // Ensure input wall thickness is within allowable range.
                            if ((numericPart < 0.1) || (numericPart > maxLimit)) {
                                allowed = false;
                            }
                        }

                        if (allowed)
                            wtValue = wtValue + numPart;
                        else
                            lastKeypadEntry = false;
                    }
                    showPipeSdrString();
                    break;
                default:
                    break;
            }
        }

        // Shows an out-of-range value in red and restores the default color otherwise. "0", "."
        // and blank values leave the color unchanged.
        if ((wallSizeText != null) && ScUtils.isNonBlank(wtValue) && !wtValue.equals("0") && !wtValue.equals(".")) {
            try {
                numericPart = Double.parseDouble(wtValue);
            } catch (NumberFormatException ignored) {
            }
            if ((numericPart >= 0.1) && (numericPart <= maxLimit)) {
                wallSizeText.setTextColor(wallSizeDefaultTextColor);
            } else {
                wallSizeText.setTextColor(0xFFFF0000);  // red
            }
        }
    }

    /**
     * Handles taps on list item buttons. The button's tag is compared, ignoring case, with the
     * offered sizes and then the offered units, and each match sets that selection and rebuilds
     * the lists.
     */
    public void onSizeClick(View v)
    {
        if(Button.class.isAssignableFrom(v.getClass()))
        {
            String tag = (String)((Button)v).getTag();

            for(String size : (ArrayList<String>)comboBoxSizeValue) {
                if(tag.equalsIgnoreCase(size))
                {
                    sizeAdapter.setSelectedValue(size);
                    selectablePipeSizeChanged();
                    break;
                }
            }
            for(String unit : (ArrayList<String>)comboBoxSizeUnit) {
                if(tag.equalsIgnoreCase(unit))
                {
                    unitAdapter.setSelectedValue(unit);
                    selectablePipeSizeChanged();
                    break;
                }
            }
        }
    }

    /**
     * Takes the unit chosen in WallUnitActivity. A blank or missing unit, which WallUnitActivity
     * returns when nothing is selected, leaves the current unit unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UNIT_RESULT) {
            if (resultCode == RESULT_OK) {
                String newWtUnit = data.getStringExtra("wtUnitCode");
                if (ScUtils.isNonBlank(newWtUnit)) {
                    wtUnit = newWtUnit;
                    showPipeSdrString();
                }
            }
        }
    }
}
