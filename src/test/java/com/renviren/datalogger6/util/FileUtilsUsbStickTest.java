package com.renviren.datalogger6.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbManager;

import com.renviren.datalogger6.usb.UsbMassStorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import me.jahnen.libaums.UsbMassStorageDevice;
import me.jahnen.libaums.fs.FileSystem;
import me.jahnen.libaums.fs.UsbFile;

/**
 * The USB stick is a directory named by the datalogger.usbstick.dir system property. A backup
 * that FileUtils writes to the stick lands, encrypted, in that directory, and reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsUsbStickTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File stickDir;

    @Before
    public void plugInStick() throws Exception {
        stickDir = tmp.newFolder("stick");
        System.setProperty(UsbMassStorageDevice.STICK_DIR_PROPERTY, stickDir.getAbsolutePath());

        // The user grants the app access to the stick, then the app looks for devices again.
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(
                UsbMassStorageDevice.getMassStorageDevices(app)[0].getUsbDevice(), true);
        UsbMassStorageManager.reInitInstance();
    }

    @After
    public void pullStick() {
        System.clearProperty(UsbMassStorageDevice.STICK_DIR_PROPERTY);
        UsbMassStorageManager.reInitInstance();
    }

    @Test
    public void backupWrittenToStickLiesInBackingDirectory() throws Exception {
        byte[] content = "<map><string name=\"prefUnit\">metric</string></map>".getBytes(StandardCharsets.UTF_8);
        File source = tmp.newFile("prefs.xml");
        Files.write(source.toPath(), content);

        FileSystem fs = FileUtils.getMSMUsbFileSystem();
        assertNotNull("stick not set up", fs);
        UsbFile dest = FileUtils.createMSMUsbFile(fs, "/", "backup_prefs.xml", true);
        assertNotNull(dest);
        assertTrue(FileUtils.copyFileAndEncrypt(source, dest));

        File onStick = new File(stickDir, "backup_prefs.xml");
        assertTrue(onStick.isFile());
        assertEquals(content.length, onStick.length());
        // Stored encrypted: the bytes differ, and decrypting gives the original back.
        byte[] stored = Files.readAllBytes(onStick.toPath());
        assertFalse(Arrays.equals(content, stored));
        File decrypted = tmp.newFile("decrypted.xml");
        assertTrue(FileUtils.copyFileAndDecrypt(onStick, decrypted));
        assertArrayEquals(content, Files.readAllBytes(decrypted.toPath()));

        // The app finds it again on the stick and copies it off, as a restore does.
        FileUtils.FileInfo found = FileUtils.getMSMUsbFile(fs, "backup_prefs.xml");
        assertNotNull(found.usbFile);
        File copied = tmp.newFile("copied.xml");
        assertTrue(FileUtils.copyFile(found.usbFile, copied));
        assertArrayEquals(stored, Files.readAllBytes(copied.toPath()));
    }
}
