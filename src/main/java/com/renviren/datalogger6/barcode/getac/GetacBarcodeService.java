package com.renviren.datalogger6.barcode.getac;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class GetacBarcodeService {

    private final String TAG = "GetacBarcodeService";
    private final int SCAN_TOTAL_TIME = 7;//sec
    
    public static final String ACTION_SWITCH_POWER = "com.getac.lib.barcode.ACTION_SWITCH_BARCODE_POWER";
    public static final String ACTION_TRIG_CMD = "com.getac.lib.barcode.ACTION_TRIG_CMD";
	public static final String ACTION_RECEIVE_TRIG = "com.getac.lib.barcode.ACTION_RECEIVE_TRIG";
	public static final String ACTION_SCAN_START = "com.getac.lib.barcode.ACTION_SCAN_START";
	public static final String ACTION_SCAN_STOP = "com.getac.lib.barcode.ACTION_SCAN_STOP";
	public static final String ACTION_DISABLE_TRIG = "com.getac.lib.barcode.ACTION_DISABLE_TRIG";
	/**
	 * This action is to set the report mode to 0(keyEvent) or 1(rawData)
	 */
    public static final String ACTION_SET_REPORT_MODE = "com.getac.lib.barcode.ACTION_SET_REPORT_MODE";
    public static final String EXTRA_REPORT_MODE = "com.getac.lib.barcode.EXTRA_REPORT_MODE";
    
    public static final String BARCODE_DATA = "com.getac.lib.barcode.BARCODE_DATA";
    public static final String EXTRA_BARCODE_DATA = "com.getac.lib.barcode.EXTRA_BARCODE_DATA";
    
    /**
     * This action is to get the report mode to check the report mode: keyEvnet or rawData
     */
    public static final String ACTION_GET_REPORT_MODE = "com.getac.lib.barcode.ACTION_GET_REPORT_MODE";
    public static final String ACTION_BARCODE_REPORT_MODE = "com.getac.lib.barcode.ACTION_BARCODE_REPORT_MODE";
    public static final String EXTRA_BARCODE_SIZE = "com.getac.lib.barcode.EXTRA_BARCODE_SIZE";
    /**
     * Broadcast action: report scan result.
     */
    public static final String ACTION_REPORT_SCAN_RESULT = "com.getac.lib.barcode.ACTION_REPORT_SCAN_RESULT";
    private static final String intentPrefix = "com.getac.lib.barcode.";
    private final int DELAY_KEYDOWN_INTERVAL = 500;
    private final int PHYSICAL_BTN_KEYCODE = 269;
    private final static String REPORT_KEYEVENT = "0";
    private final static String REPORT_RAW_DATA = "1";
    private int mBarcodeReportMode = 0;
    private int mHwTrigCount = 0;
    private boolean isScanningBarcode = false;
    private Context context;
    private LinearLayout mainLayout;
    private Handler handler = new Handler();
    /**
     * Buffer that receives the key events typed in by the scanner.
     */
    private SpannableStringBuilder mDefaultKeySsb = null;
    private boolean mIsSearchStart = false;
    private long mSaveTimeMillis = 0;
    /**
     * 7 s timeout: 7 * 1000 = 7000 ms, ticking each 1000 ms. Once the first character arrives it
     * is cancelled, so it only ends scans that produced no data.
     */
    private ScannerCountDownTimer scannerCountDownTimer = new ScannerCountDownTimer(SCAN_TOTAL_TIME * 1000, 1000);
    private Timer searchStartTimer = null;
    private StringBuffer scannedData = new StringBuffer();

    public GetacBarcodeService(Context context, LinearLayout layout)
    {
        this.context = context;
        this.mainLayout = layout;
        // Trigger is disabled first; the report mode is then requested from the library.
        Intent intent = new Intent();
        intent.setAction("com.getac.lib.barcode.ACTION_DISABLE_TRIG");
        context.sendBroadcast(intent);
        
        //get it first
        intent = new Intent();
        intent.setAction("com.getac.lib.barcode.ACTION_GET_REPORT_MODE");
        context.sendBroadcast(intent);
        
        setUpViewComponent();
    }
    
    public void startScan(){
    	// Guard keeps a second trigger press from re-sending the software trigger while a scan is
    	// running.
    	if(!isScanningBarcode){
    		isScanningBarcode = true;
	    	sendSWTrigger();
	    	scannerCountDownTimer.start();
    	}
    }
    
    private void setUpViewComponent(){
        mDefaultKeySsb = new SpannableStringBuilder();
        Selection.setSelection(mDefaultKeySsb, 0);
    }
    
    /**
     * Here pass user's hardware trigger button key code to onKeyDown method,
     * program need to implement the listener of hardware's trigger button, 
     * once user press the hardware's button, program can capture the key code 
     * by keyEvent.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /**
         * Key code 269 is the one sent by the hardware's trigger button.
         */
        if (keyCode == PHYSICAL_BTN_KEYCODE){
            // The first trigger press starts a scan and is consumed. Presses during a scan are
            // only counted.
            if(isScanningBarcode == false) {
                startScan();
                return true;
            }
            else
                mHwTrigCount++;
        }

        // Parses to 0, the key-event report mode, which is what mBarcodeReportMode starts as.
        if (mBarcodeReportMode == Integer.parseInt(REPORT_KEYEVENT)) {
            // A press counted during the previous scan restarts the timeout once that scan has
            // ended, without sending a new software trigger.
            if (mHwTrigCount > 0 && isScanningBarcode == false) {
                scannerCountDownTimer.start();
                mHwTrigCount = 0;
                isScanningBarcode = true;
            }
            
            // Only keys that carry a Unicode character are collected. They are consumed even if
            // the key listener rejects them.
            if (isScanningBarcode == true && event.getUnicodeChar() > 0) {
                if (TextKeyListener.getInstance().onKeyDown(mainLayout, mDefaultKeySsb,
                        keyCode, event)) {
                    if (mDefaultKeySsb != null && mDefaultKeySsb.length() > 0) {
                        // Time of the last character; SearchStartTask uses it to detect the end of
                        // the burst.
                        mSaveTimeMillis = System.currentTimeMillis();
                        
                        // The result is built from this buffer; mDefaultKeySsb only gates whether
                        // a key counts.
                        scannedData.append((char)event.getUnicodeChar());
                        
                        //not executed for every letter
                        if (!mIsSearchStart) {
                            mIsSearchStart = true;
                            if (scannerCountDownTimer != null)
                                scannerCountDownTimer.cancel();
                            // Daemon timer polling every 100 ms, started once per scan at the
                            // first character.
                            searchStartTimer = new Timer(true);
                            searchStartTimer.schedule(new SearchStartTask(), 100, 100);
                        }
                    }
                }
                return true;
            }
        }
        
        return false;
        
    }
    
    public void onPause() {
        if (searchStartTimer != null)
            searchStartTimer.cancel();
        searchStartTimer = null;
        if (scannerCountDownTimer != null)
            scannerCountDownTimer.cancel();
        if (isScanningBarcode || mIsSearchStart) {
            mIsSearchStart = false;
            isScanningBarcode = false;
            clearTypeText();
            Intent intent = new Intent();
            intent.setAction(ACTION_SCAN_STOP);
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * Following is a task which can be used to calculate the time between two
     * key-events if no key-events detected, that means scanning has been
     * complete, then convert the previous key-events to a final data.
     */
    private class SearchStartTask extends TimerTask {
        @Override
        public void run() {
            // Posted to the handler so state changes run on the handler's thread, not the timer
            // thread.
            handler.post(new Runnable() {
                public void run() {
                    // A scan ends after more than 500 ms with no key, e.g. last key at 1000 ms,
                    // ended by the poll at 1600 ms or later.
                    if (System.currentTimeMillis() - mSaveTimeMillis > DELAY_KEYDOWN_INTERVAL) {

                        mIsSearchStart = false;
                        if (searchStartTimer != null)
                            searchStartTimer.cancel();
                        searchStartTimer = null;

                        //reported the end result not char by char
                        Intent intent = new Intent();
                        intent.setAction(BARCODE_DATA);
                        // The text is copied into the intent before clearTypeText replaces the
                        // buffer.
                        intent.putExtra(EXTRA_BARCODE_DATA, scannedData.toString());
                        context.sendBroadcast(intent);
                        isScanningBarcode = false;

                        clearTypeText();

                        intent = new Intent();
                        intent.setAction(ACTION_SCAN_STOP);
                        context.sendBroadcast(intent);
                    }
                }
            });
        }
    }

    private void clearTypeText() {
        // A fresh buffer is created; the old one is not reused.
        scannedData = new StringBuffer();
        mDefaultKeySsb.clear();
        mDefaultKeySsb.clearSpans();
        Selection.setSelection(mDefaultKeySsb, 0);
    }
    
    /**
     * Here you need to add some action to do "sending software trigger", so you
     * can let barcode library know that you are ready for barcode scanning, and
     * it's time to turn on laser beam.
     */
	private void sendSWTrigger(){
		
		// Three broadcasts in this order: trigger command, receive trigger, then scan start.
		Intent intent = new Intent();
		intent.setAction("com.getac.lib.barcode.ACTION_TRIG_CMD");
		context.sendBroadcast(intent);
		
		intent = new Intent();
		intent.setAction("com.getac.lib.barcode.ACTION_RECEIVE_TRIG");
    	context.sendBroadcast(intent);
		
		intent = new Intent();
		intent.setAction("com.getac.lib.barcode.ACTION_SCAN_START");
    	context.sendBroadcast(intent);
    	
	}
    
    private class ScannerCountDownTimer extends CountDownTimer{

		ScannerCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The timeout ran out with no characters, so the scan ends and the stop broadcast goes
			// out without sending any data.
			isScanningBarcode = false;
			
			Intent intent = new Intent();
			intent.setAction("com.getac.lib.barcode.ACTION_SCAN_STOP");
			context.sendBroadcast(intent);
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
    	
    }
}
