/*
 * Forwards CAN frames, text lines, vehicle state and carriage state to a remote log server over a
 * Socket.IO connection. A background looper thread creates the client handler and messenger, then
 * starts a ten-second timer. Each timer tick rebuilds the socket when it is missing or stale,
 * announces product info and asks to join the "stateroom" and "logroom" rooms. Server
 * "subscribers" events set the AppState room flags. Each sendData overload appends bytes to its
 * own buffer and flushes it at once, emitting only while the matching room has subscribers. The
 * socket, the buffers and lastPulseTime are shared between the timer thread and callers, and the
 * synchronized methods serialize access to them.
 */
package com.renviren.datalogger6.usb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.zalrarex.canlib.CanMessage;
import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.genx.CarriageState;
import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.genx.VehicleState;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.ByteArray;
import com.renviren.datalogger6.util.HexData;
import com.renviren.datalogger6.util.JsonUtil;
import com.renviren.datalogger6.util.ProdInfo;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Service that forwards CAN log and state data to the remote log server over a socket
 */


public class CbLoggerService extends JobIntentService
{
    /**
     * Error code that client handlers send back when a request cannot be queued.
     */
    static final int ERROR_ILLEGAL_ARGUMENT = -1;
    private static final int JOB_ID = 1008;
    public static final int MSG_REGISTER_CLIENT = 0x302;
    public static final int MSG_UNREGISTER_CLIENT = 0x303;
    public static final int MSG_SEND_MESSAGE = 0x306;
    public static final int MSG_SEND_STRING_MESSAGE = 0x307;
    public static final int MSG_READ_MESSAGE = 0x308;
    public static final int MSG_SEND_CANFRAME = 0x309;
    public static final int MSG_SEND_CARRIAGE_STATE = 0x30A;
    public static final int MSG_SEND_VEHICLE_STATE = 0x30B;
    /**
     * Static flag that other classes can read without binding: onCreate sets it to true and
     * onDestroy sets it to false.
     */
    public static boolean SERVICE_CONNECTED = false;
    /**
     * Counts onCreate calls minus onDestroy calls; only used for the log line in onDestroy.
     */
    private static int instanceCount = 0;
    /**
     * Set by resetTimer. The sendData overloads treat null as "no prod-info timer yet" and start
     * one.
     */
    private Timer elapsedTimer;
    private BackgroundThread backgroundThread;
    private CbLoggerClientHandler cbLoggerClientHandler;
    private Socket socket;
    private Handler mHandler; // Handler of incoming messages from clients.
    private final IBinder binder = new LoggerBinder();             // Binder given to clients

    private Timer pulseTimer = null;
    /**
     * Each stream has its own buffer, so a flush sends only one kind of data under one event name.
     * Every flush clears its buffer, whether or not anything was emitted.
     */
    private final ByteArray messagePacket = new ByteArray(8192);
    private final ByteArray canMessagePacket = new ByteArray(8192);
    private final ByteArray vehiclePacket = new ByteArray(8192);
    private final ByteArray carriagePacket = new ByteArray(8192);
    /**
     * Set from the socket on connect and disconnect, and cleared on connect_error.
     */
    private String socketId = null;
    /**
     * Refreshed when the socket is created, on connect and on each "subscribers" event.
     * broadcastProdInfo drops the socket once this is more than 30 s old.
     */
    private long lastPulseTime = 0;
    private Messenger mMessenger;
    /**
     * Null until the first prod-info broadcast. Comparing it with the stored preference tells when
     * the machine id has changed.
     */
    private Integer myMachineId = null;
    /**
     * Cached id sent as dlMachineId. It is 0 when no fusion machine is stored.
     */
    private Integer fusionMachineId = 0;
    
    public CbLoggerService()
    {
    }

    /**
     * Always uses the same JOB_ID, so all work for this class goes to a single JobIntentService
     * job.
     */
    public static void enqueueWork(Context context, Intent work){
        enqueueWork(context, CbLoggerService.class, JOB_ID, work);
    }

    @Override
    public void onCreate()
    {
        instanceCount++;

        CbLoggerService.SERVICE_CONNECTED = true;

        // Start the background looper thread
        if(backgroundThread == null)
        {
            // The handler and messenger are created on this thread, so getMessenger and
            // getCbLoggerClientHandler return null until run() has reached them.
            backgroundThread= new BackgroundThread();
            backgroundThread.start();
        }
    }

    /**
     * Runs the client handler's looper and starts the pulse timer
     */

    private class BackgroundThread extends Thread
    {
        public void run()
        {
            // prepare() must come before the handler is built so that the handler binds to this
            // thread's looper. loop() then blocks until onDestroy quits that looper.
            Looper.prepare();
            cbLoggerClientHandler = new CbLoggerClientHandler(CbLoggerService.this);
            mMessenger = new Messenger(cbLoggerClientHandler);
            // Starts the ten-second prod-info timer from the background thread, so the socket is
            // first created about 1 ms after the service starts.
            resetTimer();
            Looper.loop();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Every bind returns the same LoggerBinder, which hands out this service instance
        // directly.
        return this.binder;
    }

    /*
     * Class for clients to access. Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class LoggerBinder extends Binder
    {
        public CbLoggerService getService()
        {
            return CbLoggerService.this;
        }
    }

    @Override
    protected void onHandleWork(final Intent intent)
    {

    }

    @Override
    public void onDestroy()
    {
        try
        {
            super.onDestroy();
            instanceCount--;
            Log.w("ContentValues", "CbLoggerService onDestroy instances: " + instanceCount);
            if(pulseTimer != null)
            {
                pulseTimer.cancel();
            }
            if (backgroundThread != null)
            {
                backgroundThread.interrupt();
            }
            if (cbLoggerClientHandler != null)
            {
                // Quitting the handler's looper makes Looper.loop() in BackgroundThread return,
                // which ends that thread.
                cbLoggerClientHandler.getLooper().quit();
            }
            pulseTimer = null;
            backgroundThread = null;
            CbLoggerService.SERVICE_CONNECTED = false;
        } catch(Exception ignored) {}
    }

    public void setHandler(Handler mHandler)
    {
        this.mHandler = mHandler;
    }

    public Handler getHandler()
    {
        return mHandler;
    }

    public Messenger getMessenger()
    {
        return mMessenger;
    }

    /**
     * Runs on the Timer thread every 10 s. Being synchronized with the flush methods keeps the
     * socket from being replaced in the middle of an emit. Example: the last pulse is at t=0 and
     * no event arrives. At the t=40 s tick, 40000 > 30000, so the socket is disconnected, set to
     * null and rebuilt in the same call.
     */
    private synchronized void broadcastProdInfo() {
        try {
            // The 30 s staleness window covers three timer periods. Only socket creation, connect
            // and "subscribers" events refresh lastPulseTime.
            if ((System.currentTimeMillis() - lastPulseTime) > (30 * 1000)) {
                if (socket != null) {
                    socket.disconnect();
                }
                socket = null;
            }

            if (socket == null) {
                URI uri;
                try {
                    // The host comes from the canlog_host string resource. A malformed URI skips
                    // the whole broadcast for this tick.
                    uri = new URI("https://" + App.getContext().getResources().getString(R.string.canlog_host) + "/services/canlog/v1/prod");
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    return;
                }
                // Marks the new socket as fresh so that the next tick does not treat it as stale
                // before it has connected.
                lastPulseTime = System.currentTimeMillis();
                socket = IO.socket(uri);
                if (socket != null) {
                    socket.connect();
                    socket.on("connect_error", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            System.out.println("socket connection failed");
                            // A failed connection only clears socketId. The socket object stays,
                            // so isConnected() remains true until the 30 s staleness check
                            // replaces it.
                            socketId = null;
                        }
                    });
                    socket.on("connect", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            if (socket != null) {
                                socketId = socket.id();
                            }
                            lastPulseTime = System.currentTimeMillis();
                        }
                    });
                    socket.on("disconnect", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            if (socket != null) {
                                socketId = socket.id();
                            }
                        }
                    });

                    socket.on("subscribers", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            if(args != null) {
                                // The first event argument is expected to be a JSONObject carrying
                                // the room name and its subscriber count.
                                final JSONObject data = (JSONObject) args[0];
                                final String room = JsonUtil.getJsonString(data, "room");
                                final int count = JsonUtil.getJsonInteger(data, "count");
                                switch (room) {
                                    case "stateroom":
                                        // A count above zero turns the flag on; the flush methods
                                        // check these flags before emitting anything.
                                        AppState.setStateRoom((count > 0) ? true : false);
                                        break;
                                    case "logroom":
                                        AppState.setLogRoom((count > 0) ? true : false);
                                        break;
                                    default:
                                        break;
                                }
                                // Each subscriber update counts as a pulse and keeps the current
                                // socket from being dropped as stale.
                                lastPulseTime = System.currentTimeMillis();
                            }
                        }
                    });
                }
            }
    
            if (socket != null) {
                // The same serial number identifies the device in prodinfo and is sent as the
                // payload of both room-join events.
                String deviceId = AppUtils.getComputerSerialNumber();
                PackageInfo packageInfo = null;
                try {
                    // If the package lookup fails, packageInfo stays null and nothing is emitted
                    // on this tick.
                    packageInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
    
                if (packageInfo != null) {
                    CarriageState carriage = null;
                    // Carriage details are read only in next-gen mode while the CAN service is
                    // connected. Otherwise the ECU version and model code fields are left unset.
                    if(AppState.useNextgenMachine())
                    {
                        // Device must be connected and CAN packets coming in.
                        CbManager cbManager = CbManager.getInstance();
                        if(cbManager != null && cbManager.isCanServiceConnected())
                        {
                            carriage = cbManager.getCarriageState();
                        }
                    }
    
                    ProdInfo prodInfo = new ProdInfo();
                    prodInfo.setDeviceId(deviceId);
                    prodInfo.setPackageName(packageInfo.packageName);
                    prodInfo.setIdentity(AppPrefs.getIdentity());
                    prodInfo.setPackageVersion(packageInfo.versionCode);
                    
                    // Copy lat/lon values over
                    prodInfo.setLat(BigDecimal.valueOf(AppPrefs.getLastLatitude()));
                    prodInfo.setLon(BigDecimal.valueOf(AppPrefs.getLastLongitude()));
                    prodInfo.setLon(BigDecimal.valueOf(AppPrefs.getLastLongitude()));
                    prodInfo.setVaultName(AppPrefs.getVaultUserName());
                    if (carriage != null) {
                        prodInfo.setEcuMajor(carriage.getCarriageVersionMajor());
                        prodInfo.setEcuMinor(carriage.getCarriageVersionMinor());
                        prodInfo.setModelCode(carriage.getCarriageModelCode());
                    }
                    // Refresh the fusion machine id when the machine id changes.
                    if (this.myMachineId == null
                            || this.myMachineId.compareTo(AppPrefs.getMyMachineID()) != 0) {
                        myMachineId = AppPrefs.getMyMachineID();
                        final FusionMachine fusionMachine = AppPrefs.getFusionMachine();
                        // With no stored fusion machine, the id falls back to 0.
                        fusionMachineId = (fusionMachine != null) ? fusionMachine.getId().intValue() : 0;
                    }
                    prodInfo.setDlMachineId(fusionMachineId);
                    // Product info and both room-join requests are re-emitted on every tick. This
                    // also rejoins the rooms after a new socket has been created.
                    this.socket.emit("prodinfo", prodInfo.getUnescapedJson());
                    this.socket.emit("stateroom", deviceId);
                    this.socket.emit("logroom", deviceId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only the opening of the JSON text. A flush appends the escaped payload and the
     * closing quote and brace. Example: serial "ABC" and payload `RX x` produce {"deviceId":"ABC",
     * "data":"RX x"}.
     */
    private String getDevData() {
        String devId = AppPrefs.getComputerSerialNumber();
        // An empty serial number is reported as "unknown".
        if (devId.isEmpty()) {
            devId = "unknown";
        }
        return "{\"deviceId\":\"" + devId + "\", \"data\":\"";
    }

    /**
     * Emits the buffered CAN text as a "canlog" event only while the log room has subscribers. The
     * buffer is cleared in either case, so frames that arrive while nobody listens are discarded.
     */
    private synchronized void flushLogBuffer()
    {
        try {
            if(AppState.isLogRoom() && canMessagePacket.size() > 0)
            {
                if(socket != null) {
                    this.socket.emit("canlog", getDevData() + (new String(canMessagePacket.toArray()).replace("\"", "\\\"")) + "\"}");
                }
            }
            canMessagePacket.clear();
        } catch (Exception e) {
            e.printStackTrace();
            // Dropping the socket makes isConnected() false, so sendData rejects data until the
            // next timer tick builds a new socket.
            socket = null;
        }
    }

    /**
     * Same flow as flushLogBuffer, but for free-text lines; it also uses the "canlog" event.
     */
    private synchronized void flushStringBuffer()
    {
        try {
            if(AppState.isLogRoom() && messagePacket.size() > 0) {
                if(socket != null) {
                    this.socket.emit("canlog", getDevData() + (new String(messagePacket.toArray()).replace("\"", "\\\"")) + "\"}");
                }
            }
            messagePacket.clear();
        } catch (Exception e) {
            e.printStackTrace();
            socket = null;
        }
    }

    /**
     * Sends vehicle state as a "vstate" event, gated on the state room rather than the log room.
     */
    private synchronized void flushVehicleBuffer()
    {
        try {
            if (AppState.isStateRoom() && vehiclePacket.size() > 0) {
                if (socket != null) {
                    this.socket.emit("vstate", getDevData() + (new String(vehiclePacket.toArray()).replace("\"", "\\\"")) + "\"}");
                }
            }
            vehiclePacket.clear();
        } catch (Exception e) {
            e.printStackTrace();
            socket = null;
        }
    }

    /**
     * Sends carriage state as a "cstate" event, also gated on the state room.
     */
    private synchronized void flushCarriageBuffer()
    {
        try {
            // Special handler for carriage log state
            if(AppState.isStateRoom() && carriagePacket.size() > 0)
            {
                if(socket != null) {
                    this.socket.emit("cstate", getDevData() + (new String(carriagePacket.toArray()).replace("\"", "\\\"")) + "\"}");
                }
            }
            carriagePacket.clear();
        } catch (Exception e) {
            e.printStackTrace();
            socket = null;
        }
    }
    /**
     * Entry point for receiving CAN data
     *
     * @param cm - CAN frame to transmit to HostMonitor
     */
    boolean sendData(CanMessage cm)
    {
        // && binds tighter than ||, so a frame is rejected when an extended id is at least 2^29 or
        // a standard id is at least 2^11. Masking with 0x7FFFFFFF ignores the sign bit. Examples:
        // extended 0x1FFFFFFF passes and 0x20000000 fails; standard 0x7FF passes and 0x800 fails.
        if (cm.isFlagSet(CanMessage.MessageFlags.EXTENDED_ID) && ((cm.id & 0x7FFFFFFF) >= 0x2000_0000) ||  // CAN extended ID message - can't be > 29 bits
                (cm.isFlagSet(CanMessage.MessageFlags.STANDARD_ID) && (cm.id >= 0x800)))   // Standard CAN ID Message 11bits
        {
            return false; // Change default and return, it not valid current message
        }
        // Stays false when no socket exists, so the caller sees the frame as not queued.
        boolean addedToQueue = false;
        if(isConnected())
        {
            // Since we're spooling the messages and they get sent in a single read process, we'll say
            // they're successful to avoid overhead
            addedToQueue = handleLogMessageRequest(cm);
        }
        else
        {
            // Starts a timer only if none exists. Since the background thread normally sets
            // elapsedTimer, this mainly covers the case where that thread has not run yet.
            if(elapsedTimer == null)
            {
                resetTimer();
            }
        }
        return addedToQueue;
    }

    /**
     * Entry point for allowing the sending of text to the log server
     * @param message the message to log
     * @return True if the message was able to be sent, otherwise false.
     */
    boolean sendData(String message)
    {
        // Same connect-check-or-start-timer flow as the CAN overload, for plain text.
        boolean addedToQueue = false;
        if(isConnected())
        {
            // Since we're spooling the messages and they get sent in a single read process, we'll say
            // they're successful to avoid overhead
            addedToQueue = handleLogMessageRequest(message);
        }
        else
        {
            if(elapsedTimer == null)
            {
                resetTimer();
            }
        }
        return (addedToQueue);
    }

    boolean sendData(VehicleState state)
    {
        // Same flow for vehicle state snapshots.
        boolean addedToQueue = false;
        if(isConnected())
        {
            // Since we're spooling the messages and they get sent in a single read process, we'll say
            // they're successful to avoid overhead
            addedToQueue = handleLogMessageRequest(state);
        }
        else
        {
            if(elapsedTimer == null)
            {
                resetTimer();
            }
        }
        return (addedToQueue);
    }

    boolean sendData(CarriageState state)
    {
        // Same flow for carriage state snapshots.
        boolean addedToQueue = false;
        if(isConnected())
        {
            // Since we're spooling the messages and they get sent in a single read process, we'll say
            // they're successful to avoid overhead
            addedToQueue = handleLogMessageRequest(state);
        }
        else
        {
            if(elapsedTimer == null)
            {
                resetTimer();
            }
        }
        return (addedToQueue);
    }

    /**
     * Returns false only for a null frame. When remote logging is off or the log room is empty,
     * the frame is dropped but true is still returned.
     */
    private synchronized boolean handleLogMessageRequest(CanMessage canMsg)
    {
        if(canMsg == null)
        {
            return false;
        }

        if(AppPrefs.getRemoteLogEnabled() && AppState.isLogRoom()) {
            String pgn;
            try {
                final StringBuilder sb = new StringBuilder();
                final boolean isRx = canMsg.getDirection() == CanMessage.Direction.RX;
                // The text has the form "RX " or "TX ", then the PGN string, a space and the hex
                // form of the data bytes.
                sb.append(isRx ? "RX " : "TX ");
                pgn = canMsg.getPgnStr();
                sb.append(pgn)
                        .append(" ")
                        .append(HexData.hexToString(canMsg.data, false));
                final byte[] bytes = sb.toString().getBytes();
                for (byte b : bytes) {
                    canMessagePacket.add(b);
                }
                flushLogBuffer();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block flushes again even after an exception. When the buffer is
                // already empty, the size check means nothing is emitted.
                flushLogBuffer();
            }
        }
        return true;
    }

    /**
     * Serializes the vehicle state to a string, buffers its bytes and flushes them right away to
     * the state room. Like the other overloads, it returns true unless the state is null.
     */
    private synchronized boolean handleLogMessageRequest(VehicleState vState) {
        if (vState == null) {
            return false;
        }
        if(AppPrefs.getRemoteLogEnabled() && AppState.isStateRoom()) {
            try {
                final byte[] bytes = VehicleState.serializeState(vState).getBytes();
                for (byte b : bytes) {
                    vehiclePacket.add(b);
                }
                flushVehicleBuffer();
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
                flushVehicleBuffer();
            }
        }
        return true;
    }

    /**
     * Same as the vehicle overload, but uses the carriage serializer and the carriage buffer.
     */
    private synchronized boolean handleLogMessageRequest(CarriageState carriage)
    {
        if(carriage == null)
        {
            return false;
        }

        if(AppPrefs.getRemoteLogEnabled() && AppState.isStateRoom())
        {
            try
            {
                final byte[] bytes = CarriageState.serializeState(carriage).getBytes();
                for(byte b  : bytes)
                {
                    carriagePacket.add(b);
                }
                flushCarriageBuffer();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                flushCarriageBuffer();
            }
        }
        return true;
    }

    /**
     * Buffers the message bytes in the platform default charset and flushes them to the log room
     * straight away.
     */
    private synchronized boolean handleLogMessageRequest(String message)
    {
        if(message == null)
        {
            return false;
        }
        if(AppPrefs.getRemoteLogEnabled() && AppState.isLogRoom())
        {
            try
            {
                final byte[] bytes = message.getBytes();
                for(byte b  : bytes)
                {
                    messagePacket.add(b);
                }
                flushStringBuffer();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                flushStringBuffer();
            }
        }
        return true;
    }

    /**
     * The first run happens after 1 ms and then repeats every 10000 ms on the Timer's own thread.
     * That is why broadcastProdInfo is synchronized against the flush methods.
     */
    private void resetTimer()
    {
        elapsedTimer = new Timer();

        // Schedule task to run every 10 seconds and check the status of the connection
        elapsedTimer.schedule(new TimerTask()
        {
            @Override
            public void run() {
                broadcastProdInfo();
            }
        }, 1, 10000);
    }

    /**
     * Accessor used to gain access to client handler
     *
     * @return CbLoggerClientHandler object
     */

    public CbLoggerClientHandler getCbLoggerClientHandler()
    {
        // Null until BackgroundThread has run, because the handler is only built on that thread.
        return cbLoggerClientHandler;
    }

    /**
     * Is "ready" for logging?
     *
     * @return true if ready
     */
    public boolean isConnected()
    {
        // This only means a socket object exists. It does not show that the connection has been
        // established.
        return socket != null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // 1 is the value of Service.START_STICKY.
        return 1;
    }

}
