package com.renviren.datalogger6;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renviren.datalogger6.model.data.OperatorCursorAdapter;
import com.renviren.datalogger6.model.data.dao.Operator;
import com.renviren.datalogger6.model.data.service.OperatorService;
import com.renviren.datalogger6.util.AppPrefs;

/**
 * Lists operators and records the selected one in AppPrefs. Tapping a row selects it, and Edit
 * opens operator management. The list is rebuilt on every resume so changes made there appear.
 */
public class OperatorListActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView = null;
    private OperatorCursorAdapter adapter;
    private static final int OPERATOR_INSERT_OR_EDIT = 14;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_operator_list);

        // Set activity title accordingly
        titleView.setText(R.string.select_operator);
        // update subtitle to advise user to tap an operator to select it
        subtitleView.setText(R.string.tap_operator_select);

        // Set bottom nav button text
        buttonLeft.setText(R.string.back);
        buttonRight.setText(R.string.edit);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(this);

        listView = findViewById(R.id.listView);
    }

    @Override
    public void onResumeInternal() {
        // A fresh cursor and adapter on each resume picks up inserts, edits and deletes made
        // elsewhere.
        if (adapter != null)
            adapter.changeCursor(null);
        Cursor tmpCursor = OperatorService.getCursorAll();
        adapter = new OperatorCursorAdapter(this, tmpCursor, 0);
        listView.setAdapter(adapter);
        // scroll our list to show selected operator item
        listView.setSelection(AppPrefs.getOperatorID() - 1);
        super.onResumeInternal();
    }

    /** Operator ID Click */
    public void onOperatorClick(View V) {
        // The row tag holds the operator ID. Negative tags are ignored, and an ID with no record
        // leaves the selection unchanged.
        Integer tmpIndex = (Integer) V.getTag();
        if (tmpIndex >= 0) {
            Operator tmpOperator = OperatorService.findById(tmpIndex);
            // confirm we're not null
            if (tmpOperator != null) {
                // update our user preferences, then update our layout and settings accordingly
                AppPrefs.setOperatorID(tmpOperator.getId());
                // Redraws the rows after the stored selection changes.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == buttonRight.getId()) {
            // Start Activity to Manage Operator ID's
            Intent operatorIntent = new Intent(this, OperatorManagementActivity.class);
            operatorIntent.setAction(Intent.ACTION_INSERT_OR_EDIT);
            startActivityForResult(operatorIntent, OPERATOR_INSERT_OR_EDIT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == OPERATOR_INSERT_OR_EDIT && resultCode == Activity.RESULT_OK) {

            // The -1 default means a result without operid leaves the selection alone.
            int inserted_operid = data.getIntExtra("operid", -1);

            if (inserted_operid >= 0) {
                Operator tmpOperator = OperatorService.findById(inserted_operid);
                // confirm we're not null
                if (tmpOperator != null) {
                    // update our user preferences, then update our layout and settings accordingly
                    AppPrefs.setOperatorID(tmpOperator.getId());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void navLeftClick(View v) {
        // just close activity w/o changing the current operator ID in shared prefs
        setResult(Activity.RESULT_OK, null);
        finish();
    }
}
