package com.renviren.datalogger6;

import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.ble.MyBluetoothManager;
import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.usb.UsbMassStorageManager;
import com.renviren.datalogger6.util.AppState;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Part of the Robolectric host (robolectric.properties names it as the application), not app
 * code: the app as it starts in a new process. Robolectric makes a new application and data folder
 * for each test in one JVM, where the app's singletons would keep the previous test's database,
 * context, files, worker threads and AppState flags; they are cleared here before App.onCreate,
 * as a new process has them. The application also gets the primary external storage volume that
 * every device has.
 */
public class HostApp extends App {
    /** AppState's static fields as a new process has them, taken before the first App.onCreate. */
    private static Map<Field, Object> newProcessState;

    @Override
    public void onCreate() {
        restoreNewProcessState(AppState.class);
        HostJobScheduler.stopServices();
        // The previous process's looper threads (the services' and CbManager's workers) end with it.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getClass().getName().startsWith("com.renviren.")) {
                looper.quit();
            }
        }
        CbManager previous = CbManager.getInstance();
        if (previous != null) {
            ((Timer) getField(previous, "pulseTimer")).cancel();
        }
        for (Class<?> singleton : new Class<?>[]{DatabaseManager.class, CbManager.class,
                MyBluetoothManager.class, UsbMassStorageManager.class}) {
            setStatic(singleton, "instance", null);
        }
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A device always has its primary external storage volume; Robolectric gives the
        // application none, where Environment.isExternalStorageManager() fails.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        super.onCreate();
    }

    private static void restoreNewProcessState(Class<?> type) {
        try {
            if (newProcessState == null) {
                newProcessState = new HashMap<>();
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        newProcessState.put(field, field.get(null));
                    }
                }
                return;
            }
            for (Map.Entry<Field, Object> initial : newProcessState.entrySet()) {
                Object value = initial.getValue();
                boolean plain = value == null || value instanceof String || value instanceof Number
                        || value instanceof Boolean || value instanceof Character;
                // a mutable object is made anew, as the static initializer made it
                initial.getKey().set(null, plain ? value : value.getClass().getDeclaredConstructor().newInstance());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object getField(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
