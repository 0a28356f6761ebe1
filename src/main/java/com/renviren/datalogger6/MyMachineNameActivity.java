/*
 * Shows the machine name passed in the "myMachineName" extra in a text field. On Save it returns
 * the trimmed text under the same key with RESULT_OK.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * The user enters the name of a DataLogger-controlled machine.
 */
public class MyMachineNameActivity extends BaseActivity implements View.OnClickListener
{
	private EditText myMachineNameText;


	// --- UTILITY METHODS AND OVERRIDES ------------------------------------------------------------------------------

	@Override
	protected void onCreateInternal(Bundle savedInstanceState)
	{
		super.onCreateInternal(savedInstanceState);
		
		setContentView(R.layout.activity_my_machine_name);

		titleView.setText(R.string.machine_name);
		subtitleView.setText(R.string.enter_machine_name);
		buttonLeft.setText(R.string.cancel);
		buttonRight.setText(R.string.save);
		buttonRight.setOnClickListener(this);

		myMachineNameText = (EditText)findViewById(R.id.myMachineNameText);

		// If the extra is absent this is null, and the EditText then shows an empty field.
		String myMachineName = getIntent().getStringExtra("myMachineName");
		
		if((myMachineNameText != null))
		{
			myMachineNameText.setText(myMachineName);
		}
	}

	@Override
	protected void onResumeInternal()
	{
		super.onResumeInternal();
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == buttonRight.getId())
		{
			Intent resultData = new Intent();
			if(myMachineNameText != null)
			{
				// Trimming drops surrounding spaces. An empty field returns an empty string; the
				// extra is still included.
				resultData.putExtra("myMachineName", myMachineNameText.getText().toString().trim());
			}
			
			// RESULT_OK is set even when the text field was not found, and the result then carries
			// no name.
			setResult(RESULT_OK, resultData);        
			finish();
		}
	}
}
