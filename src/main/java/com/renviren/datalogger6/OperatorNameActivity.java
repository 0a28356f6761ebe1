/*
 * Lets the user enter or change an operator name. The caller's "operatorName" extra fills the text
 * field, and Save returns the trimmed text under the same key with RESULT_OK, then closes.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class OperatorNameActivity extends BaseActivity implements View.OnClickListener{
	private EditText operatorNameText;
	
	@Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_operator_name);
                
        this.titleView.setText(R.string.operator_name);
    	this.subtitleView.setText(R.string.enter_operator_name);

    	this.buttonLeft.setText(R.string.cancel);
    	this.buttonRight.setText(R.string.save);
    	this.buttonRight.setOnClickListener(this);

		String existingName = getIntent().getStringExtra("operatorName");
		this.operatorNameText = (EditText) this.findViewById(R.id.operatorNameText);
		if (operatorNameText != null) {
			this.operatorNameText.setText(existingName);
		}
    }
	
	@Override
	public void onClick(View v) {
		if (v.getId() == this.buttonRight.getId()) {
			Intent output = new Intent();
			if(operatorNameText != null){
				// Surrounding spaces are removed, so "  Ann " is returned as "Ann"; if the layout
				// has no field, the result carries no name extra.
				String newName = operatorNameText.getText().toString().trim();
				output.putExtra("operatorName", newName);
			}
			this.setResult(RESULT_OK, output);
			
			finish();
		} 
	}
}
