/*
 * Android Application singleton that, at start-up, records the version and device identity in
 * AppPrefs, decides whether it runs on a Mesa3 unit, powers the CAN expansion board there through
 * native calls, and registers one shared instance of each broadcast receiver. Screen-on broadcasts
 * reach wakeReceiver, which messages WakeHandler, which runs setupSensorInterface again. It also
 * keeps per-device, per-channel CAN message buffers, bus flags and a capped log list, all behind
 * the instance lock of its synchronized methods. Activities call registerOnPause and then
 * cancelOnPause, so a one-second timer can finish a pause that was not cancelled in time.
 */
package com.renviren.datalogger6.app;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalrarex.canlib.CanMessage;
import com.zalrarex.canlib.ChipState;
import com.renviren.datalogger6.BaseActivity;
import com.renviren.datalogger6.model.data.DBHelper;
import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.usb.UsbMassStorageManager;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.HighlandState;
import com.renviren.datalogger6.util.LocaleUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class App extends Application {

    private static final String TAG = App.class.getSimpleName();
    /**
     * Both are set during start-up (context first in attachBaseContext, then again in onCreate),
     * so the static getters return null before that.
     */
    private static App instance;
    private static Context context;
    private static DBHelper dbHelper;
    /**
     * The high nibble of the expansion ID, isolated by EXPANSION_ID_TYPE_MASK, gives the board
     * type; the checks below compare it with 0xe0, the same value as EXPANSION_ID_CAN.
     */
    private static final int EXPANSION_ID_CAN = 0xE0;
    private static final int EXPANSION_ID_TYPE_MASK = 0xF0;
    /**
     * Cap shared by every per-channel message list and by the log list; the oldest entries are
     * dropped first.
     */
    private static final int MAX_LIST_SIZE = 1000;

    // Messages for the onPause delay handler.
    public static final int MSG_REGISTER_ONPAUSE = 2222;
    public static final int MSG_CANCEL_ONPAUSE = 2223;
    /**
     * Created in onCreate; registerOnPause and cancelOnPause do nothing while it is null.
     */
    private OnPauseDelayThread onPauseDelayThread;

    /**
     * Kept parallel to messageList: index is the device, and each array holds one flag per channel
     * of that device.
     */
    private List<boolean[]> busStatus;
    /**
     * Nested as device, then channel, then the buffered messages for that channel.
     */
    private List<List<List<CanMessage>>> messageList;

    private List<LogMessage> logMessageList = new ArrayList<>();

    // Platform specific settings for sensor interface.
    private static boolean isMesa3 = false;
    /**
     * onCreate sets at most one of these two flags, because the m3 test chooses which one is
     * computed; both stay false on other hardware.
     */
    private static boolean isMesa3Rs232 = false;

    // Wake handler and intent broadcast receiver for Mesa3, so we can "wake up"
    // the CAN board.

    private Handler screenOnHandler;

    public App() {
        super();
        // The Application is constructed on the main thread, so this Handler binds to the main
        // Looper and setupSensorInterface runs there.
        screenOnHandler = new WakeHandler();
        lastCanBoardReset = 0;
    }

    private long lastCanBoardReset;
    private boolean suppressCANReset = false;

    public class WakeHandler extends Handler   {
        @Override
        public void handleMessage(Message msg)  {
            super.handleMessage(msg);
            // The message content is ignored; any message runs the whole sensor setup again.
            setupSensorInterface();
        };
    }

    BroadcastReceiver wakeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only posts an empty message, so the native setup happens later on the handler's
            // thread rather than inside onReceive.
            if(screenOnHandler!=null)
                screenOnHandler.sendEmptyMessage(0);
         }
    };

    @Override
    public void onCreate() {
        // Order matters: the database is set up first, the Mesa3 flags must be decided before
        // setupSensorInterface reads them, and the capability flags that call sets are read
        // further down to decide whether the CAN receiver is registered.
        super.onCreate();

        instance = this;
        context = getApplicationContext();
        dbHelper = new DBHelper();
        DatabaseManager.initializeInstance(dbHelper);

        try {
            Context context = getContext();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo (getPackageName(), 0);
            String versionName = info.versionName;
            int versionCode = info.versionCode;
            AppPrefs.setVersionName(versionName);
            AppPrefs.setVersionCode(versionCode);
        } catch (Exception ex) {
            // A failed package lookup is only printed; the stored version name and code are left
            // unchanged.
            ex.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // The USB mass storage manager is only set up on API 28 and later.
                UsbMassStorageManager.initializeInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Identity - which device are we running on?
        String deviceFingerprint = null;
        String manufacturer = null;
        try {
            manufacturer = android.os.Build.MANUFACTURER;
            deviceFingerprint = Build.FINGERPRINT;
        } catch (Exception ignored) { }
        AppPrefs.setDeviceManufacturer(manufacturer);
        AppPrefs.setDeviceFingerprint(deviceFingerprint);

        String serialNo = Build.SERIAL;
        String unitSerialNo = null;
        boolean m3 = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The unit serial is read through getprop only on API 26 and later; on older releases
            // it stays null.
            unitSerialNo = getProperty("unitserial");
        }

        // Specific units identified by serial number.
        if (serialNo!=null &&
                (serialNo.equals("b4c2dc97") ||
                        serialNo.equals("b4c2dc0c") || serialNo.equals("268929"))) {
            m3 = true;
        }

        // The unit serial property is a second way to match the same listed unit; a null or
        // "<Exception>" result simply does not match.
        if (unitSerialNo!=null &&
                unitSerialNo.equals("268929")) {
            m3 = true;
        }

        // A matching manufacturer or fingerprint marks the device as Mesa3 unless it is a listed
        // unit, where the same test sets isMesa3Rs232 instead. For example, a fingerprint
        // containing "ms3a" on an unlisted serial gives isMesa3 true and identity "dl7".
        if (!m3) {
            isMesa3 = manufacturer != null && deviceFingerprint!=null &&
                    (manufacturer.toLowerCase().contains("juniper") ||
                            deviceFingerprint.toLowerCase().contains("ms3a"));
        }

        if (m3) {
            isMesa3Rs232 = manufacturer != null && deviceFingerprint!=null &&
                    (manufacturer.toLowerCase().contains("juniper") ||
                            deviceFingerprint.toLowerCase().contains("ms3a"));
        }

        // The identity follows isMesa3 alone, so a unit flagged only as Mesa3 RS232 reports "dl6".
        if (isMesa3) {
            AppPrefs.setIdentity("dl7");
        } else {
            AppPrefs.setIdentity("dl6");
        }

        IntentFilter wakeFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        AppUtils.registerReceiverOnce(this, wakeReceiver, wakeFilter, "wakeReceiver");
        // The wake receiver is registered before the first setup, so a screen-on broadcast that
        // arrives afterwards repeats it.
        setupSensorInterface();

        onPauseDelayThread = new OnPauseDelayThread();
        // run() executes here on the calling thread, so workerThreadHandler is bound to that
        // thread's Looper and its messages are handled there.
        onPauseDelayThread.run();

        // These capability flags were just set by setupSensorInterface, so the CAN and USB
        // receiver depends on the platform branch it took.
        if (AppState.isSerialCapable() || AppState.isCanbusCapable()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.renviren.datalogger6.usb.USB_CONNECTION_MESSAGE");
            intentFilter.addAction("com.renviren.datalogger6.usb.USB_DATA_AVAILABLE");
            intentFilter.addAction("com.renviren.datalogger6.usb.CAN_ALERT");
            intentFilter.addAction("com.renviren.datalogger6.usb.CAN_NOPULSE");
            intentFilter.addAction("com.renviren.datalogger6.usb.CAN_NODEVICE");
            intentFilter.addAction("com.renviren.datalogger6.usb.HYDAC_STATE_CHANGE");
            intentFilter.addAction("com.renviren.datalogger6.usb.ECU_FLASH_STATE");
            AppUtils.registerReceiverOnce(context, canbusBroadcastReceiver, intentFilter,
                    "canbusBroadcastReceiver");
        }

        IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        AppUtils.registerReceiverOnce(context, batteryBroadcastReceiver, batteryIntentFilter,
                "batteryBroadcastReceiver");

        IntentFilter locationIntentFilter = new IntentFilter();
        locationIntentFilter.addAction("com.renviren.datalogger6.location.LOCATION_UPDATE");
        locationIntentFilter.addAction("com.renviren.datalogger6.location.ACCURACY_UPDATE");
        locationIntentFilter.addAction("com.renviren.datalogger6.location.PROVIDER_UPDATE");
        locationIntentFilter.addAction("com.renviren.datalogger6.location.SATELLITE_UPDATE");
        AppUtils.registerReceiverOnce(context, locationBroadcastReceiver, locationIntentFilter,
                "locationBroadcastReceiver");

        IntentFilter vaultStatusFilter = new
                IntentFilter("com.renviren.datalogger6.content.VAULT_STATUS_UPDATE");
        AppUtils.registerReceiverOnce(context, vaultStatusReceiver, vaultStatusFilter,
                "vaultStatusReceiver");

        IntentFilter vaultRefreshFilter = new IntentFilter("com.renviren.datalogger6.content.VAULT_REFRESH");
        AppUtils.registerReceiverOnce(context, vaultRefreshReceiver, vaultRefreshFilter,
                "vaultRefreshReceiver");

        IntentFilter sdcardStatusFilter = new IntentFilter();
        sdcardStatusFilter.addAction("com.renviren.datalogger6.content.SDCARD_STATUS_UPDATE");
        sdcardStatusFilter.addAction("com.renviren.datalogger6.content.SDCARD_BACKUP_UPDATE");
        sdcardStatusFilter.addAction("com.renviren.datalogger6.content.SDCARD_REFRESH");

        AppUtils.registerReceiverOnce(this, sdcardStatusReceiver, sdcardStatusFilter);
        AppUtils.registerReceiverOnce(context, sdcardStatusReceiver, sdcardStatusFilter, "sdcardStatusReceiver");

        IntentFilter downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        AppUtils.registerReceiverOnce(context, downloadReceiver, downloadFilter, "downloadReceiver");

        IntentFilter exportFilter = new IntentFilter();
        exportFilter.addAction("com.renviren.datalogger6.EXPORT_UPDATE");
        exportFilter.addAction("com.renviren.datalogger6.EXPORT_COMPLETE");
        AppUtils.registerReceiverOnce(context, exportReceiver, exportFilter, "exportReceiver");

        IntentFilter efProcessorFilter = new IntentFilter();
        efProcessorFilter.addAction(HighlandState.HIGHLAND_DEVICE_CHANGED);
        efProcessorFilter.addAction(HighlandState.STATE_CHANGED);
        efProcessorFilter.addAction("com.renviren.datalogger6.MYMACHINE_CHANGED");
        AppUtils.registerReceiverOnce(context, efProcessorReceiver, efProcessorFilter, "efProcessorReceiver");

    }


    public static Context getContext() {
        return context;
    }
    public static App getInstance() { return instance; }

    //java code to setup resources based upon locale.
    public static Resources getLocalizedResources(Context context, Locale desiredLocale) {
        // The configuration is copied before the locale is set, so the caller's context keeps its
        // own locale; only the derived context's resources use desiredLocale.
        Resources currentResources = context.getResources();
        Configuration conf = currentResources.getConfiguration();
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        context = context.createConfigurationContext(conf);
        Resources localizedResources = context.getResources();
        return localizedResources;
    }

    public static boolean isMesa3() { return isMesa3; }
    public static boolean isMesa3Rs232() {return isMesa3Rs232; }

    /**
     * Native entry points from native-lib, loaded in the static block; setupSensorInterface calls
     * appCreate first and stops if it returns false, before any power call.
     */
    public native int getExpID();
    public native boolean PowerCan(boolean isOn);
    public native boolean Power12v(boolean isOn);
    public native boolean appCreate();
    public native void appDestroy();

    @Override
    protected void attachBaseContext(Context base) {
        // Setting context here makes getContext non-null while the base context is wrapped by
        // LocaleUtils; onCreate later replaces it with the application context.
        context = base;
        super.attachBaseContext(LocaleUtils.onAttach(base));
    }

    /**
     * Runs getprop for the named property and returns the first line of its output, null if there
     * is none, or "<Exception>" if the process cannot be run or read.
     */
    private String getProperty(String name) {
        String ret;

        try {
            String cmd = "getprop ro.juniper." + name;
            Process p = Runtime.getRuntime().exec(cmd);
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));

            String line = br.readLine();
            ret = line;
            br.close();

        } catch( Exception e ) {
            ret = "<Exception>";
        }

        return ret;

    }

    // Native library providing the expansion board calls.
    static {
        System.loadLibrary("native-lib");
    }

    /**
     * Cycles the 12 V output off, waits 10 ms and turns it on again, on its own thread so the
     * caller is not blocked.
     */
    private class Power12vThread extends Thread {
        public void run() {
            Power12v(false);
            try {Thread.sleep(10);} catch (InterruptedException e) { }
            Power12v(true);
        }
    }

    /**
     * Same power cycle for the CAN supply.
     */
    private class PowerCanThread extends Thread {
        public void run() {
            PowerCan(false);
            try {Thread.sleep(10);} catch (InterruptedException e) { }
            PowerCan(true);
        }
    }

    public void setupSensorInterface() {
        // On Mesa3 the flags select the FT CAN bus path and turn off serial, Hydac and nextgen use
        // before the native board is started; other devices are marked serial-capable only.
        if (isMesa3) {
            AppState.setPreferFtCanbus(true);
            AppState.setPreferZalrarexCanbus(false);
            AppState.setSerialCapable(false);
            AppState.setCanbusCapable(true);
            AppState.setUseCanbus(true);
            AppState.setUseHydacSensor(false);
            AppState.setUseNextgenMachine(false);

            boolean status = appCreate();
            if (!status) {
                m3CanFailed();
                return;
            }

            // Only the board type nibble is compared: an ID of 0xE3 masks to 0xE0 and powers the
            // board, while 0xD3 masks to 0xD0 and is logged as a failure.
            if (0xe0 == (getExpID() & EXPANSION_ID_TYPE_MASK)) {
                PowerCan(true);
                Power12v(true);
            } else {
                m3CanFailed();
            }
        } else {
            AppState.setCanbusCapable(false);
            AppState.setSerialCapable(true);
        }
    }

    public void resetMesa3CanBoard() {
        if (isMesa3) {
            if (suppressCANReset)
                return;

            // The reset time, in milliseconds since the epoch, is recorded before the power cycle
            // starts and is read back through getLastCanBoardReset.
            if (0xe0 == (getExpID() & EXPANSION_ID_TYPE_MASK)) {
                lastCanBoardReset = Calendar.getInstance().getTimeInMillis();
                new PowerCanThread().start();
            }
        }
    }

    public void resetMesa3Can12v() {
        if (isMesa3) {
            if (suppressCANReset)
                return;

            // Unlike resetMesa3CanBoard, this does not update lastCanBoardReset.
            if (0xe0 == (getExpID() & EXPANSION_ID_TYPE_MASK)) {
                new Power12vThread().start();
            }
        }
    }

    public void registerOnPause(BaseActivity activity) {
        if(onPauseDelayThread!=null) {
            // The activity is stored before the message is sent, so the timer task sees it when it
            // fires.
            onPauseDelayThread.activity = activity;
            Message msg = Message.obtain(null, MSG_REGISTER_ONPAUSE);
            onPauseDelayThread.workerThreadHandler.sendMessage(msg);
        }
    }

    public void cancelOnPause() {
        if(onPauseDelayThread!=null) {
            // Cancelling also clears the stored activity, so a timer already running finds null
            // and skips continueOnPause.
            Message msg = Message.obtain(null, MSG_CANCEL_ONPAUSE);
            onPauseDelayThread.workerThreadHandler.sendMessage(msg);
        }
    }

    // The following code is a timer that will fire if BaseActivity doesn't call
    // cancelOnPause within 1 second of onPause being called.
    public class OnPauseDelayThread extends Thread {
        Handler workerThreadHandler;
        BaseActivity activity = null;
        Timer timer = null;

        OnPauseDelayThread() {
        }

        public void run() {
            workerThreadHandler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_REGISTER_ONPAUSE) {
                        // Each register replaces any earlier timer, so only the latest pause is
                        // counted; the task runs after 1000 ms on the Timer's own thread, not on
                        // the handler's thread.
                        if (timer != null) {
                            timer.cancel();
                        }
                        Timer t = new Timer();
                        timer = t;
                        t.schedule(new TimerTask() {
                            public void run() {
                                if (activity != null) {

                                    activity.continueOnPause();
                                }
                            }
                        }, 1000);
                    }
                    else if (msg.what == MSG_CANCEL_ONPAUSE){
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        activity = null;
                    }
                }
            };
        }
    }

    /**
     * Only logs the failure; the CAN flags set earlier in setupSensorInterface stay as they are.
     */
    private void m3CanFailed() {
        Log.e(TAG, "Mesa3 CAN exception.");
        return;
    }


    /**
     * Each constructor sets exactly one of canMessage or chipState; the other stays null, which
     * tells readers which kind of entry it is.
     */
    public class LogMessage {
        public int deviceIndex;
        public int channelIndex;
        public CanMessage canMessage = null;
        public ChipState chipState = null;
        LogMessage(int device, int channel, ChipState state) {
            this.deviceIndex = device;
            this.channelIndex = channel;
            this.chipState = state;
        }
        LogMessage(int device, int channel, CanMessage msg) {
            this.deviceIndex = device;
            this.channelIndex = channel;
            this.canMessage = msg;
        }
    }

    public synchronized void setBusStatus(int deviceIndex, int channelIndex, boolean status) {
        // Indices out of range are ignored; only the upper bound is tested, so indices are
        // expected to be non-negative.
        if (busStatus != null && deviceIndex < busStatus.size() &&
                channelIndex < busStatus.get(deviceIndex).length) {
            busStatus.get(deviceIndex)[channelIndex] = status;
        }
    }

    public synchronized boolean getBusStatus(int deviceIndex, int channelIndex) {
        boolean status = false;

        if (busStatus != null && deviceIndex < busStatus.size() &&
                channelIndex < busStatus.get(deviceIndex).length) {
            status = busStatus.get(deviceIndex)[channelIndex];
        }
        return status;
    }

    //Returns array of CanMessage for given deviceIndex, channelIndex
    // or NULL if the device index or channel index is invalid.
    public synchronized CanMessage[] getChannelMessages(int deviceIndex, int channelIndex) {
        CanMessage[] channelMessages = null;

        // The list is copied into a new array under the lock, so later adds do not change what the
        // caller holds.
        if (messageList != null && deviceIndex < messageList.size() &&
                channelIndex < messageList.get(deviceIndex).size()) {
            List<CanMessage> messages = messageList.get(deviceIndex).get(channelIndex);
            channelMessages = messages.toArray(new CanMessage[messages.size()]);
        }

        return channelMessages;
    }

    //Appends CanMessage to the message list,
    // with limit of maximum 1000 messages for each device/channel
    public synchronized void addChannelMessage(int deviceIndex, int channelIndex, CanMessage msg) {
        if (messageList != null && deviceIndex < messageList.size() &&
                channelIndex < messageList.get(deviceIndex).size()) {
            // Oldest first: a list holding 1000 messages drops its first one to reach 999, then
            // the new message brings it back to 1000.
            while (messageList.get(deviceIndex).get(channelIndex).size() >= MAX_LIST_SIZE) {
                messageList.get(deviceIndex).get(channelIndex).remove(0);
            }
            messageList.get(deviceIndex).get(channelIndex).add(msg);
        }
    }

    //Adds chipState  or CanMessage for given deviceIndex, channelIndex to logMessageList.
    public synchronized void addLogMessage(int deviceIndex, int channelIndex, CanMessage canMsg) {
        if (logMessageList != null) {
            // The 1000 cap applies to the log list as a whole, across all devices and channels.
            while (logMessageList.size() >= MAX_LIST_SIZE) {
                logMessageList.remove(0);
            }
            logMessageList.add(new LogMessage(deviceIndex, channelIndex, canMsg));
        }
    }

    public synchronized void addLogMessage(int deviceIndex, int channelIndex, ChipState state) {
        if (logMessageList != null) {
            while (logMessageList.size() >= MAX_LIST_SIZE) {
                logMessageList.remove(0);
            }
            logMessageList.add(new LogMessage(deviceIndex, channelIndex, state));
        }
    }

    //Returns logMessageList as array
    public synchronized LogMessage[] getLogMessages() {
        // The array is sized to the list, so toArray fills and returns this same array.
        LogMessage[] messages = new LogMessage[logMessageList.size()];
        return logMessageList.toArray(messages);
    }

    public synchronized void clearLogMessages() {

        if (logMessageList != null) {
            logMessageList.clear();
        }
    }

    //Removes the arraylist object for given device index
    public synchronized void removeDevice(int deviceIndex) {
        if (messageList != null && deviceIndex < messageList.size()) {
            // Later devices shift down one index, and both lists are removed from together so
            // device indices stay aligned.
            messageList.remove(deviceIndex);
            busStatus.remove(deviceIndex);
        }
    }

    //Adds new device
    public synchronized void addDevice() {
        if (messageList == null)
            messageList = new ArrayList<>();

        if (busStatus == null)
            busStatus = new ArrayList<>();

        // The new device takes index size()-1 and has no channels or flags until
        // setNumberOfChannels is called.
        messageList.add(new ArrayList<List<CanMessage>>());
        busStatus.add(new boolean[0]);
    }

    //Sets the number of channels (bus) for the given device index
    public synchronized void setNumberOfChannels(int deviceIndex, int channels) {
        if (messageList != null && deviceIndex < messageList.size()) {
            // Each pass appends one empty channel list and replaces the device's flag array with a
            // fresh all-false array of length channels; with channels 0 nothing changes.
            for (int i = 0; i < channels; i++) {
                messageList.get(deviceIndex).add(new ArrayList<CanMessage>());
                busStatus.remove(deviceIndex);
                busStatus.add(deviceIndex,new boolean[channels]);
            }
        }
    }

    /**
     * Writes msg to logcat and appends it, followed by CR LF, to log.txt in the app's external
     * files directory; file errors are only logged.
     */
    public void Log(String msg) {
        if (msg == null)
            return;

        Log.d("Locate", msg);

        File messages = new File(this.getExternalFilesDir("SAFE_PARCELABLE_NULL_STRING"),"log.txt");
        try {
            if(!messages.exists()) {
                if (!messages.createNewFile()) { //Error, file not created
                    Log.d("Locate", "Can't create log.txt");
                }
            }
            if (messages.exists() && messages.canWrite()) {
                FileOutputStream fout = new FileOutputStream(messages, true);
                try {
                    fout.write(msg.getBytes());
                    fout.write('\r');
                    fout.write('\n');
                } finally {
                    fout.close();
                }
            }
        }
        catch (IOException e) {
            Log.d("Locate", "Failed to create log.txt");
            Log.d("Locate", e.getMessage());
        }
    }


    // Broadcast Receivers

    protected final CanBusReceiver canbusBroadcastReceiver = new CanBusReceiver();

    /**
     * Zero until resetMesa3CanBoard first power-cycles the board.
     */
    public long getLastCanBoardReset() {
        return lastCanBoardReset;
    }

    public CanBusReceiver getCanbusBroadcastReceiver() {
        return canbusBroadcastReceiver;
    }

    protected final BatteryReceiver batteryBroadcastReceiver = new BatteryReceiver();

    public BatteryReceiver getBatteryBroadcastReceiver() {
        return batteryBroadcastReceiver;
    }

    protected final LocationReceiver locationBroadcastReceiver = new LocationReceiver();

    public LocationReceiver getLocationBroadcastReceiver() {
        return locationBroadcastReceiver;
    }

    protected final VaultStatusReceiver vaultStatusReceiver = new VaultStatusReceiver();

    public VaultStatusReceiver getVaultStatusReceiver() {
        return vaultStatusReceiver;
    }

    protected final VaultRefreshReceiver vaultRefreshReceiver = new VaultRefreshReceiver();

    public VaultRefreshReceiver getVaultRefreshReceiver() {
        return vaultRefreshReceiver;
    }

    protected final SdcardReceiver sdcardStatusReceiver = new SdcardReceiver();

    public SdcardReceiver getSdcardStatusReceiver() {
        return sdcardStatusReceiver;
    }

    protected final DownloadReceiver downloadReceiver = new DownloadReceiver();

    public DownloadReceiver getDownloadReceiver() {
        return downloadReceiver;
    }

    protected final ExportReceiver exportReceiver = new ExportReceiver();

    public ExportReceiver getExportReceiver() {
        return exportReceiver;
    }

    protected final EfProcessorReceiver efProcessorReceiver = new EfProcessorReceiver();

    public EfProcessorReceiver getEfProcessorReceiver() {
        return efProcessorReceiver;
    }


    public boolean isSuppressCANReset() {
        return suppressCANReset;
    }

    /**
     * While true, both Mesa3 reset methods return without touching the board.
     */
    public void setSuppressCANReset(boolean suppressCANReset) {
        this.suppressCANReset = suppressCANReset;
    }

    // Code for determining if a Android activity is visible, put in the app singleton.
    private static boolean activityVisible;

    /**
     * The flag keeps only the last call, so if one activity resumes and another then pauses, it
     * reads false.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }
    public static void activityResumed() {
        activityVisible = true;
    }
    public static void activityPaused() {
        activityVisible = false;
    }

}
