/*
 * Hosts a one-tab pager that shows the summary of a single joint report. The report id comes in
 * under the intent extra "sdcardReportId" and is handed to the pager adapter in a Bundle under the
 * same key. The pager and the tabs are linked both ways, each moving the other. The right nav
 * button stays hidden. Back returns RESULT_OK with an empty intent.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renviren.datalogger6.view.SdcardReportCallback;
import com.renviren.datalogger6.view.SdcardReportPagerAdapter;

public class SdcardReportActivity extends BaseActivity implements View.OnClickListener, SdcardReportCallback {

    TabLayout.OnTabSelectedListener onTabSelectedListener;
    TabLayout tabLayout;
    /**
     * The name of the report being shown. It starts from the intent extra and is replaced when the
     * fragment reports the loaded file name.
     */
    private String jointReportName = "";

    @Override
    protected void onCreateInternal(final Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        this.setContentView(R.layout.activity_sdcard_report);

        titleView.setText(R.string.joint_report);
        subtitleView.setText("");

        buttonLeft.setText(R.string.back);
        buttonRight.setText("");
        buttonRight.setVisibility(View.GONE);
        buttonRight.setOnClickListener(this);

        // --- Start: setup tabs --- //
        jointReportName = this.getIntent().getStringExtra("sdcardReportId");

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.report_summary));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final Bundle args = new Bundle();
        args.putString("sdcardReportId", jointReportName);
        final ViewPager viewPager = findViewById(R.id.pager);
        // The adapter is sized by the tab count, which is one here, so it yields a single page.
        final SdcardReportPagerAdapter adapter = new SdcardReportPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), args);
        viewPager.setAdapter(adapter);
        // Page swipes move the selected tab, and the tab listener below moves the pager, which
        // keeps the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        // --- End: setup tabs --- //
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // remove listener
        tabLayout.removeOnTabSelectedListener(onTabSelectedListener);
    }

    @Override
    public void onClick(final View v) {
    }

    @Override
    public void navLeftClick(final View v) {
        // Back finishes with RESULT_OK and no extras.
        final Intent resultIntent = new Intent();
        this.setResult(RESULT_OK, resultIntent);
        this.finish();
    }

    @Override
    public void onSdcardReportSelected(final String sdcardReportId) {
        this.jointReportName = sdcardReportId;
        this.buttonRight.setText("");
        this.buttonRight.setVisibility(View.GONE);
    }

}
