/*
 * Edits one section of the stored pressure-test details and saves it back; the section is chosen
 * by the "type" intent extra. onCreateInternal loads the details from AppPrefs, or uses a fresh
 * object, then inflates that section's layout and prefills its fields. onClick on the right button
 * reloads the details, copies the trimmed field text into only that section, writes the object
 * back and finishes with RESULT_OK. Installers are stored as one ", "-joined string:
 * concatInstallers builds it from five fields and initInstallers splits it back. nameType is the
 * shared state that keeps both switches on the same section.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renviren.datalogger6.model.PtestDetails;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;

import java.util.ArrayList;

public class PtestInputActivity extends BaseActivity implements View.OnClickListener {

	// Create activity
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);

		PtestDetails ptestDetails = AppPrefs.getPtestDetails();
		// Falling back to an empty details object lets the fields be prefilled even when nothing
		// has been saved yet.
		if (ptestDetails == null) ptestDetails = new PtestDetails();

		nameType = getIntent().getStringExtra("type");
		// A missing or unknown type matches no case below, so no section layout is set and only
		// the bottom buttons are configured.
		if (nameType == null) nameType = "";

		switch (nameType){
		case "projecttype":
			setContentView(R.layout.activity_ptest_projecttype);
			titleView.setText(R.string.project_type);
			subtitleView.setText(R.string.enter_project_type);

			projectType = (EditText) findViewById(R.id.projectType);
			projectType.setText(ptestDetails.getProjectType());
			break;
		case "owner":
			setContentView(R.layout.activity_ptest_owner);
			titleView.setText(R.string.owner_name);
			subtitleView.setText(R.string.enter_owner_name);

			ownerName = (EditText) findViewById(R.id.ownerName);
			ownerName.setText(ptestDetails.getOwnerName());
			break;
		case "building":
			setContentView(R.layout.activity_ptest_building);
			titleView.setText(R.string.building_details);
			subtitleView.setText(R.string.enter_building_details);

			buildingName = (EditText) findViewById(R.id.buildingName);
			address1 = (EditText) findViewById(R.id.address1);
			city = (EditText) findViewById(R.id.city);
			state = (EditText) findViewById(R.id.state);
			zipcode = (EditText) findViewById(R.id.zipcode);

			buildingName.setText(ptestDetails.getBuildingName());
			address1.setText(ptestDetails.getAddress1());
			city.setText(ptestDetails.getCity());
			state.setText(ptestDetails.getState());
			zipcode.setText(ptestDetails.getZipcode());

			break;
		case "applications":
			setContentView(R.layout.activity_ptest_applications);
			titleView.setText(R.string.project_applications);
			subtitleView.setText(R.string.enter_project_applications);

			applications = (EditText) findViewById(R.id.applications);
			applications.setText(ptestDetails.getApplications());
			break;
		case "installers":
			setContentView(R.layout.activity_ptest_installers);
			titleView.setText(R.string.additional_installers);
			subtitleView.setText(R.string.enter_additional_installers);

			installer1 = (EditText) findViewById(R.id.installer1);
			installer2 = (EditText) findViewById(R.id.installer2);
			installer3 = (EditText) findViewById(R.id.installer3);
			installer4 = (EditText) findViewById(R.id.installer4);
			installer5 = (EditText) findViewById(R.id.installer5);

			// Spreads the stored ", "-joined installer string across the five fields in order.
			initInstallers(ptestDetails.getInstallers());
			
			break;
		case "floors":
			setContentView(R.layout.activity_ptest_floors);
			titleView.setText(R.string.floors_stories);
			subtitleView.setText(R.string.enter_floors_stories);

			floors = (EditText) findViewById(R.id.floors);
			floors.setText(ptestDetails.getFloors());
			break;
		}

		buttonLeft.setText(R.string.cancel);
		buttonRight.setText(R.string.save);
		// Only the right (save) button gets a listener here; the left button gets none in this
		// class.
		buttonRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v){
		if (v.getId() == buttonRight.getId()) {
			// Reloading here, rather than reusing the copy from onCreateInternal, picks up
			// anything stored since then; only the current section's fields are overwritten.
			PtestDetails ptestDetails = AppPrefs.getPtestDetails();
			if (ptestDetails == null) ptestDetails = new PtestDetails();

			// Each case reads only the views bound for the same nameType in onCreateInternal; the
			// other EditText fields stay null.
			switch (nameType){
			case "projecttype":
				ptestDetails.setProjectType(projectType.getText().toString().trim());
				break;
			case "owner":
				ptestDetails.setOwnerName(ownerName.getText().toString().trim());
				break;
			case "building":
				ptestDetails.setBuildingName(buildingName.getText().toString().trim());
				ptestDetails.setAddress1(address1.getText().toString().trim());
				ptestDetails.setCity(city.getText().toString().trim());
				ptestDetails.setState(state.getText().toString().trim());
				ptestDetails.setZipcode(zipcode.getText().toString().trim());
				break;
			case "floors":
				ptestDetails.setFloors(floors.getText().toString().trim());
				break;
			case "applications":
				ptestDetails.setApplications(applications.getText().toString().trim());
				break;
			case "installers":
				ptestDetails.setInstallers(concatInstallers());						
				break;
			}

			// The whole object is written back, so sections not edited here keep their stored
			// values.
			AppPrefs.setPtestDetails(ptestDetails);

			// The result carries no data; the edited values are kept only in AppPrefs.
			setResult(Activity.RESULT_OK, null);
			finish();
		}
	}

	/**
	 * Joins the non-blank installer fields in order with ", ". For example, fields "A", "", "B",
	 * "", "" give "A, B", and five blank fields give "".
	 */
	private String concatInstallers(){
		ArrayList<String> sib = new ArrayList<String>();

		sib = getInstallerArray(sib, installer1);
		sib = getInstallerArray(sib, installer2);
		sib = getInstallerArray(sib, installer3);				
		sib = getInstallerArray(sib, installer4);
		sib = getInstallerArray(sib, installer5);

		StringBuilder depsStr = new StringBuilder();
		for(String val : sib){
			depsStr.append(val);
			depsStr.append(", ");
		}
		// Cuts the separator left after the last entry; an empty builder does not end with ", ",
		// so nothing is cut.
		if(depsStr.toString().endsWith(", ")){
			depsStr = new StringBuilder(depsStr.substring(0,(depsStr.lastIndexOf(", "))));
		}	
		
		return depsStr.toString();
	}

	/**
	 * Splits on ", " and fills installer1 to installer5 in order, so "A, B" fills the first two
	 * fields. Entries past the fifth match no case and are dropped, and a blank string leaves
	 * every field as inflated.
	 */
	private void initInstallers(String installers){
		if (!ScUtils.isBlank(installers)){
			int i = 0;
			String[] installersSplit = installers.split(", ");
			for (String str: installersSplit){
				switch (i){
				case 0: installer1.setText(str);
					break;
				case 1: installer2.setText(str);
					break;
				case 2: installer3.setText(str);
					break;
				case 3: installer4.setText(str);
					break;
				case 4: installer5.setText(str);
					break;
				}
				i++;
			}
		}
	}

	/**
	 * Adds the trimmed text of one field when it is non-blank and returns the same list, so
	 * concatInstallers can chain the calls; a null field is skipped.
	 */
	private ArrayList<String> getInstallerArray(ArrayList<String> sib, EditText ich) {
		if(ich != null){
			if(ScUtils.isNonBlank(ich.getText().toString())){
				sib.add(ich.getText().toString().trim());
			}
		}
		return sib;
	}

	/**
	 * Section key from the intent, set in onCreateInternal and read again in onClick; the EditText
	 * fields below are bound only for the matching section.
	 */
	private String nameType;
	private EditText projectType;
	private EditText ownerName;
	private EditText buildingName;
	private EditText address1;
	private EditText city;
	private EditText state;
	private EditText zipcode;
	private EditText installer1;
	private EditText installer2;
	private EditText installer3;
	private EditText installer4;
	private EditText installer5;
	private EditText applications;
	private EditText floors;
}
