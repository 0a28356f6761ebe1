/*
 * Base activity that wraps each subclass layout in a shared frame with a toolbar, a navigation
 * bar, battery and sensor readouts and a firmware-flash progress area, and keeps that frame in
 * step with CAN-bus, battery and electrofusion broadcasts. Lifecycle work runs through
 * onCreateInternal, onResumeInternal and onPauseInternal, which are skipped when the activity was
 * launched by a USB attach intent. On resume the activity registers itself as a listener and
 * obtains the shared CbManager. updateUi then reads the CbManager state to fill the readouts, tint
 * the nav bar for an engaged e-stop, start pressure entry for facing or alignment, and show or
 * hide the collision dialog. setupProcess turns the stored process, fusion type and specification
 * into the is* flags that subclasses read, and creation also caches the device serial and model
 * numbers into AppPrefs, asking for permissions when they are missing.
 */
package com.renviren.datalogger6;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.app.BatteryListener;
import com.renviren.datalogger6.app.CanBusListener;
import com.renviren.datalogger6.app.EfProcessorListener;
import com.renviren.datalogger6.genx.CarriageState;
import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.location.LoggerLocationService;
import com.renviren.datalogger6.model.data.dao.FusionSpecification;
import com.renviren.datalogger6.model.data.dao.FusionType;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.dao.ProcessType;
import com.renviren.datalogger6.model.data.service.ProcessTypeService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.LocaleUtils;
import com.renviren.datalogger6.util.PressureUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BaseActivity extends AppCompatActivity  implements CanBusListener, BatteryListener, EfProcessorListener {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Request codes for the pressure-entry screen that updateUi starts during facing and
     * alignment; onActivityResult only acts on the facing one.
     */
    protected static final int FACING_PRESSURE_RESULT = 1342;
    protected static final int ALIGNMENT_PRESSURE_RESULT = 1343;

    /**
     * Request codes matched in onRequestPermissionsResult; the pre-O telephony path asks with
     * PHONE_STATE_REQUEST_CODE, and its grant leads to one retry of serial caching.
     */
    protected static final int PHONE_STATE_REQUEST_CODE = 1339;
    protected static final int PHONE_STATE_REQUEST_CODE_O = 1340;

    /**
     * Views of the shared activity_base frame, assigned in setContentView, so they stay null until
     * a subclass calls it. cbManager stays null until onResumeInternal runs on a serial- or
     * CAN-capable device.
     */
    protected TextView titleView = null;
    protected TextView subtitleView = null;
    protected TextView sensorStatusText = null;
    protected TextView batteryStatusText = null;
    protected ImageView batteryStatusImage = null;
    protected Button buttonLeft = null;
    protected Button buttonRight = null;
    protected TextView currentPressurePsi;
    protected ImageButton helpButton = null;
    protected RelativeLayout navLayout = null;
    protected RelativeLayout toolbar = null;
    protected RelativeLayout subtitleLayout = null;
    protected RelativeLayout baseContainer = null;
    protected CbManager cbManager = null;

    /**
     * updateUi switches between the sensor status and branding pair and the progress group, which
     * holds the bar, its percent text and the flash error text.
     */
    private LinearLayout sensorStatusLayout = null;
    private ImageView branding = null;

    private LinearLayout progressLayout = null;
    private ProgressBar progressBar = null;
    private TextView progressValue = null;
    private TextView progressError = null;

    /**
     * Set in onCreateInternal. updateBatteryStatus, updateUi and updateEfState return early while
     * it is false, so broadcasts that arrive in a USB-attach launch, which skips onCreateInternal,
     * touch no views.
     */
    protected boolean activityCreated = false;

    /**
     * Pattern with no decimal places: a level of 57 on a scale of 100 formats as 57, and
     * fractional percentages are rounded by DecimalFormat's default HALF_EVEN mode.
     */
    DecimalFormat batteryFormat = new DecimalFormat("###");

    /**
     * Recomputed by setupProcess on every create and resume. All flags are first reset to false,
     * then only those matching the stored process, fusion type and specification are set.
     */
    protected ProcessType processType = null;
    protected boolean isPressureTest = false;
    protected boolean isFusionType = false;
    protected boolean isElectrofusion = false;
    protected boolean isHighlandElectrofusion = false;
    protected boolean isAsahi = false;
    protected boolean isSocal = false;
    protected boolean isMcoc = false;
    protected boolean isDvs = false;
    protected boolean isF3372 = false;
    protected boolean isDualContainment = false;
    protected boolean isSidewall = false;

    /**
     * currentLocale holds the language seen at creation; onResumeInternal compares it with
     * LocaleUtils and recreates the activity when the two differ.
     */
    protected int currentApiVersion;
    protected String currentLocale;

    /**
     * Counts updateUi passes on a next-gen machine in which the transducer rate is above 10; the
     * broadcast in updateUi depends on it passing 100.
     */
    protected int defaultHydacRateCount = 0;

    /**
     * isAlerted mirrors the last value applied by setAlertState. collisionAlertDialog is built on
     * first use by showCollisionDialog, reused after that, and dismissed in onDestroy.
     */
    private boolean isAlerted;
    private AlertDialog collisionAlertDialog = null;

    /**
     * Each CAN-bus broadcast triggers a full refresh of the shared readouts through updateUi.
     */
    @Override
    public void canBusIntentReceived(Intent intent) {
        updateUi();
    }

    @Override
    public void batteryIntentReceived(Context context, Intent intent) {
        updateBatteryStatus(context, intent);
    }

    /**
     * Reads the battery extras from the intent, stores an ambient temperature estimate in
     * AppPrefs, then shows the charge percent and a tinted battery icon. It runs only after
     * creation and when the toolbar is in use, and the percent and icon steps also need
     * batteryStatusText.
     */
    protected void updateBatteryStatus(Context context, Intent intent) {
        if (!activityCreated) {
            return;
        }
        if (useToolbar()) {
            int icon = 0;
            int level = 0;
            int plugstatus = 0;
            int scale = 0;
            int temperature = 0;

            // Battery broadcasts carry the small icon's resource id under this key; 0 means no
            // icon and skips the icon update.
            icon = intent.getIntExtra("icon-small", 0);

            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            plugstatus = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            // Offset taken off the reading before storing it: 4 by default, 12 when the
            // fingerprint below matches.
            int subFactor = 4;
            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

            // Lowercased so that the contains test below ignores case.
            String brandName = AppPrefs.getDeviceFingerprint().toLowerCase();

            // Getac devices report the temperature unscaled and need a larger offset
            if (brandName.contains("getac")) {
                subFactor = 12;
            } else {
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 becomes 31 by integer
                // division, and 31 - 4 = 27 is stored as the ambient temperature.
                temperature = temperature/10;
            }

            AppPrefs.setAmbientTemperatureCFromDevice(temperature - subFactor);

            String batteryStatusString = null;

            if (batteryStatusText != null) {
                // Guards the division: with scale 0 no percent is computed and the text is cleared
                // below. Example: level 57 and scale 100 give 57.0, shown as 57%.
                if (scale != 0) {
                    try {
                        batteryStatusString = batteryFormat.format(((double) level / scale) * 100);
                    } catch (Exception e2) {
                    }
                }

                if (icon > 0 && batteryStatusImage != null) {
                    // The icon id comes from the intent and is resolved against the given context.
                    // It is tinted green only on AC power and red in every other state, including
                    // USB power and unplugged.
                    Drawable battIcon = context.getDrawable(icon);
                    if (battIcon != null) {
                        if (plugstatus == BatteryManager.BATTERY_PLUGGED_AC) {
                            battIcon.setTint(getResources().getColor(R.color.green));
                        } else {
                            battIcon.setTint(getResources().getColor(R.color.colorRed));
                        }
                        batteryStatusImage.setImageDrawable(battIcon);
                    }
                }

                if (batteryStatusString != null) {
                    batteryStatusText.setText(batteryStatusString + "%");
                } else {
                    batteryStatusText.setText("");
                }
            }
        }
    }

    /**
     * Binding callback for startLocationService. Both callbacks are empty, so the binding serves
     * only to hold the service under BIND_AUTO_CREATE.
     */
    protected final ServiceConnection locationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Enqueues the location service work when LoggerLocationService reports it is not connected,
     * then rebinds. Unbinding first drops any earlier binding of the same connection;
     * unbindService throws IllegalArgumentException when the connection was not bound, and that is
     * swallowed here.
     */
    protected void startLocationService(ServiceConnection mConnection) {
        if (!LoggerLocationService.SERVICE_CONNECTED) {
            LoggerLocationService.enqueueWork(this, new Intent(this, LoggerLocationService.class));
        }
        Intent serviceIntent = new Intent(this, LoggerLocationService.class);
        try {
            unbindService(mConnection);
        } catch (Exception e) {
        }
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    protected void stopLocationService(Class<?> serviceClass) {
        Intent locationServiceIntent = new Intent(this, serviceClass);
        stopService(locationServiceIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A USB-attach launch returns right after super.onCreate, so no serial caching, locale
        // capture, landscape lock or process setup happens, and activityCreated stays false.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
            // launched by a USB attach intent: skip the normal initialization
            return;
        }

        onCreateInternal(savedInstanceState);
    }

    /**
     * Serial caching takes the O-and-later path or the telephony path by SDK level, and both may
     * ask for permissions here. activityCreated is set here, so a subclass that overrides this
     * without calling it leaves the guarded UI updates disabled.
     */
    protected void onCreateInternal(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cacheComputerSerialNumber(true);
        } else {
            cacheComputerSerialNumberUsingTelephony(true);
        }
        this.currentLocale = LocaleUtils.getLanguage();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        this.activityCreated = true;

        setupProcess();

        // Clears the app-wide flag that suppresses CAN resets each time an activity of this kind
        // is created.
        App.getInstance().setSuppressCANReset(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A USB-attach launch only stamps the attach time. Other launches run the resume work only
        // when more than 200 ms have passed since that stamp, then clear it so later resumes pass
        // at once. Example: with an attach stamped at t, a resume at t+150 skips onResumeInternal
        // and one at t+250 runs it; a stamp of 0 always passes.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
            // launched by a USB attach intent: remember the attach time instead of resuming normally
            DummyFtdiActivity.attachTime = Calendar.getInstance().getTimeInMillis();

        } else if (Calendar.getInstance().getTimeInMillis() - DummyFtdiActivity.attachTime > 200) {
            DummyFtdiActivity.attachTime = 0;
            onResumeInternal();
        }

        // Runs on every resume, including USB-attach and skipped resumes, so the is* flags follow
        // the currently stored preferences.
        setupProcess();
    }

    /**
     * Registers this activity for CAN-bus and electrofusion broadcasts, and for battery broadcasts
     * when the toolbar is used. It connects to CbManager on serial- or CAN-capable devices,
     * refreshes the UI and hides the navigation bar.
     */
    protected void onResumeInternal() {
        App.activityResumed();
        // A language change since creation recreates the activity; the rest of this method still
        // runs on the current instance.
        if (this.currentLocale != null && this.currentLocale.compareTo(LocaleUtils.getLanguage()) != 0) {
            recreate();
        }
        App.getInstance().getCanbusBroadcastReceiver().registerListener(this);
        App.getInstance().getEfProcessorReceiver().registerListener(this);

        // cbManager is filled only on serial- or CAN-capable devices; elsewhere it keeps its
        // earlier value and the alert state is cleared.
        if (AppState.isSerialCapable() || AppState.isCanbusCapable()) {
            CbManager.initializeInstance();
            cbManager = CbManager.getInstance();

            if (AppState.useNextgenMachine()) {
                if (cbManager != null) {
                    // An IllegalStateException from reading the carriage state is ignored, which
                    // leaves the alert colour as it was.
                    try {
                        if (cbManager.getCarriageState() != null) {
                            setAlertState(cbManager.getCarriageState().isEstopEngaged());
                        }
                    } catch (IllegalStateException ex) {

                    }
                }
            }

            if (cbManager != null) {
                cbManager.sendRequestCanBoardFirmwareVersion(null);
            }

        } else {
            setAlertState(false);
        }
        // A failed battery registration is only printed, so the UI refresh and the system UI setup
        // below still run.
        try {
            if (useToolbar()) {
                App.getInstance().getBatteryBroadcastReceiver().registerListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateUi();

        currentApiVersion = Build.VERSION.SDK_INT;
        // Immersive sticky mode hides the navigation bar. The listener reapplies the same flags
        // whenever a visibility change reports SYSTEM_UI_FLAG_FULLSCREEN as clear.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION            // hide nav bar
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                );
                            }
                        }
                    });

        }
    }

    /**
     * The base context is replaced by the one LocaleUtils.onAttach returns, so this activity's
     * resources come from that context.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.onAttach(base));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and below the locale is also written into the override configuration. Any
        // exception is swallowed, and that also skips the super call.
        try {
            if(Build.VERSION.SDK_INT <=Build.VERSION_CODES.N_MR1){
                LocaleUtils.setConfiguration(this, overrideConfiguration);
            }
            super.applyOverrideConfiguration(overrideConfiguration);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Public entry to the pause work, which onPause defers by registering this activity with App.
     */
    public void continueOnPause() {
        onPauseInternal();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
            return;
        }

        // shortly after a CAN board reset, defer the pause handling to the app
        if (Calendar.getInstance().getTimeInMillis() - App.getInstance().getLastCanBoardReset() < 2000) {
            App.getInstance().registerOnPause(this);
            return;
        }

        onPauseInternal();
    }

    /**
     * Failures in App.activityPaused are swallowed, so the pause work does not throw.
     */
    protected void onPauseInternal() {
        try {
            App.activityPaused();
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Dismisses the reused collision dialog so it does not outlive the activity; errors while
     * dismissing are ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (collisionAlertDialog != null) {
                collisionAlertDialog.dismiss();
                collisionAlertDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hooks that subclasses override. When false, the toolbar is hidden and the battery and sensor
     * updates are skipped; the nav bar is hidden and its left button is left unwired.
     */
    protected boolean useToolbar() {
        return true;
    }

    protected boolean useNavbar() {
        return true;
    }

    protected boolean useSettings() {
        return false;
    }

    /**
     * Default left nav action closes the screen; setContentView wires buttonLeft to it only when
     * the nav bar is used.
     */
    public void navLeftClick(View v) {
        finish();
    }

    /**
     * Does nothing in this class, and buttonRight gets no listener here.
     */
    public void navRightClick(View v) {

    }

    /**
     * The subtitle row is shown only when this and useNavbar both return true.
     */
    protected boolean useSubtitle() {
        return true;
    }

    /**
     * Inflates activity_base, places the subclass layout inside its activity_content frame and
     * installs the whole tree. Every findViewById below therefore sees both the shared and the
     * subclass views. Subclasses have to call this with a layout id for the shared view fields to
     * be assigned.
     */
    @Override
    public void setContentView(int layoutResID) {

        RelativeLayout wholeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_base, null);
        FrameLayout activityContainer = (FrameLayout) wholeLayout.findViewById(R.id.activity_content);
        // With attachToRoot true, the inflated subclass layout is added as a child of
        // activityContainer.
        getLayoutInflater().inflate(layoutResID, activityContainer, true);
        super.setContentView(wholeLayout);

        baseContainer = (RelativeLayout) wholeLayout.findViewById(R.id.activity_container);

        toolbar = (RelativeLayout) findViewById(R.id.toolbar_layout);
        navLayout = (RelativeLayout) findViewById(R.id.nav_layout);
        subtitleLayout = (RelativeLayout) findViewById(R.id.subtitle_layout);
        buttonLeft = (Button) findViewById(R.id.buttonLeft);
        buttonRight = (Button) findViewById(R.id.buttonRight);
        titleView = (TextView) findViewById(R.id.titleView);
        subtitleView = (TextView) findViewById(R.id.subtitleView);
        sensorStatusText = (TextView) findViewById(R.id.sensorStatusText);
        batteryStatusText = (TextView) findViewById(R.id.batteryStatusText);
        batteryStatusImage = (ImageView) findViewById(R.id.batteryStatusImage);
        currentPressurePsi = (TextView)findViewById(R.id.currentPressurePsi);

        // navLayout, subtitleLayout, the sensor and branding views and the progress views are used
        // without null checks, so activity_base must contain them.
        if (!useNavbar()) {
            navLayout.setVisibility(View.GONE);
            navLayout.setEnabled(false);
        } else {
            navLayout.setVisibility(View.VISIBLE);
            navLayout.setEnabled(true);
        }

        if (!useNavbar() || !useSubtitle()) {
            subtitleLayout.setVisibility(View.GONE);
            subtitleLayout.setEnabled(false);
        } else {
            subtitleLayout.setVisibility(View.VISIBLE);
            subtitleLayout.setEnabled(true);
        }

        sensorStatusLayout = (LinearLayout)findViewById(R.id.sensorStatusLayout);
        branding = (ImageView) findViewById(R.id.branding);

        progressLayout = (LinearLayout)findViewById(R.id.progressLayout);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressValue = (TextView)findViewById(R.id.progressValue);
        progressError = (TextView)findViewById(R.id.progressError);

        sensorStatusLayout.setVisibility(View.VISIBLE);
        branding.setVisibility(View.VISIBLE);
        // Starts in the sensor view; updateUi switches to the progress group while a firmware
        // flash is active or has failed.
        progressLayout.setVisibility(View.GONE);

        // The range of 0 to 100 matches the percent that updateUi computes.
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);

        Drawable customProgressbarDrawable = getBaseContext().getDrawable(R.drawable.custom_progressbar);
        progressBar.setProgressDrawable(customProgressbarDrawable);

        if (useNavbar()) {

            if (buttonLeft != null) {
                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navLeftClick(v);
                    }
                });
            }
        }

        if (useToolbar()) {

            if (toolbar != null) {

                helpButton = (ImageButton) findViewById(R.id.buttonHelp);

                if (helpButton != null) {
                    // The help button is hidden when AppUtils has no help text for this class's
                    // simple name. Otherwise a click opens HelpActivity with the simple class name
                    // of the button's context as the page key.
                    if (ScUtils.isBlank(AppUtils.getHelpForPage(this.getClass().getSimpleName()))) {
                        helpButton.setVisibility(View.GONE);
                    } else {
                        helpButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent helpIntent = new Intent(getBaseContext(), HelpActivity.class);
                                helpIntent.setAction(Intent.ACTION_VIEW);
                                helpIntent.putExtra("helpType", "page");
                                helpIntent.putExtra("pageClass", v.getContext().getClass().getSimpleName());
                                startActivity(helpIntent);
                            }
                        });

                    }
                }
            }
        } else {
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores Build.SERIAL trimmed, or the telephony device id when that serial is blank or
     * "unknown" and phone-state permission is held. Without the permission it may ask for it and
     * meanwhile stores the blank or unknown value. onRequestPermissionsResult calls back with
     * requestPermissions false, so a grant leads to one retry that asks nothing.
     */
    public void cacheComputerSerialNumberUsingTelephony(boolean requestPermissions) {
        String serialNumber = Build.SERIAL;

        if (ScUtils.isBlank(serialNumber) || serialNumber.equalsIgnoreCase("unknown")) {
            try {
                TelephonyManager telephonyManager = ((TelephonyManager) App.getContext().getSystemService(TELEPHONY_SERVICE));
                if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    serialNumber = telephonyManager.getDeviceId();
                } else {
                    if (requestPermissions) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                PHONE_STATE_REQUEST_CODE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A null id becomes empty, so trim cannot throw.
        if (serialNumber == null) {
            serialNumber = "";
        }
        AppPrefs.setComputerSerialNumber(serialNumber.trim());
    }

    /**
     * Resolves the process type, falling back to the one named FUSION and storing its id. Example:
     * FUSION with fusion type ELECTROFUSION sets isElectrofusion, plus isHighlandElectrofusion
     * when the stored machine has an id and reports isEfHighlandMachine. Any other FUSION fusion
     * type sets isFusionType and the specification flags.
     */
    private void setupProcess() {
        processType = AppPrefs.getProcessType();
        if (processType == null) {
            processType = ProcessTypeService.findByName("FUSION");
            if (processType != null) {
                AppPrefs.setProcessTypeID(processType.getId());
            }
        }
        isPressureTest = false;
        isFusionType = false;
        isHighlandElectrofusion = false;
        isElectrofusion = false;
        isAsahi = false;
        isSocal = false;
        isMcoc = false;
        isDvs = false;
        isF3372 = false;
        isDualContainment = false;
        isSidewall = false;
        if (processType != null) {
            if (processType.getTypeName().equals("PTEST")) {
                isPressureTest = true;
            } else if (processType.getTypeName().equals("FUSION")) {
                FusionType fusionType = AppPrefs.getFusionType();
                if (fusionType != null && fusionType.getTypeName() != null) {
                    isElectrofusion = !isPressureTest && fusionType.getTypeName().equals("ELECTROFUSION");
                    isDualContainment = fusionType.getTypeName().equals("DUAL");
                    isSidewall = fusionType.getTypeName().equals("SIDEWALL");
                }
                // With no fusion type stored, isElectrofusion stays false and the
                // non-electrofusion branch runs.
                if (isElectrofusion) {
                    MyMachine machine = AppPrefs.getMyMachine();
                    isHighlandElectrofusion = (machine != null && machine.getId() != null && machine.isEfHighlandMachine());
                } else {
                    isFusionType = true;
                    FusionSpecification fusionSpecification = AppPrefs.getFusionSpecification();
                    if (fusionSpecification != null && fusionSpecification.getSpecName() != null) {
                        // The name tests are independent, so one specification can set several
                        // flags; a name that starts with SOCAL and ends in _OC sets both isSocal
                        // and isMcoc.
                        isMcoc = fusionSpecification.getSpecName().endsWith("_OC");
                        isSocal = fusionSpecification.getSpecName().startsWith("SOCAL");
                        isAsahi = fusionSpecification.getSpecName().equals("ASAHI_AMERICA");
                        isDvs = fusionSpecification.getSpecName().startsWith("DVS");
                        isF3372 = fusionSpecification.getSpecName().startsWith("BUTT_ASTM_F3372");

                    }
                }
            }
        }
    }

    private String propReader(){
        Process p = null;
        String text = "";

        try {
            p = new ProcessBuilder().command("/system/bin/getprop").redirectErrorStream(true).start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        InputStream ips = p.getInputStream();
        BufferedReader reader = new BufferedReader( new InputStreamReader(p.getInputStream()));
        StringBuilder log=new StringBuilder();
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                log.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        text = log.toString();

        System.out.println(ips);
        p.destroy();

        return text;
    }

    /**
     * Runs getprop on the fixed prefix plus name and returns the first output line. Any exception
     * returns the marker "<Exception>", which cacheComputerSerialNumber treats like an unknown
     * serial. A null from readLine on empty output is turned into empty by that caller.
     */
    private String getProperty(String name){

        String property;
        try {
            Process p = Runtime.getRuntime().exec("getprop ro.juniper." + name);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            property  = bufferedReader.readLine();
            bufferedReader.close();
        } catch (Exception e) {
            property = "<Exception>";
        }
        return property;
    }

    /**
     * On Android O and later: runs only when Build.SERIAL is blank or "unknown". With phone-state
     * permission, the two named device kinds read a system property first, and Build.getSerial is
     * used if that gives null, a blank value, "unknown" or the error marker. Missing permissions
     * are requested together under PERMISSION_SET.
     */
    private void cacheComputerSerialNumber(boolean requestPermissions) {
        String serial = Build.SERIAL;
        String model = "";
        if (ScUtils.isBlank(serial) || serial.equalsIgnoreCase("unknown")) {
            try {
                boolean phoneStateGranted = false;
                boolean locationGranted = false;
                boolean coarseGranted = false;
                boolean fileGranted = false;

                // All four grants are read up front, so a single request can cover every missing
                // permission.
                phoneStateGranted = (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
                locationGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                coarseGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                fileGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

                if (phoneStateGranted) {
                    if (App.isMesa3() || App.isMesa3Rs232()) {
                        serial = getProperty("unitserial");
                    }

                    if (ScUtils.isBlank(serial) || serial.equalsIgnoreCase("unknown") || serial.equals("<Exception>")) {
                        // Build.getSerial needs phone-state permission, which is why it is called
                        // only inside the granted branch.
                        serial = Build.getSerial();
                    }
                }

                // When requestPermissions is false, as in the retry from
                // onRequestPermissionsResult, nothing is asked again.
                if (requestPermissions) {
                    List<String> permissionList = new ArrayList<String>();
                    if (!phoneStateGranted) {
                        permissionList.add(Manifest.permission.READ_PHONE_STATE);
                    }
                    if (!locationGranted) {
                        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    if (!coarseGranted) {
                        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                    if (!fileGranted) {
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (permissionList.size() > 0) {
                        ActivityCompat.requestPermissions(this,
                                permissionList.toArray(new String[permissionList.size()]),
                                LoggerLocationService.PERMISSION_SET);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (serial == null) {
            serial = "";
        }

        // The model id is read on the same two device kinds whatever the serial path did;
        // elsewhere an empty model is stored.
        if (App.isMesa3() || App.isMesa3Rs232()) {
            model = getProperty("modelid");
        }

        if (model == null) {
            model = "";
        }
        // Both values are written on every call and overwrite the earlier ones, even when the
        // serial is still blank.
        AppPrefs.setComputerSerialNumber(serial.trim());
        AppPrefs.setComputerModelNumber(model.trim());
    }

    /**
     * Dispatches on the request code, and each retry of serial caching runs with
     * requestPermissions false so that a grant cannot start another request. For PERMISSION_SET
     * the branch runs only when the first result is a grant, and it then handles every listed
     * permission by name without reading that permission's own result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PHONE_STATE_REQUEST_CODE_O) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Phone state permission granted");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    cacheComputerSerialNumber(false);
                }
            }
        } else if (requestCode == PHONE_STATE_REQUEST_CODE) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Phone state permission granted");
                cacheComputerSerialNumberUsingTelephony(false);
            }
        } else if (requestCode == LoggerLocationService.PERMISSION_ACCESS_LOCATION.intValue()) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Fine location permission granted");
            }
        } else if (requestCode == LoggerLocationService.PERMISSION_SET.intValue()) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                for (String str : permissions) {
                    switch (str) {
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            Log.d(TAG, "Fine location permission granted");
                            break;
                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                            Log.d(TAG, "Coarse location permission granted");
                            break;
                        case Manifest.permission.READ_PHONE_STATE:
                            Log.d(TAG, "Phone state permission granted");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                cacheComputerSerialNumber(false);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Refreshes the shared toolbar from cbManager on serial- or CAN-capable devices. It shows the
     * flash progress group while a flash is active or has failed, and otherwise the pressure, the
     * sensor status and the alert colour. On next-gen machines it then starts pressure entry and
     * shows or hides the collision dialog. Nothing happens before creation or while cbManager is
     * null.
     */
    protected void updateUi() {
        if (!activityCreated) {
            return;
        }
        if (useToolbar() && (AppState.isSerialCapable() || AppState.isCanbusCapable())) {
            if (cbManager != null) {
                if (cbManager.isFlashActive() || cbManager.isFlashError()) {
                    sensorStatusLayout.setVisibility(View.GONE);
                    branding.setVisibility(View.GONE);

                    progressLayout.setVisibility(View.VISIBLE);

                    progressError.setVisibility(View.GONE);
                    // The progress value is used as a percent: dividing by 100 and multiplying by
                    // 100 leaves it unchanged after the cast to long truncates it. So 42.7 shows
                    // as 42% and fills 42 of the bar's 100.
                    long progress = (long) cbManager.getFlashProgress();
                    double flashPercent = ((double) progress / 100.0) * 100;

                    progressBar.setProgress((int) flashPercent);
                    progressValue.setText("" + (int) flashPercent + "%");

                    // An error hides the bar and shows the fixed message, even when a flash is
                    // also active, because the error test comes first.
                    if (cbManager.isFlashError()) {
                        progressBar.setVisibility(View.GONE);
                        progressError.setVisibility(View.VISIBLE);
                        progressError.setText("ECU Flash Error. Please " + "Verify Connectivity.");
                    } else if (cbManager.isFlashActive()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    sensorStatusLayout.setVisibility(View.VISIBLE);
                    branding.setVisibility(View.VISIBLE);

                    progressLayout.setVisibility(View.GONE);


                    // Pressure starts at 0 and is read only when the status code equals the
                    // connected code, so a disconnected sensor shows a formatted 0. A null from
                    // getCurrentPressureInPSI, or the use of Highland BLE, blanks the field
                    // instead.
                    Integer pressureInPSI = 0;
                    String status = cbManager.getSensorStatusCode();
                    if (status != null && status.equals("com.renviren.datalogger6.usb.Sensor_Connected")) {
                        pressureInPSI = cbManager.getCurrentPressureInPSI();
                    }

                    if (pressureInPSI != null && !AppState.useHighlandBle()) {
                        currentPressurePsi.setText(PressureUtils.getFormattedPressureWithUserUnits(pressureInPSI.doubleValue()));
                    } else {
                        currentPressurePsi.setText("");
                    }

                    String sensorStatusText = cbManager.getSensorStatusText();
                    if (AppState.useNextgenMachine()) {
                        // On next-gen machines the carriage sub-state is appended in parentheses
                        // after the status text.
                        sensorStatusText += " (" + cbManager.getCarriageState().getCarriageSubState().getState() + ")";
                    }

                    this.sensorStatusText.setText(sensorStatusText);
                    // A null carriage state leaves the nav bar colour as it was.
                    CarriageState carriageState = cbManager.getCarriageState();
                    if (carriageState != null) {
                        setAlertState(carriageState.isEstopEngaged());
                    }

                    // Each pass with a rate above 10 increments the count. The request for rate 10
                    // is broadcast on the 101st such pass and on every later one, since the count
                    // is not reset in this class.
                    if (AppState.useNextgenMachine() && cbManager.getHydacTransducerState().getTransRate() > 10) {
                        if (++defaultHydacRateCount > 100) {
                            Intent hydacIntent = new Intent();
                            hydacIntent.setAction("com.renviren.datalogger6.content.HYDACXMIT_REQUEST");
                            hydacIntent.putExtra("hydacXmitRate", 10);
                            App.getContext().sendBroadcast(hydacIntent);
                        }
                    }
                }
                // PressureEntryActivity.isActive is set before starting the screen, so the
                // repeated refreshes driven by CAN broadcasts do not start a second copy. Facing
                // is checked before alignment, and neither starts from PressureEntryActivity
                // itself.
                if (AppState.useNextgenMachine()) {
                    if (cbManager.isFacerRunning()) {
                        if (!this.getClass().equals(PressureEntryActivity.class) && !PressureEntryActivity.isActive) {
                            PressureEntryActivity.isActive = true;
                            Intent intent = new Intent(this, PressureEntryActivity.class);
                            intent.putExtra("pressurePhase", "nxfacem");
                            intent.setAction(Intent.ACTION_VIEW);
                            startActivityForResult(intent, FACING_PRESSURE_RESULT);
                        }
                    } else if ((cbManager.isAlignmentCheckActive())) {
                        if (!this.getClass().equals(PressureEntryActivity.class) && !PressureEntryActivity.isActive) {
                            PressureEntryActivity.isActive = true;
                            Intent intent = new Intent(this, PressureEntryActivity.class);
                            intent.putExtra("pressurePhase", "nxalignment");
                            intent.setAction(Intent.ACTION_VIEW);
                            startActivityForResult(intent, ALIGNMENT_PRESSURE_RESULT);
                        }
                    }
                    // While a collision is reported the dialog shows the specific message, and
                    // otherwise it is hidden. Either call builds the dialog on first use.
                    if (cbManager.getCarriageState().isCollisionDetected()) {
                        showCollisionDialog(getCollisionMessage(cbManager.getCarriageState()), true);
                    } else {
                        showCollisionDialog("", false);
                    }
                } else {
                    // Off next-gen machines any existing collision dialog is hidden, dismissed and
                    // dropped, so the next use builds a new one.
                    if (collisionAlertDialog != null) {
                        showCollisionDialog(null, false);
                        collisionAlertDialog.dismiss();
                        collisionAlertDialog = null;
                    }
                }
            }
        }
    }

    @Override
    public void efIntentReceived(Intent intent) {
        updateEfState();
    }

    protected void updateEfState() {
        if (!activityCreated) {
            return;
        }

        useToolbar();
    }

    /**
     * Returns the message for the first alert flag that is set, in the order checked below, so a
     * state with both heater and facer alerts gives the heater message. With no flag set it
     * returns empty, and a null state gives the generic message.
     */
    private String getCollisionMessage(CarriageState carriageState) {
        if (carriageState == null) {
            return "potential collision detected. please adjust indexer position.";
        }
        return carriageState.isHeaterAlert() ? "heater cannot be moved in. please adjust indexer position."
                : carriageState.isFacerAlert() ? "facer cannot be moved in. please adjust indexer position."
                : carriageState.isFixedJawAlert() ? "fixed jaw cannot be opened. please adjust indexer position."
                : carriageState.isMovableJawAlert() ? "movable jaw cannot be opened. please adjust facer position."
                : carriageState.isIndexLeftAlert() ? "indexer cannot be moved left. please adjust position of heater or facer."
                : carriageState.isIndexRightAlert() ? "indexer cannot be moved right. please adjust position of heater or facer."
                : carriageState.isCarriageCloseAlert() ? "carriage cannot be closed. please adjust facer position."
                : carriageState.isCollisionResetAlert() ? "collision reset is required. please respond to keypad buttons."
                : carriageState.isFaceOffWarning() ? "heater collision with pipe end detected. please ensure adequate pipe facing."
                : "";
    }


    /**
     * Builds the collision dialog once, with the collision_alert string as its title and first
     * message, then reuses it. A non-null message replaces the text, and isShowing chooses show or
     * hide; hide keeps the dialog for reuse, unlike dismiss. Nothing is shown or hidden while the
     * activity is finishing.
     */
    private void showCollisionDialog(String newMessage, boolean isShowing) {
        if (collisionAlertDialog == null) {
            String message = getString(R.string.collision_alert);
            collisionAlertDialog = new AlertDialog.Builder(this, R.style.alertDialog)
                    .setIcon(R.drawable.vector_alert)
                    .setMessage(message)
                    .create();

            String title = getResources().getString(R.string.collision_alert);
            if (ScUtils.isNonBlank(title)) {
                collisionAlertDialog.setTitle(title.toUpperCase());
            }
            collisionAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    parms.setMargins(20, 0, 20, 0);
                }
            });
        }

        if (newMessage != null) {
            collisionAlertDialog.setMessage(newMessage);
        }

        if (!isFinishing()) {
            if (isShowing) {
                collisionAlertDialog.show();
                // The message view is looked up after show, once the dialog's content exists.
                TextView messageText = (TextView) collisionAlertDialog.findViewById(android.R.id.message);
                if (messageText != null) {
                    messageText.setTextSize(20);
                }
            } else {
                collisionAlertDialog.hide();
            }
        }
    }

    /**
     * Only a successful facing result is handled, by logging it; the alignment result and any
     * other code fall through.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FACING_PRESSURE_RESULT:
                    Log.d(BaseActivity.class.getSimpleName(), "returned from facing");
                    break;
            }
        }
    }

    /**
     * Greys the background with a multiply filter, halves the opacity and drops the click
     * listener, and a null button is ignored. Re-enabling a button needs the filter cleared and a
     * new listener, since nothing here keeps the old one.
     */
    protected void disableButton(Button button) {
        if (button == null) {
            return;
        }
        button.setEnabled(false);
        button.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        button.setAlpha(.5f);
        button.setClickable(false);
        button.setOnClickListener(null);
    }

    public void addLogEntry(String message) {
        Log.i("BaseActivity", message);
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE). The buttons are styled in onShow because they exist
     * only once the dialog is shown. Nothing is shown while the activity is finishing.
     */
    protected void showDialogYesNo(int titleRes, String message, DialogInterface.OnClickListener onClickListener) {

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.alertDialog)
                .setIcon(R.drawable.vector_alert)
                .setMessage(message)
                .setPositiveButton(R.string.yes, onClickListener)
                .setNegativeButton(R.string.no, onClickListener)
                .create();
        String title = getResources().getString(titleRes);
        if (ScUtils.isNonBlank(title)) {
            alertDialog.setTitle(title.toUpperCase());
        }
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                parms.setMargins(20, 0, 20, 0);

                int buttonTextSize = 22;
                Drawable drawable = ContextCompat.getDrawable(BaseActivity.this, R.drawable.vector_greenbutton);

                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setBackground(drawable);
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
                positiveButton.setTextColor(Color.WHITE);
                positiveButton.setLayoutParams(parms);

                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setBackground(drawable);
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
                negativeButton.setTextColor(Color.WHITE);
                negativeButton.setLayoutParams(parms);
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    protected void showDialogYesNo(int titleRes, int messageRes, DialogInterface.OnClickListener onClickListener) {
        showDialogYesNo(titleRes, getString(messageRes), onClickListener);

    }

    /**
     * Not cancelable and without buttons, so it closes only when the caller dismisses the returned
     * dialog. The dialog is returned even when it was not shown because the activity is finishing.
     */
    protected AlertDialog showInfoDialog(int titleRes, int messageRes) {
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.alertDialog)
                .setIcon(R.drawable.vector_alert)
                .setMessage(messageRes)
                .setCancelable(false)
                .create();
        String title = getResources().getString(titleRes);
        if (ScUtils.isNonBlank(title)) {
            alertDialog.setTitle(title.toUpperCase());
        }
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                parms.setMargins(20, 0, 20, 0);

                Drawable drawable = ContextCompat.getDrawable(BaseActivity.this, R.drawable.vector_greenbutton);

            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
        return alertDialog;
    }

    /**
     * These overloads resolve the message resource and fill in the defaults: no listener and
     * cancelable true.
     */
    protected void showDialogOk(int titleRes, int messageRes) {
        showDialogOk(titleRes, getString(messageRes), null, true);
    }

    protected void showDialogOk(int titleRes, int messageRes, DialogInterface.OnClickListener onClickListener) {
        showDialogOk(titleRes, getString(messageRes), onClickListener, true);
    }

    protected void showDialogOk(int titleRes, int messageRes, DialogInterface.OnClickListener onClickListener, boolean cancelable) {
        showDialogOk(titleRes, getString(messageRes), onClickListener, cancelable);
    }

    protected void showDialogOk(int titleRes, String message) {
        showDialogOk(titleRes, message, null, true);
    }

    /**
     * The single OK action sits in the negative button slot, and the onShow step styles it like
     * the yes/no buttons. A null listener still lets OK close the dialog.
     */
    protected void showDialogOk(int titleRes, String message, DialogInterface.OnClickListener onClickListener, boolean cancelable) {

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.alertDialog)
                .setIcon(R.drawable.vector_alert)
                .setMessage(message)
                .setCancelable(cancelable)
                .setNegativeButton(R.string.ok, onClickListener)
                .create();
        String title = getResources().getString(titleRes);
        if (ScUtils.isNonBlank(title)) {
            alertDialog.setTitle(title.toUpperCase());
        }
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                parms.setMargins(20, 0, 20, 0);

                int buttonTextSize = 22;
                Drawable drawable = ContextCompat.getDrawable(BaseActivity.this, R.drawable.vector_greenbutton);

                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setBackground(drawable);
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
                positiveButton.setTextColor(Color.WHITE);
                positiveButton.setLayoutParams(parms);

                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setBackground(drawable);
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
                negativeButton.setTextColor(Color.WHITE);
                negativeButton.setLayoutParams(parms);
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * The red alert colour applies only on next-gen machines with a cbManager; in every other case
     * the bar is set black whatever is passed. navLayout is null until setContentView runs, and
     * then no colour is applied.
     */
    protected void setAlertState(boolean isAlertState) {
        if (AppState.useNextgenMachine() && cbManager != null) {
            isAlerted = isAlertState;
        } else {
            isAlerted = false;
        }

        if (navLayout != null) {
            navLayout.setBackgroundColor(isAlerted ? Color.RED : Color.BLACK);
        }
    }
}
