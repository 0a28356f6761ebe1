/*
 * Shows electrofusion traceability details for a scanned pipe or fitting barcode. Scans arrive two
 * ways: from a Getac hardware scanner through broadcasts, used when the stored device manufacturer
 * contains "getac", or from the camera BarcodeCaptureActivity through an activity result. Both
 * paths end in processScanData. It decodes the text as ISO 12176 or F2897, stores the resulting
 * EfPipeTrace in AppPrefs, then calls updatePipeFittingText, which rebuilds the screen from
 * AppPrefs. The receiver is registered in onResumeInternal and unregistered in onPauseInternal, so
 * hardware scans are handled only while the screen is in the foreground.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.renviren.datalogger6.barcode.BarcodeCaptureActivity;
import com.renviren.datalogger6.barcode.getac.GetacBarcodeService;
import com.renviren.datalogger6.model.EfPipeTrace;
import com.renviren.datalogger6.model.FittingTypeEnum;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.F2897Decode;
import com.renviren.datalogger6.util.FittingDims;
import com.renviren.datalogger6.util.ISO12176Decode;
import com.renviren.datalogger6.util.PipeUtils;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.util.StringAssetUtil;

/**
 * Relies on inherited members it does not declare: the title, subtitle and left/right buttons, the
 * isPressureTest and isElectrofusion flags, and the *Internal lifecycle hooks.
 */
public class EfTraceabilityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for the camera scanner; onActivityResult
     * ignores results carrying any other code.
     */
    static final int SCAN_RESULT = 9001;

    private Button clearBarcodeButton;
    private ProgressBar scanProgress;

    private TextView barcodeText;
    private TextView manufacturerCode;
    private TextView manufacturerDesc;
    private TextView componentTypeDesc;
    private TextView strDimension;
    private TextView sdrString;
    private TextView meltFlowRate;
    private TextView peCompound;
    private TextView peProductName;
    private TextView peProductSite;
    private TextView peCompany;
    private TextView materialTypeDesc;
    private TextView peDesignationDesc;
    private TextView extraInfo1;
    private TextView extraInfo2;
    private TextView productionBatch;
    private TextView productionSite;

    private TextView f2879BarcodeText;
    private TextView f2897CompManufacturer;
    private TextView f2897MfgLotCode;
    private TextView f2897ProductionDate;
    private TextView f2897FittingType;
    private TextView f2897Material;
    private TextView f2897ComponentType;
    private TextView f2897StrDimension;
    private TextView f2897StrWall;

    private TableRow extraInfoRow1;
    private TableRow extraInfoRow2;
    private TableRow fittingTypeRow;

    private Button scanButton;
    private LinearLayout traceInfoLayout;
    private TableLayout efTraceabilityLayout2897;
    private TableLayout efTraceabilityLayout12176;
    /**
     * Stays empty when no manufacturer is stored, becomes "getac" or "mesa" in onCreateInternal.
     * Only "getac" changes behaviour here; "" and "mesa" both take the camera path and skip
     * receiver registration.
     */
    private String deviceType = "";
    /**
     * Non-null only on Getac devices, so every use is guarded by a null check.
     */
    private GetacBarcodeService getacBarcodeService;
    /**
     * Trace most recently loaded from AppPrefs by updatePipeFittingText; AppPrefs stays the source
     * of truth and this field is refreshed on each redraw.
     */
    EfPipeTrace efPipeTrace;

    /**
     * Keys go to the scanner service first. A key the service does not handle, or any key when
     * there is no service, goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        if (getacBarcodeService != null) {
            processed = getacBarcodeService.onKeyDown(keyCode, event);
        }
        return processed || super.onKeyDown(keyCode, event);
    }

    /**
     * Scan start disables the scan button and shows the spinner so a second scan cannot be started
     * mid-scan; scan stop reverses both. Data broadcasts forward the barcode text to the same
     * decoder the camera path uses.
     */
    private final BroadcastReceiver barcodeDataBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A null action is ignored, and actions other than the three cases fall through the
            // switch untouched.
            if (action != null) {
                switch (action) {
                    case "com.getac.lib.barcode.ACTION_SCAN_START":
                        scanProgress.setVisibility(View.VISIBLE);
                        scanButton.setEnabled(false);
                        break;
                    case "com.getac.lib.barcode.ACTION_SCAN_STOP":
                        scanProgress.setVisibility(View.INVISIBLE);
                        scanButton.setEnabled(true);
                        break;
                    case "com.getac.lib.barcode.BARCODE_DATA": {
                        String barcode = intent.getStringExtra("com.getac.lib.barcode.EXTRA_BARCODE_DATA");
                        // A missing or blank payload is dropped without changing the stored trace;
                        // the button is re-enabled by the separate stop broadcast, not here.
                        if(ScUtils.isNonBlank(barcode))
                            processScanData(barcode);
                        break;
                    }
                }
            }
        }
    };

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {

        // Base setup runs first, and the layout must be inflated before any findViewById below, or
        // every lookup would return null.
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_ef_traceability);

        titleView.setText(R.string.traceability);
        subtitleView.setText(R.string.scan_ef_trace_barcode);
        buttonLeft.setText(R.string.back);
        buttonRight.setText(R.string.next) ;
        buttonRight.setOnClickListener(this);

        scanProgress = (ProgressBar) findViewById(R.id.scanProgress);
        // Spinner starts hidden and appears only on a scan-start broadcast.
        scanProgress.setVisibility(View.INVISIBLE);

        barcodeText = (TextView) findViewById(R.id.barcodeText);
        manufacturerCode = (TextView) findViewById(R.id.manufacturerCode);
        manufacturerDesc = (TextView) findViewById(R.id.manufacturerDesc);
        componentTypeDesc = (TextView) findViewById(R.id.componentTypeDesc);
        strDimension = (TextView) findViewById(R.id.strDimension);
        sdrString = (TextView) findViewById(R.id.sdrString);
        meltFlowRate = (TextView) findViewById(R.id.meltFlowRate);
        peCompound = (TextView) findViewById(R.id.peCompound);
        peProductName = (TextView) findViewById(R.id.peProductName);
        peProductSite = (TextView) findViewById(R.id.peProductSite);
        peCompany = (TextView) findViewById(R.id.peCompany);
        materialTypeDesc = (TextView) findViewById(R.id.materialTypeDesc);
        peDesignationDesc = (TextView) findViewById(R.id.peDesignationDesc);
        extraInfo1 = (TextView) findViewById(R.id.extraInfo1);
        extraInfo2 = (TextView) findViewById(R.id.extraInfo2);
        productionBatch = (TextView) findViewById(R.id.productionBatch);
        productionSite = (TextView) findViewById(R.id.productionSite);

        extraInfoRow1 = (TableRow) findViewById(R.id.extraInfoRow1);
        extraInfoRow2 = (TableRow) findViewById(R.id.extraInfoRow2);
        fittingTypeRow = (TableRow) findViewById(R.id.fittingTypeRow);

        f2879BarcodeText = (TextView) findViewById(R.id.f2879BarcodeText);
        f2897CompManufacturer = (TextView) findViewById(R.id.f2897CompManufacturer);
        f2897MfgLotCode = (TextView) findViewById(R.id.f2897MfgLotCode);
        f2897ProductionDate = (TextView) findViewById(R.id.f2897ProductionDate);
        f2897FittingType = (TextView) findViewById(R.id.f2897FittingType);
        f2897Material = (TextView) findViewById(R.id.f2897Material);
        f2897ComponentType = (TextView) findViewById(R.id.f2897ComponentType);
        f2897StrDimension = (TextView) findViewById(R.id.f2897StrDimension);
        f2897StrWall = (TextView) findViewById(R.id.f2897StrWall);

        scanButton = (Button) findViewById(R.id.scanButton);
        if (scanButton != null) {
            scanButton.setOnClickListener(this);
            scanButton.setEnabled(true);
        }
        clearBarcodeButton = (Button) findViewById(R.id.clearBarcodeButton);

        traceInfoLayout = (LinearLayout) findViewById(R.id.traceInfoLayout);
        efTraceabilityLayout2897 = (TableLayout) findViewById(R.id.efTraceabilityLayout2897);
        efTraceabilityLayout12176 = (TableLayout) findViewById(R.id.efTraceabilityLayout12176);

        if (clearBarcodeButton != null) {
            clearBarcodeButton.setOnClickListener(this);
        }

        // Case-insensitive substring test, so a stored value such as "Getac Technology" selects
        // "getac" and any other non-null value selects "mesa".
        String deviceManufacturer = AppPrefs.getDeviceManufacturer();
        if (deviceManufacturer != null) {
            if (deviceManufacturer.toLowerCase().contains("getac")){
                deviceType = "getac";
            } else {
                deviceType = "mesa";
            }
        }

        if (deviceType.equals("getac")){
            // The service is created only for Getac devices, which is what makes onKeyDown, the
            // scan button and onDestroy route to hardware scanning.
            getacBarcodeService = new GetacBarcodeService(this, traceInfoLayout);
        }

    }

    @Override
    public void onResumeInternal() {
        // Redrawn on every resume so a trace stored or cleared while another screen was showing is
        // reflected here.
        updatePipeFittingText();
        // The three actions match the cases handled in the receiver's switch.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.getac.lib.barcode.BARCODE_DATA");
        filter.addAction("com.getac.lib.barcode.ACTION_SCAN_START");
        filter.addAction("com.getac.lib.barcode.ACTION_SCAN_STOP");
        if (deviceType.equals("getac")) {
           // Registration is paired with the unregister in onPauseInternal, both gated on the same
           // deviceType test.
           AppUtils.registerReceiverOnce(this, this.barcodeDataBroadcastReceiver, filter);
        }
        super.onResumeInternal();
    }


    @Override
    protected void onPauseInternal() {
        super.onPauseInternal();
        if (deviceType.equals("getac")) {
            AppUtils.unregisterReceiver(this, this.barcodeDataBroadcastReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getacBarcodeService != null) {
            // The scanner service's pause hook is called at destroy time rather than in
            // onPauseInternal.
            getacBarcodeService.onPause();
        }
    }

    /**
     * Every field is blanked first so values from an earlier scan cannot linger when the new trace
     * lacks them or the barcode has been cleared. The trace is then re-read from AppPrefs and only
     * the table matching its type is filled and shown.
     */
    private void updatePipeFittingText() {
        barcodeText.setText("");
        manufacturerCode.setText("");
        manufacturerDesc.setText("");
        componentTypeDesc.setText("");
        strDimension.setText("");
        sdrString.setText("");
        meltFlowRate.setText("");
        peCompound.setText("");
        peProductName.setText("");
        peProductSite.setText("");
        peCompany.setText("");
        materialTypeDesc.setText("");
        peDesignationDesc.setText("");
        extraInfo1.setText("");
        extraInfo2.setText("");
        productionBatch.setText("");
        productionSite.setText("");

        f2879BarcodeText.setText("");
        f2897CompManufacturer.setText("");
        f2897MfgLotCode.setText("");
        f2897ProductionDate.setText("");
        f2897FittingType.setText("");
        f2897Material.setText("");
        f2897ComponentType.setText("");
        f2897StrDimension.setText("");
        f2897StrWall.setText("");

        // Get data from model
        efPipeTrace = AppPrefs.getEfPipeTrace();
        // Nothing is filled unless the stored trace is flagged as scanned; clearing the barcode
        // only resets this flag.
        if (efPipeTrace.getScannedBarcode()) {
            // An ISO 12176 trace shows the 12176 table; a trace of any other type is treated as
            // F2897 and shows the other table.
            if (efPipeTrace.getTraceType().equals(EfPipeTrace.TRACE_TYPE_ISO12176)) {
                efTraceabilityLayout12176.setVisibility(View.VISIBLE);
                efTraceabilityLayout2897.setVisibility(View.GONE);
                barcodeText.setText(efPipeTrace.getBarcode());

                // Stored codes are looked up in string assets by category, and value1 of each
                // lookup is displayed as the human-readable description next to the raw code.
                StringAssetUtil.AssetData  manufacturerAd = StringAssetUtil.getAsset(this, StringAssetUtil.MFG, efPipeTrace.getManufacturerCode());
                StringAssetUtil.AssetData componentTypeAd = StringAssetUtil.getAsset(this, StringAssetUtil.TYP, efPipeTrace.getComponentTypeCode());
                StringAssetUtil.AssetData materialTypeAd = StringAssetUtil.getAsset(this, StringAssetUtil.MTT, efPipeTrace.getMaterialTypeCode());
                StringAssetUtil.AssetData peDesignationAd = StringAssetUtil.getAsset(this, StringAssetUtil.PED, efPipeTrace.getPeDesignationCode());

                manufacturerCode.setText(efPipeTrace.getManufacturerCode());
                manufacturerDesc.setText(manufacturerAd.value1);
                componentTypeDesc.setText(componentTypeAd.value1);
                strDimension.setText(FittingDims.getDimensionString(efPipeTrace));
                sdrString.setText(efPipeTrace.getSdrString());
                meltFlowRate.setText(efPipeTrace.getMeltFlowRate());
                peCompound.setText(efPipeTrace.getPeCompound());
                peProductName.setText(efPipeTrace.getPeProductName());
                peProductSite.setText(efPipeTrace.getPeProductSite());
                peCompany.setText(efPipeTrace.getPeCompany());
                materialTypeDesc.setText(materialTypeAd.value1);
                peDesignationDesc.setText(peDesignationAd.value1);

                // Optional extra-info rows are collapsed when blank so empty labels do not take
                // space.
                if (ScUtils.isBlank(efPipeTrace.getExtraInfo1())) {
                    extraInfoRow1.setVisibility(View.GONE);
                } else {
                    extraInfoRow1.setVisibility(View.VISIBLE);
                }

                if (ScUtils.isBlank(efPipeTrace.getExtraInfo2())) {
                    extraInfoRow2.setVisibility(View.GONE);
                } else {
                    extraInfoRow2.setVisibility(View.VISIBLE);
                }

                extraInfo1.setText(efPipeTrace.getExtraInfo1());
                extraInfo2.setText(efPipeTrace.getExtraInfo2());
                productionBatch.setText(efPipeTrace.getProductionBatch());
                productionSite.setText(efPipeTrace.getProductionSite());
            } else {
                efTraceabilityLayout12176.setVisibility(View.GONE);
                efTraceabilityLayout2897.setVisibility(View.VISIBLE);
                f2879BarcodeText.setText(efPipeTrace.getBarcode());
                f2897CompManufacturer.setText(efPipeTrace.getF2897CompManufacturer());
                f2897MfgLotCode.setText(efPipeTrace.getF2897MfgLotCode());
                f2897ProductionDate.setText(efPipeTrace.getF2897ProductionDate());

                // The fitting-type row appears only when the stored type id maps to an enum value;
                // otherwise it is removed from layout.
                FittingTypeEnum fittingType = FittingTypeEnum.getByTypeId(efPipeTrace.getF2897FittingTypeId());
                if (fittingType != null) {
                    f2897FittingType.setText(fittingType.toString());
                    fittingTypeRow.setVisibility(View.VISIBLE);
                } else {
                    fittingTypeRow.setVisibility(View.GONE);
                }

                f2897Material.setText(efPipeTrace.getF2897Material());
                f2897ComponentType.setText(efPipeTrace.getF2897ComponentType());
                f2897StrDimension.setText(FittingDims.getDimensionString(efPipeTrace));
                // Wall thickness text is built from the stored value together with its unit.
                String strWall = PipeUtils.getWallThicknessText(efPipeTrace.getF2897PipeWt(), efPipeTrace.getF2897PipeWtUnit());
                f2897StrWall.setText(strWall);
            }
        }

        // The trace layout and clear button are visible only when a scanned trace is stored, so
        // after a clear both disappear.
        if (efPipeTrace != null && efPipeTrace.getScannedBarcode()) {
            traceInfoLayout.setVisibility(View.VISIBLE);
            clearBarcodeButton.setVisibility(View.VISIBLE);
        } else {
            traceInfoLayout.setVisibility(View.GONE);
            clearBarcodeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        int vId = v.getId();

        // Next button routing: a manual machine outside a pressure test goes to heater
        // temperature; otherwise electrofusion goes to review and everything else to pressure.
        // Example: manual machine, electrofusion, no pressure test gives
        // HeaterTemperatureActivity, because the first test wins. A missing machine counts as not
        // manual.
        if (vId == buttonRight.getId()) {
            Intent intent = null;
            MyMachine mM = AppPrefs.getMyMachine();
            boolean isManualMachine = (mM != null && mM.isManualMachine());
            if ((!isPressureTest && isManualMachine)) {
                intent = new Intent(this, HeaterTemperatureActivity.class);
            } else {
                if (isElectrofusion) {
                    intent = new Intent(this, ReviewActivity.class);
                } else {
                    intent = new Intent(this, PressureActivity.class);
                }
            }
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } else if (v.getId() == scanButton.getId())   {
                // On Getac devices the hardware scan is triggered and its result comes back
                // through the broadcast receiver; otherwise the camera activity is launched for a
                // result.
                if (getacBarcodeService != null) {
                    getacBarcodeService.startScan();
                } else {
                    try {
                        Intent launchIntent = new Intent(this, BarcodeCaptureActivity.class);
                        launchIntent.putExtra("AutoFocus", true);
                        launchIntent.putExtra("UseFlash", false);
                        if (isElectrofusion) {
                            // The MULTI_EF barcode type is requested only in electrofusion mode;
                            // other modes launch the camera with autofocus and flash extras alone.
                            launchIntent.putExtra("barcodeType", "MULTI_EF");
                        }
                        startActivityForResult(launchIntent, SCAN_RESULT);
                    } catch (Exception ex) {
                        // A failed launch is only logged and the screen stays as it was.
                        ex.printStackTrace();
                    }
                }
        } else if (v.getId() == clearBarcodeButton.getId()) {
            // Only the scanned flag is reset, and the trace is written back so the hidden state
            // survives a resume. The decoded fields stay in storage but are never shown while the
            // flag is false.
            EfPipeTrace epip = AppPrefs.getEfPipeTrace();
            epip.setScannedBarcode(false);
            AppPrefs.setEfPipeTrace(epip);
            updatePipeFittingText();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Processed only for this screen's request code, a SUCCESS status and non-null data
        // carrying a "Barcode" parcelable with non-blank display text.
        if (requestCode == SCAN_RESULT) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    if (ScUtils.isNonBlank(barcode.displayValue))
                        processScanData(barcode.displayValue);
                }
            }
        }
    }

    /**
     * Trims the text and chooses a decoder by length. Example: a 40-character scan is stored
     * straight from the ISO 12176 decoder, while a 30-character scan goes to F2897 and is stored
     * only if that decoder marks it valid. An invalid F2897 scan leaves the previous trace in
     * AppPrefs.
     */
    protected void processScanData(String scanData) {
        if (scanData == null) {
            return;
        }

        EfPipeTrace epip;
        scanData = scanData.trim();
        // ISO 12176 barcodes are 26 or 40 characters long, anything else is tried as F2897
        if (scanData.length() == 26 || scanData.length() == 40) {
            ISO12176Decode iso12176Decode = new ISO12176Decode(this);
            iso12176Decode.decode(scanData);
            AppPrefs.setEfPipeTrace(iso12176Decode.getEfPipeTrace());
        } else {
            F2897Decode f2897 = new F2897Decode(scanData);
            if (f2897.isValidBarcode) {
                epip = new EfPipeTrace(f2897);
                AppPrefs.setEfPipeTrace(epip);
            }
        }
        // The redraw runs even when nothing new was stored, so the screen always matches AppPrefs
        // after a scan.
        updatePipeFittingText();
    }
};
