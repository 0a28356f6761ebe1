/*
 * Preferences screen with two tabs, fusion process and file naming, whose pages are shown in a
 * ViewPager filled by SettingsPagerAdapter. A page-change listener and a tab-selected listener
 * keep the tab strip and the pager in step in both directions. Title, subtitle and the left and
 * right buttons come from BaseActivity. The right button reads Done and closes the activity.
 */
package com.renviren.datalogger6;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renviren.datalogger6.view.SettingsPagerAdapter;

public class JointSettingsActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout reportListRelativeLayout;
    /**
     * Position of the current tab, updated by the tab listener and the initial selection.
     */
    private int selectedTab = 0;
    TabLayout tabLayout;
    TabLayout.OnTabSelectedListener onTabSelectedListener;
    private TextView progressTextView = null;

    public JointSettingsActivity() {
    }

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_joint_settings);
        titleView.setText(R.string.preferences);
        subtitleView.setText(R.string.tap_button_below_set_value);
        buttonLeft.setText("");
        buttonLeft.setVisibility(View.GONE);
        buttonRight.setText(R.string.done);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(this);

        // An empty bundle that is handed to the pager adapter for its pages.
        final Bundle args = new Bundle();
        final ViewPager pager = findViewById(R.id.pager);

        onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                pager.setCurrentItem(selectedTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };

        reportListRelativeLayout = findViewById(R.id.reportListRelativeLayout);
        int paddingLeft = reportListRelativeLayout.getPaddingLeft();
        int paddingTop = reportListRelativeLayout.getPaddingTop();
        int paddingRight = reportListRelativeLayout.getPaddingRight();
        int paddingBottom = reportListRelativeLayout.getPaddingBottom();

        int dimenResize = R.dimen.top_bar_with_subtitle_size;
        paddingTop = getResources().getDimensionPixelSize(dimenResize);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.fusion_process));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.file_naming));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The adapter gets the tab count, which is 2 here, so the number of pages matches the
        // tabs.
        SettingsPagerAdapter adapter = new SettingsPagerAdapter(this.getSupportFragmentManager(), tabLayout.getTabCount(), args);
        pager.setAdapter(adapter);

        // Swiping the pager moves the tab indicator; the tab listener added below moves the pager
        // when a tab is tapped.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        // Select the first tab
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            tab.select();
            selectedTab = tab.getPosition();
            pager.setCurrentItem(selectedTab);
        }
    }

    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();
    }

    @Override
    public void onClick(View view) {
        // Only the Done button is handled here, matched by view id; it ends the activity.
        if (view.getId() == buttonRight.getId()) {
            finish();
        }
    }
}
