/*
 * Shows all fusion machines from FusionMachineService in a list and lets the user pick one,
 * returning the pick to the calling activity. The starting selection comes from the
 * "fusionMachineId" intent extra, which is read again on every resume. A row tap, identified by
 * the machine id stored as the row view's tag, moves the highlight in the adapter. The Next button
 * returns the current id as the activity result.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renviren.datalogger6.model.data.FusionMachineCursorAdapter;
import com.renviren.datalogger6.model.data.service.FusionMachineService;

public class FusionMachineListActivity extends BaseActivity implements View.OnClickListener {

    private FusionMachineCursorAdapter adapter;
    private ListView listView = null;

    /**
     * -1 means no machine is selected, and it is also the default when the intent carries no id.
     */
    private Integer fusionMachineId = -1;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_fusion_machine_list);

        titleView.setText(R.string.select_fusion_machine);
        subtitleView.setText(R.string.tap_machine_select);

        buttonLeft.setText("");
        buttonLeft.setVisibility(View.GONE);

        buttonRight.setText(R.string.next);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);
    } /* onCreate */

    /**
     * onResume
     */
    public void onResumeInternal() {

        // Retrieve the current fusion machine
        Intent intent = getIntent();
        fusionMachineId = intent.getIntExtra("fusionMachineId", -1);

        // Get all fusion machines and the position of the current one
        if (adapter != null)
            adapter.changeCursor(null);
        Cursor cursor = FusionMachineService.getCursorAll();
        Integer selectedPos = null;
        if (fusionMachineId!=null) {
            // The position lets the list scroll to the current machine, so a machine at cursor row
            // 7 is brought into view; a null position skips the scroll.
            selectedPos = FusionMachineService.findPositionInCursor(cursor, fusionMachineId);
        }

        adapter = new FusionMachineCursorAdapter(this, cursor, 0);
        adapter.setSelectedFusionMachineId(fusionMachineId);
        listView.setAdapter(adapter);
        if (null!=selectedPos) {
            listView.setSelection(selectedPos);
        }
        super.onResumeInternal();
    }

    public void onFusionMachineClick(View view) {
        Integer newId = (Integer) view.getTag();
        // Negative tags and ids the service no longer finds are ignored, leaving the previous
        // selection; notifyDataSetChanged redraws the rows so the highlight moves.
        if (newId>=0) {
            if (FusionMachineService.findById(newId)!=null) {
                fusionMachineId = newId;
                adapter.setSelectedFusionMachineId(fusionMachineId);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == buttonRight.getId()) {

            Intent data = new Intent();
           // Without a valid selection the result is still RESULT_OK but carries no extra, so the
           // caller falls back to its own default.
           if(fusionMachineId>=0) {
                data.putExtra("fusionMachineId", fusionMachineId);
            }
           setResult(Activity.RESULT_OK, data);
           finish();
        }
    }
}
