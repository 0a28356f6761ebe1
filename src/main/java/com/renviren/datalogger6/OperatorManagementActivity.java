/*
 * Shows the operators from OperatorService in a grid and, depending on the intent action, either
 * lets the user pick one (view) or opens OperatorEditActivity for one (manage and edit).
 * onCreateInternal reads the action and extras to set isEditing, the starting selection and
 * shouldFinishToParent. onResumeInternal rebuilds the grid each time the screen returns. Taps, the
 * add button and row edit buttons start the editor for a result, and onActivityResult adopts the
 * returned id as the selection and stores it in AppPrefs. The chosen id goes back to the caller in
 * the "operid" extra.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.renviren.datalogger6.model.AnnotatedImage;
import com.renviren.datalogger6.model.data.dao.Operator;
import com.renviren.datalogger6.model.data.service.OperatorService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;

import java.util.ArrayList;
import java.util.List;

public class OperatorManagementActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AnnotatedGridAdapter.AnnotatedGridAdapterButtonListener {
	
	private GridView grid;
	/**
	 * Backing list for the adapter; retrieveOperators clears and refills this same instance, so an
	 * adapter holding it sees the new contents.
	 */
	private ArrayList<AnnotatedImage> operatorList;
	private AnnotatedGridAdapter adapter;
	/**
	 * True for the manage and edit actions: item taps then open the editor instead of selecting,
	 * and finishing sets no result.
	 */
	private boolean isEditing = false;
	/**
	 * Sent to the editor and overwritten from its result; when true this screen closes after a
	 * successful edit. Its default is true only for ACTION_INSERT_OR_EDIT.
	 */
	private boolean shouldFinishToParent = false;
	
	/**
	 * Every OperatorEditActivity launch uses this code, and onActivityResult handles only results
	 * carrying it.
	 */
	static final int OPERATOR_RESULT = 1;  // The request code

	
	/**
	 * Null or an operator id; only a positive value marks a grid entry as selected.
	 */
	private Integer selectedOperator = null;
	ImageButton addButton = null;
	
	@Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_operator_management);      
        addButton = (ImageButton)this.findViewById(R.id.buttonAdd);
        if(addButton != null){
        	addButton.setOnClickListener(this);
        }
        
        // The left nav button is hidden, though navLeftClick still returns the selection if it is
        // invoked.
        this.buttonLeft.setText("");
        this.buttonLeft.setVisibility(View.GONE);
        
        this.buttonRight.setText(R.string.next);
        this.buttonRight.setVisibility(View.VISIBLE);
        this.buttonRight.setOnClickListener(this);
        
        // check the action and set title accordingly
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            //this is view	
        	this.titleView.setText(R.string.select_operator);
        	this.subtitleView.setText(R.string.tap_operator_select);
        	this.buttonRight.setText(R.string.next);
        	isEditing = false;
        	// A missing extra gives 0, which retrieveOperators treats as no selection.
        	this.selectedOperator = getIntent().getIntExtra("operid", 0);  
        	this.shouldFinishToParent = getIntent().getBooleanExtra("shouldFinishToParent", false);
        	
        } else if (Intent.ACTION_INSERT_OR_EDIT.equals(getIntent().getAction())) {
        	// this is manage
        	this.titleView.setText(R.string.manage_operators);
        	this.subtitleView.setText(R.string.tap_operator_manage);
        	this.buttonRight.setText(R.string.done);
        	this.selectedOperator = null;
        	isEditing = true;
        	this.shouldFinishToParent = getIntent().getBooleanExtra("shouldFinishToParent", true);
        	
        } else if (Intent.ACTION_EDIT.equals(getIntent().getAction())) {
        	// this is edit
        	this.titleView.setText(R.string.manage_operators);
        	this.subtitleView.setText(R.string.tap_operator_manage);
        	this.buttonRight.setText(R.string.next);
        	this.selectedOperator = null;
        	isEditing = true;
        	this.shouldFinishToParent = getIntent().getBooleanExtra("shouldFinishToParent", false);
        }
                     
		this.grid = (GridView)this.findViewById(R.id.operatorGridView);
    }
	
	@Override
	public void onResumeInternal(){		
		// Rebuilt on every resume so operators added or changed in the editor appear; a new
		// adapter is created over the same list.
		retrieveOperators();
		adapter = new AnnotatedGridAdapter(this, R.layout.annotated_image, operatorList, this);
		grid.setAdapter(adapter);
		// retrieveOperators always creates the list, so this check passes and the listener is
		// attached.
		if(operatorList != null){
			this.grid.setOnItemClickListener(this);
		}		
		super.onResumeInternal();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == this.buttonRight.getId()){		
			// In view mode the current selection is returned; the editing modes finish without
			// setting a result.
			if(!isEditing){	
				Intent output = new Intent();
				output.putExtra("operid", selectedOperator);		
				this.setResult(RESULT_OK, output);
			}
			finish();
		}else if(v.getId() == R.id.buttonAdd){
			// The add button opens the editor in insert mode, passing on shouldFinishToParent.
			Intent intent = new Intent(this, com.renviren.datalogger6.OperatorEditActivity.class);        	
        	intent.setAction(Intent.ACTION_INSERT);
        	intent.putExtra("shouldFinishToParent", shouldFinishToParent);
        	startActivityForResult(intent, OPERATOR_RESULT);    		
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
		Object holder = view.getTag();
		if(holder != null && AnnotatedGridAdapter.RecordHolder.class.isInstance(holder)){
			// hidden text holds "<id>:<class>"
			String info = (String)((AnnotatedGridAdapter.RecordHolder)holder).hiddenText.getText();
			if(ScUtils.isNonBlank(info)){				
				try {
					// For example "12:Operator" splits into "12" and "Operator"; with no colon,
					// indexOf gives -1, substring throws, and the empty catch makes the tap do
					// nothing.
					String opId = info.substring(0, info.indexOf(":"));
					String className = info.substring(info.indexOf(":") + 1);
					if(ScUtils.isNonBlank(opId) && ScUtils.isNonBlank(className))
					{
						// Editing modes open this operator in the editor rather than selecting it.
						if(isEditing){
	            			Intent intent = new Intent(this, com.renviren.datalogger6.OperatorEditActivity.class);
	            			intent.setAction(Intent.ACTION_EDIT);
	            			intent.putExtra("parentClass", className);
	            			intent.putExtra("parentId", Integer.valueOf(opId));
	            			intent.putExtra("shouldFinishToParent", shouldFinishToParent);
	            			startActivityForResult(intent, OPERATOR_RESULT);
	            		}else{	
	        				// View mode: rebuild the list so the tapped operator is marked, save
	        				// it as the current operator in AppPrefs, return it to the caller and
	        				// close.
	        				selectedOperator = Integer.valueOf(opId);
	        				retrieveOperators();
							adapter.notifyDataSetChanged();	
	        				grid.setAdapter(adapter);
	        				AppPrefs.setOperatorID(selectedOperator);
	        				Intent output = new Intent();
	        				output.putExtra("operid", selectedOperator);
	        				this.setResult(RESULT_OK, output);
	            			finish();
	        			}
					}			
				} catch (Exception e) {
				}
			}
		}
	}
	
	@Override
	public void navLeftClick(View view){
		// Same outcome as the right button: view mode returns the selection, editing modes just
		// finish.
		if(!isEditing){	
			Intent output = new Intent();
			output.putExtra("operid", selectedOperator);		
			this.setResult(RESULT_OK, output);
		}
		finish();
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode  == OPERATOR_RESULT) {
        	if( resultCode == RESULT_OK){
        		// Replaced by the editor's value, defaulting to false when the editor did not send
        		// one.
        		shouldFinishToParent = data.getBooleanExtra("shouldFinishToParent", false);
        		// -1 means the editor returned no id. Any other id becomes the selection and this
        		// screen's result, even in editing modes: a returned 7 sets "operid" 7, marks 7 in
        		// the grid and stores 7 in AppPrefs.
        		int returnedOpId = data.getIntExtra("operid", -1);
        		if(returnedOpId > -1){
	        		Intent output = new Intent();
					output.putExtra("operid", returnedOpId);
					this.setResult(RESULT_OK, output);
					this.selectedOperator = returnedOpId;
					retrieveOperators();
					adapter.notifyDataSetChanged();	
	        		grid.setAdapter(adapter);
	        		AppPrefs.setOperatorID(selectedOperator);
        		}     
        		if(shouldFinishToParent){
					finish();
				}       		
        	}
        }
	}
	
	/**
	 * Refills operatorList from OperatorService.listAll, wrapping each operator in an
	 * AnnotatedImage that is flagged selected when its id equals selectedOperator.
	 */
	private void retrieveOperators() {
		if(this.operatorList == null){
			this.operatorList = new ArrayList<AnnotatedImage>();
		}	
		this.operatorList.clear();

		List<Operator> operList = OperatorService.listAll();
		if(!ScUtils.isEmpty(operList)){
							
			for(Operator oper : operList){
				boolean isSel = false;
				// A null, zero or negative selection leaves every entry unselected.
				if(selectedOperator != null && selectedOperator > 0 && selectedOperator.equals(oper.getId())){
					isSel = true;
				}
				this.operatorList.add(new AnnotatedImage(oper, isSel));
			}
		}
	}

	@Override
	public void onEditRowButtonClick(Button button, String buttonData) {
		String info = buttonData;
		if(ScUtils.isNonBlank(info)){				
			try {
				String opId = info.substring(0, info.indexOf(":"));
				String className = info.substring(info.indexOf(":") + 1);
				if(ScUtils.isNonBlank(opId) && ScUtils.isNonBlank(className))
				{
        			Intent intent = new Intent(this, com.renviren.datalogger6.OperatorEditActivity.class);
        			intent.setAction(Intent.ACTION_EDIT);
        			intent.putExtra("parentClass", className);
        			intent.putExtra("parentId", Integer.valueOf(opId));
        			intent.putExtra("shouldFinishToParent", shouldFinishToParent);
        			startActivityForResult(intent, OPERATOR_RESULT);
				}			
			} catch (Exception e) {
			}
		}	
	}

	
}
