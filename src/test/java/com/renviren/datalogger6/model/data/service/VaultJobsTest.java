package com.renviren.datalogger6.model.data.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.SettingsMain;
import com.renviren.datalogger6.SoftwareUpdateActivity;
import com.renviren.datalogger6.VaultNotesActivity;
import com.renviren.datalogger6.VaultSettingsActivity;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.ble.HighlandEfService;
import com.renviren.datalogger6.model.VaultJointDetail;
import com.renviren.datalogger6.model.VaultReportResponse;
import com.renviren.datalogger6.model.VaultSecurityToken;
import com.renviren.datalogger6.model.data.dao.JointCoordinate;
import com.renviren.datalogger6.model.data.dao.JointNote;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.vault.JointDetail;
import com.renviren.datalogger6.usb.CbLoggerService;
import com.renviren.datalogger6.usb.FtCanService;
import com.renviren.datalogger6.usb.UsbSerialService;
import com.renviren.datalogger6.usb.ZalrarexCanService;
import com.renviren.datalogger6.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.vault.VaultStandIn;

/**
 * The app's Vault jobs against the Vault stand-in (stubs/standin/vault), started here on the port
 * that R.string.vault_host names and trusted through javax.net.ssl.trustStore: the account check
 * of the Vault settings, a saved joint report uploaded by sendReports then listed and read back, a
 * note added from the Vault notes screen, and the update check of the Settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultJobsTest {

    /** The stand-in's data here, emptied before each test. */
    private static final File DIR = new File("target/vault-test");
    /**
     * Its certificate: the one a stand-in started by hand uses, which the test JVM may already
     * trust (javax.net.ssl.trustStore is read once per JVM).
     */
    private static final File CERT_DIR = new File("target/vault");
    private static final byte[] APK = "newer DataLogger6 build".getBytes();

    private VaultStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        for (String name : new String[]{"state.json", "reports", "pictures", "uploads"}) {
            deleteAll(new File(DIR, name));
        }
        DIR.mkdirs();
        File apk = new File(DIR, "DataLogger6-151.apk");
        Files.write(apk.toPath(), APK);

        String host = App.getContext().getString(R.string.vault_host);
        String port = host.contains(":") ? host.substring(host.lastIndexOf(':') + 1) : "443";
        standIn = new VaultStandIn("--port", port, "--dir", DIR.getPath(), "--cert-dir", CERT_DIR.getPath(),
                "--user", "demo:demo123:~netm~", "--app", "151:" + apk.getPath());
        standIn.start();

        // The screens' CbManager binds the sensor services; with no sensor plugged in here they
        // stay unbound.
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> service : new Class<?>[]{UsbSerialService.class, CbLoggerService.class, FtCanService.class,
                ZalrarexCanService.class, HighlandEfService.class}) {
            shadowOf(app).declareComponentUnbindable(new ComponentName(app, service));
        }
        // Only takes effect if nothing in this JVM has used TLS yet; otherwise the same store
        // must come from the JVM's start (surefire argLine).
        System.setProperty("javax.net.ssl.trustStore", standIn.getTrustStore().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", VaultStandIn.STORE_PASSWORD);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    @Test
    public void vaultSettingsRefuseAWrongPasswordThenVerifyTheAccount() {
        VaultSettingsActivity activity = Robolectric.buildActivity(VaultSettingsActivity.class).setup().get();
        EditText userName = activity.findViewById(R.id.userName);
        EditText password = activity.findViewById(R.id.password);
        Button verify = activity.findViewById(R.id.verifyButton);
        TextView response = activity.findViewById(R.id.responseTextView);

        userName.setText("demo");
        password.setText("wrong");
        verify.performClick();
        await(() -> verify.isEnabled() ? true : null);
        assertEquals("Invalid user name or password", response.getText().toString());
        assertFalse(AppPrefs.getLastKnownVaultConnectivity());

        password.setText("demo123");
        verify.performClick();
        await(() -> verify.isEnabled() ? true : null);
        assertEquals(activity.getString(R.string.vault_verification_successful), response.getText().toString());
        assertTrue(AppPrefs.getLastKnownVaultConnectivity());
        assertEquals(Integer.valueOf(1), AppPrefs.getVaultUserId());
        assertEquals("~netm~", AppPrefs.getDlFeatures());
    }

    @Test
    public void aSavedReportIsUploadedThenListedAndReadBack() {
        int localId = saveReport();
        int vaultId = upload(localId);
        assertEquals(Integer.valueOf(vaultId), JointReportService.findById(localId).getVaultId());
        String token = token();

        AtomicReference<ArrayList<VaultJointDetail>> listed = new AtomicReference<>();
        new VaultService(result -> listed.set((ArrayList<VaultJointDetail>) result))
                .listJointReports(token, 0, Integer.MAX_VALUE);
        List<VaultJointDetail> list = await(listed::get);
        assertEquals(1, list.size());
        VaultJointDetail row = list.get(0);
        assertEquals(Integer.valueOf(vaultId), row.getId());
        assertEquals(Integer.valueOf(12), row.getJointNumber());
        assertEquals("Main Street", row.getJobId());
        assertEquals("Jo Operator", row.getOperatorId());
        assertEquals("MC-900", row.getMachineId());
        assertEquals("demo", row.getOwnerAccountName());
        assertEquals(45.0534722, row.getLocLat().doubleValue(), 1e-9);
        assertEquals(1700000000000L, row.getFusionDate().getTime());

        JointDetail detail = readBack(token, vaultId);
        assertEquals(Integer.valueOf(vaultId), detail.getId());
        assertEquals("12", detail.getStrJointNumber());
        assertEquals("Main Street", detail.getJobId());
        assertEquals("900i", detail.getMachineModel());
        assertEquals("ASTM F2620", detail.getFusionSpec());
        assertEquals(1700000000000L, detail.getFusionDate().getTime());
        assertEquals(1, detail.getNotes().size());
        assertEquals("bead looks good", detail.getNotes().iterator().next().getNote());
        assertEquals(1, detail.getCoordinates().size());
        com.renviren.datalogger6.model.data.vault.JointCoordinate coordinate = detail.getCoordinates().iterator().next();
        assertEquals(45.0534722, coordinate.getLocLat().doubleValue(), 1e-6);
        assertEquals(-122.5, coordinate.getLocLon().doubleValue(), 1e-6);
    }

    @Test
    public void aNoteAddedOnTheVaultNotesScreenShowsInTheReport() {
        int localId = saveReport();
        int vaultId = upload(localId);
        String token = token();
        AppPrefs.setVaultToken(token, 1);

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.putExtra("vaultReportId", vaultId);
        VaultNotesActivity activity = Robolectric.buildActivity(VaultNotesActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.jointNotes)).setText("pressure checked");
        activity.findViewById(R.id.buttonRight).performClick();
        // An accepted note is also kept with the local report.
        await(() -> JointNoteService.listAllForJoint(localId).size() == 2 ? true : null);

        List<String> notes = new ArrayList<>();
        for (com.renviren.datalogger6.model.data.vault.JointNote note : readBack(token, vaultId).getNotes()) {
            notes.add(note.getNote());
        }
        assertTrue(notes.toString(), notes.contains("bead looks good"));
        assertTrue(notes.toString(), notes.contains("pressure checked"));
    }

    @Test
    public void theSettingsUpdateCheckOffersTheNewerVersionHeld() throws Exception {
        SettingsMain activity = Robolectric.buildActivity(SettingsMain.class).setup().get();
        activity.softwareUpdateButtonClick(null);
        // The permission request the screen starts first is passed over.
        Intent started = await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(SoftwareUpdateActivity.class.getName()) ? next : null;
        });

        assertEquals(UpdateWebService.UPDATE_AVAILABLE, started.getStringExtra("action"));
        String appUri = started.getStringExtra("appUri");
        assertEquals("https://" + activity.getString(R.string.vault_host) + "/dv/download/DataLogger6-151.apk", appUri);
        HttpURLConnection download = (HttpURLConnection) new URL(appUri).openConnection();
        assertEquals(200, download.getResponseCode());
        try (InputStream in = download.getInputStream()) {
            assertArrayEquals(APK, in.readAllBytes());
        }
    }

    /** A finished butt fusion joint as the logging screen saves it, with a note and a location. */
    private static int saveReport() {
        JointReport report = new JointReport();
        report.setJointNumber(12);
        report.setJobName("Main Street");
        report.setOperatorName("Jo Operator");
        report.setMachineId("MC-900");
        report.setMachineModel("900i");
        report.setFusionSpecification("ASTM F2620");
        report.setProcessType("FUSION");
        report.setCreateTime(1700000000000L);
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
        coordinate.setLatitude(45.0534722);
        coordinate.setLongitude(-122.5);
        coordinate.setCreateTime(1700000002000L);
        JointCoordinateService.save(coordinate);
        return id;
    }

    /** Sends every unsent report as the app does after a logging run; returns the vault id. */
    private static int upload(int localId) {
        AppPrefs.setVaultUserName("demo");
        AppPrefs.setVaultPassword("demo123");
        AtomicReference<VaultReportResponse> sent = new AtomicReference<>();
        new VaultService(result -> {
            if (result instanceof VaultReportResponse) sent.set((VaultReportResponse) result);
        }).sendReports();
        VaultReportResponse response = await(sent::get);
        assertEquals(response.getMessage(), Boolean.TRUE, response.getAccepted());
        assertEquals(localId + ":1700000000000", response.getObjectId());
        assertNotNull(response.getJointId());
        return Integer.parseInt(response.getJointId());
    }

    private static String token() {
        AtomicReference<VaultSecurityToken> token = new AtomicReference<>();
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

    /** Runs the main looper, where the app's AsyncTasks deliver, until the value is there. */
    private static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no result within 30 s");
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteAll(child);
        }
        file.delete();
    }
}
