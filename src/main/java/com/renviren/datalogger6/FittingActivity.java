/*
 * Collects the settings for a pipe fitting (type, base shape, pressure calculation method, outlet
 * size, material and optional barcode data) and keeps them in a PipeFitting stored through
 * AppPrefs. Each selection button opens another activity that edits the stored fitting. On each
 * resume, updatePipeFittingText rereads the fitting and redraws every field. Barcodes come either
 * from the camera capture activity through onActivityResult or, on Getac devices, from broadcasts
 * and key events handled by GetacBarcodeService; both paths end in processScanData. The Next
 * button checks the stored fitting and then picks the following screen from the pressure method,
 * machine type and job flags.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.renviren.datalogger6.barcode.BarcodeCaptureActivity;
import com.renviren.datalogger6.barcode.getac.GetacBarcodeService;
import com.renviren.datalogger6.model.FittingPressureMethodEnum;
import com.renviren.datalogger6.model.FittingShapeEnum;
import com.renviren.datalogger6.model.FittingTypeEnum;
import com.renviren.datalogger6.model.PipeFitting;
import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.dao.PipeMaterial;
import com.renviren.datalogger6.model.data.service.PipeMaterialService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.F2897Decode;
import com.renviren.datalogger6.util.PipeUtils;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.view.AutoResizeTextView;

/**
 * Screen that shows the stored fitting and routes each button to the activity that edits one part
 * of it; the screen itself writes the fitting only for pipe size sync, material choice, barcode
 * clearing and barcode decoding.
 */
public class FittingActivity extends BaseActivity implements View.OnClickListener {

    private AutoResizeTextView outletSizeText = null;
    private TextView outletSizeLabel = null;

    private Button materialButton;
    private Button fittingTypeButton;
    private TextView fittingTypeText = null;
    private Button fittingBaseButton;
    private TextView fittingBaseText = null;
    private Button pressureMethodButton;
    private TextView pressureMethodText = null;
    private ImageButton outletSizeButton = null;
    private TextView materialText = null;

    private TextView mfgText = null;
    private TextView lotText = null;
    private TextView dateText = null;
    private TextView typeText = null;
    private TextView barcodeText = null;

    private Button scanButton;
    private Button clearBarcodeButton;
    private LinearLayout barcodeInfoLayout;
    private ProgressBar scanProgress;

    /**
     * Outlet size and unit read from the stored fitting; they are reassigned only when a stored
     * fitting exists.
     */
    private String outletSizeValue = null;
    private String outletUnit = null;
    /**
     * Material that matches the stored fitting's material name, or the one picked in the material
     * list; its id preselects the list when the list is reopened.
     */
    private PipeMaterial selectedPipeMaterial = null;

    /**
     * Normalised to "getac" when the manufacturer contains that word in any case, to "mesa" for
     * any other non-null manufacturer, and to "" when none is known; only "getac" enables the
     * Getac scanner service and broadcast receiver.
     */
    private String deviceType = "";

    /**
     * Request code for the material list, distinct from SCAN_RESULT so onActivityResult can tell
     * the two replies apart.
     */
    final static int MATERIAL_RESULT = 2;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean bHandled = false;

        // Key events go to the Getac service first when it exists, so keys it uses never reach the
        // default handling.
        if (null != getacBarcodeService) {
            bHandled = getacBarcodeService.onKeyDown(keyCode, event);
        }

        // The superclass handler runs only when the Getac service did not consume the key, which
        // includes the case where there is no service.
        return bHandled || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {

        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_fitting);

        titleView.setText(R.string.fitting_settings);
        subtitleView.setText(R.string.tap_button_below_set_value);

        buttonLeft.setText(R.string.back);

        buttonRight.setText(R.string.next);
        buttonRight.setOnClickListener(this);

        // The outlet size views are set up only when the button and both text views exist; the
        // text is held to one line at size 42 with the size cache off.
        if ((outletSizeButton = this.findViewById(R.id.outletSizeButton)) != null) {
            outletSizeText = this.findViewById(R.id.outletSizeText);
            outletSizeLabel = this.findViewById(R.id.outletSizeLabel);
            if (null != outletSizeLabel && outletSizeText != null) {
                outletSizeText.setMaxLines(1);
                outletSizeText.setTextSize(42);
                outletSizeText.enableSizeCache(false);
                outletSizeButton.setOnClickListener(this);
                outletSizeLabel.setText(R.string.outlet_size);
            }
        }

        materialButton = (Button)this.findViewById(R.id.materialButton);

        fittingTypeButton = (Button)this.findViewById(R.id.fittingTypeButton);
        fittingTypeText = (TextView)this.findViewById(R.id.fittingTypeText);
        fittingBaseButton = (Button)this.findViewById(R.id.fittingBaseButton);
        fittingBaseText = (TextView)this.findViewById(R.id.fittingBaseText);
        pressureMethodButton = (Button)this.findViewById(R.id.pressureMethodButton);
        pressureMethodText = (TextView)this.findViewById(R.id.pressureMethodText);
        materialText = (TextView)this.findViewById(R.id.materialText);
        scanProgress = (ProgressBar)this.findViewById(R.id.scanProgress);
        // Hidden until a Getac scan start broadcast arrives.
        scanProgress.setVisibility(View.INVISIBLE);

        if (null != materialButton) {
            materialButton.setOnClickListener(this);
        }
        if (null != fittingTypeButton) {
            fittingTypeButton.setOnClickListener(this);
        }
        if (null != fittingBaseButton) {
            fittingBaseButton.setOnClickListener(this);
        }
        if (null != pressureMethodButton) {
            pressureMethodButton.setOnClickListener(this);
        }

        mfgText = (TextView)this.findViewById(R.id.mfgText);
        lotText = (TextView)this.findViewById(R.id.lotText);
        dateText = (TextView)this.findViewById(R.id.dateText);
        typeText = (TextView)this.findViewById(R.id.typeText);
        barcodeText = (TextView)this.findViewById(R.id.barcodeText);

        scanButton = (Button)findViewById(R.id.scanButton);
        if (null != scanButton) {
            scanButton.setOnClickListener(this);
            scanButton.setEnabled(true);
        }
        clearBarcodeButton = (Button)findViewById(R.id.clearBarcodeButton);

        barcodeInfoLayout = (LinearLayout)findViewById(R.id.barcodeInfoLayout);
        if (null != clearBarcodeButton) {
            clearBarcodeButton.setOnClickListener(this);
        }

        // For example, a manufacturer string containing "GETAC" becomes "getac", while any other
        // non-null string becomes "mesa".
        deviceType = AppPrefs.getDeviceManufacturer();
        if (null == deviceType) {
            deviceType = "";
        } else {
            if (deviceType.toLowerCase().contains("getac")) {
                deviceType = "getac";
            }
            else {
                deviceType = "mesa";
            }
        }

        // The service exists only on Getac devices, and its presence decides whether the scan
        // button and key events use it or the camera activity.
        if (deviceType.equals("getac"))
            getacBarcodeService = new GetacBarcodeService(this, barcodeInfoLayout);

    }

    @Override
    public void onResumeInternal() {

        // Redraws first so that values edited in the child activities show as soon as this screen
        // returns to the foreground.
        updatePipeFittingText();

        final IntentFilter barcodeIntentFilter = new IntentFilter();
        barcodeIntentFilter.addAction("com.getac.lib.barcode.BARCODE_DATA");
        barcodeIntentFilter.addAction("com.getac.lib.barcode.ACTION_SCAN_START");
        barcodeIntentFilter.addAction("com.getac.lib.barcode.ACTION_SCAN_STOP");

        // Registered while resumed and unregistered in onPauseInternal, so Getac broadcasts update
        // this screen only while it is in the foreground.
        if (deviceType.equals("getac"))
            AppUtils.registerReceiverOnce(this, barcodeDataBroadcastReceiver, barcodeIntentFilter);

        super.onResumeInternal();
    }

    @Override
    protected void onPauseInternal() {
        super.onPauseInternal();

        if (deviceType.equals("getac"))
            AppUtils.unregisterReceiver(this, barcodeDataBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The Getac service's onPause is called only at destroy, after the superclass has run.
        if (null != getacBarcodeService)
            getacBarcodeService.onPause();
    }

    /**
     * Blanks every field first, so a missing fitting or a value that cannot be looked up leaves
     * the field empty rather than showing an old value; then it fills the fields from the stored
     * fitting.
     */
    private void updatePipeFittingText()  {

        mfgText.setText("");
        lotText.setText("");
        dateText.setText("");
        typeText.setText("");
        barcodeText.setText("");

        materialText.setText("");
        fittingTypeText.setText("");
        fittingBaseText.setText("");
        pressureMethodText.setText("");

        PipeFitting pipeFitting = AppPrefs.getPipeFitting();

        if (null != pipeFitting) {

            PipeSize pipeSize = AppPrefs.getPipeSize();
            if (null != pipeSize) {

                // The current pipe size and wall thickness are copied into the fitting and saved
                // on every refresh, so the stored fitting always follows the size kept in
                // AppPrefs.
                pipeFitting.setPipeSize(pipeSize.getPipeSize());
                pipeFitting.setPipeUnits(pipeSize.getPipeUnits());
                pipeFitting.setPipeWt(pipeSize.getPipeWt());
                pipeFitting.setPipeWtUnit(pipeSize.getPipeWtUnit());
                AppPrefs.setPipeFitting(pipeFitting);

            }

            // Each enum lookup may return null for an unknown or unset id, in which case the field
            // stays blank.
            FittingTypeEnum fittingType = FittingTypeEnum.getByTypeId(pipeFitting.getFittingTypeId());
            if (null != fittingType) {
                fittingTypeText.setText(fittingType.toString());
            }

            FittingShapeEnum fittingBase = FittingShapeEnum.getByShapeId(pipeFitting.getFittingShapeId());
            if (null != fittingBase) {
                fittingBaseText.setText(fittingBase.toString());
            }

            FittingPressureMethodEnum method = FittingPressureMethodEnum.getByMethodId(pipeFitting.getFittingPressureMethodId());
            if (null != method) {
                pressureMethodText.setText(method.toString());
            }

            outletSizeValue = ScUtils.getZeroSuppress(pipeFitting.getOutletSize());
            outletUnit = pipeFitting.getOutletUnits();

            if (ScUtils.isNonBlank(pipeFitting.getMaterial())) {
                // The material is looked up by name; if no match is found, selectedPipeMaterial
                // becomes null and the material text stays blank.
                selectedPipeMaterial = PipeMaterialService.findByName(pipeFitting.getMaterial());
                if (null != selectedPipeMaterial && null != selectedPipeMaterial.getMaterialName())
                    materialText.setText(selectedPipeMaterial.getMaterialName());
            }

            // Barcode fields are filled only when the fitting is flagged as scanned, so data left
            // behind after a clear is not shown.
            if (pipeFitting.getScannedBarcode()) {
                mfgText.setText(pipeFitting.getCompManufacturer());
                lotText.setText(pipeFitting.getMfgLotCode());
                dateText.setText(pipeFitting.getProductionDate());
                typeText.setText(pipeFitting.getComponentType());
                barcodeText.setText(pipeFitting.getBarcode());
            }

        }

        // The barcode panel and its clear button are shown together and hidden together, following
        // the scanned flag.
        if (null != pipeFitting && pipeFitting.getScannedBarcode()) {
            barcodeInfoLayout.setVisibility(View.VISIBLE);
            clearBarcodeButton.setVisibility(View.VISIBLE);
        }
        else {
            barcodeInfoLayout.setVisibility(View.GONE);
            clearBarcodeButton.setVisibility(View.GONE);
        }

        // Both unit and value must be non-blank: a value of "2" with a unit shows "2" followed by
        // the unit's abbreviation, while a value with a blank unit shows the select prompt.
        if (null != outletSizeText && ScUtils.isNonBlank(outletUnit) && ScUtils.isNonBlank(outletSizeValue)) {
            outletSizeText.setText(outletSizeValue + PipeUtils.getPipeUnitAbbrevLabel(outletUnit));
        }
        else {
            outletSizeText.setText(R.string.select);
        }

    }

    @Override
    public void onClick(View v) {

        // The checks run in order and the first failure picks the message; for example, a fitting
        // with a valid type but shape id 0 reports select_fitting_base_shape even if later fields
        // are also missing.
        if (v.getId() == buttonRight.getId()) {

            Integer errorMsg = null;
            PipeFitting fitting = AppPrefs.getPipeFitting();

            if (null == fitting) {
                errorMsg = R.string.enter_fitting_information;
            }
            else if (null == fitting.getFittingTypeId() || fitting.getFittingTypeId().intValue() <= 0) {
                errorMsg = R.string.select_fitting_type;
            }
            else if (null == fitting.getFittingShapeId() || fitting.getFittingShapeId().intValue() <= 0) {
                errorMsg = R.string.select_fitting_base_shape;
            }
            else if (null == fitting.getFittingPressureMethodId() || fitting.getFittingPressureMethodId().intValue() <= 0) {
                errorMsg = R.string.select_fitting_calculation_method;
            }
            else if (fitting.getOutletSize() <= 0 || ScUtils.isBlank(fitting.getOutletUnits())) {
                errorMsg = R.string.enter_outlet_size;
            }
            else if (ScUtils.isBlank(fitting.getMaterial())) {
                errorMsg = R.string.select_pipe_material;
            }
            if (null != errorMsg) {
                showDialogOk(R.string.enter_pipe_information, errorMsg.intValue());
                return;
            }

            // The calculation method continues to the fitting dimensions screen; any other method
            // follows the machine and job route below.
            FittingPressureMethodEnum method = FittingPressureMethodEnum.getByMethodId(fitting.getFittingPressureMethodId());
            if (null != method && method.equals(FittingPressureMethodEnum.METHOD_CALC)) {

                Intent i = new Intent(this, FittingDimensionsActivity.class);
                i.setAction(Intent.ACTION_VIEW);
                startActivity(i);

            }
            else {

                Intent i;
                MyMachine myMachine = AppPrefs.getMyMachine();
                // Manual machines set the heater temperature first, except during a pressure test
                boolean isHeaterControlNeeded = !isPressureTest && !(myMachine == null || !myMachine.isManualMachine());
                if (isHeaterControlNeeded) {
                    i = new Intent(this, HeaterTemperatureActivity.class);
                } else if (isElectrofusion) {
                    i = new Intent(this, ReviewActivity.class);
                } else {
                    i = new Intent(this, PressureActivity.class);
                }
                i.setAction(Intent.ACTION_VIEW);
                startActivity(i);
            }

        }
        else if (v.getId() == outletSizeButton.getId()) {

            // The "fitting" extra tells the shared pipe edit screen to edit the outlet size rather
            // than the pipe size.
            Intent i = new Intent(this, PipeEditActivity.class);
            i.setAction(Intent.ACTION_VIEW);
            i.putExtra("sizeType", "fitting");
            startActivity(i);

        }
        else if (v.getId() == materialButton.getId()) {

            // Stays -1 unless a material with a positive id is selected, so the list opens with no
            // preselection.
            int materialId = -1;
            if (null != selectedPipeMaterial && null != selectedPipeMaterial.getId() && selectedPipeMaterial.getId() > 0)
                materialId = selectedPipeMaterial.getId().intValue();

            Intent i = new Intent(this, PipeMaterialListActivity.class);
            i.setAction(Intent.ACTION_VIEW);
            i.putExtra("pipeMaterialId", materialId);
            startActivityForResult(i, MATERIAL_RESULT);

        }
        else if (v.getId() == fittingTypeButton.getId()) {

            Intent i = new Intent(this, FittingTypeActivity.class);
            i.setAction(Intent.ACTION_VIEW);
            startActivity(i);

        }
        else if (v.getId() == fittingBaseButton.getId()) {

            Intent i = new Intent(this, FittingShapeActivity.class);
            i.setAction(Intent.ACTION_VIEW);
            startActivity(i);

        }
        else if (v.getId() == pressureMethodButton.getId()) {

            Intent i = new Intent(this, FittingPressureMethodActivity.class);
            i.setAction(Intent.ACTION_VIEW);
            startActivity(i);

        }
        else if (v.getId() == scanButton.getId()) {

            // On Getac devices the built-in scanner is used; elsewhere the camera capture activity
            // opens with autofocus on and flash off, and electrofusion jobs ask it for the
            // ISO13950 barcode type.
            if (null != getacBarcodeService) {
                getacBarcodeService.startScan();
            }
            else {
                try {
                    Intent i = new Intent(this, BarcodeCaptureActivity.class);
                    i.putExtra("AutoFocus", true);
                    i.putExtra("UseFlash", false);
                    if (isElectrofusion){
                        i.putExtra("barcodeType", "ISO13950");
                    }
                    startActivityForResult(i, SCAN_RESULT);
                }
                catch (Exception e) {
                    // A failure to start the capture activity is only printed, and the screen
                    // stays as it was.
                    e.printStackTrace();
                }

            }

        }
        else if (v.getId() == clearBarcodeButton.getId()) {

            // Only the scanned flag is cleared; the decoded fields stay in the fitting but are
            // hidden by the next redraw.
            PipeFitting pipeFitting = AppPrefs.getPipeFitting();
            if (null != pipeFitting) {
                pipeFitting.setScannedBarcode(false);
                AppPrefs.setPipeFitting(pipeFitting);
            }

            updatePipeFittingText();
        }

    }

    static final int SCAN_RESULT = 9001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned id defaults to -1 when the extra is absent, and a negative id keeps the
        // earlier selection.
        if (MATERIAL_RESULT == requestCode) {
            if (RESULT_OK == resultCode) {
                Integer id = Integer.valueOf(data.getIntExtra("pipeMaterialId", -1));
                if (id.intValue() >= 0) {
                    selectedPipeMaterial = PipeMaterialService.findById(id);
                }
                PipeFitting pipeFitting = AppPrefs.getPipeFitting();
                if (null != pipeFitting && null != selectedPipeMaterial && null != selectedPipeMaterial.getMaterialName()) {
                    // A material change (case-insensitive compare) or a blank stored material
                    // clears the scanned flag, so barcode data no longer shows once the material
                    // differs from what was scanned; picking the same material changes nothing.
                    if (ScUtils.isBlank(pipeFitting.getMaterial()) || !pipeFitting.getMaterial().equalsIgnoreCase(selectedPipeMaterial.getMaterialName())) {
                        pipeFitting.setScannedBarcode(false);
                        pipeFitting.setMaterial(selectedPipeMaterial.getMaterialName());
                        AppPrefs.setPipeFitting(pipeFitting);
                    }
                }
            }
        }

        // The capture activity returns the barcode as a parcelable under "Barcode", and a blank
        // display value is ignored.
        if (requestCode == SCAN_RESULT) {
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                Barcode barcode = data.getParcelableExtra("Barcode");
                if (ScUtils.isNonBlank(barcode.displayValue)) {
                    processScanData(barcode.displayValue);
                }
            }
        }

    }

    /**
     * Trims the text and decodes it with F2897Decode. An invalid barcode is ignored without a
     * message and leaves the stored fitting as it was. A valid one replaces the stored fitting
     * with one built from the decoded data, then the whole screen is redrawn from that new
     * fitting.
     */
    protected void processScanData(String barcode) {

        if (null != barcode) {
            barcode = barcode.trim();
            F2897Decode barcodeResponse = new F2897Decode(barcode);
            if (barcodeResponse.isValidBarcode) {
                AppPrefs.setPipeFitting(new PipeFitting(barcodeResponse));
                mfgText.setText(barcodeResponse.strCompManufacturer);
                updatePipeFittingText();
            }
        }
    }

    /**
     * Null on any device that is not a Getac, which the key, scan and destroy handlers check
     * before use.
     */
    private GetacBarcodeService getacBarcodeService;
    /**
     * Handles the three Getac actions registered in onResumeInternal: barcode text goes to
     * processScanData, and scan start and stop toggle the progress bar and the scan button so that
     * a second scan cannot start while one is running.
     */
    private BroadcastReceiver barcodeDataBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null) {
                String data;
                switch (action) {
                    case "com.getac.lib.barcode.BARCODE_DATA":
                        data = intent.getStringExtra("com.getac.lib.barcode.EXTRA_BARCODE_DATA");
                        // A blank or missing payload is dropped without decoding.
                        if (ScUtils.isNonBlank(data)) {
                            processScanData(data);
                        }
                        break;
                    case "com.getac.lib.barcode.ACTION_SCAN_START":
                        scanProgress.setVisibility(View.VISIBLE);
                        scanButton.setEnabled(false);
                        break;
                    case "com.getac.lib.barcode.ACTION_SCAN_STOP":
                        scanProgress.setVisibility(View.INVISIBLE);
                        scanButton.setEnabled(true);
                        break;
                    default:
                        break;
                }
            }
        }
    };

}
