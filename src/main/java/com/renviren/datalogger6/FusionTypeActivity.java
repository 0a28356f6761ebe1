/*
 * Lists fusion types, saves the tapped type's id in app preferences and returns RESULT_OK with no
 * data when Next is pressed. The cursor is limited by whether the stored machine is an
 * electrofusion machine, and this flag is worked out once in onCreateInternal.
 */
package com.renviren.datalogger6;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renviren.datalogger6.model.data.FusionTypeCursorAdapter;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.service.FusionTypeService;
import com.renviren.datalogger6.util.AppPrefs;

public class FusionTypeActivity extends BaseActivity implements View.OnClickListener {
    private FusionTypeCursorAdapter adapter;
    private ListView listView = null;
    private boolean isElectrofusionMachine = false;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_fusion_type);

        titleView.setText(R.string.fusion_type);
        subtitleView.setText(R.string.select_fusion_type);
        buttonLeft.setText("");
        buttonLeft.setVisibility(View.GONE);
        buttonRight.setText(R.string.next);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(this);

        // ListView
        listView = (ListView) findViewById(R.id.listView);
        // The flag is true only when this is not a pressure test, a machine is stored and that
        // machine reports isEfMachine. A null machine or a pressure test gives false.
        MyMachine myMachine = AppPrefs.getMyMachine();
        boolean isEfMachine = (!isPressureTest
                && myMachine != null
                && myMachine.isEfMachine());
        // Kept on the activity; this is the only place it is set.
        isElectrofusionMachine = isEfMachine;
        Cursor cursor = FusionTypeService.getCursorAll(isEfMachine);
        adapter = new FusionTypeCursorAdapter(this, cursor, 0);
        listView.setAdapter(adapter);
    }

    /**
     * The row's tag holds the type id; it is stored only if it is non-negative and
     * FusionTypeService finds a matching record.
     */
    public void onTypeClick(View v) {
        Integer id = (Integer) v.getTag();

        if (id >= 0) {
            if (FusionTypeService.findById(id) != null) {
                AppPrefs.setFusionTypeID(id);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // Detaches the list cursor from the adapter before base teardown.
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == buttonRight.getId()) {
            // Next does not check whether a type was chosen; whatever id is in preferences stands.
            setResult(RESULT_OK, null);
            finish();
        }
    }
}
