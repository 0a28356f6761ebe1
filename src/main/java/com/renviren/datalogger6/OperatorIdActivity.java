package com.renviren.datalogger6;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.ScUtils;

/**
 * Edits the operator ID number. When the issuer extra equals renvirenIdIssuer, the number is
 * normalised by stripMcelroyid and must pass verifyRenvirenId before it is returned. For other
 * issuers it is returned trimmed, as typed.
 */
@SuppressWarnings("ConstantConditions")
public class OperatorIdActivity extends BaseActivity implements View.OnClickListener {

    private EditText operatorIdText;
    private String operatorIdIssuer;
    private boolean isRenviren;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_operator_id);

        titleView.setText(R.string.operator_id);
        subtitleView.setText(R.string.enter_operator_id);
        buttonLeft.setText(R.string.cancel);
        buttonRight.setText(R.string.save);
        buttonRight.setOnClickListener(this);
        operatorIdText = findViewById(R.id.operatorIdText);

        // get ID number from intent if included
        Intent intent = getIntent();
        String id_number = intent.getStringExtra("operatorIdNumber");
        if (operatorIdText != null)
            operatorIdText.setText(id_number);

        // determine if the operator ID issuer is RenviRen
        operatorIdIssuer = intent.getStringExtra("operatorIdIssuer");
        String noe_id_renviren = getString(R.string.renvirenIdIssuer);
        // A missing issuer extra counts as not RenviRen, so no verification is done.
        isRenviren = operatorIdIssuer != null && operatorIdIssuer.equals(noe_id_renviren);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == buttonRight.getId()) {
            String operatorId = operatorIdText.getText().toString().trim();
            // verify RenviRen ID - if invalid, leave function
            if (isRenviren) {
                // clean up the ID string before verifying it
                operatorId = ScUtils.stripMcelroyid(operatorId);
                if (!AppUtils.verifyRenvirenId(operatorId)) {
                    showDialogOk(R.string.confirm_renviren_id, R.string.confirm_renviren_id_message);
                    return;
                }
            }

                Intent dataIntent = new Intent();
                dataIntent.putExtra("operatorIdNumber", operatorId);
                // The issuer is passed back unchanged so the caller can update both fields from
                // one result.
                dataIntent.putExtra("operatorIdIssuer", operatorIdIssuer);
                setResult(Activity.RESULT_OK, dataIntent);
                finish();
        }
    }

}
