/*
 * Shows live machine readings taken from cbManager's vehicle and carriage state in seven labels,
 * each with a unit suffix. onCreateInternal loads the layout, sets the header with a single Done
 * button, and looks up the labels. Every resume calls updateUi, which fills them only when
 * AppState reports a NextGen machine and both state objects are present. Pressing Done closes the
 * screen.
 */
package com.renviren.datalogger6;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renviren.datalogger6.genx.CarriageState;
import com.renviren.datalogger6.genx.VehicleState;
import com.renviren.datalogger6.util.AppState;

public class CanStateActivity extends BaseActivity
			implements View.OnClickListener {

	/* ********************************************************************** */
	/*                         Instance Variables                             */
	/* ********************************************************************** */
	private TextView engineRpm = null;
	private TextView coolantTemp = null;
	private TextView dcVoltage = null;
	private TextView fuelPercentage = null;
	private TextView supplyPressure = null;
	private TextView portAPressure = null;
	private TextView portXPressure = null;

	/* ********************************************************************** */
	/*                         Override Methods                               */
	/* ********************************************************************** */
	@Override
	protected void onCreateInternal( Bundle savedInstanceState ) {
		super.onCreateInternal( savedInstanceState );

		// Must come before the findViewById lookups below, which otherwise return null.
		setContentView( R.layout.activity_can_state );

		titleView.setText("machine state");
		subtitleView.setText("machine state");
		buttonLeft.setText("");
		buttonLeft.setVisibility( View.GONE );
		buttonRight.setText( R.string.done );
		buttonRight.setVisibility( View.VISIBLE );
		buttonRight.setOnClickListener( this );

		engineRpm = findViewById( R.id.engineRpm );
		coolantTemp = findViewById( R.id.coolantTemp );
		dcVoltage = findViewById( R.id.dcVoltage );
		fuelPercentage = findViewById( R.id.fuelPercentage );
		supplyPressure = findViewById( R.id.supplyPressure );
		portAPressure = findViewById( R.id.portAPressure );
		portXPressure = findViewById( R.id.portXPressure );
	}

	@Override
	protected void onResumeInternal() {
		super.onResumeInternal();
		// Values are read on each resume, so returning to this screen shows the readings current
		// at that moment.
		updateUi();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPauseInternal(){
		super.onPauseInternal();
	}

	@Override
	public void onClick( View view ) {
		// Done is the only button registered to this listener here, so other clicks are ignored.
		if( view.getId() == buttonRight.getId() ) {
			finish();
		}
	}

	@Override
	protected void updateUi() {
		// Returns early until the base class marks the activity as created, so the labels looked
		// up in onCreateInternal are never touched while still null.
		if( !activityCreated ) return;
		super.updateUi();

		// Only sniff CAN data if we are talking to NextGen
		if( AppState.useNextgenMachine() && cbManager != null ) {
			CarriageState carriageState = cbManager.getCarriageState();
			VehicleState vehicleState = cbManager.getVehicleState();

			// Both states are needed; if either is missing, every label keeps its previous text,
			// which is the layout's default on first display.
			if( vehicleState != null && carriageState != null ) {
				engineRpm.setText( vehicleState.getEngineRPM() + " RPM" );
				// The escape is the degree sign, giving text like "85 °C".
				coolantTemp.setText( vehicleState.getEngineCoolantTempC() + " \u00b0C" );
				dcVoltage.setText( vehicleState.getDcVoltage() + " V" );
				fuelPercentage.setText( vehicleState.getFuelPercentage() + " %" );
				supplyPressure.setText( vehicleState.getSupplyPressurePSI() + " PSI" );
				portAPressure.setText( carriageState.getPortAPressurePSI() + " PSI" );
				portXPressure.setText( carriageState.getPortXPressurePSI() + " PSI" );
			}
		}
	}
}
