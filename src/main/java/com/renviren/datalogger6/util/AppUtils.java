/*
 * Static helpers shared across the app, with their state kept in static fields. Every
 * registerReceiverOnce overload calls unregisterReceiver on the receiver before registering it,
 * and both paths keep receiverList of hash codes in step. verifyRenvirenId splits an
 * eight-character ID and checks its last digit against getCheckDigit over the first seven.
 * logRemote caches the package name, version code and serial number, then passes them to
 * WebRequest with each message. The remaining methods are independent lookups: a connected-machine
 * check through CbManager and AppState, locale-tolerant number parsing, carriage model tables and
 * help-file names.
 */
package com.renviren.datalogger6.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.genx.CarriageState;
import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.genx.DuplicateIseriesMachineException;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.service.MyMachineService;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Locale;

public class AppUtils {
    /**
     * Caches filled by logRemote and kept for the life of the process.
     */
    static String packageName;
    static int versionCode;
    static String computerSerialNumber;

    /**
     * Unregistering first means a receiver passed twice ends up registered once, because a failing
     * unregister is swallowed. Only this overload returns null without registering when the
     * context or receiver is null. Otherwise it returns registerReceiver's result, which is the
     * first matching sticky broadcast Intent or null.
     */
    public static Intent registerReceiverOnce(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        unregisterReceiver(context, receiver);
        unregisterReceiver(context, receiver);
        dumpReceiverList(true);
        if (receiver == null || context == null) return null;
        receiverList.add(receiver.hashCode());
        return context.registerReceiver(receiver, filter);
    }

    /**
     * Same steps as the three-argument overload, but the receiver is registered with the filter
     * alone.
     */
    public static Intent registerReceiverOnce(Context context, BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission) {
        unregisterReceiver(context, receiver);
        unregisterReceiver(context, receiver);
        dumpReceiverList(true);
        receiverList.add(receiver.hashCode());
        return context.registerReceiver(receiver, filter);
    }

    /**
     * Passes broadcastPermission and scheduler on to the system, and onReceive then runs on the
     * Handler's thread.
     */
    public static Intent registerReceiverOnce(Context context, BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        unregisterReceiver(context, receiver);
        unregisterReceiver(context, receiver);
        dumpReceiverList(true);
        receiverList.add(receiver.hashCode());
        return context.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    /**
     * Behaves the same as the two-argument overload; permission is not read.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver, String permission) {
        if (receiver == null || context == null) return;
        try {
            dumpReceiverList(false);
            // Integer.valueOf makes remove(Object) run and drop the first matching hash. A plain
            // int would call remove(int) and treat the hash as a list index.
            if (receiverList.contains(receiver.hashCode())) receiverList.remove(Integer.valueOf(receiver.hashCode()));
            // Runs even when the hash is not in receiverList, so a receiver registered some other
            // way is also removed. Android throws IllegalArgumentException for a receiver that is
            // not registered, and the catch absorbs it.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            // receiver was removed already
        }
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (receiver == null || context == null) return;
        try {
            dumpReceiverList(false);
            if (receiverList.contains(receiver.hashCode())) receiverList.remove(Integer.valueOf(receiver.hashCode()));
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            // receiver was removed already
        }
    }

    /**
     * Holds hash codes rather than receiver references: each register adds one entry and each
     * unregister removes at most one.
     */
    static ArrayList<Integer> receiverList = new ArrayList<Integer>();
    private static void dumpReceiverList(boolean add) {
    }

    // renviren id
    public static boolean verifyRenvirenId(String renvirenId) {
        // For example, "12345674" passes because getCheckDigit("1234567") returns 4, as traced
        // there. Blank input, or any length other than eight after trimming, fails at once.
        if (!ScUtils.isNonBlank(renvirenId) || renvirenId.trim().length() != 8) return false;

        renvirenId = renvirenId.toUpperCase();

        String num = renvirenId.substring(0, renvirenId.length() - 1);
        String checkDigit = renvirenId.substring(renvirenId.length() - 1);

        // -1 marks failure: getCheckDigit throws on any character outside its table, the catch
        // leaves -1, and the ID is rejected.
        int trueDigit = -1;
        try {
            trueDigit = getCheckDigit(num);
        } catch (Exception e) {
        }

        if (trueDigit < 0) return false;

        Integer check = null;
        // A last character that is not a digit, such as 'A', throws NumberFormatException, which
        // leaves check null and fails the ID.
        try { check = Integer.valueOf(checkDigit); }catch (NumberFormatException nfe){}
        if (check == null || trueDigit != check) return false;

        return true;
    }

    // connected iseries machine

    public static boolean verifyConnectedIseriesMachine(Integer machineId) {
        // The check runs only when useNextgenMachine() is true, which itself needs useCanbus;
        // otherwise the result is false. A missing CbManager or a DuplicateIseriesMachineException
        // leaves machine null and also gives false.
        boolean verified = false;

        if (AppState.useNextgenMachine()) {
            MyMachine machine = null;
            CbManager cb = CbManager.getInstance();
            if (cb != null) {
                try {
                    machine = MyMachineService.findConnectedIseriesMachine(cb);
                } catch (DuplicateIseriesMachineException e) {
                    // don't care
                }
            }
            // The argument is compared with machine.getId(), while getMachineId() only has to be
            // non-null.
            if (machine != null && machine.getMachineId() != null && machine.getId() != null && machineId != null && machineId.equals(machine.getId())) {
                verified = true;
            }
        }

        return verified;
    }

    public static Double getDoubleValue(String text) {
        if (ScUtils.isBlank(text)) return null;

        // try the default locale first, then US formatting
        NumberFormat format = NumberFormat.getInstance();
        // Without grouping, the default parser stops at a separator. For example, in a US locale
        // "1,234" first reads 1 and stops at index 1. The US parser keeps grouping on and reads to
        // index 5, so 1234.0 is returned.
        format.setGroupingUsed(false);
        ParsePosition pos = new ParsePosition(0);
        // parse reads the longest leading number and ignores trailing text, so "12abc" gives 12.
        // When the default locale stops before the end, US formatting is tried and used if it
        // reads further. Under a German locale "1.5" therefore gives 1.5.
        Number number = format.parse(text, pos);
        if (number == null || pos.getIndex() < text.length()) {
            ParsePosition usPos = new ParsePosition(0);
            Number usNumber = NumberFormat.getInstance(Locale.US).parse(text, usPos);
            if (usNumber != null && usPos.getIndex() > pos.getIndex()) number = usNumber;
        }
        // Null when neither parser finds a leading number, as for "abc".
        if (number != null) return number.doubleValue();

        return null;
    }

    /**
     * Computes a mod-10 check digit, 0 to 9, over digits and upper-case letters. For "1234567",
     * read from the right, the weights 5, 6, 1, 4, 6, 2 and 2 sum to 26, and (10 - 36 % 10) % 10
     * gives 4.
     */
    public static int getCheckDigit(String numberWithoutCheckDigit) throws Exception {
        String digits = numberWithoutCheckDigit.trim().toUpperCase();

        int value = 0;
        int c = 0;
        for (int i = 0, weight; i < digits.length(); i++) {
            c = digits.charAt(digits.length() - i - 1);
            // The table only validates the character; its position in the table is not used, and c
            // is later shifted by the character code instead.
            int num = "0123456789ABCDEFGHIJKLMNOPQRSTUVYWXZ".indexOf(c);

            if (num == -1)
                throw new Exception("\"" + (char)c + "\" is an invalid character");

            // value relative to '0'
            c = c - 48;

            // Positions 0, 2 and 4 from the right are doubled, and 9 is subtracted once for each 5
            // in c. For a digit this equals subtracting 9 from a two-digit double, so 7 gives 14 -
            // 9 = 5. A letter keeps its offset from '0', so 'A' is 17 and at an even position
            // weighs 34 - 27 = 7.
            weight = (i % 2 == 0 ? (2 * c) - 9 * (c / 5) : c);

            value += weight;
        }
        // Gives the amount that brings value up to a multiple of 10: 26 gives 4 and 30 gives 0.
        int modular = (10 - ((Math.abs(value) + 10) % 10)) % 10;

        return modular;
    }

    public static String getComputerSerialNumber() {
        return AppPrefs.getComputerSerialNumber();
    }

    // remote logging

    public static void logRemote(String category, String message) {
        // The lookup repeats on every call while versionCode stays 0 or less, as when the package
        // lookup fails. A null serial number is likewise fetched again on the next call.
        if (versionCode <= 0 || packageName == null) {
            packageName = App.getContext().getPackageName();
            PackageInfo info = null;
            try {
                info = App.getContext().getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (info != null) versionCode = info.versionCode;
        }
        if (computerSerialNumber == null) {
            computerSerialNumber = AppUtils.getComputerSerialNumber();
        }

        // Any exception from building or sending the request is dropped, so logging never fails
        // the caller but also gives no sign of a lost message.
        try {
            WebRequest request = new WebRequest();
            request.postRemoteLog(computerSerialNumber, versionCode, packageName, category, message);
        } catch (Exception e) {
        }
    }

    public static void logRemoteSocket(String message) {
        // Creates a new client for each message and closes it right after the write; exceptions
        // are dropped.
        try {
            SimpleSocketClient client = new SimpleSocketClient();
            client.writeToSocket(message);
            client.closeSocket();
        } catch (Exception e) {
        }
    }

    /**
     * Fixed table from carriage model to machine id, and any model not listed returns null. The
     * Trifecta ids run in reverse of the suffix order, so 412 HF gives 94 and 412 LF gives 96.
     */
    public static Integer getMachineIdByCarriageModel(int modelType) {
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_630_HF)
            return 85;
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_630_MF)
            return 86;

        if (modelType == CarriageState.CARRIAGE_MODELTYPE_900_HF)
            return 87;
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_900_MF)
            return 88;

        if (modelType == CarriageState.CARRIAGE_MODELTYPE_1200_HF)
            return 89;
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_1200_MF)
            return 90;

        if (modelType == CarriageState.CARRIAGE_MODELTYPE_TRITAN560)
            return 93;

        if (modelType == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_412_LF)
            return 96;
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_412_MF)
            return 95;
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_412_HF)
            return 94;

        if (modelType == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_618_LF)
            return 99;
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_618_MF)
            return 98;
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_618_HF)
            return 97;

        return null;
    }

    /**
     * The 630, 900 and 1200 checks accept HF and MF, while the 412 and 618 checks below also
     * accept LF, matching the models that getMachineIdByCarriageModel maps.
     */
    public static boolean isCarriage630(int modelType) {
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_630_HF)
            return true;
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_630_MF)
            return true;

        return false;
    }

    public static boolean isCarriage900(int modelType) {
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_900_HF)
            return true;
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_900_MF)
            return true;

        return false;
    }

    public static boolean isCarriage1200(int modelType) {
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_1200_HF)
            return true;
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_1200_MF)
            return true;

        return false;
    }

    public static boolean isTritan560(int modelType) {
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_TRITAN560)
            return true;

        return false;
    }


    public static boolean isCarriage412(int modelType) {
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_412_HF)
            return true;
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_412_MF)
            return true;

        if (modelType == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_412_LF)
            return true;

        return false;
    }

    public static boolean isCarriage618(int modelType) {
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_618_HF)
            return true;
        if (modelType == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_618_MF)
            return true;

        if (modelType == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_618_LF)
            return true;

        return false;
    }

    /**
     * Only MainActivity and JobActivity give a file name; every other listed page and any unknown
     * name return null. A null page throws NullPointerException, because a switch on a String
     * dereferences it.
     */
    public static String getHelpForPage(String page) {
        String htmlFile = null;

        switch (page) {
            case "MainActivity":
                htmlFile = "main_activity.html";
                break;
            case "JobActivity":
                htmlFile = "job_activity.html";
                break;
            case "SettingsMain":
                break;
            case "OperatorNameActivity":
                break;
            case "OperatorManagementActivity":
                break;
            case "OperatorListActivity":
                break;
            case "OperatorEditActivity":
                break;
            case "ProcessActivity":
                break;
            case "JointReportListActivity":
                break;
            case "FusionMachineListActivity":
                break;
            case "FusionSpecActivity":
                break;
            case "FusionTypeActivity":
                break;
            case "MyMachineListActivity":
                break;
            case "MyMachineEditActivity":
                break;
            case "MyMachineNameActivity":
                break;
            case "MyMachineManagementActivity":
                break;
            case "MyMachineCarriageActivity":
                break;
            case "MyMachineVehicleActivity":
                break;
            case "MiterUnitActivity":
                break;
            case "MiterEditActivity":
                break;
            case "PressureEntryActivity":
                break;
            case "TemperatureUnitActivity":
                break;
            case "PipeMaterialListActivity":
                break;
            case "PipeEditActivity":
                break;
            case "SetupPhotoActivity":
                break;
            case "CompletionPhotoActivity":
                break;
            case "PhotoAnnotationEditActivity":
                break;
            case "SystemSettingsActivity":
                break;
            case "JobNameActivity":
                break;
            case "JointSettingsActivity":
                break;
            case "DataLoggingActivity":
                break;
            case "VaultSettingsActivity":
                break;
            case "LocaleActivity":
                break;
            case "DiagnosticsActivity":
                break;
            case "SoftwareUpdateActivity":
                break;
            case "PrepareActivity":
                break;
            case "TemperatureActivity":
                break;
            case "HeaterTemperatureActivity":
                break;
            case "TemperatureCountActivity":
                break;
            case "PipeActivity":
                break;
            case "OperatorIdActivity":
                break;
            case "OperatorIssuerActivity":
                break;
            case "PipeUnitActivity":
                break;
            case "PressureUnitActivity":
                break;
            case "PressureActivity":
                break;
            case "GpsActivity":
                break;
            case "WallUnitActivity":
                break;
            case "WallEditActivity":
                break;
            case "FittingTypeActivity":
                break;
            case "FittingShapeActivity":
                break;
            case "FittingDimensionsActivity":
                break;
            case "FittingActivity":
                break;
            case "FittingPressureMethodActivity":
                break;
            case "ReviewActivity":
                break;
            case "JointReportActivity":
                break;
            case "JointPhotoEditActivity":
                break;
            case "JointNotesActivity":
                break;
            case "JointEditActivity":
                break;
            case "JointActivity":
                break;
        }

        return htmlFile;
    }
}
