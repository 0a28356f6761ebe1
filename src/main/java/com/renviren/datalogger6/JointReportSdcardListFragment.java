/*
 * Shows the sdcard backup reports in a RecyclerView backed by the shared static list
 * SdcardJointContent.ITEMS. onResume binds RemovableMediaService, and once serviceConnection
 * receives the binder it calls fetchReports, which asks the service for backup files with this
 * fragment as the delegate. Results arrive in onTaskCompleted, which appends them to
 * SdcardJointContent, rebuilds the adapter, switches between the list and the empty message, and
 * reports the new row count to the host activity through ReportsListCallback. Reaching the bottom
 * of the list and SDCARD_REFRESH broadcasts also start fetches. The host activity must implement
 * ReportsListCallback.
 */
package com.renviren.datalogger6;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.app.RemovableMediaService;
import com.renviren.datalogger6.app.SdcardListener;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.SdcardJointContent;
import com.renviren.datalogger6.model.data.SdcardReportRecyclerAdapter;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.view.ReportsListCallback;

import java.util.ArrayList;

/**
 * A fragment representing a list of JointReports from the sdcard.
 */
public class JointReportSdcardListFragment extends Fragment implements AsyncTaskDelegate, SdcardListener {

    /**
     * Argument key for the report id; both onCreate and onCreateView read it.
     */
    private static final String ARG_JOINT_REPORT_ID = "jointReportId";
    private SdcardReportRecyclerAdapter adapter;
    private RecyclerView recyclerView = null;
    private ProgressBar loadProgress;
    private Integer jointReportId = -1;
    /**
     * Index of the first visible item, saved when the bottom is reached. Each adapter replacement
     * scrolls back to it so the list does not jump to the top. It starts at 0.
     */
    private int position;
    private TextView noReportsTextView;
    /**
     * True from fetchReports until onTaskCompleted. The scroll listener checks it so repeated hits
     * on the bottom do not start overlapping requests.
     */
    private boolean fetching;
    private ReportsListCallback reportsListCallback;
    /**
     * Set in onServiceConnected and cleared on disconnect; fetchReports skips the listing call
     * while it is null.
     */
    RemovableMediaService removableMediaService;
    /**
     * Holds the result of bindService so onPause only unbinds after a bind that succeeded.
     */
    private boolean isServiceBound = false;

    public JointReportSdcardListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            jointReportId = args.getInt(ARG_JOINT_REPORT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_joint_report_sdcard_list, container, false);

        // Views, the scroll listener and the first fetch are set up only when arguments were
        // supplied.
        if (getArguments() != null) {
            jointReportId = getArguments().getInt(ARG_JOINT_REPORT_ID);

            noReportsTextView = view.findViewById(R.id.noReportsTextView);
            recyclerView = view.findViewById(R.id.jointreport_list);
            loadProgress = view.findViewById(R.id.loadProgress);
            loadProgress.setVisibility(View.GONE);
            noReportsTextView.setVisibility(View.GONE);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (!fetching) {
                        // canScrollVertically(1) is false once the list cannot move further down,
                        // which means the last item is on screen.
                        if (!recyclerView.canScrollVertically(1)) {
                            // User reached bottom, grab more data
                            position = getCurrentItem(); // remember our position so we don't skip around
                            fetchReports(1); // 1=next
                        }
                    }
                }
            });

            // On a first creation the service is not yet bound, because onResume binds it later.
            // This call therefore only shows what SdcardJointContent already holds, and the real
            // listing runs when the connection arrives.
            fetchReports(0);
        }

        return view;
    }

    private int getCurrentItem() {
        // The cast requires the layout's RecyclerView to use a LinearLayoutManager.
        // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing is
        // visible.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        return linearLayoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receives sdcardIntentReceived callbacks only while resumed; onPause removes the
        // registration.
        App.getInstance().getSdcardStatusReceiver().registerListener(this);

        // Bind the RemovableMediaService
        Intent intent = new Intent(getContext(), RemovableMediaService.class);
        // BIND_AUTO_CREATE starts the service if needed. The binder arrives later, asynchronously,
        // in serviceConnection.
        isServiceBound = getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // unbindService throws if the connection is not registered. Catching the exception lets
        // onPause still reach the listener removal below.
        try {
            if (isServiceBound)
                getContext().unbindService(serviceConnection);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        App.getInstance().getSdcardStatusReceiver().unregisterListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host activity that does not implement ReportsListCallback fails as soon as this
        // fragment attaches.
        if (context instanceof ReportsListCallback) {
            reportsListCallback = (ReportsListCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ReportsListCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a result that completes after detach is not passed to the old activity;
        // onTaskCompleted checks for null.
        reportsListCallback = null;
    }

    /**
     * Marks a fetch in progress, starts the asynchronous file listing, and then immediately
     * reattaches an adapter over the current items. New rows appear only later, in
     * onTaskCompleted.
     */
    private void fetchReports(int startOrEnd) {
        // Fetch sdcard reports here.
        fetching = true;
        loadProgress.setVisibility(View.VISIBLE);

        // Check to see if our service is available.
        if (removableMediaService != null)
            removableMediaService.listBackupFilesAsync(this, null);

        adapter = new SdcardReportRecyclerAdapter(SdcardJointContent.ITEMS);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onTaskCompleted(Object data) {
        fetching = false;
        loadProgress.setVisibility(View.GONE);

        int rows = 0;
        // Only a result whose class is exactly ArrayList is used. Any other type, including a List
        // subclass, skips both the append and the host callback.
        if (data != null && data.getClass().equals(ArrayList.class)) {
            ArrayList newItems = (ArrayList) data;
            if (!ScUtils.isEmpty(newItems)) {
                rows = newItems.size();
                SdcardJointContent.addAll(newItems);

                adapter = new SdcardReportRecyclerAdapter(SdcardJointContent.ITEMS);
                recyclerView.setAdapter(adapter);
                recyclerView.scrollToPosition(position);
                adapter.notifyDataSetChanged();
            }

            // Passes the size of this batch, for example 3 for three files found, or 0 when the
            // batch is empty.
            if (reportsListCallback != null)
                reportsListCallback.onSdcardReportsFound(rows);
        }

        // Visibility depends on the whole shared list, so an empty batch still leaves earlier
        // items on screen.
        if (!ScUtils.isEmpty(SdcardJointContent.ITEMS)) {
            recyclerView.setVisibility(View.VISIBLE);
            noReportsTextView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noReportsTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void sdcardIntentReceived(Context context, Intent intent) {
        // Only the SDCARD_REFRESH action triggers a new fetch; any other sdcard broadcast just
        // redraws the current adapter.
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals("com.renviren.datalogger6.content.SDCARD_REFRESH"))
            fetchReports(0);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isServiceBound = true;

            // The cast holds because RemovableMediaService returns a MediaBinder for this local
            // bind.
            RemovableMediaService.MediaBinder binder = (RemovableMediaService.MediaBinder) service;
            removableMediaService = binder.getService();

            // The listing call needs the service, so the first real fetch waits for this point.
            fetchReports(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            removableMediaService = null;
        }
    };
}
