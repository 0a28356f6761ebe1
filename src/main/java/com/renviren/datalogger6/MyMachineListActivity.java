/*
 * Lists the machines from MyMachineService.getCursorAllNonIseries and stores the tapped one as the
 * current machine id in AppPrefs. Each resume builds a fresh cursor and adapter and scrolls to the
 * row of the stored id. The Edit button opens MyMachineManagementActivity for insert-or-edit, and
 * a valid id it returns becomes the stored machine. Back finishes with RESULT_OK and no data.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renviren.datalogger6.model.data.MyMachineCursorAdapter;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.service.MyMachineService;
import com.renviren.datalogger6.util.AppPrefs;

public class MyMachineListActivity extends BaseActivity implements View.OnClickListener {




    /**
     * This request code lets onActivityResult tell the management screen's result apart from
     * others.
     */
    private static final int MACHINE_INSERT_OR_EDIT = 12;
    private MyMachineCursorAdapter adapter;
    private ListView listView = null;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_my_machine_list);

        titleView.setText(R.string.select_fusion_machine);
        subtitleView.setText(R.string.tap_fusion_machine_select);

        buttonLeft.setText(R.string.back);
        buttonRight.setText(R.string.edit);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(this);

        listView = (ListView)findViewById(R.id.listView);
    }


    @Override
    public void onResumeInternal() {

        // The stored machine id is looked up to find its row.
        Integer selectedPos = AppPrefs.getMyMachineID();

        // changeCursor(null) closes the previous adapter's cursor, so repeated resumes do not
        // leave old cursors open.
        if (adapter != null)
            adapter.changeCursor(null);
        Cursor cursor = MyMachineService.getCursorAllNonIseries();
        adapter = new MyMachineCursorAdapter(this, cursor,0);
        listView.setAdapter(adapter);

        // A null position means the stored id was not found in the cursor, and the list is then
        // left unscrolled.
        Integer viewPosition =  MyMachineService.findPositionInCursor(cursor, selectedPos) ;

        if(viewPosition!=null)
        {
            listView.setSelection(viewPosition);
        }

        super.onResumeInternal();
    }

    public void onMyMachineClick(View view) {
        // The row's tag carries the machine id. Negative ids, and ids that findById no longer
        // resolves, leave the stored selection unchanged.
        Integer id = (Integer) view.getTag() ;
        if((id>=0 ) ) {
                MyMachine _mm = MyMachineService.findById(id);
                if(_mm!=null)
                {
                    AppPrefs.setMyMachineID(id);
                    // After the stored id changes, the rows are redrawn.
                    adapter.notifyDataSetChanged();
                }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == buttonRight.getId() ) {
            Intent intent = new Intent(this, MyMachineManagementActivity.class);
            intent.setAction(Intent.ACTION_INSERT_OR_EDIT);
            startActivityForResult(intent, MACHINE_INSERT_OR_EDIT);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (requestCode == MACHINE_INSERT_OR_EDIT && responseCode == RESULT_OK) {
            // If the extra is missing, the default of -1 fails the check below, so nothing is
            // stored.
            int machineId = data.getIntExtra("myMachineId", -1);
            if (machineId >= 0) {
                MyMachine _mm = MyMachineService.findById(machineId);
                if(_mm!=null)
                {
                    AppPrefs.setMyMachineID(_mm.getId());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void navLeftClick(View v) {
        // Leaving through the left button still reports RESULT_OK, with a null data intent.
        setResult(RESULT_OK, null);
        finish();
    }

}
