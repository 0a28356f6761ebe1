/*
 * Collects the pressure-test specification and test medium, and moves on to PtestDetailsActivity
 * only when both are stored. They are picked in PtestSpecActivity and PtestMediumActivity, and
 * onActivityResult refreshes the labels when those screens return RESULT_OK. onResumeInternal
 * re-reads the specification each time. For two specification names it stores a fixed medium and
 * disables the medium button; for any other name it enables the button.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renviren.datalogger6.model.data.dao.PtestMedium;
import com.renviren.datalogger6.model.data.dao.PtestSpecification;
import com.renviren.datalogger6.model.data.service.PtestMediumService;
import com.renviren.datalogger6.util.AppPrefs;

public class PtestProcessActivity extends BaseActivity implements View.OnClickListener {

	// Activity result codes
	static final int SPEC_RESULT = 2;
	static final int TESTMEDIUM_RESULT = 3;

	// Create activity
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_ptest_process);

		// Initialize action bar
		titleView.setText(R.string.ptest_process);
		subtitleView.setText(R.string.tap_below_set_values);

		// Initialize bottom menu
		buttonLeft.setText(R.string.back);
		buttonRight.setText(R.string.next);
		buttonRight.setOnClickListener(this);

		specificationButton = (Button) findViewById(R.id.specificationButton);
		testMediumButton = (Button) findViewById(R.id.testMediumButton);
		specNameTextView = (TextView) findViewById(R.id.specName);
		testMediumName = (TextView) findViewById(R.id.testMediumName);

		if(specificationButton != null) specificationButton.setOnClickListener(this);
		testMediumButton.setOnClickListener(this);
		// Starts disabled; onResumeInternal enables it only once a stored specification has a
		// non-null name that does not fix the medium.
		testMediumButton.setEnabled(false);
	}

	protected void onResumeInternal() {
		super.onResumeInternal();

		specificationButton.setEnabled(true);

		PtestSpecification ptestSpecification = AppPrefs.getPtestSpecification();
		if(ptestSpecification != null){
			if(specNameTextView != null) specNameTextView.setText(ptestSpecification.getDescription());

			// With no stored specification, or a null name, the medium button keeps its current
			// enabled state.
			if (ptestSpecification.getSpecName() != null){
				// Some specifications fix the test medium
				switch (ptestSpecification.getSpecName()){
					// Listing default first has no effect on matching; it runs only for names that
					// match no case.
					default:
						testMediumButton.setEnabled(true);
						break;
					// These cases look up the medium by name and store its id each time the screen
					// resumes, replacing any earlier choice. If the lookup finds nothing, the
					// previous medium id stays.
					case "ASTM_F2164_13":
						testMediumButton.setEnabled(false);
						PtestMedium m = PtestMediumService.findByName("WATER");
						if (m != null){
							AppPrefs.setPtestMediumID(m.getId());
						}							
						break;
					case "ASTM_F2786_10":
						testMediumButton.setEnabled(false);
						PtestMedium mm = PtestMediumService.findByName("AIR");
						if (mm != null){
							AppPrefs.setPtestMediumID(mm.getId());
						}							
						break;
				}
			}
		}
		
		// Read after the switch so that a medium stored there is shown straight away.
		testMediumName.setText(AppPrefs.getPtestMediumDescription());
	}

	@Override
	public void onClick(View v){
		if (v.getId() == buttonRight.getId()) {
			Integer errorMsg = null;
			// The specification is checked first, so if neither is chosen only the specification
			// message is shown.
			if(AppPrefs.getPtestSpecification() == null) errorMsg = R.string.please_select_ptest_specification;
			else if(AppPrefs.getPtestMedium() == null) errorMsg = R.string.please_select_ptest_medium;
			
			if(errorMsg != null){
				showDialogOk(R.string.please_enter_ptest_information, errorMsg);
				return;
			}

			Intent nextStep = new Intent(PtestProcessActivity.this, PtestDetailsActivity.class);
			nextStep.setAction(Intent.ACTION_VIEW);
			startActivity(nextStep);
		}
		else if (v.getId() == specificationButton.getId()) {
			Intent i = new Intent(PtestProcessActivity.this, PtestSpecActivity.class);
			i.setAction(Intent.ACTION_VIEW);
			startActivityForResult(i, SPEC_RESULT);
		}
		else if (v.getId() == testMediumButton.getId()) {
			Intent i = new Intent(PtestProcessActivity.this, PtestMediumActivity.class);
			i.setAction(Intent.ACTION_VIEW);
			startActivityForResult(i, TESTMEDIUM_RESULT);
		}
	}

	/**
	 * This runs before onResumeInternal on return, and that method re-reads both values anyway.
	 * Here the labels change only on RESULT_OK.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data ) { 
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SPEC_RESULT) { 
			if(resultCode == Activity.RESULT_OK){
				specNameTextView.setText(AppPrefs.getPtestSpecDescription());
			}
		}
		else if(requestCode == TESTMEDIUM_RESULT) { 
			if(resultCode == Activity.RESULT_OK){
				testMediumName.setText(AppPrefs.getPtestMediumDescription());
			}
		}
	}

	// Private variables
	private Button specificationButton = null;
	private Button testMediumButton = null;
	private TextView specNameTextView = null;
	private TextView testMediumName = null;
}
