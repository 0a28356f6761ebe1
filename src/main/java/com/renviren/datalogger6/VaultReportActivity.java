/*
 * Shows a vault report in two tabs, a summary and the photos, inside a ViewPager. The report id
 * from the intent goes to the page fragments as a "vaultReportId" argument. One listener moves the
 * tabs when the pager is swiped, and another moves the pager when a tab is tapped. Fragments
 * report the loaded report through onVaultReportSelected, which stores its id and shows an Edit
 * button that opens VaultReportEditActivity.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renviren.datalogger6.view.VaultReportCallback;
import com.renviren.datalogger6.view.VaultReportPagerAdapter;

public class VaultReportActivity extends BaseActivity implements View.OnClickListener, VaultReportCallback {

    /**
     * Starts as the intent extra (-1 when missing) and is replaced by whatever id a fragment later
     * reports.
     */
    private Integer jointReportId = -1;
    TabLayout tabLayout;
    /**
     * Kept in a field so onDestroy can remove the same instance it added.
     */
    TabLayout.OnTabSelectedListener onTabSelectedListener;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_vault_report);
        titleView.setText(R.string.joint_report);
        subtitleView.setText("");
        buttonLeft.setText(R.string.back);
        buttonRight.setText("");
        buttonRight.setVisibility(View.GONE);
        // The listener is attached while the button is hidden; the button only becomes usable
        // after onVaultReportSelected shows it.
        buttonRight.setOnClickListener(this);

        // Access the Intent passed to activity
        Intent intent = getIntent();
        jointReportId = intent.getIntExtra("vaultReportId", -1);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.report_summary));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.report_photos));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Set up argument bundle for the fragments
        Bundle args = new Bundle();
        args.putInt("vaultReportId", jointReportId);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter receives the tab count, which is two here, together with the shared
        // arguments for its fragments.
        final PagerAdapter adapter = new VaultReportPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount(), args);
        viewPager.setAdapter(adapter);
        // Syncs from pager to tabs, so swiping a page highlights the matching tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Syncs from tabs to pager, so a tapped tab selects the page at the same position.
        onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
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
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tabLayout.removeOnTabSelectedListener(onTabSelectedListener);
    }

    @Override
    public void navLeftClick(View view) {
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == buttonRight.getId()) {
            // Only a positive id opens the editor, so a click before any report has loaded does
            // nothing.
            if (jointReportId != null && jointReportId.intValue() > 0) {
                Intent intent = new Intent(this, VaultReportEditActivity.class);
                intent.setAction(Intent.ACTION_EDIT);
                intent.putExtra("vaultReportId", jointReportId);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onVaultReportSelected(Integer jointId) {
        this.jointReportId = jointId;
        if (jointId != null && jointId.intValue() > 0) {
            buttonRight.setText(R.string.edit);
            buttonRight.setVisibility(View.VISIBLE);
        } else {
            buttonRight.setText("");
            buttonRight.setVisibility(View.GONE);
        }
    }
}
