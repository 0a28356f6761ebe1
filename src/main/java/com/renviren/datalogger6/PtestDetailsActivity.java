/*
 * Shows five pressure-test details (building, owner, floors, project type, applications) and lets
 * each be edited on PtestInputActivity before moving on to PtestInstallationActivity. Each detail
 * button opens the input screen with a type extra naming that detail and its own request code. The
 * text views are refilled from the PtestDetails stored in AppPrefs every time the screen resumes,
 * which is how values edited on the input screen appear here when the user comes back. Next saves
 * nothing itself; it only opens the installation screen.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renviren.datalogger6.model.PtestDetails;
import com.renviren.datalogger6.util.AppPrefs;

public class PtestDetailsActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * There is one request code per detail editor, numbered 1 to 5 in the same order as the
     * buttons.
     */
    static final int BUILDING_RESULT = 1;
    static final int OWNER_RESULT = 2;
    static final int FLOORS_RESULT = 3;
    static final int TYPE_RESULT = 4;
    static final int APPL_RESULT = 5;

    private Button buildingButton = null;
    private Button ownerButton = null;
    private Button floorsButton = null;
    private Button typeButton = null;
    private Button applButton = null;
    private TextView buildingText = null;
    private TextView ownerText = null;
    private TextView floorsText = null;
    private TextView typeText = null;
    private TextView applText = null;

    /**
     * Views are looked up and wired here but filled only in onResumeInternal, so their first
     * values appear when the screen first resumes.
     */
    @Override
    protected void onCreateInternal(Bundle savedInstanceState)
    {
        super.onCreateInternal( savedInstanceState );
        setContentView( R.layout.activity_ptest_form );

        this.titleView.setText( R.string.ptest_details );
        this.subtitleView.setText( R.string.tap_below_set_values );
        this.buttonLeft.setText( R.string.back );
        this.buttonRight.setText( R.string.next );
        this.buttonRight.setVisibility( View.VISIBLE );

        this.buttonRight.setOnClickListener( this );

        this.buildingButton = (Button)findViewById( R.id.buildingButton );
        this.ownerButton = (Button)findViewById( R.id.ownerButton );
        this.floorsButton = (Button)findViewById( R.id.floorsButton );
        this.typeButton = (Button)findViewById( R.id.typeButton );
        this.applButton = (Button)findViewById( R.id.applButton );

        this.buildingButton.setOnClickListener( this );
        this.ownerButton.setOnClickListener( this );
        this.floorsButton.setOnClickListener( this );
        this.typeButton.setOnClickListener( this );
        this.applButton.setOnClickListener( this );

        this.buildingText = (TextView)findViewById( R.id.buildingText );
        this.ownerText = (TextView)findViewById( R.id.ownerText );
        this.floorsText = (TextView)findViewById( R.id.floorsText );
        this.typeText = (TextView)findViewById( R.id.typeText );
        this.applText = (TextView)findViewById( R.id.applText );
    }

    @Override
    protected void onResumeInternal()
    {
        super.onResumeInternal();
        PtestDetails ptd = AppPrefs.getPtestDetails();
        // When nothing is stored, a new PtestDetails is used so the five views are still set from
        // its values instead of failing on null. That new object is not saved.
        if( ptd == null )
        {
            ptd = new PtestDetails();
        }
        this.buildingText.setText( ptd.getBuildingName() );
        this.ownerText.setText( ptd.getOwnerName() );
        this.floorsText.setText( ptd.getFloors() );
        this.typeText.setText( ptd.getProjectType() );
        this.applText.setText( ptd.getApplications() );
    }

    @Override
    public void onClick( View v )
    {
        // Shared by every branch; a click on a view that matches none of the ids starts nothing.
        Intent intent;

        if( v.getId() == this.buttonRight.getId() )
        {
            // Next is not held back by empty fields; it opens the installation screen whatever has
            // been filled in.
            intent = new Intent( this, PtestInstallationActivity.class );
            intent.setAction( Intent.ACTION_VIEW );
            startActivity( intent );
        }
        else if( v.getId() == this.buildingButton.getId() )
        {
            intent = new Intent( this, PtestInputActivity.class );
            intent.setAction( Intent.ACTION_VIEW );
            // Besides the request code, the type string is the only thing that tells the five
            // input-screen launches apart, for example building here and projecttype for the type
            // row.
            intent.putExtra( "type", "building" );
            startActivityForResult( intent, BUILDING_RESULT );
        }
        else if( v.getId() == this.ownerButton.getId() )
        {
            intent = new Intent( this, PtestInputActivity.class );
            intent.setAction( Intent.ACTION_VIEW );
            intent.putExtra( "type", "owner" );
            startActivityForResult( intent, OWNER_RESULT );
        }
        else if( v.getId() == this.floorsButton.getId() )
        {
            intent = new Intent( this, PtestInputActivity.class );
            intent.setAction( Intent.ACTION_VIEW );
            intent.putExtra( "type", "floors" );
            startActivityForResult( intent, FLOORS_RESULT );
        }
        else if( v.getId() == this.typeButton.getId() )
        {
            intent = new Intent( this, PtestInputActivity.class );
            intent.setAction( Intent.ACTION_VIEW );
            intent.putExtra( "type", "projecttype" );
            startActivityForResult( intent, TYPE_RESULT );
        }
        else if( v.getId() == this.applButton.getId() )
        {
            intent = new Intent( this, PtestInputActivity.class );
            intent.setAction( Intent.ACTION_VIEW );
            intent.putExtra( "type", "applications" );
            startActivityForResult( intent, APPL_RESULT );
        }
    }
}
