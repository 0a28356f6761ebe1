/*
 * Edits a machine's piston area. The incoming "myMachineTepa" value is shown formatted. On Save
 * the entry must be non-blank and parse to a number from 0 to 100 inclusive, and it is then
 * returned as a Double under the same key. Each failure shows its own dialog and keeps the screen
 * open.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.text.DecimalFormat;

/**
 * The user enters the piston area (TEPA) of a DataLogger-controlled machine in a fairly
 * simple input activity, screen, view.
 */
public class MyMachineTepaActivity extends BaseActivity implements View.OnClickListener
{
	private EditText myMachineTepaText;
	/**
	 * At most two decimals and no grouping. For example, 3.14159 shows as "3.14" and 5.0 shows as
	 * "5".
	 */
	private DecimalFormat tepaFormat = new DecimalFormat("####.##");

	@Override
	protected void onCreateInternal(Bundle savedInstanceState)
	{
		super.onCreateInternal(savedInstanceState);
		
		setContentView(R.layout.activity_my_machine_tepa);

		titleView.setText(R.string.piston_area);
		subtitleView.setText(R.string.enter_machine_tepa);
		buttonLeft.setText(R.string.cancel);
		buttonRight.setText(R.string.save);
		buttonRight.setOnClickListener(this);

		myMachineTepaText = (EditText)findViewById(R.id.myMachineTepaText);

		// An absent extra gives 0. Zero or a negative value shows an empty field rather than "0".
		Double myMachineTepa = getIntent().getDoubleExtra("myMachineTepa", 0);
		
		if((myMachineTepaText != null))
		{
			if(myMachineTepa > 0)
			{
				myMachineTepaText.setText(tepaFormat.format(myMachineTepa));
			}
			else
			{
				myMachineTepaText.setText("");
			}
		}
	}
		
	@Override
	public void onClick(View v)
	{
		// ensure user has input something useful
		
		if(v.getId() == buttonRight.getId())
		{
			// Blank input gets its own message and is rejected before any parsing.
			if(ScUtils.isBlank(myMachineTepaText.getText().toString()))
			{
				showDialogOk(R.string.please_enter_machine_tepa, R.string.enter_machine_tepa_before_continue);
				return;
			}
			
			boolean tepaError = false;
			Double tepaValue = null;
			
			try
			{
				// If the parse throws, tepaValue stays null, and the check below treats that as
				// invalid.
				tepaValue = AppUtils.getDoubleValue(myMachineTepaText.getText().toString());
			}
			catch(Exception e)
			{
				// ignore
			}
			
			// Both bounds are accepted: 0 and 100 pass, while 100.5 or -1 fail.
			if(tepaValue == null || tepaValue < 0.0 || tepaValue > 100.0)
			{
				tepaError = true;
			}
			
			if(tepaError)
			{
				showDialogOk(R.string.please_enter_machine_tepa, R.string.machine_tepa_not_valid);
				return;
			}
			
			Intent resultData = new Intent();
			// Stored as a Double extra, so the caller reads it with getDoubleExtra.
			resultData.putExtra("myMachineTepa", tepaValue);
			
			setResult(RESULT_OK, resultData);        
			finish();
		}
	}
}
