/*
 * Drives the operator and machine setup screens end to end under Robolectric without the
 * framework's own activity stack: each screen runs under its own controller, and helpers carry
 * intents and results between screens by hand. open builds a screen, resumes it and records its
 * controller. next reads the intent a parent started for a result, pauses the parent and opens the
 * child. back, once the child has finished, pauses it, delivers its result code and data to the
 * parent and resumes the parent. setUp and tearDown clear static state (started services,
 * FileProvider's root cache, the CbManager singleton and its timer) so one test leaves nothing
 * behind for the next.
 */
package com.renviren.datalogger6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.dao.Operator;
import com.renviren.datalogger6.model.data.service.MyMachineService;
import com.renviren.datalogger6.model.data.service.OperatorService;
import com.renviren.datalogger6.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

/**
 * Operators and machines as a new user sets them up: each screen is opened from the one before it
 * with the intent that screen sent, and its result goes back the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorMachineScreensTest {

    /**
     * Maps each opened activity to the controller that drives its lifecycle. next and back look
     * parents and children up here, so every screen they touch must have come from open.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    /**
     * For each child opened by next, holds its parent at index 0 and the starting intent at index
     * 1. back casts by those indexes, so a screen opened directly with open cannot be passed to
     * back.
     */
    private final Map<Activity, Object[]> starters = new HashMap<>();
    /**
     * Every controller in opening order, so tearDown can wind all of them down, including screens
     * that already finished.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // Services an earlier test's screens started end with its process.
        HostJobScheduler.stopServices();
        // Emptying the static cache makes the next lookup rebuild its roots from the current
        // application's directories.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void tearDown() {
        // Each controller is paused, stopped and destroyed in turn. Exceptions are swallowed
        // because a screen may already be past one of those states, and one failure must not keep
        // the rest open.
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (Exception ignored) {
            }
        }
        // UGSI mode is a stored preference, so it is reset here; otherwise the machine test's
        // setting would carry into whichever test runs next.
        AppPrefs.setUgsiMode(false);
        // The singleton may never have been created. When it exists, its pulse timer is cancelled
        // so no timer thread outlives the test, and the static field is cleared so the next test
        // gets a fresh instance.
        CbManager cbManager = CbManager.getInstance();
        if (cbManager != null) {
            Timer pulse = ReflectionHelpers.getField(cbManager, "pulseTimer");
            if (pulse != null) pulse.cancel();
            ReflectionHelpers.setStaticField(CbManager.class, "instance", null);
        }
        HostJobScheduler.stopServices();
        // FileProvider keeps the roots of the first test's files directory.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * Adds two operators from the job screen and checks the validation dialogs along the way. It
     * then renames the first operator and picks the second. Finally it checks the job screen's
     * label, the stored choice and the saved list.
     */
    @Test
    public void twoOperatorsAddedOneEditedAndTheChosenOneIsTheJobsOperator() {
        JobActivity job = open(JobActivity.class, new Intent(RuntimeEnvironment.getApplication(), JobActivity.class));
        click(job, R.id.operatorButton);
        OperatorManagementActivity operators = next(job, OperatorManagementActivity.class);

        // A RenviRen ID: the one with a wrong check digit is refused and the screen stays open.
        click(operators, R.id.buttonAdd);
        OperatorEditActivity edit = next(operators, OperatorEditActivity.class);
        // No name, no operator.
        click(edit, R.id.buttonRight);
        // A save with no name leaves the editor open and raises the dialog whose message is
        // compared next.
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.please_enter_operator_name_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        enter(edit, R.id.nameButton, OperatorNameActivity.class, R.id.operatorNameText, "Ann Welder");
        click(edit, R.id.idIssuerButton);
        OperatorIssuerActivity issuer = next(edit, OperatorIssuerActivity.class);
        assertEquals(View.VISIBLE, issuer.findViewById(R.id.idRenvirenButton).getVisibility());
        click(issuer, R.id.idRenvirenButton);
        OperatorIdActivity id = next(issuer, OperatorIdActivity.class);
        // The first ID is expected to fail the ID screen's check and the second, differing only in
        // its last digit, to pass. The dialog message is the evidence of the refusal.
        type(id, R.id.operatorIdText, "12345675");
        click(id, R.id.buttonRight);
        assertFalse(id.isFinishing());
        assertEquals(id.getString(R.string.confirm_renviren_id_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(id, R.id.operatorIdText, "12345674");
        click(id, R.id.buttonRight);
        // The issuer screen finished along with the ID screen, so both are backed out in turn to
        // reach the editor.
        back(id);
        back(issuer);
        assertEquals("12345674", text(edit, R.id.idText));
        assertEquals("Renviren", text(edit, R.id.idIssuerText));
        click(edit, R.id.buttonRight);
        back(edit);

        // Another issuer typed in, its ID taken as it is.
        click(operators, R.id.buttonAdd);
        edit = next(operators, OperatorEditActivity.class);
        enter(edit, R.id.nameButton, OperatorNameActivity.class, R.id.operatorNameText, "Bob Fuser");
        // An ID typed before the RenviRen issuer is checked on save: a character outside the
        // check table is refused as a wrong check digit is.
        enter(edit, R.id.idButton, OperatorIdActivity.class, R.id.operatorIdText, "AB-12340");
        enter(edit, R.id.idIssuerButton, OperatorIssuerActivity.class, R.id.operatorIssuerText, "Renviren");
        // Clearing earlier dialogs ensures the one read afterwards was raised by this save.
        ShadowAlertDialog.reset();
        click(edit, R.id.buttonRight);
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.confirm_renviren_id_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With another issuer the same editor saves without the check, so the short ID is
        // accepted.
        enter(edit, R.id.idIssuerButton, OperatorIssuerActivity.class, R.id.operatorIssuerText, "ACME");
        enter(edit, R.id.idButton, OperatorIdActivity.class, R.id.operatorIdText, "X99");
        click(edit, R.id.buttonRight);
        back(edit);

        // Ann is renamed through her tile's edit button.
        GridView grid = operators.findViewById(R.id.operatorGridView);
        View annTile = tile(grid, "Ann Welder");
        annTile.findViewById(R.id.annotatedImageEditButton).performClick();
        edit = next(operators, OperatorEditActivity.class);
        assertEquals("Ann Welder", text(edit, R.id.nameText));
        enter(edit, R.id.nameButton, OperatorNameActivity.class, R.id.operatorNameText, "Ann Smith");
        click(edit, R.id.buttonRight);
        back(edit);

        assertEquals(2, grid.getAdapter().getCount());
        assertNotNull(tile(grid, "Ann Smith"));
        // A tap on a tile chooses that operator, and backing out of the management screen hands it
        // to the job screen.
        tap(grid, "Bob Fuser");
        back(operators);

        assertEquals("Bob Fuser", text(job, R.id.operatorName));
        Operator chosen = AppPrefs.getOperator();
        assertEquals("X99", chosen.getOperatorIdNumber());
        assertEquals("ACME", chosen.getIdIssuer());
        assertEquals(2, OperatorService.listAll().size());
        // The chosen operator's database id separates it from the other one, which must carry the
        // new name and the first ID.
        for (Operator operator : OperatorService.listAll()) {
            if (!operator.getId().equals(chosen.getId())) {
                assertEquals("Ann Smith", operator.getOperatorName());
                assertEquals("12345674", operator.getOperatorIdNumber());
            }
        }
    }

    /**
     * Turns on UGSI mode and Bluetooth, then adds a butt fusion and an electrofusion machine
     * through the list, management and edit screens. It reopens the list and management screens to
     * check what was stored.
     */
    @Test
    public void buttFusionAndElectrofusionMachinesAddedAndListed() {
        AppPrefs.setUgsiMode(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MyMachineListActivity list = open(MyMachineListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMachineListActivity.class));

        click(list, R.id.buttonRight);
        MyMachineManagementActivity machines = next(list, MyMachineManagementActivity.class);
        click(machines, R.id.buttonAdd);
        MyMachineEditActivity edit = next(machines, MyMachineEditActivity.class);
        // The first model is a butt fusion machine, so its electrofusion serial row stays hidden.
        pickModel(edit, "412 HF");
        assertEquals("412 HF", text(edit, R.id.modelText));
        assertEquals(View.GONE, edit.findViewById(R.id.efSerialLayout).getVisibility());
        enter(edit, R.id.nameButton, MyMachineNameActivity.class, R.id.myMachineNameText, "Yard Rig");
        enter(edit, R.id.machineIdButton, MyMachineIdNumberActivity.class, R.id.myMachineIdText, "M100");
        enter(edit, R.id.heatPlateIdButton, MyMachineHeatPlateIdNumberActivity.class, R.id.myMachineIdText, "HP7");
        // In UGSI mode the pyrometer ID is required as well.
        click(edit, R.id.buttonRight);
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.enter_pyrometer_idnumber_before_continue),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        enter(edit, R.id.pyrometerIdButton, MyMachinePyrometerIdNumberActivity.class, R.id.myMachineIdText, "PY3");
        click(edit, R.id.buttonRight);
        back(edit);
        // Manage mode closes with the editor and hands the new machine to the list.
        back(machines);

        click(list, R.id.buttonRight);
        machines = next(list, MyMachineManagementActivity.class);
        click(machines, R.id.buttonAdd);
        edit = next(machines, MyMachineEditActivity.class);
        pickModel(edit, "Highland Vortex");
        // For this model the electrofusion serial and address rows appear and the carriage row is
        // hidden.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.efSerialLayout).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.efAddressLayout).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.carriageLayout).getVisibility());
        enter(edit, R.id.nameButton, MyMachineNameActivity.class, R.id.myMachineNameText, "EF Box");
        enter(edit, R.id.machineIdButton, MyMachineIdNumberActivity.class, R.id.myMachineIdText, "M200");
        enter(edit, R.id.heatPlateIdButton, MyMachineHeatPlateIdNumberActivity.class, R.id.myMachineIdText, "HP8");
        enter(edit, R.id.pyrometerIdButton, MyMachinePyrometerIdNumberActivity.class, R.id.myMachineIdText, "PY4");
        enter(edit, R.id.efSerialButton, MyMachineEfSerialActivity.class, R.id.myMachineEfSerialText, "EF-5521");
        enter(edit, R.id.efDateButton, MyMachineEfDateActivity.class, R.id.myMachineEfDateText, "03/14/2026");
        // The welder is picked from the Highland processors in Bluetooth range.
        click(edit, R.id.efAddressButton);
        MyMachineEfAddressActivity address = next(edit, MyMachineEfAddressActivity.class);
        ListView welders = address.findViewById(R.id.device_list);
        // The address list fills only from scan results, so the helper feeds results until a row
        // exists.
        inRange("00:11:22:33:44:55", "VORTEX 0451", welders);
        View welder = welders.getAdapter().getView(0, null, welders);
        assertEquals("VORTEX 0451", ((TextView) welder.findViewById(R.id.highland_device_name)).getText().toString());
        // Clicking the row copies the device's MAC into the address field, which the next line
        // checks.
        welders.performItemClick(welder, 0, 0);
        assertEquals("00:11:22:33:44:55", text(address, R.id.myMachineEfAddressText));
        click(address, R.id.buttonRight);
        back(address);
        click(edit, R.id.buttonRight);
        back(edit);
        back(machines);

        // Reopened: both machines listed, each with the values entered.
        list = open(MyMachineListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyMachineListActivity.class));
        ListView rows = list.findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Button row = rows.getAdapter().getView(i, null, rows).findViewById(R.id.itemButton);
            names.add(row.getText().toString());
            // The EF machine was the last one saved, so it is the selected one.
            assertEquals(row.getText().toString().equals("EF Box"), row.isSelected());
        }
        assertTrue(names.contains("Yard Rig") && names.contains("EF Box"));

        // With ACTION_INSERT_OR_EDIT the management screen acts as an editor, so a tap on a tile
        // opens that machine's editor.
        machines = open(MyMachineManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMachineManagementActivity.class).setAction(Intent.ACTION_INSERT_OR_EDIT));
        GridView grid = machines.findViewById(R.id.machineGridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Both a plain tap here and the edit button below open the editor for the chosen machine.
        tap(grid, "Yard Rig");
        edit = next(machines, MyMachineEditActivity.class);
        assertEquals("412 HF", text(edit, R.id.modelText));
        assertEquals("M100", text(edit, R.id.machineIdText));
        assertEquals("HP7", text(edit, R.id.heatPlateIdText));
        assertEquals("PY3", text(edit, R.id.pyrometerIdText));

        tile(grid, "EF Box").findViewById(R.id.annotatedImageEditButton).performClick();
        edit = next(machines, MyMachineEditActivity.class);
        assertEquals("Highland Vortex", text(edit, R.id.modelText));
        assertEquals("EF-5521", text(edit, R.id.efSerialText));
        assertEquals("03/14/2026", text(edit, R.id.efDateText));
        assertEquals("00:11:22:33:44:55", text(edit, R.id.efAddressText));
        // The stored current machine is the last one saved, the electrofusion one.
        MyMachine ef = AppPrefs.getMyMachine();
        assertEquals("EF Box", ef.getMachineDescription());
        assertTrue(ef.isEfHighlandMachine());
        assertEquals(2, MyMachineService.listAll().size());
    }

    /**
     * Under the German locale the decimal separator is a comma, yet "4.71" typed with a point must
     * still come back as 4.71. The finally block restores the default locale for later tests.
     */
    @Test
    public void pistonAreaTypedWithADecimalPointUnderAGermanLocaleIsKept() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            MyMachineTepaActivity tepa = open(MyMachineTepaActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MyMachineTepaActivity.class));
            type(tepa, R.id.myMachineTepaText, "4.71");
            click(tepa, R.id.buttonRight);
            assertTrue(tepa.isFinishing());
            // The 1e-9 tolerance covers floating-point parsing only. A misread such as 471 or 4
            // would fail.
            assertEquals(4.71, shadowOf(tepa).getResultIntent().getDoubleExtra("myMachineTepa", 0), 1e-9);
        } finally {
            Locale.setDefault(before);
        }
    }

    // ---- the user's hands

    /** Picks a model in the fusion machine list that the edit screen's model button opens. */
    private void pickModel(MyMachineEditActivity edit, String model) {
        // Model rows are matched by prefix, so row text may carry more after the model name; the
        // loop stops at the first match.
        click(edit, R.id.modelButton);
        FusionMachineListActivity models = next(edit, FusionMachineListActivity.class);
        ListView rows = models.findViewById(R.id.listView);
        Button pick = null;
        for (int i = 0; i < rows.getAdapter().getCount() && pick == null; i++) {
            Button row = rows.getAdapter().getView(i, null, rows).findViewById(R.id.itemButton);
            if (row.getText().toString().startsWith(model)) pick = row;
        }
        assertNotNull(model + " not offered", pick);
        // Clicking the row selects it. The right button then confirms, and the list's result goes
        // back to the editor.
        pick.performClick();
        click(models, R.id.buttonRight);
        back(models);
    }

    /**
     * A Highland processor advertises (BM78 module: manufacturer data of company 0x5741) until the
     * screen lists it.
     */
    private static void inRange(String mac, String name, ListView list) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // The raw bytes are turned into a ScanRecord by the static parseFromBytes method, reached
        // through reflection.
        byte[] advertisement = {4, (byte) 0xFF, 0x41, 0x57, 0x01};
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, advertisement));
        // Scan results are fed to every callback the scanner has registered, and the main looper
        // is idled so posted list updates run. This repeats until the list has a row or 30 seconds
        // pass.
        long deadline = System.currentTimeMillis() + 30000;
        while (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            // The loop skips delivery while no scanner is available and tries again on the next
            // pass.
            if (scanner != null) {
                for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                            new ScanResult(device, record, -60, System.nanoTime()));
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The deadline turns an endless wait into a failed assertion naming the cause.
            assertTrue("no processor listed", System.currentTimeMillis() < deadline);
            try {
                // The 50 ms pause gives scan setup that runs off the main thread time to register
                // its callback.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens a one-field screen from parent's button, types the value and saves. */
    private <T extends Activity> void enter(Activity parent, int button, Class<T> screen, int field, String value) {
        // Goes through next and back so the child's result reaches parent the way the platform
        // would deliver it.
        click(parent, button);
        T child = next(parent, screen);
        type(child, field, value);
        click(child, R.id.buttonRight);
        back(child);
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        // performClick returns true only when a click listener is set, so this also checks the
        // view is wired.
        assertTrue(view.performClick());
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The grid tile whose title is the given text, as the grid's adapter draws it. */
    private static View tile(GridView grid, String title) {
        return grid.getAdapter().getView(position(grid, title), null, grid);
    }

    /**
     * Each tile is drawn fresh by the adapter and its item_text compared exactly. A missing title
     * throws an AssertionError naming it.
     */
    private static int position(GridView grid, String title) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) tile.findViewById(R.id.item_text)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** A tap on the tile with the given title. */
    private static void tap(GridView grid, String title) {
        int position = position(grid, title);
        // The position doubles as the item id, and the grid's listener receives the freshly drawn
        // tile.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    // ---- the screens' own coming and going

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() brings the screen through create, start and resume, so its views can be clicked
        // at once.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The screen that parent started for a result, opened while parent pauses. */
    private <T extends Activity> T next(Activity parent, Class<T> type) {
        // Robolectric removes the intent from the queue as it returns it, so each started screen
        // is taken only once.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull("nothing started from " + parent.getClass().getSimpleName(), started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The parent pauses before the child opens, as when the child covers it.
        controllers.get(parent).pause();
        T child = open(type, started.intent);
        starters.put(child, new Object[] {parent, started.intent});
        return child;
    }

    /** child has finished: its result goes to the screen that started it, which resumes. */
    private void back(Activity child) {
        // A child that did not finish, such as one whose save was refused, fails here.
        assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
        Object[] starter = starters.get(child);
        Activity parent = (Activity) starter[0];
        // The child pauses, then receiveResult runs the parent's onActivityResult with the child's
        // code and data, and then the parent resumes, in that order.
        controllers.get(child).pause();
        shadowOf(parent).receiveResult((Intent) starter[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        controllers.get(parent).resume();
    }
}
