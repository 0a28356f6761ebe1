/*
 * Edits a carriage serial passed in by the caller and returns it, trimmed, when Save is pressed.
 * For a machine id whose stored type is iSeries, onResumeInternal shows a controller section
 * filled from the carriage state read through cbManager. The config button opens FlashActivity
 * with both serials and the machine id.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renviren.datalogger6.genx.CarriageState;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.service.FusionMachineService;
import com.renviren.datalogger6.util.ScUtils;

public class MyMachineCarriageActivity extends BaseActivity implements View.OnClickListener {
  private EditText myMachineCarriageText;
  private EditText controllerSerialText;

  /*
   * for iSeries carriages, also get control box info
   */
  private TextView partnoInfo;
  private TextView ecuSerial;
  private TextView mmiSerial;
  private TextView versionInfo;
  private LinearLayout controllerLayout;
  private Button configButton;
  /**
   * Stays 0 when the caller passes no id, which skips the machine lookup in onResumeInternal.
   */
  int dlFusionMachineId = 0;

  @Override
  protected void onCreateInternal(Bundle savedInstanceState) {
    super.onCreateInternal(savedInstanceState);
    setContentView(R.layout.activity_my_machine_carriage);
    titleView.setText(R.string.carriage_serial);
    subtitleView.setText(R.string.enter_carriage_serial);
    buttonLeft.setText(R.string.cancel);
    buttonRight.setText(R.string.save);
    buttonRight.setOnClickListener(this);

    myMachineCarriageText = (EditText) findViewById(R.id.myMachineCarriageText);
    controllerSerialText = (EditText) findViewById(R.id.controllerSerialText);

    controllerLayout = (LinearLayout) findViewById(R.id.controllerLayout);
    partnoInfo = (TextView) findViewById(R.id.partnoInfo);
    ecuSerial = (TextView) findViewById(R.id.ecuSerial);
    mmiSerial = (TextView) findViewById(R.id.mmiSerial);
    versionInfo = (TextView) findViewById(R.id.versionInfo);
    configButton = (Button) findViewById(R.id.configButton);
    configButton.setOnClickListener(this);
    // Hidden until onResumeInternal confirms the machine is of the iSeries type.
    controllerLayout.setVisibility(View.GONE);

    /*
     * Restore from passed in parameter
     */
    Intent intent = getIntent();
    String myMachineCarriage = intent.getStringExtra("myMachineCarriage");
    dlFusionMachineId = intent.getIntExtra("dlFusionMachineId", 0);

    if (myMachineCarriageText != null) {
      myMachineCarriageText.setText(myMachineCarriage);
    }
  }

  @Override
  protected void onResumeInternal() {
    super.onResumeInternal();
    /*
     * Show extra info for iSeries only
     */
    if (dlFusionMachineId > 0) {
      FusionMachine fusionMachine = FusionMachineService.findById(dlFusionMachineId);
      if (fusionMachine != null && fusionMachine.getMachineType() != null && fusionMachine.getMachineType().equals(
        FusionMachine.MACHINE_TYPE_ISERIES)) {
        controllerLayout.setVisibility(View.VISIBLE);
        if (cbManager != null && cbManager.isCanServiceConnected()) {
          CarriageState carriageState = cbManager.getCarriageState();
          // Concatenating with "" turns each value into text whatever its type.
          partnoInfo.setText("" + carriageState.getPartno());
          ecuSerial.setText("" + carriageState.getSerialno());
          mmiSerial.setText("" + carriageState.getMmiSerialno());
          versionInfo.setText(ScUtils.getFormattedVersionString(carriageState.getCarriageVersionMajor(), carriageState
            .getCarriageVersionMinor()));

          // Prefills the carriage serial from the MMI serial only when the field is blank, so an
          // entered or passed-in value is kept. This runs on every resume.
          if (ScUtils.isBlank(myMachineCarriageText.getText().toString())) {
            myMachineCarriageText.setText("" + mmiSerial.getText().toString());
          }
          // Unlike the carriage serial, the controller serial is overwritten from the carriage on
          // each resume.
          controllerSerialText.setText("" + carriageState.getSerialno());
        }
      }
    }
  }

  /**
   * Usual click handler
   */
  @Override
  public void onClick(View view) {
    if (view.getId() == buttonRight.getId()) {
      Intent mIntent = new Intent();
      // The result uses the same extra name the caller passed in, so the caller can read it back
      // directly.
      if (myMachineCarriageText != null) {
        mIntent.putExtra("myMachineCarriage", myMachineCarriageText.getText().toString().trim());
      }
      setResult(RESULT_OK, mIntent);
      finish();
    } else if (view.getId() == configButton.getId()) {
      // Starts the flashing screen without waiting for a result; this screen stays underneath and
      // resumes afterwards.
      Intent intent = new Intent(this, FlashActivity.class);
      intent.setAction(Intent.ACTION_VIEW);
      intent.putExtra("carriageSerial", myMachineCarriageText.getText().toString().trim());
      intent.putExtra("ccmSerial", controllerSerialText.getText().toString().trim());
      intent.putExtra("dlFusionMachineId", dlFusionMachineId);
      startActivity(intent);
    }
  }
}
