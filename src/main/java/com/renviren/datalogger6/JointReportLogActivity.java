/*
 * Lists the log entries stored for one joint report, read through a database cursor, and shows a
 * placeholder text instead when there are none.
 */
package com.renviren.datalogger6;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renviren.datalogger6.model.data.JointReportLogCursorAdapter;
import com.renviren.datalogger6.model.data.service.JointReportLogService;

public class JointReportLogActivity extends BaseActivity {

    private JointReportLogCursorAdapter adapter;
    private ListView listView = null;
    private TextView noLogsTextView;

    private Integer jointReportId = -1;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_joint_report_log);

        titleView.setText(R.string.vault_log);
        subtitleView.setText(R.string.log_messages);

        buttonLeft.setText(R.string.back);

        buttonRight.setText("");
        buttonRight.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.listView);
        noLogsTextView = (TextView) findViewById(R.id.noLogsTextView);

        jointReportId = getIntent().getIntExtra("jointReportId", -1);
    }

    @Override
    public void onResumeInternal() {
        // Reloads the list on every resume, so entries added while the screen was away appear when
        // it returns.
        fetchReports();

        super.onResumeInternal();
    }

    private void fetchReports() {
        // Handing the adapter a null cursor closes the previous cursor before a new query opens
        // another.
        if (adapter != null)
            adapter.changeCursor(null);
        Cursor cursor = JointReportLogService.getCursorAll(jointReportId);

        if(cursor.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            noLogsTextView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            noLogsTextView.setVisibility(View.VISIBLE);
        }

        adapter = new JointReportLogCursorAdapter(this, cursor, 0);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Closes the last open cursor when the screen is destroyed.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }


    @Override
    public void navLeftClick(View v) {
        finish();
    }
}
