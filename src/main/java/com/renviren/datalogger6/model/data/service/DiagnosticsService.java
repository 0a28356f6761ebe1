/*
 * Collects diagnostics for this device into files under the app's external Documents directory,
 * zips them and passes the zip to VaultService.sendDiagnostics. The files are device info text,
 * logcat and dmesg output, exported preferences, the exported database and, optionally, a numbered
 * CAN log. Each send method first checks the network through VaultService, then runs the prepare
 * methods, which assign the shared file fields, and then builds the zip's path list from those
 * fields. VaultService is built with this object as its AsyncTaskDelegate, so its result comes
 * back through onTaskCompleted, which hands a VaultDiagnosticsResponse to the DiagnosticsCallback.
 * getDeviceInfo also serves callers directly with a text summary and optional CODE_128 barcode
 * bitmaps.
 */
package com.renviren.datalogger6.model.data.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.ble.MyBluetoothManager;
import com.renviren.datalogger6.genx.CarriageState;
import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.genx.VehicleState;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.VaultDiagnosticsResponse;
import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.FileUtils;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.view.DiagnosticsCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class DiagnosticsService implements AsyncTaskDelegate {

    private final CbManager cbManager;
    private final VaultService vaultService;
    /**
     * App-specific external Documents directory from the application context. Every prepared file,
     * the shared temp.txt and every zip are created inside it.
     */
    private final File storageDir;

    /**
     * Each file field is assigned by its prepare method and later read by a send method when it
     * lists paths to zip. A field still null at that point is passed to the zip as a null entry in
     * its slot.
     */
    private File deviceFile = null;
    private File logFile = null;
    private File dmesgFile = null;
    private File prefsFile = null;
    private File dbFile = null;
    private File canlogFile = null;

    /**
     * Receives the Vault response forwarded by onTaskCompleted. It may be null, in which case
     * responses are dropped.
     */
    private final DiagnosticsCallback callback;

    /**
     * Opaque ARGB colours that encodeAsBitmap writes for set and unset barcode modules.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * Creates the VaultService with this object as delegate. The network check and the upload
     * therefore share one service instance for the life of this object.
     */
    public DiagnosticsService(CbManager cbManager, DiagnosticsCallback callback) {
        this.cbManager = cbManager;
        this.callback = callback;
        vaultService = new VaultService(this);
        storageDir = App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
    }

    /**
     * Returns true only when the zip was created. It returns false with no network, when createZip
     * fails, or when a prepare step throws first. Delivery is reported later through
     * onTaskCompleted, not through this value.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean sendFullDiagnostics() {
        boolean success = false;
        if(isNetworkAvailable()) {
            try {
                // The prepare steps run in sequence and share temp.txt. Their return values are
                // ignored, so a step that does not finish still leaves its field pointing at
                // whatever file exists.
                prepareDeviceFile();
                prepareLogcatFile();
                prepareDmesgFile();
                preparePrefsFile();
                prepareDbFile();
                // The archive name carries the computer serial. For example, serial ABC123 gives
                // diag_ABC123.zip in storageDir.
                File zipFile = new File(storageDir, "diag_" + AppUtils.getComputerSerialNumber() + ".zip");
                try {
                    // Paths go in the fixed order logcat, dmesg, prefs, database, device info.
                    success = FileUtils.createZip(new String[]{logFile != null ? logFile.getAbsolutePath() : null,
                            dmesgFile != null ? dmesgFile.getAbsolutePath() : null,
                            prefsFile != null ? prefsFile.getAbsolutePath() : null,
                            dbFile != null ? dbFile.getAbsolutePath() : null,
                            deviceFile != null ? deviceFile.getAbsolutePath() : null}, zipFile);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                // Only a successfully built zip is handed to the vault.
                if(success) {
                    vaultService.sendDiagnostics(zipFile);
                }

            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean sendAbbreviatedDiagnostics() {
        boolean success = false;
        if(isNetworkAvailable()) {
            try {
                prepareDeviceFile();
                prepareLogcatFile();
                preparePrefsFile();
                File zipFile = new File(storageDir, "diag_abbrev_" + AppUtils.getComputerSerialNumber() + ".zip");
                try {
                    success = FileUtils.createZip(new String[]{logFile != null ? logFile.getAbsolutePath() : null,
                            prefsFile != null ? prefsFile.getAbsolutePath() : null,
                            deviceFile != null ? deviceFile.getAbsolutePath() : null}, zipFile);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                if(success) vaultService.sendDiagnostics(zipFile);

            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean sendAbbreviatedDiagnostics(int logNumber) {
        boolean success = false;
        if(isNetworkAvailable()) {
            try {
                prepareDeviceFile();
                prepareLogcatFile();
                preparePrefsFile();
                File zipFile = new File(storageDir, "diag_abbrev_" + AppUtils.getComputerSerialNumber() + ".zip");
                String[] toZipPaths;
                // The && short-circuits, so prepareCanlogFile is not called for non-positive
                // numbers and canlogFile keeps its earlier value.
                if(logNumber > 0 && prepareCanlogFile(logNumber)) {
                    toZipPaths = new String[4];
                    toZipPaths[3] = canlogFile != null ? canlogFile.getAbsolutePath() : null;
                    zipFile = new File(storageDir, "diag_abbrev_canlog_" + AppUtils.getComputerSerialNumber() + ".zip");
                } else toZipPaths = new String[3];

                // Slots 0 to 2 are filled after the array size is chosen, so both sizes share this
                // order: logcat, prefs, device info.
                toZipPaths[0] = logFile != null ? logFile.getAbsolutePath() : null;
                toZipPaths[1] = prefsFile != null ? prefsFile.getAbsolutePath() : null;
                toZipPaths[2] = deviceFile != null ? deviceFile.getAbsolutePath() : null;

                try {
                    success = FileUtils.createZip(toZipPaths, zipFile);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                if(success) vaultService.sendDiagnostics(zipFile);

            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean prepareDeviceFile() {
        try {
            deviceFile = new File(storageDir, "devinfo.txt");
            // createNewFile does not fail when the file already exists, and the exists() check
            // that follows covers a failed creation. An existing devinfo.txt is overwritten
            // through copyFileAndEncrypt rather than deleted.
            if(!deviceFile.exists()) deviceFile.createNewFile();

            if(!deviceFile.exists()) return false;
            // temp.txt is shared by the device, logcat and dmesg steps. Deleting and recreating it
            // keeps output from the previous step out of this one.
            File tempFile = new File(storageDir, "temp.txt");
            if(tempFile.exists()) tempFile.delete();
            tempFile.createNewFile();

            DeviceInfo deviceInfo = getDeviceInfo(false);

            // The text is encoded as UTF-8 bytes so it can be copied through the same stream loop
            // as the command output.
            InputStream is = new ByteArrayInputStream(deviceInfo.deviceInfoData.getBytes(StandardCharsets.UTF_8));

            OutputStream out = new FileOutputStream(tempFile);

            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            byte[] buf = new byte[4096];
            int len;
            while((len = is.read(buf)) != -1) out.write(buf, 0, len);
            is.close();
            out.close();

            // Plain text lives only in temp.txt. The file that gets zipped is the encrypted copy.
            FileUtils.copyFileAndEncrypt(tempFile, deviceFile);

        } catch(IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean prepareLogcatFile() {
        try {
            logFile = new File(storageDir, "logcat.txt");
            if(!logFile.exists()) logFile.createNewFile();

            if(!logFile.exists()) return false;
            File tempFile = new File(storageDir, "temp.txt");
            if(tempFile.exists()) tempFile.delete();
            tempFile.createNewFile();

            // The -d flag makes logcat dump its current buffer and exit, so the read loop reaches
            // end of stream instead of blocking.
            InputStream is = Runtime.getRuntime().exec("logcat -d").getInputStream();

            OutputStream out = new FileOutputStream(tempFile);

            byte[] buf = new byte[4096];
            int len;
            while((len = is.read(buf)) != -1) out.write(buf, 0, len);
            is.close();
            out.close();

            FileUtils.copyFileAndEncrypt(tempFile, logFile);

            return true;

        } catch(IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean preparePrefsFile() {
        try {
            boolean success = false;
            prefsFile = new File(storageDir, "backup_prefs.xml");
            if(!prefsFile.exists()) prefsFile.createNewFile();
            if(!prefsFile.exists()) return false;
            success = AppPrefs.exportPreferences(prefsFile);
            return success;

        } catch(IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean prepareDbFile() {
        try {
            boolean success = false;
            dbFile = new File(storageDir, "backup.db");
            if(!dbFile.exists()) dbFile.createNewFile();
            if(!dbFile.exists()) return false;
            success = DatabaseManager.getInstance().exportDatabase(dbFile);
            return success;

        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean prepareDmesgFile() {
        try {
            dmesgFile = new File(storageDir, "dmesg.txt");
            if(!dmesgFile.exists()) dmesgFile.createNewFile();

            if(!dmesgFile.exists()) return false;
            File tempFile = new File(storageDir, "temp.txt");
            if(tempFile.exists()) tempFile.delete();
            tempFile.createNewFile();

            InputStream is = Runtime.getRuntime().exec("dmesg").getInputStream();

            OutputStream out = new FileOutputStream(tempFile);

            byte[] buf = new byte[4096];
            int len;
            while((len = is.read(buf)) != -1) out.write(buf, 0, len);
            is.close();
            out.close();

            FileUtils.copyFileAndEncrypt(tempFile, dmesgFile);

        } catch(IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Copies nothing. It points canlogFile at an existing log_<n>.log in storageDir and reports
     * whether that file exists. When the file is missing, canlogFile is left unchanged.
     */
    private boolean prepareCanlogFile(int logNumber) {
        boolean success = false;
        try {
            File tempCanlog = new File(storageDir, "log_" + logNumber + ".log");
            if(tempCanlog.exists()) {
                canlogFile = tempCanlog;
                success = true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    public void onTaskCompleted(Object result) {
        if(callback != null && result.getClass().equals(VaultDiagnosticsResponse.class))
            callback.onDiagnosticsCompleted((VaultDiagnosticsResponse) result);
    }

    /**
     * Barcodes are included by default, for display callers. File export uses the false overload.
     */
    public DeviceInfo getDeviceInfo() {
        return getDeviceInfo(true);
    }

    /**
     * Builds one "label:   value" line per field. Most labels come from string resources, while a
     * few are literal. The lines cover build and serial data, then sensor details chosen by the
     * sensor mode AppState reports, then CAN board data when that service is connected.
     */
    public DeviceInfo getDeviceInfo(boolean includeBarcodes) {
        DeviceInfo deviceInfo = new DeviceInfo();

        String serial = AppPrefs.getComputerSerialNumber();

        String model = Build.MODEL;
        // On Mesa 3 variants, the stored computer model number replaces Build.MODEL.
        if(App.isMesa3() || App.isMesa3Rs232()) model = AppPrefs.getComputerModelNumber();

        String infoMsg = getStringResource(R.string.serial) + ":   " + serial + "\n";
        infoMsg += getStringResource(R.string.model) + ":   " + model + "\n";
        infoMsg += getStringResource(R.string.product) + ":   " + Build.PRODUCT + "\n";
        infoMsg += getStringResource(R.string.brand) + ":   " + Build.BRAND + "\n";
        infoMsg += getStringResource(R.string.manufacturer) + ":   " + Build.MANUFACTURER + "\n";
        infoMsg += getStringResource(R.string.imei) + ":   " + serial + "\n";
        infoMsg += getStringResource(R.string.build_release) + ":   " + Build.VERSION.RELEASE + "\n";
        infoMsg += getStringResource(R.string.build_sdk_int) + ":   " + Build.VERSION.SDK_INT + "\n";
        infoMsg += getStringResource(R.string.build_device) + ":   " + Build.DEVICE + "\n";
        infoMsg += getStringResource(R.string.build_display) + ":   " + Build.DISPLAY + "\n";
        infoMsg += "hardware:   " + Build.HARDWARE + "\n";
        infoMsg += "host:   " + Build.HOST + "\n";
        infoMsg += getStringResource(R.string.build_device_id) + ":   " + Build.ID + "\n";
        infoMsg += getStringResource(R.string.build_fingerprint) + ":   " + Build.FINGERPRINT + "\n";

        String swVersionName = "";
        PackageInfo pInfo = null;
        try {
            // Reads this app's own package info. If the lookup throws NameNotFoundException, pInfo
            // stays null and the software version line is left empty.
            pInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
        } catch(PackageManager.NameNotFoundException ignored) {
        }

        if(pInfo != null) {
            int versionCode = pInfo.versionCode;
            // For example, versionName 6.2.1 with code 62 becomes "6.2.1 (62)".
            swVersionName = pInfo.versionName + " (" + versionCode + ")";
        }

        // Empty defaults keep the lines present even when no sensor supplies values. ftBaud starts
        // null so that a baud rate never read can be shown as "unknown".
        String sensorSerial = "";
        String ftBaud = null;
        String dmsFmRev = "";
        String diameterCalDate = "";

        // This if-else chain checks BTLE, then serial, then CAN, and the first matching mode alone
        // supplies the sensor values.
        if(AppState.useBtleSensor()) {
            if(MyBluetoothManager.sensor != null) {
                sensorSerial = MyBluetoothManager.sensor.serialNumber;
            }
        } else if(AppState.useSerialSensor()) {
            if(cbManager != null) {
                sensorSerial = cbManager.getStrSensorSerialNumber();
                dmsFmRev = cbManager.getStrDL4fmVersionNumber();
                diameterCalDate = cbManager.getStrCalibrationDateStamp();
            }
        } else if(AppState.useCanbus()) {
            if(cbManager != null) {
                sensorSerial = cbManager.getStrSensorSerialNumber();
                diameterCalDate = cbManager.getStrCalibrationDateStamp();
                if(AppState.useFtCanbus()) {
                    // The trailing + "" turns the numeric baud rate into a String.
                    ftBaud = cbManager.getFtBaudRate() + "";
                }
            }
        }

        infoMsg += getStringResource(R.string.sensor_serial) + ":   " + sensorSerial + "\n";

        infoMsg += getStringResource(R.string.software_version) + ":   " + swVersionName + "\n";

        // Firmware and calibration lines appear only for serial or Hydac sensors. For Hydac, the
        // calibration date is whatever an earlier branch filled in, or empty if none did.
        if(AppState.useSerialSensor()) {
            infoMsg += getStringResource(R.string.sensor_firmware) + ":   " + dmsFmRev + "\n";
            infoMsg += getStringResource(R.string.calibration_date) + ":   " + diameterCalDate + "\n";
        } else if(AppState.useHydacSensor() && cbManager != null) {
            infoMsg += getStringResource(R.string.sensor_firmware) + ":   " + cbManager.getHydacTransducerState().getVersion() + "\n";
            infoMsg += getStringResource(R.string.calibration_date) + ":   " + diameterCalDate + "\n";
            infoMsg += "PART NUMBER:   " + cbManager.getHydacTransducerState().getPartno() + "\n";
        }

        if(AppState.useFtCanbus()) {
            if(ftBaud == null) ftBaud = "unknown";
            infoMsg += "FT BAUD:   " + ftBaud + "\n";
        }

        // CAN board lines need a connected CAN service. The carriage and vehicle blocks are
        // further gated by the CAN sensor feature preference. The final firmware line has no
        // trailing newline.
        if(cbManager != null && cbManager.isCanServiceConnected()) {
            if(AppPrefs.isDlFeatureCanSensorEnabled()) {
                CarriageState cts = cbManager.getCarriageState();

                infoMsg += "carriage partno:  " + cts.getPartno() + "\n";
                infoMsg += "carriage controller serial:  " + cts.getSerialno() + "\n";
                infoMsg += "carriage mmi serial:  " + cts.getMmiSerialno() + "\n";
                infoMsg += "carriage version major:  " + cts.getCarriageVersionMajor() + "\n";
                infoMsg += "carriage version minor:  " + cts.getCarriageVersionMinor() + "\n";
                infoMsg += "carriage model code:  " + cts.getCarriageModelCode() + "\n";

                infoMsg += "carriage part number NV fault corrections:  " + cts.getPartnoNvFaults() + "\n";
                infoMsg += "carriage serial number NV fault corrections:  " + cts.getSerialnoNvFaults() + "\n";
                infoMsg += "carriage MMI serial number NV fault corrections:  " + cts.getMmiserialNvFaults() + "\n";
                infoMsg += "carriage total NV fault corrections:  " + cts.getTotalNvFaults() + "\n";

                VehicleState vts = cbManager.getVehicleState();

                infoMsg += "vehicle partno:  " + vts.getPartno() + "\n";
                infoMsg += "vehicle controller serial:  " + vts.getSerialno() + "\n";
                infoMsg += "vehicle mmi serial:  " + vts.getMmiSerialno() + "\n";
                infoMsg += "vehicle version major:  " + vts.getVehicleVersionMajor() + "\n";
                infoMsg += "vehicle version minor:  " + vts.getVehicleVersionMinor() + "\n";
                infoMsg += "vehicle model code:  " + vts.getVehicleModelCode() + "\n";

                infoMsg += "vehicle part number NV fault corrections:  " + vts.getPartnoNvFaults() + "\n";
                infoMsg += "vehicle serial number NV fault corrections:  " + vts.getSerialnoNvFaults() + "\n";
                infoMsg += "vehicle MMI serial number NV fault corrections:  " + vts.getMmiserialNvFaults() + "\n";
                infoMsg += "vehicle total NV fault corrections:  " + vts.getTotalNvFaults() + "\n";
            }
            infoMsg += "standard ids:  " + cbManager.standardMessageCount + "\n";
            infoMsg += "can expansion firmware:  " + ScUtils.getFormattedVersionString(
                    cbManager.getCanBoardMajor(), cbManager.getCanBoardMinor()
            );
        }

        deviceInfo.deviceInfoData = infoMsg;

        // Each barcode is built in its own try, so a WriterException clears only that pair. When
        // encodeAsBitmap returns null, the text field is still set while its bitmap stays null.
        if(includeBarcodes) {
            try {
                deviceInfo.deviceSerialBarcode = encodeAsBitmap(serial, BarcodeFormat.CODE_128, 300, 100);
                deviceInfo.deviceSerialText = serial;
            } catch(WriterException e) {
                e.printStackTrace();
            }

            try {
                deviceInfo.sensorSerialBarcode = encodeAsBitmap(sensorSerial, BarcodeFormat.CODE_128, 300, 100);
                deviceInfo.sensorSerialText = sensorSerial;
            } catch(WriterException e) {
                e.printStackTrace();
            }

            try {
                deviceInfo.softwareVersionBarcode = encodeAsBitmap(swVersionName, BarcodeFormat.CODE_128, 300, 100);
                deviceInfo.softwareVersionText = swVersionName;
            } catch(WriterException e) {
                e.printStackTrace();
            }
        }

        return deviceInfo;
    }

    /**
     * Delegates to the same VaultService that sends the zip. Each send method checks this first.
     */
    public boolean isNetworkAvailable() {
        return vaultService.isNetworkAvailable();
    }

    /**
     * Renders contents as a barcode bitmap. Returns null for null contents or when the writer
     * rejects the format or contents. Because the writer can return a different size, width and
     * height are read from the resulting matrix rather than from the requested 300 by 100.
     */
    @SuppressWarnings("SameParameterValue")
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int imgWidth, int imgHeight)
            throws WriterException {
        if(contents == null) {
            return null;
        }

        Map<EncodeHintType, Object> hints = null;
        // A character-set hint is attached only when guessAppropriateEncoding finds a character
        // that needs it. Otherwise hints stays null and the writer uses its default.
        String encoding = guessAppropriateEncoding(contents);
        if(encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, format, imgWidth, imgHeight, hints);
        } catch(IllegalArgumentException iae) {
            // Format or contents not encodable
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Row-major pixel buffer, one int per module. With width 300, the module at x=5, y=2 lands
        // at index 605.
        int[] pixels = new int[width * height];
        for(int y = 0; y < height; y++) {
            int offset = y * width;
            for(int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A stride equal to width matches the row-major layout filled above.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns "UTF-8" as soon as any character exceeds 0xFF, otherwise null. For example, "é"
     * (0xE9) yields null, while "Ω" (0x3A9) yields UTF-8.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for(int i = 0; i < contents.length(); i++) {
            if(contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Inner holder that getDeviceInfo fills in. Fields stay null until assigned, and all three
     * barcode and text pairs remain null when barcodes were not requested.
     */
    public class DeviceInfo {
        protected String deviceInfoData = null;
        protected Bitmap deviceSerialBarcode = null;
        protected String deviceSerialText = null;
        protected Bitmap sensorSerialBarcode = null;
        protected String sensorSerialText = null;
        protected Bitmap softwareVersionBarcode = null;
        protected String softwareVersionText = null;

        public String getDeviceInfoData() {
            return deviceInfoData;
        }

        public String getDeviceSerialText() {
            return deviceSerialText;
        }

        public Bitmap getDeviceSerialBarcode() {
            return deviceSerialBarcode;
        }

        public String getSensorSerialText() {
            return sensorSerialText;
        }

        public Bitmap getSensorSerialBarcode() {
            return sensorSerialBarcode;
        }

        public String getSoftwareVersionText() {
            return softwareVersionText;
        }

        public Bitmap getSoftwareVersionBarcode() {
            return softwareVersionBarcode;
        }
    }


    /**
     * Resolves resource text through the application context, so labels follow the app's current
     * locale.
     */
    private String getStringResource(int resource) {
        return App.getContext().getString(resource);
    }
}
