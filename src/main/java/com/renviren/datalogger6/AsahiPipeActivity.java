/*
 * Lets the user choose a pipe material, then a size and a wall thickness for the outer pipe, and
 * for the inner pipe too when the stored fusion type is "DUAL". All values live in PipeSize
 * records held by AppPrefs, and the editor activities opened from here write to that same store.
 * Each resume reloads both records and looks the material up for the current machine through
 * AsahiPipeMaterialService. It then checks size and wall with AsahiPipeUtils, resets invalid
 * values through resetPipeSizes and rebuilds the buttons and labels. Clicks set prevKey before
 * opening an editor, so that a later reset knows which field was edited last. The Next button
 * checks the outer pipe before it starts PipeActivity.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.dao.AsahiPipeMaterial;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.dao.FusionType;
import com.renviren.datalogger6.model.data.service.AsahiPipeMaterialService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AsahiPipeUtils;
import com.renviren.datalogger6.util.PipeUtils;
import com.renviren.datalogger6.util.ScUtils;

public class AsahiPipeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the material picker; onActivityResult acts only on results that carry this
     * code.
     */
    static final int MATERIAL_RESULT = 1;

    private TableRow innerPipeRow = null;
    private TableRow innerWallRow = null;
    private TableRow outerPipeRow = null;
    private TableRow outerWallRow = null;
    private Button materialButton = null;
    private Button innerSizeButton = null;
    private Button outerSizeButton = null;
    private Button innerWallButton = null;
    private Button outerWallButton = null;
    private TextView materialText = null;
    private TextView innerSizeText = null;
    private TextView outerSizeText = null;
    private TextView innerWallText = null;
    private TextView outerWallText = null;
    private TableRow invalidMachineWarning;
    /**
     * 0 means single wall and 1 means dual; it is set once in onCreateInternal and decides which
     * rows show and whether the inner pipe is checked at all.
     */
    private int wallType = 0;
    /**
     * Holds "innerSize", "outerSize", "innerWall" or "outerWall", set just before an editor opens;
     * it stays empty until one is tapped, and resetPipeSizes uses it to keep the value the user
     * just entered.
     */
    private String prevKey = "";
    /**
     * Working copy of the stored outer record, reloaded by showPipeInformation and
     * onActivityResult and replaced by resetPipeSizes with the objects held by AsahiPipeUtils.
     */
    private PipeSize outerPipeSize = null;
    /**
     * Working copy of the stored inner record, kept in step with AppPrefs the same way as the
     * outer one.
     */
    private PipeSize innerPipeSize = null;
    private ToggleButton internalDebeadingButton;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_asahi_pipe);
        titleView.setText(R.string.pipe_settings);
        subtitleView.setText(R.string.tap_below_set_values);
        buttonLeft.setText(R.string.back);
        buttonRight.setText(R.string.next);
        buttonRight.setOnClickListener(this);

        innerPipeRow = this.findViewById(R.id.innerPipeRow);
        innerWallRow = this.findViewById(R.id.innerWallRow);
        outerPipeRow = this.findViewById(R.id.outerPipeRow);
        outerWallRow = this.findViewById(R.id.outerWallRow);

        materialButton = this.findViewById(R.id.materialButton);
        innerSizeButton = this.findViewById(R.id.innerSizeButton);
        outerSizeButton = this.findViewById(R.id.outerSizeButton);
        innerWallButton = this.findViewById(R.id.innerWallButton);
        outerWallButton = this.findViewById(R.id.outerWallButton);
        innerSizeText = this.findViewById(R.id.innerSizeText);
        outerSizeText = this.findViewById(R.id.outerSizeText);
        materialText = this.findViewById(R.id.materialText);
        innerWallText = this.findViewById(R.id.innerWallText);
        outerWallText = this.findViewById(R.id.outerWallText);
        invalidMachineWarning = this.findViewById(R.id.invalidMachineWarning);
        invalidMachineWarning.setVisibility(View.GONE);
        internalDebeadingButton = this.findViewById(R.id.internalDebeadingButton);
        // The selected flag drives the checked state here and in onClick, so the two stay equal;
        // the toggle is hidden just below anyway.
        internalDebeadingButton.setChecked(internalDebeadingButton.isSelected());
        internalDebeadingButton.setOnClickListener(this);
        internalDebeadingButton.setVisibility(View.GONE);

        if (materialButton != null) {
            materialButton.setOnClickListener(this);
        }
        if (innerSizeButton != null) {
            innerSizeButton.setOnClickListener(this);
        }
        if (outerSizeButton != null) {
            outerSizeButton.setOnClickListener(this);
        }
        if (innerWallButton != null) {
            innerWallButton.setOnClickListener(this);
        }
        if (outerWallButton != null) {
            outerWallButton.setOnClickListener(this);
        }

        // The fusion type name is compared only when the inherited isFusionType flag is true,
        // because && short-circuits.
        FusionType fType = AppPrefs.getFusionType();
        if (isFusionType && fType.getTypeName().equals("DUAL")) {
            wallType = 1;
        }

        // For single wall the inner rows are hidden and the outer buttons are relabelled as plain
        // pipe size and SDR.
        if (wallType != 1) {
            // single wall
            innerPipeRow.setVisibility(View.GONE);
            // we hide the inner wall row for single wall fusions
            innerWallRow.setVisibility(View.GONE);
            // rename outer row buttons for single wall fusions
            outerSizeButton.setText(R.string.pipe_size);
            outerWallButton.setText(R.string.txt_sdr);
        }

    }

    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();

        // Runs on every return from an editor or the material list, so the values they saved to
        // AppPrefs show up here.
        showPipeInformation();
    }

    /**
     * Starts from a blank state with all labels empty and the size and wall buttons hidden, then
     * rebuilds it from the stored records; buttons reappear only when the stored material is
     * valid.
     */
    private void showPipeInformation() {
        materialText.setText("");
        innerSizeText.setText("");
        outerSizeText.setText("");
        innerWallText.setText("");
        outerWallText.setText("");
        innerSizeButton.setVisibility(View.GONE);
        outerSizeButton.setVisibility(View.GONE);
        innerWallButton.setVisibility(View.GONE);
        outerWallButton.setVisibility(View.GONE);
        invalidMachineWarning.setVisibility(View.GONE);

        outerPipeSize = AppPrefs.getPipeSize(false, false);
        innerPipeSize = AppPrefs.getPipeSize(true, false);

        FusionMachine m = AppPrefs.getFusionMachine();
        FusionType fusionType = AppPrefs.getFusionType();
        boolean isDualMaterials = isFusionType && fusionType.getTypeName().equals("DUAL");

        // The second argument is 1 for the dual-material list and 0 otherwise. Only the row count
        // is needed, to enable the material button when the machine offers at least one material,
        // so the cursor is closed at once.
        Cursor materialCursor = AsahiPipeMaterialService.getCursorAll(m, isDualMaterials ? 1 : 0);
        materialButton.setEnabled(materialCursor.getCount() > 0);
        materialCursor.close();

        AsahiPipeMaterial outerAsahiPipeMaterial = null;
        AsahiPipeMaterial innerAsahiPipeMaterial = null;
        // Starts as true, so with no outer material stored the size and wall section stays hidden.
        // For example, in single wall with a blank material neither check below runs, and no
        // button is shown.
        boolean invalidMaterialSelection = true;

        if (ScUtils.isNonBlank(outerPipeSize.getMaterial())) {
            outerAsahiPipeMaterial = AsahiPipeMaterialService.findByName(m, outerPipeSize.getMaterial(), isDualMaterials ? 1 : 0);
            // A stored name counts as invalid when the lookup finds nothing or returns a blank
            // name, for example a material the current machine does not offer; both records are
            // then wiped.
            if (outerAsahiPipeMaterial == null || ScUtils.isBlank(outerAsahiPipeMaterial.getMaterialName())) {
                invalidMaterialSelection = true;
            } else {
                invalidMaterialSelection = false;
            }

            if (invalidMaterialSelection) {
                // clear outer and inner pipe info
                clearPipeInfo();
            }
        }

        // Checked only in dual mode; when an inner material is set, this result overwrites the
        // flag from the outer check.
        if (wallType == 1 && ScUtils.isNonBlank(innerPipeSize.getMaterial())) {
            innerAsahiPipeMaterial = AsahiPipeMaterialService.findByName(m, innerPipeSize.getMaterial(), isDualMaterials ? 1 : 0);
            if (innerAsahiPipeMaterial == null || ScUtils.isBlank(innerAsahiPipeMaterial.getMaterialName())) {
                invalidMaterialSelection = true;
            } else {
                invalidMaterialSelection = false;
            }

            if (invalidMaterialSelection) {
                // clear outer and inner pipe info
                clearPipeInfo();
            }
        }

        String outerPipeSizeValue = null;
        String outerPipeUnits = null;
        String outerPipeWtValue = null;
        String outerPipeWtUnits = null;
        String innerPipeSizeValue = null;
        String innerPipeUnits = null;
        String innerPipeWtValue = null;
        String innerPipeWtUnits = null;

        // Sizes and walls are shown and checked only when the material check passed.
        if (!invalidMaterialSelection) {

            outerPipeRow.setVisibility(View.VISIBLE);
            outerWallRow.setVisibility(View.VISIBLE);

            if (wallType == 1) {
                innerPipeSizeValue = ScUtils.getZeroSuppress(innerPipeSize.getPipeSize());
                innerPipeUnits = innerPipeSize.getPipeUnits();
                innerPipeWtValue = ScUtils.getZeroSuppress(innerPipeSize.getPipeWt());
                innerPipeWtUnits = innerPipeSize.getPipeWtUnit();
                innerSizeButton.setVisibility(View.VISIBLE);
                innerWallButton.setVisibility(View.VISIBLE);
                innerSizeButton.setEnabled(true);
                // The inner wall button starts disabled and is enabled further down only once a
                // non-zero inner size survives the checks.
                innerWallButton.setEnabled(false);

                AsahiPipeUtils innerAsahiPipeUtils = new AsahiPipeUtils(m, innerAsahiPipeMaterial, outerPipeSize, innerPipeSize, true);

                // On an invalid size, resetPipeSizes clears and saves the records, and the inner
                // size is read back from AppPrefs so the labels show what was stored. On an
                // invalid wall, only the wall is cleared first.
                if (!innerAsahiPipeUtils.isValidPipeSize(innerPipeSizeValue, innerPipeUnits)) {
                    resetPipeSizes(innerAsahiPipeUtils, "size", true);
                    PipeSize ps = AppPrefs.getPipeSize(true, false);
                    innerPipeSizeValue = ScUtils.getZeroSuppress(ps.getPipeSize());
                    innerPipeUnits = ps.getPipeUnits();
                } else if (!innerAsahiPipeUtils.isValidWallThickness(innerPipeWtValue, innerPipeWtUnits)) {
                    innerPipeSize.setPipeWt(null);
                    innerPipeSize.setPipeWtUnit(null);
                    resetPipeSizes(innerAsahiPipeUtils, "wall", true);
                    PipeSize ps = AppPrefs.getPipeSize(true, false);
                    innerPipeSizeValue = ScUtils.getZeroSuppress(ps.getPipeSize());
                    innerPipeUnits = ps.getPipeUnits();
                }

                // if inner size not set, disable wall setting for inner
                innerWallButton.setEnabled(ScUtils.isNonBlank(innerPipeSizeValue) && !innerPipeSizeValue.equals("0"));
            } else {
                // In single wall, stale inner values are wiped and saved so they cannot carry into
                // a later dual session.
                innerPipeSize.setMaterial(null);
                innerPipeSize.setPipeSize(null);
                innerPipeSize.setPipeUnits(null);
                innerPipeSize.setPipeWt(null);
                innerPipeSize.setPipeWtUnit(null);
                AppPrefs.setInnerPipeSize(innerPipeSize);
            }

            outerPipeSizeValue = ScUtils.getZeroSuppress(outerPipeSize.getPipeSize());
            outerPipeUnits = outerPipeSize.getPipeUnits();
            outerPipeWtValue = ScUtils.getZeroSuppress(outerPipeSize.getPipeWt());
            outerPipeWtUnits = outerPipeSize.getPipeWtUnit();
            outerSizeButton.setVisibility(View.VISIBLE);
            outerWallButton.setVisibility(View.VISIBLE);
            // could be either SS or Dual
            outerSizeButton.setEnabled((wallType == 0) || (innerPipeSize.getPipeWt() != null && ScUtils.isNonBlank(innerPipeSize.getPipeWtUnit())));
            outerWallButton.setEnabled(false);


            AsahiPipeUtils outerAsahiPipeUtils = new AsahiPipeUtils(m, outerAsahiPipeMaterial, outerPipeSize, innerPipeSize, false);

            // Same check-and-reset order as for the inner pipe, but isInner is false, so a size
            // reset clears only the outer record.
            if (!outerAsahiPipeUtils.isValidPipeSize(outerPipeSizeValue, outerPipeUnits)) {
                resetPipeSizes(outerAsahiPipeUtils, "size", false);
                PipeSize ps = AppPrefs.getPipeSize(false, false);
                outerPipeSizeValue = ScUtils.getZeroSuppress(ps.getPipeSize());
                outerPipeUnits = ps.getPipeUnits();
            } else if (!outerAsahiPipeUtils.isValidWallThickness(outerPipeWtValue, outerPipeWtUnits)) {
                outerPipeSize.setPipeWt(null);
                outerPipeSize.setPipeWtUnit(null);
                resetPipeSizes(outerAsahiPipeUtils, "wall", false);
                PipeSize ps = AppPrefs.getPipeSize(false, false);
                outerPipeSizeValue = ScUtils.getZeroSuppress(ps.getPipeSize());
                outerPipeUnits = ps.getPipeUnits();
            }
            // if outer size not set, disable wall setting for outer
            outerWallButton.setEnabled(ScUtils.isNonBlank(outerPipeSizeValue) && !outerPipeSizeValue.equals("0"));
        }

        // Labels are filled after the checks so they show any values that were reset; the material
        // shown is the one on the outer record.
        if (ScUtils.isNonBlank(outerPipeSize.getMaterial())) {
            materialText.setText(outerPipeSize.getMaterial());
        }
        if (outerSizeText != null) {
            if (ScUtils.isNonBlank(outerPipeUnits) &&
                    ScUtils.isNonBlank(outerPipeSizeValue) && !outerPipeSizeValue.equals("0")) {
                // Joins the number with the abbreviated unit label; for example a value of "110"
                // with units "mmOD" shows as 110 plus that unit's abbreviation.
                outerSizeText.setText(outerPipeSizeValue + PipeUtils.getPipeUnitAbbrevLabel(outerPipeUnits));
            }
        }
        if (innerSizeText != null) {
            if (ScUtils.isNonBlank(innerPipeUnits) &&
                    ScUtils.isNonBlank(innerPipeSizeValue) && !innerPipeSizeValue.equals("0")) {
                innerSizeText.setText(innerPipeSizeValue + PipeUtils.getPipeUnitAbbrevLabel(innerPipeUnits));
            }
        }
        // Reads the wall from the record fields rather than the local strings, since
        // resetPipeSizes may have replaced these objects.
        if (outerWallText != null && outerPipeSize.getPipeWt() != null && ScUtils.isNonBlank(outerPipeSize.getPipeWtUnit())) {
            outerWallText.setText(PipeUtils.getWallThicknessText(outerPipeSize.getPipeWt(), outerPipeSize.getPipeWtUnit()));
        }
        if (innerWallText != null && innerPipeSize.getPipeWt() != null && ScUtils.isNonBlank(innerPipeSize.getPipeWtUnit())) {
            innerWallText.setText(PipeUtils.getWallThicknessText(innerPipeSize.getPipeWt(), innerPipeSize.getPipeWtUnit()));
        }

    }

    /**
     * Wipes material, size and wall on both records and saves both, then hides the outer rows. The
     * warning appears only when the machine has no materials at all, which leaves the material
     * button disabled.
     */
    private void clearPipeInfo() {
        outerPipeSize.setMaterial(null);
        outerPipeSize.setPipeSize(null);
        outerPipeSize.setPipeUnits(null);
        outerPipeSize.setPipeWt(null);
        outerPipeSize.setPipeWtUnit(null);
        AppPrefs.setPipeSize(outerPipeSize);

        innerPipeSize.setMaterial(null);
        innerPipeSize.setPipeSize(null);
        innerPipeSize.setPipeUnits(null);
        innerPipeSize.setPipeWt(null);
        innerPipeSize.setPipeWtUnit(null);
        AppPrefs.setInnerPipeSize(innerPipeSize);

        if (!materialButton.isEnabled()) {
            invalidMachineWarning.setVisibility(View.VISIBLE);
        }

        outerPipeRow.setVisibility(View.GONE);
        outerWallRow.setVisibility(View.GONE);

    }

    /**
     * Adopts the utils' PipeSize objects as the working copies. It captures the last edited size
     * before clearing, clears by resetType ("wall" or "size") and side, and then puts back the
     * field named by prevKey, so the user's latest entry survives the reset.
     */
    private void resetPipeSizes(AsahiPipeUtils asahiPipeUtils, String resetType, boolean isInner) {
        innerPipeSize = asahiPipeUtils.getInnerPipeSize();
        outerPipeSize = asahiPipeUtils.getOuterPipeSize();

        // A wall key or an empty prevKey leaves these at 0.0 and "", and a blank unit then falls
        // back to "mmOD". The second switch does not use them for wall keys, and for an empty key
        // it writes nothing back.
        Double pipeSize = 0.0;
        String pipeUnit = "";
        switch (prevKey) {
            case "outerSize":
                pipeSize = outerPipeSize.getPipeSize();
                pipeUnit = outerPipeSize.getPipeUnits();
                break;
            case "innerSize":
                pipeSize = innerPipeSize.getPipeSize();
                pipeUnit = innerPipeSize.getPipeUnits();
                break;
        }

        if (ScUtils.isBlank(pipeUnit)) {
            pipeUnit = "mmOD";
        }
        // An inner wall reset also clears the outer wall, since in dual mode the outer settings
        // follow the inner ones.
        if (resetType.equals("wall")) {
            if (isInner) {
                innerPipeSize.setPipeWt(null);
                innerPipeSize.setPipeWtUnit(null);
                outerPipeSize.setPipeWt(null);
                outerPipeSize.setPipeWtUnit(null);
            } else {
                outerPipeSize.setPipeWt(null);
                outerPipeSize.setPipeWtUnit(null);
            }
        }
        // An inner size reset clears every field on both pipes, while an outer size reset leaves
        // the inner pipe alone.
        if (resetType.equals("size")) {
            if (isInner) {
                innerPipeSize.setPipeSize(null);
                innerPipeSize.setPipeUnits(null);
                innerPipeSize.setPipeWt(null);
                innerPipeSize.setPipeWtUnit(null);
                outerPipeSize.setPipeSize(null);
                outerPipeSize.setPipeUnits(null);
                outerPipeSize.setPipeWt(null);
                outerPipeSize.setPipeWtUnit(null);
            } else {
                outerPipeSize.setPipeSize(null);
                outerPipeSize.setPipeUnits(null);
                outerPipeSize.setPipeWt(null);
                outerPipeSize.setPipeWtUnit(null);
            }
        }


        // Restores the field being edited: a size gets the captured value and unit, and a wall
        // takes the utils' thickness with unit "DR".
        switch (prevKey) {
            case "innerSize":
                innerPipeSize.setPipeSize(pipeSize);
                innerPipeSize.setPipeUnits(pipeUnit);
                break;
            case "outerSize":
                outerPipeSize.setPipeSize(pipeSize);
                outerPipeSize.setPipeUnits(pipeUnit);
                break;
            case "innerWall":
                innerPipeSize.setPipeWt(asahiPipeUtils.getInnerPipeSize().getPipeWt());
                innerPipeSize.setPipeWtUnit("DR");
                break;
            case "outerWall":
                outerPipeSize.setPipeWt(asahiPipeUtils.getOuterPipeSize().getPipeWt());
                outerPipeSize.setPipeWtUnit("DR");
                break;
        }
        // Both records are saved every time, because either may have changed above.
        AppPrefs.setPipeSize(outerPipeSize);
        AppPrefs.setInnerPipeSize(innerPipeSize);

    }

    @Override
    public void onClick(View v) {

        // Checks run in order and the first failure picks the dialog message: record, material,
        // size, wall, wall ceiling, remaining bore, then machine range.
        if (v.getId() == buttonRight.getId()) {
            Integer messageId = null;
            PipeSize outerSize = AppPrefs.getPipeSize(false, false);
            if (outerSize == null) {
                messageId = R.string.enter_size_of_pipe;
            } else if (ScUtils.isBlank(outerSize.getMaterial())) {
                messageId = R.string.please_select_pipe_material;
            } else if (outerSize.getPipeSize() == null || outerSize.getPipeUnits() == null) {
                messageId = R.string.please_enter_pipe_size;
            } else if (outerSize.getPipeWt() == null || outerSize.getPipeWtUnit() == null) {
                messageId = R.string.please_enter_pipe_wall_thickness;
            } else {
                String WtUnit = outerSize.getPipeWtUnit();
                // Sets a ceiling for each unit, and an unknown unit keeps 999. For example, 9 with
                // unit "inch" exceeds 8 and is rejected.
                double maxWt = 999;
                switch (WtUnit) {
                    case "inch":
                        maxWt = 8;
                        break;
                    case "mm":
                        maxWt = 203.2;
                        break;
                    case "DR":
                        maxWt = 100;
                        break;

                }
                if (outerSize.getPipeWt() > maxWt) {
                    messageId = R.string.pipe_wall_thickness_not_valid;
                } else {
                    double PipeOdInches = PipeUtils.getPipeODInchesFromPipeSize(outerSize);
                    double WtInches = PipeUtils.getPipeWTInchesFromPipeSize(outerSize, false);
                    double idInches = PipeUtils.getPipeIdInches(WtInches, PipeOdInches);
                    // An inner diameter of 0.1 inch or less means the wall leaves almost no bore,
                    // so the size and wall pair is refused.
                    if (idInches <= 0.1) {
                        messageId = R.string.pipe_wall_thickness_not_valid_pipe_size;
                    } else {
                        FusionMachine m = AppPrefs.getFusionMachine();
                        if (m != null) {
                            // Converts the OD to millimetres for the machine's range; for example
                            // 4.5 inches gives 114.3 mm. With no stored machine the range check is
                            // skipped.
                            double Pipemmod = PipeOdInches * 25.4;
                            if (Pipemmod < m.getMinPipe()) {
                                messageId = R.string.pipe_size_too_small;
                            } else if (Pipemmod > m.getMaxPipe()) {
                                messageId = R.string.pipe_size_too_large;
                            }

                        }
                    }
                }
            }

            if (messageId != null) {
                // Any message stops the user here; otherwise the flow moves on to PipeActivity.
                showDialogOk(R.string.please_enter_information, messageId);
            } else {
                Intent intent = new Intent(this, PipeActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        } else if (v.getId() == materialButton.getId()) {
            // -1 tells the list that nothing is selected. wallType is passed as the dual flag, the
            // same 0 or 1 that isDualMaterials gives in showPipeInformation.
            int materialId = -1;
            PipeSize outerSize = AppPrefs.getPipeSize(false, false);
            if (outerSize != null) {
                AsahiPipeMaterial m = AsahiPipeMaterialService.findByName(AppPrefs.getFusionMachine(), outerSize.getMaterial(), wallType);
                if (m != null && m.getId() != null && m.getId() > 0) {
                    materialId = m.getId();
                }
            }
            Intent intent = new Intent(this, PipeMaterialListActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("pipeMaterialId", materialId);
            // The chosen id comes back through onActivityResult under MATERIAL_RESULT.
            startActivityForResult(intent, MATERIAL_RESULT);
        } else if (v.getId() == innerSizeButton.getId()) {
            Intent intent = new Intent(this, PipeEditActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // Both size buttons open the same editor with "main". The dualContainmentExtra extra,
            // which tells it which side to edit, is sent only in dual mode.
            intent.putExtra("sizeType", "main");
            if (wallType == 1) {
                intent.putExtra("dualContainmentExtra", "inner");
            }
            // Set before launching so that the reset logic run on resume knows this size was the
            // last one edited.
            prevKey = "innerSize";
            startActivity(intent);
        } else if (v.getId() == outerSizeButton.getId()) {
            Intent intent = new Intent(this, PipeEditActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("sizeType", "main");
            if (wallType == 1) {
                intent.putExtra("dualContainmentExtra", "outer");
            }
            prevKey = "outerSize";
            startActivity(intent);
        } else if (v.getId() == innerWallButton.getId()) {
            Intent intent = new Intent(this, WallEditActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            if (wallType == 1) {
                intent.putExtra("dualContainmentExtra", "inner");
            }
            // Marks the inner wall as last edited, so a wall reset puts back the utils' thickness
            // in "DR".
            prevKey = "innerWall";
            startActivity(intent);
        } else if (v.getId() == outerWallButton.getId()) {
            Intent intent = new Intent(this, WallEditActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            if (wallType == 1) {
                intent.putExtra("dualContainmentExtra", "outer");
            }
            prevKey = "outerWall";
            startActivity(intent);
        }

        // A separate if rather than an else branch, so the toggle is handled on its own; it flips
        // the selected flag and copies it into the checked state.
        if (v.getId() == internalDebeadingButton.getId()) {
            internalDebeadingButton.setSelected(!internalDebeadingButton.isSelected());
            internalDebeadingButton.setChecked(internalDebeadingButton.isSelected());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the material picker counts; a missing id defaults to -1 and is
        // ignored.
        if (requestCode == MATERIAL_RESULT && resultCode == RESULT_OK) {
            int materialId = data.getIntExtra("pipeMaterialId", -1);
            if (materialId >= 0) {
                AsahiPipeMaterial pipeMaterial = AsahiPipeMaterialService.findById(materialId);
                if (pipeMaterial != null && pipeMaterial.getMaterialName() != null) {
                    innerPipeSize = AppPrefs.getPipeSize(true, false);
                    outerPipeSize = AppPrefs.getPipeSize(false, false);
                    // The name goes on both records and is saved only when it differs, ignoring
                    // case. The onResumeInternal call that follows then checks sizes against the
                    // new material.
                    if (ScUtils.isBlank(innerPipeSize.getMaterial()) ||
                            !innerPipeSize.getMaterial().equalsIgnoreCase(pipeMaterial.getMaterialName())) {
                        innerPipeSize.setMaterial(pipeMaterial.getMaterialName());
                        AppPrefs.setInnerPipeSize(innerPipeSize);
                    }
                    if (outerPipeSize != null && (ScUtils.isBlank(outerPipeSize.getMaterial()) ||
                            !outerPipeSize.getMaterial().equalsIgnoreCase(pipeMaterial.getMaterialName()))) {
                        outerPipeSize.setMaterial(pipeMaterial.getMaterialName());
                        AppPrefs.setPipeSize(outerPipeSize);
                    }
                }
            }

        }
    }
}
