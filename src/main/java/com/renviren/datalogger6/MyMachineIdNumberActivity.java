/*
 * Shows one text field prefilled from the "myMachineIdNumber" extra. On Save, it returns the
 * trimmed text under the same key with RESULT_OK and closes.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class MyMachineIdNumberActivity extends BaseActivity implements View.OnClickListener {

    private EditText myMachineIdText;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_my_machine_id_number);

        titleView.setText(R.string.machine_idnumber);
        subtitleView.setText(R.string.enter_machine_idnumber);

        buttonLeft.setText(R.string.cancel);
        buttonRight.setText(R.string.save);
        buttonRight.setOnClickListener(this);

        myMachineIdText = (EditText)findViewById(R.id.myMachineIdText);


        Intent intent = this.getIntent();
        String isoId = intent.getStringExtra("myMachineIdNumber");

        if(myMachineIdText!=null)
        {
            // A missing extra gives null, and setText(null) leaves the field empty.
            myMachineIdText.setText(isoId);
        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == buttonRight.getId()) {
            Intent intent = new Intent();
            if (myMachineIdText != null) {
                // No validation is done: empty or whitespace-only input is returned as an empty
                // string, and the caller still receives RESULT_OK.
                intent.putExtra("myMachineIdNumber", myMachineIdText.getText().toString().trim());
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
