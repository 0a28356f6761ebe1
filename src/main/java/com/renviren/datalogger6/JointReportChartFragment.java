/*
 * Draws a joint report's logged pressure against time in a fixed-range androidplot chart, with
 * shaded spec bands for each fusion phase behind the trace. onCreate reads the arguments, builds a
 * source from the passed time and pressure lists, and picks the plot type. onCreateView loads the
 * report and calls initPlotParameters to set the visible time window. It then copies the samples
 * that fall in that window into a second source, sets the axes, and calls initFusionGuide to add
 * the bands. It adds the pressure series last. The helpers share the fields that hold the window
 * limits, the pressure ceiling, the filtered data and the plot, so they must run in this order.
 */
package com.renviren.datalogger6;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.StepMode;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.util.UnitConversion;
import com.renviren.datalogger6.view.FusionGuideFormatter;
import com.renviren.datalogger6.view.FusionGuideSeries;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Observable;
import java.util.TimeZone;

public class JointReportChartFragment extends Fragment {
    /**
     * Bundle keys for the report id and chart type; the time arrays and front-end times use
     * literal keys in onCreate.
     */
    private static final String ARG_JOINT_REPORT_ID = "jointReportId";
    private static final String ARG_CHART_TYPE = "jointChartType";
    /**
     * Alpha given to both fill and stroke of every band, on Paint's 0 to 255 scale.
     */
    private static final Integer FUSIONGUIDE_ALPHA = 120;

    /**
     * Stays -1 until arguments are read; the chart is built only for ids above 0.
     */
    private Integer jointReportId = -1;
    private Integer chartType = -1;
    private JointReport jointReport = null;
    private double m_dPressFact = 0.0;
    private boolean bUserShowSpecRanges = true;
    private boolean isPressureTest = false;

    /**
     * Set by initPlotParameters; they bound the plotted samples and the domain axis.
     */
    private int m_nTimeMin, m_nTimeMax; //time in milliseconds
    private int m_nPressMax;    //max pressure on the plot
    private int m_npsiMax;      //max pressure in psi

    /**
     * Milliseconds from the arguments; initFusionGuide treats 0 as "derive from the spec times".
     */
    private int frontEndTime = 0;
    private int frontShiftTime = 0;

    private XYPlot dynamicPlot;
    /**
     * Samples kept after window filtering; this is what the line series draws, while
     * timePressureXYDataSource holds every sample passed in.
     */
    private TimePressureXYDataSource data;
    private Number minY, maxY, minX, maxX;

    TimePressureXYDataSource timePressureXYDataSource = null;

    /**
     * Chosen from the chart type argument: 1 is eFrontEnd, 2 is eOpenClose, and anything else is
     * eSummary.
     */
    public enum ePlotType{eFrontEnd, eOpenClose, eSummary}
    private ePlotType graphType = ePlotType.eSummary;

    private OnFragmentInteractionListener mListener;

    public JointReportChartFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            jointReportId = args.getInt(ARG_JOINT_REPORT_ID);
            chartType = args.getInt(ARG_CHART_TYPE);
            frontEndTime = args.getInt("frontEndTime");
            frontShiftTime = args.getInt("frontShiftTime");

            // Either list can be null when its key is absent; getItemCount tolerates a null time
            // list.
            ArrayList<Integer> secondsArray = args.getIntegerArrayList("secondsArray");
            ArrayList<Integer> pressureArray = args.getIntegerArrayList("pressureArray");
            timePressureXYDataSource = new TimePressureXYDataSource(secondsArray, pressureArray);

            // A missing chart type reads as 0 through getInt, so it falls to eSummary.
            switch (chartType){
                case 1: graphType = ePlotType.eFrontEnd; break;
                case 2: graphType = ePlotType.eOpenClose; break;
                default: graphType = ePlotType.eSummary;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_joint_report_chart, container, false);

        // The id and type are read again here. Without a positive id and a report found by
        // JointReportService, the layout is returned with the plot left unconfigured and
        // jointReport null.
        if(getArguments() != null) {
            jointReportId = getArguments().getInt(ARG_JOINT_REPORT_ID);
            chartType = getArguments().getInt(ARG_CHART_TYPE);

            if(jointReportId > 0 && (jointReport = JointReportService.findById(jointReportId)) != null) {

                // Default bounds of 0 to 200 psi and 0 to 60000 ms, used when the report and data
                // give nothing better.
                minY = 0;
                maxY = 200;
                minX = 0;
                maxX = 60000;

                // Leaves 20% headroom above the report's peak, e.g. 150 psi gives maxY 180.
                Integer maxPressure = jointReport.getAbsoluteMaxPressurePsi();
                if(maxPressure != null && maxPressure > 0)
                    maxY = maxPressure * 1.2;

                dynamicPlot = view.findViewById(R.id.reportXYPlot);
                // Starts empty; addPressurePoint reads maxY and dynamicPlot, so both must already
                // be set.
                data = new TimePressureXYDataSource();

                // Must come before the copy loop, because the loop reads the window this call
                // sets.
                initPlotParameters();

                if(timePressureXYDataSource != null){
                    minX = m_nTimeMin;
                    maxX = m_nTimeMax;
                    // Keeps samples within 500 ms of either window edge. For a window of 510000 to
                    // 545000, t from 509500 to 545500 is kept.
                    for (int x=0; x<timePressureXYDataSource.getItemCount(0); ++x) {
                        Integer t = (Integer)timePressureXYDataSource.getX(0, x);
                        if((t >= (m_nTimeMin - 500)) && (t <= (m_nTimeMax + 500)))
                            data.addPressurePoint(t,(Integer)timePressureXYDataSource.getY(0,x));
                    }
                }

                // Keeps the range axis at least 50 psi tall for low or missing peaks.
                if(maxY.doubleValue() < 50)
                    maxY = 50;

                LineAndPointFormatter formatter = new LineAndPointFormatter();
                // No point labels, style from XML, and a fully transparent fill so only the line
                // shows.
                formatter.setPointLabelFormatter(null);
                formatter.configure(view.getContext(), R.xml.logging_line_point_formatter);
                formatter.getFillPaint().setAlpha(0);
                dynamicPlot.setRangeBoundaries(minY, maxY, BoundaryMode.FIXED);
                dynamicPlot.setDomainBoundaries(minX, maxX, BoundaryMode.FIXED);

                // Five range intervals, e.g. maxY 180 gives a step of 36.
                dynamicPlot.setRangeStep(StepMode.INCREMENT_BY_VAL, Math.round(maxY.doubleValue() / 5));
                // A domain width of 1 ms rounds to a step of 0. A zero step falls back to 60000 ms.
                double xStep = Math.round((maxX.doubleValue() - minX.doubleValue()) / 5);
                if(xStep <= 0)
                    xStep = 60000;
                dynamicPlot.setDomainStep(StepMode.INCREMENT_BY_VAL, xStep);

                // Dashed grid lines, 2 dp drawn and 8 dp gap.
                DashPathEffect effect = new DashPathEffect(new float[] {PixelUtils.dpToPix(2), PixelUtils.dpToPix(8)}, 0);
                dynamicPlot.getGraph().getDomainGridLinePaint().setPathEffect(effect);
                dynamicPlot.getGraph().getRangeGridLinePaint().setPathEffect(effect);

                // The domain values are elapsed milliseconds, so formatting them as GMT minutes
                // and seconds shows elapsed time with no zone offset, e.g. 65000 becomes 01:05.
                final SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                dynamicPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(sdf);
                // Axis values are in psi. The origin label shows the report's unit name, and the
                // other labels are converted into that unit.
                dynamicPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new Format() {
                    @Override
                    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
                        if(toAppendTo == null)
                            toAppendTo = new StringBuffer();

                        Number m = (Number)obj;
                        String sTemp = "";
                        if(m != null) {
                            if(m.doubleValue() == 0)
                                sTemp += jointReport.getPressureUnit();
                            else sTemp += UnitConversion.formatPressure("psi", jointReport.getPressureUnit(), m.doubleValue());
                        }

                        toAppendTo.append(sTemp);

                        return toAppendTo;
                    }

                    @Override
                    public Object parseObject(String source, ParsePosition pos) {
                        // Labels are only displayed and never parsed back.
                        return null;
                    }
                });


                // set X,Y origin to be at left = 0, bottom = 0

                dynamicPlot.setUserDomainOrigin(0);
                dynamicPlot.setUserRangeOrigin(0);

                // Bands are added only when some sample survived the window filter.
                if (!ScUtils.isEmpty(data.secondsArray))
                    initFusionGuide();


                // Wraps the filtered source as series 0 with an empty title.
                DynamicXYSeries series = new DynamicXYSeries(data, 0, "");
                dynamicPlot.addSeries(series, formatter);

            }
        }
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        // A null report means onCreateView skipped the setup and dynamicPlot was never assigned.
        if(jointReport != null)
            dynamicPlot.redraw();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Parallel lists of time in milliseconds and pressure, read by index. The series argument only
     * matters in getY.
     */
    class TimePressureXYDataSource {

        ArrayList<Integer> secondsArray = new ArrayList<>();
        ArrayList<Integer> pressureArray = new ArrayList<>();

        TimePressureXYDataSource() {
        }

        /**
         * Keeps the given list references, which may be null.
         */
        TimePressureXYDataSource(ArrayList<Integer> sArray, ArrayList<Integer> pArray) {
            secondsArray = sArray;
            pressureArray = pArray;
        }

        int getItemCount(int series) {
            int nResult = 0;
            if(secondsArray != null)
                nResult = secondsArray.size();

            return nResult;
        }

        Number getX( int series, int index ) {
            // An index past the end yields 0 instead of throwing.
            if(index >= secondsArray.size()) { return 0; }

            return secondsArray.get(index);
        }

        Number getY( int series, int index ) {
            if(index >= pressureArray.size())
                return 0;


            // Only series 0 has pressure data; any other series reads as 0.
            if(series == 0) {
                return pressureArray.get(index);
            }

            return 0;
        }

        /**
         * Pressures below -100 are dropped. The range step is recomputed from the current maxY on
         * every call, including calls that drop the point.
         */
        void addPressurePoint(int t, int p){
            if(p >= -100) {
                secondsArray.add(t);
                pressureArray.add(p);
            }

            double rangeInc = Math.round(maxY.doubleValue() / 5);
            dynamicPlot.setRangeStep(StepMode.INCREMENT_BY_VAL, rangeInc);
        }

        private transient MyObservable notifier = new MyObservable();

        /**
         * Observable.notifyObservers does nothing unless the changed flag is set, so the flag is
         * set first.
         */
        class MyObservable extends Observable {
            @Override
            public void notifyObservers() {
                setChanged();
                super.notifyObservers();
            }
        }
    }

    /**
     * Draws the origin label in red using a copy of the paint, so the shared paint keeps its
     * colour for the other labels.
     */
    class MyLineLabelRenderer extends XYGraphWidget.LineLabelRenderer {
        @Override
        protected void drawLabel(Canvas canvas, String label, Paint paint, float x, float y, boolean isOrigin) {
            if (isOrigin) {
                Paint tempPaint = new Paint(paint);
                tempPaint.setColor(Color.RED);
                super.drawLabel(canvas, label, tempPaint, x, y * 2700, isOrigin);
            } else {
                super.drawLabel(canvas, label, paint, x, y, isOrigin);
            }
        }
    }

    /**
     * Milliseconds per second; the offsets below are 30000 and 5000 ms.
     */
    private static int _SECONDS = 1000;
    private static int frontEndStartOffset = 30 * _SECONDS;         //time shown before the front-end time
    private static int frontEndStopOffset = 5 * _SECONDS;          //time shown after the front-end time

    /**
     * Adapts the data source to androidplot's XYSeries with a fixed series index. It reads the
     * live lists, so points added later are drawn too.
     */
    class DynamicXYSeries implements XYSeries {

        private TimePressureXYDataSource datasource;
        private int seriesIndex;
        private String title;

        DynamicXYSeries(TimePressureXYDataSource datasource, int seriesIndex, String title) {
            this.datasource = datasource;
            this.seriesIndex = seriesIndex;
            this.title = title;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int size() {
            return datasource.getItemCount(seriesIndex);
        }

        @Override
        public Number getX(int index) {
            return datasource.getX(seriesIndex, index);
        }

        @Override
        public Number getY(int index) {
            return datasource.getY(seriesIndex, index);
        }
    }

    /**
     * True only when a report is loaded, its total spec time is positive, and its four maximum
     * phase pressures sum above 0. For example, a spec with time but all maxima 0 gives false.
     */
    private boolean bSpecRangesAvailable(){
        boolean result = false;
        int totalTimeInSeconds = 0;
        int maxBeadPress = 0;
        int maxSoakPress = 0;
        int maxFusePress = 0;
        int maxCoolPress = 0;

        if((jointReport != null)){
            totalTimeInSeconds = jointReport.getTotalSpecTimeInSeconds();
            maxBeadPress = jointReport.getMaxBeadPressurePSI();
            maxSoakPress = jointReport.getMaxSoakPressurePSI();
            maxFusePress = jointReport.getMaxFusePressurePSI();
            maxCoolPress = jointReport.getMaxCoolPressurePSI();
        }

        int totalPressure = maxBeadPress + maxSoakPress + maxFusePress + maxCoolPress;
        if(totalTimeInSeconds > 0 && totalPressure > 0)
            result = true;

        return result;
    }

    /******************** FusionGuide Stuff ****************************/

    private void initFusionGuide() {
        // Sets m_npsiMax, which becomes the top of the open/close band.
        initFusionGuideParameters();

        int openStartMs = 0;
        int openLengthMs = 0;
        int fuseStartMs = 0;
        int fuseLengthMs = 0;
        int coolLengthMs = 0;

        int t = 0;

        int soakTotTimeSec = 0;
        int openCloseTimeSec = 0;
        int fuseTotTimeSec = 0;
        int coolTotTimeSec = 0;
        double totalSpecTimeSec = 0;

        int minBeadPress = 0;
        int maxBeadPress = 0;
        int minSoakPress = 0;
        int maxSoakPress = 0;
        int minFusePress = 0;
        int maxFusePress = 0;
        int minCoolPress = 0;
        int maxCoolPress = 0;

        if(jointReport != null){
            soakTotTimeSec = jointReport.getRecSoakTime();
            openCloseTimeSec = jointReport.getRecOpenCloseTime();
            fuseTotTimeSec = jointReport.getRecFuseTime();
            coolTotTimeSec = jointReport.getRecCoolTime();
            totalSpecTimeSec = jointReport.getTotalSpecTimeInSeconds();
            minBeadPress = jointReport.getMinBeadPressurePSI();
            maxBeadPress = jointReport.getMaxBeadPressurePSI();
            minSoakPress = jointReport.getMinSoakPressurePSI();
            maxSoakPress = jointReport.getMaxSoakPressurePSI();
            minFusePress = jointReport.getMinFusePressurePSI();
            maxFusePress = jointReport.getMaxFusePressurePSI();
            minCoolPress = jointReport.getMinCoolPressurePSI();
            maxCoolPress = jointReport.getMaxCoolPressurePSI();
        }

        // The end time of the bands is the later of the last sample (used only with more than two
        // samples) and the spec time in ms. For chart types below 3 it is capped to the window
        // end, e.g. spec 600000 with window end 545000 gives 545000.
        int nCnt = data.secondsArray.size();
        double maxSeries = 0;
        if(nCnt > 2)
            maxSeries = data.secondsArray.get(nCnt-1);

        maxSeries = Math.max(totalSpecTimeSec * 1000, maxSeries);
        if((chartType != null) && (chartType < 3) && (maxSeries > m_nTimeMax)){
            maxSeries = m_nTimeMax;
        }

        //Display Bead band

        int frontEndTime_ms = frontEndTime;            //time in ms that Front End report occurs
        // A zero front-end time is derived as total minus cool minus fuse, e.g. 900 - 300 - 60 s
        // gives 540000 ms.
        if(frontEndTime_ms == 0)
            frontEndTime_ms = (int)((totalSpecTimeSec - coolTotTimeSec - fuseTotTimeSec) * 1000);

        // A zero shift time is derived the same way, less the open/close time too, e.g. 530000 ms.
        int frontShiftTime_ms = frontShiftTime;
        if(frontShiftTime_ms == 0)
            frontShiftTime_ms = (int)((totalSpecTimeSec - coolTotTimeSec - fuseTotTimeSec - openCloseTimeSec) * 1000);

        // Without a shift time, the bead phase ends at soak plus half the open/close time before
        // the front end; with one, it ends at soak alone. Soak 120 s and open/close 10 s give
        // 125000 ms.
        int endBeadTime = (soakTotTimeSec + openCloseTimeSec / 2) * 1000;

        if(frontShiftTime > 0)
            endBeadTime = soakTotTimeSec * 1000;

        t = frontEndTime_ms - endBeadTime;

        // l first holds the band's end point and becomes a length after subtracting t.
        int l = frontEndTime_ms - (soakTotTimeSec + openCloseTimeSec / 2) * 1000;
        if(frontShiftTime > 0)
            l = frontShiftTime_ms - (soakTotTimeSec * 1000);

        // Checks for null before comparing. A UGSI spec starts the bead band at 0, so with the
        // numbers above it spans 0 to 415000 ms.
        if(jointReport.getFusionSpecification() != null)
            if(jointReport.getFusionSpecification().equals("UGSI"))
                t = 0;

        l -= t;


        // A start before 0 is clamped to 0 and the length is cut to the band end time.
        if(frontEndTime_ms < endBeadTime) {
            if(t < 0)
                t = 0;

            if(t + l > maxSeries)
                l = (int)maxSeries - t;
        }
        else if( t < 0){
            t += 0;
            l += t;
            t = 0;
        }

        // Whichever branch ran, the band may not extend past the band end time.
        int beadEnd = t + l;
        if (beadEnd > maxSeries) l = (int)(maxSeries - t);

        // Each band is a rectangle from (start, min pressure) to (end, max pressure), drawn only
        // when it has positive width.
        if(l > 0) {
            FusionGuideSeries series = new FusionGuideSeries(Arrays.<Number>asList(t), Arrays.<Number>asList(minBeadPress), Arrays.<Number>asList(t+l), Arrays.<Number>asList(maxBeadPress), null);

            FusionGuideFormatter formatter = new FusionGuideFormatter(getContext(), R.xml.beadup_region_formatter);

            formatter.getFillPaint().setAlpha(FUSIONGUIDE_ALPHA);
            formatter.getStrokePaint().setAlpha(FUSIONGUIDE_ALPHA);
            dynamicPlot.addSeries(series, formatter);
        }

        //Display Soak band

        int soakStartTime = (soakTotTimeSec + 0 + (openCloseTimeSec / 2)) * 1000;

        if(frontShiftTime > 0)
            soakStartTime = (soakTotTimeSec + 0) * 1000;


        // With front end 540000, soak 120 s and open/close 10 s, the soak band starts at 415000
        // and ends half the open/close time before the front end, at 535000. With a shift time of
        // 530000 it runs from 420000 to 530000.
        t = frontEndTime_ms - soakStartTime;

        l = frontEndTime_ms - (0 + (openCloseTimeSec / 2)) * 1000 - t;
        if(frontShiftTime > 0)
            l = frontShiftTime_ms - t;

        // When the front end comes before the soak time, the start is clamped at 0 and the band
        // cut at the band end time.
        if(frontEndTime_ms < (soakTotTimeSec * 1000)) {
            if(t < 0)
                t = 0;

            if(t + l > maxSeries)
                l = (int)maxSeries - t;
        }
        else if(t < 0){
            t += 0;
            l += t;
            t = 0;
        }

        if (t+l > maxSeries) l = (int)(maxSeries - t);

        // With no soak width but a maximum soak pressure, a dashed green line at that pressure
        // runs from 0 to the band end time instead.
        if(l > 0) {
            FusionGuideSeries series = new FusionGuideSeries(Arrays.<Number>asList(t), Arrays.<Number>asList(minSoakPress), Arrays.<Number>asList(t+l), Arrays.<Number>asList(maxSoakPress), null);

            FusionGuideFormatter formatter = new FusionGuideFormatter(getContext(), R.xml.soak_region_formatter);

            formatter.getFillPaint().setAlpha(FUSIONGUIDE_ALPHA);
            formatter.getStrokePaint().setAlpha(FUSIONGUIDE_ALPHA);
            dynamicPlot.addSeries(series, formatter);
        }
        else if(maxSoakPress > 0){
            Double[] xSeries = {0.0, maxSeries};
            Double[] ySeries = {(double)maxSoakPress, (double)maxSoakPress};
            SimpleXYSeries xySeries = new SimpleXYSeries(Arrays.asList(xSeries), Arrays.asList(ySeries), null);

            Paint p = new Paint();
            p.setColor(getResources().getColor(R.color.soakgreen));
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(3);
            p.setPathEffect(new DashPathEffect(new float[] {20, 5}, 0));

            LineAndPointFormatter linePointFormatter = new LineAndPointFormatter();
            linePointFormatter.setFillPaint(null);
            linePointFormatter.setLinePaint(p);
            dynamicPlot.addSeries(xySeries, linePointFormatter);
        }

        //Display Open band

        openCloseTimeSec *= 1000;

        // openCloseTimeSec now holds milliseconds. The band starts at the shift time, or else at
        // front end minus open/close, e.g. 540000 - 10000 = 530000, and lasts the open/close time.
        openStartMs = (frontShiftTime > 0)? frontShiftTime_ms : frontEndTime_ms - openCloseTimeSec;
        openLengthMs = openCloseTimeSec;
        // The end is clipped first, then a negative start shortens the band and moves to 0.
        if((openStartMs + openLengthMs) > maxSeries)
            openLengthMs = (int)(maxSeries - openStartMs);
        if(openStartMs < 0) {
            openLengthMs += openStartMs;
            openStartMs = 0;
        }

        // Spans from the maximum soak pressure, or 0, up to m_npsiMax.
        int maxPress = m_npsiMax;
        if(openLengthMs > 0)
        {
            int openMinPress = 0;
            openMinPress = maxSoakPress > 0 ? maxSoakPress : 0;
            FusionGuideSeries series = new FusionGuideSeries(Arrays.<Number>asList(openStartMs), Arrays.<Number>asList(openMinPress), Arrays.<Number>asList(openStartMs+openLengthMs), Arrays.<Number>asList(maxPress), null);

            FusionGuideFormatter formatter = new FusionGuideFormatter(getContext(), R.xml.openclose_region_formatter);
            formatter.getFillPaint().setAlpha(FUSIONGUIDE_ALPHA);
            formatter.getStrokePaint().setAlpha(FUSIONGUIDE_ALPHA);
            dynamicPlot.addSeries(series, formatter);
        }

        //Display Fuse Band

        fuseStartMs = frontEndTime_ms;

        // fuseStartMinutes holds max minus min fuse pressure, so fuseMinMinutes below works out to
        // the minimum fuse pressure. When the two are equal, no band is drawn.
        fuseLengthMs = fuseTotTimeSec * 1000;
        int fuseStartMinutes = maxFusePress - minFusePress;

        int fuseEndTime = fuseStartMs + fuseLengthMs;
        int endTimePeriod = (int)maxSeries;

        // fuseEndTime keeps the unclipped end, and the cool band starts there.
        if((fuseEndTime) > endTimePeriod)
            fuseLengthMs = endTimePeriod - fuseStartMs;

        int fuseMinMs = fuseStartMs;
        int fuseMaxMs = fuseStartMs + fuseLengthMs;

        int fuseMaxMinutes = maxFusePress;
        int fuseMinMinutes = maxFusePress - fuseStartMinutes;

        if(fuseLengthMs > 0 && fuseStartMinutes > 0)
        {
            FusionGuideSeries series = new FusionGuideSeries(Arrays.<Number>asList(fuseMinMs), Arrays.<Number>asList(fuseMinMinutes), Arrays.<Number>asList(fuseMaxMs), Arrays.<Number>asList(fuseMaxMinutes), null);

            FusionGuideFormatter formatter = new FusionGuideFormatter(getContext(), R.xml.fuse_region_formatter);

            formatter.getFillPaint().setAlpha(FUSIONGUIDE_ALPHA);
            formatter.getStrokePaint().setAlpha(FUSIONGUIDE_ALPHA);
            dynamicPlot.addSeries(series, formatter);
        }

        //Display Cool Band

        coolLengthMs = coolTotTimeSec * 1000;
        int coolStartMinutes = maxCoolPress - minCoolPress;
        // Cool follows fuse, e.g. 540000 + 60000 = 600000, and lasts the cool time cut at the band
        // end time; it needs a positive pressure spread like fuse.
        int coolStartTime = fuseEndTime;
        int coolstop = endTimePeriod;
        if((coolStartTime + coolLengthMs) > coolstop)
            coolLengthMs = coolstop - coolStartTime;

        int coolMax = coolStartTime + coolLengthMs;
        int coolMaxMinutes = maxCoolPress;
        int coolMinTime = coolStartTime;
        int coolMinMinutes = maxCoolPress - coolStartMinutes;
        if(coolLengthMs > 0 && coolStartMinutes > 0)
        {
            FusionGuideSeries series = new FusionGuideSeries(Arrays.<Number>asList(coolMinTime), Arrays.<Number>asList(coolMinMinutes), Arrays.<Number>asList(coolMax), Arrays.<Number>asList(coolMaxMinutes), null);

            FusionGuideFormatter formatter = new FusionGuideFormatter(getContext(), R.xml.cool_region_formatter);
            // With no fuse maximum, the cool band takes the fuse band's formatter.
            if(maxFusePress == 0)
                formatter = new FusionGuideFormatter(getContext(), R.xml.fuse_region_formatter);

            formatter.getFillPaint().setAlpha(FUSIONGUIDE_ALPHA);
            formatter.getStrokePaint().setAlpha(FUSIONGUIDE_ALPHA);
            dynamicPlot.addSeries(series, formatter);
        }
    }

    private void initFusionGuideParameters() {
        // Uses the filtered samples, so the last kept time may be earlier than the full recording.
        int nCnt = data.secondsArray.size();
        int timeLastSeries = 0;
        if(nCnt > 0)
            timeLastSeries = data.secondsArray.get(nCnt-1);

        int totalTimeSec = 0;
        int maxSeries = timeLastSeries;
        int maxFuseMinutes = 0;
        int maxCoolMinutes = 0;

        if(jointReport != null){
            totalTimeSec = jointReport.getTotalSpecTimeInSeconds();
            maxFuseMinutes = jointReport.getMaxFusePressurePSI();
            maxCoolMinutes = jointReport.getMaxCoolPressurePSI();
        }

        maxSeries = totalTimeSec * _SECONDS;
        maxSeries = Math.max(maxSeries, timeLastSeries);

        double maxPress = 0;
        if(bSpecRangesAvailable() && bUserShowSpecRanges){
            maxPress = Math.max(maxSeries, maxFuseMinutes);
            maxPress = Math.max(maxSeries, maxCoolMinutes);
        }

        // Raised to the spec fuse or cool maximum when spec ranges show. Zero becomes 1, and with
        // a factor of 1.0 both pressure fields end equal.
        m_npsiMax = jointReport.getAbsoluteMaxPressurePsi();
        if(bSpecRangesAvailable() && bUserShowSpecRanges) {
            if(m_npsiMax < maxCoolMinutes)
                m_npsiMax = maxCoolMinutes;
            if(m_npsiMax < maxFuseMinutes)
                m_npsiMax = maxFuseMinutes;
        }

        if(m_npsiMax == 0)
            m_npsiMax = 1;

        m_dPressFact = 1.0;
        m_nPressMax = (int)(m_npsiMax / m_dPressFact);
        m_npsiMax = (int)(m_nPressMax * m_dPressFact);
    }


    /**************************************************************************/

    private void initPlotParameters() {

        // Without samples the window stays 0 to 0, and the 0 to 1 adjustments below are skipped.
        m_nTimeMax = 0;
        m_nTimeMin = 0;

        if((timePressureXYDataSource != null) && (!ScUtils.isEmpty(timePressureXYDataSource.secondsArray))) {

            int nCnt = timePressureXYDataSource.secondsArray.size();
            int timeLastSeries = 0;
            if(nCnt > 0)
                timeLastSeries = timePressureXYDataSource.secondsArray.get(nCnt-1);

            int totalTimeSec = 0;
            int maxFuseMinutes = 0;
            int maxCoolMinutes = 0;

            if(jointReport != null){
                totalTimeSec = jointReport.getTotalSpecTimeInSeconds();
                maxFuseMinutes = jointReport.getMaxFusePressurePSI();
                maxCoolMinutes = jointReport.getMaxCoolPressurePSI();
            }

            // spec time in ms, 0 when spec ranges are not shown
            int specTimeMs = 0;
            // Spec time caps the window only when the spec ranges are shown and positive.
            if(bSpecRangesAvailable() && bUserShowSpecRanges && (totalTimeSec * _SECONDS > 0)) {
                specTimeMs = totalTimeSec * _SECONDS;
            }

            switch(graphType){
                // Front-end charts run from 0 to 10 s past the front end, e.g. 550000 for 540000.
                // That end is capped to the spec time if it is exceeded, otherwise to a last
                // sample of, say, 545000.
                case eFrontEnd:
                {
                    m_nTimeMax = frontEndTime + (10 * _SECONDS);
                    if(m_nTimeMax > specTimeMs && specTimeMs > 0)
                        m_nTimeMax = specTimeMs;
                    else if((m_nTimeMax > timeLastSeries ) && timeLastSeries > 0)
                        m_nTimeMax = timeLastSeries;

                }break;

                // Open/close charts show 30 s before to 5 s after the front end, e.g. 510000 to
                // 545000. The end is capped to the spec time only when that lies past the start.
                case eOpenClose:
                {
                    m_nTimeMin = frontEndTime - frontEndStartOffset;
                    if (m_nTimeMin < 0)
                        m_nTimeMin = 0;

                    m_nTimeMax = frontEndTime + frontEndStopOffset;
                    if ((m_nTimeMax > specTimeMs) && (specTimeMs > 0) && (specTimeMs > m_nTimeMin))
                        m_nTimeMax = specTimeMs;

                }break;

                // The summary chart spans from 0 to the later of spec time and last sample.
                default:
                {
                    m_nTimeMax = Math.max(specTimeMs, timeLastSeries);

                }break;

            }

            // Keeps the window non-empty and never inverted.
            if(m_nTimeMax == 0)
                m_nTimeMax = 1;

            if(m_nTimeMin > m_nTimeMax)
                m_nTimeMin = m_nTimeMax;

            // The same pressure ceiling as in initFusionGuideParameters, so both computations
            // agree before the bands are built.
            m_npsiMax = jointReport.getAbsoluteMaxPressurePsi();
            if(bSpecRangesAvailable() && bUserShowSpecRanges) {
                if(m_npsiMax < maxCoolMinutes)
                    m_npsiMax = maxCoolMinutes;
                if(m_npsiMax < maxFuseMinutes)
                    m_npsiMax = maxFuseMinutes;
            }

            if(m_npsiMax == 0)
                m_npsiMax = 1;

            m_dPressFact = 1.0;
            m_nPressMax = (int)(m_npsiMax / m_dPressFact);
            m_npsiMax = (int)(m_nPressMax * m_dPressFact);
        }
    }
}
