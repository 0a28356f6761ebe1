/*
 * Keeps five post-weld inspection answers as toggle buttons mirrored into AppPrefs flags, so the
 * answers outlast leaving and reopening the screen. onCreateInternal restores each button from its
 * flag and looks up the joint report named by the "jointReportId" extra. Each toggle click flips
 * its button and writes its flag at once. Next checks the flags, copies them into the
 * electrofusion row through saveInspection, and passes the same report ID on. The flags, not the
 * buttons, are what both the required check and the saved record read.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.renviren.datalogger6.model.data.dao.JointElectrofusion;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.service.JointElectrofusionService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.util.AppPrefs;

import java.util.Calendar;

/**
 * Electrofusion inspection checklist, shown after the joint notes of a new EF joint. Each answer
 * is stored in AppPrefs as it is toggled, like the setup checklist. Next writes the answers to the
 * joint's electrofusion record (the inspection block of the joint report) and goes on to the
 * completion photos. With the checklist marked required, every item must be checked first.
 */
public class InspectionChecklistActivity extends BaseActivity implements View.OnClickListener {

    /**
     * For each button the selected state is the answer; the checked state only mirrors it for
     * display.
     */
    private ToggleButton efPostAssemblyMarkedButton = null;
    private ToggleButton efPostAssemblyTrueButton = null;
    private ToggleButton efPostAssemblyUnmovedButton = null;
    private ToggleButton efPostIndicatorPinsButton = null;
    private ToggleButton efPostMoltenButton = null;

    /**
     * Stays null when no positive "jointReportId" came in; Next then saves nothing to the database
     * and passes no ID on.
     */
    private JointReport jointReport = null;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_inspection_checklist);

        titleView.setText(R.string.inspection_checklist);
        subtitleView.setText(R.string.inspection_checklist_subtitle);

        buttonLeft.setText(R.string.back);
        buttonRight.setText(R.string.next);
        buttonRight.setOnClickListener(this);

        efPostAssemblyMarkedButton = (ToggleButton) findViewById(R.id.efPostAssemblyMarkedButton);
        efPostAssemblyTrueButton = (ToggleButton) findViewById(R.id.efPostAssemblyTrueButton);
        efPostAssemblyUnmovedButton = (ToggleButton) findViewById(R.id.efPostAssemblyUnmovedButton);
        efPostIndicatorPinsButton = (ToggleButton) findViewById(R.id.efPostIndicatorPinsButton);
        efPostMoltenButton = (ToggleButton) findViewById(R.id.efPostMoltenButton);

        efPostAssemblyMarkedButton.setOnClickListener(this);
        efPostAssemblyTrueButton.setOnClickListener(this);
        efPostAssemblyUnmovedButton.setOnClickListener(this);
        efPostIndicatorPinsButton.setOnClickListener(this);
        efPostMoltenButton.setOnClickListener(this);

        // Selected is restored first from the stored flag so that checked can be copied from it
        // below, keeping both states equal from the start.
        efPostAssemblyMarkedButton.setSelected(AppPrefs.getEfPostAssemblyMarkedFlag());
        efPostAssemblyTrueButton.setSelected(AppPrefs.getEfPostAssemblyTrueFlag());
        efPostAssemblyUnmovedButton.setSelected(AppPrefs.getEfPostAssemblyUnmovedFlag());
        efPostIndicatorPinsButton.setSelected(AppPrefs.getEfPostIndicatorPinsFlag());
        efPostMoltenButton.setSelected(AppPrefs.getEfPostMoltenFlag());

        efPostAssemblyMarkedButton.setChecked(efPostAssemblyMarkedButton.isSelected());
        efPostAssemblyTrueButton.setChecked(efPostAssemblyTrueButton.isSelected());
        efPostAssemblyUnmovedButton.setChecked(efPostAssemblyUnmovedButton.isSelected());
        efPostIndicatorPinsButton.setChecked(efPostIndicatorPinsButton.isSelected());
        efPostMoltenButton.setChecked(efPostMoltenButton.isSelected());

        // Without a valid report ID the answers stay in AppPrefs only.
        int jrid = getIntent().getIntExtra("jointReportId", -1);
        if (jrid > 0) {
            jointReport = JointReportService.findById(jrid);
        }
    }

    @Override
    public void onClick(View v) {
        // The right button is Next; every other click reaching here is one of the five toggles.
        if (v.getId() == buttonRight.getId()) {
            // The check reads the stored flags, which the toggle handlers keep equal to the
            // buttons.
            if (AppPrefs.getEfInspectionChecklistRequired()
                    && (!AppPrefs.getEfPostAssemblyMarkedFlag()
                    || !AppPrefs.getEfPostAssemblyTrueFlag()
                    || !AppPrefs.getEfPostAssemblyUnmovedFlag()
                    || !AppPrefs.getEfPostIndicatorPinsFlag()
                    || !AppPrefs.getEfPostMoltenFlag())) {
                // Returning here leaves nothing saved and the screen open, so the missing items
                // can still be checked.
                showDialogOk(R.string.please_enter_information, getString(R.string.checklist_items_required));
                return;
            }

            // Runs even without a report; saveInspection then returns at once and only the
            // AppPrefs answers remain.
            saveInspection();

            Intent intent = new Intent(this, CompletionPhotoActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // Without a report the next screen gets no "jointReportId" extra at all.
            if (jointReport != null) {
                intent.putExtra("jointReportId", jointReport.getId());
            }
            startActivity(intent);
        } else if (v.getId() == efPostAssemblyMarkedButton.getId()) {
            // ToggleButton flips its own checked state before this listener runs, so checked is
            // reset from the newly toggled selected state to keep the two from drifting apart,
            // then the flag is stored.
            efPostAssemblyMarkedButton.setSelected(!efPostAssemblyMarkedButton.isSelected());
            efPostAssemblyMarkedButton.setChecked(efPostAssemblyMarkedButton.isSelected());
            AppPrefs.setEfPostAssemblyMarkedFlag(efPostAssemblyMarkedButton.isSelected());
        } else if (v.getId() == efPostAssemblyTrueButton.getId()) {
            // Same three steps as the first toggle: flip selected, copy it to checked, store the
            // flag.
            efPostAssemblyTrueButton.setSelected(!efPostAssemblyTrueButton.isSelected());
            efPostAssemblyTrueButton.setChecked(efPostAssemblyTrueButton.isSelected());
            AppPrefs.setEfPostAssemblyTrueFlag(efPostAssemblyTrueButton.isSelected());
        } else if (v.getId() == efPostAssemblyUnmovedButton.getId()) {
            efPostAssemblyUnmovedButton.setSelected(!efPostAssemblyUnmovedButton.isSelected());
            efPostAssemblyUnmovedButton.setChecked(efPostAssemblyUnmovedButton.isSelected());
            AppPrefs.setEfPostAssemblyUnmovedFlag(efPostAssemblyUnmovedButton.isSelected());
        } else if (v.getId() == efPostIndicatorPinsButton.getId()) {
            efPostIndicatorPinsButton.setSelected(!efPostIndicatorPinsButton.isSelected());
            efPostIndicatorPinsButton.setChecked(efPostIndicatorPinsButton.isSelected());
            AppPrefs.setEfPostIndicatorPinsFlag(efPostIndicatorPinsButton.isSelected());
        } else if (v.getId() == efPostMoltenButton.getId()) {
            efPostMoltenButton.setSelected(!efPostMoltenButton.isSelected());
            efPostMoltenButton.setChecked(efPostMoltenButton.isSelected());
            AppPrefs.setEfPostMoltenFlag(efPostMoltenButton.isSelected());
        }
    }

    /**
     * The joint's electrofusion record is updated in place, or made when the joint has none, with
     * the inspection flag set and each answer as 1 or 0. The report is then flagged for resending
     * so the vault copy picks up the answers.
     */
    private void saveInspection() {
        // With no report there is no joint ID to attach the answers to.
        if (jointReport == null) {
            return;
        }
        // The report's ID serves as the joint ID, both for the lookup and for a new record.
        JointElectrofusion jointElectrofusion = JointElectrofusionService.findByJointId(jointReport.getId());
        if (jointElectrofusion == null) {
            jointElectrofusion = new JointElectrofusion();
            jointElectrofusion.setJointId(jointReport.getId());
            // Milliseconds since the epoch, set only for a new record, so an existing record keeps
            // its first create time.
            jointElectrofusion.setCreateTime(Calendar.getInstance().getTime().getTime());
        }
        // Marks the checklist as filled in even when some answers are no; for example, only marked
        // and molten checked gives flags 1, 0, 0, 0, 1 in the order below.
        jointElectrofusion.setInspectionChecklistFlag(1);
        jointElectrofusion.setAssemblyMarkedFlag(AppPrefs.getEfPostAssemblyMarkedFlag() ? 1 : 0);
        jointElectrofusion.setAssemblyTrueFlag(AppPrefs.getEfPostAssemblyTrueFlag() ? 1 : 0);
        jointElectrofusion.setAssemblyUnmovedFlag(AppPrefs.getEfPostAssemblyUnmovedFlag() ? 1 : 0);
        jointElectrofusion.setIndicatorPinsFlag(AppPrefs.getEfPostIndicatorPinsFlag() ? 1 : 0);
        jointElectrofusion.setMoltenFlag(AppPrefs.getEfPostMoltenFlag() ? 1 : 0);

        // The report is flagged for resending only when save returns above zero, so a save that
        // returns zero or less leaves the report untouched.
        if (JointElectrofusionService.save(jointElectrofusion) > 0) {
            jointReport.setResendVaultFlag(1);
            JointReportService.save(jointReport);
        }
    }
}
