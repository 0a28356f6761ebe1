package com.renviren.datalogger6;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.JobSchedulerImpl;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import io.socket.client.Socket;

/**
 * Part of the Robolectric host (robolectric.properties names it), not app code: Robolectric's
 * JobScheduler only records jobs and its bindService answers with no binder. Like a device, this
 * starts the service that JobIntentService.enqueueWork names (once per application), creates it,
 * then makes its binder the answer to bindService, and runs onHandleWork with the work's intent on a
 * worker thread.
 */
@Implements(value = JobSchedulerImpl.class, isInAndroidSdk = false)
public class HostJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final Map<Application, Map<String, ServiceController<? extends Service>>> SERVICES = new HashMap<>();
    /** The services whose onBind has not run yet, with the binds that wait for it. */
    private static final Map<ServiceController<? extends Service>, List<Runnable>> UNBOUND = new HashMap<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        int result = super.enqueue(job, work);
        Service service = start(job.getService());
        Intent intent = work.getIntent();
        // Posted behind the service's creation, as the system starts the work once it runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            Thread worker = new Thread(() -> {
                try {
                    Method onHandleWork = findOnHandleWork(service.getClass());
                    onHandleWork.setAccessible(true);
                    onHandleWork.invoke(service, intent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }, "work-" + service.getClass().getSimpleName());
            worker.setDaemon(true);
            worker.start();
        });
        return result;
    }

    /**
     * Makes the service once per application and posts to the main looper, where the system would
     * run them, its onCreate and then its onBind, whose binder answers bindService from then on.
     */
    public static synchronized Service start(ComponentName component) {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, ServiceController<? extends Service>> running = SERVICES.computeIfAbsent(app, a -> new HashMap<>());
        ServiceController<? extends Service> controller = running.get(component.getClassName());
        if (controller == null) {
            try {
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                Intent bindIntent = new Intent(app, type);
                controller = Robolectric.buildService(type, bindIntent);
                final ServiceController<? extends Service> created = controller;
                UNBOUND.put(created, new ArrayList<>());
                new Handler(Looper.getMainLooper()).post(() -> {
                    createAndAwaitMessenger(created);
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                            bindIntent, new ComponentName(app, type), created.get().onBind(bindIntent));
                    List<Runnable> waiting;
                    synchronized (HostJobScheduler.class) {
                        waiting = UNBOUND.remove(created);
                    }
                    if (waiting != null) {
                        waiting.forEach(Runnable::run);
                    }
                });
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            running.put(component.getClassName(), controller);
        }
        return controller.get();
    }

    /**
     * Runs the bind once the service that start made is created and bound, at once if it is: the
     * system answers a connection only then.
     */
    public static void whenBound(ComponentName component, Runnable bind) {
        synchronized (HostJobScheduler.class) {
            List<Runnable> waiting = UNBOUND.get(SERVICES.get(RuntimeEnvironment.getApplication()).get(component.getClassName()));
            if (waiting != null) {
                waiting.add(bind);
                return;
            }
        }
        bind.run();
    }

    /**
     * Creates the service, then lets its message thread come up before the clients' connections
     * (posted after this) are answered: on a device the binder round trips in between give that
     * thread its time, and a client registering with a service whose getMessenger() is still null
     * is never registered.
     */
    private static void createAndAwaitMessenger(ServiceController<? extends Service> controller) {
        controller.create();
        Service service = controller.get();
        Method getMessenger;
        try {
            getMessenger = service.getClass().getMethod("getMessenger");
        } catch (NoSuchMethodException e) {
            return;
        }
        // generous: on a loaded test machine the thread can take seconds to be scheduled
        long end = System.currentTimeMillis() + 30000;
        try {
            while (getMessenger.invoke(service) == null && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends every service started so far, as services end with the app's process, so the services'
     * static "connected" flags (which decide whether CbManager enqueues a service) do not carry
     * into the next test; a test whose screens start services calls it when it ends. What a
     * service's onDestroy leaves running (CbLoggerService's timer and socket, HighlandEfService's
     * pulse, which would clear the welder the next test's app has chosen) ends with the process too.
     */
    public static synchronized void stopServices() {
        for (Map<String, ServiceController<? extends Service>> running : SERVICES.values()) {
            for (ServiceController<? extends Service> controller : running.values()) {
                try {
                    controller.destroy();
                } catch (RuntimeException e) {
                    // a service whose onCreate never ran ends with the process anyway
                }
                endTimersAndSockets(controller.get());
            }
        }
        SERVICES.clear();
        UNBOUND.clear();
    }

    private static void endTimersAndSockets(Service service) {
        Field[] fields = service.getClass().getDeclaredFields();
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.getType() == Timer.class && field.get(service) != null) {
                    ((Timer) field.get(service)).cancel();
                }
            }
            // a timer task running now (it holds the service's lock) may still make a socket
            synchronized (service) {
                for (Field field : fields) {
                    if (field.getType() == Socket.class && field.get(service) != null) {
                        ((Socket) field.get(service)).close();
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Method findOnHandleWork(Class<?> type) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod("onHandleWork", Intent.class);
            } catch (NoSuchMethodException e) {
                // declared further up
            }
        }
        throw new NoSuchMethodException(type.getName() + ".onHandleWork");
    }
}
