/*
 * Supplies the tabs of one joint report: a summary, pressure charts and photos, with the layout
 * chosen by the isPressureTest and isElectrofusion flags in the extras bundle. On the first chart
 * request, getChartBundle loads the report by jointReportId and parses its stored pressure data
 * into parallel seconds and pressure lists. It then asks getFrontEndParms for the front-end and
 * shift times and writes all of these into the shared bundle. Each chart then receives a copy of
 * that bundle tagged with its own chart type, while summary and photo tabs get the shared bundle
 * itself.
 */
package com.renviren.datalogger6.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renviren.datalogger6.JointReportChartFragment;
import com.renviren.datalogger6.JointReportPhotoFragment;
import com.renviren.datalogger6.JointReportSummaryFragment;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.util.ScUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class JointReportPagerAdapter extends FragmentStatePagerAdapter {

    private int mNumOfTabs;
    private final Bundle fragmentBundle;
    private TimePressureXYDataSource timePressureXYDataSource;
    private boolean isPressureTest;
    private boolean isElectrofusion;
    private JointReport jointReport;
    /**
     * Null until the first chart bundle is built; it then acts as a load-once marker, so nothing
     * is reloaded even when the id was 0 or no report was found.
     */
    private Integer jointReportId;

    public JointReportPagerAdapter(FragmentManager fm, int NumOfTabs, Bundle extras) {
        super(fm);
        jointReportId = null;
        timePressureXYDataSource = null;
        isPressureTest = false;
        isElectrofusion = false;

        fragmentBundle = extras;

        this.mNumOfTabs = NumOfTabs;

        // When both flags are set, getItem uses the pressure-test layout.
        isPressureTest = fragmentBundle.getBoolean("isPressureTest", false);
        isElectrofusion = fragmentBundle.getBoolean("isElectrofusion", false);
    }

    /**
     * Fills the given bundle with the pressure data on the first call, then returns a copy of it
     * with this chart's jointChartType, so each chart keeps its own type.
     */
    private Bundle getChartBundle(Bundle mFragmentBundle, int chartType) {

        if(mFragmentBundle != null) {

            int frontEndTime = 0;
            int frontShiftTime = 0;

            // The pressure data is loaded and parsed only once per adapter
            if (jointReportId == null) {
                // A missing key reads as 0, which skips loading but still sets the marker, so
                // empty arrays and zero times are written below.
                jointReportId = mFragmentBundle.getInt("jointReportId");
                if(jointReportId > 0) {
                    Date currentDate = Calendar.getInstance().getTime();
                    long currentTimeMl = currentDate.getTime();
                    jointReport = JointReportService.findById(jointReportId);
                    currentDate = Calendar.getInstance().getTime();
                    currentTimeMl = currentDate.getTime();

                    if (jointReport != null) {
                        Gson gson = new Gson();
                        try {
                            timePressureXYDataSource = new TimePressureXYDataSource();
                            currentDate = Calendar.getInstance().getTime();
                            currentTimeMl = currentDate.getTime();
                            String dataValueString = jointReport.getPressureData();
                            if (ScUtils.isNonBlank(dataValueString)) {
                                // The text is cut by hand and expects
                                // {"pressureArray":[p1,...],"secondsArray":[s1,...]}. Both markers
                                // are 18 characters long, so adding 18 skips past them. For
                                // example, {"pressureArray":[5,7],"secondsArray":[0,1]} gives
                                // pressuresStr "5,7" and secondsStr "0,1".
                                int pressureArrayBreak = dataValueString.indexOf("{\"pressureArray\":[");
                                int secondsArrayBreak = dataValueString.indexOf("],\"secondsArray\":[", pressureArrayBreak);
                                int dataListEnd = dataValueString.indexOf("]}", secondsArrayBreak);
                                // Any missing marker, or markers out of order, leaves both lists
                                // empty.
                                if (pressureArrayBreak >= 0 && secondsArrayBreak > pressureArrayBreak && dataListEnd > secondsArrayBreak) {
                                    String pressuresStr = dataValueString.substring(pressureArrayBreak + 18, secondsArrayBreak);
                                    String secondsStr = dataValueString.substring(secondsArrayBreak + 18, dataListEnd);
                                    String[] pressuresStrArray = pressuresStr.split(",");
                                    String[] secondsStrArray = secondsStr.split(",");
                                    try {
                                        // Entries are added pairwise by pressure index. A
                                        // non-numeric entry, including the single empty entry from
                                        // an empty array text, ends the loop and keeps what was
                                        // added so far.
                                        for (int i = 0; i < pressuresStrArray.length; i++) {
                                            timePressureXYDataSource.pressureArray.add(Integer.valueOf(pressuresStrArray[i]));
                                            timePressureXYDataSource.secondsArray.add(Integer.valueOf(secondsStrArray[i]));
                                        }
                                    } catch (NumberFormatException e) {
                                    }

                                    currentDate = Calendar.getInstance().getTime();
                                    currentTimeMl = currentDate.getTime();
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // Front-end times are computed only when the report was found; otherwise
                        // both stay 0.
                        FrontEndParameters fep = getFrontEndParms();
                        frontEndTime = fep.frontEndTime;
                        frontShiftTime = fep.frontShiftTime;
                    }
                }

                // These keys go into the caller's own bundle before the copy below, so the summary
                // and photo tabs see them too.
                mFragmentBundle.putInt("frontEndTime", frontEndTime);
                mFragmentBundle.putInt("frontShiftTime", frontShiftTime);

                // Ensures both array keys are always present, as empty lists when nothing was
                // loaded.
                if (timePressureXYDataSource == null) timePressureXYDataSource = new TimePressureXYDataSource();
                mFragmentBundle.putIntegerArrayList("secondsArray", timePressureXYDataSource.secondsArray);
                mFragmentBundle.putIntegerArrayList("pressureArray", timePressureXYDataSource.pressureArray);
            }

            // Copying keeps jointChartType out of the shared bundle, so each chart tab gets its
            // own type without overwriting another's.
            mFragmentBundle = new Bundle(mFragmentBundle);
            mFragmentBundle.putInt("jointChartType", chartType);
        }

        return mFragmentBundle;
    }

    class FrontEndParameters {
        int frontEndTime = 0;
        int frontShiftTime = 0;
    }

    /**
     * Finds when fusing started. With a recorded shift start, the fuse start is the shift start
     * plus the scaled open/close time, or the recorded fuse start if that is later. Otherwise it
     * is estimated from the pressure curve. It must be called only after jointReport is set. Any
     * exception is swallowed, and the fuse start keeps the value reached so far.
     */
    private FrontEndParameters getFrontEndParms() {

        FrontEndParameters fParms = new FrontEndParameters();

        // A null shift start counts as 0, which selects the curve search below.
        long shiftStartTime = jointReport.getShiftStartTime() != null ? jointReport.getShiftStartTime() : 0L;
        long openCloseTimeMs = jointReport.getRecOpenCloseTime().intValue() * 1000;
        int fuseStartTime = 0;
        try {
            // With no samples, both times stay 0, including the shift time.
            if(timePressureXYDataSource == null || ScUtils.isEmpty(timePressureXYDataSource.secondsArray)) return fParms;
            if(shiftStartTime > 0) {
                // Example: shift start 5000 and open/close 12 give 12*1000+5000 = 17000, unless a
                // recorded fuse start above 5000 replaces it.
                fuseStartTime = (int)(openCloseTimeMs + shiftStartTime);
                if(jointReport.getFuseStartTime() > shiftStartTime) {
                    fuseStartTime = jointReport.getFuseStartTime().intValue();
                }
            }
            else {
                // Threshold is 10% of the absolute maximum pressure with a floor of 3. For
                // example, 250 gives 25, and 20 gives 2, which is raised to 3.
                int stdReversal = ((jointReport.getAbsoluteMaxPressurePsi().intValue() * 10) / 100);
                if(stdReversal < 3) stdReversal = 3;
                int jump = 1;

                int reversalIdx;

                int arraySize = timePressureXYDataSource.secondsArray.size();
                if(arraySize > 2) {
                    int maxSeconds = timePressureXYDataSource.secondsArray.get(arraySize - 1);
                    // (maxSeconds*100)/100 works out to maxSeconds itself.
                    int pctFullTimeSecs = (maxSeconds * 100) / 100;
                    // Longer recordings are scanned with a bigger step so fewer points are tested:
                    // every 2nd point above 5000 samples, up to every 7th above 20000.
                    if (arraySize > 5000) {
                        jump = 2;
                    }
                    if (arraySize > 8000) {
                        jump = 3;
                    }
                    if (arraySize > 11000) {
                        jump = 4;
                    }
                    if (arraySize > 14000) {
                        jump = 5;
                    }
                    if (arraySize > 17000) {
                        jump = 6;
                    }
                    if (arraySize > 20000) {
                        jump = 7;
                    }

                    // Search backwards for a point preceded by a steady pressure rise of at least stdReversal
                    for (reversalIdx = (arraySize - 2); reversalIdx > 0; reversalIdx -= jump) {
                        // Only points more than 2 after their predecessor in the seconds list are
                        // candidates.
                        if (timePressureXYDataSource.secondsArray.get(reversalIdx) - timePressureXYDataSource.secondsArray.get(reversalIdx - 1) > 2) {

                            boolean pFound = false;
                            int x = reversalIdx - 1;
                            // Walks back while within 2000 of the candidate, not above its
                            // pressure, and on a non-decreasing run. For example, with stdReversal
                            // 25, pressures 5,10,20,30 before a candidate of 40 reach a rise of 30
                            // at the value 10.
                            while (x > 0
                                    && timePressureXYDataSource.secondsArray.get(reversalIdx) - timePressureXYDataSource.secondsArray.get(x) <= 2000
                                    && timePressureXYDataSource.pressureArray.get(reversalIdx) >= timePressureXYDataSource.pressureArray.get(x)
                                    && timePressureXYDataSource.pressureArray.get(x - 1) <= timePressureXYDataSource.pressureArray.get(x)) {
                                if (timePressureXYDataSource.pressureArray.get(reversalIdx) - timePressureXYDataSource.pressureArray.get(x) >= stdReversal) {
                                    pFound = true;
                                    break;
                                }
                                x--;
                            }

                            // Keeps the latest candidate with a qualifying rise that also lies
                            // before 90% of the final time. For example, a final time of 1000
                            // needs a candidate time below 900.
                            if (pFound && timePressureXYDataSource.secondsArray.get(reversalIdx) < pctFullTimeSecs
                                    && (((maxSeconds * 90) / 100) > timePressureXYDataSource.secondsArray.get(reversalIdx))) {
                                break;
                            }
                        }
                    }
                }
                else {
                    // Two or fewer samples give no estimate.
                    reversalIdx = 0;
                }

                if(reversalIdx == 0) {
                    fuseStartTime = 0;
                }
                else {
                    if(reversalIdx >= arraySize) reversalIdx = arraySize - 1;
                    fuseStartTime = timePressureXYDataSource.secondsArray.get(reversalIdx);
                }
            }
        }
        catch (Exception e) {
        }

        fParms.frontEndTime = fuseStartTime;

        // The shift time comes straight from the report on every path except the empty-samples
        // return.
        fParms.frontShiftTime = jointReport.getShiftStartTime() != null ? jointReport.getShiftStartTime().intValue() : 0;

        return fParms;
    }

    @Override
    public Fragment getItem(int position) {

        // Pressure tests show summary, chart type 3 and photos. Electrofusion shows only summary
        // and photos. Other joints show summary, chart types 1 to 3, and photos at position 4.
        if (isPressureTest) {
            if (position == 0) {
                //Report Summary Fragment
                JointReportSummaryFragment mJointReportFragmentTab = new JointReportSummaryFragment();
                mJointReportFragmentTab.setArguments(fragmentBundle);
                return mJointReportFragmentTab;
            } else if (position == 1) {
                //Report Chart Fragment
                JointReportChartFragment mJointReportChartFragment = new JointReportChartFragment();
                mJointReportChartFragment.setArguments(getChartBundle(fragmentBundle, 3));
                return mJointReportChartFragment;
            } else if (position == 2) {
                //Report Photo Fragment
                JointReportPhotoFragment mJointReportPhotoFragment = new JointReportPhotoFragment();
                mJointReportPhotoFragment.setArguments(fragmentBundle);
                return mJointReportPhotoFragment;
            }
        }
        else if (isElectrofusion) {
            if (position == 0) {
                //Report Summary Fragment
                JointReportSummaryFragment mJointReportFragmentTab = new JointReportSummaryFragment();
                mJointReportFragmentTab.setArguments(fragmentBundle);
                return mJointReportFragmentTab;
            } else if (position == 1) {
                //Report Photo Fragment
                JointReportPhotoFragment mJointReportPhotoFragment = new JointReportPhotoFragment();
                mJointReportPhotoFragment.setArguments(fragmentBundle);
                return mJointReportPhotoFragment;
            }
        }
        else {
            if (position == 0) {
                //Report Summary Fragment
                JointReportSummaryFragment mJointReportFragmentTab = new JointReportSummaryFragment();
                mJointReportFragmentTab.setArguments(fragmentBundle);
                return mJointReportFragmentTab;
            } else if (position == 1) {
                //Report Chart Fragment
                JointReportChartFragment mJointReportChartFragment = new JointReportChartFragment();
                mJointReportChartFragment.setArguments(getChartBundle(fragmentBundle, 1));
                return mJointReportChartFragment;
            } else if (position == 2) {
                //Report Chart Fragment
                JointReportChartFragment mJointReportChartFragment = new JointReportChartFragment();
                mJointReportChartFragment.setArguments(getChartBundle(fragmentBundle, 2));
                return mJointReportChartFragment;
            } else if (position == 3) {
                //Report Chart Fragment
                JointReportChartFragment mJointReportChartFragment = new JointReportChartFragment();
                mJointReportChartFragment.setArguments(getChartBundle(fragmentBundle, 3));
                return mJointReportChartFragment;
            } else if (position == 4) {
                //Report Photo Fragment
                JointReportPhotoFragment mJointReportPhotoFragment = new JointReportPhotoFragment();
                mJointReportPhotoFragment.setArguments(fragmentBundle);
                return mJointReportPhotoFragment;
            }
        }
        // Positions outside the chosen layout yield null, so the tab count passed in must match
        // it.
        return null;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    /**
     * Parallel lists: index i pairs a seconds value with a pressure reading.
     */
    class TimePressureXYDataSource {
        ArrayList<Integer> secondsArray = new ArrayList<Integer>();
        ArrayList<Integer> pressureArray = new ArrayList<Integer>();
    }
}
