/*
 * Runs a bound Android service that tracks the device's GPS position and rebroadcasts it to the
 * rest of the app as package-restricted intents. Lifecycle callbacks (create, bind, rebind,
 * unbind) all run the same three steps: obtain the LocationManager and register a satellite-status
 * source, open location settings if no provider is usable, then request updates. Location,
 * provider and satellite-status callbacks all funnel into updateGPSInformation, which compares the
 * last known fix with the cached one and sends accuracy, location and satellite broadcasts. State
 * shared across these steps is the manager, the current provider name, the cached fix and the
 * satellite count; onPauseLocation clears it and onDestroyLocation releases the manager.
 */
package com.renviren.datalogger6.location;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.JobIntentService;

import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import us.tordalor.pointlocation6709.Angle;
import us.tordalor.pointlocation6709.Latitude;
import us.tordalor.pointlocation6709.Longitude;
import us.tordalor.pointlocation6709.PointLocation;
import us.tordalor.pointlocation6709.format.FormatterException;
import us.tordalor.pointlocation6709.format.PointLocationFormatType;
import us.tordalor.pointlocation6709.format.PointLocationFormatter;

public class LoggerLocationService extends JobIntentService implements LocationListener, GpsStatus.NmeaListener, GpsStatus.Listener {
    /** Logger */
    @SuppressWarnings("unused")
    private static final String TAG = "LoggerLocationService";
    public static final Integer PERMISSION_SET = 200;
    public static final Integer PERMISSION_ACCESS_COARSE_LOCATION = 201;
    public static final Integer PERMISSION_ACCESS_FINE_LOCATION = 202;
    public static final Integer PERMISSION_ACCESS_LOCATION = 203;
    private static final String BASE_PACKAGE =
            "com.renviren.datalogger6.location";
    /**
     * Action names for the broadcasts sent by this service; every one carries its extras inside a
     * Bundle stored under the key "bundle", and receivers must filter on these exact strings.
     */
    public static final String PROVIDER_UPDATE = BASE_PACKAGE + ".PROVIDER_UPDATE";
    public static final String ACCURACY_UPDATE = BASE_PACKAGE + ".ACCURACY_UPDATE";
    public static final String LOCATION_UPDATE = BASE_PACKAGE + ".LOCATION_UPDATE";
    public static final String SATELLITE_UPDATE = BASE_PACKAGE + ".SATELLITE_UPDATE";
    /**
     * Static so other components can check whether an instance exists; set in onCreate and cleared
     * first thing in onDestroy.
     */
    public static boolean SERVICE_CONNECTED = false;
    private IBinder binder = new LoggerLocationBinder();
    private LocationManager locationManager;
    private String mLocationProvider;
    private Location mLastLocation;
    private GpsStatus mLastGpsStatus;
    private GnssStatus.Callback mGnssStatusCallback = null;
    /**
     * Set to true on every resume that finds a provider, which selects the repeating-update
     * request.
     */
    private boolean mPeriodicUpdate;
    /**
     * Written from two sources: the GnssStatus callback on API 24+, or the count of satellites
     * used in a fix from polled GpsStatus on older versions.
     */
    private int satelliteCount = 0;
    /**
     * Update interval in milliseconds and distance in meters; both are overwritten on each resume
     * depending on whether a client is bound.
     */
    long minTime = 2000;
    long minDistance = 1;
    private boolean isBound = false;
    private static final int JOB_ID = 1005;

    private boolean nmeaListen = false;

    /**
     * Work is queued under the fixed JOB_ID, so all enqueued intents for this service share one
     * job.
     */
    public static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, LoggerLocationService.class, JOB_ID, work);
    }

    /**
     * Hands the service instance itself to in-process clients so they can call its methods
     * directly.
     */
    public class LoggerLocationBinder extends Binder {
        public LoggerLocationService getService() {
            return LoggerLocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Marking the service bound before resuming makes onResumeLocation choose the fast 2 s / 1
        // m update rate.
        isBound = true;
        onCreateLocation();
        checkLocationProviders();
        onResumeLocation();
        return binder;
    }

    public void onRebind(Intent intent) {
        isBound = true;
        onCreateLocation();
        checkLocationProviders();
        onResumeLocation();
        super.onRebind(intent);
    }

    /**
     * Clearing isBound and resuming again switches the request to the slow 60 s / 30 m rate while
     * no client is attached; returning true asks Android to call onRebind on the next bind instead
     * of onBind.
     */
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        isBound = false;
        // locationManager is already set at this point, so onCreateLocation does nothing and only
        // the provider check and update request are repeated.
        onCreateLocation();
        checkLocationProviders();
        onResumeLocation();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public void onCreate() {
        SERVICE_CONNECTED = true;
        isBound = false;
        onCreateLocation();
        checkLocationProviders();
        onResumeLocation();
    }

    public void onDestroy() {
        try {
            // The flag is cleared before anything that could throw, since every exception here is
            // swallowed.
            SERVICE_CONNECTED = false;
            super.onDestroy();
            onDestroyLocation();
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onHandleWork(final Intent intent) {
    }

    protected void onCreateLocation() {
        // API 24 (N) and above get satellite counts through a GnssStatus callback; older versions
        // use the GpsStatus listener and polling in updateGPSInformation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            onCreateLocationGnss();
        } else {
            onCreateLocationGps();
        }
    }

    protected void onCreateLocationGps() {
        // The null check makes this a one-time setup: later calls from bind or rebind keep the
        // existing manager and do not register listeners again.
        if (this.locationManager == null) {
            this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (this.locationManager != null) {
                try {
                    this.locationManager.addGpsStatusListener(this);
                    if (nmeaListen) {
                        this.locationManager.addNmeaListener(this);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.N)
    protected void onCreateLocationGnss() {
        if (this.locationManager == null) {
            this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (this.locationManager != null) {
                // The callback only stores the number of satellites reported; the count is
                // broadcast later by updateGPSInformation.
                this.mGnssStatusCallback = new GnssStatus.Callback() {
                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        satelliteCount = status.getSatelliteCount();
                    }
                };
                try {
                    this.locationManager.registerGnssStatusCallback(mGnssStatusCallback);
                    // Registration can throw SecurityException when location permission has not
                    // been granted; it is logged and the service continues without updates.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, this);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false when the manager or name is null, or when isProviderEnabled throws, so callers
     * only ever see a plain enabled or not-enabled answer.
     */
    boolean checkLocationProvider(String providerName) {
        boolean isLocationManagerReady = true;

        if (locationManager == null || null == providerName) {
            isLocationManagerReady = false;
        }

        if (isLocationManagerReady) {
            try {
                return locationManager.isProviderEnabled(providerName);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Walks the candidates in order and returns GPS_PROVIDER only when that provider is enabled;
     * if GPS is disabled or the manager is missing the result is null, which drives the settings
     * prompt and skips the update request.
     */
    protected String getProvider() {
        if (this.locationManager != null) {
            final String[] providerArray = {
                LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER,
                android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO ? null : LocationManager.GPS_PROVIDER,
            };
            for (final String providerName : providerArray) {
                if (providerName != null) {
                    if (checkLocationProvider(providerName)) {
                        if (LocationManager.GPS_PROVIDER.contentEquals(providerName)) {
                            return providerName;
                        }
                    }
                }
            }
        }

        return null;
    }

    protected void checkLocationProviders() {
        // With no usable provider the system location settings screen is opened;
        // FLAG_ACTIVITY_NEW_TASK is required because a service has no activity task, and any
        // failure to launch is ignored.
        if (this.locationManager != null && null == getProvider()) {
            try {
                startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (final Exception ignore) {
            }
        }
    }

    /**
     * A new SimpleDateFormat is built per call and pinned to UTC, so the result does not depend on
     * the device time zone; for example format "HH:mm:ss" with 0 ms gives "00:00:00".
     */
    protected static String FormatUTCDate(String format, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    protected static String FormatUTCDate(String format, long ms) {
        return FormatUTCDate(format, new Date(ms));
    }

    /**
     * Out-of-range codes and null entries both map to the empty string, so callers never get null
     * or an index exception.
     */
    private static String LookupString(int code, String[] strings) {
        if (0 <= code && code < strings.length && null != strings[code]) {
            return strings[code];
        }
        return "";
    }

    public void onGpsStatusChanged(int event) {
        // Only satellite-status events refresh the data; start, stop and first-fix events are
        // ignored.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            updateGPSInformation();
        }
    }

    protected static String FormatGpsStatusGpsEvent(int gpsEventCode) {

        final String values[] = {
                "GPS_EVENT_STARTED", // 1
                "GPS_EVENT_STOPPED", // 2
                "GPS_EVENT_FIRST_FIX", // 3
                "GPS_EVENT_SATELLITE_STATUS", // 4
        };
        // event codes start at 1
        return LookupString(gpsEventCode - 1, values);
    }

    void updateGPSInformation() {
        // Without a manager or a chosen provider nothing is read or broadcast, including the
        // satellite count.
        if (this.locationManager != null && this.mLocationProvider != null) {
            boolean isNewLocation = false;
            Location curLocation = null;
            try {
                // The last known fix is reread from the manager rather than taken from the
                // callback argument, and it can be null before any fix exists.
                curLocation = locationManager.getLastKnownLocation(this.mLocationProvider);
            } catch (SecurityException ignore) {
            }
            if (null != curLocation) {
                // A fix equal to the cached one is treated as unchanged, so accuracy and location
                // broadcasts are sent only when it differs; onPauseLocation nulls the cache so the
                // next fix after a resume always counts as new.
                if (!curLocation.equals(this.mLastLocation)) {
                    this.mLastLocation = curLocation;
                    isNewLocation = true;
                }
            }
            if (isNewLocation) {
                // The pattern rounds to one decimal with grouping, so an accuracy of 1234.56 gives
                // "1,234.6 Meters" in a locale that groups with commas; the raw float is sent
                // alongside under "accuracyValue".
                DecimalFormat accuracyFormat = new DecimalFormat("###,###.# Meters");

                Intent intent = new Intent(ACCURACY_UPDATE);
                intent.setPackage(getPackageName());
                Bundle bundle = new Bundle();
                String accuracyString = accuracyFormat.format(this.mLastLocation.getAccuracy());
                bundle.putSerializable("accuracyString", accuracyString);
                bundle.putFloat("accuracyValue", this.mLastLocation.getAccuracy());
                intent.putExtra("bundle", bundle);
                sendBroadcast(intent);

                String currentLatitude = null;
                String currentLongitude;

                // If latitude conversion throws, both strings end up null; if only longitude
                // throws, latitude keeps its text and longitude becomes null, and both nulls are
                // then turned into "".
                try {
                    currentLatitude = Location.convert(this.mLastLocation.getLatitude(), Location.FORMAT_DEGREES);
                    currentLongitude = Location.convert(this.mLastLocation.getLongitude(), Location.FORMAT_DEGREES);
                } catch (Exception e) {
                    currentLongitude = null;
                }
                if (currentLatitude == null) {
                    currentLatitude = "";
                }
                if (currentLongitude == null) {
                    currentLongitude = "";
                }
                // The suffix is added only to non-blank text, so a failed conversion stays an
                // empty string rather than a lone symbol.
                if (ScUtils.isNonBlank(currentLatitude)) {
                    currentLatitude = currentLatitude + (char) 0xB0;
                }
                if (ScUtils.isNonBlank(currentLongitude)) {
                    currentLongitude = currentLongitude + (char) 0xB0;
                }

                String currentLocation = null;
                // Builds a point from the same coordinates for the long human-readable form; if
                // formatting fails, "currentLocation" is sent as null while the numeric values are
                // still included.
                Angle latAngle = Angle.fromDegrees(this.mLastLocation.getLatitude());
                Angle lonAngle = Angle.fromDegrees(this.mLastLocation.getLongitude());
                Latitude latitude = new Latitude(latAngle);
                Longitude longitude = new Longitude(lonAngle);
                PointLocation pointLocation = new PointLocation(latitude, longitude);
                try {
                    currentLocation = PointLocationFormatter.formatPointLocation(pointLocation, PointLocationFormatType.HUMAN_LONG);
                } catch (FormatterException e) {
                    // currentLocation stays null
                }

                intent = new Intent(LOCATION_UPDATE);
                intent.setPackage(getPackageName());
                bundle = new Bundle();
                bundle.putSerializable("currentLatitude", currentLatitude);
                bundle.putSerializable("currentLongitude", currentLongitude);
                bundle.putSerializable("currentLocation", currentLocation);
                bundle.putDouble("latitudeValue", this.mLastLocation.getLatitude());
                bundle.putDouble("longitudeValue", this.mLastLocation.getLongitude());

                // Persists the newest coordinates through AppPrefs on every new fix, before the
                // location broadcast is sent.
                AppPrefs.setLastLatitude(this.mLastLocation.getLatitude());
                AppPrefs.setLastLongitude(this.mLastLocation.getLongitude());

                intent.putExtra("bundle", bundle);
                sendBroadcast(intent);
            }
            // Polling GpsStatus is only done before API 24 and only for the GPS provider; on newer
            // versions satelliteCount already comes from the GNSS callback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N &&
                    this.mLocationProvider.contentEquals(LocationManager.GPS_PROVIDER)) {
                GpsStatus curGpsStatus = null;
                try {
                    curGpsStatus = locationManager.getGpsStatus(null);
                } catch (final SecurityException e) {
                    e.printStackTrace();
                    curGpsStatus = null;
                }
                if (null != curGpsStatus) {
                    // A status equal to the cached one is discarded, which leaves satelliteCount
                    // at its previous value instead of recounting.
                    if (!curGpsStatus.equals(this.mLastGpsStatus)) {
                        this.mLastGpsStatus = curGpsStatus;
                    } else {
                        curGpsStatus = null;
                    }
                }
                if (null != curGpsStatus) {
                    // Counts only satellites used in the current fix, so a status listing eight
                    // satellites with three in the fix sets the count to 3.
                    int curFixesInUse = 0;
                    final Iterable<GpsSatellite> satellites = curGpsStatus.getSatellites();
                    for (final GpsSatellite satellite : satellites) {
                        if (satellite.usedInFix()) {
                            curFixesInUse++;
                        }
                    }
                    satelliteCount = curFixesInUse;
                }
            }

            // The satellite broadcast is sent on every call, whether or not the position changed;
            // both extras carry the same satelliteCount value.
            Intent intent2 = new Intent(SATELLITE_UPDATE);
            intent2.setPackage(getPackageName());
            Bundle bundle2 = new Bundle();
            bundle2.putInt("satelliteFixCount", satelliteCount);
            bundle2.putInt("satelliteTotalCount", satelliteCount);
            intent2.putExtra("bundle", bundle2);
            sendBroadcast(intent2);
        }
    }

    public void onNmeaReceived(long timestamp, String nmeaSentence) {
        final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Chooses the provider, announces it, stores it and requests updates, then pushes the current
     * data at once so receivers do not wait for the first callback.
     */
    protected void onResumeLocation() {
        if (this.locationManager != null) {
            final String requestPovider = getProvider();
            // A changed provider first goes through onPauseLocation, which removes the old request
            // and clears the cached fix and status; a null provider with no current provider
            // counts as unchanged.
            if (!isCurrentProvider(requestPovider)) {
                onPauseLocation();
            }
            if (requestPovider != null) {
                this.mPeriodicUpdate = true;
                // The PROVIDER_UPDATE broadcast is sent only for a non-blank name, before
                // mLocationProvider is updated.
                if (ScUtils.isNonBlank(requestPovider)) {
                    Intent intent = new Intent(PROVIDER_UPDATE);
                    intent.setPackage(getPackageName());
                    Bundle bundle = new Bundle();
                    String provider = requestPovider;
                    bundle.putSerializable("provider", provider);
                    intent.putExtra("bundle", bundle);
                    sendBroadcast(intent);
                }
                this.mLocationProvider = requestPovider;
                if (this.mPeriodicUpdate) {
                    // Bound clients get updates every 2 s or 1 m of movement; with none bound the
                    // rate drops to 60 s or 30 m.
                    if (isBound) {
                        minTime = 2000;
                        minDistance = 1;
                    } else {
                        minTime = 60000;
                        minDistance = 30;
                    }
                    try {
                        this.locationManager.requestLocationUpdates(requestPovider, minTime, minDistance, this);
                        // The GNSS callback created in onCreateLocationGnss is registered again
                        // here so it is active after a pause had unregistered it.
                        if (this.mGnssStatusCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            this.locationManager.registerGnssStatusCallback(this.mGnssStatusCallback);
                        }
                    } catch (final SecurityException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        this.locationManager.requestSingleUpdate(requestPovider, this, null);
                    } catch (final SecurityException e) {
                        e.printStackTrace();
                    }
                }
                this.updateGPSInformation();
            }
        }
    }

    /**
     * Stops all location updates for this listener and nulls the cached fix, status and provider,
     * so isCurrentProvider and the new-fix check start fresh on the next resume.
     */
    protected void onPauseLocation() {
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
            this.mLastLocation = null;
            this.mLastGpsStatus = null;
            this.mLocationProvider = null;
            if (this.mGnssStatusCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                unregisterGnssCallback();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void unregisterGnssCallback() {
        if (this.mGnssStatusCallback != null) {
            this.locationManager.unregisterGnssStatusCallback(this.mGnssStatusCallback);
        }
    }

    /**
     * Pauses first so updates and the GNSS callback are removed while the manager still exists,
     * then drops the manager so a later onCreateLocation would build and register everything
     * again.
     */
    protected void onDestroyLocation() {
        this.onPauseLocation();
        if (this.locationManager != null) {
            this.locationManager.removeGpsStatusListener(this);
            if (nmeaListen) {
                this.locationManager.removeNmeaListener(this);
            }
            this.locationManager = null;
        }
    }

    /**
     * Two nulls count as a match, a single null never does, and otherwise the names must have the
     * same characters.
     */
    public boolean isCurrentProvider(String provider) {
        if (null != provider && null != this.mLocationProvider) {
            final boolean isCurrentProvider = provider.contentEquals(this.mLocationProvider);
            return isCurrentProvider;
        } else {
            if (null == provider && null == this.mLocationProvider) {
                return true;
            }
        }
        return false;
    }

    /**
     * Disabling a provider other than the one in use is ignored.
     */
    public void onProviderDisabled(String provider) {
        if (isCurrentProvider(provider)) {
            this.onPauseLocation();
        }
    }

    /**
     * Any enabled provider triggers a full resume, which re-runs getProvider and may switch to
     * GPS.
     */
    public void onProviderEnabled(String provider) {
        this.onResumeLocation();
    }

    public void onLocationChanged(Location location) {
        // The delivered location is not used directly; updateGPSInformation fetches the last known
        // location from the manager instead.
        updateGPSInformation();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }
}
