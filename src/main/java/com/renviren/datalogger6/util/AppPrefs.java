/*
 * Stores and reads the app's settings and current-job state in the default SharedPreferences, each
 * under a fixed string key, through private typed setPref overloads and get*Pref readers that fall
 * back to a default when a value is missing or of another type. Compound objects such as pipe
 * sizes, pressures, test details, fittings and flash software versions are kept as JSON strings
 * and rebuilt by their constructors, with a fresh object when nothing is stored. Doubles are
 * stored as the raw bits of a long, so they must be read back through getDoublePref. Keys starting
 * with "app_" hold per-device data: clearPreferences keeps them and restoreUserPrefs skips them,
 * while export copies the whole preferences XML encrypted to a USB drive and import decrypts it to
 * a temporary file and replays each entry. Several getters join preferences with database
 * services, turning stored ids or names into records.
 */
package com.renviren.datalogger6.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.ble.Sensor;
import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.genx.DuplicateIseriesMachineException;
import com.renviren.datalogger6.model.EfDetails;
import com.renviren.datalogger6.model.EfPipeFitting;
import com.renviren.datalogger6.model.EfPipeTrace;
import com.renviren.datalogger6.model.MiterDetails;
import com.renviren.datalogger6.model.PipeFitting;
import com.renviren.datalogger6.model.PipePressure;
import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.PtestDetails;
import com.renviren.datalogger6.model.data.dao.EfSpecification;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.dao.FusionSpecification;
import com.renviren.datalogger6.model.data.dao.FusionType;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.dao.Operator;
import com.renviren.datalogger6.model.data.dao.ProcessType;
import com.renviren.datalogger6.model.data.dao.PtestMedium;
import com.renviren.datalogger6.model.data.dao.PtestSpecification;
import com.renviren.datalogger6.model.data.service.EfSpecificationService;
import com.renviren.datalogger6.model.data.service.FusionMachineService;
import com.renviren.datalogger6.model.data.service.FusionSpecificationService;
import com.renviren.datalogger6.model.data.service.FusionTypeService;
import com.renviren.datalogger6.model.data.service.MyMachineService;
import com.renviren.datalogger6.model.data.service.OperatorService;
import com.renviren.datalogger6.model.data.service.ProcessTypeService;
import com.renviren.datalogger6.model.data.service.PtestMediumService;
import com.renviren.datalogger6.model.data.service.PtestSpecificationService;
import com.renviren.datalogger6.model.data.service.UpdateWebService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import me.jahnen.libaums.fs.FileSystem;
import me.jahnen.libaums.fs.UsbFile;
import me.jahnen.libaums.fs.UsbFileStreamFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Application preferences persistence utils
 */
public class AppPrefs {

    /**
     * Keys for the vault user name and password. Neither contains "app_", so clearPreferences
     * removes them and restoreUserPrefs writes them back from a backup, unlike the vault token,
     * its time and the vault user id, which use "app_" keys.
     */
    private static final String USERNAME = "userName";
    private static final String PASSWORD = "pw";
    /**
     * Intent action broadcast by setMyMachineID when the stored machine id changes; setMyMachine
     * writes the same key without sending it.
     */
    public static final String MYMACHINE_CHANGED = "com.renviren.datalogger6.MYMACHINE_CHANGED";
    /**
     * Status strings handed back by the import methods; restoreUserPrefs yields either the success
     * or the fail value, and callers compare the result against these constants.
     */
    public static final String PREFS_RESTORE_FAIL = "com.renviren.datalogger6.PREFS_RESTORE_FAIL";
    public static final String PREFS_RESTORE_SUCCESS = "com.renviren.datalogger6.PREFS_RESTORE_SUCCESS";
    public static final String PREFS_RESTORE_VERSION = "com.renviren.datalogger6.PREFS_RESTORE_BACKWARD";

    /**
     * Computed once when the class is initialised, so App.getContext() must already return a
     * context before any AppPrefs member is first used; the pre and post temp folders sit under
     * the same base directory.
     */
    public static final String imagePathBase = App.getContext().getFilesDir() + "/jointImages/";
    public static final String imagePathPreTemp = imagePathBase + "temp/pre/";
    public static final String imagePathPostTemp = imagePathBase + "temp/post/";

    /**
     * Version code and name live under "app_" keys, so they survive clearPreferences and a
     * restored backup does not change them; an unset code reads as 0 and an unset name as an empty
     * string.
     */
    public static Integer getVersionCode() {
        return getIntegerPref("app_versionCode", 0);
    }

    public static void setVersionCode(Integer versionCode) {
        setPref("app_versionCode", versionCode);
    }

    public static String getVersionName() {
        return getStringPref("app_versionName", "");
    }

    public static void setVersionName(String versionName) {
        setPref("app_versionName", versionName);
    }

    /**
     * Reads "dl6" when nothing has been stored; as an "app_" key it is not replaced by a restored
     * backup.
     */
    public static String getIdentity() {
        return getStringPref("app_identity", "dl6");
    }

    public static void setIdentity(String identity) {
        setPref("app_identity", identity);
    }

    /**
     * Falls back to AppState.COACH_AUTO when the key is missing or holds a non-integer value.
     */
    public static Integer getCoachLevel() {
        return getIntegerPref("coachLevel", AppState.COACH_AUTO);
    }

    public static void setCoachLevel(Integer coachLevel) {
        setPref("coachLevel", coachLevel);
    }

    /**
     * Plain user setting that defaults to on; it is independent of getRemoteLogEnabledEx, which
     * reads the feature string instead.
     */
    public static Boolean getRemoteLogEnabled() {
        return getBooleanPref("remoteLogEnabled", true);
    }

    public static void setRemoteLogEnabled(Boolean remoteLogEnabled) {
        setPref("remoteLogEnabled", remoteLogEnabled);
    }

    /**
     * Looks for the tilde-delimited token "~rlox~" inside the feature string saved by
     * setDlFeatures, and a blank string gives false. For example "~ugsi~~rlox~" gives true, while
     * "rlox" without the tildes gives false.
     */
    public static boolean getRemoteLogEnabledEx() {
        String features = getStringPref("app_dlFeatures", "");
        if (ScUtils.isBlank(features)) return false;
        if (features.contains("~rlox~")) {
            return true;
        }
        return false;
    }

    /**
     * Each write opens its own editor and calls apply(), which updates the in-memory map at once
     * and writes the file in the background, so a read right after sees the new value. Passing
     * null to putString removes the key, so the matching getter then returns its default.
     */
    private static void setPref(String prefId, String value) {
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor editor = preferenceManager.edit();
        editor.putString(prefId, value);
        editor.apply();
    }

    private static void setPref(String prefId, Boolean value) {
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor editor = preferenceManager.edit();
        editor.putBoolean(prefId, value);
        editor.apply();
    }

    /**
     * A null Integer is stored as 0, which the id getters treat as nothing selected;
     * setMyMachineID(null) relies on this to clear the machine.
     */
    private static void setPref(String prefId, Integer value) {
        if (value == null)
            value = 0;
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor editor = preferenceManager.edit();
        editor.putInt(prefId, value);
        editor.apply();
    }

    /**
     * Null is stored as 0L; getVaultToken and clearMcocTemperatures treat a time of 0 as never
     * set.
     */
    private static void setPref(String prefId, Long value) {
        if (value == null)
            value = 0L;
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor editor = preferenceManager.edit();
        editor.putLong(prefId, value);
        editor.apply();
    }

    /**
     * SharedPreferences has no double type, so the IEEE 754 bit pattern goes into a long slot and
     * getDoublePref turns it back with longBitsToDouble. Null becomes 0.0, whose bit pattern is
     * 0L. A key written this way must not be read as a number through getLongPref, which would
     * return the raw bits.
     */
    private static void setPref(String prefId, Double value) {
        if (value == null)
            value = 0.0;
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor editor = preferenceManager.edit();
        editor.putLong(prefId, Double.doubleToRawLongBits(value));
        editor.apply();
    }

    /**
     * getString throws ClassCastException when the key holds a value of another type, such as an
     * int. The catch hands the key and expected type to handlePrefTypeMismatch and then returns
     * the supplied default.
     */
    private static String getStringPref(String prefId, String defaultValue) {
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        try {
            return preferenceManager.getString(prefId, defaultValue);
        } catch (Exception e) {
            handlePrefTypeMismatch(prefId, preferenceManager, String.class);
            return defaultValue;
        }
    }

    /**
     * Same fallback as getStringPref: a missing key and a value of another type both yield
     * defaultValue.
     */
    private static Boolean getBooleanPref(String prefId, Boolean defaultValue) {
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        try {
            return preferenceManager.getBoolean(prefId, defaultValue);
        } catch (Exception e) {
            handlePrefTypeMismatch(prefId, preferenceManager, Boolean.class);
            return defaultValue;
        }
    }

    /**
     * Takes a primitive default so the result is not null; a key holding a long or a string gives
     * the default instead of throwing.
     */
    private static Integer getIntegerPref(String prefId, int defaultValue) {
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        try {
            return preferenceManager.getInt(prefId, defaultValue);
        } catch (Exception e) {
            handlePrefTypeMismatch(prefId, preferenceManager, Integer.class);
            return defaultValue;
        }
    }

    /**
     * Removes each key that does not contain "app_" anywhere, so "jointNumber" and "pw" go while
     * "app_identity" stays. Keys are gathered first and only then queued for removal on the
     * editor; if gathering throws, nothing has been queued and apply() writes no change. The
     * method returns true in every case.
     */
    public static boolean clearPreferences() {
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor editor = preferenceManager.edit();

        try {
            ArrayList<String> foundPrefs = new ArrayList<String>();
            for (String pref : preferenceManager.getAll().keySet()) {
                if (pref == null)
                    continue;
                // The test is contains, not startsWith: a key such as "my_app_x" is kept here,
                // although restoreUserPrefs, which uses startsWith, would still restore it from a
                // backup.
                if ((!pref.contains("app_"))) {
                    foundPrefs.add(pref);
                }
            }
            for (String pref : foundPrefs)
                editor.remove(pref);
        } catch (Exception e) {
        }
        editor.apply();
        return true;
    }

    /**
     * Reads backup_prefs.xml from the USB drive through libaums mass-storage access, decrypts it
     * into temp.xml in the app's external documents directory, then replays it with
     * restoreUserPrefs and returns that result. A foundVersion below 0, a null file system or file
     * handle, or a failed decrypt copy all give PREFS_RESTORE_FAIL.
     */
    public static String importPreferencesUsingMSM() throws IOException {
        // use MSM to access the USB drive
        // get the MSM filesystem and the backup_prefs.xml file
        FileSystem msmFS = FileUtils.getMSMUsbFileSystem();
        FileUtils.FileInfo fileInfo = FileUtils.getMSMUsbFile(msmFS, "backup_prefs.xml");
        UsbFile ufile = fileInfo.usbFile;
        File f = null;
        // check the backup version
        boolean found = (fileInfo.foundVersion >= 0);
        boolean success = false;

        // A found version alone is not enough; both the file system and the file handle must be
        // present before the input stream is opened.
        if (found)
            success = (ufile != null && msmFS != null);
        if (success) {
            boolean totalSuccess = false;
            // create a BufferedInputStream of the USB Flash file
            BufferedInputStream is = UsbFileStreamFactory.createBufferedInputStream(ufile, msmFS);

            // get the external doc directory
            File externalFileDir = App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            // create a temp .xml file 'temp'
            f = new File(externalFileDir, "temp.xml");
            // An existing temp.xml is reused as the decrypt target rather than recreated.
            if (!f.exists()) {
                f.createNewFile();
            }

            // The temp file is deleted only after a successful decrypt and the restore attempt;
            // when the copy fails it is left in place and PREFS_RESTORE_FAIL is returned.
            totalSuccess = FileUtils.copyFileAndDecrypt(is, f);
            if (totalSuccess) {
                String retVal = restoreUserPrefs(f);
                if (f.exists()) {
                    f.delete();
                }
                return retVal;
            }
        }
        return PREFS_RESTORE_FAIL;
    }

    /**
     * Same decrypt-and-replay flow as importPreferencesUsingMSM, but through a mounted USB storage
     * path and java.io files. A blank path, a foundVersion below 0 or a missing file return
     * PREFS_RESTORE_FAIL before any temp file is created; otherwise the result comes from
     * restoreUserPrefs.
     */
    public static String importPreferences() throws IOException {
        String path = FileUtils.getUsbFlashStoragePath();
        if (ScUtils.isBlank(path))
            return PREFS_RESTORE_FAIL;

        String fName = "backup_prefs.xml";

        FileUtils.FileInfo fileInfo = FileUtils.getFile(path, fName);
        File f = fileInfo.file;
        String retVal = PREFS_RESTORE_FAIL;
        boolean found = (fileInfo.foundVersion >= 0);

        // nothing to restore without a found backup file
        if (!found || f == null || !f.exists())
            return retVal;

        // get the external doc directory
        File externalFileDir = App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        // create a temp .xml file 'temp'
        File temp = new File(externalFileDir, "temp.xml");
        if (!temp.exists()) {
            temp.createNewFile();
        }

        // If the decrypt copy fails, retVal keeps PREFS_RESTORE_FAIL and the temp file is left
        // where it is.
        boolean totalSuccess = FileUtils.copyFileAndDecrypt(f, temp);
        if (totalSuccess) {
            retVal = restoreUserPrefs(temp);
            if (temp.exists()) {
                temp.delete();
            }
        }

        return retVal;
    }

    /**
     * Copies the default preferences XML, encrypted, into a destination f that must already exist;
     * f is not created here. If f or the source file is missing, nothing is copied and false is
     * returned.
     */
    public static boolean exportPreferences(File f) throws IOException {
        // get the doc path for the shared prefs .xml
        File src = new File(App.getContext().getDataDir(), "shared_prefs/com.renviren.datalogger6_preferences.xml");
        boolean success = src.exists() && f.exists();
        boolean totalSuccess = false;
        if (success)
            totalSuccess = FileUtils.copyFileAndEncrypt(src, f);
        return totalSuccess;
    }

    /**
     * Writes the encrypted backup as backup_prefs.xml at the root of the USB flash path, the name
     * both import methods look for. Unlike the File overload, only the source is checked, so the
     * destination need not exist beforehand.
     */
    public static boolean exportPreferences() throws IOException {
        File src = new File(App.getContext().getDataDir(), "shared_prefs/com.renviren.datalogger6_preferences.xml");
        String path = FileUtils.getUsbFlashStoragePath();
        if (ScUtils.isBlank(path))
            return false;
        File dest = new File(path + "/backup_prefs.xml");
        boolean success = src.exists();
        boolean totalSuccess = false;
        if (success)
            totalSuccess = FileUtils.copyFileAndEncrypt(src, dest);
        return totalSuccess;
    }

    /**
     * Mass-storage variant of the USB export: it creates backup_prefs.xml in the drive's root
     * directory and encrypts the preferences XML into it. Only exceptions thrown by the existence
     * check and copy are caught, printed and turned into false; a missing source file also gives
     * false.
     */
    public static boolean exportPreferencesUsingMsm() throws IOException {
        File src = new File(App.getContext().getDataDir(), "shared_prefs/com.renviren.datalogger6_preferences.xml");
        FileSystem f = FileUtils.getMSMUsbFileSystem();
        UsbFile dest = FileUtils.createMSMUsbFile(f, "/", "backup_prefs.xml", true);
        boolean success = (dest != null && f != null);
        boolean totalSuccess = false;
        if (success) {
            try {
                if (src.exists())
                    totalSuccess = FileUtils.copyFileAndEncrypt(src, dest);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return totalSuccess;
    }

    /**
     * Replays a decrypted preferences XML into the live preferences. Each child element of the
     * root is one entry, whose tag names the type and whose name attribute is the key, in the
     * layout SharedPreferences uses for its file. Entries are written one by one, so if a later
     * one throws, for example an int value that Integer.valueOf cannot parse, the earlier ones
     * stay applied while PREFS_RESTORE_FAIL is returned. Keys absent from the backup are left as
     * they are.
     */
    private static String restoreUserPrefs(File src) {
        String key;
        String type;
        String value;
        try {
            String version = AppPrefs.getVersionName();
            Integer versionCode = AppPrefs.getVersionCode();
            Integer backupVersionCode = 0;
            // start reading the xml document
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // Rejecting any DOCTYPE stops the parser from processing entities declared in the
                // backup file. A parser that does not know the feature throws
                // ParserConfigurationException, which is ignored, so parsing goes ahead with only
                // entity expansion turned off.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            FileInputStream fis = new FileInputStream(src);
            org.w3c.dom.Document doc;
            // Closing in finally releases the stream even when parse throws; the exception still
            // reaches the outer catch and gives PREFS_RESTORE_FAIL.
            try {
                doc = dBuilder.parse(fis);
            } finally {
                fis.close();
            }
            // Walks the siblings of the root's first child, so only direct children count;
            // whitespace text nodes between elements fail the ELEMENT_NODE test and are passed
            // over.
            Node node = doc.getDocumentElement().getFirstChild();
            while (node != null) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    // each element is a preference = key/value pair
                    Element element = (Element) node;
                    type = element.getNodeName();
                    key = element.getAttribute("name");
                    // Keys starting with "app_" hold per-device data such as version, serial
                    // numbers and the vault token, so values from the backup do not replace the
                    // current device's.
                    if (key == null || key.startsWith("app_")) {
                        // skip restore of all prefs that start with 'app_'
                    } else {
                        // store pref
                        int idx = type.equals("string") ? 0 : type.equals("int") ? 1 : type.equals("double") ? 2 : type.equals("long") ? 3 : type.equals("boolean") ? 4 : -1;
                        switch (idx) {
                            case 0:
                                // string
                                setPref(key, element.getTextContent());
                                break;
                            case 1:
                                value = (element.getAttribute("value"));
                                setPref(key, Integer.valueOf(value));
                                break;
                            // The attribute is parsed as decimal text and stored through the
                            // Double overload, that is, as raw bits in a long slot.
                            case 2:
                                value = (element.getAttribute("value"));
                                setPref(key, Double.valueOf(value));
                                break;
                            // Values this class saved as doubles appear in the file as long
                            // elements holding their raw bits, so this branch restores them bit
                            // for bit and getDoublePref reads them as before.
                            case 3:
                                value = (element.getAttribute("value"));
                                setPref(key, Long.valueOf(value));
                                break;
                            case 4:
                                value = (element.getAttribute("value"));
                                // Only the exact text "true" gives true; "TRUE", "1" or an empty
                                // attribute all restore false.
                                Boolean bValue = (value.equals("true")) ? true : false;
                                setPref(key, bValue);
                                break;

                        }
                    }
                }
                node = node.getNextSibling();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return PREFS_RESTORE_FAIL;
        }
        return PREFS_RESTORE_SUCCESS;
    }

    /**
     * Returns the default when the key is missing or holds a non-long value. Keys written by the
     * Double overload do hold longs, so reading one of them here returns its raw bit pattern
     * rather than the number.
     */
    private static Long getLongPref(String prefId, long defaultValue) {
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        try {
            return preferenceManager.getLong(prefId, defaultValue);
        } catch (Exception e) {
            handlePrefTypeMismatch(prefId, preferenceManager, Integer.class);
            return defaultValue;
        }
    }

    /**
     * contains() is checked first so that a missing key yields defaultValue rather than
     * longBitsToDouble(0), which is 0.0; this matters for non-zero defaults. For example 1.5 is
     * stored as the long 0x3FF8000000000000 and read back as 1.5. A key holding an int makes
     * getLong throw, and the default is returned.
     */
    public static Double getDoublePref(String prefId, double defaultValue) {
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        if (preferenceManager.contains(prefId)) {
            try {
                Long d = (preferenceManager.getLong(prefId, 0));
                return Double.longBitsToDouble(d);
            } catch (Exception e) {
                handlePrefTypeMismatch(prefId, preferenceManager, Long.class);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    private static void handlePrefTypeMismatch(String prefId, SharedPreferences preferenceManager, Class expectedType) {
        // the mismatched value is looked up but not otherwise handled
        Object obj = preferenceManager.getAll().get(prefId);
    }

    public static Double getLastSoftwareUpdate() {
        return getDoublePref("app_lastSoftwareUpdate", 0.0);
    }

    public static void setLastSoftwareUpdate(Double lastSoftwareUpdate) {
        setPref("app_lastSoftwareUpdate", lastSoftwareUpdate);
    }

    /**
     * Device-supplied ambient temperature in Celsius, reading 20 when unset; it uses a different
     * key from the Fahrenheit reading below and, as an "app_" key, is kept through clear and
     * restore.
     */
    public static Integer getAmbientTemperatureCFromDevice() {
        return getIntegerPref("app_ambientTemperatureCFromDevice", 20); // default is 20C/68F
    }

    public static void setAmbientTemperatureCFromDevice(Integer ambientTemperatureCFromDevice) {
        setPref("app_ambientTemperatureCFromDevice", ambientTemperatureCFromDevice);
    }

    /**
     * Temperature in Fahrenheit
     */
    public static Integer getAmbientTemperatureF() {
        // -999 is the sentinel for no reading; it is the default and the value
        // clearMcocTemperatures writes.
        return getIntegerPref("ambientTemperatureF", -999);
    }

    public static BigDecimal getAmbientTemperatureC() {
        Integer fTemp = getAmbientTemperatureF();
        // Only real readings are converted; the sentinel comes back as -999 unchanged, so callers
        // test for -999 whatever the unit.
        if (fTemp > -999) {
            BigDecimal cTemp = UnitConversion.temp("°F", "°C", BigDecimal.valueOf(fTemp));
            return cTemp;
        }
        return BigDecimal.valueOf(fTemp);
    }

    /**
     * Same sentinel rule as getAmbientTemperatureC, but the target is the user's unit from
     * getPreferredTemperatureUnit, which defaults to "°F".
     */
    public static BigDecimal getAmbientTemperatureInUserUnits() {
        String userUnit = getPreferredTemperatureUnit();
        Integer fTemp = getAmbientTemperatureF();
        if (fTemp > -999) {
            return UnitConversion.temp("°F", userUnit, BigDecimal.valueOf(fTemp));
        }
        return BigDecimal.valueOf(fTemp);
    }

    public static void setAmbientTemperatureF(Integer ambientTemperatureF) {
        setPref("ambientTemperatureF", ambientTemperatureF);
    }

    /**
     * Temperature in Fahrenheit
     */
    public static Integer getAmbientPipeTemperatureF() {
        return getIntegerPref("ambientPipeTemperatureF", -999);
    }

    /**
     * Pipe temperatures follow the same storage in Fahrenheit, the same -999 sentinel and the same
     * conversion into the user's unit.
     */
    public static BigDecimal getAmbientPipeTemperatureInUserUnits() {
        String userUnit = getPreferredTemperatureUnit();
        Integer fTemp = getAmbientPipeTemperatureF();
        if (fTemp > -999) {
            return UnitConversion.temp("°F", userUnit, BigDecimal.valueOf(fTemp));
        }
        return BigDecimal.valueOf(fTemp);
    }

    public static void setAmbientPipeTemperatureF(Integer ambientPipeTemperatureF) {
        setPref("ambientPipeTemperatureF", ambientPipeTemperatureF);
    }

    /**
     * Temperature in Fahrenheit
     */
    public static Integer getFinalPipeTemperatureF() {
        return getIntegerPref("finalPipeTemperatureF", -999);
    }

    public static BigDecimal getFinalPipeTemperatureInUserUnits() {
        String userUnit = getPreferredTemperatureUnit();
        Integer fTemp = getFinalPipeTemperatureF();
        if (fTemp > -999) {
            return UnitConversion.temp("°F", userUnit, BigDecimal.valueOf(fTemp));
        }
        return BigDecimal.valueOf(fTemp);
    }

    public static void setFinalPipeTemperatureF(Integer finalPipeTemperatureF) {
        setPref("finalPipeTemperatureF", finalPipeTemperatureF);
    }

    /**
     * Name and address are stored under separate keys and both default to null; getSelectedSensor
     * builds a Sensor from whatever pair is stored, nulls included.
     */
    public static String getSelectedDeviceName() {
        return getStringPref("mDeviceName", null);
    }

    public static void setSelectedDeviceName(String deviceName) {
        setPref("mDeviceName", deviceName);
    }

    public static String getSelectedDeviceAddress() {
        return getStringPref("mDeviceAddress", null);
    }

    public static Sensor getSelectedSensor() {
        return new Sensor(getSelectedDeviceName(), getSelectedDeviceAddress());
    }

    public static void setSelectedDeviceAddress(String deviceAddress) {
        setPref("mDeviceAddress", deviceAddress);
    }

    /**
     * Coordinates go through the Double overload, so they are stored as raw bits and read back
     * with getDoublePref, reading 0 when never set.
     */
    public static void setLastLongitude(double lon){
        setPref("app_lastLongitude", lon);
    }

    public static void setLastLatitude(double lat){
        setPref("app_lastLatitude", lat);
    }

    public static double getLastLatitude() {
        return getDoublePref("app_lastLatitude", 0);
    }

    public static double getLastLongitude() {
        return getDoublePref("app_lastLongitude", 0);
    }

    /**
     * Resolves the current machine through getMyMachine, which may update the stored machine id
     * and broadcast MYMACHINE_CHANGED, then looks up its FusionMachine by machine id. Returns null
     * when there is no machine or its machine id is not positive.
     */
    public static FusionMachine getFusionMachine() {
        FusionMachine fusionMachine = null;
        MyMachine machine = getMyMachine();

        if (machine != null && machine.getMachineId() > 0)
            fusionMachine = FusionMachineService.findById(machine.getMachineId());
        return fusionMachine;
    }

    /**
     * The spec id reads 1 when unset, so a lookup is made even when nothing has been chosen.
     */
    public static FusionSpecification getFusionSpecification() {
        Integer specID = getSpecID();
        return FusionSpecificationService.findById(specID);
    }

    /**
     * The id is derived from the spec name saved in PtestDetails and is 0 when that name is blank
     * or unknown; the 0 is still passed to findById.
     */
    public static PtestSpecification getPtestSpecification() {
        Integer ptestSpecID = getPtestSpecID();
        return PtestSpecificationService.findById(ptestSpecID);
    }

    public static PtestMedium getPtestMedium() {
        Integer ptestMediumID = getPtestMediumID();
        return PtestMediumService.findById(ptestMediumID);
    }

    public static EfSpecification getEfSpecification() {
        Integer efSpecID = getEfSpecID();
        return EfSpecificationService.findById(efSpecID);
    }

    /**
     * The counter key depends on the per-operator flag: with the flag on and operator id 7 the key
     * is "jointNumber_7", otherwise "jointNumber". Switching the flag or the operator changes
     * which counter is read, and counters are not carried over between keys. A missing, zero or
     * negative value reads as 1.
     */
    public static Integer getJointNumber() {
        String pref;
        boolean assignJointPerDriver = AppPrefs.getJointNumberPerOperator();
        if (assignJointPerDriver) {
            pref = "jointNumber_" + getOperatorID();
        } else
            pref = "jointNumber";
        Integer i = getIntegerPref(pref, 1);
        if (i <= 0)
            i = 1;
        return i;
    }

    /**
     * Uses the same key rule as getJointNumber, so the flag and operator id must be unchanged
     * between read and write for the new number to land on the counter that was read.
     */
    public static void setJointNumber(Integer jointNumber) {
        String pref;
        boolean assignJointPerDriver = AppPrefs.getJointNumberPerOperator();
        if (assignJointPerDriver) {
            pref = "jointNumber_" + getOperatorID();
        } else
            pref = "jointNumber";

        setPref(pref, jointNumber);
    }

    /**
     * The pressure-test number is a field inside the PtestDetails JSON, not a key of its own; zero
     * or negative reads as 1.
     */
    public static Integer getPtestNumber() {
        PtestDetails d = getPtestDetails();
        Integer i = d.getPtestNumber();
        if (i <= 0)
            i = 1;
        return i;
    }

    /**
     * Read-modify-write of the whole PtestDetails JSON, so its other fields are written back as
     * they were stored.
     */
    public static void setPtestNumber(Integer ptestNumber) {
        PtestDetails d = getPtestDetails();
        d.setPtestNumber(ptestNumber);
        setPtestDetails(d);
    }

    /**
     * Unset, zero or negative counters read as 1; a stored 0, for instance, returns 1. The pull
     * number below follows the same rule.
     */
    public static Integer getProjectNumber() {
        Integer i = getIntegerPref("projectNumber", 1);
        if (i <= 0)
            i = 1;
        return i;
    }

    public static void setProjectNumber(Integer projectNumber) {
        setPref("projectNumber", projectNumber);
    }

    public static Integer getPullNumber() {
        Integer i = getIntegerPref("pullNumber", 1);
        if (i <= 0)
            i = 1;
        return i;
    }

    public static void setPullNumber(final Integer pullNumber) {
        setPref("pullNumber", pullNumber);
    }

    /**
     * Text fields like this one default to null; storing null removes the key, because putString
     * with null acts as a remove.
     */
    public static String getWeldName() {
        String weldName = getStringPref("weldName", null);
        return weldName;
    }

    public static void setWeldName(final String weldName) {
        setPref("weldName", weldName);
    }

    public static String getProcedureName() {
        String weldName = getStringPref("procedureName", null);
        return weldName;
    }

    public static void setProcedureName(final String procedureName) {
        setPref("procedureName", procedureName);
    }

    public static String getVariationName() {
        String variationName = getStringPref("variationName", null);
        return variationName;
    }

    public static void setVariationName(final String variationName) {
        setPref("variationName", variationName);
    }

    public static String getAreaName() {
        return getStringPref("areaName", null);
    }

    public static void setAreaName(final String areaName) {
        setPref("areaName", areaName);
    }

    public static String getPyrometerSerial() {
        return getStringPref("pyrometerSerial", null);
    }

    public static void setPyrometerSerial(final String pyrometerSerial) {
        setPref("pyrometerSerial", pyrometerSerial);
    }


    /**
     * Fusion-condition flags, each under its own boolean key, reading false until set.
     */
    public static Boolean getPiggedFlag() {
        return getBooleanPref("piggedFlag", false);
    }

    public static void setPiggedFlag(boolean flag) {
        setPref("piggedFlag", flag);
    }

    public static Boolean getShavingsFlag() {
        return getBooleanPref("shavingsFlag", false);
    }

    public static void setShavingsFlag(boolean flag) {
        setPref("shavingsFlag", flag);
    }

    public static Boolean getAlignmentFlag() {
        return getBooleanPref("alignmentFlag", false);
    }

    public static void setAlignmentFlag(boolean flag) {
        setPref("alignmentFlag", flag);
    }

    /**
     * Electrofusion pre- and post-inspection answers, each under its own boolean key; the getters
     * below read false for any answer never set, and the continuity value is stored through the
     * Double overload as raw bits.
     */
    public static void setEfPreStoreCoolFlag(boolean flag) {
        setPref("efPreStoreCoolFlag", flag);
    }

    public static void setEfPreSadWitnessMarksFlag(boolean flag) {
        setPref("efPreSadWitnessMarksFlag", flag);
    }

    public static void setEfPreSadPeelFlag(boolean flag) {
        setPref("efPreSadPeelFlag", flag);
    }

    public static void setEfPreNonsadWitnessMarksFlag(boolean flag) {
        setPref("efPreNonsadWitnessMarksFlag", flag);
    }

    public static void setEfPreNonsadPeelFlag(boolean flag) {
        setPref("efPreNonsadPeelFlag", flag);
    }
    public static void setEfPreNoPipeDamageFlag(boolean flag) {
        setPref("efPreNoPipeDamageFlag", flag);
    }

    public static void setEfPreNoDamageFlag(boolean flag) {
        setPref("efPreNoDamageFlag", flag);
    }
    public static void setEfPreContinuityValue(double value) {
        setPref("efPreContinuityValue", value);
    }
    public static void setEfPreProtectedShadedFlag(boolean flag) {
        setPref("efPreProtectedShadedFlag", flag);
    }
    public static void setEfPreNonsadCircumferenceFlag(boolean flag) {
        setPref("efPreNonsadCircumferenceFlag", flag);
    }

    public static void setEfPreNonsadSquareFlag(boolean flag) {
        setPref("efPreNonsadSquareFlag", flag);
    }
    public static void setEfPreNonsadMeasurementFlag(boolean flag) {
        setPref("efPreNonsadMeasurementFlag", flag);
    }

    public static void setEfPreCleanPipeFlag(boolean flag) {
        setPref("efPreCleanPipeFlag", flag);
    }

    public static void setEfPreAlignmentFlag(boolean flag) {
        setPref("efPreAlignmentFlag", flag);
    }
    public static void setEfPostAssemblyMarkedFlag(boolean flag) {
        setPref("efPostAssemblyMarkedFlag", flag);
    }
    public static void setEfPostAssemblyTrueFlag(boolean flag) {
        setPref("efPostAssemblyTrueFlag", flag);
    }
    public static void setEfPostAssemblyUnmovedFlag(boolean flag) {
        setPref("efPostAssemblyUnmovedFlag", flag);
    }
    public static void setEfPostIndicatorPinsFlag(boolean flag) {
        setPref("efPostIndicatorPinsFlag", flag);
    }
    public static void setEfPostMoltenFlag(boolean flag) {
        setPref("efPostMoltenFlag", flag);
    }

    public static Boolean getEfPreStoreCoolFlag() {
        return getBooleanPref("efPreStoreCoolFlag", false);
    }
    public static Boolean getEfPreSadWitnessMarksFlag() {
        return getBooleanPref("efPreSadWitnessMarksFlag", false);
    }
    public static Boolean getEfPreSadPeelFlag() {
        return getBooleanPref("efPreSadPeelFlag", false);
    }
    public static Boolean getEfPreNonsadWitnessMarksFlag() {
        return getBooleanPref("efPreNonsadWitnessMarksFlag", false);
    }
    public static Boolean getEfPreNonsadPeelFlag() {
        return getBooleanPref("efPreNonsadPeelFlag", false);
    }
    public static Boolean getEfPreNoPipeDamageFlag() {
        return getBooleanPref("efPreNoPipeDamageFlag", false);
    }
    public static Boolean getEfPreNoDamageFlag() {
        return getBooleanPref("efPreNoDamageFlag", false);
    }
    public static Double getEfPreContinuityValue() {
        return getDoublePref("efPreContinuityValue", 0);
    }
    public static Boolean getEfPreProtectedShadedFlag() {
        return getBooleanPref("efPreProtectedShadedFlag", false);
    }
    public static Boolean getEfPreNonsadCircumferenceFlag() {
        return getBooleanPref("efPreNonsadCircumferenceFlag", false);
    }

    public static Boolean getEfPreNonsadSquareFlag() {
        return getBooleanPref("efPreNonsadSquareFlag", false);
    }
    public static Boolean getEfPreNonsadMeasurementFlag() {
        return getBooleanPref("efPreNonsadMeasurementFlag", false);
    }
    public static Boolean getEfPreCleanPipeFlag() {
        return getBooleanPref("efPreCleanPipeFlag", false);
    }
    public static Boolean getEfPreAlignmentFlag() {
        return getBooleanPref("efPreAlignmentFlag", false);
    }
    public static Boolean getEfPostAssemblyMarkedFlag() {
        return getBooleanPref("efPostAssemblyMarkedFlag", false);
    }
    public static Boolean getEfPostAssemblyTrueFlag() {
        return getBooleanPref("efPostAssemblyTrueFlag", false);
    }
    public static Boolean getEfPostAssemblyUnmovedFlag() {
        return getBooleanPref("efPostAssemblyUnmovedFlag", false);
    }
    public static Boolean getEfPostIndicatorPinsFlag() {
        return getBooleanPref("efPostIndicatorPinsFlag", false);
    }
    public static Boolean getEfPostMoltenFlag() {
        return getBooleanPref("efPostMoltenFlag", false);
    }

    /**
     * Serial and model number read "unknown" when unset; as "app_" keys they are not replaced by a
     * restored backup.
     */
    public static String getComputerSerialNumber() {
        return getStringPref("app_computerSerialNumber", "unknown");
    }

    public static void setComputerSerialNumber(String serialNumber) {
        setPref("app_computerSerialNumber", serialNumber);
    }

    public static String getComputerModelNumber() {
        return getStringPref("app_computerModelNumber", "unknown");
    }

    public static void setComputerModelNumber(String modelNumber) {
        setPref("app_computerModelNumber", modelNumber);
    }

    /**
     * The inner pipe takes precedence over the secondary one: (true, true) returns
     * getInnerPipeSize(), (false, true) the secondary size and (false, false) the primary size.
     */
    public static PipeSize getPipeSize(boolean fusingInnerPipe, boolean showBoth) {
        // is it both pipes
        PipeSize pipeSize;
        if (fusingInnerPipe)
            pipeSize = getInnerPipeSize();
        else if (showBoth)
            pipeSize = getSecondaryPipeSize();
        else
            pipeSize = getPipeSize();
        return pipeSize;
    }

    /**
     * Stored as the JSON produced by PipeSize.getJson; a blank or missing string yields a new
     * default PipeSize, so callers get an object rather than null.
     */
    public static PipeSize getPipeSize() {
        PipeSize pipeSize = null;
        String pref = getStringPref("pipeSizeJson", null);
        if (ScUtils.isNonBlank(pref)) {
            pipeSize = new PipeSize(pref);
        }
        if (pipeSize == null)
            pipeSize = new PipeSize();
        return pipeSize;
    }

    /**
     * Null is ignored and the previous size stays stored, so this setter cannot clear it.
     */
    public static void setPipeSize(PipeSize pipeSize) {
        if (pipeSize != null)
            setPref("pipeSizeJson", pipeSize.getJson());
    }

    /**
     * Same JSON storage and fallback as getPipeSize under its own key; the secondary size below
     * follows the same pattern.
     */
    public static PipeSize getInnerPipeSize() {
        PipeSize innerPipeSize = null;
        String pref = getStringPref("innerPipeSizeJson", null);
        if (ScUtils.isNonBlank(pref)) {
            innerPipeSize = new PipeSize(pref);
        }
        if (innerPipeSize == null)
            innerPipeSize = new PipeSize();
        return innerPipeSize;
    }

    public static void setInnerPipeSize(PipeSize innerPipeSize) {
        if (innerPipeSize != null)
            setPref("innerPipeSizeJson", innerPipeSize.getJson());
    }

    public static PipeSize getSecondaryPipeSize() {
        PipeSize secondPipeSize = null;
        String pref = getStringPref("secondPipeSizeJson", null);
        if (ScUtils.isNonBlank(pref)) {
            secondPipeSize = new PipeSize(pref);
        }
        if (secondPipeSize == null)
            secondPipeSize = new PipeSize();
        return secondPipeSize;
    }

    public static void setSecondaryPipeSize(PipeSize pipeSize) {
        if (pipeSize != null)
            setPref("secondPipeSizeJson", pipeSize.getJson());
    }

    /**
     * True only when fuseTo holds exactly "same", which is also the default when unset.
     */
    public static boolean getFuseToIdenticalPipe() {
        return getFuseTo().equals("same");
    }

    public static String getFuseTo() {
        String fusingTo = getStringPref("fuseTo", "same");
        return fusingTo;
    }

    /**
     * Blank values are ignored, so the previous target stays stored.
     */
    public static void setFuseTo(String fusingTo) {
        if (ScUtils.isNonBlank(fusingTo)) {
            setPref("fuseTo", fusingTo);
        }
    }

    /**
     * UGSI fusion options, stored as plain booleans reading false when unset; they are separate
     * from the ugsiMode flag further down.
     */
    public static boolean getUgsiIntermediateFusionFlag() {
        return getBooleanPref("ugsiIntermediateFusion", false);
    }

    public static void setUgsiIntermediateFusionFlag(boolean flag) {
        setPref("ugsiIntermediateFusion", flag);
    }

    public static boolean getUgsiInternalDebeadingFlag() {
        return getBooleanPref("ugsiInternalDebeading", false);
    }

    public static void setUgsiInternalDebeadingFlag(boolean flag) {
        setPref("ugsiInternalDebeading", flag);
    }

    public static boolean getWeatherWindyFlag() {
        return getBooleanPref("weatherWindyFlag", false);
    }

    public static void setWeatherWindyFlag(boolean flag) {
        setPref("weatherWindyFlag", flag);
    }

    public static String getWeatherConditions() {
        return getStringPref("weatherConditions", "");
    }

    public static boolean getInDitchKitFlag() {
        return getBooleanPref("inDitchKitFlag", false);
    }

    public static void setInDitchKitFlag(boolean flag) {
        setPref("inDitchKitFlag", flag);
    }

    public static boolean getTieInFlag() {
        return getBooleanPref("tieInFlag", false);
    }

    public static void setTieInFlag(boolean flag) {
        setPref("tieInFlag", flag);
    }

    public static boolean getDummyJointFlag() {
        return getBooleanPref("dummyJointFlag", false);
    }

    public static void setDummyJointFlag(boolean flag) {
        setPref("dummyJointFlag", flag);
    }

    public static boolean getReducedCoolingFlag() {
        return getBooleanPref("reducedCoolingFlag", false);
    }

    public static void setReducedCoolingFlag(boolean flag) {
        setPref("reducedCoolingFlag", flag);
    }

    public static boolean getUKAutoHeaterOverrideFlag() {
        return getBooleanPref("uKAutoHeaterOverrideFlag", false);
    }

    public static void setUKAutoHeaterOverrideFlag(boolean uKAutoHeaterOverrideFlag) {
        setPref("uKAutoHeaterOverrideFlag", uKAutoHeaterOverrideFlag);
    }

    public static boolean getISeriesManualDragFlag() {
        return getBooleanPref("iSeriesManualDragFlag", false);
    }

    public static void setISeriesManualDragFlag(boolean iSeriesManualDragFlag) {
        setPref("iSeriesManualDragFlag", iSeriesManualDragFlag);
    }

    /**
     * Blank conditions are ignored, so once set the text cannot be cleared through this setter;
     * getWeatherConditions returns "" only while nothing has been stored.
     */
    public static void setWeatherConditions(String conditions) {
        if (ScUtils.isNonBlank(conditions)) {
            setPref("weatherConditions", conditions);
        }
    }

    /**
     * Same JSON-with-fallback pattern as getPipeSize: a blank or missing string gives a new
     * MiterDetails.
     */
    public static MiterDetails getMiterDetails() {
        MiterDetails miterDetails = null;
        String pref = getStringPref("miterDetailsJson", null);
        if (ScUtils.isNonBlank(pref)) {
            miterDetails = new MiterDetails(pref);
        }
        if (miterDetails == null)
            miterDetails = new MiterDetails();
        return miterDetails;
    }

    public static void setMiterDetails(MiterDetails miterDetails) {

        if (miterDetails != null)
            setPref("miterDetailsJson", miterDetails.getJson());
    }

    /**
     * PtestDetails also carries the pressure-test number and the spec and medium names used by the
     * id methods further down, so writes to any of them go through this one JSON key.
     */
    public static PtestDetails getPtestDetails() {
        PtestDetails ptestDetails = null;
        String pref = getStringPref("ptestDetailsJson", null);
        if (ScUtils.isNonBlank(pref)) {
            ptestDetails = new PtestDetails(pref);
        }
        if (ptestDetails == null)
            ptestDetails = new PtestDetails();
        return ptestDetails;
    }

    public static void setPtestDetails(PtestDetails ptestDetails) {

        if (ptestDetails != null)
            setPref("ptestDetailsJson", ptestDetails.getJson());
    }

    /**
     * EfDetails likewise carries the EF spec name that getEfSpecID resolves.
     */
    public static EfDetails getEfDetails() {
        EfDetails efDetails = null;
        String pref = getStringPref("efDetailsJson", null);
        if (ScUtils.isNonBlank(pref)) {
            efDetails = new EfDetails(pref);
        }
        if (efDetails == null)
            efDetails = new EfDetails();
        return efDetails;
    }

    public static void setEfDetails(EfDetails efDetails) {

        if (efDetails != null)
            setPref("efDetailsJson", efDetails.getJson());
    }

    public static PipeFitting getPipeFitting() {
        PipeFitting pipeFitting = null;
        String pref = getStringPref("pipeFittingJson", null);
        if (ScUtils.isNonBlank(pref)) {
            pipeFitting = new PipeFitting(pref);
        }
        if (pipeFitting == null)
            pipeFitting = new PipeFitting();
        return pipeFitting;
    }

    public static void setPipeFitting(PipeFitting pipeFitting) {

        if (pipeFitting != null)
            setPref("pipeFittingJson", pipeFitting.getJson());
    }

    public static EfPipeFitting getEfPipeFitting() {
        EfPipeFitting efPipeFitting = null;
        String pref = getStringPref("efPipeFittingJson", null);
        if (ScUtils.isNonBlank(pref)) {
            efPipeFitting = new EfPipeFitting(pref);
        }
        if (efPipeFitting == null)
            efPipeFitting = new EfPipeFitting();
        return efPipeFitting;
    }

    /**
     * Unlike most setters here, null writes an empty string, so the next getEfPipeFitting returns
     * a fresh EfPipeFitting; this is how the fitting is cleared.
     */
    public static void setEfPipeFitting(EfPipeFitting efPipeFitting) {

        if (efPipeFitting != null)
            setPref("efPipeFittingJson", efPipeFitting.getJson());
        else
            setPref("efPipeFittingJson", "");
    }

    public static EfPipeTrace getEfPipeTrace() {
        EfPipeTrace efPipeTrace = null;
        String pref = getStringPref("efPipeTraceJson", null);
        if (ScUtils.isNonBlank(pref)) {
            efPipeTrace = new EfPipeTrace(pref);
        }
        if (efPipeTrace == null)
            efPipeTrace = new EfPipeTrace();
        return efPipeTrace;
    }

    /**
     * Null clears the trace the same way, by storing an empty string.
     */
    public static void setEfPipeTrace(EfPipeTrace efPipeTrace) {

        if (efPipeTrace != null)
            setPref("efPipeTraceJson", efPipeTrace.getJson());
        else
            setPref("efPipeTraceJson", "");
    }

    /**
     * Each of these decodes the PipePressure JSON again per call; when nothing is stored, the
     * value comes from a default PipePressure.
     */
    public static Double getDragPressurePSI() {
        PipePressure details = getPipePressure();
        Double pressure = details.getDragPsi();
        return pressure;
    }

    public static Double getFacingPressurePSI() {
        PipePressure details = getPipePressure();
        Double pressure = details.getFacingPsi();
        return pressure;
    }

    public static PipePressure getPipePressure() {
        PipePressure pressureDetails = null;
        String pref = getStringPref("pipePressureJson", null);
        if (ScUtils.isNonBlank(pref)) {
            pressureDetails = new PipePressure(pref);
        }
        if (pressureDetails == null)
            pressureDetails = new PipePressure();
        return pressureDetails;
    }

    public static void setPipePressure(PipePressure pressureDetails) {

        if (pressureDetails != null)
            setPref("pipePressureJson", pressureDetails.getJson());
    }

    /**
     * The stored index is turned into a display unit by PressureUtils; it reads 0 when unset.
     */
    public static String getPresentablePreferredPressureUnit() {
        return PressureUtils.unitFromPressureInx(getPreferredPressureUnitInx());
    }

    public static int getPreferredPressureUnitInx() {
        return getIntegerPref("prefPressureUnitInx", 0);
    }

    /**
     * Negative indexes are clamped to 0; larger values are stored as given.
     */
    public static void setPreferredPressureUnitInx(int inx) {
        if (inx <= 0) {
            inx = 0;
        }
        setPref("prefPressureUnitInx", inx);
    }

    public static String getPresentablePreferredForceUnit() {
        return PressureUtils.unitFromPressureInx(getPreferredForceUnitInx());
    }

    /**
     * Force units share the PressureUtils index table with pressure units and read 6 when unset.
     */
    public static int getPreferredForceUnitInx() {
        return getIntegerPref("prefForceUnitInx", 6);
    }

    /**
     * Zero and negative both become 6, so index 0 cannot be stored as a force unit: set(0) and
     * set(-2) both store 6.
     */
    public static void setPreferredForceUnitInx(int inx) {
        if (inx <= 0) {
            inx = 6;
        }
        setPref("prefForceUnitInx", inx);
    }

    /**
     * The unit string is the UnitConversion target in the temperature getters above; the setter
     * ignores null.
     */
    public static String getPreferredTemperatureUnit() {
        return getStringPref("prefTemperatureUnit", "°F");
    }

    public static void setPreferredTemperatureUnit(String prefTempUnit) {
        if (prefTempUnit != null) {
            setPref("prefTemperatureUnit", prefTempUnit);
        }
    }

    /**
     * The caller supplies the default, so no fixed default language lives here; the setter ignores
     * null.
     */
    public static String getPreferredLanguage(String defaultLang) {
        return getStringPref("prefLanguage", defaultLang);
    }

    public static void setPreferredLanguage(String prefLanguage) {
        if (prefLanguage != null) {
            setPref("prefLanguage", prefLanguage);
        }
    }

    /**
     * Null becomes 4, the same value the getter returns when unset.
     */
    public static void setPreferredTemperaturePoints(Integer temperaturePoints) {
        if (temperaturePoints == null)
            temperaturePoints = 4;
        setPref("temperaturePoints", temperaturePoints);
    }

    public static Integer getPreferredTemperaturePoints() {
        return getIntegerPref("temperaturePoints", 4);
    }

    /**
     * Reads "" when unset; a null name is ignored rather than clearing the key.
     */
    public static String getPreferredFileNamingFormat() {
        return getStringPref("namingFormat", "");
    }

    public static void setPreferredFileNamingFormat(String blueToothLogName) {
        if (blueToothLogName != null) {
            setPref("namingFormat", blueToothLogName);
        }
    }

    public static boolean getSpecialMode() {
        return true;
    }

    public static void setSpecialMode(boolean specialMode) {
        setPref("app_specialMode", specialMode);
    }

    /**
     * Eight heater slots, A1 to A4 and B1 to B4, each stored under "tempA" or "tempB" followed by
     * the index, reading 0 when unset.
     */
    public static Integer getTempA1() {
        return getTempA(1);
    }

    public static void setTempA1(Integer t) {
        setTempA(1, t);
    }

    public static Integer getTempA2() {
        return getTempA(2);
    }

    public static void setTempA2(Integer t) {
        setTempA(2, t);
    }

    public static Integer getTempA3() {
        return getTempA(3);
    }

    public static void setTempA3(Integer t) {
        setTempA(3, t);
    }

    public static Integer getTempA4() {
        return getTempA(4);
    }

    public static void setTempA4(Integer t) {
        setTempA(4, t);
    }

    public static Integer getTempB1() {
        return getTempB(1);
    }

    public static void setTempB1(Integer t) {
        setTempB(1, t);
    }

    public static Integer getTempB2() {
        return getTempB(2);
    }

    public static void setTempB2(Integer t) {
        setTempB(2, t);
    }

    public static Integer getTempB3() {
        return getTempB(3);
    }

    public static void setTempB3(Integer t) {
        setTempB(3, t);
    }

    public static Integer getTempB4() {
        return getTempB(4);
    }

    public static void setTempB4(Integer t) {
        setTempB(4, t);
    }

    /**
     * Writes 0 to all eight keys rather than removing them; a later read gives 0 either way.
     */
    public static void clearHeaterTemperatures() {
        for (int i = 1; i <= 4; i++)
            setTempA(i, 0);
        for (int i = 1; i <= 4; i++)
            setTempB(i, 0);
    }


    /**
     * The index is concatenated into the key, so getTempA(3) reads "tempA3".
     */
    private static Integer getTempA(Integer index) {
        return getIntegerPref("tempA" + index, 0);
    }

    private static Integer getTempB(Integer index) {
        return getIntegerPref("tempB" + index, 0);
    }

    private static void setTempA(Integer index, Integer temp) {
        setPref("tempA" + index, temp);
    }

    private static void setTempB(Integer index, Integer temp) {
        setPref("tempB" + index, temp);
    }
    /**
     * When AppState.useNextgenMachine() holds, the iseries machine reported through CbManager
     * takes over the stored selection: its id is stored if it differs, and it is flagged as
     * connected. With no manager, no connected machine or a DuplicateIseriesMachineException, the
     * stored id is reset to 0. Example: stored 5 and connected id 8 stores 8, broadcasts
     * MYMACHINE_CHANGED and returns findById(8). Without next-gen machines the stored id alone
     * decides.
     */
    public static MyMachine getMyMachine() {
        Integer storedMachineId = getMyMachineID();
        MyMachine iseriesMachine = null;
        if (AppState.useNextgenMachine()) {
            CbManager mgr = CbManager.getInstance();
            if (mgr != null) {
                try {
                    iseriesMachine = MyMachineService.findConnectedIseriesMachine(mgr);
                } catch (DuplicateIseriesMachineException e) {
                    e.printStackTrace();
                }
            }
            if (iseriesMachine != null) {
                // Writes when the connected machine's id differs from the stored one or either is
                // null; a null id is stored as 0, so the lookup below falls through to the iseries
                // instance itself.
                if ((iseriesMachine.getId() == null || storedMachineId == null || !storedMachineId.equals(iseriesMachine.getId())))
                    setMyMachineID(iseriesMachine.getId());
                iseriesMachine.setIseriesConnected(true);
            } else
                setMyMachineID(null);
        }
        MyMachine machine = null;
        Integer machineID = getMyMachineID();
        // With a positive id the result comes from MyMachineService.findById, not from the
        // instance marked connected above; with 0 the connected instance is returned, or null when
        // there is none.
        if (machineID > 0)
            machine = MyMachineService.findById(machineID);
        else
            machine = iseriesMachine;
        return machine;
    }


    /**
     * Returns null without querying when no operator id is stored (0).
     */
    public static Operator getOperator() {
        Operator operator = null;
        Integer id = getOperatorID();
        if (id > 0)
            operator = OperatorService.findById(id);
        return operator;
    }

    /**
     * Ignores null machines and non-positive ids, and writes the key directly, so unlike
     * setMyMachineID it sends no MYMACHINE_CHANGED broadcast.
     */
    public static void setMyMachine(MyMachine machine) {
        if (machine != null && machine.getId() != null && machine.getId() > 0)
            setPref("myMachineId", machine.getId());
    }

    public static Integer getMyMachineID() {
        return getIntegerPref("myMachineId", 0);
    }

    /**
     * The old value is read before the write so a change can be detected. Null is stored as 0.
     * MYMACHINE_CHANGED is broadcast only when the stored id changes.
     */
    public static void setMyMachineID(Integer machineId) {
        int content = getMyMachineID();
        setPref("myMachineId", machineId);
        // Example: with 4 stored, setMyMachineID(null) stores 0 and broadcasts; with 0 stored,
        // passing null or 0 stores 0 and sends nothing.
        if (machineId == null ? content != 0 : content != machineId) {
            Intent i = new Intent();
            i.setAction(MYMACHINE_CHANGED);
            App.getContext().sendBroadcast(i);
        }
    }


    public static String getJobName() {
        return getStringPref("jobName", null);
    }

    public static void setJobName(String jobName) {
        setPref("jobName", jobName);
    }

    public static String getJobsiteName() {
        return getStringPref("jobsiteName", null);
    }

    public static void setJobsiteName(String jobSiteName) {
        setPref("jobsiteName", jobSiteName);
    }

    public static Integer getOperatorID() {
        return getIntegerPref("operid", 0);
    }

    public static void setOperatorID(Integer operatorID) {
        setPref("operid", operatorID);
    }

    /**
     * The spec id reads 1 when unset, while the operator, process type and machine ids read 0.
     */
    public static Integer getSpecID() {
        return getIntegerPref("specid", 1);
    }

    /**
     * Stores the spec's name, not its id, in PtestDetails, and getPtestSpecID finds the id again
     * by name. An id with no matching spec clears the name, so the id then reads back as 0.
     */
    public static void setPtestSpecID(Integer ptestSpecID) {
        PtestDetails d = getPtestDetails();
        PtestSpecification s = PtestSpecificationService.findById(ptestSpecID);
        if (s != null)
            d.setSpecName(s.getSpecName());
        else
            d.setSpecName(null);
        setPtestDetails(d);
    }

    /**
     * Returns 0 when the stored name is blank or no spec has that name.
     */
    public static Integer getPtestSpecID() {
        Integer i;
        PtestDetails d = getPtestDetails();
        String name = d.getSpecName();
        if (ScUtils.isNonBlank(name)) {
            PtestSpecification s = PtestSpecificationService.findByName(name);
            if (s != null)
                i = s.getId();
            else
                i = 0;
        } else
            i = 0;
        return i;
    }

    /**
     * Same name-based storage as the spec id: the medium's name goes into PtestDetails, and an
     * unknown id clears it.
     */
    public static void setPtestMediumID(Integer ptestMediumID) {
        PtestDetails d = getPtestDetails();
        PtestMedium m = PtestMediumService.findById(ptestMediumID);
        if (m != null)
            d.setMediumName(m.getMediumName());
        else
            d.setMediumName(null);
        setPtestDetails(d);
    }

    public static Integer getPtestMediumID() {
        Integer i;
        PtestDetails d = getPtestDetails();
        String name = d.getMediumName();
        if (ScUtils.isNonBlank(name)) {
            PtestMedium m = PtestMediumService.findByName(name);
            if (m != null)
                i = m.getId();
            else
                i = 0;
        } else
            i = 0;
        return i;
    }

    /**
     * EF spec selection is also kept by name, inside EfDetails, and an unknown id clears the name
     * so getEfSpecID returns 0.
     */
    public static void setEfSpecID(Integer efSpecID) {
        EfDetails d = getEfDetails();
        EfSpecification s = EfSpecificationService.findById(efSpecID);
        if (s != null)
            d.setSpecName(s.getSpecName());
        else
            d.setSpecName(null);
        setEfDetails(d);
    }

    public static Integer getEfSpecID() {
        Integer i;
        EfDetails d = getEfDetails();
        String name = d.getSpecName();
        if (ScUtils.isNonBlank(name)) {
            EfSpecification s = EfSpecificationService.findByName(name);
            if (s != null)
                i = s.getId();
            else
                i = 0;
        } else
            i = 0;
        return i;
    }

    public static void setSpecID(Integer specID) {
        setPref("specid", specID);
    }

    /**
     * The fallback itself comes from default_fusion_typeid, which reads 1 when unset: with neither
     * key stored, the type id is 1.
     */
    public static Integer getFusionTypeID() {
        return getIntegerPref("fusion_typeid", getDefaultFusionTypeID());
    }

    public static void setFusionTypeID(Integer fusionTypeID) {
        setPref("fusion_typeid", fusionTypeID);
    }

    public static Integer getDefaultFusionTypeID() {
        return getIntegerPref("default_fusion_typeid", 1);
    }

    public static void setDefaultFusionTypeID(Integer fusionTypeID) {
        setPref("default_fusion_typeid", fusionTypeID);
    }

    public static FusionType getFusionType() {
        Integer id = getFusionTypeID();
        return FusionTypeService.findById(id);
    }

    /**
     * Reads 0 when unset, and that 0 is still passed to ProcessTypeService.findById.
     */
    public static Integer getProcessTypeID() {
        return getIntegerPref("process_typeid", 0);
    }

    public static void setProcessTypeID(Integer processTypeID) {
        setPref("process_typeid", processTypeID);
    }

    public static ProcessType getProcessType() {
        Integer id = getProcessTypeID();
        return ProcessTypeService.findById(id);
    }

    /**
     * Reads 60 when unset.
     */
    public static Integer getTr33CoolFactor() {
        return getIntegerPref("tr33CoolFactor", 60);
    }

    public static void setTr33CoolFactor(Integer tr33CoolFactor) {
        setPref("tr33CoolFactor", tr33CoolFactor);
    }

    /**
     * These description getters return null when the record lookup finds nothing, instead of
     * dereferencing it.
     */
    public static String getSpecDescription() {
        String description = null;
        FusionSpecification spec = getFusionSpecification();
        if (spec != null)
            description = spec.getDescription();
        return description;
    }

    public static String getPtestSpecDescription() {
        String description = null;
        PtestSpecification ptest = getPtestSpecification();
        if (ptest != null)
            description = ptest.getDescription();
        return description;
    }

    public static String getPtestMediumDescription() {
        String description = null;
        PtestMedium pmedium = getPtestMedium();
        if (pmedium != null)
            description = pmedium.getDescription();
        return description;
    }

    public static String getEfSpecDescription() {
        String description = null;
        EfSpecification ef = getEfSpecification();
        if (ef != null)
            description = ef.getDescription();
        return description;
    }

    public static String getFusionTypeDescription() {
        String description = null;
        FusionType type = getFusionType();
        if (type != null)
            description = type.getDescription();
        return description;
    }

    public static String getProcessTypeDescription() {
        String description = null;
        ProcessType type = getProcessType();
        if (type != null)
            description = type.getDescription();
        return description;
    }

    public static void setVaultUserName(String userName) {
        setPref(USERNAME, userName);
    }

    public static void setVaultPassword(String password) {
        setPref(PASSWORD, password);
    }

    public static String getVaultUserName() {
        return getStringPref(USERNAME, null);
    }

    public static String getVaultPassword() {
        return getStringPref(PASSWORD, null);
    }

    /**
     * Stores the token together with the current time in milliseconds and the user id; all three
     * use "app_" keys, so they survive clearPreferences and a restored backup does not replace
     * them.
     */
    public static void setVaultToken(String vaultToken, Integer userId) {
        setPref("app_vaultToken", vaultToken);

        Calendar calendar = Calendar.getInstance();

        setPref("app_vaultTokenTime", calendar.getTimeInMillis());

        setVaultUserId(userId);
    }

    /**
     * A token older than 4 hours, 4 × 60 × 60 × 1000 = 14,400,000 ms, or with no saved time, reads
     * as null; the stored token itself is not removed. Example: saved at t and read at t plus 5
     * hours gives null. A saved time later than now makes the difference negative, so the token is
     * returned.
     */
    public static String getVaultToken() {
        long tokenTime = getLongPref("app_vaultTokenTime", 0);
        long now = Calendar.getInstance().getTimeInMillis();
        long diffMilli = now - tokenTime;

        if (tokenTime == 0 || diffMilli > (4 * 60 * 60 * 1000)) {
            // 4 hours
            return null;
        }
        return getStringPref("app_vaultToken", null);
    }

    public static void setVaultUserId(Integer userId) {
        setPref("app_vaultUserId", userId);
    }

    public static Integer getVaultUserId() {
        return getIntegerPref("app_vaultUserId", 0);
    }

    public static Boolean getLastKnownVaultConnectivity() {
        return getBooleanPref("app_lastKnownVaultConnectivity", false);
    }

    public static void setLastKnownVaultConnectivity(Boolean lastKnownVaultConnectivity) {
        setPref("app_lastKnownVaultConnectivity", lastKnownVaultConnectivity);
    }

    /**
     * Job and checklist switches; in this group an unset key reads false except reviewAfterFusion,
     * efSetupChecklist and efInspectionChecklist, which read true.
     */
    public static Boolean getRequireSetupPhotos() {
        return getBooleanPref("requireSetupPhotos", false);
    }

    public static void setRequireSetupPhotos(Boolean requireSetupPhotos) {
        setPref("requireSetupPhotos", requireSetupPhotos);
    }

    public static Boolean getRequireCompletionPhotos() {
        return getBooleanPref("requireCompletionPhotos", false);
    }

    public static void setRequireCompletionPhotos(Boolean requireCompletionPhotos) {
        setPref("requireCompletionPhotos", requireCompletionPhotos);
    }

    public static Boolean getRetainAbortedJoints() {
        return getBooleanPref("retainAbortedJoints", false);
    }

    public static void setRetainAbortedJoints(Boolean retainAbortedJoints) {
        setPref("retainAbortedJoints", retainAbortedJoints);
    }

    public static Boolean getReviewAfterFusion() {
        return getBooleanPref("reviewAfterFusion", true);
    }

    public static void setReviewAfterFusion(Boolean reviewAfterFusion) {
        setPref("reviewAfterFusion", reviewAfterFusion);
    }

    public static Boolean getConfirmAfterFusion() {
        return getBooleanPref("confirmAfterFusion", false);
    }

    public static void setConfirmAfterFusion(Boolean confirmAfterFusion) {
        setPref("confirmAfterFusion", confirmAfterFusion);
    }

    public static Boolean getExtendedJobDetails() {
        return getBooleanPref("extendedJobDetails", false);
    }

    public static void setExtendedJobDetails(Boolean extendedJobDetails) {
        setPref("extendedJobDetails", extendedJobDetails);
    }

    public static Boolean getSetupChecklist() {
        return getBooleanPref("setupChecklist", false);
    }

    public static void setSetupChecklist(Boolean setupChecklist) {
        setPref("setupChecklist", setupChecklist);
    }

    public static Boolean getEfSetupChecklist() {
        return getBooleanPref("efSetupChecklist", true);
    }

    public static void setEfSetupChecklist(Boolean efSetupChecklist) {
        setPref("efSetupChecklist", efSetupChecklist);
    }

    public static Boolean getEfInspectionChecklist() {
        return getBooleanPref("efInspectionChecklist", true);
    }

    public static void setEfInspectionChecklist(Boolean efInspectionChecklist) {
        setPref("efInspectionChecklist", efInspectionChecklist);
    }

    public static Boolean getEfInspectionChecklistRequired() {
        return getBooleanPref("efInspectionChecklistRequired", false);
    }

    public static void setEfInspectionChecklistRequired(Boolean efInspectionChecklistRequired) {
        setPref("efInspectionChecklistRequired", efInspectionChecklistRequired);
    }

    /**
     * Reads "none" when unset; blank values are ignored by the setter.
     */
    public static String getShelterType() {
        return getStringPref("shelterType", "none");
    }

    public static void setShelterType(String shelterType) {
        if (ScUtils.isNonBlank(shelterType)) {
            setPref("shelterType", shelterType);
        }
    }

    public static Boolean getAllowReducedCooling() {
        return getBooleanPref("allowReducedCooling", false);
    }

    public static void setAllowReducedCooling(Boolean allowReducedCooling) {
        setPref("allowReducedCooling", allowReducedCooling);
    }

    /**
     * Changing this moves getJointNumber and setJointNumber between the shared "jointNumber" key
     * and per-operator keys.
     */
    public static Boolean getJointNumberPerOperator() {
        return getBooleanPref("jointNumberPerOperator", false);
    }

    public static void setJointNumberPerOperator(Boolean jointNumberPerOperator) {
        setPref("jointNumberPerOperator", jointNumberPerOperator);
    }

    /**
     * Null becomes "", so the feature checks below see a blank string and report false.
     */
    public static void setDlFeatures(String dlFeatures) {
        setPref("app_dlFeatures", (dlFeatures == null) ? "" : dlFeatures);
    }

    public static String getDlFeatures() {
        return getStringPref("app_dlFeatures", "");
    }

    public static boolean isDlFeatureMcoc() {
        return true;
    }

    /**
     * Each feature check looks for its tilde-delimited token, so "~ugsi~" matches but "ugsi" alone
     * does not; a blank string gives false.
     */
    public static boolean isDlFeatureUgsiEnabled() {
        String features = getStringPref("app_dlFeatures", "");
        if (ScUtils.isBlank(features)) return false;
        if (features.contains("~ugsi~")) {
            return true;
        }
        return false;
    }

    public static boolean isDlFeatureAsahiEnabled() {
        String features = getStringPref("app_dlFeatures", "");
        if (ScUtils.isBlank(features)) return false;
        if (features.contains("~asahi~")) {
            return true;
        }
        return false;
    }

    public static boolean isDlFeatureCanSensorEnabled() {
        String features = getStringPref("app_dlFeatures", "");
        if (ScUtils.isBlank(features)) return false;
        if (features.contains("~cansensor~")) {
            return true;
        }
        return false;
    }

    /**
     * A hit is remembered under app_dlFeatureNetworkManagement, so the feature stays enabled even
     * when a later feature string lacks "~netm~", until clearCachedDlFeatureNetworkManagement
     * resets it. Example: a string with "~netm~" once, then "", still reports true.
     */
    public static boolean isDlFeatureNetworkManagementEnabled() {
        String features = getStringPref("app_dlFeatures", "");
        boolean result = !ScUtils.isBlank(features) && features.contains("~netm~");
        if (result) {
            setPref("app_dlFeatureNetworkManagement", true);
        } else {
            // second chance
            result = isCachedDlFeatureNetworkManagementEnabled();
        }
        return result;
    }

    public static boolean isCachedDlFeatureNetworkManagementEnabled() {
        return getBooleanPref("app_dlFeatureNetworkManagement", false);
    }

    public static void clearCachedDlFeatureNetworkManagement() {
        setPref("app_dlFeatureNetworkManagement", false);
    }

    /**
     * Not an "app_" key, so clearPreferences removes it and a restored backup brings it back.
     */
    public static String getNetworkManagementPasscode() {
        return getStringPref("networkManagementPasscode", null);
    }

    public static void setNetworkManagementPasscode(String networkManagementPasscode) {
        setPref("networkManagementPasscode", networkManagementPasscode);
    }

    /**
     * Wi-Fi, Bluetooth and GPS switches read true when unset.
     */
    public static Boolean getWifiEnabled() {
        return getBooleanPref("wifiEnabled", true);
    }

    public static void setWifiEnabled(Boolean wifiEnabled) {
        setPref("wifiEnabled", wifiEnabled);
    }

    public static Boolean getBluetoothEnabled() {
        return getBooleanPref("bluetoothEnabled", true);
    }

    public static void setBluetoothEnabled(Boolean bluetoothEnabled) {
        setPref("bluetoothEnabled", bluetoothEnabled);
    }

    public static Boolean getGpsEnabled() {
        return getBooleanPref("gpsEnabled", true);
    }

    public static void setGpsEnabled(Boolean gpsEnabled) {
        setPref("gpsEnabled", gpsEnabled);
    }

    public static void setUgsiMode(boolean ugsiMode) {
        setPref("ugsiMode", ugsiMode);
    }

    public static boolean isUgsiMode() {
        return isUgsiMode(true);
    }

    /**
     * With cached true and the mode on, the mode is switched off when the last access is more than
     * 3 days old, 1000 × 86400 × 3 = 259,200,000 ms; the access time is then refreshed on each
     * such check, including the one that just expired the mode. A last time of 0 skips the expiry
     * test. With cached false the flag is read without touching the time. Example: last access 4
     * days ago gives false.
     */
    public static boolean isUgsiMode(boolean cached) {
        if (cached) {
            Boolean ugsiMode = false;
            boolean wasUgsiMode = getBooleanPref("ugsiMode", ugsiMode);
            if (wasUgsiMode) {
                // check to see if time since the last launch is too long
                // if so, remove UGSI mode
                double now = Calendar.getInstance().getTimeInMillis();
                double last = getLastUgsiAccessTime();
                if (last > 0 && (now - last) > (1000 * 86400 * 3)) {
                    // 3 days
                    setUgsiMode(false);
                }
                AppPrefs.setLastUgsiAccessTime(now);
            }
        }
        return getBooleanPref("ugsiMode", false);
    }

    public static Double getLastUgsiAccessTime() {
        return getDoublePref("app_lastUgsiAccessTime", 0.0);
    }

    public static void setLastUgsiAccessTime(Double lastUgsiAccessTime) {
        setPref("app_lastUgsiAccessTime", lastUgsiAccessTime);
    }

    /**
     * SD backup start and end times are stored as doubles through raw bits and the status as an
     * int, all under "app_" keys and reading 0 when unset.
     */
    public static Double getLastSdBackupStart() {
        return getDoublePref("app_lastSdBackupStart", 0.0);
    }

    public static void setLastSdBackupStart(Double lastSdBackupStart) {
        setPref("app_lastSdBackupStart", lastSdBackupStart);
    }

    public static Double getLastSdBackupEnd() {
        return getDoublePref("app_lastSdBackupEnd", 0.0);
    }

    public static void setLastSdBackupEnd(Double lastSdBackupEnd) {
        setPref("app_lastSdBackupEnd", lastSdBackupEnd);
    }

    public static Integer getLastSdBackupStatus() {
        return getIntegerPref("app_lastSdBackupStatus", 0);
    }

    public static void setLastSdBackupStatus(Integer lastSdBackupStatus) {
        setPref("app_lastSdBackupStatus", lastSdBackupStatus);
    }

    /**
     * The time is written on every call, so the 5-minute window, 300,000 ms, runs from the
     * previous call; the first call finds 0 and clears. Both readings become the -999 sentinel.
     */
    public static void clearMcocTemperatures() {
        // Clear the temperatures if the user has not connected to an MCOC within 5 minutes
        // This logic handles the case when the user disconnects one MCOC and connects another
        // and is faster than relying on disconnect notification from the old MCOC
        long lastTempTime = getLongPref("app_mcocTempTime", 0);
        long now = Calendar.getInstance().getTimeInMillis();
        long diffMilli = now - lastTempTime;
        if (diffMilli > (5 * 60 * 1000)) {
            // 5 minutes
            setAmbientTemperatureF(-999); // No temp by default
            setAmbientPipeTemperatureF(-999); // No temp by default
        }
        setPref("app_mcocTempTime", now);
    }

    /**
     * Manufacturer and fingerprint read "unknown" when unset and, as "app_" keys, are not replaced
     * by a restored backup.
     */
    public static void setDeviceManufacturer(String deviceManufacturerName) {
        setPref("app_deviceManufacturer", deviceManufacturerName);
    }

    public static String getDeviceManufacturer() {
        return getStringPref("app_deviceManufacturer", "unknown");
    }

    public static void setDeviceFingerprint(String deviceFingerprintName) {
        setPref("app_deviceFingerprint", deviceFingerprintName);
    }

    public static String getDeviceFingerprint() {
        return getStringPref("app_deviceFingerprint", "unknown");
    }

    /**
     * The set point is saved per spec name under "heatSetpoint_" followed by the name, and a blank
     * name gives 0. With no saved value it uses the midpoint of the spec's Celsius range,
     * truncated to whole degrees, then converted to Fahrenheit. Example: min 200.5 and max 231
     * give a half range of 15.25 and a midpoint of 215.75, truncated to 215 °C before conversion.
     */
    public static int getIseriesSetPointF(FusionCalc calculation) {
        String specName = calculation.getSpecName();
        if (ScUtils.isBlank(specName)) return 0;
        int setPoint = getIntegerPref("heatSetpoint_" + specName, 0);
        if (setPoint == 0) {
            // return average range
            // set Point is in fahrenheit while range is in C
            double cRange = ((calculation.getMaxTemperatureC().doubleValue() - calculation.getMinTemperatureC().doubleValue()) / 2);
            double sp = (cRange + calculation.getMinTemperatureC().doubleValue());
            setPoint = UnitConversion.temp("C", "F", BigDecimal.valueOf((int) sp)).intValue();
        }
        return setPoint;
    }

    /**
     * Blank spec names are ignored; storing 0 makes the getter fall back to the midpoint again.
     */
    public static void setIseriesSetPointF(String specName, int setPointF) {
        if (ScUtils.isNonBlank(specName)) {
            setPref("heatSetpoint_" + specName, setPointF);
        }
    }

    /**
     * Two separate key sets, suffixed C and V, hold one pending flash request per processor type.
     * A processor matching neither type, a blank path, or a null version or processor stores
     * nothing. Null serial numbers remove those keys.
     */
    public static void cacheFlashRequest(String realPath, SoftwareVersion sv, String ctlSerialNumber, String equipSerialNumber, Integer processor) {
        if (ScUtils.isNonBlank(realPath) && sv != null && processor != null) {
            if (processor.equals(UpdateWebService.CCM_TYPE)) {
                setPref("flashRealPathC", realPath);
                setPref("flashSoftwareVersionJsonC", sv.getJson());
                setPref("flashControllerSerialC", ctlSerialNumber);
                setPref("flashEquipmentSerialC", equipSerialNumber);
            } else if (processor.equals(UpdateWebService.VCM_TYPE)) {
                setPref("flashRealPathV", realPath);
                setPref("flashSoftwareVersionJsonV", sv.getJson());
                setPref("flashControllerSerialV", ctlSerialNumber);
                setPref("flashEquipmentSerialV", equipSerialNumber);
            }

        }
    }

    /**
     * Removes only the four keys of the given processor's set, in one edit; for any other
     * processor the edit is empty.
     */
    public static void clearCachedFlashRequest(Integer processor) {
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor editor = preferenceManager.edit();
        if (processor.equals(UpdateWebService.CCM_TYPE)) {
            editor.remove("flashRealPathC");
            editor.remove("flashSoftwareVersionJsonC");
            editor.remove("flashControllerSerialC");
            editor.remove("flashEquipmentSerialC");
        } else if (processor.equals(UpdateWebService.VCM_TYPE)) {
            editor.remove("flashRealPathV");
            editor.remove("flashSoftwareVersionJsonV");
            editor.remove("flashControllerSerialV");
            editor.remove("flashEquipmentSerialV");
        }
        editor.apply();
    }

    /**
     * Reads back the key set matching the processor. The software version is rebuilt from its JSON
     * or created empty, so it is set even when nothing was cached; for a processor matching
     * neither type the other fields stay unset.
     */
    public static CachedFlashRequest getCachedFlashRequest(Integer processor) {
        CachedFlashRequest cr = new CachedFlashRequest();
        String json = null;
        if (processor.equals(UpdateWebService.CCM_TYPE)) {
            json = getStringPref("flashSoftwareVersionJsonC", null);
            cr.setRealPath(getStringPref("flashRealPathC", null));
            cr.setControllerSerial(getStringPref("flashControllerSerialC", null));
            cr.setEquipmentSerial(getStringPref("flashEquipmentSerialC", null));
        } else if (processor.equals(UpdateWebService.VCM_TYPE)) {
            json = getStringPref("flashSoftwareVersionJsonV", null);
            cr.setRealPath(getStringPref("flashRealPathV", null));
            cr.setControllerSerial(getStringPref("flashControllerSerialV", null));
            cr.setEquipmentSerial(getStringPref("flashEquipmentSerialV", null));
        }
        SoftwareVersion sv = null;
        if (ScUtils.isNonBlank(json)) {
            sv = new SoftwareVersion(json);
        }
        if (sv == null)
            sv = new SoftwareVersion();
        cr.setSoftwareVersion(sv);
        return cr;
    }
}
