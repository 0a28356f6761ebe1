/*
 * Lets the user choose one of three coach levels (manual, auto, fusion) using three mutually
 * exclusive buttons, and shows a help PDF in a pager. onCreateInternal wires the buttons and shows
 * the level panel with help hidden. onResumeInternal enables or disables auto and fusion based on
 * the carriage's three-jaw state, then selects the button that matches the stored level. onClick
 * keeps exactly one button selected as the user taps, writes the selection to AppPrefs only on
 * Done, and toggles between the level panel and the help panel. Until Done, the choice lives only
 * in the buttons' selected state.
 */
package com.renviren.datalogger6;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.view.PdfDocumentPagerAdapter;

public class CoachLevelActivity extends BaseActivity implements PdfRendererBasicFragment.OnFragmentInteractionListener, View.OnClickListener {

    private Button coachAutoButton = null;
    private Button coachFusionButton = null;
    private Button coachManualButton = null;
    private Button coachHelpButton = null;
    private ViewPager viewPager = null;
    private Button coachHelpCloseButton = null;
    private LinearLayout levelLayout = null;
    private RelativeLayout helpLayout = null;

    @Override
    protected void onCreateInternal( Bundle savedInstanceState ) {
        super.onCreateInternal( savedInstanceState );

        setContentView( R.layout.activity_coach_level );

        titleView.setText( R.string.fusion_guide_level );
        subtitleView.setText( R.string.select_fusion_guide_level );
        buttonLeft.setText( "" );
        buttonLeft.setVisibility( View.GONE );
        buttonRight.setText( R.string.done );
        buttonRight.setVisibility( View.VISIBLE );
        buttonRight.setOnClickListener( this );

        // Listeners are attached only to views that exist, but onResumeInternal and onClick use
        // these fields without checks, so the layout must provide every button.
        coachAutoButton = (Button) findViewById( R.id.coachAutoButton );
        if( coachAutoButton != null ) {
            coachAutoButton.setOnClickListener( this );
        }

        coachFusionButton = (Button) findViewById( R.id.coachFusionButton );
        if( coachFusionButton != null ) {
            coachFusionButton.setOnClickListener( this );
        }

        coachManualButton = (Button) findViewById( R.id.coachManualButton );
        if( coachManualButton != null ) {
            coachManualButton.setOnClickListener( this );
        }

        coachHelpButton = (Button) findViewById( R.id.coachHelpButton );
        if( coachHelpButton != null ) {
            coachHelpButton.setOnClickListener( this );
        }

        coachHelpCloseButton = (Button) findViewById( R.id.coachHelpCloseButton );
        if( coachHelpCloseButton != null ) {
            coachHelpCloseButton.setOnClickListener( this );
        }

        // The pager gets an adapter only when help is opened.
        viewPager = (ViewPager) findViewById( R.id.documentPager );
        helpLayout = findViewById( R.id.helpLayout );
        levelLayout = findViewById( R.id.levelLayout );

        // The level panel starts visible and the help panel hidden; the help and close buttons
        // swap the two.
        levelLayout.setVisibility( View.VISIBLE );
        helpLayout.setVisibility( View.GONE );

    }

    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();

        // Allow manual mode always.
        // Disable fusion coach when using manual jaws
        coachManualButton.setEnabled( true );
        // Requires cbManager to be non-null by resume. With three-jaw active, only manual stays
        // enabled, but a stored auto or fusion level still selects its disabled button below.
        if( cbManager.getCarriageState() != null && cbManager.getCarriageState().getThreeJawActive() == true ) {
            coachAutoButton.setEnabled( false );
            coachFusionButton.setEnabled( false );
        } else {
            coachAutoButton.setEnabled( true );
            coachFusionButton.setEnabled( true );
        }

        // Update coach settings from global settings
        int coachLevel = AppPrefs.getCoachLevel();
        // Stored 0, 1 and 2 select manual, auto and fusion; any other value leaves the selection
        // as it was. Saving writes AppState constants, so the round trip holds only if those
        // constants equal these numbers.
        switch( coachLevel ){
            case 0:
                coachAutoButton.setSelected( false );
                coachFusionButton.setSelected( false );
                coachManualButton.setSelected( true );
                break;
            case 1:
                coachAutoButton.setSelected( true );
                coachFusionButton.setSelected( false );
                coachManualButton.setSelected( false );
                break;
            case 2:
                coachAutoButton.setSelected( false );
                coachFusionButton.setSelected( true );
                coachManualButton.setSelected( false );
                break;
        }
    }

    // Navigation methods
    @Override
    public void navLeftClick( View view ) {
        onClick( view );
    }


    /* ********************************************************************** */
    /*                     Activity Event Handlers                            */
    /* ********************************************************************** */

    @Override
    public void onFragmentInteraction( Uri uri ) {}

    @Override
    public void onClick( View view ) {
        // Saves the first selected button, checked in the order auto, fusion, manual; with none
        // selected nothing is written, and the screen closes either way.
        if( view.getId() == buttonRight.getId() ) {
            if( coachAutoButton.isSelected() ) {
                AppPrefs.setCoachLevel( AppState.COACH_AUTO );
            } else if( coachFusionButton.isSelected() ) {
                AppPrefs.setCoachLevel( AppState.COACH_FUSION );
            } else if( coachManualButton.isSelected() ) {
                AppPrefs.setCoachLevel( AppState.COACH_MANUAL );
            }
            finish();

        } else if( view.getId() == coachAutoButton.getId() ) {
            // Tapping a level only changes the visual selection; nothing is stored until Done.
            coachAutoButton.setSelected( true );
            coachFusionButton.setSelected( false );
            coachManualButton.setSelected( false );

        } else if( view.getId() == coachFusionButton.getId() ) {
            coachAutoButton.setSelected( false );
            coachFusionButton.setSelected( true );
            coachManualButton.setSelected( false );

        } else if( view.getId() == coachManualButton.getId() ) {
            coachAutoButton.setSelected( false );
            coachFusionButton.setSelected( false );
            coachManualButton.setSelected( true );

        } else if( view.getId() == coachHelpButton.getId() ) {
            // The level panel is hidden while help is shown, so the level buttons cannot be tapped
            // until help is closed.
            helpLayout.setVisibility( View.VISIBLE );
            levelLayout.setVisibility( View.GONE );

            // Assign values for the pdf fragment to pick up
            Bundle args = new Bundle();
            // The bundle is passed to PdfDocumentPagerAdapter, so these keys must match what its
            // fragments read.
            args.putString( "pdfFileName", "iseries_levels.pdf" );
            args.putBoolean( "isLocalResource", true );

            // A new adapter is created on every help open and replaces the previous one.
            PdfDocumentPagerAdapter viewPagerAdapter = new PdfDocumentPagerAdapter( this, getSupportFragmentManager(), args );
            viewPager.setAdapter( viewPagerAdapter );

        } else if( view.getId() == coachHelpCloseButton.getId() ) {
            // Closing only swaps the panels back; the pager keeps its adapter.
            helpLayout.setVisibility( View.GONE );
            levelLayout.setVisibility( View.VISIBLE );

        }
    }

}
