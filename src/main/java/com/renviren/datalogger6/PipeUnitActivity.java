/*
 * Lets the user choose one pipe-size unit out of six buttons and returns its code to the caller.
 * Each button is tagged with a unit code string. That code both marks the initial selection passed
 * in as "pipeSizeUnitCode" and is sent back under the same key when Next is pressed. The buttons'
 * own selected state is the only record of the choice. onClick keeps at most one of them selected,
 * and getCurrentSelection reads it back when finishing.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class PipeUnitActivity extends BaseActivity implements View.OnClickListener {
	
	private Button ipsButton = null;
	private Button dipsButton = null;
	private Button inchodButton = null;
	private Button mmodButton = null;
	private Button jisButton = null;
	private Button ctsButton = null;
	/**
	 * Unit code received from the launching intent. It is used only to preselect a button at
	 * creation.
	 */
	private String originalUnit = null;

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_pipe_unit);
		titleView.setText(R.string.pipe_size_unit);
		subtitleView.setText(R.string.select_unit_measure);
		
		buttonLeft.setText("");
		buttonLeft.setVisibility(View.GONE);
		buttonRight.setText(R.string.next);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setOnClickListener(this);        
		
        // set up the unit buttons, tagged with their unit codes
        ipsButton = (Button) findViewById(R.id.ipsButton);
        // The tag is the unit code that onClick returns. For example, a selected IPS button
        // produces "inchIPS" in the result.
        if (ipsButton != null){
        	ipsButton.setTag("inchIPS");
        	ipsButton.setOnClickListener(this);
        }
        dipsButton = (Button) findViewById(R.id.dipsButton);
        if (dipsButton != null){
        	dipsButton.setTag("inchDIPS");
        	dipsButton.setOnClickListener(this);
        }
        inchodButton = (Button) findViewById(R.id.inchodButton);
        if (inchodButton != null){
        	inchodButton.setTag("inchOD");
        	inchodButton.setOnClickListener(this);
        }
        mmodButton = (Button) findViewById(R.id.mmodButton);
        if (mmodButton != null){
        	mmodButton.setTag("mmOD");
        	mmodButton.setOnClickListener(this);
        }
        jisButton = (Button) findViewById(R.id.jisButton);
        if (jisButton != null){
        	jisButton.setTag("mmJIS");
        	jisButton.setOnClickListener(this);
        }
        ctsButton = (Button) findViewById(R.id.ctsButton);
        if (ctsButton != null){
        	ctsButton.setTag("inchCTS");
        	ctsButton.setOnClickListener(this);
        }

        // check for pipe unit setting
        Intent intent = getIntent();
        originalUnit = intent.getStringExtra("pipeSizeUnitCode");  
        // Must run after every button is found, since it sets the selected state of all six.
        selectCurrent();
	}   

    @Override
    public void navLeftClick(View v) {
		// Hands the view to onClick, which acts only when its id matches Next or one of the unit
		// buttons.
		onClick(v);
	}

    @Override
    public void onClick(View v) {
		if (v.getId() == buttonRight.getId()) {
			Intent intent = new Intent();
			Button selectedButton = getCurrentSelection();
			if (selectedButton != null){
				// The code is taken from the button's tag, not its label, so the returned value
				// matches the codes tested in selectCurrent.
				intent.putExtra("pipeSizeUnitCode", (String) selectedButton.getTag());
			}
			setResult(RESULT_OK, intent);
			finish();
		} else if (v.getId() == ipsButton.getId()){
			ipsButton.setSelected(true);
			dipsButton.setSelected(false);
	        inchodButton.setSelected(false);
	        mmodButton.setSelected(false);
	        jisButton.setSelected(false);
	    	ctsButton.setSelected(false);
		} else if (v.getId() == dipsButton.getId()){
	        ipsButton.setSelected(false);
			dipsButton.setSelected(true);
	        inchodButton.setSelected(false);
	        mmodButton.setSelected(false);
	        jisButton.setSelected(false);
	    	ctsButton.setSelected(false);
		} else if (v.getId() == inchodButton.getId()){
	        ipsButton.setSelected(false);
			dipsButton.setSelected(false);
	        inchodButton.setSelected(true);
	        mmodButton.setSelected(false);
	        jisButton.setSelected(false);
	    	ctsButton.setSelected(false);
		} else if (v.getId() == mmodButton.getId()){
	        ipsButton.setSelected(false);
			dipsButton.setSelected(false);
	        inchodButton.setSelected(false);
	        mmodButton.setSelected(true);
	        jisButton.setSelected(false);
	    	ctsButton.setSelected(false);
		} else if (v.getId() == jisButton.getId()){
	        ipsButton.setSelected(false);
			dipsButton.setSelected(false);
	        inchodButton.setSelected(false);
	        mmodButton.setSelected(false);
	        jisButton.setSelected(true);
	    	ctsButton.setSelected(false);
		} else if (v.getId() == ctsButton.getId()){
	        ipsButton.setSelected(false);
			dipsButton.setSelected(false);
	        inchodButton.setSelected(false);
	        mmodButton.setSelected(false);
	        jisButton.setSelected(false);
	    	ctsButton.setSelected(true);
		}
	}    
	
    /**
     * Clears all six buttons, then selects the one whose tag code equals originalUnit. For
     * example, "mmOD" selects only the mm OD button. A null or unrecognised code leaves none
     * selected, so Next would then return no code.
     */
    private void selectCurrent(){
    	ipsButton.setSelected(false);
    	dipsButton.setSelected(false);
        inchodButton.setSelected(false);
        mmodButton.setSelected(false);
        jisButton.setSelected(false);
    	ctsButton.setSelected(false);
        if (originalUnit != null){
        	ipsButton.setSelected(originalUnit.equals("inchIPS"));
        	dipsButton.setSelected(originalUnit.equals("inchDIPS"));
        	inchodButton.setSelected(originalUnit.equals("inchOD"));
        	mmodButton.setSelected(originalUnit.equals("mmOD"));
        	jisButton.setSelected(originalUnit.equals("mmJIS"));
        	ctsButton.setSelected(originalUnit.equals("inchCTS"));
        }
    }

    /**
     * Checks the buttons in a fixed order and returns the first selected one. It returns null when
     * none is selected, and then onClick sends RESULT_OK without a unit code.
     */
    private Button getCurrentSelection(){
        if (ipsButton.isSelected()) return ipsButton;
        if (dipsButton.isSelected()) return dipsButton;
        if (inchodButton.isSelected()) return inchodButton;
        if (mmodButton.isSelected()) return mmodButton;
        if (jisButton.isSelected()) return jisButton;
        if (ctsButton.isSelected()) return ctsButton;
    	return null;
    }

}
