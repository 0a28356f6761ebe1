/*
 * Shows an edit menu for one saved joint report, identified by the "jointReportId" extra, and
 * opens the notes, completion photo or GPS screen for it. onCreateInternal loads the report and
 * finishes at once if the id is missing, not positive or not found. Each button handler then
 * starts its target screen with ACTION_EDIT and the same report id.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.service.JointReportService;

public class JointEditActivity extends BaseActivity
{
    /**
     * Stays null unless a positive id is found. The click handlers dereference it, so they rely on
     * onCreateInternal having finished the activity otherwise.
     */
    private JointReport jointReport = null;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState)
    {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_joint_edit);

        titleView.setText(R.string.edit_report);
        subtitleView.setText(R.string.tap_below_edit_report);
        buttonLeft.setText(R.string.back);
        buttonRight.setText("");
        buttonRight.setVisibility(View.GONE);

        // -1 is the fallback when the extra is absent, and the jrid > 0 check also rejects 0.
        int jrid = getIntent().getIntExtra("jointReportId", -1);
        if (jrid > 0)
            jointReport = JointReportService.findById(jrid);

        // Failed to retrieve object from DB.
        if (jointReport == null)
            finish();
    }

    public void jointNotesButtonClick(View v)
    {
        // Open JointNotesActivity passing in the joint report ID.
        Intent intent = new Intent(this, JointNotesActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("jointReportId", jointReport.getId());
        startActivity(intent);
    }

    public void jointPicturesButtonClick(View v)
    {
        // Open CompletionPhotoActivity passing in the joint report ID.
        Intent intent = new Intent(this, CompletionPhotoActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("jointReportId", jointReport.getId());
        startActivity(intent);
    }

    public void jointLocationButtonClick(View v)
    {
        // Open GpsActivity passing in the joint report ID.
        Intent intent = new Intent(this, GpsActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("jointReportId", jointReport.getId());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
