/*
 * Lists every joint report from a database cursor, marking and scrolling to the report whose id
 * arrives in the fragment arguments. The host must implement ReportsListCallback, which gets the
 * row count on each reload. While resumed, the fragment listens for vault status broadcasts and
 * starts a VaultService send with itself as delegate; a completed task carrying a
 * VaultReportResponse with a joint id reloads the list, while a status broadcast only redraws the
 * rows. Each reload and onDestroy hand the adapter a null cursor, closing the one before.
 */
package com.renviren.datalogger6;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.app.VaultStatusListener;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.VaultReportResponse;
import com.renviren.datalogger6.model.data.JointReportCursorAdapter;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.VaultService;
import com.renviren.datalogger6.view.ReportsListCallback;

public class JointReportDeviceListFragment extends Fragment implements AsyncTaskDelegate, VaultStatusListener {
    /**
     * Same key the report activity uses for its intent extra.
     */
    private static final String ARG_JOINT_REPORT_ID = "jointReportId";

    private ListView listView = null;
    private Integer jointReportId = -1;
    private TextView noReportsTextView;
    private JointReportCursorAdapter adapter;

    private ReportsListCallback reportsListCallback;

    public JointReportDeviceListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt yields 0, not -1, when the key is absent.
            jointReportId = bundle.getInt(ARG_JOINT_REPORT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_joint_report_device_list, container, false);
        // Without arguments no views are looked up, so fetchReports returns early and the list
        // stays empty.
        if (getArguments() != null) {
            jointReportId = getArguments().getInt(ARG_JOINT_REPORT_ID);
            listView = view.findViewById(R.id.listView);
            noReportsTextView = view.findViewById(R.id.noReportsTextView);
            fetchReports();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register to listen to Vault status changes
        App.getInstance().getVaultStatusReceiver().registerListener(this);

        // Every resume starts a new send; its result comes back through onTaskCompleted.
        VaultService vaultService = new VaultService(this);
        vaultService.sendReports();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister Vault status listener
        App.getInstance().getVaultStatusReceiver().unregisterListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ReportsListCallback) {
            reportsListCallback = (ReportsListCallback) context;
        } else {
            // Fails fast at attach time so fetchReports can rely on the host callback contract.
            throw new RuntimeException(context.toString() + " must implement ReportsListCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        reportsListCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // CursorAdapter.changeCursor closes the old cursor, so the query result is released
            // with the fragment.
            adapter.changeCursor(null);
        }
    }
    private void fetchReports() {
        // listView is set only in onCreateView when arguments exist; earlier calls are ignored.
        if (listView == null) {
            return;
        }
        // Closes the previous query's cursor before a new one replaces it.
        if (adapter != null)
            adapter.changeCursor(null);
        Cursor cursor = JointReportService.getCursorAllIds();
        if (reportsListCallback != null) {
            reportsListCallback.onDeviceReportsFound(cursor.getCount());
        }
        if(cursor.getCount()>0) {
            listView.setVisibility(View.VISIBLE);
            noReportsTextView.setVisibility(View.GONE);
        }
        else{
            listView.setVisibility(View.GONE);
            noReportsTextView.setVisibility(View.VISIBLE);
        }
        // Row position of the current report, used after the adapter is set to scroll the list to
        // it.
        Integer listIndex=null;
        if(this.jointReportId!=null) {
            listIndex = JointReportService.findPositionInCursor(cursor, this.jointReportId);
        }
        // Flags of 0 turn off automatic requery; fresh data arrives only through another
        // fetchReports call.
        adapter = new JointReportCursorAdapter(getContext(), cursor, 0);
        if(this.jointReportId!=null) {
            adapter.setSelectedJointReportId(this.jointReportId);
        }
        listView.setAdapter(adapter);
        if(listIndex!=null) {
            listView.setSelection(listIndex);
        }
    }

    @Override
    public void onTaskCompleted(Object output) {
        // Requires the exact VaultReportResponse class, so subclasses and other task results are
        // ignored.
        if(output != null && output.getClass().equals(VaultReportResponse.class)) {
            VaultReportResponse vaultReportResponse = (VaultReportResponse) output;
            // Only responses naming a joint trigger a full requery; the following notify redraws
            // rows on the new adapter.
            if(vaultReportResponse.getJointId() != null) {
                this.fetchReports();
                if(this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Listener for vault status changes
     */
    @Override
    public void vaultIntentReceived(Context context, Intent intent) {
        // Redraws the existing rows without a new query, so changes show only if row views read
        // status at bind time.
        if(this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
