/*
 * Lists vault joint reports, paging through them by report id and caching them in the static
 * VaultJointContent. When no vault token is stored, fetchReports first clears the cache, logs in
 * with the saved credentials, stores the token, and requests the full id range. Otherwise it
 * requests reports newer than the newest cached id (startOrEnd 0) or older than the oldest cached
 * id (any other value). onTaskCompleted appends results, rebuilds the adapter, toggles the empty
 * message and reports the row count to the host. Between onResume and onPause, status broadcasts
 * redraw the list and refresh broadcasts fetch newer reports.
 */
package com.renviren.datalogger6;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.app.VaultRefreshListener;
import com.renviren.datalogger6.app.VaultStatusListener;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.VaultJointContent;
import com.renviren.datalogger6.model.VaultJointDetail;
import com.renviren.datalogger6.model.VaultSecurityToken;
import com.renviren.datalogger6.model.data.VaultReportRecyclerAdapter;
import com.renviren.datalogger6.model.data.service.VaultService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.view.ReportsListCallback;

import java.util.ArrayList;

/**
 * A fragment representing a list of JointReports from the vault.
 */
public class JointReportVaultListFragment extends Fragment implements AsyncTaskDelegate, VaultStatusListener, VaultRefreshListener {

    private static final String ARG_JOINT_REPORT_ID = "jointReportId";
    private VaultReportRecyclerAdapter adapter;
    private RecyclerView recyclerView = null;
    private ProgressBar loadProgress;
    private Integer jointReportId = -1;
    /**
     * First visible index saved before a bottom-of-list fetch, then restored after each adapter
     * replacement.
     */
    private int position;
    private TextView noReportsTextView;
    /**
     * Set when a fetch starts and cleared on completion, or when login returns a blank token. The
     * scroll listener uses it to avoid stacking requests.
     */
    private boolean fetching;
    private ReportsListCallback reportsListCallback;

    public JointReportVaultListFragment() {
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
        View view = inflater.inflate(R.layout.fragment_joint_report_vault_list, container, false);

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
                        if (!recyclerView.canScrollVertically(1)) {
                            // User reached bottom, grab more data
                            position = getCurrentItem(); // remember our position so we don't skip around
                            // Reaching the bottom asks for reports older than the oldest cached
                            // one.
                            fetchReports(1); // 1=next
                        }
                    }
                }
            });

            // The first load asks for reports newer than anything cached, or logs in first.
            fetchReports(0);
        }

        return view;
    }

    private int getCurrentItem() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        return linearLayoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both listeners are registered only while resumed and removed again in onPause.
        App.getInstance().getVaultStatusReceiver().registerListener(this);
        App.getInstance().getVaultRefreshReceiver().registerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        App.getInstance().getVaultStatusReceiver().unregisterListener(this);
        App.getInstance().getVaultRefreshReceiver().unregisterListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        reportsListCallback = null;
    }

    /**
     * startOrEnd 0 selects newer reports and any other value selects older ones. The request
     * itself is asynchronous, and results arrive in onTaskCompleted.
     */
    private void fetchReports(int startOrEnd) {
        // Fetch Joint Reports here.
        fetching = true;

        // Log in if needed...
        String vaultToken = AppPrefs.getVaultToken();
        // A missing token sends the fetch down the login path instead of a direct listing.
        if (vaultToken == null) {
            // Clear out old reports, as we'll need new ones eventually.
            VaultJointContent.clear();

            VaultService vaultService = new VaultService(new AsyncTaskDelegate() {
                @Override
                public void onTaskCompleted(Object object) {
                    // This login delegate acts only on a VaultSecurityToken result and ignores
                    // anything else.
                    if (object.getClass().equals(VaultSecurityToken.class)) {
                        VaultSecurityToken vaultSecurityToken = (VaultSecurityToken) object;
                        String token = vaultSecurityToken.getToken();

                        if (ScUtils.isNonBlank(token)) {
                            // Saving the token and user id lets later fetches skip the login.
                            AppPrefs.setVaultToken(token, vaultSecurityToken.getUserId());

                            loadProgress.setVisibility(View.VISIBLE);
                            VaultService reportService = new VaultService(JointReportVaultListFragment.this);
                            // After login the cache is empty, so the request uses the full bounds
                            // 0 and Integer.MAX_VALUE, with this fragment receiving the list.
                            reportService.listJointReports(token, 0, Integer.MAX_VALUE);
                        } else {
                            // A blank token ends the fetch and shows the empty message.
                            fetching = false;
                            loadProgress.setVisibility(View.GONE);
                            noReportsTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            loadProgress.setVisibility(View.VISIBLE);
            vaultService.requestSecurityToken(AppPrefs.getVaultUserName(), AppPrefs.getVaultPassword());
        } else {
            loadProgress.setVisibility(View.VISIBLE);
            VaultService request = new VaultService(this);
            int newest = 0;
            int oldest = Integer.MAX_VALUE;

            // Newer fetch: if the newest cached id is 41, newest becomes 42 and oldest stays
            // Integer.MAX_VALUE. With an empty cache newest becomes 1.
            if (startOrEnd == 0) {
                VaultJointDetail top = VaultJointContent.getNewestItem();
                if (top != null && top.getId() != null) {
                    newest = top.getId();
                }

                newest++;
            } else {
                VaultJointDetail bottom = VaultJointContent.getOldestItem();
                if (bottom != null && bottom.getId() != null) {
                    oldest = bottom.getId();
                }

                // Older fetch: if the oldest cached id is 17, oldest becomes 16 and newest stays
                // 0. With an empty cache oldest becomes Integer.MAX_VALUE - 1.
                oldest--;
            }

            request.listJointReports(vaultToken, newest, oldest);
        }

        // The adapter is reattached over the current cache right away, before either asynchronous
        // request returns.
        adapter = new VaultReportRecyclerAdapter(VaultJointContent.ITEMS);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onTaskCompleted(Object data) {
        fetching = false;
        loadProgress.setVisibility(View.GONE);

        int rows = 0;
        // Only an exact ArrayList result is used; other types skip the append and the host
        // callback.
        if (data != null && data.getClass().equals(ArrayList.class)) {
            ArrayList<VaultJointDetail> newItems = (ArrayList<VaultJointDetail>) data;
            if (!ScUtils.isEmpty(newItems)) {
                rows = newItems.size();
                // New reports are appended to the static cache, whose newest and oldest items set
                // the bounds of the next fetch.
                VaultJointContent.addAll(newItems);

                adapter = new VaultReportRecyclerAdapter(VaultJointContent.ITEMS);
                recyclerView.setAdapter(adapter);
                recyclerView.scrollToPosition(position);
                adapter.notifyDataSetChanged();
            }

            // Reports the size of this batch, which is 0 when nothing new arrived.
            if (reportsListCallback != null)
                reportsListCallback.onVaultReportsFound(rows);
        }

        // Visibility depends on the whole cache, so an empty batch still leaves earlier reports
        // shown.
        if (!ScUtils.isEmpty(VaultJointContent.ITEMS)) {
            recyclerView.setVisibility(View.VISIBLE);
            noReportsTextView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noReportsTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void vaultIntentReceived(Context context, Intent intent) {
        if (adapter != null) {
            // A status broadcast only redraws the rows; it does not fetch.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void vaultRefreshIntentReceived(Context context, Intent intent) {
        // A refresh broadcast requests reports newer than the newest cached one, or logs in again
        // if the token is gone.
        fetchReports(0);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
