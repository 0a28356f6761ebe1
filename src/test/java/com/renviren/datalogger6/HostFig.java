package com.renviren.datalogger6;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;

/**
 * Part of the Robolectric host (robolectric.properties names it and instruments com.halfhp.fig),
 * not app code: androidplot's Fig configures a formatter from XML (e.g. linePaint.color) with the
 * first public method of that name. Paint has setColor(int) and setColor(long); a device lists
 * methods in dex order (int before long), the host JVM in no fixed order, and with the long one
 * Fig fails ("Setter requires param of unsupported type: long"). This picks, among the methods of
 * that name, the first in dex order, as on a device.
 */
@Implements(className = "com.halfhp.fig.Fig", isInAndroidSdk = false)
public class HostFig {

    @Implementation
    protected static Method getMethodByName(Class<?> type, String name) throws NoSuchMethodException {
        Method found = null;
        for (Method method : type.getMethods()) {
            if (method.getName().equalsIgnoreCase(name)
                    && (found == null || dexOrder(method).compareTo(dexOrder(found)) < 0)) {
                found = method;
            }
        }
        if (found == null) {
            throw new NoSuchMethodException("No such public method (case insensitive): " + name + " in " + type);
        }
        return found;
    }

    /**
     * The parameter descriptors, as dex sorts a method's prototypes (I before J before L...).
     */
    private static String dexOrder(Method method) {
        StringBuilder descriptor = new StringBuilder();
        for (Class<?> parameter : method.getParameterTypes()) {
            descriptor.append(parameter.isPrimitive()
                    ? java.lang.reflect.Array.newInstance(parameter, 0).getClass().getName().substring(1)
                    : "L" + parameter.getName()).append(';');
        }
        return descriptor.toString();
    }
}
