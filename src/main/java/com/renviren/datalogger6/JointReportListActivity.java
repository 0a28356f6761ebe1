/*
 * Shows a joint's past reports in a tab pager and drives the export of device reports. The tabs
 * are a device tab, an SD-card tab present only while removable media is mounted, and a vault tab.
 * Tab fragments report their counts through the ReportsListCallback methods, which cache each
 * count and set the header button for the selected tab. The removable-media service is bound on
 * each resume and unbound on pause, and both its connection and SD-card broadcasts rebuild the
 * tabs when the mount state changes. Export runs in ExportReportsService after a yes/no dialog,
 * and its broadcasts arrive through exportIntentReceived, which moves the progress bar and shows a
 * result dialog.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.app.ExportListener;
import com.renviren.datalogger6.app.RemovableMediaService;
import com.renviren.datalogger6.app.SdcardListener;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.ExportReportSimpleResult;
import com.renviren.datalogger6.model.data.service.ExportReportsService;
import com.renviren.datalogger6.model.data.service.VaultService;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.view.JointListPagerAdapter;
import com.renviren.datalogger6.view.ReportsListCallback;

import java.io.Serializable;
import java.util.ArrayList;

public class JointReportListActivity extends BaseActivity implements AsyncTaskDelegate, View.OnClickListener, ReportsListCallback, SdcardListener, ExportListener {

    ViewPager viewPager;
    TabLayout.OnTabSelectedListener onTabSelectedListener;
    RemovableMediaService removableMediaService;
    TabLayout.Tab deviceTab;
    TabLayout.Tab sdcardTab;
    TabLayout.Tab vaultTab;
    /**
     * Tab currently shown; compared by identity with deviceTab, sdcardTab and vaultTab to decide
     * which header button and which click action apply.
     */
    private TabLayout.Tab selectedTab;
    TabLayout tabLayout;
    /**
     * Arguments handed to every page fragment through the pager adapter; holds the joint report id
     * read from the launching intent.
     */
    Bundle bundle;
    RelativeLayout reportListRelativeLayout;

    private LinearLayout exportLayout;

    private Button flashButton;
    private Button localButton;
    private Button cancelExportButton;

    private ProgressBar progressBar = null;
    private TextView progressTextView = null;

    /**
     * Stays -1 when no id was passed; navLeftClick only returns ids of 0 or more.
     */
    private Integer jointReportId = -1;

    /**
     * Last count reported by each tab's fragment, cached so setupSelectedTab can reapply the
     * header button on a tab change without waiting for a fresh count.
     */
    private int deviceReportCount = 0;
    private int vaultReportCount = 0;
    private int sdReportCount = 0;

    /**
     * Set from bindService's return value and again on connection; onPauseInternal only unbinds
     * while it is true.
     */
    private boolean isServiceBound = false;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_joint_report_list);

        titleView.setText(R.string.past_joints);
        subtitleView.setText("");

        buttonLeft.setText(R.string.back);

        // The right header button starts hidden; the report-count callbacks later show it as
        // Export or Refresh, depending on the selected tab.
        buttonRight.setText("");
        buttonRight.setVisibility(View.GONE);
        buttonRight.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressTextView = (TextView) findViewById(R.id.progressTextView);
        exportLayout = (LinearLayout) findViewById(R.id.exportLayout);
        flashButton = (Button) findViewById(R.id.flashButton);
        localButton = (Button) findViewById(R.id.localButton);
        cancelExportButton = (Button) findViewById(R.id.cancelExportButton);
        flashButton.setOnClickListener(this);
        localButton.setOnClickListener(this);
        cancelExportButton.setOnClickListener(this);

        // The export choices and the progress views stay hidden until the user taps Export or
        // confirms an export.
        exportLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressTextView.setVisibility(View.GONE);

        // Progress is a determinate 0 to 100 percentage, matching the value computed in
        // exportIntentReceived.
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);

        Drawable customDrawable = getBaseContext().getDrawable(R.drawable.custom_progressbar);
        progressBar.setProgressDrawable(customDrawable);

        jointReportId = getIntent().getIntExtra("jointReportId", -1);

        bundle = new Bundle();
        bundle.putInt("jointReportId", jointReportId);

        viewPager = (ViewPager) findViewById(R.id.pager);

        // Selecting a tab moves the pager and reapplies the header button from that tab's cached
        // count.
        onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab;
                viewPager.setCurrentItem(tab.getPosition());
                setupSelectedTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };

        reportListRelativeLayout = (RelativeLayout) findViewById(R.id.reportListRelativeLayout);

        //Initializing the tablayout
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // At this point removableMediaService is still null, so only the device and vault tabs can
        // be built; the SD-card tab can appear only after the service connects.
        setupTabs();

        // Pager swipes select tabs and tab taps move the pager, so both stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        // Selects the first tab explicitly so the header button matches it on first display.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if(tab != null) {
            tab.select();
            selectedTab = tab;
            viewPager.setCurrentItem(selectedTab.getPosition());

            setupSelectedTab();
        }
    }

    @Override
    public void onResumeInternal() {
        super.onResumeInternal();

        // Registered here and removed in onPauseInternal, so SD-card broadcasts rebuild the tabs
        // only while the screen is resumed.
        App.getInstance().getSdcardStatusReceiver().registerListener(this);
        setupSelectedTab();

        VaultService vaultService = new VaultService(null);
        vaultService.sendReports();

        Intent intent = new Intent(JointReportListActivity.this, RemovableMediaService.class);
        // Binding is asynchronous; onServiceConnected later stores the service and rebuilds the
        // tabs if the mount state calls for it.
        isServiceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPauseInternal() {
        super.onPauseInternal();
        // Exceptions from unbinding are ignored so that pausing still reaches the listener removal
        // below.
        try {
            if (isServiceBound) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) { }
        App.getInstance().getSdcardStatusReceiver().unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the export listener that onDataExportConfirmation registers; that listener is
        // not removed on pause.
        App.getInstance().getExportReceiver().unregisterListener(this);
    }

    /**
     * Rebuilds only when there are no tabs yet, or when the tab count disagrees with the mount
     * state: two tabs while media is mounted, or three while it is not. For example, with the
     * device and vault tabs shown and a card then mounted, the count is 2, so the tabs are rebuilt
     * as device, SD card, vault. While no service is bound, nothing happens after the first build.
     */
    private void setupTabs() {
        boolean updateTabs = false;
        if (tabLayout.getTabCount() == 0) {
            updateTabs = true;
        }

        int currentTabCount = tabLayout.getTabCount();

        if(
                removableMediaService != null &&
                removableMediaService.isMounted() &&
                currentTabCount == 2
        ) {
            updateTabs = true;
        } else if(
                removableMediaService != null &&
                !removableMediaService.isMounted() &&
                currentTabCount == 3
        ) {
            updateTabs = true;
        }

        if(!updateTabs) {
            return;
        }

        // Rebuilding creates new tab objects, and deviceTab and vaultTab are reassigned to them
        // below.
        tabLayout.removeAllTabs();
        tabLayout.setVisibility(View.VISIBLE);

        deviceTab = tabLayout.newTab().setText(R.string.list_local);
        tabLayout.addTab(deviceTab);

        if(
                removableMediaService != null &&
                removableMediaService.isMounted()
        ) {
            sdcardTab = tabLayout.newTab().setText(R.string.list_sdcard);
            tabLayout.addTab(sdcardTab);
        }

        vaultTab = tabLayout.newTab().setText(R.string.list_vault);
        tabLayout.addTab(vaultTab);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final int count = tabLayout.getTabCount();

        // A new adapter built with the new tab count keeps the pager's pages aligned with the
        // tabs, and every page gets the shared bundle.
        JointListPagerAdapter pagerAdapter = new JointListPagerAdapter(getSupportFragmentManager(), count, bundle);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * On connect, the binder yields the service instance, which setupTabs then uses to decide
     * whether the SD-card tab is shown. On disconnect, the reference is cleared, so later
     * setupTabs calls leave the existing tabs as they are.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            isServiceBound = true;
            RemovableMediaService.MediaBinder binder = (RemovableMediaService.MediaBinder) service;
            removableMediaService = binder.getService();

            setupTabs();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            removableMediaService = null;
        }
    };

    /**
     * Reapplies the header button from the selected tab's cached count; if selectedTab matches
     * none of the three tab fields, nothing changes.
     */
    private void setupSelectedTab() {
        if(selectedTab == deviceTab) {
            onDeviceReportsFound(deviceReportCount);
        } else if(selectedTab == vaultTab) {
            onVaultReportsFound(vaultReportCount);
        } else if(selectedTab == sdcardTab) {
            onSdcardReportsFound(sdReportCount);
        }
    }

    /**
     * Returns to the caller with RESULT_OK, attaching the joint report id only when a non-negative
     * id was received.
     */
    @Override
    public void navLeftClick(View v) {
        Intent intent = new Intent();
        if(jointReportId != null && jointReportId >= 0) {
            intent.putExtra("jointReportId", jointReportId);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * On the device tab the header button opens the export choices; on the vault or SD-card tab it
     * sends a refresh broadcast instead. The choice buttons hide the choices and ask to confirm a
     * USB ("flash") or local export.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == buttonRight.getId()) {
            if(selectedTab == deviceTab) {
                exportLayout.setVisibility(View.VISIBLE);
            } else if(selectedTab == vaultTab) {
                exportLayout.setVisibility(View.GONE);
                try {
                    Intent vaultIntent = new Intent();
                    vaultIntent.setAction("com.renviren.datalogger6.content.VAULT_REFRESH");
                    App.getContext().sendBroadcast(vaultIntent);
                } catch (Exception e) { }
            } else if(selectedTab == sdcardTab) {
                exportLayout.setVisibility(View.GONE);
                try {
                    Intent sdIntent = new Intent();
                    sdIntent.setAction("com.renviren.datalogger6.content.SDCARD_REFRESH");
                    App.getContext().sendBroadcast(sdIntent);
                } catch(Exception e) { }
            }
        } else if(v.getId() == flashButton.getId()) {
            exportLayout.setVisibility(View.GONE);
            confirmDataExport("flash");
        } else if(v.getId() == localButton.getId()) {
            exportLayout.setVisibility(View.GONE);
            confirmDataExport("local");
        } else if(v.getId() == cancelExportButton.getId()) {
            exportLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog's title and message depend on the type, and a null type counts as flash; either
     * answer dismisses the dialog and passes the choice on to onDataExportConfirmation.
     */
    private void confirmDataExport(String type) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        onDataExportConfirmation(true, type);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        onDataExportConfirmation(false, type);
                        break;
                }
            }
        };

        if(type == null || type.equals("flash")) {
            showDialogYesNo(R.string.confirm_usb_export, R.string.confirm_usb_export_message, dialogClickListener);
        } else {
            showDialogYesNo(R.string.confirm_local_export, R.string.confirm_local_export_message, dialogClickListener);
        }
    }

    /**
     * Only a confirmed export acts: it shows the progress views, registers for export broadcasts
     * and queues the USB or local request on ExportReportsService. If any step throws, the
     * progress views are hidden again and a failure dialog for that export type is shown.
     */
    public void onDataExportConfirmation(boolean confirmed, String type) {
        if(confirmed) {
            try{
                progressBar.setVisibility(View.VISIBLE);
                progressTextView.setVisibility(View.VISIBLE);
                App.getInstance().getExportReceiver().registerListener(this);

                Intent intent = new Intent(JointReportListActivity.this, ExportReportsService.class);
                if(type == null || type.equals("flash")) {
                    intent.setAction("com.renviren.datalogger6.content.EXPORT_USB_REQUEST");
                } else {
                    intent.setAction("com.renviren.datalogger6.content.EXPORT_LOCAL_REQUEST");
                }
                ExportReportsService.enqueueWork(JointReportListActivity.this, intent);
            } catch(Exception e) {
                String defaultErrorMessage = null;
                progressBar.setVisibility(View.GONE);
                progressTextView.setVisibility(View.GONE);

                if(type == null || type.equals("flash")) {
                    defaultErrorMessage = getString(R.string.usb_export_not_successful);
                } else {
                    defaultErrorMessage = getString(R.string.local_export_not_successful);
                }

                if(defaultErrorMessage == null) {
                    return;
                }

                showDialogOk(R.string.export_not_successful, defaultErrorMessage);
            }
        }
    }

    @Override
    public void onTaskCompleted(Object result) {

    }

    /**
     * On the device tab the header button reads Export only when at least one report exists; at
     * zero reports it is hidden.
     */
    @Override
    public void onDeviceReportsFound(int numberOfReports) {
        deviceReportCount = numberOfReports;
        if(selectedTab == deviceTab) {
            if(numberOfReports > 0) {
                buttonRight.setText(R.string.export);
                buttonRight.setVisibility(View.VISIBLE);
            } else {
                buttonRight.setText("");
                buttonRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The vault and SD-card tabs always show Refresh while selected, whatever the count.
     */
    @Override
    public void onVaultReportsFound(int numberOfReports) {
        vaultReportCount = numberOfReports;
        if(selectedTab == vaultTab) {
            buttonRight.setText(R.string.refresh);
            buttonRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSdcardReportsFound(int numberOfReports) {
        sdReportCount = numberOfReports;
        if(selectedTab == sdcardTab) {
            buttonRight.setText(R.string.refresh);
            buttonRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void sdcardIntentReceived(Context context, Intent intent) {
        setupTabs();
    }

    /**
     * Update broadcasts move the progress bar, and the completion broadcast turns the list of
     * per-report results into a result dialog.
     */
    @Override
    public void exportIntentReceived(Context context, Intent intent) {
        if(intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.renviren.datalogger6.EXPORT_UPDATE":
                    int exportCount = intent.getIntExtra("exportCount", 0);
                    int totalCount = intent.getIntExtra("totalCount", 0);

                    // Percentage exported so far, left at 0 when the total is 0 so no division by
                    // zero occurs; for example, 3 of 8 gives 37.5, shown as progress 37 with the
                    // text "3 / 8".
                    double percentage = 0;
                    if(totalCount > 0) {
                        percentage = 100.0 * ((double)exportCount / (double)totalCount);
                    }
                    progressBar.setProgress((int) percentage);
                    progressTextView.setText(exportCount + " / " + totalCount);
                    break;
                case "com.renviren.datalogger6.EXPORT_COMPLETE":
                    Bundle bundle = intent.getBundleExtra("bundle");

                    if(bundle == null) {
                        break;
                    }

                    Serializable serializable = bundle.getSerializable("responses");

                    // Only an exact ArrayList is accepted; anything else ends handling without a
                    // dialog.
                    if(serializable == null || !serializable.getClass().equals(ArrayList.class)) {
                        break;
                    }

                    ArrayList<ExportReportSimpleResult> results = (ArrayList<ExportReportSimpleResult>)serializable;

                    // anyRejected starts true so that an empty result list counts as a failure;
                    // with results present, it becomes true as soon as any result has a null or
                    // false accepted flag.
                    String firstMessage = null;
                    boolean anyRejected = true;
                    boolean exportToChain = false;

                    if(results.size() > 0) {
                        anyRejected = false;
                    }

                    // After the loop, exportToChain reflects only the last result's destination,
                    // and firstMessage holds the last non-blank message seen.
                    for (ExportReportSimpleResult r : results) {
                        if (!anyRejected && (r.getAccepted() == null || !r.getAccepted())) {
                            anyRejected = true;
                        }

                        exportToChain = r.getExportDestination() != null && r.getExportDestination().equals("usb");
                        if (ScUtils.isNonBlank(r.getMessage())) {
                            firstMessage = r.getMessage();
                        }
                    }

                    // Three cases pick the dialog: no results gives a generic failure, any
                    // rejection gives a USB or local failure, and full acceptance gives the Export
                    // complete title with a USB or local success message.
                    int defaultSuccessTitleId = R.string.export_not_successful;
                    int defaultSuccessMessageId;

                    if(anyRejected) {
                        if (results.size() == 0) {
                            defaultSuccessMessageId = R.string.export_not_successful;
                        } else {
                            if(exportToChain) {
                                defaultSuccessMessageId = R.string.usb_export_not_successful;
                            } else {
                                defaultSuccessMessageId = R.string.local_export_not_successful;
                            }
                        }
                    }
                    else
                    {
                        defaultSuccessTitleId = R.string.export_complete;
                        if(exportToChain) {
                            defaultSuccessMessageId = R.string.usb_export_successful;
                        } else {
                            defaultSuccessMessageId = R.string.local_export_successful;
                        }
                    }

                    try {
                        // Only the negative button hides the progress views and resets them to
                        // zero and empty text.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        progressBar.setVisibility(View.GONE);
                                        progressTextView.setVisibility(View.GONE);
                                        progressBar.setProgress(0);
                                        progressTextView.setText("");
                                        break;
                                }
                            }
                        };

                        // A message supplied by a result replaces the default message.
                        if (firstMessage != null) {
                            showDialogOk(defaultSuccessTitleId, firstMessage, dialogClickListener, true);
                        } else {
                            showDialogOk(defaultSuccessTitleId, defaultSuccessMessageId, dialogClickListener);
                        }
                    } catch(Exception e) { }
                    break;
            }
        }
    }
}
