package com.renviren.datalogger6;

import static com.renviren.datalogger6.model.data.service.VaultStandInRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renviren.datalogger6.app.RemovableMediaService;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.service.JointCompletionPhotoService;
import com.renviren.datalogger6.model.data.service.JointCoordinateService;
import com.renviren.datalogger6.model.data.service.JointNoteService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.VaultStandInRule;
import com.renviren.datalogger6.util.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Vault screens against the Vault stand-in, as a new user meets them: the account entered
 * from MainActivity's Vault alert, saved joint reports uploaded when MainActivity resumes, the
 * Vault tab of the past joints listing them, a report opened with its summary, and a note, a
 * photo and a GPS location added from its edit screen showing when it is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultScreensTest {

    @Rule
    public final VaultStandInRule vault = new VaultStandInRule();

    @Test
    public void theAccountVerifiedFromTheVaultAlertTakesTheAlertAway() {
        // setup runs create, start and resume, so the alert is checked in the state where no Vault
        // account is stored yet.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View alert = home.get().findViewById(R.id.vaultAlertImage);
        assertEquals(View.VISIBLE, alert.getVisibility());

        home.get().findViewById(R.id.vaultAlertLayout).performClick();
        // Robolectric does not launch the started activity, so its intent is taken and the
        // settings screen is built from it, with home paused as a device would pause it.
        Intent intent = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        home.pause();
        VaultSettingsActivity settings = Robolectric.buildActivity(VaultSettingsActivity.class, intent).setup().get();
        EditText userName = settings.findViewById(R.id.userName);
        EditText password = settings.findViewById(R.id.password);
        Button verify = settings.findViewById(R.id.verifyButton);
        TextView response = settings.findViewById(R.id.responseTextView);

        userName.setText("demo");
        password.setText("wrong");
        verify.performClick();
        // The verify button is disabled while a check runs, so its being enabled again means the
        // response text for this attempt has been written.
        await(() -> verify.isEnabled() ? true : null);
        assertEquals("Invalid user name or password", response.getText().toString());
        // A rejected check leaves the stored connectivity false, which is what keeps the alert
        // showing.
        assertFalse(AppPrefs.getLastKnownVaultConnectivity());

        password.setText("demo123");
        verify.performClick();
        await(() -> verify.isEnabled() ? true : null);
        assertEquals(settings.getString(R.string.vault_verification_successful), response.getText().toString());
        // After a successful check, buttonRight closes the settings screen.
        settings.findViewById(R.id.buttonRight).performClick();
        assertTrue(settings.isFinishing());

        // The alert view fetched before the pause is the same view, so its visibility after resume
        // shows whether MainActivity re-read the stored account.
        home.resume();
        assertEquals(View.GONE, alert.getVisibility());
        assertEquals("demo", AppPrefs.getVaultUserName());
    }

    @Test
    public void twoSavedReportsAreUploadedWhenMainActivityResumes() {
        int first = saveReport(1);
        int second = saveReport(2);
        uploadOnMainResume(first, second);
        // Distinct vault ids show that the two local reports became two separate Vault records.
        assertNotEquals(JointReportService.findById(first).getVaultId(), JointReportService.findById(second).getVaultId());
    }

    @Test
    public void theVaultTabListsTheUploadedReports() {
        uploadOnMainResume(saveReport(1), saveReport(2));
        RecyclerView list = vaultTab();

        // Both rows come from saveReport, which gives every report the same job name and machine
        // id, so row 0 matches whichever report is listed first.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Main Street", ((TextView) row.findViewById(R.id.jobName)).getText().toString());
        assertEquals("MC-900", ((TextView) row.findViewById(R.id.machineDescription)).getText().toString());
    }

    @Test
    public void refreshOnTheVaultTabAddsAReportUploadedSinceItWasListed() {
        // Each upload builds a fresh MainActivity; the list already on screen is not told and only
        // changes when refreshed.
        uploadOnMainResume(saveReport(1));
        RecyclerView list = vaultTab();
        assertEquals(1, list.getAdapter().getItemCount());

        uploadOnMainResume(saveReport(2));
        ((Activity) list.getContext()).findViewById(R.id.buttonRight).performClick();
        // The adapter count can change before the rows are laid out, so the row content is waited
        // on separately; joint 2 is the newest because its create time is one greater than joint
        // 1's.
        await(() -> list.getAdapter().getItemCount() == 2 ? true : null);
        // The newest report is listed first.
        await(() -> "2".equals(((TextView) list.getChildAt(0).findViewById(R.id.jointNumber)).getText().toString())
                ? true : null);
    }

    @Test
    public void aListedReportOpensWithItsSummary() {
        uploadOnMainResume(saveReport(1), saveReport(2));
        VaultReportActivity report = openFirstRow(vaultTab());

        // The summary shows the machine model, while the list row shows the machine id.
        assertEquals("900i", text(report, R.id.rMachineModel));
        assertEquals("Jo Operator", text(report, R.id.rOperatorName));
        assertEquals("Main Street", text(report, R.id.rJobName));
        // openFirstRow has already waited for this button, so it is visible here and the summary
        // fields are filled.
        assertEquals(View.VISIBLE, report.findViewById(R.id.buttonRight).getVisibility());
    }

    @Test
    public void aNoteAPhotoAndALocationAddedShowWhenTheReportIsOpenedAgain() {
        // Notes and coordinates are looked up by this local id, not by the vault id the upload
        // assigns.
        int localId = saveReport(1);
        uploadOnMainResume(localId);
        RecyclerView list = vaultTab();
        VaultReportActivity report = openFirstRow(list);
        // On the report screen, buttonRight starts the edit screen.
        report.findViewById(R.id.buttonRight).performClick();
        VaultReportEditActivity edit = Robolectric.buildActivity(VaultReportEditActivity.class,
                shadowOf(report).getNextStartedActivity()).setup().get();
        // Every add from the edit screen reports its outcome in this one text view.
        TextView result = edit.findViewById(R.id.resultText);

        // A note
        edit.findViewById(R.id.jointNotesButton).performClick();
        VaultNotesActivity notes = Robolectric.buildActivity(VaultNotesActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ((EditText) notes.findViewById(R.id.jointNotes)).setText("pressure checked");
        notes.findViewById(R.id.buttonRight).performClick();
        // The note is saved after the notes screen closes, so the wait is on the edit screen's
        // message appearing.
        await(() -> result.getText().length() > 0 ? true : null);
        assertEquals(edit.getString(R.string.note_added), result.getText().toString());
        // The note is also stored locally against the joint's local id.
        assertEquals(1, JointNoteService.listAllForJoint(localId).size());

        // A photo: the screen opens the camera app at once; Robolectric's MediaStore gives the
        // picture the screen reads back once the camera app answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Cleared so that the next wait cannot pass on the note's message still in the view.
        result.setText("");
        edit.findViewById(R.id.jointPicturesButton).performClick();
        VaultPhotoActivity photo = Robolectric.buildActivity(VaultPhotoActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        // The photo screen starts the capture for a result during setup, so the intent is already
        // recorded here.
        Intent capture = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // RESULT_OK with no data intent; the picture is found through the MediaStore, as the
        // comment above says.
        shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, null);
        await(() -> result.getText().length() > 0 ? true : null);
        assertEquals(edit.getString(R.string.photo_added), result.getText().toString());

        // A GPS location
        LocationManager locationManager = enableGps();
        // The location screen is started from the edit screen and built from its intent like the
        // others.
        edit.findViewById(R.id.jointLocationButton).performClick();
        GpsActivity gps = Robolectric.buildActivity(GpsActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        saveFix(gps, locationManager);
        // The wait is on the stored coordinate rather than the message, since the row appears only
        // once the save has finished.
        await(() -> JointCoordinateService.listAllForJoint(localId).size() == 1 ? true : null);
        assertEquals(gps.getString(R.string.location_saved), text(gps, R.id.addLocationResultText));

        // Opened again from the Vault tab
        VaultReportActivity again = openFirstRow(list);
        // Both lists belong to the freshly opened report screen, so what they show comes from
        // stored data, not from the earlier screens.
        ListView notesList = again.findViewById(R.id.rNotesListView);
        ListView locations = again.findViewById(R.id.rLocationListView);
        // The adapters stay null until the notes and locations have loaded.
        await(() -> notesList.getAdapter() != null && locations.getAdapter() != null ? true : null);
        assertEquals(1, notesList.getAdapter().getCount());
        assertEquals("pressure checked", ((TextView) notesList.getAdapter().getView(0, null, notesList)
                .findViewById(R.id.noteTextView)).getText().toString());
        assertEquals(1, locations.getAdapter().getCount());
        // The fix from saveFix, 45.5 and -122.25, gives 45°30' north and 122°15' with the minus
        // sign written as W.
        assertEquals("45\u00B030'0.000\"N  122\u00B015'0.000\"W", ((TextView) locations.getAdapter()
                .getView(0, null, locations).findViewById(R.id.coordinateTextView)).getText().toString());
        GridView photos = again.findViewById(R.id.photoGridView);
        // The photos load on their own, so they are waited on separately from notes and locations.
        await(() -> photos.getAdapter() != null ? true : null);
        assertEquals(1, photos.getAdapter().getCount());
    }

    @Test
    public void aPhotoTheVaultDoesNotTakeIsKeptOnTheDeviceForResending() {
        // The account is stored directly because no MainActivity runs in this test.
        AppPrefs.setVaultUserName("demo");
        AppPrefs.setVaultPassword("demo123");
        int localId = saveReport(1);
        JointReport report = JointReportService.findById(localId);
        // a vault id the Vault does not hold
        report.setVaultId(987654);
        // Saving the report with this vault id links the local joint to the id the photo screen is
        // opened with.
        JointReportService.save(report);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The photo screen gets only the vault id; the local report is found through the id saved
        // above.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VaultPhotoActivity.class).putExtra("vaultReportId", 987654);
        VaultPhotoActivity photo = Robolectric.buildActivity(VaultPhotoActivity.class, open).setup().get();
        Intent capture = shadowOf(photo).getNextStartedActivityForResult().intent;
        shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, null);
        // The rejected upload sets the resend flag to 1, and the photo stays in the local table
        // for the next send.
        await(() -> JointReportService.findById(localId).getResendVaultFlag() == 1 ? true : null);
        assertEquals(1, JointCompletionPhotoService.listAllForJoint(localId).size());
    }

    @Test
    public void aLocationTheVaultDoesNotTakeIsNotShownAsSaved() {
        AppPrefs.setVaultUserName("demo");
        AppPrefs.setVaultPassword("demo123");
        LocationManager locationManager = enableGps();
        // a vault id the Vault does not hold
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GpsActivity.class).putExtra("vaultReportId", 987654);
        // The location screen is opened directly with the vault id the Vault does not hold.
        GpsActivity gps = Robolectric.buildActivity(GpsActivity.class, open).setup().get();
        saveFix(gps, locationManager);
        // The Vault's answer goes to its own text view; waiting for it to fill means the send has
        // been tried.
        await(() -> text(gps, R.id.vaultLocationResultText).length() > 0 ? true : null);
        // The local result must not claim the location was saved when the Vault refused it.
        assertNotEquals(gps.getString(R.string.location_saved), text(gps, R.id.addLocationResultText));
    }

    /** Location permission granted and the GPS provider on. */
    private static LocationManager enableGps() {
        // Both fine and coarse permission are granted before the location screens are built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Location as a whole and the GPS provider are switched on separately; each is needed
        // here.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locationManager;
    }

    /** A fix arrives, and the location screen saves it once the user confirms. */
    private static void saveFix(GpsActivity gps, LocationManager locationManager) {
        // 45.5 north and 122.25 west give the 45°30'N 122°15'W text the first location test
        // checks.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(-122.25);
        fix.setTime(System.currentTimeMillis());
        Button save = gps.findViewById(R.id.saveLocationButton);
        // The fix is sent again on every pass of the wait, so it reaches the screen whenever the
        // screen's listener is registered; the save button enables once a fix has arrived.
        await(() -> {
            shadowOf(locationManager).simulateLocation(fix);
            return save.isEnabled() ? true : null;
        });
        save.performClick();
        // Saving asks for confirmation in an alert dialog, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A finished butt fusion joint as the logging screen saves it. */
    private static int saveReport(int jointNumber) {
        // Fields are set as the logging screen saves a finished butt fusion joint.
        JointReport report = new JointReport();
        report.setJointNumber(jointNumber);
        report.setJobName("Main Street");
        report.setOperatorName("Jo Operator");
        report.setMachineId("MC-900");
        report.setMachineModel("900i");
        report.setFusionSpecification("ASTM F2620");
        report.setProcessType("FUSION");
        // Adding the joint number keeps create times distinct and makes a higher joint number the
        // newer report.
        report.setCreateTime(1700000000000L + jointNumber);
        // A vault id of 0 and zero send times mark the report as not yet sent; uploadOnMainResume
        // waits for the id to become positive.
        report.setVaultId(0);
        report.setVaultFirstSent(0L);
        report.setVaultLastAttempt(0L);
        report.setVaultLastSent(0L);
        report.setResendVaultFlag(0);
        // Returns the local id that save assigns.
        return JointReportService.save(report);
    }

    /** With the account stored, MainActivity's resume sends the saved reports. */
    private static void uploadOnMainResume(int... localIds) {
        AppPrefs.setVaultUserName("demo");
        AppPrefs.setVaultPassword("demo123");
        // Building MainActivity through resume starts the upload; the controller is not kept
        // because only the database result matters.
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int id : localIds) {
            // Ids are awaited one by one; a vault id stays null or 0 until the upload writes a
            // positive one.
            await(() -> {
                Integer vaultId = JointReportService.findById(id).getVaultId();
                return vaultId != null && vaultId > 0 ? true : null;
            });
        }
    }

    /** The past joints screen with its Vault tab selected, once the tab has listed its reports. */
    private static RecyclerView vaultTab() {
        // As MainActivity does on a device, the removable media service is started; the past
        // joints screen binds to it.
        HostJobScheduler.start(new ComponentName(RuntimeEnvironment.getApplication(), RemovableMediaService.class));
        // The past joints screen is built only after the service has started, so it has something
        // to bind to.
        JointReportListActivity past = Robolectric.buildActivity(JointReportListActivity.class).setup().get();
        TabLayout tabs = past.findViewById(R.id.tab_layout);
        // The Vault tab is the last tab.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        await(() -> {
            // The list is looked up on every pass because its view may not exist until the
            // selected tab has been created.
            RecyclerView list = past.findViewById(R.id.jointreport_list);
            return list != null && list.getChildCount() > 0 ? true : null;
        });
        return past.findViewById(R.id.jointreport_list);
    }

    /** Taps the first row and opens the report screen it starts, once its summary has arrived. */
    private static VaultReportActivity openFirstRow(RecyclerView list) {
        // The row's click starts the report screen from the past joints activity, which is the
        // list's context.
        list.getChildAt(0).performClick();
        Activity past = (Activity) list.getContext();
        VaultReportActivity report = Robolectric.buildActivity(VaultReportActivity.class,
                shadowOf(past).getNextStartedActivity()).setup().get();
        // The edit button shows only once the summary has arrived, so waiting for it means the
        // report's fields are filled.
        await(() -> report.findViewById(R.id.buttonRight).getVisibility() == View.VISIBLE ? true : null);
        return report;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
