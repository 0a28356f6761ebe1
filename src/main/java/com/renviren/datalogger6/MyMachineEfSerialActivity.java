/*
 * Shows one text field prefilled from the "myMachineEfSerialText" extra. On Save, it returns the
 * trimmed text under the same key with RESULT_OK and closes.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class MyMachineEfSerialActivity extends BaseActivity implements View.OnClickListener {

    private EditText myMachineEfSerialText;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_my_machine_ef_serial);

        titleView.setText(R.string.serial_number);
        subtitleView.setText(R.string.enter_ef_serial);

        buttonLeft.setText(R.string.cancel);
        buttonRight.setText(R.string.save);
        buttonRight.setOnClickListener(this);

        myMachineEfSerialText = (EditText)findViewById(R.id.myMachineEfSerialText);


        Intent intent = this.getIntent();
        String serial = intent.getStringExtra("myMachineEfSerialText");

        if(myMachineEfSerialText!=null)
        {
            // A missing extra gives null, and setText(null) leaves the field empty.
            myMachineEfSerialText.setText(serial);
        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == buttonRight.getId()) {
            Intent intent = new Intent();
            if (myMachineEfSerialText != null) {
                // No validation is done: empty or whitespace-only input is returned as an empty
                // string, and the caller still receives RESULT_OK.
                intent.putExtra("myMachineEfSerialText", myMachineEfSerialText.getText().toString().trim());
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
