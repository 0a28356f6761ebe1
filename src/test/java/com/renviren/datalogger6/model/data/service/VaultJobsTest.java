/*
 * Runs two end-to-end exchanges against a VaultStandIn server that the vault rule starts fresh for
 * each test. The first test saves a joint report with one note and one location through the local
 * services and uploads it with sendReports. It then fetches a security token, lists reports and
 * reads the uploaded one back, checking each field against what saveReport set. The second test
 * drives SettingsMain's update check, follows the SoftwareUpdateActivity intent it starts,
 * confirms the download and reads the installer intent's content. Every VaultService call answers
 * through a callback, so each helper parks the answer in an AtomicReference and await polls the
 * main looper until it appears.
 */
package com.renviren.datalogger6.model.data.service;

import static com.renviren.datalogger6.model.data.service.VaultStandInRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.SettingsMain;
import com.renviren.datalogger6.SoftwareUpdateActivity;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.model.VaultJointDetail;
import com.renviren.datalogger6.model.VaultReportResponse;
import com.renviren.datalogger6.model.VaultSecurityToken;
import com.renviren.datalogger6.model.data.dao.JointCoordinate;
import com.renviren.datalogger6.model.data.dao.JointNote;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.vault.JointDetail;
import com.renviren.datalogger6.util.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's Vault jobs against the Vault stand-in (stubs/standin/vault, started by
 * VaultStandInRule): a saved joint report uploaded by sendReports then listed and read back, and
 * the update check of the Settings screen, whose newer version Software Update downloads and hands
 * to the installer. The account check and the notes, photos and locations added from the Vault
 * screens are in com.renviren.datalogger6.VaultScreensTest.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultJobsTest {

    /**
     * Content of the newer build: apk() writes it to disk for the server to offer, and the second
     * test compares the bytes the installer intent points at with it.
     */
    private static final byte[] APK = "newer DataLogger6 build".getBytes();

    /**
     * apk() runs while this field is initialized, which is before the rule's before() clears DIR.
     * The apk's file name is not among the names before() deletes, so the file survives. The 151
     * given with its path reappears in the DataLogger6-151.apk download name checked in the second
     * test.
     */
    @Rule
    public final VaultStandInRule vault = new VaultStandInRule("--app", "151:" + apk().getPath());

    @Test
    public void aSavedReportIsUploadedThenListedAndReadBack() {
        // Order matters: the report must be in the local store before upload. The token is fetched
        // only afterwards, because listing and reading need a ticket, while sendReports works from
        // the user name and password that upload stores in AppPrefs.
        int localId = saveReport();
        int vaultId = upload(localId);
        // Upload must also have written the server's joint id back onto the local report.
        assertEquals(Integer.valueOf(vaultId), JointReportService.findById(localId).getVaultId());
        String token = token();

        AtomicReference<ArrayList<VaultJointDetail>> listed = new AtomicReference<>();
        // The range 0 to Integer.MAX_VALUE asks for every report. The server's data is emptied
        // before each test, so the uploaded report is the only row.
        new VaultService(result -> listed.set((ArrayList<VaultJointDetail>) result))
                .listJointReports(token, 0, Integer.MAX_VALUE);
        List<VaultJointDetail> list = await(listed::get);
        assertEquals(1, list.size());
        VaultJointDetail row = list.get(0);
        assertEquals(Integer.valueOf(vaultId), row.getId());
        // The report's job name and operator name come back as getJobId and getOperatorId, and 12
        // is saveReport's joint number.
        assertEquals(Integer.valueOf(12), row.getJointNumber());
        assertEquals("Main Street", row.getJobId());
        assertEquals("Jo Operator", row.getOperatorId());
        assertEquals("MC-900", row.getMachineId());
        // demo is the account the rule creates and the one upload signs in with, so it owns the
        // report.
        assertEquals("demo", row.getOwnerAccountName());
        // The list keeps the latitude to within 1e-9, while the detail's coordinate is checked
        // only to 1e-6.
        assertEquals(45.0534722, row.getLocLat().doubleValue(), 1e-9);
        // The fusion date read back is the report's create time, 1700000000000 ms.
        assertEquals(1700000000000L, row.getFusionDate().getTime());

        JointDetail detail = readBack(token, vaultId);
        assertEquals(Integer.valueOf(vaultId), detail.getId());
        // The detail gives the joint number as the string "12", where the list row gave the
        // Integer 12.
        assertEquals("12", detail.getStrJointNumber());
        assertEquals("Main Street", detail.getJobId());
        assertEquals("900i", detail.getMachineModel());
        assertEquals("ASTM F2620", detail.getFusionSpec());
        assertEquals(1700000000000L, detail.getFusionDate().getTime());
        assertEquals(1, detail.getNotes().size());
        assertEquals("bead looks good", detail.getNotes().iterator().next().getNote());
        assertEquals(1, detail.getCoordinates().size());
        // Fully qualified because the dao JointCoordinate, imported for saveReport, has the same
        // simple name.
        com.renviren.datalogger6.model.data.vault.JointCoordinate coordinate = detail.getCoordinates().iterator().next();
        assertEquals(45.0534722, coordinate.getLocLat().doubleValue(), 1e-6);
        assertEquals(-122.5, coordinate.getLocLon().doubleValue(), 1e-6);
    }

    @Test
    public void theSettingsUpdateCheckOffersTheNewerVersionHeldAndItsDownloadIsInstalled() throws Exception {
        SettingsMain activity = Robolectric.buildActivity(SettingsMain.class).setup().get();
        // null is passed for the clicked View; the outcome arrives later, so it is polled for with
        // await.
        activity.softwareUpdateButtonClick(null);
        // The permission request the screen starts first is passed over.
        Intent started = await(() -> {
            // getNextStartedActivity removes each intent it returns, so every poll moves past one
            // non-matching intent. The lambda returns null until the SoftwareUpdateActivity intent
            // comes up.
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(SoftwareUpdateActivity.class.getName()) ? next : null;
        });

        // The extras must report the server's newer version as UPDATE_AVAILABLE and build the
        // download link on the host named by R.string.vault_host.
        assertEquals(UpdateWebService.UPDATE_AVAILABLE, started.getStringExtra("action"));
        assertEquals("https://" + activity.getString(R.string.vault_host) + "/dv/download/DataLogger6-151.apk",
                started.getStringExtra("appUri"));
        // The captured intent is fed to a new SoftwareUpdateActivity as if the system had started
        // it.
        SoftwareUpdateActivity update = Robolectric.buildActivity(SoftwareUpdateActivity.class, started).setup().get();
        update.findViewById(R.id.updateYesButton).performClick();
        // The screens started before (this one among them) are passed over.
        Intent install = await(() -> {
            // Each call consumes one started-for-result intent; only the ACTION_INSTALL_PACKAGE
            // one ends the wait.
            ShadowActivity.IntentForResult next = shadowOf(update).getNextStartedActivityForResult();
            return next != null && Intent.ACTION_INSTALL_PACKAGE.equals(next.intent.getAction()) ? next.intent : null;
        });
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data URI must resolve through the content resolver to exactly the
        // bytes apk() wrote, showing the download completed.
        try (InputStream in = update.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(APK, in.readAllBytes());
        }
    }

    /** A finished butt fusion joint as the logging screen saves it, with a note and a location. */
    private static int saveReport() {
        // The values set here are the ones the first test asserts after the round trip. The note
        // and the coordinate are tied to the report through the id that save returns.
        JointReport report = new JointReport();
        report.setJointNumber(12);
        report.setJobName("Main Street");
        report.setOperatorName("Jo Operator");
        report.setMachineId("MC-900");
        report.setMachineModel("900i");
        report.setFusionSpecification("ASTM F2620");
        report.setProcessType("FUSION");
        report.setCreateTime(1700000000000L);
        // Zeroed vault fields describe a report never sent, which is what upload expects
        // sendReports to find and send.
        report.setVaultId(0);
        report.setVaultFirstSent(0L);
        report.setVaultLastAttempt(0L);
        report.setVaultLastSent(0L);
        report.setResendVaultFlag(0);
        int id = JointReportService.save(report);

        JointNote note = new JointNote();
        note.setJointId(id);
        note.setNote("bead looks good");
        note.setCreateTime(1700000001000L);
        JointNoteService.save(note);

        JointCoordinate coordinate = new JointCoordinate();
        coordinate.setJointId(id);
        // These coordinates come back as the detail's coordinate and as the list row's locLat.
        coordinate.setLatitude(45.0534722);
        coordinate.setLongitude(-122.5);
        coordinate.setCreateTime(1700000002000L);
        JointCoordinateService.save(coordinate);
        return id;
    }

    /** Sends every unsent report as the app does after a logging run; returns the vault id. */
    private static int upload(int localId) {
        // These match the demo:demo123 account the rule creates on the server.
        AppPrefs.setVaultUserName("demo");
        AppPrefs.setVaultPassword("demo123");
        AtomicReference<VaultReportResponse> sent = new AtomicReference<>();
        new VaultService(result -> {
            // Only VaultReportResponse results are kept; any other object passed to the callback
            // is ignored.
            if (result instanceof VaultReportResponse) sent.set((VaultReportResponse) result);
        }).sendReports();
        VaultReportResponse response = await(sent::get);
        // The server's message becomes the failure text if the report is refused.
        assertEquals(response.getMessage(), Boolean.TRUE, response.getAccepted());
        // The object id is the local id and create time joined by a colon. For example, local id 3
        // gives "3:1700000000000", which ties the answer to this report.
        assertEquals(localId + ":1700000000000", response.getObjectId());
        assertNotNull(response.getJointId());
        // The joint id arrives as a string and becomes the vault id used for listing and reading.
        return Integer.parseInt(response.getJointId());
    }

    private static String token() {
        AtomicReference<VaultSecurityToken> token = new AtomicReference<>();
        // Uses the same credentials as upload; the returned token is the ticket for listing and
        // reading.
        new VaultService(result -> token.set((VaultSecurityToken) result)).requestSecurityToken("demo", "demo123");
        String value = await(token::get).getToken();
        assertNotNull(value);
        return value;
    }

    private static JointDetail readBack(String token, int vaultId) {
        AtomicReference<JointDetail> detail = new AtomicReference<>();
        new VaultService(result -> detail.set((JointDetail) result)).getJointReport(token, vaultId);
        return await(detail::get);
    }

    /** The newer app build the stand-in offers. */
    private static File apk() {
        // The file lives in the rule's DIR, whose folders may not exist yet because this runs
        // during field initialization.
        File apk = new File(VaultStandInRule.DIR, "DataLogger6-151.apk");
        try {
            apk.getParentFile().mkdirs();
            Files.write(apk.toPath(), APK);
        } catch (java.io.IOException e) {
            // A field initializer cannot throw the checked IOException, so it is rethrown as an
            // AssertionError that fails the test.
            throw new AssertionError(e);
        }
        return apk;
    }
}
