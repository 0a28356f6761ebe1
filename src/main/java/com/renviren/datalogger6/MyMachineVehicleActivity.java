/*
 * Edits the vehicle serial and, on Save, returns it trimmed under "myMachineVehicle". When
 * dlFusionMachineId refers to an i-series fusion machine, each resume shows a controller panel. If
 * the CAN service is connected, the panel is filled from cbManager's VehicleState, and a blank
 * vehicle field is prefilled with the MMI serial. The config button opens FlashActivity with the
 * vehicle serial, the controller serial and the machine id, without waiting for a result.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renviren.datalogger6.genx.VehicleState;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.service.FusionMachineService;
import com.renviren.datalogger6.util.ScUtils;

/**
 * The user enters the identifier number of the vehicle associated with
 * a machine.
 */
public class MyMachineVehicleActivity extends BaseActivity implements View.OnClickListener
{
	private EditText myMachineVehicleText;
	private EditText controllerSerialText;
	private LinearLayout controllerLayout;
	private TextView ecuSerial;
	private TextView mmiSerial;
	private TextView versionInfo;
	private TextView partnoInfo;
	private Button configButton;
	/**
	 * 0, the default when the extra is absent, means no fusion machine; onResumeInternal looks up
	 * only positive ids.
	 */
	int dlFusionMachineId = 0;		// Fusion machine id, passed on to FlashActivity.


	@Override
	protected void onCreateInternal(Bundle savedInstanceState)
	{
		super.onCreateInternal(savedInstanceState);

		setContentView(R.layout.activity_my_machine_vehicle);

		titleView.setText(R.string.vehicle_serial);
		subtitleView.setText(R.string.enter_vehicle_serial);
		buttonLeft.setText(R.string.cancel);
		buttonRight.setText(R.string.save);
		buttonRight.setOnClickListener(this);

		myMachineVehicleText = (EditText)findViewById(R.id.myMachineVehicleText);
		controllerSerialText = (EditText)findViewById(R.id.controllerSerialText);
		controllerLayout = (LinearLayout)findViewById(R.id.controllerLayout);

		partnoInfo = (TextView)findViewById(R.id.partnoInfo);
		ecuSerial =(TextView)findViewById(R.id.ecuSerial);
		mmiSerial =(TextView)findViewById(R.id.mmiSerial);
		versionInfo = (TextView)findViewById(R.id.versionInfo);
		configButton = (Button)findViewById(R.id.configButton);
		configButton.setOnClickListener(this);

		// Hidden by default; onResumeInternal shows it only for an i-series fusion machine.
		controllerLayout.setVisibility(View.GONE);

		Intent passedupData = getIntent();
		String myMachineVehicle = passedupData.getStringExtra("myMachineVehicle");
		dlFusionMachineId = passedupData.getIntExtra("dlFusionMachineId", 0);
		
		if((myMachineVehicleText != null))
		{
			myMachineVehicleText.setText(myMachineVehicle);
		}
	}

	@Override
	protected void onResumeInternal()
	{
		super.onResumeInternal();

		// Runs on every resume, so the controller details are read again each time the screen
		// returns.
		if(dlFusionMachineId > 0)
		{
			FusionMachine fusionMachine = FusionMachineService.findById(dlFusionMachineId);
			
			if(fusionMachine != null && fusionMachine.getMachineType() != null && fusionMachine.getMachineType().equals(FusionMachine.MACHINE_TYPE_ISERIES))
			{
				controllerLayout.setVisibility(View.VISIBLE);

				// The fields are filled only while the CAN service is connected. Otherwise the
				// panel shows whatever text it already had.
				if(cbManager != null && cbManager.isCanServiceConnected())
				{
					VehicleState vehicleState = cbManager.getVehicleState();

					// Prefixing "" turns each value into text for the label.
					partnoInfo.setText("" + vehicleState.getPartno());
					ecuSerial.setText("" + vehicleState.getSerialno());
					mmiSerial.setText("" + vehicleState.getMmiSerialno());
					versionInfo.setText(ScUtils.getFormattedVersionString(vehicleState.getVehicleVersionMajor(), vehicleState.getVehicleVersionMinor()));

					// The vehicle field is filled only when blank, so a serial passed in or typed
					// by the user survives later resumes.
					if(ScUtils.isBlank(myMachineVehicleText.getText().toString()))
					{
						myMachineVehicleText.setText("" + mmiSerial.getText().toString());
					}

					// The controller serial field shows the ECU serial number, and this is what
					// the config button passes on as "vcmSerial".
					controllerSerialText.setText("" + vehicleState.getSerialno());
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == buttonRight.getId())
		{
			Intent resultData = new Intent();
			if(myMachineVehicleText != null)
			{
				resultData.putExtra("myMachineVehicle", myMachineVehicleText.getText().toString().trim());
			}
			
			// RESULT_OK is set even when the vehicle field was not found, and the result then
			// carries no serial.
			setResult(RESULT_OK, resultData);
			finish();
		}
		else if(v.getId() == configButton.getId() )
		{
			// Flash VCM
			
			Intent resultData = new Intent(MyMachineVehicleActivity.this, FlashActivity.class);
			// Started with startActivity, so no result comes back and this screen's fields are
			// unchanged on return.
			resultData.setAction(Intent.ACTION_VIEW);
			resultData.putExtra("vehicleSerial", myMachineVehicleText.getText().toString().trim());
			resultData.putExtra("vcmSerial", controllerSerialText.getText().toString().trim());
			resultData.putExtra("dlFusionMachineId", dlFusionMachineId);

			startActivity(resultData);
		}
	}
}
