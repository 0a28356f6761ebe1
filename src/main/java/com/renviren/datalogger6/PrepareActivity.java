/*
 * Shows the recommended machine pressures for the current fusion setup, alongside a live drag
 * pressure reading, before the heater step. updateUi reads the current pressure either from the
 * Bluetooth LE sensor or from the serial/CAN manager. setupResults builds a FusionCalc and uses
 * its formatted pressures, times and spec name to decide which table rows and labels appear. Both
 * run on every resume, so the numbers are rebuilt whenever the screen returns to the front. Next
 * opens the heater temperature screen.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renviren.datalogger6.ble.MyBluetoothManager;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.FusionCalc;
import com.renviren.datalogger6.util.PressureUtils;
import com.renviren.datalogger6.util.ScUtils;

public class PrepareActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout socalLayout = null;
	private LinearLayout ugsiPrepareLayout = null;
	private TextView recBeadPressure = null;
	private TextView recSoakPressure = null;
	private TextView recFusePressure = null;
	private TextView recCoolPressure = null;
	private TableRow fuseRow = null;
	private TableRow coolRow = null;
	private TableRow heatSoakRow = null;
	private TextView fuseLabel = null;
	private TextView coolLabel = null;
	private TextView beadupLabel = null;
	private TextView measuredDragValue = null;
	private TextView ugsiVerifyNotice = null;
	private TextView socalFootnote = null;

	@Override
	protected void updateUi() {
		super.updateUi();
		// Returns early while activityCreated is false; measuredDragValue is only looked up in
		// onCreateInternal.
		if (!activityCreated) return;
		double p = 0;
		if (AppState.useBtleSensor()){
			if (MyBluetoothManager.sensor != null) {
				p = MyBluetoothManager.sensor.pressure;
			}
		} else 	if (AppState.useSerialSensor() || AppState.useCanbus()) {
			// A missing manager or a null reading counts as 0 PSI.
			Integer pi = ( (cbManager!=null) ? cbManager.getCurrentPressureInPSI() : null);
			if (pi==null) pi = 0;
			p = pi;
		}
		// Readings below -100 are shown as zero pressure. For example, -150 displays the formatted
		// value of 0.0 in the user's units, while -50 is shown as it is.
		if (p < -100){
			measuredDragValue.setText(PressureUtils.getFormattedPressureWithUserUnits(0.0D));
		} else {
			measuredDragValue.setText(PressureUtils.getFormattedPressureWithUserUnits(p));
		}	
	}	

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_prepare);
		buttonLeft.setText(R.string.back);
		titleView.setText(R.string.prepare_machine);
		subtitleView.setText(R.string.prepare_machine_for_pressures);
		buttonRight.setText(R.string.next);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setOnClickListener(this);
				
		recBeadPressure = (TextView) findViewById(R.id.recBeadPressure);
		recSoakPressure = (TextView) findViewById(R.id.recSoakPressure);
		recFusePressure = (TextView) findViewById(R.id.recFusePressure);
		recCoolPressure = (TextView) findViewById(R.id.recCoolPressure);
		fuseRow = (TableRow) findViewById(R.id.fuseRow);
		coolRow = (TableRow) findViewById(R.id.coolRow);
		heatSoakRow = (TableRow) findViewById(R.id.heatSoakRow);
		fuseLabel = (TextView) findViewById(R.id.fuseLabel);
		coolLabel = (TextView) findViewById(R.id.coolLabel);
		beadupLabel = (TextView) findViewById(R.id.beadupLabel);
		measuredDragValue = (TextView) findViewById(R.id.measuredDragValue);
		measuredDragValue.setText("");
		ugsiVerifyNotice = (TextView) findViewById(R.id.ugsiVerifyNotice);
		ugsiPrepareLayout = (LinearLayout) findViewById(R.id.ugsiPrepareLayout);
		socalLayout = (LinearLayout) findViewById(R.id.socalLayout);
		socalFootnote = (TextView) findViewById(R.id.socalFootnote);
		// These three sections start hidden. setupResults reveals the SoCal section, and the UGSI
		// notice and layout only for a UGSI spec.
		socalLayout.setVisibility(View.GONE);
		ugsiVerifyNotice.setVisibility(View.GONE);
		ugsiPrepareLayout.setVisibility(View.GONE);
	}   

	@Override
	protected void onResumeInternal() {
		super.onResumeInternal();
		// Both are rerun on each resume, so any change to the fusion setup made on a later screen
		// shows when the user comes back.
		updateUi();
		setupResults();
	}

	@Override
	protected void onPauseInternal() {
		super.onPauseInternal();
	}

	protected void setupResults() {
		FusionCalc fc = null;
		// A failing FusionCalc constructor leaves fc null; the recommendation fields are cleared
		// and the SoCal note stays hidden.
		try {
			fc = new FusionCalc();
		} catch (Exception e) {
			recBeadPressure.setText("");
			recSoakPressure.setText("");
			recFusePressure.setText("");
			recCoolPressure.setText("");
		}
		// Hidden again on every call, so a SoCal note from an earlier resume is not left showing.
		// The rest of the method only changes the screen when fc exists and reports a fusion type.
		socalLayout.setVisibility(View.GONE);
		if (fc != null && fc.isFusionType()) {

			boolean hasFuse = false;
			boolean hasCool = false;
			String specName = fc.getSpecName();
			
			if (fc.getRecBeadPressureFormatted() != null){
				recBeadPressure.setText(fc.getRecBeadPressureFormatted());
			}

			if (fc.getRecSoakPressureFormatted() != null){
				recSoakPressure.setText(fc.getRecSoakPressureFormatted());
				// For SoCal, the soak value gets a "* " prefix and the footnote explaining it is
				// shown.
				if (isSocal){
					recSoakPressure.setText("* "+fc.getRecSoakPressureFormatted());
					socalLayout.setVisibility(View.VISIBLE);
					socalFootnote.setText("* HEAT/SOAK PRESSURE SHOWN ON SOCAL FUSION CARD INCLUDES " + "30" + " PSI PRESSURE ADJUSTMENT.");
				}
			}

			// The fuse row needs a fuse interfacial pressure above zero. Otherwise the row is
			// hidden and its value blanked.
			if (fc.getFuseIFPpsi() != null && fc.getFuseIFPpsi() > 0) {
				fuseRow.setVisibility(View.VISIBLE);
				if (fc.getRecFusePressureFormatted() != null) {
					recFusePressure.setText(fc.getRecFusePressureFormatted());
				}
				hasFuse = true;
			} else {
				fuseRow.setVisibility(View.GONE);
				recFusePressure.setText("");
			}

			// Unlike fuse, a cool interfacial pressure of zero still counts. The cool row also
			// needs a non-blank cool time.
			if (fc.getCoolIFPpsi() != null && fc.getCoolIFPpsi() >= 0 && ScUtils.isNonBlank(fc.getRecCoolTime())) {
				coolRow.setVisibility(View.VISIBLE);
				if (fc.getRecCoolPressureFormatted() != null) {
					recCoolPressure.setText(fc.getRecCoolPressureFormatted());
				}
				hasCool = true;
			} else {
				coolRow.setVisibility(View.GONE);
				recCoolPressure.setText("");
			}

			// When exactly one of fuse or cool is present, its row gets the combined fuse/cool
			// label. When both are present, each keeps its own label. When neither is, the labels
			// are left unchanged.
			if ((hasFuse && !hasCool) || (!hasFuse && hasCool)) {
				fuseLabel.setText(R.string.fuse_cool);
				coolLabel.setText(R.string.fuse_cool);
			} else {
				if (hasFuse) fuseLabel.setText(R.string.fuse);
				if (hasCool) coolLabel.setText(R.string.cool);
			}

			// Runs last so a UGSI spec overrides the earlier row choices. It forces the fuse row
			// visible, hides the heat-soak and cool rows, relabels bead-up as heat, and shows the
			// UGSI notice and preparation layout.
			if (ScUtils.isNonBlank(specName) && specName.equals("UGSI")){
				fuseRow.setVisibility(View.VISIBLE);
				heatSoakRow.setVisibility(View.GONE);
				coolRow.setVisibility(View.GONE);
				beadupLabel.setText(R.string.heat);
				fuseLabel.setText(R.string.fuse_cool);
				ugsiVerifyNotice.setVisibility(View.VISIBLE);
				ugsiPrepareLayout.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == buttonRight.getId()) {
			// This screen is not finished here, so back navigation from the heater screen returns
			// to it and triggers a fresh resume.
			Intent intent = new Intent(PrepareActivity.this, HeaterTemperatureActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
		}
	}    


}
