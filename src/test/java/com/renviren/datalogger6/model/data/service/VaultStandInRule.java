package com.renviren.datalogger6.model.data.service;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renviren.datalogger6.HostJobScheduler;
import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import standin.vault.VaultStandIn;

/**
 * Starts the Vault stand-in (stubs/standin/vault) for each test, on the port that
 * R.string.vault_host names, with the account demo/demo123 and empty data, and stops it after.
 * The test JVM trusts its certificate through javax.net.ssl.trustStore.
 */
public class VaultStandInRule extends ExternalResource {

    /** The stand-in's data here, emptied before each test. */
    public static final File DIR = new File("target/vault-test");
    /**
     * Its certificate: the one a stand-in started by hand uses, which the test JVM may already
     * trust (javax.net.ssl.trustStore is read once per JVM).
     */
    private static final File CERT_DIR = new File("target/vault");

    private final String[] extraArgs;
    private VaultStandIn standIn;

    /**
     * extraArgs: more stand-in options, such as --app for the update check. A test that needs the
     * stand-in alone calls before() and after() itself.
     */
    public VaultStandInRule(String... extraArgs) {
        this.extraArgs = extraArgs;
    }

    @Override
    public void before() throws Exception {
        for (String name : new String[]{"state.json", "reports", "pictures", "uploads"}) {
            deleteAll(new File(DIR, name));
        }
        DIR.mkdirs();

        String host = App.getContext().getString(R.string.vault_host);
        String port = host.contains(":") ? host.substring(host.lastIndexOf(':') + 1) : "443";
        List<String> args = new ArrayList<>(Arrays.asList("--port", port, "--dir", DIR.getPath(),
                "--cert-dir", CERT_DIR.getPath(), "--user", "demo:demo123:~netm~"));
        args.addAll(Arrays.asList(extraArgs));
        standIn = new VaultStandIn(args.toArray(new String[0]));
        standIn.start();

        // Only takes effect if nothing in this JVM has used TLS yet; otherwise the same store
        // must come from the JVM's start (surefire argLine).
        System.setProperty("javax.net.ssl.trustStore", standIn.getTrustStore().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", VaultStandIn.STORE_PASSWORD);
    }

    @Override
    public void after() {
        standIn.stop();
        // The sensor services the screens' CbManager started end with the test.
        HostJobScheduler.stopServices();
    }

    /**
     * Runs the main looper, where the app's AsyncTasks deliver, until the value is there; its clock
     * moves on too, so the screens' posted layout passes run.
     */
    public static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
