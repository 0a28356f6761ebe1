/*
 * Drives the app's pipe, fitting, miter, traceability and electrofusion screens under Robolectric
 * by clicking their views, so each test walks a chain of screens as a user would. To move on, a
 * test takes the intent a screen started and builds that screen. Values each screen saves go to
 * AppPrefs, and the assertions read them back from AppPrefs, from the screens' text views, or
 * through a freshly built FusionCalc. Each test first calls job(), because the screens read the
 * process, fusion type, spec and machine it stores. Every started screen's controller is kept in a
 * static map until the test ends, so resume() can later make that screen redisplay stored values.
 */
package com.renviren.datalogger6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.renviren.datalogger6.barcode.BarcodeCaptureActivity;
import com.renviren.datalogger6.model.EfPipeFitting;
import com.renviren.datalogger6.model.FittingPressureMethodEnum;
import com.renviren.datalogger6.model.FittingShapeEnum;
import com.renviren.datalogger6.model.FittingTypeEnum;
import com.renviren.datalogger6.model.PipeFitting;
import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.dao.AsahiPipeMaterial;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.service.AsahiPipeMaterialService;
import com.renviren.datalogger6.model.data.service.FusionSpecificationService;
import com.renviren.datalogger6.model.data.service.FusionTypeService;
import com.renviren.datalogger6.model.data.service.MyMachineService;
import com.renviren.datalogger6.model.data.service.ProcessTypeService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.FusionCalc;
import com.renviren.datalogger6.util.PipeUtils;

import org.junit.After;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The pipe, fitting and electrofusion data screens, driven as a user taps them: the
 * values each screen stores are the ones the next screens and FusionCalc read.
 */
@RunWith(RobolectricTestRunner.class)
public class PipeFittingScreensTest {

    /** Process FUSION with the named fusion type and spec, on a 412 HF machine (110 to 340 mm). */
    private static void job(String fusionType, String spec) {
        // The named process and fusion type rows must exist in the seeded data, since getId is
        // called on whatever findByName returns.
        AppPrefs.setProcessTypeID(ProcessTypeService.findByName("FUSION").getId());
        AppPrefs.setFusionTypeID(FusionTypeService.findByName(fusionType).getId());
        // With a null spec the spec ID is not written here, so the screens see whatever AppPrefs
        // already holds; the electrofusion tests pass null.
        if (spec != null) {
            AppPrefs.setSpecID(FusionSpecificationService.findByName(spec).getId());
        }
        // The machine is saved first, and the id returned by MyMachineService.save is set on it
        // before it is stored as the current machine.
        MyMachine machine = new MyMachine();
        machine.setMachineId(5);
        machine.setMachineType(FusionMachine.MACHINE_TYPE_DEFAULT);
        machine.setId(MyMachineService.save(machine));
        AppPrefs.setMyMachine(machine);
    }

    /**
     * Maps each activity to the controller that built it so resume() can drive its lifecycle
     * later; being static, it must be emptied after every test.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @After
    public void forgetScreens() {
        // Dropping the finished test's activities keeps the static map from carrying them into the
        // next test.
        controllers.clear();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views can be clicked straight away.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Action of the intent Android starts when an activity requests runtime permissions; such
     * intents are passed over when looking for the next screen.
     */
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** The screen the given one started next (its permission requests aside), created and resumed. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Each getNextStartedActivity call consumes the intent it returns, so the loop discards
        // permission requests until a screen intent or null is left.
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // Checking the class name before building the screen makes a wrong navigation fail here
        // rather than at a later cast or click.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The screen the given one started last (newest first), its permission requests aside. */
    private static Intent lastRequest(Activity parent) {
        // Each call consumes the request it returns, so repeated calls work back through older
        // requests; permission requests are skipped the same way as in next().
        ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
        while (request != null && PERMISSIONS.equals(request.intent.getAction())) {
            request = shadowOf(parent).getNextStartedActivityForResult();
        }
        assertNotNull(request);
        return request.intent;
    }

    /** Hands the finished child's result back to the screen that started it for a result. */
    private static void returnResult(Activity parent, Activity child) {
        // The child must already be finishing, which for these screens follows from a button that
        // accepted the input.
        assertTrue(child.isFinishing());
        // receiveResult matches the request intent to find the request code, so the parent's
        // onActivityResult sees the child's result code and data as if the child had returned
        // them.
        shadowOf(parent).receiveResult(lastRequest(parent), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Clicks through the view's id so that a missing view fails as an assertion instead of a
     * NullPointerException.
     */
    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    private static void keys(Activity activity, String keys) {
        for (char c : keys.toCharArray()) {
            // Maps each character to a keypad button: '.' to btnDecimalId and a digit d to the id
            // resource named btnNumdId, so "4.5" clicks btnNum4Id, btnDecimalId, then btnNum5Id.
            int id = c == '.' ? R.id.btnDecimalId : activity.getResources().getIdentifier("btnNum" + c + "Id", "id", activity.getPackageName());
            click(activity, id);
        }
    }

    /**
     * Reads a view's current text as a String; the view must be a TextView or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void resume(Activity activity) {
        // Pausing then resuming runs the screen's onPause and onResume, which the tests use to
        // make a parent screen show values that child screens stored in AppPrefs.
        controllers.get(activity).pause().resume();
    }

    /** Taps the row of a list screen whose button shows the given text. */
    private static void tapRow(Activity activity, String label) {
        // Rows are built from the adapter with no recycled view instead of read from visible
        // children, so rows off screen are found too; the first row whose button text matches
        // wins.
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            Button button = row.findViewById(R.id.itemButton);
            if (label.equals(button.getText().toString())) {
                // performClick returns true only when a click listener ran, so this also checks
                // that the row's button is wired.
                assertTrue(button.performClick());
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static void scan(Activity activity, String code) {
        // The scan button must start the barcode capture screen for a result; no camera runs, and
        // the test hands back a success status with a Barcode under the "Barcode" extra, as if
        // that screen had read it.
        click(activity, R.id.scanButton);
        Intent scanner = lastRequest(activity);
        assertEquals(BarcodeCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // Both displayValue and rawValue carry the code, so the screen gets the same string
        // whichever field it reads.
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        barcode.rawValue = code;
        shadowOf(activity).receiveResult(scanner, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", barcode));
    }

    /** On the pipe screen: size with the chosen unit, DR wall and material, as a user enters them. */
    private static void enterPipe(PipeActivity pipe, int unitButton, String size, String dr, String material) {
        // The unit is chosen and its result delivered to the size screen before any digits are
        // typed there.
        click(pipe, R.id.pipeSizeButton);
        PipeEditActivity edit = next(pipe, PipeEditActivity.class);
        click(edit, R.id.pipeUnitButton);
        PipeUnitActivity unit = next(edit, PipeUnitActivity.class);
        click(unit, unitButton);
        // The right-hand button is clicked through its id so click's null check applies; here it
        // finishes the unit screen, which returnResult then asserts.
        click(unit, unit.buttonRight.getId());
        returnResult(edit, unit);
        keys(edit, size);
        click(edit, edit.buttonRight.getId());
        // The size screen finishes without handing a result back here; the pipe screen picks up
        // the stored size when it is resumed at the end.
        assertTrue(edit.isFinishing());

        click(pipe, R.id.wallThicknessButton);
        WallEditActivity wall = next(pipe, WallEditActivity.class);
        keys(wall, dr);
        click(wall, wall.buttonRight.getId());
        assertTrue(wall.isFinishing());

        // A null material leaves the pipe's material as it was, as the millimetre pass in the
        // first test relies on.
        if (material != null) {
            click(pipe, R.id.materialButton);
            PipeMaterialListActivity list = next(pipe, PipeMaterialListActivity.class);
            tapRow(list, material);
            click(list, list.buttonRight.getId());
            returnResult(pipe, list);
        }
        // A single resume at the end lets the pipe screen redisplay size, wall and material
        // together.
        resume(pipe);
    }

    private static double area(double odInches, double wallInches) {
        // PipeUtils takes the wall first and the OD second, the reverse of this helper's order.
        return PipeUtils.calculatePipeAreaGivenWTinches(wallInches, odInches);
    }

    @Test
    public void pipeBySizeAndDrInInchesAndMmGivesWallOdAndTheButtFusionPressures() throws Exception {
        job("BUTT", "BUTT_ASTM_F2620_20");
        PipeActivity pipe = start(PipeActivity.class, new Intent(Intent.ACTION_VIEW));

        // A 4 inch IPS pipe has a 4.5 inch OD, so DR 11 gives a wall of 4.5 / 11, about 0.409
        // inch.
        enterPipe(pipe, R.id.ipsButton, "4", "11", "PE4710");
        assertEquals("4\" IPS", text(pipe, R.id.pipeSizeText));
        assertEquals("PE4710", text(pipe, R.id.materialText));
        PipeSize ps = AppPrefs.getPipeSize();
        assertEquals(4.5, PipeUtils.getPipeODInchesFromPipeSize(ps), 1e-9);
        assertEquals(4.5 / 11, PipeUtils.getPipeWTInchesFromPipeSize(ps, false), 1e-9);

        // The pressure screen is reached before FusionCalc is built, so the calculator reads the
        // pipe size the screens have just stored.
        click(pipe, pipe.buttonRight.getId());
        next(pipe, PressureActivity.class);
        FusionCalc calc = new FusionCalc();
        assertEquals(area(4.5, 4.5 / 11), calc.getPipeAreaInInches(), 1e-9);
        // Fuse pressure less drag is expected to equal interface pressure times pipe area over
        // piston area, within half a psi.
        double fuse = calc.getRecFusePsi() - calc.getDragPressurePsi();
        assertEquals(calc.getFuseIFPpsi() * area(4.5, 4.5 / 11) / calc.getPistonAreaInch(), fuse, 0.5);

        // the same pipe in millimetres: 110 mm OD at SDR 11 has a 10 mm wall
        enterPipe(pipe, R.id.mmodButton, "110", "11", null);
        assertEquals("110 MM OD", text(pipe, R.id.pipeSizeText));
        // 110 mm is 110 / 25.4, about 4.331 inches, so the SDR 11 wall is about 0.394 inch, the 10
        // mm of the comment above.
        double od = 110 / 25.4;
        assertEquals(od / 11, PipeUtils.getPipeWTInchesFromPipeSize(AppPrefs.getPipeSize(), false), 1e-9);
        click(pipe, pipe.buttonRight.getId());
        next(pipe, PressureActivity.class);
        calc = new FusionCalc();
        assertEquals(area(od, od / 11), calc.getPipeAreaInInches(), 1e-9);
        assertEquals(calc.getFuseIFPpsi() * area(od, od / 11) / calc.getPistonAreaInch(),
                calc.getRecFusePsi() - calc.getDragPressurePsi(), 0.5);

        // a wall that leaves no bore is refused on the wall screen
        click(pipe, R.id.wallThicknessButton);
        WallEditActivity wall = next(pipe, WallEditActivity.class);
        keys(wall, "1");
        click(wall, wall.buttonRight.getId());
        // A DR of 1 would make the wall half the OD; the screen stays open with a dialog, and the
        // stored DR is still 11 from the millimetre entry.
        assertFalse(wall.isFinishing());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(11.0, AppPrefs.getPipeSize().getPipeWt(), 0);
    }

    @Test
    public void miterAngleIsStoredAndShownOnThePipeScreen() {
        job("MITER", "BUTT_ASTM_F2620_20");
        PipeActivity pipe = start(PipeActivity.class, new Intent(Intent.ACTION_VIEW));
        click(pipe, R.id.miterButton);
        MiterEditActivity miter = next(pipe, MiterEditActivity.class);
        // Selecting the angle option first sends the typed keys to the angle field.
        click(miter, R.id.miterAngleRb);
        keys(miter, "225");          // 225 is refused as it types past 89.99, leaving 22
        keys(miter, ".5");
        click(miter, miter.buttonRight.getId());
        assertTrue(miter.isFinishing());
        assertTrue(AppPrefs.getMiterDetails().isMiterAngleSpecified());
        assertEquals(22.5, AppPrefs.getMiterDetails().getMiterAngle(), 0);
        resume(pipe);
        // The pipe screen shows the stored angle followed by a degree sign.
        assertEquals("22.5\u00B0", text(pipe, R.id.miterText));
    }

    @Test
    public void miterAngleTypedBeforeLookingAtTheAreaIsKept() {
        MiterEditActivity miter = miterScreen();
        click(miter, R.id.miterAngleRb);
        keys(miter, "22.5");
        // Switching to the area field and back must not clear the angle typed first.
        click(miter, R.id.miterAreaRb);
        click(miter, R.id.miterAngleRb);
        click(miter, miter.buttonRight.getId());
        assertEquals(22.5, AppPrefs.getMiterDetails().getMiterAngle(), 0);
    }

    @Test
    public void smallMiterAreaIsTypedAsEntered() {
        MiterEditActivity miter = miterScreen();
        click(miter, R.id.miterAreaRb);
        click(miter, R.id.miterAreaUnitButton);
        MiterUnitActivity unit = next(miter, MiterUnitActivity.class);
        click(unit, R.id.inchButton);
        // This unit screen is closed with its left-hand button, which still finishes it with the
        // chosen unit, since returnResult asserts that it is finishing.
        click(unit, unit.buttonLeft.getId());
        returnResult(miter, unit);
        // Typed with a leading zero and two decimals, the area is stored as exactly 0.05.
        keys(miter, "0.05");
        click(miter, miter.buttonRight.getId());
        assertEquals(0.05, AppPrefs.getMiterDetails().getMiterSurfaceArea(), 0);
    }

    private MiterEditActivity miterScreen() {
        job("MITER", "BUTT_ASTM_F2620_20");
        PipeActivity pipe = start(PipeActivity.class, new Intent(Intent.ACTION_VIEW));
        click(pipe, R.id.miterButton);
        return next(pipe, MiterEditActivity.class);
    }

    @Test
    public void secondPipeFusedToTheFirstIsEnteredOnItsOwnScreen() {
        job("BUTT", "BUTT_ASTM_F2620_20");
        // Special mode is what makes the fuse-to row visible on the pipe screen, as the next
        // assertion expects.
        AppPrefs.setSpecialMode(true);
        PipeActivity first = start(PipeActivity.class, new Intent(Intent.ACTION_VIEW));
        assertEquals(View.VISIBLE, first.findViewById(R.id.fuseToRow).getVisibility());
        click(first, R.id.fuseToButton);
        FuseToActivity fuseTo = next(first, FuseToActivity.class);
        click(fuseTo, R.id.otherButton);
        click(fuseTo, fuseTo.buttonRight.getId());
        // Choosing the other option stores the string "other" as the fuse-to value.
        assertEquals("other", AppPrefs.getFuseTo());
        enterPipe(first, R.id.ipsButton, "4", "11", "PE4710");
        assertEquals(first.getString(R.string.fuse_to_other), text(first, R.id.fuseToText));

        click(first, first.buttonRight.getId());
        // With a fuse-to value set, the pipe screen's right button opens a second pipe screen,
        // marked by the secondPipeExtra extra, instead of the pressure screen.
        PipeActivity second = next(first, PipeActivity.class);
        assertEquals("secondPipe", second.getIntent().getStringExtra("secondPipeExtra"));
        enterPipe(second, R.id.ipsButton, "4", "17", "PE4710");
        // The second screen writes its DR 17 to the secondary pipe size while the first keeps DR
        // 11, so each screen has its own slot.
        assertEquals(17.0, AppPrefs.getSecondaryPipeSize().getPipeWt(), 0);
        assertEquals(11.0, AppPrefs.getPipeSize().getPipeWt(), 0);
        // a second pipe with another wall is flagged against the first
        assertEquals(View.VISIBLE, second.findViewById(R.id.sizeWarningLayout).getVisibility());
        click(second, second.buttonRight.getId());
        next(second, PressureActivity.class);
    }

    @Test
    public void typedF2897PipeCodeFillsThePipeAndABadOneIsRefused() {
        job("BUTT", "BUTT_ASTM_F2620_20");
        PipeActivity pipe = start(PipeActivity.class, new Intent(Intent.ACTION_VIEW));
        click(pipe, R.id.traceabilityButton);
        PipeTraceabilityActivity trace = next(pipe, PipeTraceabilityActivity.class);

        scan(trace, "WL00103cMH114kZ1");   // last character must be 0: refused
        // A refused code leaves the manufacturer text empty and the pipe's scanned flag false.
        assertEquals("", text(trace, R.id.mfgText));
        assertFalse(AppPrefs.getPipeSize().getScannedBarcode());

        scan(trace, "WL00103cMH114kZ0");
        // The accepted code alone fills manufacturer, lot and production date on the trace screen.
        assertEquals("WL Plastics Corp", text(trace, R.id.mfgText));
        assertEquals("62", text(trace, R.id.lotIdText));
        assertEquals("2024/05/02", text(trace, R.id.dateText));
        // the production date can be corrected through its date dialog
        click(trace, R.id.dateText);
        // Idling the main looper runs work posted by the click, so the date dialog exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2024, dialog.getDatePicker().getYear());
        // DatePicker months count from zero, so month 4 keeps the month shown above and only the
        // day moves to 3.
        dialog.updateDate(2024, 4, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024/05/03", text(trace, R.id.dateText));
        click(trace, trace.buttonRight.getId());
        assertTrue(trace.isFinishing());
        // The corrected date, not the scanned one, is what the trace screen stores when confirmed.
        assertEquals("2024/05/03", AppPrefs.getPipeSize().getProductionDate());

        resume(pipe);
        // Besides traceability data, the scanned code set the pipe size and DR that the pipe
        // screen shows after resuming.
        assertEquals("4\" IPS", text(pipe, R.id.pipeSizeText));
        assertEquals(PipeUtils.getWallThicknessText(11.0, "DR"), text(pipe, R.id.pipeWTValue));
        assertEquals("WL Plastics Corp", text(pipe, R.id.mfgText));
        assertEquals(View.VISIBLE, pipe.findViewById(R.id.traceabilityInfoLayout).getVisibility());
    }

    @Test
    public void typedIso13950FittingCodeShowsItsFusionDataAndAShortOneIsRefused() {
        job("ELECTROFUSION", null);
        EfCharacteristicsActivity ef = start(EfCharacteristicsActivity.class, new Intent(Intent.ACTION_VIEW));
        scan(ef, "31020333110239125309011");       // 23 digits
        // A refused code leaves the scanned flag false and the decoded-data layout hidden.
        assertFalse(AppPrefs.getEfPipeFitting().getScannedBarcode());
        assertEquals(View.GONE, ef.findViewById(R.id.iso13950InfoLayout).getVisibility());

        // Every field checked below comes from this one code; the resistance is checked on the
        // stored fitting rather than as text.
        String code = "310203331102391253090113";
        scan(ef, code);
        EfPipeFitting fitting = AppPrefs.getEfPipeFitting();
        assertTrue(fitting.isValidBarcode());
        assertEquals(View.VISIBLE, ef.findViewById(R.id.iso13950InfoLayout).getVisibility());
        assertEquals(code, text(ef, R.id.barcodeText));
        assertEquals("CPL", text(ef, R.id.accessoryTypeCode));
        assertEquals("39 V", text(ef, R.id.voltage));
        assertEquals(12.5, fitting.getResistance(), 0);
        assertEquals("10%", text(ef, R.id.resistanceVariation));
        assertEquals("90 s", text(ef, R.id.heatingSeconds));
        assertEquals("20 m", text(ef, R.id.coolMinutes));
        assertEquals(110.0, fitting.getPipeSize(), 0);
        // The right button leads from the fitting data screen on to the electrofusion traceability
        // screen.
        click(ef, ef.buttonRight.getId());
        next(ef, EfTraceabilityActivity.class);
    }

    @Test
    public void typedIso12176TraceCodeShowsItsTablesAndAnUndecodedCodeIsRefused() {
        job("ELECTROFUSION", null);
        EfTraceabilityActivity trace = start(EfTraceabilityActivity.class, new Intent(Intent.ACTION_VIEW));
        scan(trace, "WL00103cMH1100J1");           // neither ISO 12176 nor a valid F2897 code
        assertFalse(AppPrefs.getEfPipeTrace().getScannedBarcode());
        assertEquals(View.GONE, trace.findViewById(R.id.traceInfoLayout).getVisibility());

        // A 26-digit trace code is accepted, and the detail layout plus the description texts
        // checked below come from it.
        String code = "31320311012345601701231523";
        scan(trace, code);
        assertTrue(AppPrefs.getEfPipeTrace().isValidBarcode());
        assertEquals(View.VISIBLE, trace.findViewById(R.id.efTraceabilityLayout12176).getVisibility());
        assertEquals("AB", text(trace, R.id.manufacturerCode));
        assertEquals("Example manufacturer (placeholder, not from the register)", text(trace, R.id.manufacturerDesc));
        assertEquals("Example component type (placeholder, not from the register)", text(trace, R.id.componentTypeDesc));
        assertEquals("11", text(trace, R.id.sdrString));
        assertEquals("A23", text(trace, R.id.peCompound));
        assertEquals("Example compound maker", text(trace, R.id.peCompany));
        assertEquals("PE 100", text(trace, R.id.peDesignationDesc));
        assertEquals("5 < MFR ≤ 7", text(trace, R.id.meltFlowRate));
        assertEquals("123456", text(trace, R.id.productionBatch));
        assertEquals(110.0, AppPrefs.getEfPipeTrace().getPipeSize(), 0);
    }

    @Test
    public void sidewallFittingWithTypeShapeMethodAndDimensionsGivesTheFittingArea() throws Exception {
        job("SIDEWALL", "OTHER");
        PipeActivity pipe = start(PipeActivity.class, new Intent(Intent.ACTION_VIEW));
        // An 8 inch pipe is entered first, but the area FusionCalc uses later comes from the
        // fitting base, not this pipe.
        enterPipe(pipe, R.id.ipsButton, "8", "11", "PE4710");
        click(pipe, pipe.buttonRight.getId());
        FittingActivity fitting = next(pipe, FittingActivity.class);

        click(fitting, R.id.fittingTypeButton);
        FittingTypeActivity type = next(fitting, FittingTypeActivity.class);
        // Tapping a row stores the choice; the fitting screen shows all of them only after it is
        // resumed below.
        tapRow(type, FittingTypeEnum.BRANCH_SADDLE.toString());
        click(fitting, R.id.fittingBaseButton);
        FittingShapeActivity shape = next(fitting, FittingShapeActivity.class);
        tapRow(shape, FittingShapeEnum.BASE_ROUND.toString());
        click(fitting, R.id.pressureMethodButton);
        FittingPressureMethodActivity method = next(fitting, FittingPressureMethodActivity.class);
        tapRow(method, FittingPressureMethodEnum.METHOD_CALC.toString());

        click(fitting, R.id.outletSizeButton);
        // The size screen is reused for the outlet, told by the "sizeType" extra; no unit is
        // chosen here, and "2" ends up shown as 2" IPS.
        PipeEditActivity outlet = next(fitting, PipeEditActivity.class);
        assertEquals("fitting", outlet.getIntent().getStringExtra("sizeType"));
        keys(outlet, "2");
        click(outlet, outlet.buttonRight.getId());

        click(fitting, R.id.materialButton);
        PipeMaterialListActivity list = next(fitting, PipeMaterialListActivity.class);
        tapRow(list, "PE4710");
        click(list, list.buttonRight.getId());
        returnResult(fitting, list);
        resume(fitting);
        assertEquals(FittingTypeEnum.BRANCH_SADDLE.toString(), text(fitting, R.id.fittingTypeText));
        assertEquals(FittingShapeEnum.BASE_ROUND.toString(), text(fitting, R.id.fittingBaseText));
        assertEquals(FittingPressureMethodEnum.METHOD_CALC.toString(), text(fitting, R.id.pressureMethodText));
        assertEquals("2\" IPS", text(fitting, R.id.outletSizeText));

        click(fitting, fitting.buttonRight.getId());
        FittingDimensionsActivity dims = next(fitting, FittingDimensionsActivity.class);
        // The round-base layout shows because a round base shape was chosen.
        assertEquals(View.VISIBLE, dims.findViewById(R.id.fittingBaseRound).getVisibility());
        // Each entry button selects the field the next keys go to: wall 0.5, then OD 3.
        click(dims, R.id.wtEntryButton);
        keys(dims, "0.5");
        click(dims, R.id.odEntryButton);
        keys(dims, "3");
        click(dims, dims.buttonRight.getId());
        next(dims, PressureActivity.class);

        PipeFitting stored = AppPrefs.getPipeFitting();
        assertEquals(0.5, stored.getRoundWT(), 0);
        assertEquals(3.0, stored.getRoundOD(), 0);
        // The area FusionCalc uses is the round base area from OD 3 and wall 0.5 in inches.
        assertEquals(PipeUtils.getRoundFittingBaseAreaInches(3.0, 0.5, "inch"), new FusionCalc().getPipeAreaInInches(), 1e-9);
    }

    @Test
    public void asahiMaterialOffersItsSeededSizesAndTheirTimes() throws Exception {
        job("BUTT", "ASAHI_AMERICA");
        AsahiPipeActivity asahi = start(AsahiPipeActivity.class, new Intent(Intent.ACTION_VIEW));
        click(asahi, R.id.materialButton);
        PipeMaterialListActivity list = next(asahi, PipeMaterialListActivity.class);
        // The material with id 1 is read from the service, so the test taps whatever name the
        // seeded row holds.
        AsahiPipeMaterial material = AsahiPipeMaterialService.findById(1);
        tapRow(list, material.getMaterialName());
        click(list, list.buttonRight.getId());
        returnResult(asahi, list);
        resume(asahi);
        assertEquals(material.getMaterialName(), text(asahi, R.id.materialText));

        click(asahi, R.id.outerSizeButton);
        PipeEditActivity size = next(asahi, PipeEditActivity.class);
        assertEquals(View.VISIBLE, size.findViewById(R.id.listviewLayout).getVisibility());
        ListView sizes = size.findViewById(R.id.sizeListView);
        // The chosen material offers two seeded sizes; the first row, tagged "110", is picked.
        assertEquals(2, sizes.getAdapter().getCount());
        Button button = sizes.getAdapter().getView(0, null, sizes).findViewById(R.id.itemButton);
        assertEquals("110", button.getTag());
        button.performClick();
        click(size, size.buttonRight.getId());
        resume(asahi);

        click(asahi, R.id.outerWallButton);
        WallEditActivity wall = next(asahi, WallEditActivity.class);
        ListView walls = wall.findViewById(R.id.sizeListView);
        // The first seeded wall is taken for that size.
        walls.getAdapter().getView(0, null, walls).findViewById(R.id.itemButton).performClick();
        click(wall, wall.buttonRight.getId());
        resume(asahi);
        assertEquals("110 MM OD", text(asahi, R.id.outerSizeText));

        click(asahi, asahi.buttonRight.getId());
        // This screen leads on to the ordinary pipe screen; FusionCalc then reads the stored 110
        // mm size.
        next(asahi, PipeActivity.class);
        // 110 mm at DR 11 is a 10 mm wall: DVS 2207-1 band 7 to 12 mm, soak 70 + 3/5 of 50 s
        FusionCalc calc = new FusionCalc();
        // The soak is 70 + 0.6 × 50 = 100 s, shown as 0:01:40.
        assertEquals("0:01:40", calc.getRecSoakTime());
        assertEquals("1.5 mm", calc.getRecBeadSize());
    }
}
