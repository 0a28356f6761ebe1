/*
 * Lets the user pick one of four pressure units and saves the choice through AppPrefs as an index.
 * The four unit buttons act as a single-choice group through their selected state.
 * onCreateInternal wires each button to onClick, and onResumeInternal marks the button that
 * matches the stored index. A unit tap selects that button and clears the other three. Done turns
 * the selected button back into an index, stores it and closes the screen, so nothing is saved
 * until Done is pressed.
 */
package com.renviren.datalogger6;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renviren.datalogger6.util.AppPrefs;

public class PressureUnitActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Unit buttons are looked up once in onCreateInternal, and their selected state is the only
     * record of the pending choice until Done stores it.
     */
    private Button psiButton = null;
    private Button kgcmButton = null;
    private Button barButton = null;
    private Button mpaButton = null;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState)
    {
        super.onCreateInternal( savedInstanceState );
        setContentView( R.layout.activity_pressure_unit );

        this.titleView.setText( R.string.pressure_unit );
        this.subtitleView.setText( R.string.select_unit_measure );
        // The left nav button is hidden, so Done is the only header action that leaves this screen
        // with a saved unit.
        this.buttonLeft.setText( "" );
        this.buttonLeft.setVisibility( View.GONE );
        this.buttonRight.setText( R.string.done );
        this.buttonRight.setVisibility( View.VISIBLE );
        this.buttonRight.setOnClickListener( this );

        this.psiButton = (Button)findViewById( R.id.psiButton );
        if( this.psiButton != null )
            this.psiButton.setOnClickListener( this );

        this.kgcmButton = (Button)findViewById( R.id.kgcmButton );
        if( this.kgcmButton != null )
            this.kgcmButton.setOnClickListener( this );

        this.barButton = (Button)findViewById( R.id.barButton );
        if( this.barButton != null )
            this.barButton.setOnClickListener( this );

        this.mpaButton = (Button)findViewById( R.id.mpaButton );
        if( this.mpaButton != null )
            this.mpaButton.setOnClickListener( this );
    }

    @Override
    protected void onResumeInternal()
    {
        super.onResumeInternal();

        // All four are cleared first so that, after the switch, at most one button shows as
        // selected.
        this.psiButton.setSelected( false );
        this.kgcmButton.setSelected( false );
        this.barButton.setSelected( false );
        this.mpaButton.setSelected( false );

        // Unit index: 0 = psi, 1 = bar, 2 = kg/cm2, 3 = MPa
        Button button = null;
        int index = AppPrefs.getPreferredPressureUnitInx();
        // The cases follow the index meaning, not the on-screen button order, and an index outside
        // 0 to 3 leaves every button unselected.
        switch( index )
        {
            case 0: button = this.psiButton;     break;
            case 2: button = this.kgcmButton;    break;
            case 1: button = this.barButton;     break;
            case 3: button = this.mpaButton;     break;
        }

        if( button != null )
            button.setSelected( true );
    }

    /**
     * Sends the left nav action through the same click handling, which reacts only to the ids it
     * recognises.
     */
    @Override
    public void navLeftClick( View v )
    {
        onClick( v );
    }

    @Override
    public void onClick( View v )
    {
        if( v.getId() == this.buttonRight.getId() )
        {
            int index = 0;
            // This block runs exactly once, and each break leaves at the first selected button, so
            // if psi and bar were both selected psi would win. With none selected the index stays
            // 0 and psi is saved; with bar selected the index is 1.
            do
            {
                if( this.psiButton.isSelected() )
                {
                    index = 0;
                    break;
                }
                if( this.barButton.isSelected() )
                {
                    index = 1;
                    break;
                }
                if( this.kgcmButton.isSelected() )
                {
                    index = 2;
                    break;
                }
                if( this.mpaButton.isSelected() )
                {
                    index = 3;
                    break;
                }
            }
            while( false );

            AppPrefs.setPreferredPressureUnitInx( index );

            finish();
        }
        else if( v.getId() == this.psiButton.getId() )
        {
            // Each unit branch sets its own button and clears the other three, which keeps the
            // group single-choice.
            this.psiButton.setSelected( true );
            this.kgcmButton.setSelected( false );
            this.barButton.setSelected( false );
            this.mpaButton.setSelected( false );
        }
        else if( v.getId() == this.kgcmButton.getId() )
        {
            this.psiButton.setSelected( false );
            this.kgcmButton.setSelected( true );
            this.barButton.setSelected( false );
            this.mpaButton.setSelected( false );
        }
        else if( v.getId() == this.barButton.getId() )
        {
            this.psiButton.setSelected( false );
            this.kgcmButton.setSelected( false );
            this.barButton.setSelected( true );
            this.mpaButton.setSelected( false );
        }
        else if( v.getId() == this.mpaButton.getId() )
        {
            this.psiButton.setSelected( false );
            this.kgcmButton.setSelected( false );
            this.barButton.setSelected( false );
            this.mpaButton.setSelected( true );
        }
    }

}
