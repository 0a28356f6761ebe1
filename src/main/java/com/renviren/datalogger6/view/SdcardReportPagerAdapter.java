/*
 * Pager adapter with a single real tab: position 0 builds an SD card report summary fragment that
 * takes the extras bundle as its arguments.
 */
package com.renviren.datalogger6.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renviren.datalogger6.SdcardReportSummaryFragment;

public class SdcardReportPagerAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;
    private final Bundle fragmentBundle;

    public SdcardReportPagerAdapter(FragmentManager fm, int NumOfTabs, Bundle extras) {
        super(fm);

        fragmentBundle = extras;

        // getCount returns this value unchanged, so any count above 1 exposes positions for which
        // getItem returns null.
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        if(position == 0) {
            //Report Summary Fragment
            SdcardReportSummaryFragment mSdcardReportSummaryFragment = new SdcardReportSummaryFragment();
            mSdcardReportSummaryFragment.setArguments(fragmentBundle);
            return mSdcardReportSummaryFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
