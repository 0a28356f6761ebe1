/*
 * Lets the user type or pick an operator ID issuer and hands it back to the caller as the
 * "operatorIdIssuer" extra. Save returns just the trimmed text. A preset button instead fills in
 * the issuer and opens OperatorIdActivity with it and the incoming "operatorIdNumber". When that
 * screen returns OK, this one finishes with both values, so the caller gets the number and issuer
 * in a single result.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renviren.datalogger6.util.AppPrefs;

@SuppressWarnings("ConstantConditions")
public class OperatorIssuerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the OperatorIdActivity launch; onActivityResult acts only on this code with
     * RESULT_OK.
     */
    static final int ID_RESULT = 3;
    private EditText operatorIssuerText;
    private Button idRenvirenButton = null, idUgsiButton = null;


    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_operator_issuer);

        titleView.setText(R.string.operator_id_issuer);
        subtitleView.setText(R.string.enter_operator_id_issuer);
        buttonLeft.setText(R.string.cancel);
        buttonRight.setText(R.string.save);
        buttonRight.setOnClickListener(this);

        operatorIssuerText = findViewById(R.id.operatorIssuerText);

        idRenvirenButton = findViewById(R.id.idRenvirenButton);
        if (idRenvirenButton != null)
            idRenvirenButton.setOnClickListener(this);

        idUgsiButton = findViewById(R.id.idUgsiButton);
        if (idUgsiButton != null)
            idUgsiButton.setOnClickListener(this);

        // Exactly one preset button stays visible: the UGSI one when isUgsiMode() is true, the
        // RenviRen one otherwise.
        boolean isIDUgsi = AppPrefs.isUgsiMode();
        if (isIDUgsi) {
            idRenvirenButton.setVisibility(View.GONE);
        } else {
            idUgsiButton.setVisibility(View.GONE);
        }

        // get ID issuer from intent if included
        Intent intent = getIntent();
        // The issuer extra may be absent; the field then starts empty.
        if (operatorIssuerText != null)
            operatorIssuerText.setText(intent.getStringExtra("operatorIdIssuer"));
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == buttonRight.getId()) {
            Intent dataIntent = new Intent();
            // Only the issuer goes back on this path. OperatorEditActivity skips the null number
            // extra, so the caller keeps the number it already shows.
            dataIntent.putExtra("operatorIdIssuer", operatorIssuerText.getText().toString().trim());
            setResult(Activity.RESULT_OK, dataIntent);
            finish();
        } else if (v.getId() == R.id.idRenvirenButton || v.getId() == R.id.idUgsiButton) {

            // The issuer text is set before launching, so the ID screen receives the chosen preset
            // and verifies the number for RenviRen.
            if (v.getId() == R.id.idRenvirenButton) {
                operatorIssuerText.setText(getString(R.string.renvirenIdIssuer));
            } else if (v.getId() == R.id.idUgsiButton) {
                operatorIssuerText.setText(R.string.underground_solutions);
            }

            // get ID number from extras
            Intent dataIntent = getIntent();
            String id_number = dataIntent.getStringExtra("operatorIdNumber");

            // start the right action
            Intent tmpIntent = new Intent(this, OperatorIdActivity.class);
            tmpIntent.setAction(Intent.ACTION_VIEW);
            // included ID number and issuer values with intent
            tmpIntent.putExtra("operatorIdNumber", id_number);
            // Passing the text just set, trimmed, lets OperatorIdActivity's equality check against
            // renvirenIdIssuer match for the RenviRen preset, so that number gets verified.
            tmpIntent.putExtra("operatorIdIssuer", operatorIssuerText.getText().toString().trim());
            startActivityForResult(tmpIntent, ID_RESULT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Relays the ID screen's number and issuer unchanged. If the ID screen is cancelled,
            // this screen stays open with the preset issuer already filled in.
            if (requestCode == ID_RESULT) {
                Intent dataIntent = new Intent();
                setResult(Activity.RESULT_OK, dataIntent);
                dataIntent.putExtra("operatorIdNumber", data.getStringExtra("operatorIdNumber"));
                dataIntent.putExtra("operatorIdIssuer", data.getStringExtra("operatorIdIssuer"));
                finish();
            }
        }
    }
}
