/*
 * Shows one saved joint report in swipeable tabs, choosing the set of tabs from the report's
 * process type and from whether an electrofusion record exists for it. The intent action decides
 * the right nav button: with ACTION_EDIT it opens the editor for this report, otherwise it returns
 * to a fresh main screen. The tab count and a bundle with the report id and flags go to the pager
 * adapter, so the adapter's pages must line up with the tab order built here. A page-change
 * listener and a tab-selected listener keep pager and tabs in step; onDestroy removes the tab
 * listener.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renviren.datalogger6.model.data.dao.JointElectrofusion;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.service.JointElectrofusionService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.view.JointReportPagerAdapter;

public class JointReportActivity extends BaseActivity implements View.OnClickListener,
        JointReportSummaryFragment.OnFragmentInteractionListener,
        JointReportChartFragment.OnFragmentInteractionListener,
        JointReportPhotoFragment.OnFragmentInteractionListener {
    /**
     * A value of -1 means no id was passed; the database lookups below are then skipped.
     */
    private Integer jointReportId = -1;
    private JointReport jointReport = null;
    private boolean isEditAllowed = false;

    protected boolean isPressureTest = false;
    protected boolean isFusionType = false;
    protected boolean isElectrofusionReport = false;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_joint_report);

        // modify the nav bar
        this.subtitleView.setText("");
        this.buttonLeft.setText(R.string.back);

        String action = getIntent().getAction();
        // Only ACTION_EDIT enables editing; any other action, including a missing one, makes the
        // right button act as Next.
        if(Intent.ACTION_EDIT.equals(action)) {
            this.buttonRight.setText(R.string.edit);
            this.isEditAllowed = true;
        } else {
            this.buttonRight.setText(R.string.next);
            this.isEditAllowed = false;
        }
        this.buttonRight.setVisibility(View.VISIBLE);
        this.buttonRight.setOnClickListener(this);

        this.jointReportId = getIntent().getIntExtra("jointReportId", -1);

        JointElectrofusion electrofusion = null;
        // With id -1 both jointReport and electrofusion stay null, so every flag below stays false
        // and the five-tab fusion layout is built.
        if(jointReportId > -1) {
            this.jointReport = JointReportService.findById(jointReportId);

            // check if this is an electrofusion report
            electrofusion = JointElectrofusionService.findByJointId(jointReportId);
        }

        this.isPressureTest = false;
        this.isFusionType = false;
        this.isElectrofusionReport = false;

        // A FUSION report counts as electrofusion only when a matching electrofusion row was
        // found; otherwise it is treated as plain fusion.
        if(this.jointReport != null && this.jointReport.getProcessType().equals("PTEST")) {
            this.isPressureTest = true;
        } else if(this.jointReport != null && this.jointReport.getProcessType().equals("FUSION")) {
            this.isElectrofusionReport = (electrofusion != null);
            if(!this.isElectrofusionReport) {
                this.isFusionType = true;
            }
        }

        if(this.isPressureTest) {
            this.titleView.setText(R.string.ptest);
        } else {
            this.titleView.setText(R.string.joint_report);
        }

        // Tab counts: pressure test gives 3 (report, summary, photos), electrofusion gives 2
        // (report, photos), any other case gives 5.
        this.tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        this.tabLayout.addTab(this.tabLayout.newTab().setText(R.string.report));
        if(this.isPressureTest) {
            this.tabLayout.addTab(this.tabLayout.newTab().setText(R.string.report_summary));
        } else if(!this.isElectrofusionReport) {
            this.tabLayout.addTab(this.tabLayout.newTab().setText(R.string.front_end));
            this.tabLayout.addTab(this.tabLayout.newTab().setText(R.string.open_close));
            this.tabLayout.addTab(this.tabLayout.newTab().setText(R.string.report_summary));
        }
        this.tabLayout.addTab(this.tabLayout.newTab().setText(R.string.report_photos));
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The adapter gets the same id and flags, so each page can load this report and pick its
        // content.
        Bundle bundle = new Bundle();
        bundle.putInt("jointReportId", jointReportId);
        bundle.putBoolean("isPressureTest", isPressureTest);
        bundle.putBoolean("isElectrofusion", isElectrofusionReport);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        PagerAdapter pagerAdapter = new JointReportPagerAdapter(getSupportFragmentManager(), this.tabLayout.getTabCount(), bundle);
        viewPager.setAdapter(pagerAdapter);
        // Swiping the pager selects the matching tab; the listener below does the reverse, moving
        // the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));

        this.onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        this.tabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }

    /**
     * Kept as a field so onDestroy can remove exactly the listener instance that was added.
     */
    TabLayout.OnTabSelectedListener onTabSelectedListener;
    TabLayout tabLayout;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on onCreateInternal having set tabLayout before the activity is destroyed.
        this.tabLayout.removeOnTabSelectedListener(this.onTabSelectedListener);
    }

    @Override
    public void navLeftClick(View view) {
        // Back always reports RESULT_OK with an empty intent, whatever was viewed.
        setResult( Activity.RESULT_OK, new Intent() );
        finish();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == this.buttonRight.getId()) {
            if(isEditAllowed) {
                // In edit mode a tap does nothing unless the loaded report has an id.
                if(this.jointReport != null && this.jointReport.getId() != null) {
                    Intent intent = new Intent(this, JointEditActivity.class);
                    intent.setAction(Intent.ACTION_EDIT);
                    intent.putExtra("jointReportId", this.jointReport.getId());
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so MainActivity
                // becomes the only screen left.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
