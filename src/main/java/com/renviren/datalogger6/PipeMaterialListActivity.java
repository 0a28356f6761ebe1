/*
 * Lets the user pick one pipe material from a list and returns the chosen id to the caller. The
 * list's cursor, lookup and row search all come from one of three material services, chosen by the
 * same test in both creation and tap handling: UGSI mode first, then the Asahi flag, else the
 * default service. The id passed in marks the starting row and highlight. Row taps change the
 * highlighted id, and Next sends it back as the result. The cursor is released when the activity
 * is destroyed.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renviren.datalogger6.model.data.PipeMaterialCursorAdapter;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.dao.FusionType;
import com.renviren.datalogger6.model.data.service.AsahiPipeMaterialService;
import com.renviren.datalogger6.model.data.service.PipeMaterialService;
import com.renviren.datalogger6.model.data.service.PvcPipeMaterialService;
import com.renviren.datalogger6.util.AppPrefs;

public class PipeMaterialListActivity extends BaseActivity implements View.OnClickListener {

	
	private PipeMaterialCursorAdapter adapter;
	private ListView listView = null;
	/**
	 * Currently highlighted material id; -1 means nothing chosen. It is seeded from the launching
	 * intent and replaced by valid row taps.
	 */
	private Integer pipeMaterialId = -1;


	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_pipe_material_list);
		titleView.setText(R.string.select_pipe_material);
		subtitleView.setText(R.string.tap_pipe_material_select);
		buttonLeft.setText("");
		buttonLeft.setVisibility(View.GONE);
		buttonRight.setText(R.string.next);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setOnClickListener(this);        
		
        // get reference to listView
        listView = (ListView) findViewById(R.id.listView);

		// check for listView selection
        Intent intent = getIntent();
        pipeMaterialId = intent.getIntExtra("pipeMaterialId", -1);  
		Cursor cursor = null;
		Integer listPosition = null;
		// The service chosen here must match the one in onPipeMaterialClick, or tapped ids would
		// be looked up in the wrong table.
		if (AppPrefs.isUgsiMode()){
			cursor = PvcPipeMaterialService.getCursorAll();
			listPosition = (pipeMaterialId==null) ? null : PvcPipeMaterialService.findPositionInCursor(cursor, pipeMaterialId);
		} else if (isAsahi) {
			FusionMachine selectedFusionMachine = AppPrefs.getFusionMachine();
			FusionType selectedFusionType = AppPrefs.getFusionType();
			// True only for a fusion-type setup whose type name is exactly "DUAL". The service
			// gets this as 1 or 0. When isFusionType is false, the type object is not read at all.
			boolean showDual = (isFusionType && selectedFusionType.getTypeName().equals("DUAL"));
			cursor = AsahiPipeMaterialService.getCursorAll(selectedFusionMachine, showDual ? 1 : 0);
			listPosition = (pipeMaterialId==null) ? null : AsahiPipeMaterialService.findPositionInCursor(cursor, pipeMaterialId);
		} else {
			cursor = PipeMaterialService.getCursorAll();
			listPosition = (pipeMaterialId==null) ? null : PipeMaterialService.findPositionInCursor(cursor, pipeMaterialId);
		}

		adapter = new PipeMaterialCursorAdapter(this, cursor, 0);
		adapter.setSelectedPipeMaterialId( pipeMaterialId );

		listView.setAdapter(adapter);
		// A null position leaves the list at its top. Otherwise the list scrolls so the starting
		// material is visible.
		if (listPosition != null){
			listView.setSelection(listPosition);
		}
		
		
	}   

    @Override
	public void onResumeInternal() {
		super.onResumeInternal();
    }

    @Override
    protected void onDestroy() {
		if (adapter != null) {
			// Passing null detaches the cursor opened in onCreateInternal from the adapter as the
			// screen goes away.
			adapter.changeCursor(null);
		}
		super.onDestroy();
    }
	
    @Override
    public void onClick(View v) {
		if (v.getId() == buttonRight.getId()) {
			Intent intent = new Intent();
			// With the default -1 the result is still RESULT_OK, but it carries no id extra, so
			// the caller sees no choice.
			if (pipeMaterialId >= 0){ 
				intent.putExtra("pipeMaterialId", pipeMaterialId);
			}
			setResult(RESULT_OK, intent);
			finish();
		}
	}    

	
    /**
     * Each row's tag holds its material id. Negative tags are ignored, and an id that the active
     * service cannot find leaves the selection as it was.
     */
    public void onPipeMaterialClick(View view){
    	Integer pid = (Integer) view.getTag();
    	if (pid < 0){
    		return;
    	}
  		Object pipeMaterial = null; 
		if (AppPrefs.isUgsiMode()){
			pipeMaterial = PvcPipeMaterialService.findById(pid);  
		} else if (isAsahi) {
			pipeMaterial = AsahiPipeMaterialService.findById(pid);
		} else {
			pipeMaterial = PipeMaterialService.findById(pid);  
		}
    	if (pipeMaterial != null){
    		this.pipeMaterialId = pid; 
    		this.adapter.setSelectedPipeMaterialId(pid);
    		// Redraws the rows so the highlight moves to the newly selected id.
    		adapter.notifyDataSetChanged();
    	}
    }

    
}
