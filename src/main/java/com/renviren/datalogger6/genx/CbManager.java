/*
 * Coordinates the logger's device transports from one singleton: it starts and binds the USB CAN,
 * serial, remote logger and BLE services, hands each its message handler, and registers one
 * CbWorkerThread messenger so decoded traffic returns through the Callback methods. Those
 * callbacks update connection flags, pressure and machine state and broadcast intents for
 * listeners. Send methods pack 8-byte CAN bodies, which sendCanMessage routes to FtCanService when
 * it is bound and otherwise to ZalrarexCanService. A 4-second pulse timer watches for silence and
 * resets services or the CAN board, and a separate thread drives ECU reflashing through RIL.
 * initializeInstance must run before getInstance returns a manager.
 */
package com.renviren.datalogger6.genx;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.example.androidrillib.RIL;
import com.example.androidrillib.ReflashState;
import com.zalrarex.canlib.CanMessage;
import com.zalrarex.canlib.CanMessageListener;
import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.ble.EfProcessorState;
import com.renviren.datalogger6.ble.EfProcessorUserState;
import com.renviren.datalogger6.ble.HighlandEfDeviceDetails;
import com.renviren.datalogger6.ble.HighlandEfService;
import com.renviren.datalogger6.ble.HighlandEfServiceMessageHandler;
import com.renviren.datalogger6.model.NotifyingThread;
import com.renviren.datalogger6.model.ThreadCompleteListener;
import com.renviren.datalogger6.model.data.service.UpdateWebService;
import com.renviren.datalogger6.usb.AnalogTransducerDevice;
import com.renviren.datalogger6.usb.CbLoggerService;
import com.renviren.datalogger6.usb.CbLoggerServiceMessageHandler;
import com.renviren.datalogger6.usb.FtCanDevice;
import com.renviren.datalogger6.usb.FtCanService;
import com.renviren.datalogger6.usb.FtServiceMessageHandler;
import com.renviren.datalogger6.usb.ZalrarexCanService;
import com.renviren.datalogger6.usb.ZalrarexCanServiceMessageHandler;
import com.renviren.datalogger6.usb.UsbSerialService;
import com.renviren.datalogger6.usb.UsbSerialServiceMessageHandler;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.DateUtils;
import com.renviren.datalogger6.util.FusionCalc;
import com.renviren.datalogger6.util.PipeUtils;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.util.SoftwareVersion;
import com.renviren.datalogger6.util.UnitConversion;

import java.io.File;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements CbWorkerThread.Callback so the worker thread can deliver decoded serial and CAN
 * messages, and ThreadCompleteListener so that notifyOfThreadComplete learns when the
 * EcuFlashThread started by initiateEcuFlash has finished.
 */
public class CbManager implements CbWorkerThread.Callback, ThreadCompleteListener {
    private static final String TAG = "CbManager";
    /**
     * Set once by initializeInstance; getInstance returns null until then.
     */
    private static CbManager instance;

    /**
     * Taken from App.getContext() in the constructor and used for every start, bind, unbind,
     * stopService, broadcast and string lookup in this class.
     */
    public Context context;

    /**
     * Created on the first service connection by prepareWorkerThread and kept from then on; its
     * messenger is the single client that registerClient attaches to whichever transport it picks.
     */
    private CbWorkerThread mWorkerThread;

    /**
     * Service references are set in onServiceConnected and cleared in onServiceDisconnected. A
     * non-null reference is how the send, register and request methods decide whether a transport
     * can be used.
     */
    private UsbSerialService usbSerialService;
    private CbLoggerService cbLoggerService;
    private ZalrarexCanService zalrarexCanService;
    private FtCanService ftCanService;
    private HighlandEfService highlandEfService;

    /**
     * A new handler is created before each start and given to the service when it connects;
     * resetCanServices replaces the handler on every restart.
     */
    private UsbSerialServiceMessageHandler usbSerialServiceMessageHandler;
    private CbLoggerServiceMessageHandler cbLoggerServiceMessageHandler;
    private ZalrarexCanServiceMessageHandler zalrarexCanServiceMessageHandler;
    private FtServiceMessageHandler ftServiceMessageHandler;
    private HighlandEfServiceMessageHandler highlandEfServiceMessageHandler;

    /**
     * pulseTimer drives takePulse for the life of the manager. canBroadcastTimer is created the
     * first time takePulse sees live data in nextgen mode, and only resetCanBoard cancels it and
     * clears the field.
     */
    private Timer pulseTimer;
    private Timer canBroadcastTimer;

    private String sensorStatusText = "";
    /**
     * Last pressure in PSI, from either the serial transducer or a pressure_psi CAN message;
     * checkCanBoard, resetCanBoard and resetCanServices force it to 0 so that a silent link does
     * not keep showing an old reading.
     */
    private Integer currentPressureInPSI = 0;
    private String strSensorSerialNumber = "";
    private String strCalibrationDateStamp = "";
    private String strDL4fmVersionNumber = "";
    private String strSensorModelNumber = "";
    /**
     * The port flags are written by the three USB connection receivers and by the message
     * callbacks. getSensorStatusCode reads them in priority order and also rewrites them, so
     * conflicting flags last only until the next status query.
     */
    private boolean usbPortNotFound = false;
    private boolean usbPortPermissionGranted = false;
    private boolean usbPortPermissionDenied = false;
    private boolean usbPortDisconnected = false;
    private boolean usbPortNotSupported = false;
    private boolean usbSensorConnected = false;

    /**
     * The getters return these same instances, so changes made through a returned object are seen
     * here too.
     */
    private CarriageState carriageState = new CarriageState();
    private VehicleState vehicleState = new VehicleState();
    private HydacTransducerState hydacTransducerState = new HydacTransducerState();
    /**
     * Milliseconds slept between the frames of each pulsed command, so every pulsed request blocks
     * its caller for at least 60 ms per gap.
     */
    private int unlatchDelay = 60;
    private EfProcessorState efProcessorState = new EfProcessorState();

    /**
     * Wall-clock time of the last live data, compared with pulseInterval in takePulse. It starts
     * at 0, so the first pulse always takes the silent branch.
     */
    private long lastReceivedTime = 0;
    /**
     * Minimum spacing in ms between ACTION_USB_DATA_AVAILABLE broadcasts for streaming CAN data,
     * which caps them at about eight per second.
     */
    private final long DATA_BROADCAST_INTERVAL = 125;
    private long lastDataAvailableBroadcast = 0;
    /**
     * Serves both as the pulse timer period and as the silence threshold: data older than 4000 ms
     * at a tick counts as lost.
     */
    private long pulseInterval = 4000;
    /**
     * Set for the length of resetCanServices, so a call that arrives while a restart is running
     * returns at once.
     */
    private boolean resettingServices = false;
    /**
     * Time of the last resetCanServices issued by takePulse; resets are kept at least 5000 ms
     * apart.
     */
    private long lastCanbusReset = 0l;
    /**
     * Counts board tests sent by checkCanBoard since data was last seen; a live pulse or the board
     * reset it triggers sets it back to 0.
     */
    private long lastBoardCheck = 0l;
    private long boardCheckCount = 0l;

    public final static int MOV_AVG_FILTER_LENGTH = 9;
    private enum IdTypes {STANDARD, EXTENDED};
    /**
     * Only sendCanKpMessage reads this; sendCanMessage always takes its id type from its caller.
     */
    private IdTypes idType = IdTypes.EXTENDED;
    public int standardMessageCount;
    private final List<CanMessageListener> canMessageListeners = new ArrayList<>();

	/**
	 * Installed by createCANRxCallback when a flash starts; until then onCbRaptorMessageReceived
	 * drops raptor responses because this is null.
	 */
	private CanMessageListener canRxCallback = null;
	private RIL ril = null;
	/**
	 * Last reflash state reported through the RIL user-message callback.
	 */
	private ReflashState currentRILState = ReflashState.NOT_SET;
	private int flashProgress = 0;
	private String flashSerial = null;
	private String flashMmiSerial = null;
	private SoftwareVersion foundSoftwareVersion = null;
    /**
     * Bit rate in bits per second handed to the RIL constructor in flashEcu.
     */
    private int flashBitrate = 250000;
    private int canBoardMajor = 0;
    private int canBoardMinor = 0;
    /**
     * Set while a ResetHydac thread is running, so taskReceiver starts at most one rate job at a
     * time; each thread clears it at the end of run().
     */
    private boolean isHydacTaskBusy = false;

    public MovAvgFilter movAvgFilter = null;

	/**
	 * Holds a window of MOV_AVG_FILTER_LENGTH (9) ints and a count of how many slots are filled.
	 * As a static nested class it needs no CbManager instance.
	 */
	public static class MovAvgFilter {
		public int numSamples = 0;
		public int[] data = new int[MOV_AVG_FILTER_LENGTH];
	}

    /**
     * Value holder that getKnownParameters fills and sendKnownParameters consumes; any field left
     * unset stays 0. Because it is an inner class, each instance belongs to a CbManager.
     */
    public class CbFusionParameters {
        public FusionCalc fusionCalc = null;
        public int setPointC;
        public int rtdOffset;
        public int facePsi;
        public int fusePsi;
        public int fuseSec;
        public int coolPsi;
        public int coolSec;
        public int beadPsi;
        public int beadSec;
        public double beadDisplacement;
        public int soakSec;
        public int ocTime;
        public double t1BeadSize;
        public int coachLevel;
    }

    /**
     * True from initiateEcuFlash until the RIL callback reports FINISHED at 100 percent or
     * CANCELLED, or until flashEcu fails. takePulse returns at once while it is set, so the
     * watchdog cannot reset services during a flash.
     */
    private boolean flashActive = false;
	private boolean flashError = false;
	public void setFlashActive(boolean flashActive) {
		this.flashActive = flashActive;
	}
	public boolean isFlashActive() {
		return this.flashActive;
	}
	public void setFlashError(boolean flashError) {
		this.flashError = flashError;
	}
	public boolean isFlashError() {
		return this.flashError;
	}
	public int getFlashProgress() {
		return this.flashProgress;
	}

	public SoftwareVersion getFoundSoftwareVersion() {
		return foundSoftwareVersion;
	}
	public void setFoundSoftwareVersion(SoftwareVersion foundSoftwareVersion) {
		this.foundSoftwareVersion = foundSoftwareVersion;
	}
    public int getCanBoardMajor() {
        return canBoardMajor;
    }
    public void setCanBoardMajor(int canBoardMajor) {
        this.canBoardMajor = canBoardMajor;
    }
    public int getCanBoardMinor() {
        return canBoardMinor;
    }
    public void setCanBoardMinor(int canBoardMinor) {
        this.canBoardMinor = canBoardMinor;
    }
    public EfProcessorState getEfProcessorState() {
        return efProcessorState;
    }

    public void setEfProcessorState(EfProcessorState efProcessorState) {
        this.efProcessorState = efProcessorState;
    }

    /**
     * Returns null, not an empty list, while HighlandEfService is not bound.
     */
    public ArrayList<HighlandEfDeviceDetails> getEfDevices() {
        if (highlandEfService != null) {
            return highlandEfService.getEfDevices();
        }
        return null;
    }

    /**
     * Watchdog that runs on the pulse timer thread every pulseInterval. After more than 4000 ms
     * without data it marks the sensor disconnected, re-derives the transport and tries to revive
     * the port. Otherwise it broadcasts a pulse, requests sensor info that is still missing and
     * keeps the parameter timer running. Either way it then handles the pending factory-reset and
     * board-reset flags. Example: data at 10,000 ms and a tick at 13,500 ms give 3,500 ms, so the
     * live branch runs.
     */
    private void takePulse() {
        if (flashActive) return;

        if (System.currentTimeMillis() - lastReceivedTime > pulseInterval) {
            usbSensorConnected = false;
            // While BLE mode is on, the transport choice is left alone; otherwise both flags are
            // re-read from AppState capability on every silent tick.
            if (! AppState.useHighlandBle()) {
                AppState.setUseCanbus(AppState.isCanbusCapable());
                AppState.setUseSerialSensor(AppState.isSerialCapable());
            }
            if (AppState.useCanbus()) {
                if (AppState.preferFtCanbus()) {
                    if (ftCanService != null) {
                        FtCanDevice ftCanDevice = ftCanService.getFtDev();
                        // The port counts as ready only when the FT device exists, the device is
                        // open and the service has a handler; if any one of these is missing, the
                        // port is treated as having no device.
                        boolean portReady = ftCanDevice != null && ftCanService.getFtDev().isOpen() && ftCanService.getHandler() != null;
                        boolean noDevice = ! portReady;
                        if (noDevice) {
                            // Resets are kept at least 5000 ms apart. With ticks 4000 ms apart, a
                            // dead port is reset every second tick: for example at 0.5 s, not at
                            // 4.5 s (only 4000 ms later), and again at 8.5 s.
                            if (System.currentTimeMillis() - lastCanbusReset > 5000) {
								resetCanServices();
                                lastCanbusReset = System.currentTimeMillis();
                            }
                            sendBroadcast(new Intent(MACHINEINTERFACE_NODEVICE));
                        }
                        // The port is open but no data arrives, so the board is probed instead of
                        // the services being restarted.
                        if (portReady) {
                            checkCanBoard();
                            sendBroadcast(new Intent(MACHINEINTERFACE_NOPULSE));
                        }
                    }
                }
                // This is not an else branch, so the Zalrarex check also runs when both preferences
                // are set.
                if (AppState.preferZalrarexCanbus()) {
                    if (zalrarexCanService != null) {
                        zalrarexCanService.getNumberOfDevices();
                        // Refreshes the device list only when the reported device count and the
                        // cached list size disagree.
                        if (zalrarexCanService.getNumberOfDevices() != zalrarexCanService.getDeviceList().size()) {
                            zalrarexCanService.updateDeviceList(); 
                        }
                    }
                }
            } else if (AppState.useSerialSensor()) {
                if (usbSerialService != null && usbSerialService.getAnalogTransducerDevice() != null) {
                    usbSerialService.getHandler();
                }
            }
    
        } else {
            // Live data clears the probe counter, so after the next silence checkCanBoard starts
            // counting its three tests from zero.
            lastBoardCheck = 0l;
            boardCheckCount = 0l;
            // Uses the same action string as MACHINEINTERFACE_PULSE.
            sendBroadcast(new Intent("com.renviren.datalogger6.usb.CAN_PULSE"));

            // on startup, maybe read-back hydac info and cal-date
            if (AppState.useHydacSensor()) {
                // These read requests go out on every live tick until hydacTransducerState holds
                // both a serial number and a calibration date.
                if (ScUtils.isBlank(hydacTransducerState.getSerialno()) || hydacTransducerState.getCalibrationDate() == null) {
                    sendRequestHydacDeviceInfo(null);
                }
                if (hydacTransducerState.getCalibrationDate() == null) {
                    sendRequestHydacCalibrationDate(null);
                }
            }

            // if alive, maybe keep the sensor params broadcast running
            if (AppState.useNextgenMachine()) {
                // The timer is created only once; after a 1000 ms delay it calls
                // sendKnownParameters every 1000 ms with fixed delay on its own thread.
                if (canBroadcastTimer == null) {
                    canBroadcastTimer = new Timer();
                    canBroadcastTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                sendKnownParameters();
                            }
                        }, 1000, 1000);
                }
            }
        }

        // This block runs on every tick, live or silent, but only in sensor or nextgen mode. Each
        // flag is cleared before its action runs, so an action that fails is not retried on the
        // next tick.
        if (AppState.useHydacSensor() || AppState.useNextgenMachine()) {
            if (AppState.isFlagFactoryResetSensor()) {
                AppState.setFlagFactoryResetSensor(false);
                // The calibration date is captured before the factory reset so it can be written
                // back afterwards; if none is known, the current time is used. The reset sleeps
                // about 1.5 s and this block another 0.5 s, and because the pulse timer uses fixed
                // delay, the next tick comes that much later.
                Date calDate = getHydacTransducerState().getCalibrationDate();
                sendResetFactoryDefaults(null);
                ScUtils.sleep(500);
                if (calDate == null) {
                    calDate = Calendar.getInstance().getTime();
                }
                sendHydacCalibrationData(null, calDate, 0);
            }
            if (AppState.isFlagResetCanBoard()) {
                AppState.setFlagResetCanBoard(false);
                App.getInstance().resetMesa3CanBoard();
            }
            if (AppState.isFlagResetCan12v()) {
                AppState.setFlagResetCan12v(false);
                App.getInstance().resetMesa3Can12v();
            }
        }
    }

    /**
     * Sends a board test on each silent tick with an open FT port, and resets the board once three
     * tests have gone out without live data. Trace: the count goes 0 to 1, 1 to 2 and 2 to 3 over
     * three ticks; on the fourth, 3 > 2 calls resetCanBoard and clears the count. A
     * mesa_test_response does not refresh lastReceivedTime, so a board answer alone does not stop
     * the count. Pressure is zeroed on every call.
     */
    private void checkCanBoard() {
        if (! AppState.useFtCanbus() || ftCanService == null) return;
        setCurrentPressureInPSI(0);
        long now = System.currentTimeMillis();
        if (boardCheckCount > 2l) {
            // no board response
            lastBoardCheck = 0l;
            boardCheckCount = 0l;
            resetCanBoard();
        } else {
            if (AppState.useFtCanbus() && ftCanService != null) {
                boardCheckCount++;
                ftCanService.sendBoardTest();
                lastBoardCheck = now;
            }
        }
    }

    /**
     * In FT mode this cancels the parameter timer, turns off nextgen and sensor modes, and calls
     * App's resetMesa3CanBoard and resetMesa3Can12v. Outside FT mode only the pressure is zeroed.
     */
    private void resetCanBoard() {
        if (AppState.useFtCanbus()) {
            try {
                if (canBroadcastTimer != null) canBroadcastTimer.cancel();
                canBroadcastTimer = null;
            } catch (Exception e) {}
            AppState.setUseNextgenMachine(false);
            AppState.setUseHydacSensor(false);
            App.getInstance().resetMesa3CanBoard();
            App.getInstance().resetMesa3Can12v();
        }
        setCurrentPressureInPSI(0);
    }
    
    /**
     * Restarts each active transport by stopping it, creating a fresh message handler, registering
     * its receiver again, and starting and binding it anew. Nextgen and sensor modes are switched
     * off first, so whatever sets them must do so again after the restart. The serial path is
     * taken only when CAN is not in use and the hardware is serial capable.
     */
    private void resetCanServices() {
        if (! resettingServices) {
            resettingServices = true;
            setCurrentPressureInPSI(0);
            AppState.setUseNextgenMachine(false);
            AppState.setUseHydacSensor(false);
            if (AppState.useCanbus()) {
                if (AppState.useFtCanbus()) {
                    stopService(FtCanService.class, ftCanServiceConnection, null);
                    ftServiceMessageHandler = new FtServiceMessageHandler(this);
                    registerFtReceiver();
                    startFtService(ftCanServiceConnection);
                }
                if (AppState.useZalrarexCanbus()) {
                    stopService(ZalrarexCanService.class, zalrarexCanServiceConnection, null);
                    zalrarexCanServiceMessageHandler = new ZalrarexCanServiceMessageHandler(this);
                    registerZalrarexReceiver();
                    startZalrarexUsbService(zalrarexCanServiceConnection);
                }
            } else if (AppState.isSerialCapable()) {
                stopService(UsbSerialService.class, usbSerialServiceConnection, null);
                usbSerialServiceMessageHandler = new UsbSerialServiceMessageHandler(this);
                registerUsbSerialReceiver();
                startUsbSerialService(usbSerialServiceConnection);
            }
            resettingServices = false;
        }
    }

	/***********************************************************
	** Send CAN Messages
	************************************************************/
	public void sendBeadRequest(final Messenger client, int flag) {
		 // Bead, soak, open/close and stop-cool are mutually exclusive modes. A non-zero flag
		 // first sends flag 0 for the other three plus an all-zero manual step, and only then the
		 // frame that sets this mode. The clearing calls use flag 0, which clears nothing further,
		 // so recursion stops after one level. Each activation blocks for at least 60 ms because
		 // the manual-step clear is pulsed with unlatchDelay.
		 if (isCanServiceConnected()) {
             byte[] body = new byte[8];
             
             if (flag == 0) {
                 body[0] = (byte) 0;
             } else {
                 // make sure other flags are off
                 sendOcRequest(client, 0);
                 sendSoakRequest(client, 0);
                 sendStopCoolRequest(client, 0);
                 sendManualStepRequest(client, false, false, false, false, 0);

                 body[0] = (byte) 1;
             }
             
             sendCanMessage(client, new CanMessage(419380000, 8, body));
		 }
	}
	/**
	 * Follows the exclusivity rule of sendBeadRequest. The set body is built before the other
	 * modes are cleared, but it is sent last, so the clearing frames still reach the bus first.
	 */
	public void sendSoakRequest(final Messenger client, int flag) {
        if (isCanServiceConnected()) {
            byte[] body = new byte[8];

            if (flag == 0) {
                body[0] = (byte) 0;
            } else {
                body[0] = (byte) 1;

                // make sure other flags are off
                sendOcRequest(client, 0);
                sendBeadRequest(client, 0);
                sendStopCoolRequest(client, 0);
                sendManualStepRequest(client, false, false, false, false, 0);
            }

            sendCanMessage(client, new CanMessage(419380256, 8, body));
        }

	}
	/**
	 * Same exclusivity rule: a non-zero flag clears bead, soak, stop-cool and the manual step
	 * before this frame goes out.
	 */
	public void sendOcRequest(final Messenger client, int flag) {
        if (isCanServiceConnected()) {
            byte[] body = new byte[8];

            if (flag == 0) {
                body[0] = (byte) 0;
            } else {
                body[0] = (byte) 1;

                // make sure other flags are off
                sendBeadRequest(client, 0);
                sendSoakRequest(client, 0);
                sendStopCoolRequest(client, 0);
                sendManualStepRequest(client, false, false, false, false, 0);
            }

            sendCanMessage(client, new CanMessage(419380512, 8, body));

		}
	}
	/**
	 * Same exclusivity rule, clearing bead, soak, open/close and the manual step.
	 */
	public void sendStopCoolRequest(final Messenger client, int flag) {
        if (isCanServiceConnected()) {
            byte[] body = new byte[8];

            if (flag == 0) {
                body[0] = (byte) 0;
            } else {
                body[0] = (byte) 1;

                // make sure other flags are off
                sendBeadRequest(client, 0);
                sendSoakRequest(client, 0);
                sendOcRequest(client, 0);
                sendManualStepRequest(client, false, false, false, false, 0);
            }

            sendCanMessage(client, new CanMessage(419380768, 8, body));
		}
	}
	/**
	 * Sends a momentary press: the command frame, a pause of unlatchDelay, then an all-zero frame
	 * that releases it. A positive displacement goes little-endian into bytes 2-3, and a negative
	 * one goes into bytes 4-5 as its magnitude, e.g. -250 gives FA 00 in bytes 4-5; zero fills
	 * neither. Only one command pattern is set, chosen by priority TI, INJ, WO, CLAMP.
	 */
	public void sendManualStepRequest(final Messenger client, boolean TI, boolean INJ, boolean WO, boolean CLAMP, int displacementInMillis) {
		 if (isCanServiceConnected()) {
             byte[] body = new byte[8];
             byte[] bodyBegin = new byte[4];
             byte[] bodyEnd = new byte[4];

             if (displacementInMillis > 0) {
                 bodyBegin = getUnsignedWord(displacementInMillis, 0, 1);
                 body[2] = bodyBegin[0];
                 body[3] = bodyBegin[1];
             }

             if (displacementInMillis < 0) {
                 bodyEnd = getUnsignedWord(-displacementInMillis, 0, 1);
                 body[4] = bodyEnd[0];
                 body[5] = bodyEnd[1];
             }

             if (TI) {
                 body[0] = (byte) 2;
             } else if (INJ) {
                 body[0] = (byte) 4;
             } else if (WO) {
                 body[0] = (byte) 32;
             } else if (CLAMP) {
                 body[0] = (byte) 24;
             }

             // Any command byte clears the three exclusive modes before the frame goes out; a call
             // with only a displacement, or with nothing set, leaves them as they are.
             if ((body[0]  & 0xff) > 0) {
                 // make sure other flags are off
                 sendOcRequest(client, 0);
                 sendBeadRequest(client, 0);
                 sendStopCoolRequest(client, 0);
             }

             sendCanMessage(client, new CanMessage(419369504, 8, body));
             ScUtils.sleep(unlatchDelay);
             body = new byte[8];
             sendCanMessage(client, new CanMessage(419369504, 8, body));
		 }
	}
    /**
     * The restore value goes little-endian into bytes 0-1 only when it is positive, and the
     * unlatch flag into byte 6. onCbMessageReceived calls this with neither, which sends an
     * all-zero frame on every state message during SLIP_INIT.
     */
    public void sendPreviousDrag(final Messenger client, boolean unlatchDrag, int restoreDragMillis) {
        if (isCanServiceConnected()) {
            byte[] body = new byte[8];
            byte[] bodyBegin = new byte[4];

            if (restoreDragMillis > 0) {
                bodyBegin = getUnsignedWord(restoreDragMillis, 0, 1);
                body[0] = bodyBegin[0];
                body[1] = bodyBegin[1];
            }

            if (unlatchDrag) body[6] = (byte) 1;

            sendCanMessage(client, new CanMessage(419409696, 8, body));
        }
    }
    /**
     * Shares its frame id with sendPreviousDrag but uses a different layout. TI or INJ set byte 7
     * and ignore the displacement; otherwise the displacement goes into bytes 2-3, and a negative
     * value is sent as 0 because getUnsignedWord clamps it.
     */
    public void sendManualMeasureDragRequest(final Messenger client, boolean TI, boolean INJ, int displacementInMillis) {
		 if (isCanServiceConnected()) {
             byte[] body = new byte[8];
             byte[] bodyBegin = new byte[4];

             if (TI) {
                 body[7] = (byte) 1;
             } else if (INJ) {
                 body[7] = (byte) 4;
             } else {
                 bodyBegin = getUnsignedWord(displacementInMillis, 0, 1);
                 body[2] = bodyBegin[0];
                 body[3] = bodyBegin[1];
             }

             sendCanMessage(client, new CanMessage(419409696, 8, body));
		 }
	}
    /**
     * Byte 0 is 1 for five-second mode and 0 otherwise; sendKnownParameters sends it with false
     * for the "UGSI" spec.
     */
    public void requestThreeJawConfig(final Messenger client, boolean fiveSecMode) {
        if (isCanServiceConnected()) {
            byte[] body = new byte[8];
            body[0] = fiveSecMode ? (byte) 1 : (byte) 0;
            sendCanMessage(client, new CanMessage(419421728, 8, body));
        }
    }
    /**
     * Any positive flag sends 1 in byte 0; zero or a negative flag sends an all-zero body.
     */
    public void sendAlignmentCheckNotify(final Messenger client, int flag) {
        if (isCanServiceConnected()) {
            byte[] body = new byte[8];
            if (flag > 0) {
                body[0] = (byte) 1;
            }
            sendCanMessage(client, new CanMessage(419420960, 8, body));
        }
    }
    /***********************************************************
    ** END Send CAN Messages
    ************************************************************/

    // call getInstance() after initializeInstance to access singleton
    public static synchronized void initializeInstance() {
        // Synchronized so that concurrent first calls create a single manager; later calls do
        // nothing. Creating the manager binds services, registers receivers and starts the pulse
        // timer.
        if (instance == null) instance = new CbManager();
    }

    // must call initializeInstance() first
    public static synchronized CbManager getInstance() throws IllegalStateException {
        // Returns null until initializeInstance has run.
        return instance;
    }

    public boolean isCanServiceConnected() {
        // True when at least one CAN service is both bound here and reports itself connected
        // through its static SERVICE_CONNECTED flag. Every CAN send method checks this first and
        // does nothing, without error, when it is false.
        if ((zalrarexCanService != null && ZalrarexCanService.SERVICE_CONNECTED) || (ftCanService != null && FtCanService.SERVICE_CONNECTED)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFacerRunning() {
        // A null state or sub-state counts as not running; isAlignmentCheckActive below follows
        // the same rule.
        return getCarriageState() != null && getCarriageState().getCarriageSubState() != null && getCarriageState().getCarriageSubState() == CarriageSubState.FACER_ON;
    }

    public boolean isAlignmentCheckActive() {
        return getCarriageState() != null && getCarriageState().getCarriageSubState() != null && getCarriageState().getCarriageSubState() == CarriageSubState.ALIGNMENT_CHECK;
    }

    /**
     * Binds the transports the hardware allows. When CAN capable that is FT (plus the logger when
     * remote logging is on) and Zalrarex; otherwise it is serial (plus the logger).
     * highlandEfService and taskReceiver are always set up.
     */
    private CbManager() {
        // Private, so the only instance comes from initializeInstance. Each receiver is registered
        // before its service is started, so connection broadcasts sent during start-up already
        // reach this manager.
        this.context = App.getContext();

        // AppState is read only once here. Later, takePulse re-derives useCanbus and
        // useSerialSensor, and resetCanServices rebinds by whatever the flags are at that time.
        if (AppState.isCanbusCapable()) {

            if (AppState.preferFtCanbus()) {
                ftServiceMessageHandler = new FtServiceMessageHandler(this);
                registerFtReceiver();
            	startFtService(ftCanServiceConnection);
                if(AppPrefs.getRemoteLogEnabled()){
                    cbLoggerServiceMessageHandler = new CbLoggerServiceMessageHandler(this);
                    registerCbLoggerReceiver();
                    startCbLoggerService(cbLoggerServiceConnection);
                }
            }

            // Zalrarex is started from useZalrarexCanbus while FT uses preferFtCanbus, so both can be
            // bound at once.
            if (AppState.useZalrarexCanbus()) {
                zalrarexCanServiceMessageHandler = new ZalrarexCanServiceMessageHandler(this);
                registerZalrarexReceiver();
            	startZalrarexUsbService(zalrarexCanServiceConnection);
            }

        } else if (AppState.isSerialCapable()) {
            usbSerialServiceMessageHandler = new UsbSerialServiceMessageHandler(this);
            registerUsbSerialReceiver();
            startUsbSerialService(usbSerialServiceConnection);
            if(AppPrefs.getRemoteLogEnabled()){
                cbLoggerServiceMessageHandler = new CbLoggerServiceMessageHandler(this);
                registerCbLoggerReceiver();
                startCbLoggerService(cbLoggerServiceConnection);
            }
        }

        // taskReceiver listens for HYDACXMIT_REQUEST broadcasts that carry a new report rate.
        IntentFilter filter = new IntentFilter();
        filter.addAction(HYDACXMIT_REQUEST);
        AppUtils.registerReceiverOnce(App.getContext(), this.taskReceiver, filter);

        highlandEfServiceMessageHandler = new HighlandEfServiceMessageHandler(this);
        registerHighlandReceiver();
    	startHighlandService(highlandServiceConnection);

        // The first tick comes after 500 ms, then one every pulseInterval with fixed delay, on the
        // timer's single thread. Looper.prepare throws from the second tick on because that thread
        // already has a looper; the empty catch absorbs this.
        pulseTimer = new Timer();
        pulseTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                } catch (Exception e) {}
                takePulse();
            }
        }, 500, pulseInterval);
    }
    
    /**
     * Enqueues the service start only when the service does not report itself connected, and
     * always rebinds. Unbinding a connection that is not bound throws, which the empty catch
     * absorbs, and BIND_AUTO_CREATE then binds again so onServiceConnected runs with a fresh
     * binder. The other start methods follow the same pattern. They are synchronized on the
     * manager, so their unbind and bind steps cannot interleave.
     */
    private synchronized void startFtService(ServiceConnection conn) {
        if (! FtCanService.SERVICE_CONNECTED) {
            Intent startServiceIntent = new Intent(context, FtCanService.class);
            FtCanService.enqueueWork(context, startServiceIntent);
        }
        Intent bindIntent = new Intent(context, FtCanService.class);
        try {
            context.unbindService(conn);
        } catch (Exception e) {}
    	context.bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Same start-and-rebind pattern for the remote logger, which is started only when
     * AppPrefs.getRemoteLogEnabled() is true.
     */
    private synchronized void startCbLoggerService(ServiceConnection conn) {
        if (! CbLoggerService.SERVICE_CONNECTED) {
            Intent startServiceIntent = new Intent(context, CbLoggerService.class);
            CbLoggerService.enqueueWork(context, startServiceIntent);
        }
        Intent bindIntent = new Intent(context, CbLoggerService.class);
        try {
            context.unbindService(conn);
        } catch (Exception e) {}
        context.bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
    }
    
    private synchronized void startUsbSerialService(ServiceConnection conn) {
        if (! UsbSerialService.SERVICE_CONNECTED) {
            Intent startServiceIntent = new Intent(context, UsbSerialService.class);
            UsbSerialService.enqueueWork(context, startServiceIntent);
        }
        Intent bindIntent = new Intent(context, UsbSerialService.class);
        try {
            context.unbindService(conn);
        } catch (Exception e) {}
    	context.bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
    }
    
    private synchronized void startZalrarexUsbService(ServiceConnection conn) {
        if (! ZalrarexCanService.SERVICE_CONNECTED) {
            Intent startServiceIntent = new Intent(context, ZalrarexCanService.class);
            ZalrarexCanService.enqueueWork(context, startServiceIntent);
        }
        Intent bindIntent = new Intent(context, ZalrarexCanService.class);
        try {
            context.unbindService(conn);
        } catch (Exception e) {}
    	context.bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Same pattern. The constructor calls it unconditionally, so the BLE service is bound whatever
     * the USB hardware.
     */
    private synchronized void startHighlandService(ServiceConnection conn) {
        if (! HighlandEfService.SERVICE_CONNECTED) {
            Intent startServiceIntent = new Intent(context, HighlandEfService.class);
            HighlandEfService.enqueueWork(context, startServiceIntent);
        }
        Intent bindIntent = new Intent(context, HighlandEfService.class);
        try {
            context.unbindService(conn);
        } catch (Exception e) {}
    	context.bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Unbinds conn when one is given, then stops the service with an intent that carries the
     * bundle's entries as string extras; getString reads a non-string value as null. Every call in
     * this class passes a null bundle.
     */
    private void stopService(Class<?> cls, ServiceConnection conn, Bundle timingInfoBundle)
    {
        if(conn != null) {
            try {
                context.unbindService(conn);
            } catch (Exception e) {}
        }
        Intent stopServiceIntent = new Intent(context, cls);
        if(timingInfoBundle != null && !timingInfoBundle.isEmpty()){
            for(String key : timingInfoBundle.keySet()){
                String value = timingInfoBundle.getString(key);
                stopServiceIntent.putExtra(key, value);
            }
        }
        context.stopService(stopServiceIntent);
    }
    
    /**
     * Accepts report rates from 1 to 1000 inclusive; a missing extra reads as -1 and is ignored.
     * The busy flag is set here, before the thread starts, so a second broadcast that arrives
     * before the thread runs is also dropped; ResetHydacFrequencyThread clears the flag when it is
     * done.
     */
    private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int xmitRate = intent.getIntExtra("hydacXmitRate", -1);
			if (xmitRate >= 1 && xmitRate <= 1000) {
                if (! isHydacTaskBusy) {
                    isHydacTaskBusy = true;
                    new ResetHydacFrequencyThread(xmitRate).start();
                }
			}
		}
    };


    /**
     * Turns FT transport broadcasts into port flags. getSensorStatusCode is then called only to
     * resolve conflicts among the flags (its return value is unused), and
     * ACTION_USB_CONNECTION_MESSAGE tells listeners to read the new status. CANBUS_CONNECTED
     * clears every error flag and marks permission granted, while CANBUS_DISCONNECTED clears only
     * usbSensorConnected.
     */
    private final BroadcastReceiver mFtConnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    // Matches the generic usb action rather than an ftcan one, as
                    // registerFtReceiver subscribes to it.
                    case "com.renviren.datalogger6.usb.NO_USB":
                        usbPortNotFound = true;
                        break;
                    case "com.renviren.datalogger6.ftcan.USB_PERMISSION_GRANTED":
                        usbPortPermissionGranted = true;
                        break;
                    case "com.renviren.datalogger6.ftcan.USB_PERMISSION_NOT_GRANTED":
                        usbPortPermissionDenied = true;
                        break;
                    case "com.renviren.datalogger6.ftcan.ACTION_USB_DISCONNECTED":
                        usbPortDisconnected = true;
                        break;
                    // Two different FT failure actions set the same not-supported flag.
                    case "com.renviren.datalogger6.ftcan.ACTION_USB_DEVICE_NOT_WORKING":
                        usbPortNotSupported = true;
                        break;
                    case "com.renviren.datalogger6.ftcan.USB_NOT_SUPPORTED":
                        usbPortNotSupported = true;
                        break;
                    case "com.renviren.datalogger6.ftcan.CANBUS_CONNECTED":
                        usbPortNotFound = false;
                        usbPortPermissionGranted = true;
                        usbPortPermissionDenied = false;
                        usbPortNotSupported = false;
                        usbPortDisconnected = false;
                        break;
                    case "com.renviren.datalogger6.ftcan.CANBUS_DISCONNECTED":
                        usbSensorConnected = false;
                        break;
                    default:
                        break;
                }
            }

            getSensorStatusCode();
			sendBroadcast(new Intent(ACTION_USB_CONNECTION_MESSAGE));
		}
    };


    /**
     * Same scheme for the usbcan actions of the Zalrarex transport. registerZalrarexReceiver also
     * subscribes to ACTION_USB_CONNECTED, which falls to default and only refreshes the status.
     */
    private final BroadcastReceiver mUsbConnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.renviren.datalogger6.usbcan.NO_USB":
                        usbPortNotFound = true;
                        break;
                    case "com.renviren.datalogger6.usbcan.USB_PERMISSION_GRANTED":
                        usbPortPermissionGranted = true;
                        break;
                    case "com.renviren.datalogger6.usbcan.USB_PERMISSION_NOT_GRANTED":
                        usbPortPermissionDenied = true;
                        break;
                    case "com.renviren.datalogger6.usbcan.ACTION_USB_DISCONNECTED":
                        usbPortDisconnected = true;
                        break;
                    case "com.renviren.datalogger6.usbcan.USB_NOT_SUPPORTED":
                        usbPortNotSupported = true;
                        break;
                    case "com.renviren.datalogger6.usbcan.CANBUS_CONNECTED":
                        usbPortNotFound = false;
                        usbPortPermissionGranted = true;
                        usbPortPermissionDenied = false;
                        usbPortNotSupported = false;
                        usbPortDisconnected = false;
                        break;
                    case "com.renviren.datalogger6.usbcan.CANBUS_DISCONNECTED":
                        usbSensorConnected = false;
                        break;
                    default:
                        break;
                }
            }
            getSensorStatusCode();
			sendBroadcast(new Intent(ACTION_USB_CONNECTION_MESSAGE));
		}
    };


    /**
     * Same scheme for the serial transport. Here the transducer-connected broadcast itself sets
     * usbSensorConnected; onAnalogTransducerMessageReceived does not set it.
     */
    private final BroadcastReceiver mUsbSerialConnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.renviren.datalogger6.usb.NO_USB":
                        usbPortNotFound = true;
                        break;
                    case "com.renviren.datalogger6.usb.USB_PERMISSION_GRANTED":
                        usbPortPermissionGranted = true;
                        break;
                    case "com.renviren.datalogger6.usb.USB_PERMISSION_NOT_GRANTED":
                        usbPortPermissionDenied = true;
                        break;
                    case "com.renviren.datalogger6.usb.ACTION_USB_DISCONNECTED":
                        usbPortDisconnected = true;
                        break;
                    case "com.renviren.datalogger6.usb.USB_NOT_SUPPORTED":
                        usbPortNotSupported = true;
                        break;
                    case "com.renviren.datalogger6.usb.PRESSURE_TRANSDUCER_CONNECTED":
                        usbSensorConnected = true;
                        usbPortNotFound = false;
                        usbPortPermissionGranted = true;
                        usbPortPermissionDenied = false;
                        usbPortNotSupported = false;
                        usbPortDisconnected = false;
                        break;
                    case "com.renviren.datalogger6.usb.PRESSURE_TRANSDUCER_DISCONNECTED":
                        usbSensorConnected = false;
                        break;
                    default:
                        break;
                }
            }
		    getSensorStatusCode();
			sendBroadcast(new Intent(ACTION_USB_CONNECTION_MESSAGE));
		}
    };


    /**
     * Only re-resolves the status flags when the device list changes and, unlike the USB
     * receivers, sends no ACTION_USB_CONNECTION_MESSAGE.
     */
    private final BroadcastReceiver mHighlandConnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.renviren.datalogger6.ble.ACTION_DEVICES_CHANGED":
                        break;
                }
            }
            getSensorStatusCode();
        }
    };

    /***********************************************************
    ** Registers the specific actions to listen for in each receiver
    ***********************************************************/
    private void registerFtReceiver() {
        // Each receiver is passed to registerReceiverOnce under its own name; resetCanServices
        // calls these register methods again on every restart.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renviren.datalogger6.ftcan.ACTION_USB_DEVICE_NOT_WORKING");
        filter.addAction("com.renviren.datalogger6.ftcan.ACTION_USB_DISCONNECTED");
        filter.addAction("com.renviren.datalogger6.ftcan.USB_PERMISSION_GRANTED");
        filter.addAction("com.renviren.datalogger6.usb.NO_USB");
        filter.addAction("com.renviren.datalogger6.ftcan.USB_NOT_SUPPORTED");
        filter.addAction("com.renviren.datalogger6.ftcan.USB_PERMISSION_NOT_GRANTED");
        filter.addAction("com.renviren.datalogger6.ftcan.CANBUS_CONNECTED");
        filter.addAction("com.renviren.datalogger6.ftcan.CANBUS_DISCONNECTED");
        AppUtils.registerReceiverOnce(context, mFtConnectionReceiver, filter, "mFtConnectionReceiver");
    }

    private void registerZalrarexReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renviren.datalogger6.usbcan.ACTION_USB_CONNECTED");
        filter.addAction("com.renviren.datalogger6.usbcan.ACTION_USB_DISCONNECTED");
        filter.addAction("com.renviren.datalogger6.usbcan.USB_PERMISSION_GRANTED");
        filter.addAction("com.renviren.datalogger6.usbcan.NO_USB");
        filter.addAction("com.renviren.datalogger6.usbcan.USB_NOT_SUPPORTED");
        filter.addAction("com.renviren.datalogger6.usbcan.USB_PERMISSION_NOT_GRANTED");
        filter.addAction("com.renviren.datalogger6.usbcan.CANBUS_CONNECTED");
        filter.addAction("com.renviren.datalogger6.usbcan.CANBUS_DISCONNECTED");
        AppUtils.registerReceiverOnce(context, mUsbConnectionReceiver, filter, "mUsbConnectionReceiver");
    }

    private void registerUsbSerialReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renviren.datalogger6.usb.ACTION_USB_CONNECTED");
        filter.addAction("com.renviren.datalogger6.usb.ACTION_USB_DISCONNECTED");
        filter.addAction("com.renviren.datalogger6.usb.USB_PERMISSION_GRANTED");
        filter.addAction("com.renviren.datalogger6.usb.NO_USB");
        filter.addAction("com.renviren.datalogger6.usb.USB_NOT_SUPPORTED");
        filter.addAction("com.renviren.datalogger6.usb.USB_PERMISSION_NOT_GRANTED");
        filter.addAction("com.renviren.datalogger6.usb.PRESSURE_TRANSDUCER_CONNECTED");
        filter.addAction("com.renviren.datalogger6.usb.PRESSURE_TRANSDUCER_DISCONNECTED");
        AppUtils.registerReceiverOnce(context, mUsbSerialConnectionReceiver, filter, "mUsbSerialConnectionReceiver");
    }

    private void registerHighlandReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renviren.datalogger6.ble.ACTION_DEVICES_CHANGED");
        AppUtils.registerReceiverOnce(context, mHighlandConnectionReceiver, filter, "mHighlandConnectionReceiver");
    }

    private void registerCbLoggerReceiver() {
    }



    /***********************************************************
    ** Bindings to the device services; each connection hands
    ** its service the matching message handler.
    *************************************************************/

    private final ServiceConnection zalrarexCanServiceConnection= new ServiceConnection() {
		// The order is fixed: the service gets its handler, then the worker thread is created or
		// unregistered, then its messenger is registered. registerClient chooses a transport by
		// preference, not by which service just connected, so while FtCanService is bound the
		// worker stays registered there.
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			zalrarexCanService = ((ZalrarexCanService.UsbBinder) binder).getService();
			zalrarexCanService.setHandler(zalrarexCanServiceMessageHandler);

            prepareWorkerThread();

			registerClient(mWorkerThread.getmMessenger());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only clears the reference; isCanServiceConnected and sendCanMessage then skip this
			// transport until a new bind completes.
			zalrarexCanService = null;
		}
	};

    private final ServiceConnection ftCanServiceConnection= new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Same sequence as the Zalrarex connection. FT is first in the registerClient order,
			// so the worker is registered here whenever this service is bound.
			ftCanService = ((FtCanService.UsbBinder) binder).getService();
			ftCanService.setHandler(ftServiceMessageHandler);

            prepareWorkerThread();

			registerClient(mWorkerThread.getmMessenger());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			ftCanService = null;
		}
	};

    private final ServiceConnection cbLoggerServiceConnection= new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The logger gets its handler but no worker registration here; registerClient adds the
            // worker as a logger client only on the FT path.
            cbLoggerService = ((CbLoggerService.LoggerBinder) binder).getService();
            cbLoggerService.setHandler(cbLoggerServiceMessageHandler);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cbLoggerService = null;
        }
    };

    private final ServiceConnection usbSerialServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Same sequence for the serial service, which registerClient uses only when neither
			// CAN service is bound.
			usbSerialService = ((UsbSerialService.UsbBinder) binder).getService();
			usbSerialService.setHandler(usbSerialServiceMessageHandler);

            prepareWorkerThread();

			registerClient(mWorkerThread.getmMessenger());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			usbSerialService = null;
		}
	};

    private final ServiceConnection highlandServiceConnection= new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The BLE service gets its handler only and never receives the worker messenger.
			highlandEfService = ((HighlandEfService.HighlandEfBinder) binder).getService();
			highlandEfService.setHandler(highlandEfServiceMessageHandler);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			highlandEfService = null;
		}
	};

    // Marks the time valid serial sensor data arrived
    @Override
    public void onValidDataReceived() {
        // Only the serial transport refreshes lastReceivedTime through this hook; CAN data
        // refreshes it in onCbMessageReceived.
        if (AppState.useSerialSensor()) lastReceivedTime = System.currentTimeMillis();
    }

    // Handles incoming data from connected transducer serial devices
    @Override
    public void onAnalogTransducerMessageReceived(AnalogTransducerDevice.AnalogTransducerMessage message) {
        // Copies the reading and identity strings from each serial message and broadcasts
        // ACTION_USB_DATA_AVAILABLE every time, without the 125 ms limit used for CAN data. It
        // does not touch lastReceivedTime.
        setCurrentPressureInPSI(message.getCurrentPressureInPSI());
        strSensorSerialNumber = message.getStrSensorSerialNumber();
        strCalibrationDateStamp = message.getStrCalibrationDateStamp();
        strDL4fmVersionNumber = message.getStrDL4fmVersionNumber();
        sendBroadcast(new Intent(ACTION_USB_DATA_AVAILABLE));
    }

    // Handles incoming data from connected CAN devices
    @Override
    public void onCbMessageReceived(CbMessage msg) {
        // Any decoded CAN message shows the port works, so all port error flags are cleared.
        // usbSensorConnected is set here only when FT is not preferred; otherwise the state and
        // pressure cases below set it.
        if (msg == null) return;

        // board test responses don't count as live data
        if (! msg.getType().equals("mesa_test_response")) {
            lastReceivedTime = System.currentTimeMillis();
        }
        if (! AppState.preferFtCanbus()) usbSensorConnected = true;
        usbPortNotFound = false;
        usbPortPermissionGranted = true;
        usbPortPermissionDenied = false;
        usbPortNotSupported = false;
        usbPortDisconnected = false;

        switch (msg.getType()) {
            case "vehicle_state":
            case "carriage_state":
                usbSensorConnected = true;
                // Streaming data is broadcast at most once per 125 ms. Example: with the last
                // broadcast at 1000 ms, a message at 1050 ms (50 ms later) is not broadcast, while
                // one at 1130 ms (130 ms later) is broadcast and moves the mark to 1130.
                if (lastReceivedTime - lastDataAvailableBroadcast >=  DATA_BROADCAST_INTERVAL) {
                    lastDataAvailableBroadcast = lastReceivedTime;
                    sendBroadcast(new Intent(ACTION_USB_DATA_AVAILABLE));
                }
                // While the carriage is in SLIP_INIT, every state message is answered with an
                // all-zero sendPreviousDrag frame.
                if (getCarriageState() != null && getCarriageState().getCarriageSubState() != null) {
                    if (getCarriageState().getCarriageSubState() == CarriageSubState.SLIP_INIT) {
                        sendPreviousDrag(null, false, 0);
                    }
                }
                break;
            case "carriage_interlock":
            case "estop_engaged":
                // Interlock and e-stop messages are broadcast as an alert and also, without the
                // rate limit, as data.
                sendBroadcast(new Intent(CAN_ALERT));
                sendBroadcast(new Intent(ACTION_USB_DATA_AVAILABLE));
                break;
            case "mesa_test_response":
                sendBroadcast(new Intent(ACTION_USB_DATA_AVAILABLE));
                break;

            // Reads hydacTransducerState rather than msg, copying its serial, part number and
            // calibration date (formatted yyyy-MM-dd) into the strings the getters serve. It then
            // sends HYDAC_STATE_CHANGE, which also wakes ResetHydacAddressThread.
            case "hydac_state":
                strSensorSerialNumber = hydacTransducerState.getSerialno();
                strSensorModelNumber = hydacTransducerState.getPartno();
                try {
                    Date cal = hydacTransducerState.getCalibrationDate();
                    if (cal != null) {
                        strCalibrationDateStamp = (new SimpleDateFormat("yyyy-MM-dd")).format(cal.getTime());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendBroadcast(new Intent(HYDAC_STATE_CHANGE));
                break;

            case "pressure_psi":
                setCurrentPressureInPSI(msg.getiValue());
                usbSensorConnected = true;
                if (lastReceivedTime - lastDataAvailableBroadcast >=  DATA_BROADCAST_INTERVAL) {
                    lastDataAvailableBroadcast = lastReceivedTime;
                    sendBroadcast(new Intent(ACTION_USB_DATA_AVAILABLE));
                }
                break;
            case "kp8_state":
                // Forwards the pressed-key states in the pressedStates extra.
                Intent intent = new Intent(CAN_KP8_MESSAGE);
                intent.putExtra("pressedStates", msg.getPressedStates());
                sendBroadcast(intent);
                break;
        }
    }

    // Hands flash protocol responses to the reflash library
    @Override
    public void onCbRaptorMessageReceived(CbMessage msg, CanMessage canMessage) {
        // Clears port errors like onCbMessageReceived but does not refresh lastReceivedTime, so
        // flash traffic alone does not keep the pulse alive, and takePulse is idle during a flash
        // anyway. raptor_response frames go to the RIL receive callback when one is installed.
        if (msg == null) return;

        if (! AppState.preferFtCanbus()) usbSensorConnected = true;
        usbPortNotFound = false;
        usbPortPermissionGranted = true;
        usbPortPermissionDenied = false;
        usbPortNotSupported = false;
        usbPortDisconnected = false;

        if (msg.getType().equals("raptor_response")) {
            if (canRxCallback != null) canRxCallback.canMessageReceived(canMessage);
        }
    }

    // Requests the CAN board firmware version with an ISO 11783 proprietary-A frame
	public void sendRequestCanBoardFirmwareVersion(final Messenger client) {
		// Built as an HmCanData frame, which sendCanFrame passes only to ftCanService. With only
		// Zalrarex bound, nothing is sent. Bytes 1-7 are padded with 0xFF.
		if (isCanServiceConnected()) {
            HmIsoCanFrame.Iso11783ID iso = new HmIsoCanFrame.Iso11783ID();
            iso.pduFormat = (byte) HmIsoCanFrame.PROP_A_PDU_FORMAT;
            iso.pduSpec = 0x10;
            iso.srcAddr = 0x00;

            byte[] body = new byte[8];
            body[0] = 0x09;
            for (int i = 1; i < 8; ++i) {
                body[i] = (byte)0xFF;
            }

			sendCanFrame(client, new HmCanData(iso, body));
		}
	}


	/***********************************************************
	** These methods send a message to a device service.
	** They leverage the Messengers defined above
	**
	***********************************************************/
    public void sendCanKpMessage(final Messenger client,  int PGN, byte[] body, int dlc) {
        // Goes only to zalrarexCanService, even when ftCanService is bound. It uses the class-wide
        // idType (EXTENDED by default).
        if (zalrarexCanService != null && isCanServiceConnected()) {

            Message msg = Message.obtain(null, ZalrarexCanService.MSG_SEND_MESSAGE);

            CanMessage canMessage = new CanMessage(419375876, 8,body);
            if (idType == IdTypes.STANDARD) {
                canMessage.setFlag(CanMessage.MessageFlags.STANDARD_ID);
            } else {
                canMessage.setFlag(CanMessage.MessageFlags.EXTENDED_ID);
            }

            msg.obj = canMessage;
            msg.replyTo = client;
            try {
                // A null messenger drops the frame without error, as in sendCanMessage.
                if (zalrarexCanService.getMessenger() == null) return;
                zalrarexCanService.getMessenger().send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Packs the setpoint as (°C - 204) / 0.2 into byte 0, e.g. 214 gives 50 and anything at or
     * below 204 gives 0. The RTD offset goes in as offset + 100 into byte 1, e.g. -5 gives 95.
     * Facing PSI goes little-endian into bytes 2-3, coach level into byte 4, and two flag bits
     * into byte 5. Each one-byte field keeps only its low 8 bits.
     */
    public void sendHeaterTemp(final Messenger client, int heaterTempC, int rtdOffset, int facingPsi, int coachLevel, int ukMachine, boolean isUKspecification) {
		if (isCanServiceConnected()) {
			byte[] body = new byte[8];
            byte[] bodyBegin = new byte[4];

			body[0] = getUnsignedByte(heaterTempC, 204, 0.2);
			body[1] = getUnsignedByte(rtdOffset, -100, 1);
			bodyBegin = getUnsignedWord(facingPsi, 0, 1);
			body[2] = bodyBegin[0];
			body[3] = bodyBegin[1];
			body[4] = getUnsignedByte(coachLevel, 0, 1);
			// Bit 0 is set only when ukMachine is exactly 1, and bit 1 by isUKspecification;
			// sendKnownParameters passes fusionCalc.isUKSpecification() for bit 0 and the "UGSI"
			// flag for bit 1.
			if (ukMachine == 1) body[5] = (byte) 1;
			if (isUKspecification) body[5] |= 2;

			sendCanMessage(client, new CanMessage(419377696, 8, body));
		}
	}
	/**
	 * Pulses byte 0 to 1 between two all-zero frames with unlatchDelay between frames, so the call
	 * blocks about 120 ms. The abort, start, silence and hard-abort requests below follow the same
	 * three-frame pattern.
	 */
	public void sendMeasureDragRequest(final Messenger client) {
		if (isCanServiceConnected()) {
			byte[] body = new byte[8];
            sendCanMessage(client, new CanMessage(419377952, 8, body));
            ScUtils.sleep(unlatchDelay);
			body[0] = (byte) 1;
            sendCanMessage(client, new CanMessage(419377952, 8, body));
            ScUtils.sleep(unlatchDelay);
			body = new byte[8];
            sendCanMessage(client, new CanMessage(419377952, 8, body));
		}
	}
	/**
	 * Shares its frame id with sendAbortFusionRequest; byte 0 is 1 here and 3 there.
	 */
	public void sendAbortDragRequest(final Messenger client) {
		if (isCanServiceConnected()) {
			byte[] body = new byte[8];
            sendCanMessage(client, new CanMessage(419379488, 8, body));
            ScUtils.sleep(unlatchDelay);
			body[0] = (byte) 1;
            sendCanMessage(client, new CanMessage(419379488, 8, body));
            ScUtils.sleep(unlatchDelay);
			body = new byte[8];
            sendCanMessage(client, new CanMessage(419379488, 8, body));
		}
	}
    public void sendAbortFusionRequest(final Messenger client) {
        if (isCanServiceConnected()) {
            byte[] body = new byte[8];
            sendCanMessage(client, new CanMessage(419379488, 8, body));
            ScUtils.sleep(unlatchDelay);
            body[0] = (byte) 3;
            sendCanMessage(client, new CanMessage(419379488, 8, body));
            ScUtils.sleep(unlatchDelay);
            body = new byte[8];
            sendCanMessage(client, new CanMessage(419379488, 8, body));
        }
    }
    public void sendStartFusionRequest(final Messenger client) {
        if (isCanServiceConnected()) {
            byte[] body = new byte[8];
            sendCanMessage(client, new CanMessage(419379744, 8, body));
            ScUtils.sleep(unlatchDelay);
            body[0] = (byte) 1;
            sendCanMessage(client, new CanMessage(419379744, 8, body));
            ScUtils.sleep(unlatchDelay);
            body = new byte[8];
            sendCanMessage(client, new CanMessage(419379744, 8, body));
        }
    }
    public void sendSilenceAlarmRequest(final Messenger client) {
        if (isCanServiceConnected()) {
            byte[] body = new byte[8];
            sendCanMessage(client, new CanMessage(419378464, 8, body));
            ScUtils.sleep(unlatchDelay);
            body[0] = (byte) 1;
            sendCanMessage(client, new CanMessage(419378464, 8, body));
            ScUtils.sleep(unlatchDelay);
            body = new byte[8];
            sendCanMessage(client, new CanMessage(419378464, 8, body));
        }
    }
    /**
     * After the pulse this also sets the two AppState debug flags, to true and false.
     */
    public void sendHardAbortRequest(final Messenger client) {
        if (isCanServiceConnected()) {
            byte[] body = new byte[8];
            sendCanMessage(client, new CanMessage(419378208, 8, body));
            ScUtils.sleep(unlatchDelay);
            body[0] = (byte) 1;
            sendCanMessage(client, new CanMessage(419378208, 8, body));
            ScUtils.sleep(unlatchDelay);
            body = new byte[8];
            sendCanMessage(client, new CanMessage(419378208, 8, body));
            AppState.setFlagDebug(true);
            AppState.setFlagDebug2(false);
        }
    }
	/**
	 * Four little-endian 16-bit fields fill the body: fuse PSI, fuse seconds, cool PSI and cool
	 * seconds; for example fusePsi 1500 gives DC 05. The requested values are stored in
	 * carriageState only when a CAN service is connected.
	 */
	public void sendFuseCoolParameters(final Messenger client, int fusePsi, int fuseSec, int coolPsi, int coolSec) {
		if (isCanServiceConnected()) {
            byte[] body = new byte[8];
            byte[] bodyBegin = new byte[4];
            byte[] bodyEnd = new byte[4];

			bodyBegin = getUnsignedWord(fusePsi, 0, 1);
            body[0] = bodyBegin[0];
			body[1] = bodyBegin[1];
            bodyEnd = getUnsignedWord(fuseSec, 0, 1);
			body[2] = bodyEnd[0];
			body[3] = bodyEnd[1];

            bodyBegin = getUnsignedWord(coolPsi, 0, 1);
			body[4] = bodyBegin[0];
			body[5] = bodyBegin[1];
            bodyEnd = getUnsignedWord(coolSec, 0, 1);
			body[6] = bodyEnd[0];
			body[7] = bodyEnd[1];

            sendCanMessage(client, new CanMessage(419370528, 8, body));
            // remember the requested values
            carriageState.setRequestedFusePsi(fusePsi);
            carriageState.setRequestedFuseSec(fuseSec);
            carriageState.setRequestedCoolPsi(coolPsi);
            carriageState.setRequestedCoolSec(coolSec);
		}
	}
	/**
	 * Bytes 0-1 hold bead PSI, bytes 2-3 bead seconds, byte 4 the displacement in steps of 0.025
	 * (0.5 gives 20), and bytes 5-6 soak seconds; byte 7 stays 0. A displacement that needs more
	 * than 255 steps keeps only its low 8 bits.
	 */
	public void sendHeatSoakParameters(final Messenger client, int beadPsi, int beadSec, double beadDisplacement, int soakSec) {
		if (isCanServiceConnected()) {
            byte[] body = new byte[8];
            byte[] bodyBegin = new byte[4];
            byte[] bodyMid = new byte[4];

			bodyBegin = getUnsignedWord(beadPsi, 0, 1);
            body[0] = bodyBegin[0];
			body[1] = bodyBegin[1];

            bodyMid = getUnsignedWord(beadSec, 0, 1);
			body[2] = bodyMid[0];
			body[3] = bodyMid[1];

			body[4] = getUnsignedByte(beadDisplacement, 0, .025);

			bodyMid = getUnsignedWord(soakSec, 0, 1);
			body[5] = bodyMid[0];
			body[6] = bodyMid[1];

            sendCanMessage(client, new CanMessage(419370272, 8, body));
            // remember the requested values
            carriageState.setRequestedBeadPsi(beadPsi);
            carriageState.setRequestedBeadSec(beadSec);
            carriageState.setRequestedBeadDisplacement(beadDisplacement);
            carriageState.setRequestedSoakSec(soakSec);
		}
	}
	/**
	 * The open/close time goes in a single byte, so only 0 to 255 s are distinct.
	 */
	public void sendOpenCloseParameters(final Messenger client, int ocTime) {
		if (isCanServiceConnected()) {
            byte[] body = new byte[8];

			body[0] = getUnsignedByte(ocTime, 0, 1);

			sendCanMessage(client, new CanMessage(419379232, 8, body));
            carriageState.setRequestedOcTime(ocTime);
		}
	}

	/**
	 * Sends the full set only for a fusion-type calculation: heater, open/close, fuse/cool, then
	 * heat/soak, 10 ms apart, and for the "UGSI" spec a three-jaw frame with five-second mode off.
	 * Null params, or a null or non-fusion calc, send nothing.
	 */
	private void sendKnownParameters(CbFusionParameters params) {
        if (isCanServiceConnected()) {
            if (params != null && params.fusionCalc != null && params.fusionCalc.isFusionType()) {
                boolean beadOverFusion = false;
                if (params.fusionCalc.getSpecName().equals("UGSI")) {
                    beadOverFusion = true;
                }
                sendHeaterTemp(null, params.setPointC, params.rtdOffset, params.facePsi, params.coachLevel, params.fusionCalc.isUKSpecification() ? 1 : 0, beadOverFusion);
                ScUtils.sleep(10);
                sendOpenCloseParameters(null, params.ocTime);
                ScUtils.sleep(10);
                sendFuseCoolParameters(null, params.fusePsi, params.fuseSec, params.coolPsi, params.coolSec);
                ScUtils.sleep(10);
                sendHeatSoakParameters(null, params.beadPsi, params.beadSec, params.beadDisplacement, params.soakSec);
                ScUtils.sleep(10);
                if (beadOverFusion) requestThreeJawConfig(null, false);
            }
        }
	}

    /**
     * canBroadcastTimer calls this every second once the machine is live. Each call builds a new
     * FusionCalc and re-reads AppPrefs, so a changed preference is sent within about a second.
     */
    public void sendKnownParameters() {
        if (isCanServiceConnected()) {
            CbFusionParameters params = getKnownParameters();
            sendKnownParameters(params);
        }
    }

    private FusionCalc fusionCalc = null;
    private long fusionCalcTime = 0;
    /**
     * If the FusionCalc constructor fails, the field stays null; the result is a holder with every
     * field at its default, and sendKnownParameters sends nothing for it.
     */
    public CbFusionParameters getKnownParameters() {
        fusionCalc = null;
        fusionCalcTime = System.currentTimeMillis();
        try {
            fusionCalc = new FusionCalc();
        } catch (Exception e) {}
        return getKnownParameters(fusionCalc);
    }

    /**
     * For a fusion-type calc this derives the machine setpoints; otherwise it returns an empty
     * holder with fusionCalc null. A failure inside the try leaves setPointC, rtdOffset and
     * facePsi all at 0, because the three are assigned together at its end; failures in the later
     * lookups propagate to the caller.
     */
    public CbFusionParameters getKnownParameters(FusionCalc fusionCalc) {
        CbFusionParameters params = new CbFusionParameters();
        if (fusionCalc != null && fusionCalc.isFusionType()) {

            int pressure, heaterTemp, openCloseTime, fusePsi, coolPsi, rtdOffset, fuseSec, coolSec, beadPsi, soakSec;
            int minHeaterTemp, maxHeaterTemp;
            double beadSize;
            double beadDisplacement;

            params.fusionCalc = fusionCalc;
            try {
                BigDecimal rtdOffsetTemp = fusionCalc.getRtdOffsetC();
                if (rtdOffsetTemp == null) {
                    rtdOffsetTemp = BigDecimal.ZERO;
                }
                rtdOffset = rtdOffsetTemp.intValue();

                pressure = AppPrefs.getFacingPressurePSI().intValue();

                minHeaterTemp = fusionCalc.getMinTemperatureC().intValue();
                maxHeaterTemp = fusionCalc.getMaxTemperatureC().intValue();
                // The default setpoint is the midpoint of the spec range, clamped to 204..232 °C:
                // min 204 and max 232 give 28 / 2 + 204 = 218. Integer division drops the half
                // degree of an odd range.
                heaterTemp = ((maxHeaterTemp - minHeaterTemp) / 2) + minHeaterTemp;
                if (heaterTemp < 204) heaterTemp = 204;
                if (heaterTemp > 232) heaterTemp = 232;

                // Facing pressure is clamped to 0..3000 PSI before it is packed into a 16-bit
                // field.
                if (pressure < 0) pressure = 0;
                if (pressure > 3000) pressure = 3000;

                // The user's setpoint in °F, converted to °C, replaces the midpoint only when it
                // lies inside the spec range; for example 425 °F is about 218.3 °C and is used as
                // 218. This replacement is not clamped to 204..232.
                BigDecimal heatertemp = UnitConversion.temp("F", "C", BigDecimal.valueOf(AppPrefs.getIseriesSetPointF(fusionCalc)));
                int heaterTemp1 = heatertemp.intValue();
                if (heaterTemp1 >= minHeaterTemp && heaterTemp1 <= maxHeaterTemp) {
                    heaterTemp = heaterTemp1;
                }

                params.setPointC = heaterTemp;
                params.rtdOffset = rtdOffset;
                params.facePsi = pressure;

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Recommended times arrive as strings and ScUtils.getSecondsFromTimeString turns them
            // into whole seconds.
            openCloseTime = ScUtils.getSecondsFromTimeString(fusionCalc.getRecOpenCloseTime());
            params.ocTime = openCloseTime;

            fusePsi = fusionCalc.getRecFusePsi().intValue();
            coolPsi = fusionCalc.getRecCoolPsi().intValue();
            fuseSec = ScUtils.getSecondsFromTimeString(fusionCalc.getRecFuseTime());
            coolSec = ScUtils.getSecondsFromTimeString(fusionCalc.getRecCoolTime());

            params.fusePsi = fusePsi;
            params.fuseSec = fuseSec;
            params.coolPsi = coolPsi;
            params.coolSec = coolSec;

            beadPsi = fusionCalc.getRecBeadPsi().intValue();
            soakSec = fusionCalc.getRecSoakTimeAutoFusion().intValue();
            beadSize = fusionCalc.getRecT1BeadSizeAutoFusion();
            beadDisplacement = PipeUtils.getDisplacementForBeadSize(beadSize, fusionCalc.getPipeSize());

            params.beadPsi = beadPsi;
            // Bead time is always sent as 0.
            params.beadSec = 0;
            params.beadDisplacement = beadDisplacement;
            params.t1BeadSize = beadSize;
            params.soakSec = soakSec;
            params.coachLevel = AppPrefs.getCoachLevel();
        }
        return params;
    }

	// pushes an intent through the Android broadcast mechanism
	private void sendBroadcast(Intent intent) {
        // Drops the intent when context is null, and prints rather than throws any failure, so a
        // broadcast never interrupts the caller.
        try {
            if (context != null && intent != null) {
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * Default path for the machine commands, always with an extended id.
     */
    private void sendCanMessage(Messenger client, CanMessage message) {
        sendCanMessage(client, message, IdTypes.EXTENDED);
    }

    /**
     * Used by the RIL transmit callback, which reports the id type as a boolean.
     */
    private void sendCanMessage(Messenger client, CanMessage message, boolean extendedId) {
        if (extendedId) {
            sendCanMessage(client, message, IdTypes.EXTENDED);
        } else {
            sendCanMessage(client, message, IdTypes.STANDARD);
        }
    }
    /**
     * Routes to ftCanService when it is bound, otherwise to zalrarexCanService. With neither, or
     * with a null messenger, the frame is dropped without error. A RemoteException is printed, not
     * thrown, so callers cannot tell that a frame was lost.
     */
    private void sendCanMessage(final Messenger client, CanMessage message, IdTypes idType) {
        // The flag is set on the caller's message object itself.
        if (idType == IdTypes.STANDARD) {
            message.setFlag(CanMessage.MessageFlags.STANDARD_ID);
        } else {
            message.setFlag(CanMessage.MessageFlags.EXTENDED_ID);
        }
		try {
            if (ftCanService != null) {
                // what 74 is the FT frame-send code; the Zalrarex path below uses 4.
                Message msg = Message.obtain(ftCanService.getCanClientHandler(), FtCanService.MSG_SEND_MESSAGE);

                msg.obj = message;
                msg.replyTo = client;
                if (ftCanService.getMessenger() == null) return;
                ftCanService.getMessenger().send(msg);

            } else if (zalrarexCanService != null) {
                Message msg = Message.obtain(null, ZalrarexCanService.MSG_SEND_MESSAGE);

                msg.obj = message;
                msg.replyTo = client;
                if (zalrarexCanService.getMessenger() == null) return;
                zalrarexCanService.getMessenger().send(msg);
            }
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


	/**
	 * The four sendCbLoggerMessage overloads differ only in message code and payload: carriage
	 * state, vehicle state, a raw CAN message or a string. All four do nothing while the logger is
	 * unbound or its messenger is null.
	 */
	public void sendCbLoggerMessage(Messenger client, CarriageState carriageState) {
		try {
            if (cbLoggerService != null) {
                Message msg = Message.obtain(cbLoggerService.getCbLoggerClientHandler(), CbLoggerService.MSG_SEND_CARRIAGE_STATE);
                msg.obj = carriageState;
                msg.replyTo = client;
                if (cbLoggerService.getMessenger() == null) return;
                cbLoggerService.getMessenger().send(msg);
            }
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

    /**
     * The four BLE requests carry no payload, only a message code and the reply messenger, and
     * send nothing while HighlandEfService is unbound or has no messenger.
     */
    public void requestScrapedVerified(Messenger client) {
        try {
            if (highlandEfService != null) {
                Message response = Message.obtain(highlandEfService.getHighlandEfClientHandler(), HighlandEfService.MSG_SCRAPED_VERIFIED);
                response.replyTo = client;
                if (highlandEfService.getMessenger() == null) return;
                highlandEfService.getMessenger().send(response);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void requestRefreshWelder(Messenger client) {
        try {
            if (highlandEfService != null) {
                Message response = Message.obtain(highlandEfService.getHighlandEfClientHandler(), HighlandEfService.MSG_REFRESH_WELDER);
                response.replyTo = client;
                if (highlandEfService.getMessenger() == null) return;
                highlandEfService.getMessenger().send(response);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void requestStartHighlandWeld(Messenger client) {
        try {
            if (highlandEfService != null) {
                Message response = Message.obtain(highlandEfService.getHighlandEfClientHandler(), HighlandEfService.MSG_START_WELD);
                response.replyTo = client;
                if (highlandEfService.getMessenger() == null) return;
                highlandEfService.getMessenger().send(response);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void requestStopHighlandWeld(Messenger client) {
        try {
            if (highlandEfService != null) {
                Message response = Message.obtain(highlandEfService.getHighlandEfClientHandler(), HighlandEfService.MSG_STOP_WELD);
                response.replyTo = client;
                if (highlandEfService.getMessenger() == null) return;
                highlandEfService.getMessenger().send(response);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void sendCbLoggerMessage(Messenger client, VehicleState vehicleState) {
		try {
            if (cbLoggerService != null) {
                Message msg = Message.obtain(cbLoggerService.getCbLoggerClientHandler(), CbLoggerService.MSG_SEND_VEHICLE_STATE);
                msg.obj = vehicleState;
                msg.replyTo = client;
                if (cbLoggerService.getMessenger() == null) return;
                cbLoggerService.getMessenger().send(msg);
            }
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void sendCbLoggerMessage(Messenger client, CanMessage message) {
		try {
            if (cbLoggerService != null) {
                Message msg = Message.obtain(cbLoggerService.getCbLoggerClientHandler(), CbLoggerService.MSG_SEND_MESSAGE);
                msg.obj = message;
                msg.replyTo = client;
                if (cbLoggerService.getMessenger() == null) return;
                cbLoggerService.getMessenger().send(msg);
            }
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

    public void sendCbLoggerMessage(Messenger client, String value) {
		try {
            if (cbLoggerService != null) {
                Message msg = Message.obtain(cbLoggerService.getCbLoggerClientHandler(), CbLoggerService.MSG_SEND_STRING_MESSAGE);
                msg.obj = value;
                msg.replyTo = client;
                if (cbLoggerService.getMessenger() == null) return;
                cbLoggerService.getMessenger().send(msg);
            }
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// The worker thread is made on the first connection. A later connection reuses it and
	// unregisters its messenger, which the caller then registers with the new service.
	private void prepareWorkerThread() {
		// Example: FT binds first and creates the worker, which registerClient attaches to FT.
		// When Zalrarex binds later, the worker is unregistered from FT, the connected service
		// first in order, and registerClient attaches it to FT again, so it stays on a single
		// transport.
		if (mWorkerThread == null) {
			mWorkerThread = new CbWorkerThread(com.renviren.datalogger6.genx.CbManager.this);
			mWorkerThread.start();
			mWorkerThread.prepareHandler();
		} else {
			unRegisterClient(mWorkerThread.getmMessenger());
		}
	}

	/**
	 * Only FtCanService accepts HmCanData frames; while it is unbound the frame is dropped.
	 */
	private void sendCanFrame(final Messenger client, HmCanData data) {
		try {
            if (ftCanService != null) {
                Message msg = Message.obtain(ftCanService.getCanClientHandler(), FtCanService.MSG_SEND_CANFRAME);

                msg.obj = data;
                msg.replyTo = client;
                if (ftCanService.getMessenger() == null) return;
                ftCanService.getMessenger().send(msg);
            }
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The payload is the command string pressure, sent with no target handler.
	 */
	private void sendSerialPressureRequest(final Messenger client) {
		try {
            if (usbSerialService != null) {
                Message msg = Message.obtain(null, UsbSerialService.MSG_SEND_MESSAGE);

                msg.obj = "pressure";
                msg.replyTo = client;
                if (usbSerialService.getMessenger() == null) return;
                usbSerialService.getMessenger().send(msg);
            }
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


	/***********************************************************
	** Hydac sensor configuration messages
	***********************************************************/
    public void sendResetFactoryDefaults(final Messenger client) {
        // Four commands go out on the configuration id from getHydacPgn: open edit session, load
        // defaults, save, boot. Each writes a command index in byte 0, 1 in byte 1 and four tag
        // bytes in 4-7. The 500 ms pauses make the call block about 1.5 s. The other configuration
        // writers open and close with the same edit, save and boot frames.
        if (isCanServiceConnected()) {
            int pgn = getHydacPgn();

            // open edit session
            byte[] body = new byte[8];
            body[0] = getUnsignedByte(101, 0, 1);
            body[1] = getUnsignedByte(1, 0, 1);
            body[4] = getUnsignedByte(101, 0, 1);
            body[5] = getUnsignedByte(100, 0, 1);
            body[6] = getUnsignedByte(105, 0, 1);
            body[7] = getUnsignedByte(116, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            ScUtils.sleep(500);

            // load factory defaults
            body = new byte[8];
            body[0] = getUnsignedByte(103, 0, 1);
            body[1] = getUnsignedByte(1, 0, 1);
            body[4] = getUnsignedByte(108, 0, 1);
            body[5] = getUnsignedByte(111, 0, 1);
            body[6] = getUnsignedByte(97, 0, 1);
            body[7] = getUnsignedByte(100, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            ScUtils.sleep(500);

            // save config
            body = new byte[8];
            body[0] = getUnsignedByte(102, 0, 1);
            body[1] = getUnsignedByte(1, 0, 1);
            body[4] = getUnsignedByte(115, 0, 1);
            body[5] = getUnsignedByte(97, 0, 1);
            body[6] = getUnsignedByte(118, 0, 1);
            body[7] = getUnsignedByte(101, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            ScUtils.sleep(500);

            // boot on
            body = new byte[8];
            body[0] = getUnsignedByte(104, 0, 1);
            body[1] = getUnsignedByte(1, 0, 1);
            body[4] = getUnsignedByte(98, 0, 1);
            body[5] = getUnsignedByte(111, 0, 1);
            body[6] = getUnsignedByte(111, 0, 1);
            body[7] = getUnsignedByte(116, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
        }
    }

    /**
     * Opens an edit session; writes the year and day fields when calDate is given; writes indexes
     * 33 and 34 as signed 32-bit values and index 13 as 0; then saves and boots. Indexes 15, 14
     * and 12 are the ones sendRequestHydacCalibrationDate reads back. Pauses are 20 ms, and 500 ms
     * after the save.
     */
    public void sendHydacCalibrationData(final Messenger client, Date calDate, int offset) {
        if (isCanServiceConnected()) {
            int pgn = getHydacPgn();

            // open edit session
            byte[] body = new byte[8];
            body[0] = getUnsignedByte(101, 0, 1);
            body[1] = getUnsignedByte(1, 0, 1);
            body[4] = getUnsignedByte(101, 0, 1);
            body[5] = getUnsignedByte(100, 0, 1);
            body[6] = getUnsignedByte(105, 0, 1);
            body[7] = getUnsignedByte(116, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            ScUtils.sleep(20);

            if (calDate != null) {
                int calYear = Integer.valueOf(DateUtils.getJulianYearFromDate(calDate));
                int calDays = Integer.valueOf(DateUtils.getJulianDaysFromDate(calDate));
                // Example: a day count of 300 is sent as 255 in index 14 and 45 in index 12; a
                // count of 100 is sent as 100 and 0.
                int calDaysPart2;
                // days beyond 255 go into the second day field
                if (calDays > 255) {
                    calDaysPart2 = calDays - 255;
                    calDays = 255;
                } else {
                    calDaysPart2 = 0;
                }

                body = new byte[8];
                body[0] = getUnsignedByte(15, 0, 1);
                body[1] = getUnsignedByte(1, 0, 1);
                body[4] = getUnsignedByte(calYear, 0, 1);
                sendCanMessage(client, new CanMessage(pgn, 8, body));
                ScUtils.sleep(20);

                body = new byte[8];
                body[0] = getUnsignedByte(14, 0, 1);
                body[1] = getUnsignedByte(1, 0, 1);
                body[4] = getUnsignedByte(calDays, 0, 1);
                sendCanMessage(client, new CanMessage(pgn, 8, body));
                ScUtils.sleep(20);

                body = new byte[8];
                body[0] = getUnsignedByte(12, 0, 1);
                body[1] = getUnsignedByte(1, 0, 1);
                body[4] = getUnsignedByte(calDaysPart2, 0, 1);
                sendCanMessage(client, new CanMessage(pgn, 8, body));
                ScUtils.sleep(20);
            }

            byte[] value;

            body = new byte[8];
            body[0] = getUnsignedByte(33, 0, 1);
            body[1] = getUnsignedByte(1, 0, 1);
            // Index 33 always gets 500, packed little-endian as F4 01 00 00.
            value = getSignedInt(500, 0, 1);
            body[4] = value[0];
            body[5] = value[1];
            body[6] = value[2];
            body[7] = value[3];
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            ScUtils.sleep(20);

            body = new byte[8];
            body[0] = getUnsignedByte(34, 0, 1);
            body[1] = getUnsignedByte(1, 0, 1);
            // Index 34 gets offset * 500: offset 2 gives 1000 (E8 03 00 00), and offset -1 gives
            // -500, sent in two's complement. takePulse passes 0 after a factory reset.
            value = getSignedInt((int) (offset * 1000 * (500 / 1000.0)), 0, 1);
            body[4] = value[0];
            body[5] = value[1];
            body[6] = value[2];
            body[7] = value[3];
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            ScUtils.sleep(20);

            body = new byte[8];
            body[0] = getUnsignedByte(13, 0, 1);
            body[1] = getUnsignedByte(1, 0, 1);
            body[4] = getUnsignedByte(0, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            ScUtils.sleep(20);

            // save config
            body = new byte[8];
            body[0] = getUnsignedByte(102, 0, 1);
            body[1] = getUnsignedByte(1, 0, 1);
            body[4] = getUnsignedByte(115, 0, 1);
            body[5] = getUnsignedByte(97, 0, 1);
            body[6] = getUnsignedByte(118, 0, 1);
            body[7] = getUnsignedByte(101, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            ScUtils.sleep(500);

            // boot on
            body = new byte[8];
            body[0] = getUnsignedByte(104, 0, 1);
            body[1] = getUnsignedByte(1, 0, 1);
            body[4] = getUnsignedByte(98, 0, 1);
            body[5] = getUnsignedByte(111, 0, 1);
            body[6] = getUnsignedByte(111, 0, 1);
            body[7] = getUnsignedByte(116, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
        }
    }

    /**
     * Reuses one body, changing only byte 0, and sends eight read requests back to back with no
     * pauses.
     */
    public void sendRequestHydacPressureData(final Messenger client) {
        if (isCanServiceConnected()) {
            int pgn = getHydacPgn();
            byte[] body = new byte[8];
            body[0] = getUnsignedByte(31, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(32, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(33, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(34, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(35, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(36, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(51, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(52, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
        }
    }

    /**
     * Reads the three date indexes that sendHydacCalibrationData writes.
     */
    public void sendRequestHydacCalibrationDate(final Messenger client) {
        if (isCanServiceConnected()) {
            int pgn = getHydacPgn();
            byte[] body = new byte[8];
            body[0] = getUnsignedByte(15, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body = new byte[8];
            body[0] = getUnsignedByte(14, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body = new byte[8];
            body[0] = getUnsignedByte(12, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
        }
    }

    /**
     * Sends seventeen read requests back to back, covering the address index 1, rate index 21,
     * indexes 31 to 34 and the date indexes. takePulse repeats it on live ticks until a serial
     * number and a calibration date are known, and both ResetHydac threads call it when they
     * finish.
     */
    public void sendRequestHydacDeviceInfo(final Messenger client) {
        if (isCanServiceConnected()) {
            int pgn = getHydacPgn();
            byte[] body = new byte[8];
            body[0] = getUnsignedByte(0, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(1, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(2, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(3, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(4, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(5, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(6, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(7, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(21, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(31, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(32, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(33, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body[0] = getUnsignedByte(34, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body = new byte[8];
            body[0] = getUnsignedByte(15, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body = new byte[8];
            body[0] = getUnsignedByte(14, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body = new byte[8];
            body[0] = getUnsignedByte(12, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            body = new byte[8];
            body[0] = getUnsignedByte(13, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
        }
    }

    /**
     * Sends only the index 0 read request.
     */
    public void sendRequestHydacProfile(final Messenger client) {
        if (isCanServiceConnected()) {
            int pgn = getHydacPgn();
            byte[] body = new byte[8];
            body[0] = getUnsignedByte(0, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
        }
    }

    /**
     * Chooses the configuration id from the sensor source address: 77 selects the first id, and
     * any other address the second.
     */
    private int getHydacPgn() {
        return AppState.getCanSensorSA() == 77 ? 418336032 : 418316576;
    }


	// Registers Messengers in services
    private void registerClient(Messenger client){

        // Registers the worker thread's messenger with one transport only, preferring FT, then
        // Zalrarex, then serial. The logger is registered only on the FT path.
        Message msg;

        try{
            if (ftCanService != null) {
                msg = Message.obtain(null, FtCanService.MSG_REGISTER_CLIENT);
                msg.replyTo = client;
                if (ftCanService.getMessenger() != null) {
                    ftCanService.getMessenger().send(msg);
                }

                if(cbLoggerService != null){
                    msg = Message.obtain(null, CbLoggerService.MSG_REGISTER_CLIENT);
                    msg.replyTo = client;
                    if (cbLoggerService.getMessenger() == null) return;
                    cbLoggerService.getMessenger().send(msg);
                }
            } else if (zalrarexCanService != null) {
                msg = Message.obtain(null, ZalrarexCanService.MSG_REGISTER_CLIENT);
                msg.replyTo = client;
                if (zalrarexCanService.getMessenger() == null) return;
                zalrarexCanService.getMessenger().send(msg);
            } else if (usbSerialService != null) {
                msg = Message.obtain(null, UsbSerialService.MSG_REGISTER_CLIENT);
                msg.replyTo = client;
                if (usbSerialService.getMessenger() == null) return;
                usbSerialService.getMessenger().send(msg);
            }
        }
        catch(RemoteException e){
            e.printStackTrace();
        }

    }


    // Unregisters Messengers in devices classes
    private void unRegisterClient(Messenger client) {
		// Unlike registerClient, each branch also requires the service's static SERVICE_CONNECTED
		// flag. It uses the same FT, Zalrarex, serial order and never unregisters from the logger.
		Message msg;
		try {
            if (ftCanService != null && FtCanService.SERVICE_CONNECTED == true) {
                msg = Message.obtain(null, FtCanService.MSG_UNREGISTER_CLIENT);
                msg.replyTo = client;
                if (ftCanService.getMessenger() == null) return;
                ftCanService.getMessenger().send(msg);
            } else if (zalrarexCanService != null && ZalrarexCanService.SERVICE_CONNECTED == true) {
                msg = Message.obtain(null, ZalrarexCanService.MSG_UNREGISTER_CLIENT);
                msg.replyTo = client;
                if (zalrarexCanService.getMessenger() == null) return;
                zalrarexCanService.getMessenger().send(msg);
            } else if (usbSerialService != null && UsbSerialService.SERVICE_CONNECTED == true) {
                msg = Message.obtain(null, UsbSerialService.MSG_UNREGISTER_CLIENT);
                msg.replyTo = client;
                if (usbSerialService.getMessenger() == null) return;
                usbSerialService.getMessenger().send(msg);
            }
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int getFtBaudRate() {
		// Returns 0 unless FT is preferred and bound.
		if (AppState.preferFtCanbus() && ftCanService != null) {
			return ftCanService.getFoundBaud();
		}
		return 0;
	}

	/**
	 * Writes the configuration, part number and serial records three times, with 20 ms between
	 * rounds. CCM and VCM types use different frame sets; any other type sends nothing but still
	 * waits. Each string chunk costs 30 ms, so a CCM round with both serials takes about 600 ms.
	 */
	public void writeEcuNVData(SoftwareVersion softwareVersion, String serial, String mmiSerial) {
		int n = 3;
        int major = softwareVersion.getEcuMajor();
        int minor = softwareVersion.getEcuMinor();
        int type = softwareVersion.getModelCode();
		for (int i = 0; i < n; ++i) {
			if (softwareVersion.getEcuType().equals(UpdateWebService.CCM_TYPE)) {

				this.sendCCMConfig(null, major, minor, type);
				this.sendCCMPartno(null, softwareVersion.getFwPartno());
				if (serial != null) this.sendCCMSerial(null, serial);
				if (mmiSerial != null) this.sendMmiCarriageSerial(null, mmiSerial);

			} else if (softwareVersion.getEcuType().equals(UpdateWebService.VCM_TYPE)) {

				this.sendVCMConfig(null, major, minor, type);
				this.sendVCMPartno(null, softwareVersion.getFwPartno());
				if (serial != null) this.sendVCMSerial(null, serial);
				if (mmiSerial != null) this.sendMmiVehicleSerial(null, mmiSerial);

			}
			ScUtils.sleep(20);
		}
	}


	/**
	 * Resets the flash state and stores the serials for the NV write that follows a successful
	 * flash, then flashes on a thread named ecuflash, the name notifyOfThreadComplete checks for.
	 */
	public void initiateEcuFlash(String realPath, SoftwareVersion softwareVersion, String serial, String mmiSerial) {
		this.flashActive = true;
		this.flashError = false;
		this.flashProgress = 0;
		this.foundSoftwareVersion = softwareVersion;
		this.flashSerial = serial;
		this.flashMmiSerial = mmiSerial;

        NotifyingThread thread = new EcuFlashThread(realPath, softwareVersion);
        thread.setName("ecuflash");
        thread.addListener(this);
        thread.start();
    }
	
	@Override
	public void notifyOfThreadComplete(final Thread thread) {
		
		// Blocks the calling thread until the flash ends, that is until flashActive is cleared or
		// flashError is set. Wake-ups come from the ECU_FLASH_STATE broadcasts sent by the RIL
		// callback and from a timer that fires at once and then every 240 s, so the flags are
		// rechecked even if a broadcast is missed.
		if (thread == null) return;
		
		if (thread.getName().equals("ecuflash")) {
			System.out.println("ecuflash thread ended");
			
			Timer timer = new Timer();
			final Object lock = new Object();
			BroadcastReceiver bReceiver = new BroadcastReceiver() {
			@Override
				public void onReceive(Context context, Intent intent) {
					synchronized (lock) {
						lock.notify();
					}
				}
			};
			
			class Helper extends TimerTask {
			    public void run()
			    {
					synchronized (lock) {
						lock.notify();
					}
			    }
			}
			Helper h = new Helper();
			
			IntentFilter cFilter = new IntentFilter();
			cFilter.addAction(CbManager.ECU_FLASH_STATE);
			AppUtils.registerReceiverOnce(App.getContext(), bReceiver, cFilter);
			
			// A notify that comes before the wait begins is lost; the loop then waits for the next
			// broadcast or the next 240 s tick.
			timer.scheduleAtFixedRate(h, new Date(), 240000);
			
			System.out.println("waiting ecuflash complete");
			synchronized (lock) {
				while (flashActive && !flashError) {
					try {
						lock.wait();
					} catch (InterruptedException e1) {}
				}
			}
			try {
				h.cancel();
				timer.cancel();
				timer.purge();
				AppUtils.unregisterReceiver(App.getContext(), bReceiver);
			} catch (Exception e) {}

			System.out.println("ecuflash complete");
			
			// Only a clean finish, neither active nor in error, goes on to writeEcuNVData.
			if (flashActive || flashError) return;
			
			writeEcuNVData(this.foundSoftwareVersion, this.flashSerial, this.flashMmiSerial);
		}
	}
	
	/**
	 * Only failure changes the flags here; on success flashActive stays set until the RIL callback
	 * clears it.
	 */
	private class EcuFlashThread extends NotifyingThread {
		
		String realPath;
		SoftwareVersion softwareVersion;
		
		EcuFlashThread(String realPath, SoftwareVersion softwareVersion) {
			this.realPath = realPath;
			this.softwareVersion = softwareVersion;
		}
		
		@Override
		public void doRun() {
			if (!flashEcu(realPath, softwareVersion)) {
				flashActive = false;
				flashError = true;
			}
		}
	}
	
	/**
	 * Returns false for a null ECU type (intValue throws and the exception is caught), for a
	 * missing image file and for any other exception. All three callbacks are installed before
	 * ril.Flash() runs.
	 */
	private boolean flashEcu(String realPath, SoftwareVersion softwareVersion) {
		try {
            softwareVersion.getEcuType().intValue();
            File imageFile = new File(realPath);
			if (!imageFile.exists()) return false;
			
			ril = new RIL(imageFile.getAbsolutePath(), flashBitrate);
			
			createCANRxCallback();
			createCANTxCallback();
			createRILNotifyCallback(softwareVersion);
			
			ril.Flash();
	        
	        return true;
			
		} catch (Exception  e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * The flash counts as active until percent reaches 100 and the state is FINISHED; CANCELLED
	 * marks an error and ends it. Example: 100 percent with FINISHED leaves both flags false, and
	 * the waiting thread writes the NV data; 100 percent in any other state keeps the flash
	 * active. Every update broadcasts ECU_FLASH_STATE to wake that waiter.
	 */
	private void createRILNotifyCallback(SoftwareVersion softwareVersion) {
		ril.setUserMessage(new RIL.UserMessage() {
			@Override
			public void UserMessage(ReflashState state, int percent, String msg) {
				
				currentRILState = state;
				flashProgress = percent;
				flashActive = (percent < 100 || currentRILState != ReflashState.FINISHED);
				flashError = (currentRILState == ReflashState.CANCELLED);
				if (flashError) flashActive = false;
				
				// for debugging
				if (!flashError && flashActive) {
					
				}
				
				Intent intent = new Intent(ECU_FLASH_STATE);
	    		context.sendBroadcast(intent);
			}
		});
	}

	/**
	 * Hands each received frame to RIL with its id type; a frame flagged neither standard nor
	 * extended is ignored.
	 */
	private void createCANRxCallback() {
		canRxCallback = new CanMessageListener() {
			@Override
			public void canMessageReceived(CanMessage message) {
				try {
					if (message.getFlags().contains(CanMessage.MessageFlags.EXTENDED_ID)) {
						ril.AcceptProtocolMessage(message.id, true, message.dlc, message.data);
					} else if (message.getFlags().contains(CanMessage.MessageFlags.STANDARD_ID)) {
						ril.AcceptProtocolMessage(message.id, false, message.dlc, message.data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Frames that RIL asks to send go through sendCanMessage with the id type RIL reports.
	 */
	private void createCANTxCallback() {
		ril.setNewProtocolMessage(new RIL.NewProtocolMessage() {
			@Override
			public void TransmitMessage(int id, boolean extended, int dlc, byte[] data) {
				try {
					CanMessage message = new CanMessage(id, dlc, data);
					sendCanMessage(null, message, extended);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Sends the CCM configuration record
	public void sendCCMConfig(final Messenger client, int major, int minor, int type) {
		// Major, minor and model code fill bytes 0-2, one byte each; sendVCMConfig uses the same
		// layout on a different id.
		if (isCanServiceConnected()) {
			byte[] body = new byte[8];

			body[0] = getUnsignedByte(major, 0, 1);
			body[1] = getUnsignedByte(minor, 0, 1);
			body[2] = getUnsignedByte(type, 0, 1);

			sendCanMessage(client, new CanMessage(419396128, 8, body));
		}
	}


	// Sends the CCM part number in 4-byte chunks
	public void sendCCMPartno(final Messenger client, String part_no) {
		// Covers up to 24 characters in six 4-character chunks, each on its own id. A shorter
		// string sends all-zero bodies for the chunks it lacks, and characters past 24 are not
		// sent. Each chunk costs 30 ms.
		if (isCanServiceConnected()) {
            sendDataString(client, 419396384, get4byteChunk(part_no, 0), 4);
            sendDataString(client, 419399456, get4byteChunk(part_no, 4), 4);
            sendDataString(client, 419396640, get4byteChunk(part_no, 8), 4);
            sendDataString(client, 419399712, get4byteChunk(part_no, 12), 4);
            sendDataString(client, 419396896, get4byteChunk(part_no, 16), 4);
            sendDataString(client, 419399968, get4byteChunk(part_no, 20), 4);
        }
    }


	// Sends the CCM serial number in 4-byte chunks
	public void sendCCMSerial(final Messenger client, String serial) {
		// Up to 32 characters in eight 4-character chunks.
		if (isCanServiceConnected()) {
            sendDataString(client, 419397152, get4byteChunk(serial, 0), 4);
			sendDataString(client, 419400224, get4byteChunk(serial, 4), 4);
			sendDataString(client, 419397408, get4byteChunk(serial, 8), 4);
			sendDataString(client, 419400480, get4byteChunk(serial, 12), 4);
			sendDataString(client, 419397664, get4byteChunk(serial, 16), 4);
			sendDataString(client, 419400736, get4byteChunk(serial, 20), 4);
			sendDataString(client, 419397920, get4byteChunk(serial, 24), 4);
			sendDataString(client, 419400992, get4byteChunk(serial, 28), 4);
		}
	}


	/**
	 * Up to 24 characters in six 4-character chunks.
	 */
	public void sendMmiCarriageSerial(final Messenger client, String serial) {
		if (isCanServiceConnected()) {
			sendDataString(client, 419398176, get4byteChunk(serial, 0), 4);
			sendDataString(client, 419401248, get4byteChunk(serial, 4), 4);
			sendDataString(client, 419398432, get4byteChunk(serial, 8), 4);
			sendDataString(client, 419401504, get4byteChunk(serial, 12), 4);
			sendDataString(client, 419415328, get4byteChunk(serial, 16), 4);
			sendDataString(client, 419415584, get4byteChunk(serial, 20), 4);
		}
	}


	// Sends the VCM configuration record
	public void sendVCMConfig(final Messenger client, int major, int minor, int type) {
		if (isCanServiceConnected()) {
			byte[] body = new byte[8];

			body[0] = getUnsignedByte(major, 0, 1);
			body[1] = getUnsignedByte(minor, 0, 1);
			body[2] = getUnsignedByte(type, 0, 1);

			sendCanMessage(client, new CanMessage(419377440, 8, body));
		}
	}


	// Sends the VCM part number in 3-byte chunks
	public void sendVCMPartno(final Messenger client, String part_no) {
		// VCM records use 3-character chunks; the part number covers up to 18 characters.
		if (isCanServiceConnected()) {
            sendDataString(client, 419393824, get3byteChunk(part_no, 0), 3);
            sendDataString(client, 419401760, get3byteChunk(part_no, 3), 3);
            sendDataString(client, 419394080, get3byteChunk(part_no, 6), 3);
            sendDataString(client, 419402016, get3byteChunk(part_no, 9), 3);
            sendDataString(client, 419394336, get3byteChunk(part_no, 12), 3);
            sendDataString(client, 419402272, get3byteChunk(part_no, 15), 3);
        }
    }


	// Sends the VCM serial number in 3-byte chunks
	public void sendVCMSerial(final Messenger client, String serial) {
		// Up to 24 characters in eight 3-character chunks.
		if (isCanServiceConnected()) {
            sendDataString(client, 419394592, get3byteChunk(serial, 0), 3);
            sendDataString(client, 419402528, get3byteChunk(serial, 3), 3);
            sendDataString(client, 419394848, get3byteChunk(serial, 6), 3);
            sendDataString(client, 419402784, get3byteChunk(serial, 9), 3);
            sendDataString(client, 419395104, get3byteChunk(serial, 12), 3);
            sendDataString(client, 419403040, get3byteChunk(serial, 15), 3);
            sendDataString(client, 419395360, get3byteChunk(serial, 18), 3);
            sendDataString(client, 419403296, get3byteChunk(serial, 21), 3);
        }
    }


	/**
	 * Up to 18 characters in six 3-character chunks.
	 */
	public void sendMmiVehicleSerial(final Messenger client, String serial) {
		if (isCanServiceConnected()) {
            sendDataString(client, 419395616, get3byteChunk(serial, 0), 3);
            sendDataString(client, 419418400, get3byteChunk(serial, 3), 3);
            sendDataString(client, 419395872, get3byteChunk(serial, 6), 3);
            sendDataString(client, 419418656, get3byteChunk(serial, 9), 3);
            sendDataString(client, 419417376, get3byteChunk(serial, 12), 3);
            sendDataString(client, 419418912, get3byteChunk(serial, 15), 3);
        }
    }


    /**
     * Sends 1 in byte 0 on its own id.
     */
    public void sendNVMTrigger(final Messenger client) {
        if (isCanServiceConnected()) {
            byte[] body = new byte[8];
            body[0] = (byte) 1;
            sendCanMessage(client, new CanMessage(419399200, 8, body));
        }
    }


	/**
	 * Returns up to three characters starting at _idx, or null once _idx is past the end. Example:
	 * "AB12CD3" gives "AB1" at 0, "2CD" at 3, "3" at 6 and null at 9. A null serial throws;
	 * get4byteChunk below works the same way with four characters.
	 */
	private String get3byteChunk(String serial, int _idx) {
		if (serial.length() > _idx) {
			return serial.substring(_idx, _idx + Math.min(serial.length()-_idx, 3));
		}
		return null;
	}

	private String get4byteChunk(String serial, int _idx) {
        if (serial.length() > _idx) {
            return serial.substring(_idx, _idx + Math.min(serial.length()-_idx, 4));
        }
        return null;
    }

    /**
     * Upper-cases, trims and encodes the chunk with the platform default charset, then copies at
     * most max bytes into an 8-byte body and leaves the rest zero; null becomes an all-zero body.
     * Example: "ab1" with max 4 gives 41 42 31 00. The 30 ms pause applies even when nothing is
     * sent.
     */
    private void sendDataString(Messenger client, int pgn, String s, int max) {
 		if (isCanServiceConnected()) {
            if (s == null) s = "";
 		    byte[] bytes = s.toUpperCase().trim().getBytes();
            byte[] body = new byte[8];
            for (int i = 0; i < max; ++i) {
                if (i < bytes.length) body[i] = bytes[i];
            }
            sendCanMessage(client, new CanMessage(pgn, 8, body));
        }
		ScUtils.sleep(30);
	}



	// Extracts data string from body of a configuration record
	private static String getDataString(byte[] body) {
		// Rebuilds a string from up to 8 bytes, skipping zero bytes rather than stopping at the
		// first one, so a zero in the middle is dropped. Each byte is cast straight to char, so
		// bytes above 0x7F become chars from U+FF80 up.
		final int len = 8;

		StringBuilder c = new StringBuilder();
		for (int i = 0; i < len; ++i) {
            if (i < body.length && body[i] != (char) 0) {
                c.append((char) body[i]);
            }
		}

		return c.toString();
	}


	/**
	 * Computes (value - adjust) / multiplier, raising negatives to 0 and truncating toward zero,
	 * and keeps only the low 8 bits. Example: displacement 0.5 with multiplier 0.025 gives 20.
	 */
	private static byte getUnsignedByte(double value, double adjust, double multiplier) {
		value = value - adjust;
		if (value < 0) value = 0;
		value = value / multiplier;
	    return (byte)((byte)((int)value) & 0xFF);
	}

	/**
	 * The int overload truncates twice, after the subtraction and after the division. Example: 214
	 * with adjust 204 and multiplier 0.2 gives 10, then 50; -5 with adjust -100 gives 95.
	 */
	public static byte getUnsignedByte(int value, double adjust, double multiplier) {
		value = (int) (value - adjust);
		if (value < 0) value = 0;
		value = (int) (value / multiplier);
	    return (byte)((byte)value & 0xFF);
	}


	/**
	 * Packs the adjusted value little-endian and keeps the low two bytes, so 1500 gives DC 05.
	 * Negatives become 0, and values above 65535 lose their upper bits.
	 */
	private static byte[] getUnsignedWord(int value, double adjust, double multiplier) {
		byte[] temp = new byte[4];
		byte[] body = new byte[2];

		value = (int) (value - adjust);
		if (value < 0) value = 0;
		value = (int)(value / multiplier);
		ByteBuffer bb =  ByteBuffer.wrap(temp);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(value);
		body[0] = temp[0];
		body[1] = temp[1];

		return body;
	}


    /**
     * Four little-endian bytes in two's complement; unlike the unsigned helpers, it keeps negative
     * values.
     */
    private static byte[] getSignedInt(int value, double adjust, double multiplier) {
        byte[] body = new byte[4];

        value = (int) (value - adjust);
        value = (int)(value / multiplier);
        ByteBuffer bb = ByteBuffer.wrap(body);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(value);

        return body;
    }


	/**
	 * Shifts the whole array left by shift bits in place, with byte 0 most significant, and fills
	 * with zeros. Example: 12 bits on 12 34 56 gives 45 60 00. Writing forward works in place
	 * because each output reads only bytes at or after its own index.
	 */
	static byte[] shiftLeft(byte[] source, int shift) {
		int byteShift = shift % 8;		// 0-7
		byte bitMask = (byte) ((1 << byteShift)-1);
		int wordShift = shift / 8;

		for (int i=0; i<source.length; i++) {
			int byteOffset = i+wordShift;
			if (byteOffset >= source.length) {
				source[i] = 0;
			}
			else {
				byte src = (byte) (source[byteOffset] << byteShift);
				if (byteOffset+1 < source.length) {
					src |= (byte) ((source[byteOffset + 1] >>> (8 - byteShift)) & bitMask);
				}
				source[i] = src;
			}
		}
		return source;
	}


	/**
	 * Mirror of shiftLeft that works from the end, so each input is read before it is overwritten.
	 * Example: 4 bits on 12 34 56 gives 01 23 45. For a multiple of 8 the mask is 0 and whole
	 * bytes simply move.
	 */
	private static byte[] shiftRight(byte[] source, int shift) {
		int byteShift = shift % 8;		// 0-7
		int iByteShift = (8 - byteShift);
		byte bitMask = (byte) 0xff;
		bitMask = (byte) (bitMask << iByteShift);

		int wordShift = shift / 8;

		for (int i=source.length-1; i>=0; i--) {
			int byteOffset = i-wordShift;
			if (byteOffset < 0) {
				source[i] = 0;
			}
			else {
				byte src = (byte) ((source[byteOffset] & 0xff) >>> byteShift);
				if (byteOffset-1 >= 0) {
					src |= (byte) ((source[byteOffset - 1] << iByteShift) & bitMask);
				}
				source[i] = src;
			}
		}
		return source;
	}

	/**
	 * Renders bytes as bit characters, most significant bit first within each byte and bytes in
	 * array order: 05 gives 00000101.
	 */
	private static String toBitString(byte[] b) {
		char[] chars = new char[b.length * 8];
		for (int i = 0; i < b.length; i++) {
			byte aByte = b[i];
			int bits = 1;
     		for (int j = 7; j >= 0; j--) {
     			if ((aByte & bits) == 0) {
     				chars[(i<<3)+j] = '0';
     			} else {
     				chars[(i<<3)+j] = '1';
     			}
     			bits <<= 1;
			}
		}
		return String.valueOf(chars);
	}


	/**
	 * Turns exactly 16 hex digits into 8 bytes, high digit first, so a string starting 7F gives
	 * 127 in byte 0. Any other length returns null, and a non-hex digit throws
	 * NumberFormatException.
	 */
	static byte[] parseAsciiCodedHex(String val) {
		if (val.length() != 16) return null;
		byte[] b = new byte[8];
		for (int i = 0; i < 8; ++i) {
			b[i] = Byte.parseByte(val.substring((i*2)+1, (i*2)+2), 16);
			b[i] |= (Byte.parseByte(val.substring(i*2, (i*2)+1), 16) << 4);
		}
		return b;
	}

    /**
     * Reads RTD 2 when the vehicle reports heater RTD mode 1 and RTD 1 otherwise, adds the
     * carriage offset and converts from °C. Returns null when either state or the reading is
     * missing, or when the reading is -400 or lower or NaN, both of which !(x > -400) catches.
     */
    public BigDecimal getMeasuredHeaterTemperatureInUserUnits() {
        String pref = AppPrefs.getPreferredTemperatureUnit();
        CarriageState carriageState = getCarriageState();
        VehicleState vehicleState = getVehicleState();

        Double actualTemp = null;
        double tempOffset = 0;

        if (carriageState != null && vehicleState != null) {
            tempOffset = carriageState.getRTDoffsetCarriageC();
            if (vehicleState.getHeaterRTDMode() == 1) {
                actualTemp = carriageState.getHeaterRTD2TempC();
            } else {
                actualTemp = carriageState.getHeaterRTD1TempC();
            }
        }

        if (actualTemp == null || !(actualTemp > -400)) return null;
        return UnitConversion.temp("°C", pref, BigDecimal.valueOf(actualTemp + tempOffset));
    }

    /**
     * Maps the code from getSensorStatusCode to a string resource and caches it in
     * sensorStatusText. In FT mode, port-disconnected and port-not-found are both shown as plain
     * sensor disconnected.
     */
    public String getSensorStatusText() {
        String code = getSensorStatusCode();
        switch (code) {
            case SENSOR_STATUS_DISCONNECTED:
                sensorStatusText = context.getString(R.string.sensor_disconnected);
                break;
            case SENSOR_STATUS_CONNECTED:
                sensorStatusText = context.getString(R.string.sensor_connected);
                break;
            case SENSOR_STATUS_PORT_DISCONNECT:
                if (AppState.useFtCanbus()) {
                    sensorStatusText = context.getString(R.string.sensor_disconnected);
                } else {
                    sensorStatusText = context.getString(R.string.sensor_port_disconnected);
                }
                break;
            case SENSOR_STATUS_PORT_NOTFOUND:
                if (AppState.useFtCanbus()) {
                    sensorStatusText = context.getString(R.string.sensor_disconnected);
                } else {
                    sensorStatusText = context.getString(R.string.no_sensor_port_found);
                }
                break;
            case SENSOR_STATUS_PORT_READY:
                sensorStatusText = context.getString(R.string.sensor_port_ready);
                break;
            case SENSOR_STATUS_PORT_NOTSUPPORTED:
                sensorStatusText = context.getString(R.string.sensor_port_not_supported);
                break;
            case SENSOR_STATUS_NOTGRANTED:
                sensorStatusText = context.getString(R.string.sensor_permission_not_granted);
                break;
            case SENSOR_STATUS_NOTREADY:
                sensorStatusText = context.getString(R.string.sensor_not_ready);
                break;
            case HIGHLAND_STATUS_CONNECTED:
                // break omitted on purpose, this status uses same post-processing as next case
            case HIGHLAND_STATUS_DISCONNECTED: {
                if (AppState.getHighlandState().getBtDevice() != null && AppState.getHighlandState().getBtDevice().getName() != null) {
                    AppState.getHighlandState().getBtDevice().getName();
                }
                // The text is the machine name, then " Connected" or " Disconnected", then the
                // processor user state in parentheses with no space before it.
                String machineName = (highlandEfService != null && highlandEfService.getMyMachineName() != null)
                        ? highlandEfService.getMyMachineName() : "";
                sensorStatusText = machineName +
                        ((code.equals(HIGHLAND_STATUS_CONNECTED)) ? " Connected" : " Disconnected");
                if (efProcessorState != null) {
                    EfProcessorUserState userState = efProcessorState.getUserState();
                    sensorStatusText += "(" + userState.getState() + ")";
                }
                break;
            }
        }
        return sensorStatusText;
    }

    /**
     * Picks the code by priority: not found, not supported, disconnected, granted, denied. It
     * writes the companion flags of the chosen case back, so it changes state as well as reading
     * it; for example not-found clears granted, denied and not-supported and sets disconnected.
     */
    public String getSensorStatusCode() {
        String sensorStatusCode = "";

        if (usbPortNotFound) {
            sensorStatusCode = SENSOR_STATUS_PORT_NOTFOUND;
            usbPortPermissionGranted = false;
            usbPortPermissionDenied = false;
            usbPortNotSupported = false;
            usbPortDisconnected = true;
        } else if (usbPortNotSupported) {
            sensorStatusCode = SENSOR_STATUS_PORT_NOTSUPPORTED;
            usbPortNotFound = false;
            usbPortPermissionGranted = false;
            usbPortPermissionDenied = false;
        } else if (usbPortDisconnected) {
            sensorStatusCode = SENSOR_STATUS_PORT_DISCONNECT;
            usbPortNotFound = false;
            usbPortNotSupported = false;
            usbPortPermissionGranted = false;
            usbPortPermissionDenied = false;
        } else if (usbPortPermissionGranted) {
            sensorStatusCode = SENSOR_STATUS_PORT_READY;
            usbPortNotFound = false;
            usbPortNotSupported = false;
            usbPortDisconnected = false;
            usbPortPermissionDenied = false;
        } else if (usbPortPermissionDenied) {
            sensorStatusCode = SENSOR_STATUS_NOTGRANTED;
            usbPortNotFound = false;
            usbPortNotSupported = false;
            usbPortDisconnected = false;
            usbPortPermissionGranted = false;
        }

        // This check also runs after the chain. The granted branch clears the other four flags, so
        // in that case PORT_READY is replaced by CONNECTED or DISCONNECTED according to
        // usbSensorConnected, and granted is cleared.
        if (! usbPortNotFound && ! usbPortNotSupported && ! usbPortDisconnected && ! usbPortPermissionDenied) {
            usbPortPermissionGranted = false;
            sensorStatusCode = (usbSensorConnected) ? SENSOR_STATUS_CONNECTED : SENSOR_STATUS_DISCONNECTED;
        }

        // BLE mode overrides every USB result when HighlandEfService is bound.
        if (AppState.useHighlandBle() && highlandEfService != null) {
            sensorStatusCode = (highlandEfService.isDeviceConnected()) ? HIGHLAND_STATUS_CONNECTED : HIGHLAND_STATUS_DISCONNECTED;
        }

        if (ScUtils.isBlank(sensorStatusCode)) sensorStatusCode = SENSOR_STATUS_NOTREADY;
        return sensorStatusCode;
    }

    public Integer getCurrentPressureInPSI() {
        return currentPressureInPSI;
    }

    private void setCurrentPressureInPSI(Integer currentPressureInPSI) {
        this.currentPressureInPSI = currentPressureInPSI;
    }

    public CarriageState getCarriageState() {
        return carriageState;
    }

    private void setCarriageState(CarriageState carriageState) {
        this.carriageState = carriageState;
    }

    public VehicleState getVehicleState() {
        return vehicleState;
    }

    private void setVehicleState(VehicleState vehicleState) {
        this.vehicleState = vehicleState;
    }

    public HydacTransducerState getHydacTransducerState() {
        return hydacTransducerState;
    }

    public void setHydacTransducerState(HydacTransducerState hydacTransducerState) {
        this.hydacTransducerState = hydacTransducerState;
    }

    public String getStrSensorSerialNumber() {
        return strSensorSerialNumber;
    }
    public String getStrSensorModelNumber() {
        return strSensorModelNumber;
    }
    public String getStrCalibrationDateStamp() {
        return strCalibrationDateStamp;
    }
    public String getStrDL4fmVersionNumber() {
        return strDL4fmVersionNumber;
    }

    // Sets a new source address on the Hydac sensor, waiting for each step to be acknowledged
    private class ResetHydacAddressThread extends Thread {
        Messenger client = null;
        /**
         * The constructor always replaces this default with its argument.
         */
        int sensorAddress = 0xFF;
        ResetHydacAddressThread(int sensorAddress) {
            this.sensorAddress = sensorAddress;
        }
        @Override
        public void run() {
            // Each step waits on lock until a HYDAC_STATE_CHANGE broadcast or the 10 s timer wakes
            // it, then goes on only if the matching response timestamp is at or after requestId. A
            // reply recorded earlier, or no reply before the wake-up, ends the sequence. Device
            // info is re-read and the busy flag cleared in every case.
            isHydacTaskBusy = true;
            final Timer timer = new Timer();
            final Object lock = new Object();
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            };
            
            class Helper extends TimerTask {
                public void run()
                {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            }
            Helper helper = new Helper();
            
            IntentFilter cFilter = new IntentFilter();
            cFilter.addAction(HYDAC_STATE_CHANGE);
            AppUtils.registerReceiverOnce(App.getContext(), receiver, cFilter);

            if (isCanServiceConnected()) {
                // requestId is the time the job started, in ms; each acknowledgment timestamp is
                // compared with it.
                long requestId = Calendar.getInstance().getTimeInMillis();
                int pgn = getHydacPgn();
                // The fixed-rate timer fires at once, and a notify that comes before the first
                // wait begins is lost; that step then waits for a broadcast or the next 10 s tick.
                timer.scheduleAtFixedRate(helper, new Date(), 10000);

                // open edit session
                byte[] body = new byte[8];
                body[0] = getUnsignedByte(101, 0, 1);
                body[1] = getUnsignedByte(1, 0, 1);
                body[4] = getUnsignedByte(101, 0, 1);
                body[5] = getUnsignedByte(100, 0, 1);
                body[6] = getUnsignedByte(105, 0, 1);
                body[7] = getUnsignedByte(116, 0, 1);
                sendCanMessage(client, new CanMessage(pgn, 8, body));
                synchronized (lock) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e1) {}
                }

                // continue once the edit was acknowledged
                if (hydacTransducerState.getEditResponse() >= requestId) {
                    // set new source address
                    body = new byte[8];
                    body[0] = getUnsignedByte(1, 0, 1);
                    body[1] = getUnsignedByte(1, 0, 1);
                    body[4] = getUnsignedByte(sensorAddress, 0, 1);
                    sendCanMessage(client, new CanMessage(pgn, 8, body));
                    synchronized (lock) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e1) {}
                    }

                    // continue once the address was acknowledged
                    if (hydacTransducerState.getAddressResponse() >= requestId) {
                        // save config
                        body = new byte[8];
                        body[0] = getUnsignedByte(102, 0, 1);
                        body[1] = getUnsignedByte(1, 0, 1);
                        body[4] = getUnsignedByte(115, 0, 1);
                        body[5] = getUnsignedByte(97, 0, 1);
                        body[6] = getUnsignedByte(118, 0, 1);
                        body[7] = getUnsignedByte(101, 0, 1);
                        sendCanMessage(client, new CanMessage(pgn, 8, body));
                        synchronized (lock) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e1) {}
                        }

                        // continue once the save was acknowledged
                        if (hydacTransducerState.getSaveResponse() >= requestId) {
                            // boot on
                            body = new byte[8];
                            body[0] = getUnsignedByte(104, 0, 1);
                            body[1] = getUnsignedByte(1, 0, 1);
                            body[4] = getUnsignedByte(98, 0, 1);
                            body[5] = getUnsignedByte(111, 0, 1);
                            body[6] = getUnsignedByte(111, 0, 1);
                            body[7] = getUnsignedByte(116, 0, 1);
                            sendCanMessage(client, new CanMessage(pgn, 8, body));
                            synchronized (lock) {
                                try {
                                    lock.wait();
                                } catch (InterruptedException e1) {}
                            }

                            // nothing more to send after the boot command
                            if (hydacTransducerState.getBootResponse() >= requestId) {
                            }
                        }
                    }
                }
            }

            try {
                helper.cancel();
                timer.cancel();
                timer.purge();
                AppUtils.unregisterReceiver(App.getContext(), receiver);
            } catch (Exception e) {}
            
            sendRequestHydacDeviceInfo(null);
            isHydacTaskBusy = false;
        }
    }

    // Sets the Hydac sensor's auto-report rate
    private class ResetHydacFrequencyThread extends Thread {
        Messenger client = null;
        int xmitRate = 250;
        ResetHydacFrequencyThread(int xmitRate) {
            this.xmitRate = xmitRate;
        }
        @Override
        public void run() {
            // Writes the rate with fixed 20 ms pauses and checks no acknowledgment, then waits 500
            // ms after the boot before re-reading device info. Example: rate 250 is packed as FA
            // 00 into bytes 4-5 of index 21. It does not check isCanServiceConnected; with no CAN
            // service bound, sendCanMessage drops every frame.
            isHydacTaskBusy = true;
            int pgn = getHydacPgn();
            // open edit session
            byte[] body = new byte[8];
            body[0] = getUnsignedByte(101, 0, 1);
            body[1] = getUnsignedByte(1, 0, 1);
            body[4] = getUnsignedByte(101, 0, 1);
            body[5] = getUnsignedByte(100, 0, 1);
            body[6] = getUnsignedByte(105, 0, 1);
            body[7] = getUnsignedByte(116, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            try {
                sleep(20);
            } catch (InterruptedException e) {}

            // send auto-report rate
            body = new byte[8];
            body[0] = getUnsignedByte(21, 0, 1);
            body[1] = getUnsignedByte(1, 0, 1);
            byte[] rateWord = getUnsignedWord(xmitRate, 0, 1);
            body[4] = rateWord[0];
            body[5] = rateWord[1];
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            try {
                sleep(20);
            } catch (InterruptedException e) {}

            // save config
            body = new byte[8];
            body[0] = getUnsignedByte(102, 0, 1);
            body[1] = getUnsignedByte(1, 0, 1);
            body[4] = getUnsignedByte(115, 0, 1);
            body[5] = getUnsignedByte(97, 0, 1);
            body[6] = getUnsignedByte(118, 0, 1);
            body[7] = getUnsignedByte(101, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            try {
                sleep(20);
            } catch (InterruptedException e) {}

            // boot on
            body = new byte[8];
            body[0] = getUnsignedByte(104, 0, 1);
            body[1] = getUnsignedByte(1, 0, 1);
            body[4] = getUnsignedByte(98, 0, 1);
            body[5] = getUnsignedByte(111, 0, 1);
            body[6] = getUnsignedByte(111, 0, 1);
            body[7] = getUnsignedByte(116, 0, 1);
            sendCanMessage(client, new CanMessage(pgn, 8, body));
            
            try {
                sleep(500);
            } catch (InterruptedException e) {}

            sendRequestHydacDeviceInfo(null);
            isHydacTaskBusy = false;
        }
    }


    // CAN-related parameters for either the MESA CAN board or the Hydac transducer.
    static public final String SENSOR_STATUS_DISCONNECTED = "com.renviren.datalogger6.usb.Sensor_Disconnected";
    static public final String SENSOR_STATUS_CONNECTED = "com.renviren.datalogger6.usb.Sensor_Connected";
    static public final String SENSOR_STATUS_PORT_DISCONNECT = "com.renviren.datalogger6.usb.Sensor_Port_Disconnected";
    static public final String SENSOR_STATUS_PORT_NOTFOUND = "com.renviren.datalogger6.usb.No_Sensor_Port_Found";
    static public final String SENSOR_STATUS_PORT_READY = "com.renviren.datalogger6.usb.Sensor_Port_Ready";
    static public final String SENSOR_STATUS_PORT_NOTSUPPORTED = "com.renviren.datalogger6.usb.Sensor_Port_Not_Supported";
    static public final String SENSOR_STATUS_NOTGRANTED = "com.renviren.datalogger6.usb.Sensor_Permission_Not_Granted";
    static public final String SENSOR_STATUS_NOTREADY = "com.renviren.datalogger6.usb.Sensor_Not_Ready";
    /**
     * The two HIGHLAND codes are returned only when BLE mode is on and HighlandEfService is bound.
     */
    static public final String HIGHLAND_STATUS_CONNECTED = "com.renviren.datalogger6.usb.Highland_Connected";
    static public final String HIGHLAND_STATUS_DISCONNECTED = "com.renviren.datalogger6.usb.Highland_Disconnected";
    static public final String CAN_VEHICLE_STATE_CHANGE = "com.renviren.datalogger6.usb.CAN_VEHICLE_STATE_CHANGE";
    static public final String CAN_CARRIAGE_STATE_CHANGE = "com.renviren.datalogger6.usb.CAN_CARRIAGE_STATE_CHANGE";
    static public final String CAN_CARRIAGE_ALERT = "com.renviren.datalogger6.usb.CAN_CARRIAGE_ALERT";
    static public final String CAN_ALERT = "com.renviren.datalogger6.usb.CAN_ALERT";
    static public final String CAN_DRAGPRESSURE = "com.renviren.datalogger6.usb.CAN_DRAGPRESSURE";
    /**
     * For streaming CAN data this is sent at most once per DATA_BROADCAST_INTERVAL.
     */
    static public final String ACTION_USB_DATA_AVAILABLE = "com.renviren.datalogger6.usb.USB_DATA_AVAILABLE";
    /**
     * Sent after every USB connection broadcast so listeners re-read the status.
     */
    static public final String ACTION_USB_CONNECTION_MESSAGE = "com.renviren.datalogger6.usb.USB_CONNECTION_MESSAGE";

    public static final String MACHINEINTERFACE_NOPULSE = "com.renviren.datalogger6.usb.CAN_NOPULSE";
    public static final String MACHINEINTERFACE_PULSE = "com.renviren.datalogger6.usb.CAN_PULSE";
    public static final String MACHINEINTERFACE_NODEVICE = "com.renviren.datalogger6.usb.CAN_NODEVICE";
    public static final String CAN_KP8_MESSAGE = "com.renviren.datalogger6.usb.CAN_KP8_MESSAGE";
    /**
     * Sent on every RIL progress update; it wakes the thread waiting in notifyOfThreadComplete.
     */
    public static final String ECU_FLASH_STATE = "com.renviren.datalogger6.usb.ECU_FLASH_STATE";
    /**
     * Sent when a hydac_state message arrives; it wakes ResetHydacAddressThread between steps.
     */
    public static final String HYDAC_STATE_CHANGE = "com.renviren.datalogger6.usb.HYDAC_STATE_CHANGE";
    static public final String HYDACSA_REQUEST = "com.renviren.datalogger6.content.HYDACSA_REQUEST";


    /**
     * Carries the hydacXmitRate extra that taskReceiver reads.
     */
    static public final String HYDACXMIT_REQUEST = "com.renviren.datalogger6.content.HYDACXMIT_REQUEST";

}
