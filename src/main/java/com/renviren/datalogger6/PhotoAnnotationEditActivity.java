/*
 * Edits a photo's annotation text. The caller's "originalAnnotation" extra fills the field, and
 * Save returns the field's text under "annotation" with RESULT_OK, then closes.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class PhotoAnnotationEditActivity extends BaseActivity implements View.OnClickListener{
	private EditText annotation;
	
	@Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_photo_annotation_edit);
          
        String existingAnnotation = getIntent().getStringExtra("originalAnnotation");
                  
        this.titleView.setText(R.string.edit_photo);
        this.subtitleView.setText(R.string.add_edit_photos);
        this.buttonLeft.setText(R.string.cancel);
        this.buttonRight.setText(R.string.save);
        this.buttonRight.setOnClickListener(this);
                
		this.annotation = (EditText)this.findViewById(R.id.annotation);		
		if(this.annotation != null){
			this.annotation.setText(existingAnnotation);	
		}
    }
	
	@Override
	public void onClick(View v) {
		if(v.getId() == this.buttonRight.getId()) {
			Intent output = new Intent();
			// The text is returned exactly as typed, without trimming, unlike the operator name
			// screen.
			output.putExtra("annotation", this.annotation.getText().toString());
			this.setResult(RESULT_OK, output);
			
			finish();
		} 
	}
	
}
