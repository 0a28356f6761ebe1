/*
 * Runs app and ECU firmware update checks off the main thread. Each of the two inner AsyncTasks
 * reads the app's package info and calls a WebRequest method with the serial number, version code
 * and last known latitude/longitude. It then parses the "softwareVersion" JSON segment of the
 * reply and hands a response object to the delegate in onPostExecute. The app check is gated by
 * the intent action, with a two-hour minimum interval for scheduled requests; the firmware check
 * picks a CCM or VCM request from the action and reads the intent extras. Both tasks write the
 * shared versionCode field and use delegate and cbManager, which only the two-argument constructor
 * sets.
 */
package com.renviren.datalogger6.model.data.service;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.model.AppUpdateCheckResponse;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.FirmwareCheckResponse;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.util.SoftwareVersion;
import com.renviren.datalogger6.util.WebRequest;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Checks for app and ECU firmware updates
 *
 */
public class UpdateWebService extends JobIntentService {
    /**
     * The *_VERSION_REQUEST and VERSION_REQUEST_SCHEDULED values are matched against the incoming
     * intent's action, while the UPDATE_AVAILABLE, *_NOT_AVAILABLE and *_EXCEPTION values are set
     * as the action of the response handed to the delegate.
     */
    public static final String UPDATE_AVAILABLE = "com.renviren.datalogger6.content.UPDATE_AVAILABLE";
    public static final String UPDATE_NOT_AVAILABLE = "com.renviren.datalogger6.content.UPDATE_NOT_AVAILABLE";
    public static final String UPDATE_EXCEPTION = "com.renviren.datalogger6.content.UPDATE_EXCEPTION";
    public static final String CCM_UPDATE_AVAILABLE = "com.renviren.datalogger6.content.CCM_UPDATE_AVAILABLE";
    public static final String CCM_UPDATE_NOT_AVAILABLE = "com.renviren.datalogger6.content.CCM_UPDATE_NOT_AVAILABLE";
    public static final String CCM_UPDATE_EXCEPTION = "com.renviren.datalogger6.content.CCM_UPDATE_EXCEPTION";
    public static final String VCM_UPDATE_AVAILABLE = "com.renviren.datalogger6.content.VCM_UPDATE_AVAILABLE";
    public static final String VCM_UPDATE_NOT_AVAILABLE = "com.renviren.datalogger6.content.VCM_UPDATE_NOT_AVAILABLE";
    public static final String VCM_UPDATE_EXCEPTION = "com.renviren.datalogger6.content.VCM_UPDATE_EXCEPTION";
    public static final String ECU_UPDATE_EXCEPTION = "com.renviren.datalogger6.content.ECU_UPDATE_EXCEPTION";
    public static final String VERSION_REQUEST = "com.renviren.datalogger6.content.VERSION_REQUEST";
    public static final String VERSION_REQUEST_SCHEDULED = "com.renviren.datalogger6.content.VERSION_REQUEST_SCHEDULED";
    public static final String CCM_VERSION_REQUEST = "com.renviren.datalogger6.content.CCM_VERSION_REQUEST";
    public static final String VCM_VERSION_REQUEST = "com.renviren.datalogger6.content.VCM_VERSION_REQUEST";
    public static final String CCM_VERSION_RESPONSE = "com.renviren.datalogger6.content.CCM_VERSION_RESPONSE";
    public static final String VCM_VERSION_RESPONSE = "com.renviren.datalogger6.content.VCM_VERSION_RESPONSE";
    /**
     * ECU type codes compared against SoftwareVersion.getEcuType() in the firmware task: 1 means
     * VCM and 2 means CCM; Integer is unboxed for the == comparison.
     */
    public static final Integer VCM_TYPE = 1;
    public static final Integer CCM_TYPE = 2;

	private static final String LOG_TAG = "UpdateWebService";

    /**
     * Overwritten from PackageInfo by each task before use; it stays 0 if the package lookup
     * fails, and a value of 0 makes the app check report no update.
     */
    private int versionCode = 0;
	/**
	 * Receives each task's result on the main thread; with the no-argument constructor it stays
	 * null and results are not delivered.
	 */
	private AsyncTaskDelegate delegate;
    private CbManager cbManager;

    public UpdateWebService() {}

    public UpdateWebService(AsyncTaskDelegate delegate, CbManager cbManager) {
        this.delegate = delegate;
        this.cbManager = cbManager;
    }

	@Override
	protected void onHandleWork(Intent intent) {

	}

	/**
	 * Returns immediately; the result arrives later through delegate.onTaskCompleted, and
	 * AsyncTask requires execute to be called from the main thread.
	 */
	public void checkAppUpdateAvailable(Intent intent) {
        new CheckAppUpdateTask().execute( intent );
	}

    /**
     * The intent must carry CCM_VERSION_REQUEST or VCM_VERSION_REQUEST as its action plus the
     * "modelCode", "dlMachineId" and "fwPartno" extras for a server request to be made.
     */
    public void checkEcuFirmwareAvailable(Intent intent) {
        new CheckEcuFirmwareTask().execute(intent);
    }

    //---------------------------------------------------------------------------
	//
	protected class CheckAppUpdateTask extends AsyncTask<Intent, Void, AppUpdateCheckResponse> {
		
		@Override
		protected AppUpdateCheckResponse doInBackground(Intent... params) {

            // Only the first intent is used; calling execute with no intent would throw here.
            Intent intent = params[0];
			String action = intent.getAction();

            /**
             * Check whether to attempt update
             */
            boolean bContinueUpdate = false;
            // Example: with the interval at 7,200,000 ms, a last check at 1,000,000 and now at
            // 8,000,000 give a difference of 7,000,000, so the check is skipped; at 8,300,000 it
            // proceeds. A stored 0 means no earlier check, so it always proceeds.
            if ( action != null && action.equals( VERSION_REQUEST_SCHEDULED )) {
                Double checkInterval = 1000d * 60d * 120d;  // 7200000=2 hours between requests
                Double now = (double)Calendar.getInstance().getTimeInMillis();
                Double lastCheckTime = AppPrefs.getLastSoftwareUpdate();
                if (( lastCheckTime == 0d ) || ( now - lastCheckTime ) > checkInterval) {
                    bContinueUpdate = true;
                }
            }

            // VERSION_REQUEST always proceeds; any other action, or a scheduled one inside the
            // interval, returns null, and that null is still passed to the delegate.
            if ( !bContinueUpdate ) {
                if (( action == null ) || !action.equals( VERSION_REQUEST )) {
                    return null;
                }
            }

            /**
             * Success or failure ... notify interested caller
             */
            AppUpdateCheckResponse response = new AppUpdateCheckResponse();

            /**
             * Check for available version
             */
            String otaResponse = null;
            SoftwareVersion softwareVersion = null;

            // compute all required parameters
            String serialNumber = AppUtils.getComputerSerialNumber();
            // If the lookup fails, info stays null, no request is sent and the blank reply leads
            // to the "no response received" branch.
            PackageInfo info = null;

            try {
                info = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
            }
            catch ( PackageManager.NameNotFoundException nnf ) {
                Log.e(LOG_TAG,  nnf.toString());
            }
            if ( info != null ) {
                versionCode = info.versionCode;

                try {
                    otaResponse = new WebRequest().getLatestVersion( cbManager, serialNumber, versionCode, AppPrefs.getLastLatitude(), AppPrefs.getLastLongitude(),
                            true, info.packageName );


                } catch (Exception e) {
                    // The exception message stands in for the reply; a non-JSON message makes the
                    // JSONObject constructor throw below, ending as UPDATE_EXCEPTION with that
                    // message as the fail message.
                    otaResponse = e.getMessage();
                }
            }

            if ( ScUtils.isNonBlank( otaResponse )) {
            	try {
                    Log.v( LOG_TAG, otaResponse);

                    // convert to json, get the softwareVersion segment
                    JSONObject json = new JSONObject( otaResponse );
                    // getString throws when the key is missing, which also routes to the
                    // UPDATE_EXCEPTION catch.
                    String jsonSegment = json.getString( "softwareVersion" );

                    // check if the segment is non null
                    boolean bOtaValid = false;
                    int majorVersionFromOTA = 0;
                    if ( ScUtils.isNonBlank( jsonSegment ) ) {
                        JSONObject softwareVersionJSON = new JSONObject( jsonSegment );
                        softwareVersion = new SoftwareVersion( softwareVersionJSON );
                        majorVersionFromOTA = softwareVersion.getPackageVersion();
                        bOtaValid = majorVersionFromOTA > 0;
                    }

                    // When the segment is blank or its package version is 0 or less, neither
                    // branch runs and the response is returned with none of its fields set here.
                    if (  bOtaValid ) {
                        // Example: server 42 and installed 41 give UPDATE_AVAILABLE; server 41 or
                        // 40 against installed 41 gives UPDATE_NOT_AVAILABLE, as does any server
                        // value when versionCode is 0.
                        if (( majorVersionFromOTA > versionCode ) && ( versionCode > 0)) {
                            /**
                             * Updated version other than current version detected
                             */
                            response.setAction(UPDATE_AVAILABLE);
                            response.setSuccess(true);
                            response.setSoftwareVersion(softwareVersion);
                        } else {
                            /**
                             * No update available
                             */
                            response.setAction( UPDATE_NOT_AVAILABLE );
                            response.setSuccess( true );
                            response.setSoftwareVersion(softwareVersion);
                        }
                    }
                } catch (Exception e) {
                    // softwareVersion may be null or already built, depending on which step threw,
                    // and is passed on either way.
                    Log.v( LOG_TAG, e.toString() );
                    response.setAction( UPDATE_EXCEPTION );
                    response.setSuccess( false );
                    response.setFailMessage( otaResponse );
                    response.setSoftwareVersion(softwareVersion);
                }
            } else {
                response.setAction(UPDATE_EXCEPTION);
                response.setFailMessage("no response received");
                response.setSuccess(false);
            }

            return response;
		}

		@Override
		protected void onPostExecute( AppUpdateCheckResponse response ) {
            // Runs on the main thread after doInBackground, including when the result is null
            // because the check was gated out.
            if ( delegate != null ) {
                delegate.onTaskCompleted( response );
            }
		}
	}

    //---------------------------------------------------------------------------
    //
    protected class CheckEcuFirmwareTask extends AsyncTask<Intent, Void, FirmwareCheckResponse> {

        @Override
        protected FirmwareCheckResponse doInBackground( Intent... params ) {

            // As in the app task, only the first intent is read.
            Intent intent = params[0];
            String action = intent.getAction();

            FirmwareCheckResponse response = new FirmwareCheckResponse();

            Log.i(LOG_TAG, "working on " + action);

            // check for available version
            String ecuResponse = null;

            // compute all required parameters
            String serialNumber = AppUtils.getComputerSerialNumber();
            PackageInfo info = null;

            try {
                info = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
            }
            catch ( PackageManager.NameNotFoundException nnf ) {
                Log.e(LOG_TAG, nnf.toString());
            }

            // Missing extras default to 0 for the numeric values and null for the part number;
            // they are passed to the request unchanged.
            int dlCode = intent.getIntExtra( "modelCode", 0 );
            int machineId = intent.getIntExtra( "dlMachineId", 0 );
            if ( info != null ) {
                String fwPartno = intent.getStringExtra("fwPartno");
                versionCode = info.versionCode;

                try {
                    WebRequest wr = new WebRequest();
                    // Only the two request actions send a request; any other action leaves
                    // ecuResponse null, which ends as ECU_UPDATE_EXCEPTION below.
                    if ( action.equals( CCM_VERSION_REQUEST )) {
                        ecuResponse = wr.getLatestCcmVersion(cbManager, serialNumber, versionCode, AppPrefs.getLastLatitude(), AppPrefs.getLastLongitude(), true, info.packageName,
                                machineId, fwPartno, dlCode );
                    }
                    else if ( action.equals( VCM_VERSION_REQUEST )) {
                        ecuResponse = wr.getLatestVcmVersion(cbManager, serialNumber, versionCode, AppPrefs.getLastLatitude(), AppPrefs.getLastLongitude(), true, info.packageName,
                                machineId, fwPartno, dlCode );
                    }

                } catch (Exception e) {
                    ecuResponse = e.getMessage();
                }
            }

            Log.i(LOG_TAG, (ecuResponse == null) ? "null" : ecuResponse);

            SoftwareVersion softwareVersion0 = null;
            try {
                // A present reply that is not JSON, or lacks the "softwareVersion" key, throws
                // into the catch, which maps the request action to a type-specific exception.
                if ( ecuResponse != null ) {
                    JSONObject json = new JSONObject( ecuResponse );
                    String jsonSegment = json.getString("softwareVersion");

                    // check if the segment is non null
                    boolean bOtaValid = false;
                    int majorVersionFromOTA = 0;
                    int minorVersion = 0;
                    int dlMachineId = 0;
                    if (ScUtils.isNonBlank(jsonSegment)) {
                        JSONObject softwareVersionJSON = new JSONObject(jsonSegment);
                        softwareVersion0 = new SoftwareVersion( softwareVersionJSON );
                        // Despite its name, dlMachineId here holds the ECU type from the reply,
                        // and only a positive type marks the segment as valid.
                        dlMachineId = softwareVersion0.getEcuType();   // ecu type 1=vcm, 2=ccm
                        int machineId2 = softwareVersion0.getDlMachineId();
                        // Copies the model code from the intent extra onto the version object so
                        // the delegate receives it with the result.
                        softwareVersion0.setModelCode( dlCode );
                        majorVersionFromOTA = softwareVersion0.getEcuMajor();
                        minorVersion = softwareVersion0.getEcuMinor();
                        bOtaValid = dlMachineId > 0;
                    }

                    // Example: type 2 with major 0 and minor 3 gives CCM_UPDATE_AVAILABLE; type 2
                    // with 0 and 0 gives CCM_UPDATE_EXCEPTION. A type other than 1 or 2 sets
                    // success but leaves the action unset.
                    if ( bOtaValid && (( majorVersionFromOTA > 0 ) || ( minorVersion > 0 ))) {
                        /**
                         * "Software update available"
                         */
                        if ( dlMachineId == CCM_TYPE ) {
                            response.setAction( CCM_UPDATE_AVAILABLE);
                        }
                        else if ( dlMachineId == VCM_TYPE ) {
                            response.setAction( VCM_UPDATE_AVAILABLE);
                        }
                        response.setSuccess(true);
                        response.setSoftwareVersion( softwareVersion0 );
                        Log.i(LOG_TAG, "EcuUpdateReceiver sent broadcast " + response.getAction());
                    }
                    else {
                        /**
                         * "No software update available"
                         */
                        if ( dlMachineId == CCM_TYPE ) {
                            response.setAction( CCM_UPDATE_EXCEPTION);
                        }
                        else if ( dlMachineId == VCM_TYPE ) {
                            response.setAction( VCM_UPDATE_EXCEPTION);
                        }
                        response.setSuccess(false);
                        Log.i(LOG_TAG, "EcuUpdateReceiver sent broadcast " + response.getAction());
                    }
                }
                else {
                    /**
                     * UNKNOWN
                     */
                    response.setAction( ECU_UPDATE_EXCEPTION );
                    response.setSuccess(false);
                    Log.i(LOG_TAG, "EcuUpdateReceiver sent broadcast " + response.getAction());
                }
            } catch ( Exception e ) {
                // Only the two request actions map to a type-specific exception action. Any other
                // non-null action leaves the action unset; only a null action gives
                // ECU_UPDATE_EXCEPTION.
                if ( action != null ) {
                    if ( action.equals( CCM_VERSION_REQUEST ) ) {
                        response.setAction( CCM_UPDATE_EXCEPTION );
                    } else if ( action.equals( VCM_VERSION_REQUEST ) ) {
                        response.setAction( VCM_UPDATE_EXCEPTION );
                    }
                }
                else {
                    response.setAction( ECU_UPDATE_EXCEPTION );
                }
                response.setSuccess( false );
                Log.i(LOG_TAG, "EcuUpdateReceiver exception sent broadcast " + response.getAction());
            }

            return response;
        }

        @Override
        protected void onPostExecute( FirmwareCheckResponse response ) {
            // Delivers the firmware result on the main thread; every path through doInBackground
            // returns a non-null response.
            if ( delegate != null ) {
                delegate.onTaskCompleted( response );
            }
        }
    }
}
