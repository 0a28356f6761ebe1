/*
 * Lets the user view and edit one text setting chosen by the "nameType" intent extra: a project,
 * procedure, weld, variation, jobsite or area name, a pyrometer serial, or by default the job
 * name. onCreateInternal reads the extra once into nameType, then picks the title, subtitle, field
 * label and current value from AppPrefs for that kind. onClick uses the same nameType to choose
 * which AppPrefs setter receives the trimmed text, then finishes with RESULT_OK. Both switches
 * must list the same cases, or a value loaded from one setting would be saved into another.
 */
package com.renviren.datalogger6;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renviren.datalogger6.util.AppPrefs;

/*
    Actvity for entering the various name fields - project name, procedure name, weld name, variation name or jobsite name.

    Not specific to just jobsite because we're reusing this activity just with different labels depending what the user clicked.
*/
public class JobNameActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Holds the value being edited; it is filled from AppPrefs in onCreateInternal and read back,
     * trimmed, in onClick.
     */
    private EditText jobNameText;
    private TextView jobNameLabel;
    /**
     * The kind of name requested by the caller. It is never null after onCreateInternal, because a
     * missing extra becomes an empty string that falls to the default case in both switches.
     */
    private String nameType;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {

        super.onCreateInternal(savedInstanceState);
        // The layout must be set before the findViewById lookups below, which would otherwise
        // return null.
        setContentView(R.layout.activity_job_name);

        // These are the defaults for the generic job name; the switch below overwrites them for
        // each recognised kind.
        titleView.setText(R.string.job_name);
        subtitleView.setText(R.string.enter_job_name);
        buttonLeft.setText(R.string.cancel);
        buttonRight.setText(R.string.save);
        // Only the right button gets this activity as its listener, so onClick reacts only to it.
        buttonRight.setOnClickListener(this);

        jobNameText = (EditText)findViewById(R.id.jobNameText);
        jobNameLabel = (TextView)findViewById(R.id.jobNameLabel);

        // A switch on a null String throws NullPointerException, so a missing extra is replaced by
        // "" before either switch uses it.
        nameType = getIntent().getStringExtra("nameType");

        if (nameType == null)
            nameType = "";

        // If the layout has no text field, the title stays at its defaults and no value is loaded.
        if (jobNameText != null)
        {
            switch(nameType)
            {
                case "projectName":
                    titleView.setText(R.string.project_name);
                    subtitleView.setText(R.string.enter_project_name);
                    jobNameText.setText(AppPrefs.getJobName());
                    jobNameLabel.setText(R.string.project_name);
                    break;

                case "procedureName":
                    titleView.setText(R.string.procedure_name);
                    subtitleView.setText(R.string.enter_procedure_name);
                    jobNameText.setText(AppPrefs.getProcedureName());
                    jobNameLabel.setText(R.string.procedure_name);
                    break;

                case "pyrometerSerial":
                    titleView.setText(R.string.pyrometer_serial);
                    subtitleView.setText(R.string.enter_pyrometer_serial);
                    jobNameText.setText(AppPrefs.getPyrometerSerial());
                    jobNameLabel.setText(R.string.pyrometer_serial);
                    break;

                // Shares the project name setting: it shows and stores the same value as
                // "projectName", under the same labels.
                case "ptestName":
                    titleView.setText(R.string.project_name);
                    subtitleView.setText(R.string.enter_project_name);
                    jobNameText.setText(AppPrefs.getJobName());
                    jobNameLabel.setText(R.string.project_name);
                    break;

                case "weldName":
                    titleView.setText(R.string.weld_name);
                    subtitleView.setText(R.string.enter_weld_name);
                    jobNameText.setText(AppPrefs.getWeldName());
                    jobNameLabel.setText(R.string.weld_name);
                    break;

                case "variationName":
                    titleView.setText(R.string.variation_name);
                    subtitleView.setText(R.string.enter_variation_name);
                    jobNameText.setText(AppPrefs.getVariationName());
                    jobNameLabel.setText(R.string.variation_name);
                    break;

                case "jobsiteName":
                    titleView.setText(R.string.jobsite_name);
                    subtitleView.setText(R.string.enter_jobsite_name);
                    jobNameText.setText(AppPrefs.getJobsiteName());
                    jobNameLabel.setText(R.string.jobsite_name);
                    break;

                case "areaName":
                    titleView.setText(R.string.area_name);
                    subtitleView.setText(R.string.enter_area_name);
                    jobNameText.setText(AppPrefs.getAreaName());
                    jobNameLabel.setText(R.string.area_name);
                    break;

                // Covers "" and any unknown key by editing the job name setting; for example, an
                // intent without the extra opens the job name screen.
                default:
                    titleView.setText(R.string.job_name);
                    subtitleView.setText(R.string.enter_job_name);
                    jobNameText.setText(AppPrefs.getJobName());
                    jobNameLabel.setText(R.string.job_name);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Compares ids rather than instances, so a view that shares buttonRight's id also triggers
        // the save.
        if (v.getId() == buttonRight.getId())
        {
            // Must mirror the switch in onCreateInternal so the value is saved to the setting it
            // was loaded from. Text is trimmed, so "  A1 " is saved as "A1", and blank input is
            // stored as an empty string rather than rejected.
            switch(nameType)
            {
                case "projectName":
                    AppPrefs.setJobName(jobNameText.getText().toString().trim());
                    break;

                case "procedureName":
                    AppPrefs.setProcedureName(jobNameText.getText().toString().trim());
                    break;

                case "pyrometerSerial":
                    AppPrefs.setPyrometerSerial(jobNameText.getText().toString().trim());
                    break;

                case "ptestName":
                    AppPrefs.setJobName(jobNameText.getText().toString().trim());
                    break;

                case "weldName":
                    AppPrefs.setWeldName(jobNameText.getText().toString().trim());
                    break;

                case "variationName":
                    AppPrefs.setVariationName(jobNameText.getText().toString().trim());
                    break;

                case "jobsiteName":
                    AppPrefs.setJobsiteName(jobNameText.getText().toString().trim());
                    break;

                case "areaName":
                    AppPrefs.setAreaName(jobNameText.getText().toString().trim());
                    break;

                default:
                    AppPrefs.setJobName(jobNameText.getText().toString().trim());
                    break;
            }

            // No result data is returned; the caller only learns that a save happened.
            setResult(RESULT_OK, null);
            finish();
        }
    }
}
