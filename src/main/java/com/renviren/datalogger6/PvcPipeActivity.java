/*
 * Runs the pipe settings screen, where the user chooses a pipe material, size and wall thickness
 * and then moves on to the next step. All choices live in the PipeSize object stored through
 * AppPrefs. Each resume re-reads it, clears any size or wall value the chosen material rejects,
 * writes the cleaned object back and refreshes the labels. The material is picked through a result
 * round trip with PipeMaterialListActivity. The size and wall editors are started without a
 * result, and the screen shows whatever is stored when it next resumes. The Next button runs a
 * chain of checks and opens PipeActivity only when none of them fails.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.dao.PvcPipeMaterial;
import com.renviren.datalogger6.model.data.service.PvcPipeMaterialService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.PipeUtils;
import com.renviren.datalogger6.util.PvcPipeUtils;
import com.renviren.datalogger6.util.ScUtils;

public class PvcPipeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Size text and unit as they are shown. They are reset on every refresh and stay null when the
     * stored size was cleared, which hides the size label.
     */
    private String pipeSizeValue = null;
    private String pipeUnit = null;
    private Button materialButton = null;
    private Button sizeButton = null;
    private Button wallButton = null;
    private TextView materialText = null;
    private TextView sizeText = null;
    private TextView wallText = null;
    private ToggleButton internalDebeadingButton;

    /**
     * Request code for the material picker, matched in onActivityResult.
     */
    static final int MATERIAL_RESULT = 1;

    static final int SIZE_RESULT = 2;
    static final int WALL_RESULT = 3;

    @Override
    protected void onCreateInternal(final Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        this.setContentView(R.layout.activity_pvc_pipe);

        titleView.setText(R.string.pipe_settings);
        subtitleView.setText(R.string.tap_below_set_values);

        buttonLeft.setText(R.string.back);
        buttonRight.setText(R.string.next);
        buttonRight.setOnClickListener(this);

        this.materialButton = findViewById(R.id.materialButton);
        this.sizeButton = findViewById(R.id.sizeButton);
        this.wallButton = findViewById(R.id.wallButton);
        this.sizeText = findViewById(R.id.sizeText);
        this.materialText = findViewById(R.id.materialText);
        this.wallText = findViewById(R.id.wallText);
        this.internalDebeadingButton = findViewById(R.id.internalDebeadingButton);
        // Set internal debeading setting
        this.internalDebeadingButton.setSelected(AppPrefs.getUgsiInternalDebeadingFlag());
        // The stored flag is held in the selected state, and the checked state is copied from it
        // so the toggle's look matches the flag. onClick then treats selected as the value to
        // flip.
        this.internalDebeadingButton.setChecked(this.internalDebeadingButton.isSelected());
        this.internalDebeadingButton.setOnClickListener(this);

        // A listener is attached only to the buttons the layout provides.
        if (this.materialButton != null) this.materialButton.setOnClickListener(this);
        if (this.sizeButton != null) this.sizeButton.setOnClickListener(this);
        if (this.wallButton != null) this.wallButton.setOnClickListener(this);
    }

    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();

        this.showPipeInformation();
    }

    /**
     * Rebuilds the labels and button states from the stored PipeSize. It also persists
     * corrections, so a value this screen rejects is removed from storage rather than only hidden.
     */
    private void showPipeInformation() {
        PvcPipeMaterial pipeMaterial = null;

        // Labels and cached values are cleared first so that a missing or rejected value shows as
        // blank rather than as stale text.
        this.materialText.setText("");
        this.sizeText.setText("");
        this.wallText.setText("");

        this.pipeSizeValue = null;
        this.pipeUnit = null;

        // The size and wall editors stay disabled unless the stored material name resolves to a
        // known material with a non-blank name.
        this.sizeButton.setEnabled(false);
        this.wallButton.setEnabled(false);
        PipeSize pipeSize = AppPrefs.getPipeSize(false, false);
        if (pipeSize != null) {
            String wallValue = null;
            String wallUnit = null;
            if (ScUtils.isNonBlank(pipeSize.getMaterial())) {
                pipeMaterial = PvcPipeMaterialService.findByName(pipeSize.getMaterial());
                if (pipeMaterial != null && !ScUtils.isBlank(pipeMaterial.getMaterialName())) {
                    final FusionMachine fusionMachine = AppPrefs.getFusionMachine();

                    // Size and wall numbers are zero-suppressed for display and validation. The
                    // stored PipeSize keeps its raw values.
                    String sizeValue = ScUtils.getZeroSuppress(pipeSize.getPipeSize());
                    String unit = pipeSize.getPipeUnits();
                    wallValue = ScUtils.getZeroSuppress(pipeSize.getPipeWt());
                    wallUnit = pipeSize.getPipeWtUnit();

                    // For an unlisted pipe both editors are open and neither value is checked
                    // against the material's rules.
                    if (pipeMaterial.isUnlistedPipe()) {
                        this.sizeButton.setEnabled(true);
                        this.wallButton.setEnabled(true);
                    }
                    else {
                        this.sizeButton.setEnabled(true);
                        this.wallButton.setEnabled(false);

                        final PvcPipeUtils pipeUtils = new PvcPipeUtils(fusionMachine, pipeMaterial, sizeValue, unit, wallValue,
                                wallUnit);
                        // An invalid size also clears the wall thickness, because the wall is only
                        // checked once a size is valid. The cleared object is saved straight away.
                        if (!pipeUtils.isValidPipeSize(sizeValue, unit)) {
                            sizeValue = null;
                            unit = null;
                            wallValue = null;
                            wallUnit = null;
                            pipeSize.setPipeSize(null);
                            pipeSize.setPipeUnits(null);
                            pipeSize.setPipeWt(null);
                            pipeSize.setPipeWtUnit(null);
                            AppPrefs.setPipeSize(pipeSize);
                        }
                        else {
                            this.sizeButton.setEnabled(true);
                            this.wallButton.setEnabled(true);

                            // The wall is validated only after the size passed, and an invalid
                            // wall is cleared on its own, leaving the size in place.
                            if (!pipeUtils.isValidWallThickness(wallValue, wallUnit)) {
                                wallValue = null;
                                wallUnit = null;
                                pipeSize.setPipeWt(null);
                                pipeSize.setPipeWtUnit(null);
                                AppPrefs.setPipeSize(pipeSize);
                            }
                        }
                    }

                    // The cached values are set after validation, so a size cleared above leaves
                    // them null and the size label stays empty.
                    this.pipeSizeValue = sizeValue;
                    pipeUnit = unit;
                }
                else {
                    // If a material name is stored but no usable material matches it, the whole
                    // selection is wiped and saved, which leaves material, size and wall all
                    // blank.
                    pipeSize.setMaterial(null);
                    pipeSize.setPipeSize(null);
                    pipeSize.setPipeUnits(null);
                    pipeSize.setPipeWt(null);
                    pipeSize.setPipeWtUnit(null);
                    AppPrefs.setPipeSize(pipeSize);
                }
            }

            // The wall label is built from the stored object after the cleanup above, so a wall
            // value cleared in this pass shows nothing.
            if (this.wallText != null) {
                if (pipeSize.getPipeWt() != null && ScUtils.isNonBlank(pipeSize.getPipeWtUnit())) {
                    this.wallText.setText(PipeUtils.getWallThicknessText(pipeSize.getPipeWt(), pipeSize.getPipeWtUnit()));
                }
            }
            if (pipeMaterial != null) {
                this.materialText.setText(pipeMaterial.getMaterialName());
            }
            // The size label needs both a unit and a value.
            if (this.sizeText != null && ScUtils.isNonBlank(this.pipeUnit) && ScUtils.isNonBlank(this.pipeSizeValue)) {
                String sizeLabel = this.pipeSizeValue;
                // NOVAFUSE materials get a "DN " prefix. For a cached size "110" the label starts
                // "DN 110 ", followed by the unit abbreviation.
                if (pipeMaterial != null && pipeMaterial.isNOVAFUSEpipe()) {
                    sizeLabel = "DN " + sizeLabel + " ";
                    if (ScUtils.isNonBlank(wallUnit) && ScUtils.isNonBlank(wallValue)) {
                        if (!wallUnit.toLowerCase().contains("series")) {
                            if (wallUnit.toLowerCase().contains("sewer")) {
                            }
                        }
                    }
                }
                this.sizeText.setText(sizeLabel + PipeUtils.getPipeUnitAbbrevLabel(pipeUnit));
            }
        }
    }

    /**
     * Handles the Next button, the three editor buttons and the debeading toggle.
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == this.buttonRight.getId()) {
            // The checks run in order, and only the first one that fails sets a message. A null
            // message means every check passed.
            Integer errorMessageId = null;

            final PipeSize pipeSize = AppPrefs.getPipeSize(false, false);
            if (pipeSize == null) {
                errorMessageId = R.string.enter_size_of_pipe;
            }
            else if (ScUtils.isBlank(pipeSize.getMaterial())) {
                errorMessageId = R.string.please_select_pipe_material;
            }
            else if (pipeSize.getPipeSize() == null || pipeSize.getPipeUnits() == null) {
                errorMessageId = R.string.please_enter_pipe_size;
            }
            else if (pipeSize.getPipeWt() == null || pipeSize.getPipeWtUnit() == null) {
                errorMessageId = R.string.please_enter_pipe_wall_thickness;
            }
            else {
                // Any wall unit not listed in the switch keeps the 999 ceiling.
                double pipeWallMax = 999.0;
                switch (pipeSize.getPipeWtUnit()) {
                    case "schedule":
                        pipeWallMax = 80;
                        break;
                    case "DR":
                        pipeWallMax = 100;
                        break;
                    case "PN":
                        pipeWallMax = 18;
                        break;
                    case "SN":
                        pipeWallMax = 16;
                        break;
                    case "inch":
                        pipeWallMax = 8;
                        break;
                    case "mm":
                        pipeWallMax = 203.2;
                        break;
                }

                // For example DR 120 exceeds the DR limit of 100 and is rejected. The mm limit of
                // 203.2 equals the 8 inch limit times 25.4.
                if (pipeSize.getPipeWt() > pipeWallMax) {
                    errorMessageId = R.string.pipe_wall_thickness_not_valid;
                }
                else {
                    // Outer diameter and wall are both converted to inches, and the inner diameter
                    // is derived from them. An inner diameter at or below 0.1 inch is rejected as
                    // a wall too thick for the size.
                    final double pipeODInches = PipeUtils.getPipeODInchesFromPipeSize(pipeSize);
                    final double pipeWtInches = PipeUtils.getPipeWTInchesFromPipeSize(pipeSize, false);
                    final double pipeIDInches = PipeUtils.getPipeIdInches(pipeWtInches, pipeODInches);
                    if (pipeIDInches <= 0.1) {
                        errorMessageId = R.string.pipe_wall_thickness_not_valid_pipe_size;
                    }
                    else {
                        final FusionMachine fusionMachine = AppPrefs.getFusionMachine();
                        // With no stored fusion machine, the machine size range is not checked at
                        // all.
                        if (fusionMachine != null) {
                            // Check min/max pipe sizes (in mm) for the fusion machine.
                            final double pipeODMillimeters = pipeODInches * 25.4;
                            // The machine limits are compared in millimetres. For example, a 4.5
                            // inch outer diameter is 114.3 mm.
                            if (pipeODMillimeters < fusionMachine.getMinPipe()) errorMessageId = R.string.pipe_size_too_small;
                            else if (pipeODMillimeters > fusionMachine.getMaxPipe()) errorMessageId = R.string.pipe_size_too_large;
                        }
                    }
                }
            }

            if (errorMessageId != null) {
                this.showDialogOk(R.string.please_enter_information, errorMessageId);
            }
            else {
                final Intent intent = new Intent(this, PipeActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                this.startActivity(intent);
            }
        }
        else if (v.getId() == this.materialButton.getId()) {
            // A value of -1 means no preselection. Only a positive material id found by the stored
            // name is passed to the picker.
            int pipeMaterialId = -1;

            final PipeSize pipeSize = AppPrefs.getPipeSize(false, false);
            if (pipeSize != null) {
                final PvcPipeMaterial pipeMaterial = PvcPipeMaterialService.findByName(pipeSize.getMaterial());
                if (pipeMaterial != null) {
                    if (pipeMaterial.getId() != null && pipeMaterial.getId() > 0) {
                        pipeMaterialId = pipeMaterial.getId();
                    }
                }
            }
            final Intent materialsActivityIntent = new Intent(this, PipeMaterialListActivity.class);
            materialsActivityIntent.setAction(Intent.ACTION_VIEW);
            materialsActivityIntent.putExtra("pipeMaterialId", pipeMaterialId);
            // The chosen material comes back in onActivityResult under MATERIAL_RESULT.
            this.startActivityForResult(materialsActivityIntent, MATERIAL_RESULT);
        }
        else if (v.getId() == this.sizeButton.getId()) {
            final Intent sizeActivityIntent = new Intent(this, PipeEditActivity.class);
            sizeActivityIntent.setAction(Intent.ACTION_VIEW);
            sizeActivityIntent.putExtra("sizeType", "main");
            this.startActivity(sizeActivityIntent);
        }
        else if (v.getId() == this.wallButton.getId()) {
            final Intent wallActivityIntent = new Intent(this, WallEditActivity.class);
            wallActivityIntent.setAction(Intent.ACTION_VIEW);
            this.startActivity(wallActivityIntent);
        }

        // This is a separate if rather than another else-if, so it is tested on every click. The
        // flip is kept in the selected state, copied to checked and saved as the preference flag.
        if (v.getId() == this.internalDebeadingButton.getId()) {
            this.internalDebeadingButton.setSelected(!this.internalDebeadingButton.isSelected());
            this.internalDebeadingButton.setChecked(this.internalDebeadingButton.isSelected());
            AppPrefs.setUgsiInternalDebeadingFlag(this.internalDebeadingButton.isSelected());
        }
    }

    /**
     * Stores the material chosen in the picker. Size and wall are left untouched here.
     * onResumeInternal runs after this and checks them against the new material in
     * showPipeInformation.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        switch (requestCode) {
            case MATERIAL_RESULT:
                if (resultCode == RESULT_OK) {
                    // The picker's result uses -1 when no id is present, and any non-negative id
                    // is looked up.
                    final Integer pipeMaterialId = data.getIntExtra("pipeMaterialId", -1);
                    if (pipeMaterialId >= 0) {
                        final PvcPipeMaterial pipeMaterial = PvcPipeMaterialService.findById(pipeMaterialId);
                        if (pipeMaterial != null && pipeMaterial.getMaterialName() != null) {
                            final PipeSize pipeSize = AppPrefs.getPipeSize(false, false);
                            // With no stored PipeSize the choice is dropped, since there is no
                            // object to put it in.
                            if (pipeSize != null) {
                                // The material is written only when it differs, compared without
                                // regard to case, so choosing the same material again does not
                                // rewrite storage.
                                if (ScUtils.isBlank(pipeSize.getMaterial()) || !pipeSize.getMaterial().equalsIgnoreCase(pipeMaterial.getMaterialName())) {
                                    pipeSize.setMaterial(pipeMaterial.getMaterialName());
                                    AppPrefs.setPipeSize(pipeSize);
                                }
                            }
                        }
                    }
                }
                break;
            default:
        }
    }
}
