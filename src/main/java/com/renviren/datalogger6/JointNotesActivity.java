package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renviren.datalogger6.model.data.dao.JointNote;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.service.JointNoteService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;

import java.util.Calendar;

/**
 * Notes entry for a joint report. Without ACTION_EDIT it is a step in creating a new report and
 * Next moves on; with ACTION_EDIT it adds a note to an existing report.
 */
public class JointNotesActivity extends BaseActivity implements View.OnClickListener
{
    private JointReport jointReport = null;
    private JointNote jointNote = null;
    private boolean isAppendingNotes = false;
    private EditText notes;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {

        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_joint_notes);

        String originalNotes = getIntent().getStringExtra("originalNotes");

        titleView.setText(R.string.fusion_notes);
        subtitleView.setText(R.string.tap_add_notes);

        if (Intent.ACTION_EDIT.equals(getIntent().getAction()))
        {
            // appending notes to existing fusion.
            isAppendingNotes = true;

            buttonLeft.setText(R.string.cancel);
            buttonRight.setText(R.string.save);
            buttonRight.setOnClickListener(this);
        }
        else
        {
            // editing new joint report.
            buttonLeft.setText("");
            // In the new-report flow there is no way back: the left button is hidden, navLeftClick
            // ignores it, and onBackPressed does nothing, so Next is the only way out.
            buttonLeft.setVisibility(View.GONE);

            buttonRight.setText(R.string.next);
            buttonRight.setOnClickListener(this);
        }

        notes = (EditText)findViewById(R.id.jointNotes);

        if (notes != null)
            notes.setText(originalNotes);

        // Get joint report ID, if exists.
        int jrid = getIntent().getIntExtra("jointReportId", -1);

        // Without a valid report ID, jointNote stays null and saveNotes writes nothing.
        if (jrid > 0)
        {
            jointReport = JointReportService.findById(jrid);

            if (jointReport != null)
            {
                // Create a new joint note object to save into database, successive
                // attempts to save the note should update the same object record.
                jointNote = new JointNote();
                jointNote.setJointId(jointReport.getId());
                // The create time is milliseconds since the epoch, taken when the screen opens
                // rather than when Save is pressed.
                jointNote.setCreateTime(Calendar.getInstance().getTime().getTime());
            }
        }
    }

    @Override
    public void onResumeInternal()
    {
        super.onResumeInternal();
    }

    /**
     * Back is ignored in both modes. In append mode the left button is the way out.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    public void navLeftClick(View v)
    {
        if (isAppendingNotes)
            finish();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == buttonRight.getId())
        {
            saveNotes();

            // done adding/editing notes, exit activity.
            if (isAppendingNotes)
                finish();
            else // Navigate to next screen.
            {
                // The checklist is used only outside UGSI mode, for electrofusion, and with the
                // checklist preference on. Every other case goes to completion photos.
                Intent intent;

                // Go onto inspection checklist activity if EF.
                if (!AppPrefs.isUgsiMode() && isElectrofusion && AppPrefs.getEfInspectionChecklist())
                    intent = new Intent(this, InspectionChecklistActivity.class);
                else
                    intent = new Intent(this, CompletionPhotoActivity.class);

                intent.setAction(Intent.ACTION_VIEW);

                if (jointReport != null)
                    intent.putExtra("jointReportId", jointReport.getId());

                // This activity is not finished here, so it stays under the next screen.
                startActivity(intent);
            }
        }
    }

    private void saveNotes()
    {
        // Blank notes are not saved, and the report's resend flag is left unchanged.
        if (jointReport != null && notes != null && ScUtils.isNonBlank(notes.getText().toString()))
        {
            // Strip out any emojis or other non-printable characters before writing to db.
            jointNote.setNote(ScUtils.removeEmojiAndSymbolFromString(notes.getText().toString()));

            int id = 0;

            try
            {
                // A failed save is only logged. id stays 0, so the report is not flagged for
                // resend.
                id = JointNoteService.save(jointNote);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            if (id > 0)
            {
                jointNote.setId(id);

                // Need to update the resend flag on the joint report so the changes are synced to vault.
                jointReport.setResendVaultFlag(1);
                JointReportService.save(jointReport);
            }
        }
    }
}
