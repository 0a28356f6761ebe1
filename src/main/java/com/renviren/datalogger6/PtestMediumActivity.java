/*
 * Lists the test media from the database and stores the chosen medium's id in AppPrefs.
 * onSpecClick reads the id from the clicked view's tag, checks that a record exists, saves the id
 * and redraws the list. The next button finishes with RESULT_OK without checking that a choice was
 * made. onDestroy detaches the cursor from the adapter.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renviren.datalogger6.model.data.PtestMediumCursorAdapter;
import com.renviren.datalogger6.model.data.dao.PtestMedium;
import com.renviren.datalogger6.model.data.service.PtestMediumService;
import com.renviren.datalogger6.util.AppPrefs;

public class PtestMediumActivity extends BaseActivity implements View.OnClickListener {

	// Create activity
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_ptest_medium);

		// Initialize action bar
		titleView.setText(R.string.ptest_medium);
		subtitleView.setText(R.string.please_select_ptest_medium);

		// Initialize bottom menu
		buttonLeft.setText("");
		buttonLeft.setVisibility(View.GONE);
		buttonRight.setText(R.string.next);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);

		Cursor cursor = PtestMediumService.getCursorAll();
		adapter = new PtestMediumCursorAdapter(this, cursor, 0);
		listView.setAdapter(adapter);
		// The stored id minus one is used as the list position, so id 3 scrolls to position 2.
		listView.setSelection(AppPrefs.getPtestMediumID()-1);
	}

	protected void onResumeInternal() {
		super.onResumeInternal();
	}

	@Override
	protected void onDestroy() {
		// changeCursor(null) closes the adapter's current cursor, so it is released along with the
		// screen.
		if (adapter != null) {
			adapter.changeCursor(null);
		}
		super.onDestroy();
	}

	public void onSpecClick(View view) {
		// The tag holds the medium id. A negative id is ignored, and an id with no matching record
		// is not stored.
		Integer id = (Integer) view.getTag();
		if (id >= 0){
			PtestMedium m = PtestMediumService.findById(id);
			if (m != null) {
				AppPrefs.setPtestMediumID(id);
				// Redraws the rows so the list reflects the newly stored id.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v){
		if (v.getId() == buttonRight.getId()) {
			setResult(Activity.RESULT_OK, null);	
			finish();
		}
	}

	private ListView listView = null;
	private PtestMediumCursorAdapter adapter;
}
