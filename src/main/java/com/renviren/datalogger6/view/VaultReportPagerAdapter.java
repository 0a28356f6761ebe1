/*
 * Supplies the pages of a tabbed vault report: position 0 builds a summary fragment and position 1
 * a photo fragment, each given the same Bundle passed to the constructor as its arguments. The
 * page count comes from the caller, and positions other than 0 and 1 return null.
 */
package com.renviren.datalogger6.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renviren.datalogger6.VaultReportPhotoFragment;
import com.renviren.datalogger6.VaultReportSummaryFragment;
import com.renviren.datalogger6.model.VaultJointContent;
import com.renviren.datalogger6.model.VaultJointDetail;

public class VaultReportPagerAdapter extends FragmentStatePagerAdapter {
    private final Bundle fragmentBundle;
    int mNumOfTabs;
    private VaultJointDetail jointDetail;

    public VaultReportPagerAdapter(FragmentManager fm, int NumOfTabs, Bundle bundle) {
        super(fm);
        this.fragmentBundle = bundle;
        this.mNumOfTabs = NumOfTabs;
        // The bundle must not be null; when it carries a vaultReportId, the matching joint detail
        // is looked up in the shared ITEM_MAP, and the field stays null if the key or the entry is
        // absent.
        if (bundle.containsKey("vaultReportId")) {
            this.jointDetail = VaultJointContent.ITEM_MAP.get(bundle.getInt("vaultReportId"));
        }
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                VaultReportSummaryFragment vaultReportSummaryFragment = new VaultReportSummaryFragment();
                vaultReportSummaryFragment.setArguments(this.fragmentBundle);
                return vaultReportSummaryFragment;
            case 1:
                VaultReportPhotoFragment vaultReportPhotoFragment = new VaultReportPhotoFragment();
                vaultReportPhotoFragment.setArguments(this.fragmentBundle);
                return vaultReportPhotoFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // The count passed to the constructor is returned unchanged.
        return mNumOfTabs;
    }
}
