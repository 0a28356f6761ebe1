/*
 * Collects the job details that come before a fusion or pressure-test process, then opens that
 * process screen. The mode read from AppPrefs.isUgsiMode at creation picks one of two field sets.
 * The isUgsi set has four rows (project number, pull number, project name, jobsite) and hides the
 * fifth; the other set has five rows (weld, procedure, variation, area, pyrometer serial). Each
 * row's button opens an editor screen with its own request code, and onActivityResult reads the
 * edited value back from AppPrefs to refresh that row's text. Next validates the fields in isUgsi
 * mode, then branches on the inherited pressure-test flag.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renviren.datalogger6.model.PtestDetails;
import com.renviren.datalogger6.model.data.dao.Operator;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;

public class ProjectDetailsActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * These are the request codes for the five row editors, and onActivityResult matches on them
     * to know which row's text to refresh.
     */
    static final int PROJECT1_RESULT = 11;
    static final int PROJECT2_RESULT = 12;
    static final int PROJECT3_RESULT = 13;
    static final int PROJECT4_RESULT = 14;
    static final int PROJECT5_RESULT = 15;

    private Button projectButton1 = null;
    private Button projectButton2 = null;
    private Button projectButton3 = null;
    private Button projectButton4 = null;
    private Button projectButton5 = null;
    private TextView projectText1 = null;
    private TextView projectText2 = null;
    private TextView projectText3 = null;
    private TextView projectText4 = null;
    private TextView projectText5 = null;

    /**
     * Read once in onCreateInternal. Labels, click targets and validation all follow this value,
     * so a change to the stored mode is not seen until the screen is created again.
     */
    private boolean isUgsi = false;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState)
    {
        super.onCreateInternal( savedInstanceState );
        setContentView( R.layout.activity_project_details );

        this.isUgsi = AppPrefs.isUgsiMode();

        if( this.isUgsi )
            this.titleView.setText( R.string.project_details );
        else
            this.titleView.setText( R.string.extended_job_details );

        this.subtitleView.setText( R.string.tap_below_set_values );
        this.buttonLeft.setText( R.string.back );
        this.buttonRight.setText( R.string.next );
        this.buttonRight.setOnClickListener( this );

        this.projectButton1 = (Button)findViewById( R.id.projectButton1 );
        this.projectButton2 = (Button)findViewById( R.id.projectButton2 );
        this.projectButton3 = (Button)findViewById( R.id.projectButton3 );
        this.projectButton4 = (Button)findViewById( R.id.projectButton4 );
        this.projectButton5 = (Button)findViewById( R.id.projectButton5 );

        this.projectText1 = (TextView)findViewById( R.id.projectText1 );
        this.projectText2 = (TextView)findViewById( R.id.projectText2 );
        this.projectText3 = (TextView)findViewById( R.id.projectText3 );
        this.projectText4 = (TextView)findViewById( R.id.projectText4 );
        this.projectText5 = (TextView)findViewById( R.id.projectText5 );

        if( this.isUgsi )
        {
            this.projectButton1.setText( R.string.project_number );
            this.projectButton2.setText( R.string.pull_number );
            this.projectButton3.setText( R.string.project_name );
            this.projectButton4.setText( R.string.jobsite );

            // Texts are filled from AppPrefs here, and later edits reach them only through
            // onActivityResult, since onResumeInternal adds nothing to the base behaviour.
            this.projectText1.setText( AppPrefs.getProjectNumber().toString() );
            this.projectText2.setText( AppPrefs.getPullNumber().toString() );
            this.projectText3.setText( AppPrefs.getJobName() );
            this.projectText4.setText( AppPrefs.getJobsiteName() );

            // The isUgsi set has only four fields, so the fifth row is taken out of the layout
            // with GONE.
            this.projectButton5.setVisibility( View.GONE );
            this.projectText5.setVisibility( View.GONE );
        }
        else
        {
            this.projectButton1.setText( R.string.weld_name );
            this.projectButton2.setText( R.string.procedure_name );
            this.projectButton3.setText( R.string.variation_name );
            this.projectButton4.setText( R.string.area_name );
            this.projectButton5.setText( R.string.pyrometer_serial );

            this.projectText1.setText( AppPrefs.getWeldName() );
            this.projectText2.setText( AppPrefs.getProcedureName() );
            this.projectText3.setText( AppPrefs.getVariationName() );
            this.projectText4.setText( AppPrefs.getAreaName() );
            this.projectText5.setText( AppPrefs.getPyrometerSerial() );
        }

        // All five buttons get listeners, including the hidden fifth, and onClick checks the mode
        // again before acting on it.
        this.projectButton1.setOnClickListener( this );
        this.projectButton2.setOnClickListener( this );
        this.projectButton3.setOnClickListener( this );
        this.projectButton4.setOnClickListener( this );
        this.projectButton5.setOnClickListener( this );
    }

    @Override
    protected void onResumeInternal()
    {
        super.onResumeInternal();
    }

    @Override
    public void onClick( View v )
    {
        if( v.getId() == this.buttonRight.getId() )
        {
            Integer resID = null;

            if( this.isUgsi )
            {
                // Project and pull numbers of zero or less are replaced with 1 before checking, so
                // an unset number never blocks Next; for example, 0 is stored as 1 and then
                // passes.
                if( AppPrefs.getProjectNumber().intValue() <= 0 )
                    AppPrefs.setProjectNumber( 1 );
                if( AppPrefs.getPullNumber().intValue() <= 0 )
                    AppPrefs.setPullNumber( 1 );

                // Checks run in order and only the first failure is reported: job name, then
                // jobsite name, then numbers above 9999999 (the largest seven-digit value). For
                // example, a blank job name reports enter_job_name even if the project number is
                // 10000000.
                if( ScUtils.isBlank( AppPrefs.getJobName() ) )
                    resID = R.string.enter_job_name;
                else if( ScUtils.isBlank( AppPrefs.getJobsiteName() ) )
                    resID = R.string.enter_jobsite_name;
                else if( AppPrefs.getProjectNumber().intValue() > 9999999 )
                    resID = R.string.project_number_not_valid;
                else if( AppPrefs.getPullNumber().intValue() > 9999999 )
                    resID = R.string.pull_number_not_valid;

                if( null != resID )
                {
                    // After the message is shown the screen stays put and nothing is launched.
                    showDialogOk( R.string.enter_job_information, resID );
                    return;
                }
            }

            Intent intent;
            // For a pressure test, the current operator's name is written into the stored
            // PtestDetails as the installer before PtestProcessActivity opens; otherwise the
            // fusion process screen opens.
            if( this.isPressureTest )
            {
                PtestDetails ptd = AppPrefs.getPtestDetails();
                String installer = getOperatorName();
                ptd.setInstaller( installer );
                AppPrefs.setPtestDetails( ptd );
                intent = new Intent( this, PtestProcessActivity.class );
            }
            else
            {
                intent = new Intent( this, FusionProcessActivity.class );
            }
            intent.setAction( Intent.ACTION_VIEW );
            startActivity( intent );
        }
        else if( v.getId() == this.projectButton1.getId() )
        {
            Intent intent;
            // Numeric fields open JointActivity with a numberType extra, and text fields open
            // JobNameActivity with a nameType extra; in both cases the extra names the field for
            // that row.
            if( this.isUgsi )
            {
                intent = new Intent( this, JointActivity.class );
                intent.putExtra( "numberType", "projectNumber" );
            }
            else
            {
                intent = new Intent( this, JobNameActivity.class );
                intent.putExtra( "nameType", "weldName" );
            }
            intent.setAction( Intent.ACTION_VIEW );
            startActivityForResult( intent, PROJECT1_RESULT );
        }
        else if( v.getId() == this.projectButton2.getId() )
        {
            Intent intent;
            if( this.isUgsi )
            {
                intent = new Intent( this, JointActivity.class );
                intent.putExtra( "numberType", "pullNumber" );
            }
            else
            {
                intent = new Intent( this, JobNameActivity.class );
                intent.putExtra( "nameType", "procedureName" );
            }
            intent.setAction( Intent.ACTION_VIEW );
            startActivityForResult( intent, PROJECT2_RESULT );
        }
        else if( v.getId() == this.projectButton3.getId() )
        {
            Intent intent;
            if( this.isUgsi )
            {
                intent = new Intent( this, JobNameActivity.class );
                intent.putExtra( "nameType", "projectName" );
            }
            else
            {
                intent = new Intent( this, JobNameActivity.class );
                intent.putExtra( "nameType", "variationName" );
            }
            intent.setAction( Intent.ACTION_VIEW );
            startActivityForResult( intent, PROJECT3_RESULT );
        }
        else if( v.getId() == this.projectButton4.getId() )
        {
            Intent intent;
            if( this.isUgsi )
            {
                intent = new Intent( this, JobNameActivity.class );
                intent.putExtra( "nameType", "jobsiteName" );
            }
            else
            {
                intent = new Intent( this, JobNameActivity.class );
                intent.putExtra( "nameType", "areaName" );
            }
            intent.setAction( Intent.ACTION_VIEW );
            startActivityForResult( intent, PROJECT4_RESULT );
        }
        else if( v.getId() == this.projectButton5.getId() )
        {
            // The fifth row exists only outside isUgsi mode, so in isUgsi mode a click on it does
            // nothing.
            if( this.isUgsi == false )
            {
                Intent intent = new Intent( this, JobNameActivity.class );
                intent.putExtra( "nameType", "pyrometerSerial" );
                intent.setAction( Intent.ACTION_VIEW );
                startActivityForResult( intent, PROJECT5_RESULT );
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult( requestCode, resultCode, data );
        // Only RESULT_OK refreshes a row, and the new value is read from AppPrefs rather than from
        // the returned Intent.
        if( requestCode == PROJECT1_RESULT && resultCode == RESULT_OK )
        {
            if( this.isUgsi )
                this.projectText1.setText( AppPrefs.getProjectNumber().toString() );
            else
                this.projectText1.setText( AppPrefs.getWeldName() );
        }
        else if( requestCode == PROJECT2_RESULT && resultCode == RESULT_OK )
        {
            if( this.isUgsi )
                this.projectText2.setText( AppPrefs.getPullNumber().toString() );
            else
                this.projectText2.setText( AppPrefs.getProcedureName() );
        }
        else if( requestCode == PROJECT3_RESULT && resultCode == RESULT_OK )
        {
            if( this.isUgsi )
                this.projectText3.setText( AppPrefs.getJobName() );
            else
                this.projectText3.setText( AppPrefs.getVariationName() );
        }
        else if( requestCode == PROJECT4_RESULT && resultCode == RESULT_OK )
        {
            if( this.isUgsi )
                this.projectText4.setText( AppPrefs.getJobsiteName() );
            else
                this.projectText4.setText( AppPrefs.getAreaName() );
        }
        else if( requestCode == PROJECT5_RESULT && resultCode == RESULT_OK )
        {
            if( this.isUgsi == false )
                this.projectText5.setText( AppPrefs.getPyrometerSerial() );
        }
    }

    /**
     * Returns an empty string when no operator is stored or the operator has no name, so the
     * installer set on PtestDetails is never null.
     */
    private String getOperatorName()
    {
        Operator op = AppPrefs.getOperator();
        if( op == null || op.getOperatorName() == null )
            return "";
        else
            return op.getOperatorName();
    }
}
