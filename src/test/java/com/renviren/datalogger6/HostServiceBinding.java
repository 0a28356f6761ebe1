package com.renviren.datalogger6;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Part of the Robolectric host (robolectric.properties names it), not app code: a bindService for
 * one of the app's services starts it first, as BIND_AUTO_CREATE does on a device, so the
 * connection gets its binder even when the app skips enqueueWork (its SERVICE_CONNECTED flags are
 * statics that outlive a test's application). As on a device, the connection is answered once the
 * service is created and bound.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostServiceBinding extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            HostJobScheduler.start(intent.getComponent());
            HostJobScheduler.whenBound(intent.getComponent(), () -> HostServiceBinding.super.bindService(intent, connection, flags));
            return true;
        }
        return super.bindService(intent, connection, flags);
    }
}
