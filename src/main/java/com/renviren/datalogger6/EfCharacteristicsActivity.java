/*
 * Shows the electrofusion fitting data stored in AppPrefs and lets the user scan a 24-character
 * ISO 13950 barcode to replace it. On devices whose manufacturer name contains "getac", scans
 * arrive as broadcasts from the Getac scanner; otherwise they come back as the result of
 * BarcodeCaptureActivity. Both paths end in processScanData, which decodes the code, saves the
 * fitting to AppPrefs and calls updatePipeFittingText to redraw from AppPrefs. On Getac devices
 * only, the broadcast receiver is registered in onResumeInternal and unregistered in
 * onPauseInternal. Next moves on to EfTraceabilityActivity.
 */
package com.renviren.datalogger6;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.renviren.datalogger6.barcode.BarcodeCaptureActivity;
import com.renviren.datalogger6.barcode.getac.GetacBarcodeService;
import com.renviren.datalogger6.model.EfPipeFitting;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.FittingDims;
import com.renviren.datalogger6.util.ISO13950Decode;
import com.renviren.datalogger6.util.ScUtils;

import java.text.DecimalFormat;

public class EfCharacteristicsActivity extends BaseActivity implements View.OnClickListener {

    private TextView barcodeText;
    private TextView strDimension;
    private TextView coolMinutes;
    private TextView accessoryTypeCode;
    private TextView temperatureTolerance;
    private TextView voltage;
    private TextView resistance;
    private TextView resistanceVariation;
    private TextView heatingSeconds;
    private Button scanButton;
    private Button clearBarcodeButton;
    private ProgressBar scanProgress;
    private TableLayout iso13950InfoLayout;

    /**
     * Request code that onActivityResult matches to recognize results from the camera scanner.
     */
    static final int SCAN_RESULT = 9001;
    /**
     * Stays empty when no manufacturer is stored; then no Getac path is taken and the camera
     * scanner is used.
     */
    private String deviceType = "";
    /**
     * Non-null only on Getac devices; its presence selects hardware scanning in onClick and key
     * handling in onKeyDown.
     */
    private GetacBarcodeService getacBarcodeService;

    /**
     * Last fitting read from AppPrefs by updatePipeFittingText.
     */
    EfPipeFitting efPipeFitting;    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled  = false;
        if(getacBarcodeService != null) {
           handled = getacBarcodeService.onKeyDown(keyCode, event);
        }

        // super.onKeyDown runs only when the Getac service did not handle the key, because ||
        // short-circuits. Without the service, the base handling applies.
        return (handled || super.onKeyDown(keyCode, event));
    }

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_ef_characteristics);
        titleView.setText(R.string.ef_fitting_settings);
        subtitleView.setText(R.string.scan_ef_spec_barcode);
        buttonLeft.setText(R.string.back);
        buttonRight.setText(R.string.next);
        buttonRight.setOnClickListener(this);

        scanProgress = (ProgressBar) findViewById(R.id.scanProgress);
        scanProgress.setVisibility(View.INVISIBLE);

        barcodeText = (TextView) findViewById(R.id.barcodeText);
        strDimension = (TextView) findViewById(R.id.strDimension);
        coolMinutes = (TextView) findViewById(R.id.coolMinutes);
        // info fields
        accessoryTypeCode = (TextView) findViewById(R.id.accessoryTypeCode);
        temperatureTolerance = (TextView) findViewById(R.id.temperatureTolerance);
        voltage = (TextView) findViewById(R.id.voltage);
        resistance = (TextView) findViewById(R.id.resistance);
        resistanceVariation = (TextView) findViewById(R.id.resistanceVariation);
        heatingSeconds = (TextView) findViewById(R.id.heatingSeconds);

        scanButton = (Button) findViewById(R.id.scanButton);
        if(scanButton != null) {
            scanButton.setOnClickListener(this);
            scanButton.setEnabled(true);
        }

        clearBarcodeButton = (Button) findViewById(R.id.clearBarcodeButton);
        iso13950InfoLayout = (TableLayout) findViewById(R.id.iso13950InfoLayout);
        if(clearBarcodeButton != null) {
            clearBarcodeButton.setOnClickListener(this);
        }
 
        // Any manufacturer whose name does not contain "getac", in any letter case, is treated as
        // "mesa".
        String deviceManufacturer = AppPrefs.getDeviceManufacturer();
        if (deviceManufacturer != null) {
            if (deviceManufacturer.toLowerCase().contains("getac")) {
                deviceType = "getac";
            } else {
                deviceType = "mesa";
            }
        }

        if(deviceType.equals("getac")) {
            getacBarcodeService = new GetacBarcodeService(this, iso13950InfoLayout);
        }
    }

    @Override
    public void onResumeInternal() {
        // Refreshes from AppPrefs on every resume, so a fitting saved while this screen was in the
        // background is shown.
        updatePipeFittingText();

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.getac.lib.barcode.BARCODE_DATA");
        iFilter.addAction("com.getac.lib.barcode.ACTION_SCAN_START");
        iFilter.addAction("com.getac.lib.barcode.ACTION_SCAN_STOP");

        if (deviceType.equals("getac")) {
            // Paired with the unregister in onPauseInternal, so the receiver listens only while
            // the screen is in the foreground.
            AppUtils.registerReceiverOnce(this, barcodeDataBroadcastReceiver, iFilter);
        }

        super.onResumeInternal();
    }

    @Override
    protected void onPauseInternal() {
        super.onPauseInternal();

        if (deviceType.equals("getac")) {
            AppUtils.unregisterReceiver(this, barcodeDataBroadcastReceiver);
        }
    }

    private final BroadcastReceiver barcodeDataBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Intents without an action are ignored, and unknown actions match no case and have no
            // effect.
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.getac.lib.barcode.BARCODE_DATA": {
                    String mBarcodeStr = intent.getStringExtra("com.getac.lib.barcode.EXTRA_BARCODE_DATA");

                    // Blank barcode data is dropped before decoding.
                    if (ScUtils.isNonBlank(mBarcodeStr)) {
                        processScanData(mBarcodeStr);
                    }
                    break;
                }

                case "com.getac.lib.barcode.ACTION_SCAN_START": {
                    // Scan start and stop toggle the progress bar and the scan button, so no new
                    // scan can be requested while one runs.
                    scanProgress.setVisibility(View.VISIBLE);
                    scanButton.setEnabled(false);
                    break;
                }

                case "com.getac.lib.barcode.ACTION_SCAN_STOP": {
                    scanProgress.setVisibility(View.INVISIBLE);
                    scanButton.setEnabled(true);
                    break;
                }
            }
        }
    };
 
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(getacBarcodeService != null) {
            // The Getac service is paused when the activity is destroyed, not in onPauseInternal.
            getacBarcodeService.onPause();
        }
    }

    private void updatePipeFittingText() {
        // All fields are cleared first, so nothing from a previous fitting stays visible when the
        // new one is not marked as scanned or fails partway.
        barcodeText.setText("");
        strDimension.setText("");
        coolMinutes.setText("");
        // info fields
        accessoryTypeCode.setText("");
        temperatureTolerance.setText("");
        voltage.setText("");
        resistance.setText("");
        resistanceVariation.setText("");
        heatingSeconds.setText("");

        efPipeFitting = AppPrefs.getEfPipeFitting();
        // Fields are filled only when the stored fitting is marked as scanned.
        if (efPipeFitting.getScannedBarcode()) {
            barcodeText.setText(efPipeFitting.getBarcode());
            // If any getter or format call throws, fields set before it keep their values and the
            // rest stay empty.
            try {
            	strDimension.setText(FittingDims.getDimensionString(efPipeFitting));
            	
            	accessoryTypeCode.setText(efPipeFitting.getAccessoryTypeCode());
                temperatureTolerance.setText(efPipeFitting.getTemperatureTolerance());
                // These DecimalFormat patterns round to whole numbers and append a unit, so 40.0
                // gives "40 V". The grouping patterns below turn 1250 seconds into "1,250 s",
                // using the default locale's separator.
                String voltageStr = new DecimalFormat("### V").format(efPipeFitting.getVoltage());
                voltage.setText(voltageStr);
                String resistanceStr = new DecimalFormat("### Ohm").format(efPipeFitting.getResistance());
                resistance.setText(resistanceStr);
                resistanceVariation.setText(efPipeFitting.getResistanceVariation());
                String heatingSecondsStr = new DecimalFormat("###,### s").format(efPipeFitting.getHeatingSeconds());
                heatingSeconds.setText(heatingSecondsStr);
                String coolMinutesStr = new DecimalFormat("###,### m").format(efPipeFitting.getCoolMinutes());
                coolMinutes.setText(coolMinutesStr);
            } catch (Exception e) {
                // errors while filling the info fields are ignored
                }
        }

        // The info table and the clear button are visible only when there is a scanned barcode.
        if((efPipeFitting != null) && efPipeFitting.getScannedBarcode()) {
            iso13950InfoLayout.setVisibility(View.VISIBLE);
            clearBarcodeButton.setVisibility(View.VISIBLE);
        } else {
            iso13950InfoLayout.setVisibility(View.GONE);
            clearBarcodeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == buttonRight.getId()) {
            // Highland electrofusion requires a scanned, non-blank barcode. A missing or false
            // scanned flag, or a blank barcode, shows a dialog and keeps the user on this screen.
            if (isHighlandElectrofusion) {
                EfPipeFitting pipeFitting = AppPrefs.getEfPipeFitting();
                if (pipeFitting.getScannedBarcode() == null || !pipeFitting.getScannedBarcode()
                        || ScUtils.isBlank(pipeFitting.getBarcode())) {
                    showDialogOk(R.string.scan_barcode, R.string.characteristics_barcode_required);
                    return;
                }
            }
            Intent intent = new Intent(this, EfTraceabilityActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            this.startActivity(intent);
        } else if (v.getId() == scanButton.getId()) {
            // Getac devices scan with the hardware scanner, whose result comes back as a
            // broadcast; all others open the camera capture activity and get the result in
            // onActivityResult.
            if (getacBarcodeService != null) {
                getacBarcodeService.startScan();
            } else {
                try {
                    Intent intent2 = new Intent(this, BarcodeCaptureActivity.class);
                    // Activity 1 passes value to Activity 2
                    intent2.putExtra("AutoFocus", true);
                    intent2.putExtra("UseFlash", false);
                    
                    if (isElectrofusion) {
                        // The ISO13950 barcode type is requested only for electrofusion.
                        intent2.putExtra("barcodeType", "ISO13950");
                    }
                    this.startActivityForResult(intent2, SCAN_RESULT);
                    // pipe on result is 'SCAN_RESULT'
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == clearBarcodeButton.getId()) {
            EfPipeFitting pipeFitting = AppPrefs.getEfPipeFitting();
            // Clearing only resets the scanned flag and saves it; the barcode value stays in the
            // stored fitting but is no longer shown.
            pipeFitting.setScannedBarcode(false);
            AppPrefs.setEfPipeFitting(pipeFitting);
            updatePipeFittingText();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for SCAN_RESULT whose result code equals CommonStatusCodes.SUCCESS and that
        // carry data are used.
        if (requestCode == SCAN_RESULT && resultCode == CommonStatusCodes.SUCCESS) {
            if (data != null) {
                Barcode barcode = data.getParcelableExtra("Barcode");
                // The decoded text is in the Barcode parcelable under the "Barcode" extra; blank
                // values are skipped.
                if (ScUtils.isNonBlank(barcode.displayValue)) {
                    processScanData(barcode.displayValue);
                }
            }
        }
    }

    protected void processScanData(String mBarcodeStr) {
        if (mBarcodeStr == null) {
            return;
        }

        // Only a code that is 24 characters long after trimming is decoded. A 26-character read
        // with one space at each end trims to 24 and is saved, while a 23-character one is ignored
        // and the previously stored fitting stays.
        mBarcodeStr = mBarcodeStr.trim();
        if (mBarcodeStr.length() == 24) {
            ISO13950Decode decoder = new ISO13950Decode(this);
            decoder.decode(mBarcodeStr);
            AppPrefs.setEfPipeFitting(decoder.getEfPipeFitting());
        }

        // The screen is redrawn from AppPrefs whether or not a new fitting was saved.
        updatePipeFittingText();
    }
}
