/*
 * Lists fusion specifications, saves the tapped one's id in app preferences and returns RESULT_OK
 * when Next is pressed. The list cursor is filtered by the inherited isDualContainment flag and
 * scrolled to the spec id already stored in preferences. Each valid tap writes the id and tells
 * the adapter to rebind its rows. On Next, the stored specification is checked: a name ending in
 * "_OC" needs a yes/no confirmation first. Declining stores id 0 and keeps the screen open so
 * another spec can be picked.
 */
package com.renviren.datalogger6;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renviren.datalogger6.model.data.FusionSpecCursorAdapter;
import com.renviren.datalogger6.model.data.dao.FusionSpecification;
import com.renviren.datalogger6.model.data.service.FusionSpecificationService;
import com.renviren.datalogger6.util.AppPrefs;

public class FusionSpecActivity extends BaseActivity implements
		View.OnClickListener {
	private FusionSpecCursorAdapter adapter;
    private ListView listView = null;

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_fusion_spec);

		titleView.setText(R.string.fusion_specification);
		subtitleView.setText(R.string.select_fusion_specification);
        buttonLeft.setText("");
        buttonLeft.setVisibility(View.GONE);
		buttonRight.setText(R.string.next);
        buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setOnClickListener(this);

		// ListView
		listView = (ListView) findViewById(R.id.listView);
		// Which specifications appear depends on isDualContainment, a flag inherited from
		// BaseActivity.
		Cursor cursor = FusionSpecificationService.getCursorAll(isDualContainment);
        // The position is found before the adapter takes the cursor; null means the stored id is
        // not in this cursor, so the list is left at the top.
        Integer position = FusionSpecificationService.findPositionInCursor(cursor, AppPrefs.getSpecID());
		adapter = new FusionSpecCursorAdapter(this, cursor, 0);
		listView.setAdapter(adapter);
        if (position != null) {
            listView.setSelection(position);
        }
	}

	@Override
	protected void onResumeInternal() {
		super.onResumeInternal();
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			// Swapping in a null cursor before base teardown makes the adapter let go of the
			// cursor opened in onCreateInternal.
			adapter.changeCursor(null);
		}
		super.onDestroy();
	}

	/**
	 * Each row view carries its spec id as the tag; the id is stored only if it is non-negative
	 * and a specification with that id exists.
	 */
	public void onSpecClick(View v) {
		Integer id = (Integer) v.getTag();
		if (id >= 0) {
			FusionSpecification spec = FusionSpecificationService.findById(id);
			if (spec != null) {
				AppPrefs.setSpecID(id);
				// Rebinds the rows after the stored id changes.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == buttonRight.getId()) {
			// check if the selected specification is an "_OC" specification
			// if 'yes' - ask for confirmation of the disclosure
			// if 'no' - pass through
			FusionSpecification specification = AppPrefs.getFusionSpecification();
			// A name such as "X_OC" opens the disclosure dialog; "X" or a null name goes straight
			// on as confirmed.
			if (specification != null && specification.getSpecName() != null && specification.getSpecName().endsWith("_OC")) {
				showDialogYesNo(R.string.confirm_selection,
						R.string.mcoc_disclosure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which){
								case DialogInterface.BUTTON_POSITIVE:
									dialog.dismiss();
									onContinueConfirmation(true);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									dialog.dismiss();
									onContinueConfirmation(false);
									break;
								}
							}
						});
			} else {
				onContinueConfirmation(true);
			}
		}
	}
	public void onContinueConfirmation(boolean continueOn){
		if(continueOn){
			setResult(RESULT_OK, null);
			finish();
		}
		else{
			// Storing 0 replaces the declined spec id, and the list is rebound while the activity
			// stays open.
			AppPrefs.setSpecID(0);
			adapter.notifyDataSetChanged();
		}
	}

}
