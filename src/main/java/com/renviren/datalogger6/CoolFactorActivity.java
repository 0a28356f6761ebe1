/*
 * Lets the user pick one of three cool factor values (30, 60 or 90) through three mutually
 * exclusive buttons, stored in AppPrefs as the TR33 cool factor. On resume it selects the button
 * that matches the stored value. Taps move the selection, and only Done writes it back and closes
 * the screen. A stored value other than 30, 60 or 90 selects nothing, and Done then leaves the
 * setting unchanged.
 */
package com.renviren.datalogger6;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renviren.datalogger6.util.AppPrefs;

public class CoolFactorActivity extends BaseActivity implements View.OnClickListener {

    private Button cool30Button = null;
    private Button cool60Button = null;
    private Button cool90Button = null;

    @Override
    protected void onCreateInternal( Bundle savedInstanceState ) {
        super.onCreateInternal( savedInstanceState );

        setContentView( R.layout.activity_cool_factor );

        titleView.setText( R.string.tr33_cool_factor_title );
        subtitleView.setText( R.string.tr33_cool_factor_subtitle );
        buttonLeft.setText( "" );
        buttonLeft.setVisibility( View.GONE );
        buttonRight.setText( R.string.done );
        buttonRight.setVisibility( View.VISIBLE );
        buttonRight.setOnClickListener( this );

        // Listeners are attached only to buttons that exist, but onResumeInternal and onClick use
        // all three fields without checks, so the layout must provide them.
        cool30Button = (Button) findViewById( R.id.cool30Button );
        if( cool30Button != null ) {
            cool30Button.setOnClickListener( this );
        }

        cool60Button = (Button) findViewById( R.id.cool60Button );
        if( cool60Button != null ) {
            cool60Button.setOnClickListener( this );
        }

        cool90Button = (Button) findViewById( R.id.cool90Button );
        if( cool90Button != null ) {
            cool90Button.setOnClickListener( this );
        }
    }

    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();

        // Update cool factor selection from global settings
        int last = AppPrefs.getTr33CoolFactor();
        // Any value other than 90, 60 or 30 matches no case, so the buttons keep their current
        // selection (none on first display).
        switch( last ){
			case 90:
				cool30Button.setSelected( false );
				cool60Button.setSelected( false );
				cool90Button.setSelected( true );
				break;
			case 60:
				cool30Button.setSelected( false );
				cool60Button.setSelected( true );
				cool90Button.setSelected( false );
				break;
			case 30:
				cool30Button.setSelected( true );
				cool60Button.setSelected( false );
				cool90Button.setSelected( false );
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
    public void onClick( View view ) {
        if( view.getId() == buttonRight.getId() ) {
            // Saves the first selected value, checked in the order 30, 60, 90; with none selected
            // nothing is written, and the screen closes either way.
            if( cool30Button.isSelected() ) {
                AppPrefs.setTr33CoolFactor( 30 );
            } else if( cool60Button.isSelected() ) {
                AppPrefs.setTr33CoolFactor( 60 );
            } else if( cool90Button.isSelected() ) {
                AppPrefs.setTr33CoolFactor( 90 );
            }
            finish();

        } else if( view.getId() == cool30Button.getId() ) {
            // A tap changes only the visual selection; AppPrefs is written only when Done is
            // pressed.
            cool30Button.setSelected( true );
            cool60Button.setSelected( false );
            cool90Button.setSelected( false );

        } else if( view.getId() == cool60Button.getId() ) {
            cool30Button.setSelected( false );
            cool60Button.setSelected( true );
            cool90Button.setSelected( false );

        } else if( view.getId() == cool90Button.getId() ) {
			cool30Button.setSelected( false );
			cool60Button.setSelected( false );
			cool90Button.setSelected( true );

		}
    }
}
