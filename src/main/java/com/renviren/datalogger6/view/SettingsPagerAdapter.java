/*
 * Pager adapter for settings: position 0 shows joint settings and position 1 shows file naming
 * settings. Both get the same extras bundle as arguments.
 */
package com.renviren.datalogger6.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renviren.datalogger6.FileNamingFragment;
import com.renviren.datalogger6.JointSettingsFragment;

public class SettingsPagerAdapter extends FragmentStatePagerAdapter {
    private int mNumOfTabs;
    private final Bundle fragmentBundle;

    public SettingsPagerAdapter(FragmentManager fm, int NumOfTabs, Bundle extras) {
        super(fm);

        fragmentBundle = extras;

        // getCount returns this unchanged. Only positions 0 and 1 have fragments, and any other
        // position gets null from getItem.
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        if(position == 0) {
            //Joint Settings Fragment
            JointSettingsFragment mJointSettingsFragment = new JointSettingsFragment();
            mJointSettingsFragment.setArguments(fragmentBundle);
            return mJointSettingsFragment;
        }
        else if(position == 1) {
            //File Naming Settings Fragment
            FileNamingFragment mFileNamingFragment = new FileNamingFragment();
            mFileNamingFragment.setArguments(fragmentBundle);
            return mFileNamingFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
