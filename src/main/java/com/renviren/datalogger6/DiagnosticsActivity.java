/*
 * Shows system diagnostics: device, sensor and software identifiers with barcode images, a button
 * that uploads full diagnostics, and CAN reset buttons. onCreateInternal binds the views and hides
 * the reset buttons. Each onResumeInternal builds a new DiagnosticsService, bound to the current
 * cbManager and to this activity as callback, and fills the texts and images from its DeviceInfo.
 * An upload that starts successfully leaves the progress bar showing until the service calls
 * onDiagnosticsCompleted, which re-enables the button and reports acceptance in a toast.
 */
package com.renviren.datalogger6;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.model.VaultDiagnosticsResponse;
import com.renviren.datalogger6.model.data.service.DiagnosticsService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.view.DiagnosticsCallback;

public class DiagnosticsActivity extends BaseActivity implements View.OnClickListener, DiagnosticsCallback {

	private TextView systemText;
	private TextView deviceSerialText;
	private ImageView deviceSerialBarcode;
	private TextView sensorSerialText;
	private ImageView sensorSerialBarcode;
	private TextView softwareVersionText;
	private ImageView softwareVersionBarcode;
	private Button logButton;
	private Button canTransducerResetButton;
	private Button canBoardResetButton;
	private Button canBoardResetButton1;
	private Button reflashEcuButton;
	private ProgressBar diagProgress;
	private DiagnosticsService diagnosticsService;

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_diagnostics);

		titleView.setText(R.string.diagnostics);
		subtitleView.setText(R.string.system_diagnostics);
		// The left header button is cleared and hidden, so only the Done button on the right is
		// offered.
		buttonLeft.setText("");
		buttonLeft.setVisibility(View.GONE);
		buttonRight.setText(R.string.done);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setOnClickListener(this);

		systemText = (TextView) findViewById(R.id.systemText);
		deviceSerialText = (TextView) findViewById(R.id.deviceSerialText);
		sensorSerialText = (TextView) findViewById(R.id.sensorSerialText);
 		softwareVersionText = (TextView) findViewById(R.id.softwareVersionText);

		deviceSerialBarcode = (ImageView) findViewById(R.id.deviceSerialBarcode);
		sensorSerialBarcode = (ImageView) findViewById(R.id.sensorSerialBarcode);
		softwareVersionBarcode = (ImageView) findViewById(R.id.softwareVersionBarcode);

		logButton = (Button) findViewById(R.id.logButton);
		canTransducerResetButton = (Button) findViewById(R.id.canTransducerResetButton);
		canBoardResetButton = (Button) findViewById(R.id.canBoardResetButton);
		canBoardResetButton1 = (Button) findViewById(R.id.canBoardResetButton1);
		reflashEcuButton = (Button) findViewById(R.id.reflashEcuButton);
		// The reset buttons get the click listener but start hidden; of these, only the CAN
		// transducer reset can be shown again, in onResumeInternal.
		if(logButton != null) logButton.setOnClickListener(this);
		if(canTransducerResetButton != null) {
			canTransducerResetButton.setOnClickListener(this);
			canTransducerResetButton.setVisibility(View.GONE);
		}
		if(canBoardResetButton != null) {
			canBoardResetButton.setOnClickListener(this);
			canBoardResetButton.setVisibility(View.GONE);
		}
		if(canBoardResetButton1 != null) {
			canBoardResetButton1.setOnClickListener(this);
			canBoardResetButton1.setVisibility(View.GONE);
		}
		if(reflashEcuButton != null) {
			reflashEcuButton.setOnClickListener(this);
			reflashEcuButton.setVisibility(View.GONE);
		}

		diagProgress = (ProgressBar) findViewById(R.id.diagProgress);
		diagProgress.setVisibility(View.INVISIBLE);

		// The serial texts start empty until onResumeInternal fills them.
		sensorSerialText.setText("");
		deviceSerialText.setText("");
	}

	@Override
	protected void onResumeInternal() {
		super.onResumeInternal();

		// Recreated on every resume; the log button branch in onClick depends on this instance.
		diagnosticsService = new DiagnosticsService(cbManager, this);
		try {
			DiagnosticsService.DeviceInfo deviceInfo = diagnosticsService.getDeviceInfo();
			systemText.setText(deviceInfo.getDeviceInfoData());
			deviceSerialText.setText(deviceInfo.getDeviceSerialText());
			deviceSerialBarcode.setImageBitmap(deviceInfo.getDeviceSerialBarcode());
			sensorSerialBarcode.setImageBitmap(deviceInfo.getSensorSerialBarcode());
			sensorSerialText.setText(deviceInfo.getSensorSerialText());
			softwareVersionBarcode.setImageBitmap(deviceInfo.getSoftwareVersionBarcode());
			softwareVersionText.setText(deviceInfo.getSoftwareVersionText());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The transducer reset button is shown only when the CAN sensor feature preference is on;
		// nothing here hides it again once shown.
		if (AppPrefs.isDlFeatureCanSensorEnabled()) {
			canTransducerResetButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == buttonRight.getId()) {
			finish();
		} else if (v.getId() == logButton.getId()) {
			// Progress is shown and the button disabled before the upload so it cannot be started
			// twice. Both are undone at once when there is no network or sendFullDiagnostics
			// returns false; otherwise onDiagnosticsCompleted undoes them.
			diagProgress.setVisibility(View.VISIBLE);
			logButton.setEnabled(false);
			if (diagnosticsService.isNetworkAvailable()) {
				boolean success = diagnosticsService.sendFullDiagnostics();
				if (!success) {
					diagProgress.setVisibility(View.INVISIBLE);
					logButton.setEnabled(true);
				}
			} else { 
				diagProgress.setVisibility(View.INVISIBLE);
				logButton.setEnabled(true);
				toastThem(App.getContext().getString(R.string.could_not_connect_network));
			}
		} else if (v.getId() == canTransducerResetButton.getId()) {
			// The button is disabled whether or not the flag is set; without a Hydac sensor, the
			// click only disables it.
			canTransducerResetButton.setEnabled(false);
			if (AppState.useHydacSensor()) {
				AppState.setFlagFactoryResetSensor(true);
			}
		} else if (v.getId() == canBoardResetButton.getId()) {
			// Each reset button disables itself and sets its request flag in AppState, allowing
			// one press per activity instance.
			canBoardResetButton.setEnabled(false);
			AppState.setFlagResetCanBoard(true);
		} else if (v.getId() == canBoardResetButton1.getId()) {
			canBoardResetButton1.setEnabled(false);
			AppState.setFlagResetCan12v(true);
		} else if (v.getId() == reflashEcuButton.getId()) {

		}
	}

	@Override
	public void onDiagnosticsCompleted(VaultDiagnosticsResponse response) {
		diagProgress.setVisibility(View.INVISIBLE);
		logButton.setEnabled(true);
		// getAccepted() is unboxed here, so the response must carry a non-null value; true shows
		// the accepted text and false the not-accepted text.
		toastThem(getString(response.getAccepted().booleanValue() ? R.string.accepted : R.string.not_accepted));
	}

	private void toastThem(String toastMsgStr) {
		// A null message shows nothing; any other message is uppercased and shown for the long
		// duration.
		if(toastMsgStr != null) {
			Toast toastMessage = Toast.makeText(this, toastMsgStr.toUpperCase(), Toast.LENGTH_LONG);
			toastMessage.show();
		}
	}
}
