/*
 * Runs the fusion-process setup screen, where the user picks fusion type, specification, TR-33
 * cool factor, coach level and the dummy-joint and reduced-cooling flags before moving on to the
 * setup checklist or setup photo step. onCreateInternal wires the buttons and adjusts stored
 * preferences for the machine kind (manual, electrofusion, UGSI mode). onResumeInternal then
 * rebuilds which controls are visible and enabled from AppPrefs each time the screen comes back.
 * onClick either flips a flag in AppPrefs or opens a picker with a request code. Every selection
 * lives in AppPrefs, so pickers write there and onActivityResult only refreshes labels.
 */
package com.renviren.datalogger6;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.renviren.datalogger6.model.PipePressure;
import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.dao.EfSpecification;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.dao.FusionSpecification;
import com.renviren.datalogger6.model.data.dao.FusionType;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.service.AsahiMasterService;
import com.renviren.datalogger6.model.data.service.FusionSpecificationService;
import com.renviren.datalogger6.model.data.service.FusionTypeService;
import com.renviren.datalogger6.model.data.service.PipeMaterialService;
import com.renviren.datalogger6.model.data.service.PvcPipeMaterialService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.ScUtils;

import java.text.DecimalFormat;

/**
 * Screen activity whose state is almost entirely in AppPrefs; the only state it keeps itself is
 * isElectrofusionMachine and the alignment dialog, plus view references looked up once in
 * onCreateInternal.
 */
public class FusionProcessActivity extends BaseActivity implements View.OnClickListener {

    private Button fusionTypeButton = null;
    private Button specificationButton = null;
    private Button tr33FactorButton = null;
    private Button coachLevelButton = null;
    private Button alignmentButton = null;

    private TextView fusionTypeTextView = null;
    private TextView specNameTextView = null;
    private TextView tr33FactorName = null;
    private TextView coachLevelText = null;

    /**
     * Dummy-joint toggle; it gets its click listener only in onResumeInternal, and only when the
     * coach-level rules there make it visible.
     */
    private ToggleButton dummyJointButton;
    private TextView dummyJointLabel = null;


    /**
     * Spacer, label and toggle for reduced cooling are shown or hidden together in
     * onResumeInternal.
     */
    private Space reducedCoolingSpacer = null;

    private TextView reducedCoolingLabel = null;
    private ToggleButton reducedCoolingButton = null;

    /**
     * Set once in onCreateInternal from the stored machine and read by onResumeInternal, onClick
     * and onActivityResult to choose between EfSpecification and FusionSpecification as the
     * specification source.
     */
    private boolean isElectrofusionMachine = false;

    /**
     * Request codes that tell results apart in onActivityResult; COOL_FACTOR_RESULT and
     * COACH_LEVEL_RESULT get no handling there and rely on onResumeInternal, which runs on return
     * and rereads AppPrefs.
     */
    static final int FUSIONTYPE_RESULT = 1;
    static final int SPEC_RESULT = 2;
    static final int COOL_FACTOR_RESULT = 3;
    static final int SETUP_PIC_RESULT = 4;
    static final int COACH_LEVEL_RESULT = 5;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_fusion_process);

        titleView.setText(R.string.fusion_process);
        subtitleView.setText(R.string.tap_below_set_values);

        buttonLeft.setText(R.string.back);

        buttonRight.setText(R.string.next);
        buttonRight.setOnClickListener(this);

        fusionTypeButton = (Button)findViewById(R.id.fusionTypeButton);
        specificationButton = (Button)findViewById(R.id.specificationButton);
        tr33FactorButton = (Button)findViewById(R.id.tr33FactorButton);
        coachLevelButton = (Button)findViewById(R.id.coachLevelButton);
        alignmentButton = (Button)findViewById(R.id.alignmentButton);

        reducedCoolingSpacer = (Space)findViewById(R.id.reducedCoolingSpacer);

        reducedCoolingLabel = (TextView)findViewById(R.id.reducedCoolingLabel);
        reducedCoolingButton = (ToggleButton)findViewById(R.id.reducedCoolingButton);
        // Each listener is guarded by a null check, so a layout without that view still loads;
        // onClick itself compares IDs without such checks.
        if(reducedCoolingButton != null) {
            reducedCoolingButton.setOnClickListener(this);
        }

        fusionTypeTextView = (TextView) findViewById(R.id.fusionType);
        specNameTextView = (TextView) findViewById(R.id.specName);
        tr33FactorName = (TextView) findViewById(R.id.tr33FactorName);
        coachLevelText = (TextView) findViewById(R.id.coachLevelText);

        dummyJointButton = (ToggleButton)findViewById(R.id.dummyJointButton);
        dummyJointLabel = (TextView)findViewById(R.id.dummyJointLabel);

        if(fusionTypeButton != null) {
            fusionTypeButton.setOnClickListener(this);
        }
        if(specificationButton != null) {
            specificationButton.setOnClickListener(this);
        }
        if(tr33FactorButton != null) {
            tr33FactorButton.setOnClickListener(this);
        }
        if(coachLevelButton != null) {
            coachLevelButton.setOnClickListener(this);
        }
        if(alignmentButton != null) {
            alignmentButton.setOnClickListener(this);
            // The alignment button starts hidden; onResumeInternal shows it only when
            // AppState.useNextgenMachine() is true.
            alignmentButton.setVisibility(View.GONE);
        }

        MyMachine myMachine = AppPrefs.getMyMachine();

        // A manual machine outside a pressure test needs the stored pipe pressure reset with IFP
        // switched off.
        boolean useIfpFusionParams = false;
        if(!isPressureTest && myMachine != null) {
            if(myMachine.isManualMachine()) {
                useIfpFusionParams = true;
            }
        }

        // Electrofusion handling applies only when the inherited isPressureTest flag is false and
        // the stored machine reports itself as an EF machine; with no stored machine it stays
        // false.
        isElectrofusionMachine = false;
        if(!isPressureTest && myMachine != null) {
            if(myMachine.isEfMachine()) {
                isElectrofusionMachine = true;
            }
        }

        if(useIfpFusionParams){
            // make sure IFP Fusion pressure is not set
            PipePressure pipePressure = new PipePressure();
            pipePressure.setIfp(false);
            AppPrefs.setPipePressure(pipePressure);
        }

        // Force specs for ugsi mode
        if(AppPrefs.isUgsiMode()) {

            // In UGSI mode the BUTT type and UGSI spec are forced, each only if the lookup finds
            // it, and the screen jumps straight to the setup photo step; onActivityResult finishes
            // this activity when that step returns, and the return skips all machine handling
            // below.
            FusionType fusionType = FusionTypeService.findByName("BUTT");

            if(fusionType != null) {
                AppPrefs.setFusionTypeID(fusionType.getId());
            }

            FusionSpecification fusionSpecification = FusionSpecificationService.findByName("UGSI");

            if(fusionSpecification != null) {
                AppPrefs.setSpecID(fusionSpecification.getId());
            }

            Intent setupPhotoIntent = new Intent(this, SetupPhotoActivity.class);
            setupPhotoIntent.setAction(android.content.Intent.ACTION_VIEW);
            startActivityForResult(setupPhotoIntent, SETUP_PIC_RESULT);
            return;
        }

        // Before forcing ELECTROFUSION, the current non-EF type is saved as the default so it can
        // be restored later. Example: current type 3, EF type 7, default not 7, so the default
        // becomes 3 and the current type becomes 7. If the default already equals the EF ID,
        // nothing is saved.
        if(isElectrofusionMachine) {
            FusionType fusionType = FusionTypeService.findByName("ELECTROFUSION");
            if(fusionType != null) {

                if(!AppPrefs.getDefaultFusionTypeID().equals(fusionType.getId())) {

                    int oldFusionTypeID = AppPrefs.getFusionTypeID();

                    if(oldFusionTypeID != fusionType.getId()) {
                        AppPrefs.setDefaultFusionTypeID(oldFusionTypeID);
                    }
                }

                AppPrefs.setFusionTypeID(fusionType.getId());
            }

        } else {

            // On a non-EF machine with the inherited isElectrofusion flag set, the saved default
            // type is restored. If that default is itself the EF type, it is first replaced by ID
            // 1. Example: default 7 equals EF ID 7, so default and current both become 1.
            if(isElectrofusion) {
                FusionType fusionType = FusionTypeService.findByName("ELECTROFUSION");

                if (AppPrefs.getDefaultFusionTypeID().equals(fusionType.getId())) {
                    AppPrefs.setDefaultFusionTypeID(1);
                }

                AppPrefs.setFusionTypeID(AppPrefs.getDefaultFusionTypeID());
            }

            FusionSpecification fusionSpecification = AppPrefs.getFusionSpecification();

            if(fusionSpecification != null) {
                // A stored UGSI spec outside UGSI mode, or an ASAHI_AMERICA spec while the Asahi
                // feature is off, is replaced by BUTT_ASTM_F2620_20, or by spec ID 0 when that
                // lookup fails. Fuse-to then goes back to "same", the pipe material is rechecked
                // and the pipe pressure is reset.
                if(fusionSpecification.getSpecName().equals("UGSI") ||
                        (!AppPrefs.isDlFeatureAsahiEnabled()
                                && fusionSpecification.getSpecName().equals("ASAHI_AMERICA")))  {

                    fusionSpecification = FusionSpecificationService.findByName("BUTT_ASTM_F2620_20");

                    if(fusionSpecification != null) {
                        AppPrefs.setSpecID(fusionSpecification.getId());
                    } else {
                        AppPrefs.setSpecID(0);
                    }

                    AppPrefs.setFuseTo("same");

                    // reset pipe material if needed
                    PipeSize pipeSize = AppPrefs.getPipeSize(false, false);
                    if (pipeSize != null) {
                        Object pipeMaterial = null;

                        String material = pipeSize.getMaterial();
                        // The material is looked up in the PVC table in UGSI mode and in the
                        // general pipe-material table otherwise; a blank material is never looked
                        // up and counts as not found.
                        if (ScUtils.isNonBlank(material)) {

                            if(AppPrefs.isUgsiMode()) {
                                pipeMaterial = PvcPipeMaterialService.findByName(material);
                            } else {
                                pipeMaterial = PipeMaterialService.findByName(material);
                            }
                        }

                        // When the material is blank or unknown, size, units, wall thickness and
                        // material are cleared, and the same cleared object is stored as both
                        // primary and secondary pipe size, so the user must pick the pipe again.
                        if (pipeMaterial == null) {
                            pipeSize.setMaterial(null);
                            pipeSize.setPipeSize(0.0);
                            pipeSize.setPipeUnits(null);
                            pipeSize.setPipeWt(0.0);
                            pipeSize.setPipeWtUnit(null);
                            AppPrefs.setPipeSize(pipeSize);
                            AppPrefs.setSecondaryPipeSize(pipeSize);
                        }
                    }

                    PipePressure pipePressure = new PipePressure();
                    AppPrefs.setPipePressure(pipePressure);
                }
            }
        }
    }

    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();

        // For dual containment, the stored spec must be one of the rows listed by
        // getCursorAll(true); if findPositionInCursor finds no position for it, the spec switches
        // to OTHER. The cursor is closed right after the lookup, before any early exit can skip
        // it.
        if(isDualContainment) {

            Cursor cursor = FusionSpecificationService.getCursorAll(true);
            Integer selectedSpecId = AppPrefs.getSpecID();
            Integer position = FusionSpecificationService.findPositionInCursor(cursor, selectedSpecId);
            if(cursor != null) {
                cursor.close();
            }
            if(position == null) {
                FusionSpecification fusionSpecification = FusionSpecificationService.findByName("OTHER");
                if(fusionSpecification != null) {
                    AppPrefs.setSpecID(fusionSpecification.getId());
                }
            }
        }

        // The F2620 fallback is used only for the visibility decisions and label in this method;
        // it is not written back to AppPrefs.
        FusionSpecification fusionSpecification = AppPrefs.getFusionSpecification();
        if(fusionSpecification == null) {
            fusionSpecification = FusionSpecificationService.findByName("BUTT_ASTM_F2620_20");
        }

        boolean allowReducedCooling = AppPrefs.getAllowReducedCooling();

        // The reduced-cooling toggle appears only when the preference allows it and the spec
        // reports isASTMWithoutOC().
        boolean showReducedCooling = allowReducedCooling && fusionSpecification.isASTMWithoutOC();

        boolean showCoachLevelText = false;

        // TR-33 controls are hidden on every resume and shown again further down only for a
        // PPI_TR_33 spec in special mode.
        tr33FactorButton.setVisibility(View.GONE);
        tr33FactorName.setVisibility(View.GONE);

        // On nextgen machines, UGSI mode forces COACH_FUSION and hides the coach controls;
        // otherwise the stored level picks the label: 0 shows the level-1 string, 1 shows level 3
        // and 2 shows level 2. Levels 1 and 2 enable the dummy-joint toggle only for UK
        // specifications. Any other value leaves the previous label text.
        if (AppState.useNextgenMachine()) {
            if (AppPrefs.isUgsiMode()) {
                AppPrefs.setCoachLevel(AppState.COACH_FUSION);
                coachLevelButton.setVisibility(View.GONE);
                coachLevelText.setVisibility(View.GONE);
                showCoachLevelText = false;
            } else {
                coachLevelButton.setVisibility(View.VISIBLE);
                coachLevelText.setVisibility(View.VISIBLE);
                int coachLevel = AppPrefs.getCoachLevel();
                switch (coachLevel) {
                    case 0:
                        String coachLevelDisplay = getString(R.string.coach_level_1);
                        // When the carriage reports three-jaw mode active, a second line naming
                        // that mode is added under the level-1 label.
                        if (cbManager.getCarriageState() != null && cbManager.getCarriageState().getThreeJawActive()) {
                            coachLevelDisplay = coachLevelDisplay + "\n (" + getString(R.string.three_jaw_mode) + ")";
                        }
                        coachLevelText.setText(coachLevelDisplay);
                        break;
                    case 1:
                        coachLevelText.setText(R.string.coach_level_3);
                        showCoachLevelText = fusionSpecification.isUKSpecification();
                        break;
                    case 2:
                        coachLevelText.setText(R.string.coach_level_2);
                        showCoachLevelText = fusionSpecification.isUKSpecification();
                        break;
                }
            }

            alignmentButton.setVisibility(View.VISIBLE);
        } else {
            coachLevelButton.setVisibility(View.GONE);
            coachLevelText.setVisibility(View.GONE);
            alignmentButton.setVisibility(View.GONE);
        }

        if(showCoachLevelText) {
            dummyJointButton.setVisibility(View.VISIBLE);
            dummyJointLabel.setVisibility(View.VISIBLE);

            // Selected state mirrors the stored flag and checked state mirrors selected, so the
            // toggle's look and the preference agree on entry.
            boolean itsDummy = AppPrefs.getDummyJointFlag();
            dummyJointButton.setSelected(itsDummy);
            dummyJointButton.setChecked(dummyJointButton.isSelected());
            dummyJointButton.setOnClickListener(this);

        } else {
            dummyJointButton.setVisibility(View.GONE);
            dummyJointLabel.setVisibility(View.GONE);
        }

        if(showReducedCooling) {
            reducedCoolingSpacer.setVisibility(View.VISIBLE);
            reducedCoolingButton.setVisibility(View.VISIBLE);
            reducedCoolingLabel.setVisibility(View.VISIBLE);
            boolean itsReduced = AppPrefs.getReducedCoolingFlag();
            reducedCoolingButton.setSelected(itsReduced);
            reducedCoolingButton.setChecked(reducedCoolingButton.isSelected());
            reducedCoolingButton.setOnClickListener(this);
        } else {
            reducedCoolingSpacer.setVisibility(View.GONE);
            reducedCoolingButton.setVisibility(View.GONE);
            reducedCoolingLabel.setVisibility(View.GONE);
        }

        boolean useSidewall = false;

        // A machine whose name contains "sidewinder" in any letter case forces the SIDEWALL type
        // and locks the type button; an EF machine forces ELECTROFUSION the same way. If the
        // forced type's lookup fails, the button keeps its previous enabled state.
        FusionMachine fusionMachine = AppPrefs.getFusionMachine();
        if(fusionMachine != null) {
            if(fusionMachine.getMachineName() != null) {
                if(fusionMachine.getMachineName().toLowerCase().contains("sidewinder")) {
                    useSidewall = true;
                }
            }
        }

        if(useSidewall) {

            FusionType fusionType = FusionTypeService.findByName("SIDEWALL");
            if(fusionType != null) {
                AppPrefs.setFusionTypeID(fusionType.getId());
                fusionTypeButton.setEnabled(false);
            }
        } else {

            if(isElectrofusionMachine) {
                FusionType fusionType = FusionTypeService.findByName("ELECTROFUSION");
                if(fusionType != null) {
                    AppPrefs.setFusionTypeID(fusionType.getId());
                    fusionTypeButton.setEnabled(false);
                }
            } else {
                fusionTypeButton.setEnabled(true);
            }
        }

        if(fusionTypeTextView != null) {
            fusionTypeTextView.setText(AppPrefs.getFusionTypeDescription());
        }

        FusionType fusionType = AppPrefs.getFusionType();
        // A SIDEWALL type forces the OTHER spec and locks the spec button; the local variable is
        // switched too, so the label set below shows OTHER at once.
        if(fusionType != null && fusionType.getTypeName().equals("SIDEWALL")) {
            specificationButton.setEnabled(false);
            FusionSpecification otherSpecification = FusionSpecificationService.findByName("OTHER");
            if(otherSpecification != null) {
                AppPrefs.setSpecID(otherSpecification.getId());
                fusionSpecification = otherSpecification;
            }
        } else {
            specificationButton.setEnabled(true);
        }

        // EF machines label the EF specification and skip the TR-33 handling, which only applies
        // to fusion specifications.
        if(isElectrofusionMachine) {
            EfSpecification efSpecification = AppPrefs.getEfSpecification();
            if(efSpecification != null) {

                if(specNameTextView != null) {
                    specNameTextView.setText(efSpecification.getDescription());
                }
            }
        } else if(fusionSpecification != null) {

            if(specNameTextView != null) {
                specNameTextView.setText(fusionSpecification.getDescription());
            }

            // TR-33 handling for cool factor
            if(fusionSpecification.getSpecName() != null) {
                // For PPI_TR_33 in special mode, the cool factor is shown, e.g. 45 becomes "45 "
                // plus the description, all upper-cased; DecimalFormat "##" prints it with no
                // decimals. Outside special mode the factor is reset to 60 on every resume.
                if(fusionSpecification.getSpecName().equals("PPI_TR_33")) {

                    if(AppPrefs.getSpecialMode()) {
                        tr33FactorButton.setVisibility(View.VISIBLE);
                        tr33FactorName.setVisibility(View.VISIBLE);

                        Integer coolFactor = AppPrefs.getTr33CoolFactor();
                        DecimalFormat f = new DecimalFormat("##");
                        StringBuilder bldr = new StringBuilder(f.format(coolFactor));
                        bldr.append(" ");
                        bldr.append(getString(R.string.tr33_cool_factor_desc));
                        String coolFactorDescription = bldr.toString();

                        tr33FactorName.setText(coolFactorDescription.toUpperCase());
                    } else {
                        AppPrefs.setTr33CoolFactor(60);
                    }

                }
            }
        }
    }

    @Override
    protected void onPauseInternal() {
        super.onPauseInternal();
        // The alignment dialog is dismissed when the screen pauses but the field keeps the object,
        // so showStatusDialog can reuse it later.
        if (alertDialog1 != null) {
            alertDialog1.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dropped only if it is still showing; any exception from dismissing during
        // destruction is ignored.
        try {
            if ((alertDialog1 != null) && alertDialog1.isShowing()) {
                alertDialog1.dismiss();
                alertDialog1 = null;
            }
        } catch (Exception e) {
            // doesn't really matter
        }
    }

    @Override
    protected void updateUi() {
        super.updateUi();

        // updated UI specific for CB Manager
        if (cbManager != null && AppState.useNextgenMachine()) {
            if (cbManager.getCarriageState() != null) {
                if (cbManager.isAlignmentCheckActive()) {
                    alignmentButton.setEnabled(false);
                    alignmentButton.setSelected(false);
                } else {
                    alignmentButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks are routed by comparing view IDs; Back just finishes, leaving every choice
        // already saved in AppPrefs.
        if(v.getId() == buttonLeft.getId()) {
            finish();

        } else if(v.getId() == buttonRight.getId()) {
            // Validation keeps at most one error ID. The Asahi machine check runs after the
            // specification check and, when it fails, its message replaces any earlier one; it
            // never runs when the fusion specification is null.
            Integer errorStringID = null;

            if(AppPrefs.getFusionType() == null) {
                errorStringID = R.string.please_select_fusion_type;
            } else {
                if(isElectrofusionMachine) {
                    if(AppPrefs.getEfSpecification() == null) {
                        errorStringID = R.string.please_select_fusion_specification;
                    }
                } else if(AppPrefs.getFusionSpecification() == null) {
                    errorStringID = R.string.please_select_fusion_specification;
                }

                FusionSpecification fusionSpecification = AppPrefs.getFusionSpecification();
                if(fusionSpecification != null) {
                    if(fusionSpecification.getSpecName() != null) {
                        if(fusionSpecification.getSpecName().equals("ASAHI_AMERICA")) {

                            boolean dual = false;
                            FusionType checkType = AppPrefs.getFusionType();
                            // The weld is treated as dual when the inherited isFusionType flag is
                            // set and the type name is DUAL; 1 or 0 is passed with the machine to
                            // AsahiMasterService.list, and an empty result blocks moving on.
                            if(isFusionType && checkType.getTypeName().equals("DUAL")) {
                                dual = true;
                            }

                            FusionMachine myFusionMachine = AppPrefs.getFusionMachine();
                            if(AsahiMasterService.list(myFusionMachine, (dual ? 1 : 0), null, null, null).size() <= 0) {
                                errorStringID = R.string.no_weld_options_exist_for_selected_machine;
                            }
                        }
                    }
                }
            }

            // On any validation error a dialog is shown and the screen stays open.
            if(errorStringID != null) {
                showDialogOk(R.string.please_enter_process_information, errorStringID);
                return;
            }

            // For non-EF machines, a spec name ending in "_OC" clears the stored MCOC temperatures
            // before moving on; validation above has already ensured the spec is not null here.
            if(!isElectrofusionMachine) {
                FusionSpecification specification = AppPrefs.getFusionSpecification();

                if (specification.getSpecName().endsWith("_OC"))
                {
                    AppPrefs.clearMcocTemperatures();
                }
            }

            Intent processActivity = null;

            // UGSI mode always goes to the setup photo. Otherwise the checklist screen is used
            // when the matching checklist preference is on (setup checklist for non-EF, EF setup
            // checklist for EF), else the photo screen; no result is awaited.
            if(AppPrefs.isUgsiMode()) {
                processActivity = new Intent(this, SetupPhotoActivity.class);
            } else {

                boolean isngChecklistFusion = false;
                if (!isElectrofusionMachine) {
                    if (AppPrefs.getSetupChecklist()) {
                        isngChecklistFusion = true;
                    }
                } else if(isElectrofusionMachine && AppPrefs.getEfSetupChecklist()) {
                    isngChecklistFusion = true;
                }

                if (isngChecklistFusion) {
                    processActivity = new Intent(this, SetupChecklistActivity.class);
                } else {
                    processActivity = new Intent(this, SetupPhotoActivity.class);
                }
            }

            processActivity.setAction(android.content.Intent.ACTION_VIEW);
            startActivity(processActivity);

        } else if(v.getId() == fusionTypeButton.getId()) {
            Intent fusionTypeActivity = new Intent(this, FusionTypeActivity.class);
            fusionTypeActivity.setAction(android.content.Intent.ACTION_VIEW);
            startActivityForResult(fusionTypeActivity, FUSIONTYPE_RESULT);

        } else if(v.getId() == reducedCoolingButton.getId()) {
            // The selected state, not the toggle's own checked flip, decides the new value;
            // checked is then forced to match it and the result is saved.
            boolean currentSelected = reducedCoolingButton.isSelected();

            reducedCoolingButton.setSelected(!currentSelected);
            reducedCoolingButton.setChecked(reducedCoolingButton.isSelected());

            AppPrefs.setReducedCoolingFlag(reducedCoolingButton.isSelected());
        } else if(v.getId() == specificationButton.getId()) {
            Intent specActivity;

            // EF machines use a different specification picker, but both return under SPEC_RESULT
            // and onActivityResult picks the matching description.
            if(isElectrofusionMachine) {
                specActivity = new Intent(this, EfSpecActivity.class);
            } else {
                specActivity = new Intent(this, FusionSpecActivity.class);
            }

            specActivity.setAction(android.content.Intent.ACTION_VIEW);
            startActivityForResult(specActivity, SPEC_RESULT);
        } else if(v.getId() == tr33FactorButton.getId()) {
            Intent coolFactorActivity = new Intent(this, CoolFactorActivity.class);
            coolFactorActivity.setAction(android.content.Intent.ACTION_VIEW);
            startActivityForResult(coolFactorActivity, COOL_FACTOR_RESULT);
        } else if(v.getId() == coachLevelButton.getId()) {

            Intent coachLevelActivity = new Intent(this, CoachLevelActivity.class);
            coachLevelActivity.setAction(android.content.Intent.ACTION_VIEW);
            startActivityForResult(coachLevelActivity, COACH_LEVEL_RESULT);
        } else if (v.getId() == alignmentButton.getId()) {
            // Alignment type 1 is sent when this button is tapped; requestAlignmentComplete sends
            // type 0 when the dialog's stop button is pressed.
            if (cbManager != null && AppState.useNextgenMachine()) {
                final int alignmentType = 1;
                cbManager.sendAlignmentCheckNotify(null, alignmentType);
            }
        } else if(v.getId() == dummyJointButton.getId()) {
            // Same selected-then-checked mirroring as the reduced-cooling toggle, saved as the
            // dummy-joint flag.
            boolean currentSelected = dummyJointButton.isSelected();

            dummyJointButton.setSelected(!currentSelected);
            dummyJointButton.setChecked(dummyJointButton.isSelected());

            AppPrefs.setDummyJointFlag(dummyJointButton.isSelected());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Results only refresh labels from AppPrefs, because the picker screens store the choices
        // there themselves. A cancelled pick leaves the label unchanged.
        super.onActivityResult(requestCode, resultCode, intent);

        // Check which request we're responding to
        if (requestCode == FUSIONTYPE_RESULT) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                fusionTypeTextView.setText(AppPrefs.getFusionTypeDescription());
            }
        } else if (requestCode == SPEC_RESULT) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {

                if(isElectrofusionMachine) {
                    specNameTextView.setText(AppPrefs.getEfSpecDescription());
                } else {
                    specNameTextView.setText(AppPrefs.getSpecDescription());
                }
            }
        } else if (requestCode == SETUP_PIC_RESULT) {
            // When the UGSI setup-photo step returns, this screen finishes whatever the result
            // code, so the user goes back past it.
            if (AppPrefs.isUgsiMode()) {
                finish();
            }
        }
    }

    //region Verify alignment dialog functions

    private AlertDialog alertDialog1 = null;

    /**
     * Builds the alignment dialog once and reuses it afterwards. A non-null statusText replaces
     * the message, and showDialog decides between show and hide. Nothing happens while the
     * activity is finishing. The message text size is set after show() because the message view is
     * only found once the dialog is shown.
     */
    private void showStatusDialog(final String statusText,boolean showDialog) {
        Integer id = R.string.verify_alignment;
        String mydialogText = getString(R.string.verify_alignment_active);
        if (!isFinishing()) {
            if (alertDialog1 == null) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.alertDialog).
                        setIcon(R.drawable.vector_alert).
                        setMessage(mydialogText).
                        setNegativeButton(R.string.stop_verify_alignment, endAlignmentCheck);

                alertDialog1 = alertDialogBuilder.create();

                String title = getResources().getString(id);
                if (ScUtils.isNonBlank(title)) {
                    alertDialog1.setTitle(title.toUpperCase());
                }

                // The stop button is styled in onShow because AlertDialog buttons exist only once
                // the dialog is shown: green drawable, 22dip white text and 20-pixel side margins.
                alertDialog1.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(20, 0, 20, 0);

                        Drawable greenButton = ContextCompat.getDrawable(FusionProcessActivity.this, R.drawable.vector_greenbutton);
                        Button negativeButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                        negativeButton.setBackground(greenButton);
                        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                        negativeButton.setTextColor(Color.WHITE);
                        negativeButton.setLayoutParams(params);
                    }
                });
            }

            if (statusText != null) {
                alertDialog1.setMessage(statusText);
            }

            if (showDialog) {

                alertDialog1.show();
                TextView messageText = (TextView) alertDialog1.findViewById(android.R.id.message);
                if (messageText != null) {
                    messageText.setTextSize(20);
                }
            } else {
                alertDialog1.hide();
            }
        }
    }

    /**
     * Dismisses the dialog only when its negative button is pressed.
     */
    DialogInterface.OnClickListener dragAcknowledged = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int i) {
            if (i == DialogInterface.BUTTON_NEGATIVE) {
                dialogInterface.dismiss();
            }
        }
    };

    /**
     * Stopping the check both closes the dialog and tells the carriage manager through
     * requestAlignmentComplete.
     */
    DialogInterface.OnClickListener endAlignmentCheck = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int i) {
            if (i == DialogInterface.BUTTON_NEGATIVE) {
                dialogInterface.dismiss();
                requestAlignmentComplete();
            }
        }
    };


    /**
     * Sends alignment type 0 to the carriage manager; without a manager the request is silently
     * skipped.
     */
    private void requestAlignmentComplete() {

        if (cbManager != null) {
            final int alignmentType = 0;

            cbManager.sendAlignmentCheckNotify(null, alignmentType);
        }
    }
    //endregion
}
