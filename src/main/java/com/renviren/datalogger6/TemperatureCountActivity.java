/*
 * Lets the user pick one, two or four temperature points per side and saves the choice with
 * AppPrefs.setPreferredTemperaturePoints. The selected flags of the three buttons hold the current
 * choice. onResumeInternal sets them from the stored value through toggleState, each option click
 * moves the selection through toggleState, and Done reads the flags back before finishing.
 */
package com.renviren.datalogger6;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renviren.datalogger6.util.AppPrefs;

public class TemperatureCountActivity extends BaseActivity implements View.OnClickListener{

	private Button oneButton = null;
	private Button twoButton = null; 
	private Button fourButton = null;
	
	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_temperature_count);
		
		titleView.setText(R.string.temperatures_per_side);
		subtitleView.setText(R.string.select_temperatures_per_side);

		buttonLeft.setText("");
		buttonLeft.setVisibility(View.GONE);
		buttonRight.setText(R.string.done);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setOnClickListener(this);

		oneButton = (Button)findViewById(R.id.oneButton);
		if (oneButton != null) {
			oneButton.setOnClickListener(this);
		}

		twoButton = (Button)findViewById(R.id.twoButton);
		if (twoButton != null) {
			twoButton.setOnClickListener(this);
		}

		fourButton = (Button)findViewById(R.id.fourButton);
		if (fourButton != null) {
			fourButton.setOnClickListener(this);
		}

	}
	
	/**
	 * The left button is hidden here; a call to this handler is simply forwarded to onClick.
	 */
	@Override
	public void navLeftClick(View v) {
		onClick(v);
	}

    @Override
	public void onClick(View v) {
		if(v.getId() == buttonRight.getId()){

			// Done reads the flags in order, one then two; when neither of those is selected, the
			// result is 4.
			int temperaturesPerSide = 2;
			if (oneButton.isSelected()) {
				temperaturesPerSide = 1;
			} else if (twoButton.isSelected()) {
				temperaturesPerSide = 2;
			} else {
				temperaturesPerSide = 4;
			}
			AppPrefs.setPreferredTemperaturePoints(temperaturesPerSide);
			finish();

			return;
		}

		if (v.getId() == oneButton.getId()) {
			toggleState(1);
		} else if (v.getId() == twoButton.getId()) {
			toggleState(2);
		} else if (v.getId() == fourButton.getId()) {
			toggleState(4);
		} 
	}

	@Override
  	protected void onResumeInternal()
  	{
  		super.onResumeInternal();

  		Integer temperaturesPerSide = AppPrefs.getPreferredTemperaturePoints();
  		toggleState(temperaturesPerSide);
  	}
  	
  	private void toggleState(Integer temperaturesPerSide) {
  		// A null stored value, or any count other than 2 or 4, selects one. Every branch leaves
  		// exactly one button selected.
  		if (temperaturesPerSide == null) {
  			temperaturesPerSide = 1;
  		}
  		switch (temperaturesPerSide) {
  		case 2:
  			oneButton.setSelected(false);
  			twoButton.setSelected(true);
  			fourButton.setSelected(false);
  			break;
  		case 4:
  			oneButton.setSelected(false);
  			twoButton.setSelected(false);
  			fourButton.setSelected(true);
  			break;
  		case 1:
  		default:
  			oneButton.setSelected(true);
  			twoButton.setSelected(false);
  			fourButton.setSelected(false);
  			break;
  		}
  		return;
  	}
  	
}
