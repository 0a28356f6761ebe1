/*
 * Screens are driven one at a time through their controllers. start builds and sets up an
 * activity, records its controller and idles the main looper. next takes the intent the current
 * screen started, checks its class, pauses the current screen and starts the new one. back hands a
 * finished child's result to its parent and resumes the parent. click, tapItem and pickRow act on
 * views and then idle the looper so posted work runs before the next assertion. Records the
 * screens only read are saved straight through the services, and the outcome is read back from the
 * database through the report id the logging screen passes on.
 */
package com.renviren.datalogger6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.dao.JointElectrofusion;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.dao.JointSetupPhoto;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.dao.Operator;
import com.renviren.datalogger6.model.data.service.FusionMachineService;
import com.renviren.datalogger6.model.data.service.FusionTypeService;
import com.renviren.datalogger6.model.data.service.JointElectrofusionService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.JointSetupPhotoService;
import com.renviren.datalogger6.model.data.service.MyMachineService;
import com.renviren.datalogger6.model.data.service.OperatorService;
import com.renviren.datalogger6.model.data.service.ProcessTypeService;
import com.renviren.datalogger6.model.data.service.VaultStandInRule;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A job set up as a new user sets it up: the job screen with its process type, job name, joint
 * number, operator and machine, the fusion process with its type, specification and cool factor,
 * the setup checklist, a setup photo with its annotation and the ambient conditions, for a butt
 * fusion and for an electrofusion joint. The joint logged afterwards holds what was entered. The
 * help documents met on the way: the coach level's guide and the machine's operator manual,
 * downloaded from the Vault stand-in, each shown page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class JobSetupScreensTest {

    /**
     * Set in setUp from the current test's application; used to build intents and to reach its
     * files folders.
     */
    private Application app;
    /**
     * Every controller start built, in order. next and back look screens up here, tearDown ends
     * each one, and the last entry is the screen started most recently.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots in a static cache; each test has its own files directory.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Granted before any screen starts, so none of them meets a refused permission on the way.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // The database outlives a test in this JVM: setup photos left untied by an earlier test
        // would join this joint.
        JointSetupPhotoService.deleteAllUnassociated();
    }

    @After
    public void tearDown() {
        // Ends every screen the test built; one that is already finished or destroyed may throw,
        // which is ignored so the rest still end.
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (Exception ignored) {
            }
        }
    }

    @Test
    public void buttFusionJobIsSetUpAndLogged() throws Exception {
        // Saved directly; pickRow finds these records by their ids in the pickers' grids.
        int operatorId = saveOperator("Pat Fuser");
        // A MyMachine copied from catalogue machine 5 with this description.
        int machineId = saveMachine(5, "Shop 412");
        // joint settings: the setup checklist is asked for
        AppPrefs.setSetupChecklist(true);

        JobActivity job = start(JobActivity.class);
        // Each picker is opened from the job screen, answers through its result, and the job
        // screen shows the choice.
        click(job, R.id.processTypeButtonFusion);
        ProcessTypeActivity types = next(job, ProcessTypeActivity.class);
        tapItem(types, "PIPE FUSION");
        click(types, R.id.buttonRight);
        back(types, job);
        assertEquals("PIPE FUSION", text(job, R.id.processTypeTextFusion));

        // an empty job name is saved as typed, and Next refuses it
        enterJobName(job, "   ");
        assertEquals("", text(job, R.id.jobName));
        // Three spaces show as an empty name, and Next must then refuse with a dialog and stay on
        // the job screen.
        click(job, R.id.buttonRight);
        assertRefused(job, R.string.enter_job_name);

        // Job name, joint 12, operator and machine, each set on its own screen.
        setUpJob(job, "Main Street", operatorId, machineId);
        click(job, R.id.buttonRight);
        FusionProcessActivity process = next(job, FusionProcessActivity.class);

        click(process, R.id.fusionTypeButton);
        FusionTypeActivity fusionTypes = next(process, FusionTypeActivity.class);
        tapItem(fusionTypes, "BUTT FUSION");
        click(fusionTypes, R.id.buttonRight);
        back(fusionTypes, process);
        assertEquals("BUTT FUSION", text(process, R.id.fusionType));

        click(process, R.id.specificationButton);
        FusionSpecActivity specs = next(process, FusionSpecActivity.class);
        tapItem(specs, "PPI TR-33");
        click(specs, R.id.buttonRight);
        back(specs, process);
        assertEquals("PPI TR-33", text(process, R.id.specName));

        // the TR-33 spec offers its cool factor
        assertEquals(View.VISIBLE, process.findViewById(R.id.tr33FactorButton).getVisibility());
        // The chosen factor is shown on the process screen and kept in AppPrefs, both checked
        // below.
        click(process, R.id.tr33FactorButton);
        CoolFactorActivity coolFactor = next(process, CoolFactorActivity.class);
        click(coolFactor, R.id.cool90Button);
        click(coolFactor, R.id.buttonRight);
        back(coolFactor, process);
        assertEquals("90 COOL FACTOR PER PPI TR-33", text(process, R.id.tr33FactorName));
        assertEquals(Integer.valueOf(90), AppPrefs.getTr33CoolFactor());

        click(process, R.id.buttonRight);
        SetupChecklistActivity checklist = next(process, SetupChecklistActivity.class);
        // With butt fusion chosen, only the fusion part of the checklist is visible.
        assertEquals(View.VISIBLE, checklist.findViewById(R.id.fusionLayout).getVisibility());
        assertEquals(View.GONE, checklist.findViewById(R.id.efLayout).getVisibility());
        click(checklist, R.id.piggedButton);
        click(checklist, R.id.shavingsButton);
        click(checklist, R.id.alignmentButton);
        // A ticked item shows as selected.
        assertTrue(checklist.findViewById(R.id.piggedButton).isSelected());
        click(checklist, R.id.buttonRight);

        SetupPhotoActivity photos = next(checklist, SetupPhotoActivity.class);
        addAnnotatedPhoto(photos, "Jaws clean, pipe faced");

        click(photos, R.id.buttonRight);
        AmbientConditionsActivity ambient = next(photos, AmbientConditionsActivity.class);
        enterAmbientConditions(ambient);
        click(ambient, R.id.buttonRight);
        next(ambient, PipeActivity.class);

        // The joint's report must carry everything entered on the screens above.
        JointReport report = logJoint();
        assertEquals("Main Street", report.getJobName());
        assertEquals(Integer.valueOf(12), report.getJointNumber());
        assertEquals("Pat Fuser", report.getOperatorName());
        assertEquals("Shop 412", report.getMachineDescription());
        // The report stores names such as BUTT and PPI_TR_33, while the screens show display texts
        // such as BUTT FUSION and PPI TR-33.
        assertEquals("BUTT", report.getFusionType());
        assertEquals("PPI_TR_33", report.getFusionSpecification());
        // Each ticked checklist item is stored as 1.
        assertEquals(Integer.valueOf(1), report.getPiggedFlag());
        assertEquals(Integer.valueOf(1), report.getShavingsFlag());
        assertEquals(Integer.valueOf(1), report.getAlignmentFlag());
        assertLoggedAmbientAndPhoto(report, "Jaws clean, pipe faced");
    }

    @Test
    public void electrofusionJobIsSetUpAndLogged() throws Exception {
        int operatorId = saveOperator("Sam Welder");
        // Catalogue machine 1100 gives the job an electrofusion machine.
        int machineId = saveMachine(1100, "Processor 7");
        // joint settings: the electrofusion checklist is asked for and must be complete
        AppPrefs.setEfSetupChecklist(true);
        // With the inspection checklist required, Next on an unticked checklist is refused below.
        AppPrefs.setEfInspectionChecklistRequired(true);

        JobActivity job = start(JobActivity.class);
        setUpJob(job, "Gas Main", operatorId, machineId);
        click(job, R.id.buttonRight);
        FusionProcessActivity process = next(job, FusionProcessActivity.class);

        // the electrofusion machine forces its type
        assertEquals("ELECTROFUSION", text(process, R.id.fusionType));
        // The type cannot be changed on this screen.
        assertFalse(process.findViewById(R.id.fusionTypeButton).isEnabled());

        click(process, R.id.specificationButton);
        EfSpecActivity specs = next(process, EfSpecActivity.class);
        tapItem(specs, "ASTM F1290-19");
        click(specs, R.id.buttonRight);
        back(specs, process);
        assertEquals("ASTM F1290-19", text(process, R.id.specName));

        click(process, R.id.buttonRight);
        SetupChecklistActivity checklist = next(process, SetupChecklistActivity.class);
        assertEquals(View.VISIBLE, checklist.findViewById(R.id.efLayout).getVisibility());
        assertEquals(View.GONE, checklist.findViewById(R.id.fusionLayout).getVisibility());
        // an unticked checklist is refused
        click(checklist, R.id.buttonRight);
        // Refused with the required-items message, and no next screen is started.
        assertRefused(checklist, R.string.checklist_items_required);
        // These thirteen items are ticked, and the continuity value below is filled in, before
        // Next is pressed again.
        int[] items = {R.id.efPreStoreCoolButton, R.id.efPreSadWitnessMarksButton, R.id.efPreSadPeelButton,
                R.id.efPreNonsadWitnessMarksButton, R.id.efPreNonsadPeelButton, R.id.efPreNoPipeDamageButton,
                R.id.efPreNoDamageButton, R.id.efPreProtectedShadedButton, R.id.efPreNonsadCircumferenceButton,
                R.id.efPreNonsadSquareButton, R.id.efPreNonsadMeasurementButton, R.id.efPreCleanPipeButton,
                R.id.efPreAlignmentButton};
        for (int item : items) {
            click(checklist, item);
        }
        ((EditText) checklist.findViewById(R.id.efPreContinuityValue)).setText("1.25");
        click(checklist, R.id.buttonRight);

        SetupPhotoActivity photos = next(checklist, SetupPhotoActivity.class);
        addAnnotatedPhoto(photos, "Coupler marked");

        click(photos, R.id.buttonRight);
        AmbientConditionsActivity ambient = next(photos, AmbientConditionsActivity.class);
        enterAmbientConditions(ambient);
        click(ambient, R.id.buttonRight);
        next(ambient, PipeActivity.class);

        JointReport report = logJoint();
        assertEquals("Gas Main", report.getJobName());
        assertEquals("Sam Welder", report.getOperatorName());
        assertEquals("ELECTROFUSION", report.getFusionType());
        assertEquals("ASTM_F1290_19", report.getFusionSpecification());
        // Electrofusion details live in their own record, found by the joint's id.
        JointElectrofusion electrofusion = JointElectrofusionService.findByJointId(report.getId());
        assertNotNull(electrofusion);
        assertEquals(Integer.valueOf(1), electrofusion.getStoreCoolFlag());
        assertEquals(Integer.valueOf(1), electrofusion.getAlignmentFlag());
        assertEquals(1.25, electrofusion.getContinuityValue(), 0.0001);
        assertLoggedAmbientAndPhoto(report, "Coupler marked");
    }

    @Test
    public void aStoredContinuityValueKeepsItsFractionWhereTheDecimalMarkIsAComma() {
        // Under the German locale the decimal mark is a comma; the stored 12.5 must still show as
        // "12.5".
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Set as the earlier screens would leave them (fusion process, electrofusion type), so
            // the checklist shows its electrofusion part with the continuity field.
            AppPrefs.setProcessTypeID(ProcessTypeService.findByName("FUSION").getId());
            AppPrefs.setFusionTypeID(FusionTypeService.findByName("ELECTROFUSION").getId());
            AppPrefs.setEfPreContinuityValue(12.5);
            SetupChecklistActivity checklist = start(SetupChecklistActivity.class);
            assertEquals("12.5", text(checklist, R.id.efPreContinuityValue));
        } finally {
            // The default locale is JVM-wide, so it is restored even when the assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void coachLevelHelpShowsTheGuidesPages() throws Exception {
        // an iSeries machine: the fusion process screen offers the coach level
        AppState.setUseNextgenMachine(true);
        // Opened directly, without the job screen before it.
        FusionProcessActivity process = start(FusionProcessActivity.class);
        click(process, R.id.coachLevelButton);
        CoachLevelActivity coach = next(process, CoachLevelActivity.class);
        click(coach, R.id.coachHelpButton);

        int pages;
        // The expected count comes from the same raw PDF the help screen shows, so the test
        // follows the resource if its page count changes.
        try (InputStream guide = app.getResources().openRawResource(R.raw.iseries_levels);
             PDDocument document = Loader.loadPDF(guide.readAllBytes())) {
            pages = document.getNumberOfPages();
        }
        assertShowsPages(coach.findViewById(R.id.documentPager), pages);
    }

    @Test
    public void machineManualIsDownloadedFromTheVaultAndShownPageByPage() throws Exception {
        // A folder relative to the working directory; mkdirs does nothing when it already exists.
        File dir = new File("target/vault-manual");
        dir.mkdirs();
        File manual = new File(dir, "operator-manual.pdf");
        try (PDDocument document = new PDDocument()) {
            // Two letter-size pages, each with a filled rectangle (at y 72 and y 172), so every
            // page draws more than one colour for assertShowsPages.
            for (int i = 0; i < 2; i++) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.addRect(72, 72 + 100 * i, 200, 100);
                    content.fill();
                }
            }
            document.save(manual);
        }
        // before and after are called by hand, the after in the finally block, so its effects are
        // undone even when the test fails.
        VaultStandInRule vault = new VaultStandInRule("--manual", manual.getPath());
        vault.before();
        try {
            // The machine is chosen through AppPrefs rather than through the picker; the manual
            // button belongs to it.
            AppPrefs.setMyMachineID(saveMachine(5, "Shop 412"));
            JobActivity job = start(JobActivity.class);
            click(job, R.id.machineManualButton);
            // The help screen starts only once the download ends on another thread, so the check
            // is handed to await, which gets the HelpActivity intent once started and null before.
            Intent shown = VaultStandInRule.await(() -> {
                Intent next = shadowOf(job).getNextStartedActivity();
                return next != null && next.getComponent() != null
                        && HelpActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
            });
            // The started intent is built into a real HelpActivity, so the downloaded file is what
            // it shows.
            HelpActivity help = start(HelpActivity.class, shown);
            assertShowsPages(help.findViewById(R.id.helpDocumentPager), 2);
        } finally {
            vault.after();
        }
    }

    @Test
    public void manualPagesStayOutOfTheSavedStateAndShowAgainWhenTheScreenIsRecreated() throws Exception {
        // The manual is put in the application's external documents folder and named in the intent
        // by file name alone.
        File manual = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "operator-manual.pdf");
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.LETTER);
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.addRect(72, 72, 200, 100);
                content.fill();
            }
            document.save(manual);
        }
        Intent intent = new Intent(app, HelpActivity.class).putExtra("helpType", "pdf")
                .putExtra("pdfFileName", "operator-manual.pdf").putExtra("pdfLocale", "en");
        start(HelpActivity.class, intent);
        // The controller start has just added.
        ActivityController<?> controller = controllers.get(controllers.size() - 1);
        Bundle state = new Bundle();
        // The state is written to a parcel to measure the bytes the system would carry.
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // a saved state goes to the system through a binder transaction, whose buffer holds 1 MB
        assertTrue(parcel.dataSize() + " bytes", parcel.dataSize() < 1024 * 1024);
        parcel.recycle();

        // The new activity is built from the saved state; idling lets the work it posts run before
        // its pages are checked.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Read through controller.get(), since recreation replaces the activity instance.
        assertShowsPages(controller.get().findViewById(R.id.helpDocumentPager), 1);
    }

    /**
     * The pager offers the document's pages, and the page in view is drawn, not one flat colour.
     */
    private static void assertShowsPages(ViewPager pager, int pages) {
        // The adapter's count is the number of pages the document offers.
        assertEquals(pages, pager.getAdapter().getCount());
        // The first page image among the pager's views.
        ImageView page = pager.findViewById(R.id.pdfPageImage);
        assertNotNull("no page in view", page);
        Bitmap bitmap = ((BitmapDrawable) page.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // A bitmap of one colour only, such as an all-transparent one where nothing was drawn, has
        // one distinct pixel value and fails.
        assertTrue("blank page", Arrays.stream(pixels).distinct().count() > 1);
    }

    // ---- the job screen

    /**
     * Job name, joint number 12, then the operator and the machine picked on their screens.
     */
    private void setUpJob(JobActivity job, String jobName, int operatorId, int machineId) {
        enterJobName(job, jobName);
        // The job screen shows the name just typed.
        assertEquals(jobName, text(job, R.id.jobName));

        click(job, R.id.jointIdButton);
        JointActivity joint = next(job, JointActivity.class);
        ((EditText) joint.findViewById(R.id.jointNumberText)).setText("12");
        click(joint, R.id.buttonRight);
        back(joint, job);
        // The joint number comes back through the result and shows on the job screen.
        assertEquals("12", text(job, R.id.jointIdText));

        click(job, R.id.operatorButton);
        OperatorManagementActivity operators = next(job, OperatorManagementActivity.class);
        pickRow(operators.findViewById(R.id.operatorGridView), operatorId);
        back(operators, job);
        // The shown name must match what the database holds for the picked id.
        assertEquals(OperatorService.findById(operatorId).getOperatorName(), text(job, R.id.operatorName));

        click(job, R.id.machineButton);
        MyMachineManagementActivity machines = next(job, MyMachineManagementActivity.class);
        pickRow(machines.findViewById(R.id.machineGridView), machineId);
        back(machines, job);
        // The same for the machine's description.
        assertEquals(MyMachineService.findById(machineId).getMachineDescription(), text(job, R.id.machineName));
    }

    private void enterJobName(JobActivity job, String name) {
        click(job, R.id.jobButton);
        // Typing, Next and return, as on the device.
        JobNameActivity jobName = next(job, JobNameActivity.class);
        ((EditText) jobName.findViewById(R.id.jobNameText)).setText(name);
        click(jobName, R.id.buttonRight);
        back(jobName, job);
    }

    // ---- setup photo

    /**
     * The camera writes its picture where the capture intent says; the photo is then annotated
     * through the photo edit and annotation screens.
     */
    private void addAnnotatedPhoto(SetupPhotoActivity photos, String annotation) throws Exception {
        click(photos, R.id.buttonCamera);
        // The camera button must start an image capture for a result.
        ShadowActivity.IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
        assertNotNull(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI, not a file path, so the test maps it to its file itself.
        assertEquals("content", output.getScheme());
        // the file behind that content address
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // A 64 by 48 JPEG at quality 90 is written where the camera would write its picture.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data, as a camera that wrote to EXTRA_OUTPUT answers.
        shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, null);

        List<JointSetupPhoto> taken = JointSetupPhotoService.listAllUnassociated();
        // setUp removed older untied photos, so the new one is the only one.
        assertEquals(1, taken.size());
        AdapterView<?> grid = photos.findViewById(R.id.photoGridView);
        assertEquals(1, grid.getAdapter().getCount());
        // Tapping its cell opens the photo edit screen.
        pickRow(grid, taken.get(0).getId());

        JointPhotoEditActivity edit = next(photos, JointPhotoEditActivity.class);
        click(edit, R.id.annotation);
        PhotoAnnotationEditActivity annotate = next(edit, PhotoAnnotationEditActivity.class);
        ((EditText) annotate.findViewById(R.id.annotation)).setText(annotation);
        click(annotate, R.id.buttonRight);
        back(annotate, edit);
        assertEquals(annotation, text(edit, R.id.annotation));
        click(edit, R.id.buttonRight);
        back(edit, photos);

        // The cell is built anew from the adapter to read the annotation it now shows.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(annotation, ((TextView) cell.findViewById(R.id.item_text)).getText().toString());
    }

    // ---- ambient conditions

    /**
     * 72 on the temperature keypad, sunny and windy, in a tent.
     */
    private void enterAmbientConditions(AmbientConditionsActivity ambient) {
        click(ambient, R.id.ambientTemperatureButton);
        TemperatureActivity temperature = next(ambient, TemperatureActivity.class);
        click(temperature, R.id.btnNum7Id);
        click(temperature, R.id.btnNum2Id);
        // Keys 7 then 2 read as 72 with the degree sign and F.
        assertEquals("72\u00B0F", text(temperature, R.id.temperatureValue));
        click(temperature, R.id.buttonRight);
        back(temperature, ambient);

        click(ambient, R.id.weatherButton);
        WeatherActivity weather = next(ambient, WeatherActivity.class);
        click(weather, R.id.sunButton);
        assertEquals("SUNNY", text(weather, R.id.weatherText));
        // Wind is added to the sunny weather rather than replacing it.
        click(weather, R.id.windButton);
        click(weather, R.id.buttonRight);
        back(weather, ambient);

        click(ambient, R.id.shelterButton);
        ShelterActivity shelter = next(ambient, ShelterActivity.class);
        click(shelter, R.id.shelterButton);
        click(shelter, R.id.buttonRight);
        back(shelter, ambient);

        assertEquals("72\u00B0F", text(ambient, R.id.ambientTemperature));
        // The screen shows the weather as "sunny, Wind", while the report stores "sunny-Wind".
        assertEquals("sunny, Wind", text(ambient, R.id.weatherText));
        assertEquals("Tent", text(ambient, R.id.shelterText));
    }

    // ---- the joint logged after setup

    /**
     * The logging screen's stop saves the joint; its report is returned.
     */
    private JointReport logJoint() {
        // Opened directly; the setup screens above have already stored their choices.
        DataLoggingActivity logging = start(DataLoggingActivity.class);
        // Stop saves the joint and starts the notes screen with the report's id.
        click(logging, R.id.buttonRight);
        Intent notes = shadowOf(logging).getNextStartedActivity();
        assertNotNull(notes);
        // Without the extra, id -1 is looked up and the null report fails the next assertion.
        JointReport report = JointReportService.findById(notes.getIntExtra("jointReportId", -1));
        assertNotNull(report);
        return report;
    }

    /**
     * The ambient conditions and the annotated setup photo are the joint's.
     */
    private static void assertLoggedAmbientAndPhoto(JointReport report, String annotation) {
        assertEquals(Integer.valueOf(72), report.getAmbientTempF());
        assertEquals("sunny-Wind", report.getWeatherConditions());
        assertEquals("tent", report.getShelterType());
        // The photo, untied until now, must belong to this joint and hold the annotation.
        List<JointSetupPhoto> photos = JointSetupPhotoService.listAllForJoint(report.getId());
        assertEquals(1, photos.size());
        assertEquals(annotation, photos.get(0).getDescription());
    }

    // ---- what the management screens would have saved

    private static int saveOperator(String name) {
        Operator operator = new Operator();
        operator.setOperatorName(name);
        operator.setOperatorIdNumber("OP-1");
        operator.setIdIssuer("ACME");
        // Only the name matters to the tests; the other fields are filled so the record saves like
        // one from the screen.
        operator.setCreateTime(System.currentTimeMillis());
        // The new record's id.
        return OperatorService.save(operator);
    }

    private static int saveMachine(int fusionMachineId, String description) {
        // The catalogue machine's id, name and type are copied into the user's machine.
        FusionMachine fusionMachine = FusionMachineService.findById(fusionMachineId);
        MyMachine myMachine = new MyMachine();
        myMachine.setMachineId(fusionMachine.getId());
        myMachine.setMachineName(fusionMachine.getMachineName());
        myMachine.setMachineType(fusionMachine.getMachineType());
        myMachine.setMachineDescription(description);
        myMachine.setMachineIdNumber("M-1");
        myMachine.setOtherMachineFlag(0);
        myMachine.setTepa(0.0);
        myMachine.setCreateTime(System.currentTimeMillis());
        // The new record's id, which pickRow and AppPrefs use.
        return MyMachineService.save(myMachine);
    }

    // ---- screens

    private <T extends Activity> T start(Class<T> type) {
        Intent intent = new Intent(app, type);
        // Every screen started directly gets ACTION_VIEW.
        intent.setAction(Intent.ACTION_VIEW);
        return start(type, intent);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        // setup runs the activity through creation up to being resumed and visible.
        T activity = controller.setup().get();
        // Work the screen posted while starting runs before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The screen the given one started: it must be of the given class. The starting screen pauses
     * as it would under the new one.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Reading the started intent consumes it, so each started screen is found exactly once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The starting screen is paused but stays in the list; back resumes it.
        controllerOf(from).pause();
        return start(type, intent);
    }

    /**
     * The finished child's result goes to the screen that started it, which then resumes.
     */
    private void back(Activity child, Activity parent) {
        // The child must have finished itself after its Next.
        assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
        ShadowActivity shadowChild = shadowOf(child);
        // The result is matched to the parent's request by the child's intent, and carries the
        // child's code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowChild.getResultCode(), shadowChild.getResultIntent());
        controllerOf(parent).resume();
        // Runs what the parent posted while handling the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            // Compared by identity, since each screen is its own instance.
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("no controller for " + activity);
    }

    private static void assertRefused(Activity screen, int messageId) {
        // The refusal must be the dialog shown last.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The message must be the given string resource, as the screen resolves it.
        assertEquals(screen.getString(messageId), shadowOf(dialog).getMessage().toString());
        // Dismissed so a later check does not find it still showing.
        dialog.dismiss();
        // Refused means no next screen and the current one not finishing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        // performClick answers true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(view.performClick());
        // Runs what the click posted before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the button of the picker row showing the given text, as the list shows it.
     */
    private static void tapItem(Activity picker, String text) {
        AdapterView<?> list = picker.findViewById(R.id.listView);
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built anew from the adapter, and the button whose text matches is
            // clicked.
            Button button = adapter.getView(i, null, list).findViewById(R.id.itemButton);
            if (text.equals(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        // The test fails when no row shows the text.
        fail(text + " not listed");
    }

    /**
     * Taps the grid cell of the record with the given id.
     */
    private static void pickRow(AdapterView<?> grid, int id) {
        ListAdapter adapter = (ListAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, grid);
            String hidden = ((TextView) cell.findViewById(R.id.item_hiddentext)).getText().toString();
            // Matches "id:" so that, e.g., id 3 finds "3:..." but not "31:...".
            if (hidden.startsWith(id + ":")) {
                // Calls the grid's item listener with the cell, its position and the adapter's
                // item id, as a tap would.
                grid.performItemClick(cell, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The test fails when no cell holds the id.
        fail("record " + id + " not in the grid");
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // The view must exist on the screen.
        assertNotNull(view);
        return view.getText().toString();
    }
}
