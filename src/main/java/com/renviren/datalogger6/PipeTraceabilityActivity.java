/*
 * Collects traceability data for one pipe (manufacturer, lot code, production date and time, and
 * length), pre-filled from the PipeSize that AppPrefs holds for the pipe chosen by intent extras.
 * Done writes the edited values back to that slot. Values can be typed, set through the date and
 * time picker fragments, or scanned. Scanning uses either getacBarcodeService, whose results
 * arrive as broadcasts, or BarcodeCaptureActivity, whose result returns through onActivityResult,
 * and both routes feed processScanData. In UGSI mode the time and length rows show, manufacturer
 * hides, and two InputFilters restrict the lot and date characters; rejected input sends a
 * broadcast whose receiver shows a dialog. Receivers are registered in onCreateInternal and
 * onResumeInternal and unregistered in onPauseInternal.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.renviren.datalogger6.barcode.BarcodeCaptureActivity;
import com.renviren.datalogger6.barcode.getac.GetacBarcodeService;
import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.DateUtils;
import com.renviren.datalogger6.util.F2897Decode;
import com.renviren.datalogger6.util.ScUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class PipeTraceabilityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for BarcodeCaptureActivity; onActivityResult
     * only reads a barcode when the returning request carries this code.
     */
    static final int SCAN_RESULT = 9001;

    /**
     * Broadcast actions sent by the UGSI input filters when they reject characters; the exception
     * receivers are registered for these exact strings, so sender and filter must stay in step.
     */
    public static String LOT_NUMBER_PATTERN_EXCEPTION = "DFS";
    public static String PROD_DATE_PATTERN_EXCEPTION = "PDD";

    /**
     * Looked up in onCreateInternal; the picker dialog fragments reach the same views again by id
     * through getActivity(), not through these fields.
     */
    private EditText timeText = null;
    private EditText dateText = null;

    private Button scanButton;
    private ProgressBar scanProgress;
    private EditText mfgText;
    private EditText lotIdText;
    private EditText lengthText ;

    /**
     * Set from intent extras in onCreateInternal. Together they choose which stored PipeSize slot
     * is loaded and saved; when saving, both after Done and after a scan, isDualContainmentInner
     * is checked before isSecondPipe.
     */
    private boolean isSecondPipe = false;
    private boolean isDualContainmentInner = false;

    private TableRow productionTimeRow;
    private TableRow pipeLengthRow;
    private Button clearDataButton;
    /**
     * Stays empty when AppPrefs returns no manufacturer, so neither the hardware scanner service
     * nor its barcode receiver is used in that case.
     */
    private String deviceType = "";

    private LinearLayout traceabilityButtonLayout;

    /**
     * Non-null only when deviceType is "getac"; whether it exists decides if Scan starts the
     * hardware scanner or launches BarcodeCaptureActivity.
     */
    private GetacBarcodeService getacBarcodeService;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner service gets first chance at every key; thanks to the short-circuit, default
        // key handling runs only when the service is absent or returns false.
        boolean handled = getacBarcodeService != null && getacBarcodeService.onKeyDown(keyCode, event);

        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        // Must run before any findViewById below, since the views only exist once the layout is
        // inflated.
        setContentView(R.layout.activity_pipe_traceability);

        titleView.setText(R.string.traceability);
        subtitleView.setText(R.string.enter_traceability);

        buttonLeft.setText("");
        buttonLeft.setVisibility(View.GONE);

        buttonRight.setText(R.string.done);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(this);

        getIntent();
        mfgText = findViewById(R.id.mfgText);
        mfgText.setText("");
        lotIdText = findViewById(R.id.lotIdText);
        lotIdText.setText("");

        timeText = findViewById(R.id.timeText);
        if (timeText != null) {
            timeText.setOnClickListener(this);
        }

        dateText = findViewById(R.id.dateText);
        if (dateText != null) {
            // In UGSI mode the date is typed as digits so UgsiProdDateFilter can check each one;
            // otherwise the field cannot take focus and a tap opens DatePickerDialogTheme through
            // onClick.
            if (AppPrefs.isUgsiMode()) {
                dateText.setFocusable(true);
                dateText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                dateText.setFocusable(false);
                dateText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                dateText.setOnClickListener(this);
            }
        }

        productionTimeRow = findViewById(R.id.productionTimeRow);
        pipeLengthRow = findViewById(R.id.pipeLengthRow);
        lengthText = findViewById(R.id.lengthText);
        lengthText.setInputType(InputType.TYPE_CLASS_NUMBER);

        String secondaryPipeExtra = getIntent().getStringExtra("secondPipeExtra");
        // The extra must equal "secondPipe" exactly; a missing or different value leaves the flag
        // false.
        isSecondPipe = secondaryPipeExtra != null && secondaryPipeExtra.equals("secondPipe");

        // Dual containment inner pipe.
        String dualContainmentExtra = getIntent().getStringExtra("dualContainmentInnerExtra");
        isDualContainmentInner = dualContainmentExtra != null && dualContainmentExtra.equals("dualContainmentInner");

        // When no PipeSize is stored, the fields keep the empty text set above.
        PipeSize pipeSize = AppPrefs.getPipeSize(isDualContainmentInner, isSecondPipe);
        if (pipeSize != null) {
            mfgText.setText(pipeSize.getCompManufacturer());
            lotIdText.setText(pipeSize.getMfgLotCode());
            if (AppPrefs.isUgsiMode()) {
                // UGSI mode shows the 5-digit julian form; Done converts a typed julian value back
                // with DateUtils.getDateFromUgsiJulian5 before storing it as the production date.
                dateText.setText(pipeSize.getJulianProductionDate());
            } else {
                dateText.setText(pipeSize.getProductionDate());
            }
            timeText.setText(pipeSize.getProductionTime());
            // Only a positive length is shown, so the 0 that Done stores for blank or out-of-range
            // input comes back as an empty field rather than "0".
            if (pipeSize.getPipeLengthInFeet() != null
                    && pipeSize.getPipeLengthInFeet() > 0.00) {
                // change the format of number as desired
                DecimalFormat decimalFormat = new DecimalFormat("######.##");
                // The pattern keeps at most two decimals and drops trailing zeros: 12.5 shows
                // "12.5", 100.0 shows "100" and 3.456 shows "3.46".
                lengthText.setText(decimalFormat.format(pipeSize.getPipeLengthInFeet()));
            } else {
                lengthText.setText("");
            }

        }

        if (AppPrefs.isUgsiMode()) {
            productionTimeRow.setVisibility(View.VISIBLE);
            pipeLengthRow.setVisibility(View.VISIBLE);
            mfgText.setVisibility(View.GONE);

            UgsiLotNumberFilter filter = new UgsiLotNumberFilter();
            // setFilters replaces the field's whole filter array, so any filter it already had,
            // such as a length limit, no longer applies.
            lotIdText.setFilters(new InputFilter[] { filter });

            UgsiProdDateFilter dateFilter = new UgsiProdDateFilter();
            dateText.setFilters(new InputFilter[] { dateFilter });

            titleView.setText(R.string.production_data);

            IntentFilter iff = new IntentFilter();
            iff.addAction(LOT_NUMBER_PATTERN_EXCEPTION);
            // The same receivers are registered again in onResumeInternal through
            // registerReceiverOnce.
            AppUtils.registerReceiverOnce(this, lotNumberExceptionReceiver, iff);

            iff = new IntentFilter();
            iff.addAction(PROD_DATE_PATTERN_EXCEPTION);
            AppUtils.registerReceiverOnce(this, prodDateExceptionReceiver, iff);

        } else {
            productionTimeRow.setVisibility(View.GONE);
            pipeLengthRow.setVisibility(View.GONE);
        }

        traceabilityButtonLayout = findViewById(R.id.traceabilityButtonLayout);
        clearDataButton = (Button) findViewById(R.id.clearDataButton);
        clearDataButton.setOnClickListener(this);

        scanButton = (Button) findViewById(R.id.scanButton);
        if (scanButton != null) {
            scanButton.setOnClickListener(this);
            scanButton.setEnabled(true);
        }

        scanProgress = (ProgressBar) findViewById(R.id.scanProgress);
        // Hidden until the hardware scanner broadcasts its scan-start action.
        scanProgress.setVisibility(ProgressBar.INVISIBLE);

        String str = AppPrefs.getDeviceManufacturer();
        if (str != null) {
            // Matched case-insensitively, so a manufacturer string "Getac" gives "getac"; any
            // other non-null value gives "mesa".
            if (str.toLowerCase().contains("getac")) {
                deviceType = "getac";
            } else {
                deviceType = "mesa";
            }
        }

        if (deviceType.equals("getac")) {
            getacBarcodeService = new GetacBarcodeService(this, traceabilityButtonLayout);
        }
    }

    @Override
    protected void onResumeInternal() {
        // Filter for the three hardware scanner actions handled by barcodeDataBroadcastReceiver;
        // it is registered only for the "getac" device type and dropped in onPauseInternal, so
        // scans reach only a resumed activity.
        IntentFilter iff = new IntentFilter();
        iff.addAction("com.getac.lib.barcode.BARCODE_DATA");
        iff.addAction("com.getac.lib.barcode.ACTION_SCAN_START");
        iff.addAction("com.getac.lib.barcode.ACTION_SCAN_STOP");
         if (deviceType.equals("getac")) {
            AppUtils.registerReceiverOnce(this, barcodeDataBroadcastReceiver, iff);
         }
        // Registered again on each resume because onPauseInternal unregisters these receivers.
        if (AppPrefs.isUgsiMode()) {
            AppUtils.registerReceiverOnce(this, lotNumberExceptionReceiver, new IntentFilter(LOT_NUMBER_PATTERN_EXCEPTION));
            AppUtils.registerReceiverOnce(this, prodDateExceptionReceiver, new IntentFilter(PROD_DATE_PATTERN_EXCEPTION));
        }
        super.onResumeInternal();
    }

    @Override
    public void navLeftClick(View v) {
        // The left button is hidden; this delegates to onClick, which acts only if the passed
        // view's id matches one of its branches.
        onClick(v);
    }

    @Override
    public void onClick(View v) {
        // Branches are matched by view id in order, and the first match wins.
        if (v.getId() == buttonRight.getId()) {
            hideKeyboard (PipeTraceabilityActivity.this);
            PipeSize pipeSize;
            // Loading picks the secondary slot first, while saving below checks the inner flag
            // first; both use the same two flags.
            if (isSecondPipe)
                //Secondary pipe activity
                pipeSize = AppPrefs.getSecondaryPipeSize();
            else
                //First Pipe Diameter
                pipeSize = AppPrefs.getPipeSize(isDualContainmentInner, isSecondPipe);

            String sstr = dateText.getText().toString();
            // In UGSI mode a non-blank date must parse as 5-digit julian; a blank date falls to
            // the else branch and stores an empty string.
            if (AppPrefs.isUgsiMode() && ScUtils.isNonBlank(sstr)) {
                Date prodDate = null;
                try {
                    prodDate = DateUtils.getDateFromUgsiJulian5(sstr);
                } catch (ParseException e) {}
                if (prodDate != null) {
                    try {
                        // Stored in the regular date-string form, the same form the non-UGSI
                        // branch stores from the picker.
                        pipeSize.setProductionDate (DateUtils.getDateString(prodDate));
                    } catch (Exception e) {}
                } else {
                    // Returns before anything is written or finished, so the user stays on the
                    // screen to correct the date.
                    showDialogOk(R.string.pipe_prod_date, R.string.prod_date_julian,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which ==  DialogInterface.BUTTON_NEGATIVE) {
                                dialog.dismiss();
                            }
                        }
                    });
                    return;
                }
            } else {
                pipeSize.setProductionDate(sstr);
            }

            //Right Button - Done button clicked
            pipeSize.setMfgLotCode(lotIdText.getText().toString().trim());
            // The manufacturer field is hidden in UGSI mode, so its text is not saved and the
            // stored value is cleared.
            if( AppPrefs. isUgsiMode()) {
                pipeSize.setCompManufacturer("");
            }else {
                pipeSize.setCompManufacturer(mfgText.getText().toString().trim());
            }
            pipeSize.setProductionTime(timeText.getText().toString());

            // Blank or unparsable text leaves 0. Values outside [0, 1000000) also become 0: "250"
            // stores 250.0, while "1500000" and "-5" store 0.
            Double lengthInFt = 0d;
            if(ScUtils.isNonBlank(lengthText.getText().toString())) {
                try {
                    lengthInFt = Double.valueOf(lengthText.getText().toString());
                } catch (NumberFormatException nfe) {
                }
            }
            if (lengthInFt != null && lengthInFt >= 0 && lengthInFt < 1000000) {
                pipeSize.setPipeLengthInFeet(lengthInFt);
            } else {
                pipeSize.setPipeLengthInFeet(0.00d);
            }

            // Writes back to the slot picked by the flags, inner first, then secondary, then the
            // main pipe.
            if(isDualContainmentInner)
                AppPrefs.setInnerPipeSize(pipeSize);
            else if (isSecondPipe)
                AppPrefs.setSecondaryPipeSize(pipeSize);
            else
                AppPrefs.setPipeSize(pipeSize);
            // The result intent carries no extras; the entered values travel only through
            // AppPrefs.
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (v.getId() == timeText.getId()) {
            hideKeyboard (PipeTraceabilityActivity.this);
            DialogFragment newFragment = new TimePickerDialogTheme();
            // Not cancelable, so the picker closes only through its buttons, not through back or
            // an outside tap.
            newFragment.setCancelable(false);
            newFragment.show(getSupportFragmentManager(), "TimeTheme");
        } else if (v.getId() == dateText.getId()) {
            hideKeyboard (PipeTraceabilityActivity.this);
            DialogFragment newFragment = new DatePickerDialogTheme();
            newFragment.setCancelable(false);
            newFragment.show(getSupportFragmentManager(), "DateTheme");
        } else if (v.getId() == scanButton.getId()) {
            hideKeyboard (PipeTraceabilityActivity.this);
            if (mfgText != null) {
                mfgText.clearFocus();
            }

            if (lotIdText != null) {
                lotIdText.clearFocus();
            }

            if (dateText != null) {
                dateText.clearFocus();
            }

            if (timeText != null) {
                timeText.clearFocus();
            }

            if (lengthText != null) {
                lengthText.clearFocus();
            }

            // With the hardware scanner the result arrives later through
            // barcodeDataBroadcastReceiver; with the camera it returns through onActivityResult.
            // Both end in processScanData.
            if (getacBarcodeService != null) {
                getacBarcodeService.startScan();
            } else {
                try {
                    Intent intent = new Intent(this, BarcodeCaptureActivity.class);
                    intent.putExtra("AutoFocus", true);
                    intent.putExtra("UseFlash", false);

                    // A launch failure is printed and ignored, leaving every field unchanged.
                    startActivityForResult(intent, SCAN_RESULT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if (v.getId() == clearDataButton.getId()) {
            hideKeyboard (PipeTraceabilityActivity.this);
            if (mfgText != null) {
                mfgText.clearFocus();
            }

            if (lotIdText != null) {
                lotIdText.clearFocus();
            }

            if (dateText != null) {
                dateText.clearFocus();
            }

            if (timeText != null) {
                timeText.clearFocus();
            }

            if (lengthText != null) {
                lengthText.clearFocus();
            }

            // Only the on-screen text changes; the stored PipeSize stays as it was until Done
            // saves.
            mfgText.setText("");
            lotIdText.setText("");
            dateText.setText("");
            timeText.setText("");
        }
    }

    /**
     * Registered only for the "getac" device type. The start and stop actions toggle the spinner
     * and disable Scan while a scan runs, so no second scan can be requested until stop arrives.
     */
    private BroadcastReceiver barcodeDataBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.getac.lib.barcode.BARCODE_DATA")) {
                String result = intent.getStringExtra("com.getac.lib.barcode.EXTRA_BARCODE_DATA");
                // Blank scan data is ignored and the fields keep their values.
                if (ScUtils.isNonBlank(result)) {
                    processScanData(result);
                }
            } else if (action.equals("com.getac.lib.barcode.ACTION_SCAN_START")) {
                scanProgress.setVisibility(ProgressBar.VISIBLE);
                scanButton.setEnabled(false);
            } else if (action.equals("com.getac.lib.barcode.ACTION_SCAN_STOP")) {
                scanProgress.setVisibility(ProgressBar.INVISIBLE);
                scanButton.setEnabled(true);
            }
        }
    };

    /**
     * One dialog per broadcast; the builder path of UgsiLotNumberFilter sends one broadcast per
     * rejected character, so a multi-character edit can raise several.
     */
    private final BroadcastReceiver lotNumberExceptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            showDialogOk(R.string.lot_number, R.string.lot_number_message);
        }
    };

    private final BroadcastReceiver prodDateExceptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            showDialogOk(R.string.pipe_prod_date, R.string.prod_date_julian);
        }
    };

    /**
     * The conditions mirror those used at registration, so each unregister pairs with an earlier
     * register.
     */
    @Override
    protected void onPauseInternal() {
        super.onPauseInternal();

        if (AppPrefs.isUgsiMode()) {
            AppUtils.unregisterReceiver(this, lotNumberExceptionReceiver);
            AppUtils.unregisterReceiver(this, prodDateExceptionReceiver);
        }
        if (deviceType.equals("getac")) {
            AppUtils.unregisterReceiver(this, barcodeDataBroadcastReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The scanner service is paused only when the activity is destroyed, not on every
        // onPauseInternal.
        if (getacBarcodeService != null) {
            getacBarcodeService.onPause();
        }
    }

    /**
     * In UGSI mode a scan must hold exactly three "~"-separated tokens: lot code, date as
     * yyyyMMdd, and time as HHmm. Otherwise the whole scan goes to F2897Decode, and a valid result
     * replaces the stored PipeSize.
     */
    protected void processScanData(String scanRecord){

        if(scanRecord == null){
            return;
        }
        scanRecord = scanRecord.trim();

        if (AppPrefs.isUgsiMode()) {
            if (ScUtils.isNonBlank(scanRecord)) {
                mfgText.setText("");

                // split drops trailing empty strings, so "1234A~X~" gives two tokens and nothing
                // is set; any count other than three is ignored entirely.
                String[] tokens = scanRecord.split("~");
                if (tokens.length == 3) {
                    String str = tokens[0];
                    // Lot codes longer than 5 characters are skipped while date and time are still
                    // read. setText runs the field's InputFilters, so the scanned lot also passes
                    // through UgsiLotNumberFilter.
                    if (str != null && str.length() <= 5) {
                        lotIdText.setText(str);
                    }

                    Integer year = null;
                    Integer month = null;
                    Integer dayOfMonth = null;
                    str = tokens[1];
                    if (str != null && str.length() == 8) {
                        try {
                            // Characters 0-3 give the year, 4-5 the month and 6-7 the day; a
                            // non-digit throws, leaving later parts null, so the date is skipped.
                            year = Integer.valueOf(str.substring(0, 4));;
                            month = Integer.valueOf(str.substring(4, 6));;
                            dayOfMonth = Integer.valueOf(str.substring(6));
                        } catch (NumberFormatException nfe) {
                        }
                        if (dateText != null && year != null  && month != null  && dayOfMonth != null ) {
                            Date prodDate = null;
                            // month-1 turns the scanned 1-based month into the zero-based month
                            // that onDateSet also passes to getDateString. The result is parsed
                            // back and shown as 5-digit julian, the form Done expects in UGSI
                            // mode.
                            String dateStr = DateUtils.getDateString(year, month-1, dayOfMonth);
                            prodDate =  new DateUtils().multiParse(dateStr);
                            if(prodDate!= null) {
                                try {
                                    dateText.setText( DateUtils.getUgsiJulian5FromDate(prodDate));
                                } catch (Exception e) {}
                            }
                        }
                    }

                    Integer hourOfDay = null;
                    Integer minute = null;

                    str = tokens[2];
                    // "0930" splits into hour 9 and minute 30, which are formatted by
                    // getTimeString.
                    if (str != null && str.length() == 4) {
                        try {
                            hourOfDay = Integer.valueOf(str.substring(0, 2));;
                            minute = Integer.valueOf(str.substring(2));
                        } catch (NumberFormatException nfe) {
                        }
                        if (timeText != null && hourOfDay != null && minute != null) {
                            timeText.setText(DateUtils.getTimeString(hourOfDay, minute));
                        }
                    }
                }
            }

        } else {
            F2897Decode F2897 = null;
            F2897 = new F2897Decode(scanRecord);
            if (F2897.isValidBarcode) {
                // The record is written straight to AppPrefs, so it stays stored even if the
                // screen is left without pressing Done.
                PipeSize results = new PipeSize(F2897);

                if(isDualContainmentInner) {
                    AppPrefs.setInnerPipeSize(results);

                } else if(isSecondPipe) {
                    AppPrefs.setSecondaryPipeSize(results);
                } else {
                    AppPrefs.setPipeSize(results);
                }
            }
        }

        // The fields are refilled from the stored pipe size only outside UGSI mode and only when
        // that record came from a barcode. In UGSI mode the values parsed from the scan above are
        // kept.
        PipeSize pipeSize = AppPrefs.getPipeSize(isDualContainmentInner, isSecondPipe);
        if (!AppPrefs.isUgsiMode() && pipeSize != null && pipeSize.getScannedBarcode()) {
            mfgText.setText(pipeSize.getCompManufacturer());
            lotIdText.setText(pipeSize.getMfgLotCode());
            dateText.setText(pipeSize.getProductionDate());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is compared with CommonStatusCodes.SUCCESS, so BarcodeCaptureActivity
        // must finish with that value for the barcode to be read.
        if (requestCode == SCAN_RESULT && resultCode == CommonStatusCodes.SUCCESS) {
            if(data != null){
                Barcode barcode = data.getParcelableExtra("Barcode");
                // A blank display value is ignored and the fields keep their values.
                if(ScUtils.isNonBlank(barcode.displayValue)){
                    processScanData(barcode.displayValue);
                }
            }
        }
    }

    /**
     * Positions 0-3 accept digits and position 4 accepts one uppercase letter; nothing is accepted
     * from position 5 on. Every inserted character is judged by dstart, the insertion position.
     * Typing "1234" then "A" is accepted, while "a" at position 4, or any character at position 5,
     * is rejected.
     */
    private class UgsiLotNumberFilter implements InputFilter
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            // An empty source is a deletion and passes through unchanged.
            if (source.length() == 0) {
                return source;
            }
            boolean valid;
            if(source instanceof SpannableStringBuilder) {
                SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
                // The builder is edited in place and walked from the end, so each deletion does
                // not shift the characters still to visit; one broadcast goes out per rejected
                // character.
                for(int i = end - 1; i >= start; i--) {
                    char currentChar = source.charAt(i);
                    valid = (dstart <= 3 && Character.isDigit(currentChar)) || (dstart == 4 && Character.isUpperCase(currentChar));
                    if(!valid) {
                        sourceAsSpannableBuilder.delete(i, i+1);
                        // Now Send the info to the broadcast receiver.
                        Intent intent = new Intent(LOT_NUMBER_PATTERN_EXCEPTION);
                        sendBroadcast(intent);
                        //here there is no return.
                        //although the invalid character has been deleted from sourceAsSpannableBuilder, we need to go for other characters of source in the loop.
                    }
                }
                return source; // EntireString
            } else {
                // Other sources, such as a String from setText, are all-or-nothing: null keeps the
                // whole text as soon as one character is valid, and only when none is valid is
                // everything dropped with a single broadcast.
                for(int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);
                    valid = (dstart <= 3 && Character.isDigit(currentChar)) || (dstart == 4 && Character.isUpperCase(currentChar));
                    if(valid){
                        return null; // Keep original
                    }
                }
                // Reached only if no character is valid.
                Intent intent = new Intent(LOT_NUMBER_PATTERN_EXCEPTION);
                sendBroadcast(intent);
                return ""; // Return empty string
            }
        }
    }

    /**
     * Accepts only digits, with limits by insertion position: position 0 allows 0-3, position 3
     * allows 0-5, and positions 1, 2 and 4 allow any digit. A non-digit, or anything at position 5
     * or later, is rejected. For example "4" typed first is rejected, and "6" at position 3 is
     * rejected.
     */
    private class UgsiProdDateFilter implements InputFilter
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            if (source.length() == 0) {
                return source;
            }
            boolean valid;
            if(source instanceof SpannableStringBuilder) {
                SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
                // Walked from the end so deletions from the builder keep the earlier indices
                // valid; each rejected character sends its own broadcast.
                for(int i = end - 1; i >= start; i--) {
                    char currentChar = source.charAt(i);

                    if (dstart <= 4 && Character.isDigit(currentChar)) {
                        int digit = Character.getNumericValue(currentChar);
                        valid = (dstart == 0 && digit <= 3) ||
                                (dstart == 1 && digit <= 9 && digit >= 0) ||
                                (dstart == 2 && digit <= 9 && digit >= 0) ||
                                (dstart == 3 && digit <= 5 && digit >= 0) ||
                                (dstart == 4 && digit <= 9 && digit >= 0);
                    } else {
                        valid = false;
                    }

                    if(!valid) {
                        sourceAsSpannableBuilder.delete(i, i+1);
                        // Now Send the info to the broadcast receiver.
                        Intent intent = new Intent(PROD_DATE_PATTERN_EXCEPTION);
                        sendBroadcast(intent);
                        //here there is no return.
                        //although the invalid character has been deleted from sourceAsSpannableBuilder, we need to go for other characters of source in the loop.
                    }
                }
                return source; // EntireString
            } else {
                // The loop returns on its first iteration, so the first character decides whether
                // the whole text is kept or dropped.
                for(int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);
                    if (dstart <= 4 && Character.isDigit(currentChar)) {
                        int digit = Character.getNumericValue(currentChar);
                        valid = (dstart == 0 && digit <= 3) ||
                                (dstart == 1 && digit <= 9 && digit >= 0) ||
                                (dstart == 2 && digit <= 9 && digit >= 0) ||
                                (dstart == 3 && digit <= 5 && digit >= 0) ||
                                (dstart == 4 && digit <= 9 && digit >= 0);
                    } else {
                        valid = false;
                    }
                    if(valid){
                        return null; // Keep original
                    } else{
                        // Only the first character is checked; an invalid one is reported to the receiver.
                        Intent intent = new Intent(PROD_DATE_PATTERN_EXCEPTION);
                        sendBroadcast(intent);
                        return ""; // Return empty string
                    }
                }
                // Reached only when start equals end, that is, when the range to insert is empty
                // even though the source is not.
                return source;
            }
        }
    }

    /**
     * Declared public static so the fragment manager can recreate it without an outer instance; it
     * finds the host's time field by id and offers a 24-hour picker.
     */
    public static class TimePickerDialogTheme extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Default to 12:00 unless the field holds a time.
            int hour = 12;
            int minute = 0;
            String timeStr = ((EditText)getActivity().findViewById(R.id.timeText)).getText().toString();
            if (ScUtils.isNonBlank(timeStr)) {
                Integer hh = null;
                Integer mm = null;

                // Expects "HH:mm": "09:30" gives 9 and 30. No colon, or a colon at index 0, keeps
                // 12:00. A failed hour parse also keeps 12:00, while a failed minute parse after a
                // good hour gives minute 0.
                int sep = timeStr.indexOf(":");
                if (sep > 0) {
                    String str = timeStr.substring(0, sep);
                    try {
                        hh = Integer.valueOf(str);
                        str = timeStr.substring(sep + 1);
                        mm = Integer.valueOf(str);
                    } catch (NumberFormatException nfe) {
                        mm = 0;
                    }
                    if (hh != null && mm != null) {
                        hour = hh.intValue();
                        minute = mm.intValue();
                    }
                }
            }

            // Create a new instance of TimePickerDialog and return it.
            return new TimePickerDialog(getActivity(), R.style.CustomTimePickerDialogTheme, this, hour, minute, true);
        }

        @Override
        public void onResume() {
            // By onResume the dialog has been shown, so its buttons exist and can be restyled; the
            // window is also widened to full width.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(params);
            TimePickerDialog dlg = (TimePickerDialog)getDialog();
            if (dlg != null) {
                Button btn = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
                if (btn != null) {
                    btn.setBackground(getContext().getDrawable(R.drawable.selectable_button));
                }
                btn = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (btn != null) {
                    btn.setBackground(getContext().getDrawable(R.drawable.selectable_button));
                }
            }
            super.onResume();
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            final EditText timeText = getActivity().findViewById(R.id.timeText);
            if (timeText != null) {
                // Formatted by the same getTimeString that scanned times use.
                timeText.setText(DateUtils.getTimeString(hourOfDay, minute));
            }
        }
    }

    /**
     * Starts from today unless the host's date field holds text that multiParse can read, in which
     * case the picker opens on that date.
     */
    public static class DatePickerDialogTheme extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();

            String dateStr = ((EditText)getActivity().findViewById(R.id.dateText)).getText().toString();
            if (ScUtils.isNonBlank(dateStr)) {
                Date prodDate =  new DateUtils().multiParse(dateStr);
                if(prodDate!= null) {
                    c.setTime(prodDate);
                }
            }

            // Calendar.MONTH is zero-based, the same convention DatePickerDialog expects.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), R.style.CustomDatePickerDialogTheme, this, year, month, day);
        }

        @Override
        public void onResume() {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(params);
            DatePickerDialog dlg = (DatePickerDialog)getDialog();
            if (dlg != null) {
                Button btn = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
                if (btn != null) {
                    btn.setBackground(getContext().getDrawable(R.drawable.selectable_button));
                }
                btn = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (btn != null) {
                    btn.setBackground(getContext().getDrawable(R.drawable.selectable_button));
                }
            }
            super.onResume();
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            final EditText dateText = getActivity().findViewById(R.id.dateText);
            if (dateText != null) {
                // The picker's zero-based month goes straight to getDateString, the same
                // convention processScanData matches with month-1.
                dateText.setText(DateUtils.getDateString(year, month, day));
            }
        }
    }


    /**
     * Uses the focused view's window token, falling back to a new detached view when nothing has
     * focus.
     */
    private void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Only the manufacturer and lot fields lose focus here; the Scan and Clear branches clear
        // focus on the other fields themselves.
        if (mfgText != null) {
            mfgText.clearFocus();
        }

        if (lotIdText != null) {
            lotIdText.clearFocus();
        }

    }
}
