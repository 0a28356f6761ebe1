/*
 * Shows the pyrometer id from the "myMachinePyrometerIdNumber" extra in a text field. On Save it
 * returns the trimmed text under the same key with RESULT_OK, with no check on its format.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * The user enters the identifier number of the pyrometer associated with
 * a machine.
 */
public class MyMachinePyrometerIdNumberActivity extends BaseActivity implements View.OnClickListener
{
	private EditText myMachineIdText;


	@Override
	protected void onCreateInternal(Bundle savedInstanceState)
	{
		super.onCreateInternal(savedInstanceState);

		setContentView(R.layout.activity_my_machine_pyrometer_id_number);

		titleView.setText(R.string.pyrometer_idnumber);
		subtitleView.setText(R.string.enter_pyrometer_idnumber);
		buttonLeft.setText(R.string.cancel);
		buttonRight.setText(R.string.save);
		buttonRight.setOnClickListener(this);

		myMachineIdText = (EditText)findViewById(R.id.myMachineIdText);

		// If the extra is absent this is null, and the field then starts empty.
		String myMachineIdNumber = getIntent().getStringExtra("myMachinePyrometerIdNumber");
		
		if((myMachineIdText != null))
		{
			myMachineIdText.setText(myMachineIdNumber);
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == buttonRight.getId())
		{
			Intent resultData = new Intent();
			if(myMachineIdText != null)
			{
				// The value is returned as free text, so letters or an empty string pass through
				// unchanged.
				resultData.putExtra("myMachinePyrometerIdNumber", myMachineIdText.getText().toString().trim());
			}
			
			setResult(RESULT_OK, resultData);        
			finish();
		}
	}

}
