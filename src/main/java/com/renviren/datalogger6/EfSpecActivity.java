/*
 * Lists all electrofusion specifications from a database cursor, scrolled to the one whose id is
 * stored in AppPrefs. Tapping a row through onSpecClick stores that row's id as the new choice.
 * Next finishes the activity with RESULT_OK.
 */
package com.renviren.datalogger6;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renviren.datalogger6.model.data.EfSpecCursorAdapter;
import com.renviren.datalogger6.model.data.service.EfSpecificationService;
import com.renviren.datalogger6.util.AppPrefs;

public class EfSpecActivity extends BaseActivity implements View.OnClickListener {

    private EfSpecCursorAdapter adapter = null;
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

        listView = (ListView) findViewById(R.id.listView);

        Integer efSpecId = AppPrefs.getEfSpecID();

        Cursor efSpecs = EfSpecificationService.getCursorAll();
        // Null when the stored id is not in the cursor; the list then keeps its top position.
        Integer efSpecPosition = EfSpecificationService.findPositionInCursor(efSpecs, efSpecId);

        adapter = new EfSpecCursorAdapter(this, efSpecs, 0);
        listView.setAdapter(adapter);

        if(efSpecPosition != null) {
            listView.setSelection(efSpecPosition.intValue());
        }
   }

    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // Replacing the cursor with null makes the adapter close the old cursor before the
            // activity goes away.
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }

    public void onSpecClick(View view) {
    	// The row view's tag holds the spec id. Negative ids and ids that findById cannot find are
    	// ignored; a valid pick is saved and the list redrawn.
    	Integer efSpecId = (Integer) view.getTag();
        if(efSpecId < 0) {
            return;
        }
        
        if(EfSpecificationService.findById(efSpecId) != null) {
            AppPrefs.setEfSpecID(efSpecId);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == buttonRight.getId()) {
            onContinueConfirmation(true);
        }
    }

    public void onContinueConfirmation(boolean hasConfirmed) {
        if (hasConfirmed) {
            setResult(RESULT_OK, null);
            finish();
        } else {
            // Without confirmation, the stored choice is reset to id 0 and the list is redrawn.
            AppPrefs.setEfSpecID(0);
            adapter.notifyDataSetChanged();
        }
    }
}
