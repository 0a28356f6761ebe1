/*
 * Supplies the tab fragments for the joint report lists: a device list, a vault list and, when a
 * tab count other than two is given, an SD card list. The constructor maps each list to a tab
 * position. getItem matches the requested position against that map and gives every fragment the
 * same extras bundle. getCount reports the tab count passed at construction.
 */
package com.renviren.datalogger6.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renviren.datalogger6.JointReportDeviceListFragment;
import com.renviren.datalogger6.JointReportSdcardListFragment;
import com.renviren.datalogger6.JointReportVaultListFragment;

public class JointListPagerAdapter extends FragmentStatePagerAdapter {

    private int devicePos;
    private int vaultPos;
    private int sdPos;

    private int mNumOfTabs;
    private final Bundle fragmentBundle;

    public JointListPagerAdapter(FragmentManager fm, int NumOfTabs, Bundle extras) {
        super(fm);

        fragmentBundle = extras;

        this.mNumOfTabs = NumOfTabs;

        // With two tabs the SD card list gets position -1, which no pager position matches, so it
        // is never built. Otherwise it sits between device (0) and vault (2) at position 1.
        if(mNumOfTabs == 2) {
            devicePos = 0;
            vaultPos = 1;
            sdPos = -1;
        }
        else {
            devicePos = 0;
            vaultPos = 2;
            sdPos = 1;
        }
    }

    @Override
    public Fragment getItem(int position) {

        if(position == devicePos) {
            //Device List Fragment
            JointReportDeviceListFragment mJointReportDeviceListFragment = new JointReportDeviceListFragment();
            mJointReportDeviceListFragment.setArguments(fragmentBundle);
            return mJointReportDeviceListFragment;
        }
        else if(position == vaultPos) {
            //Vault List Fragment
            JointReportVaultListFragment mJointReportVaultListFragment = new JointReportVaultListFragment();
            mJointReportVaultListFragment.setArguments(fragmentBundle);
            return mJointReportVaultListFragment;
        }
        else if(position == sdPos) {
            //SD Card List Fragment
            JointReportSdcardListFragment mJointReportSdcardList = new JointReportSdcardListFragment();
            mJointReportSdcardList.setArguments(fragmentBundle);
            return mJointReportSdcardList;
        }
        // Any position not in the map yields null.
        return null;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
