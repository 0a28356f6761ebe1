/*
 * Lets the user flash firmware onto a carriage or vehicle controller from one of three sources: a
 * build found by a web version check and then downloaded, a previously downloaded build remembered
 * in AppPrefs, or a matching rpak file on an attached USB drive. On create it asks
 * UpdateWebService for the available version, and onTaskCompleted stores the answer in
 * foundSoftwareVersion. showQcStatus then picks which single button row to show. Download
 * completion arrives through downloadIntentReceived, which caches the file path and starts the
 * flash. Resume, vault broadcasts and check results all re-run showQcStatus so the rows track
 * current state.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.app.DownloadListener;
import com.renviren.datalogger6.app.VaultStatusListener;
import com.renviren.datalogger6.genx.CarriageState;
import com.renviren.datalogger6.genx.VehicleState;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.FirmwareCheckResponse;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.service.FusionMachineService;
import com.renviren.datalogger6.model.data.service.UpdateWebService;
import com.renviren.datalogger6.usb.UsbMassStorageManager;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.CachedFlashRequest;
import com.renviren.datalogger6.util.FileUtils;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.util.SoftwareVersion;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.jahnen.libaums.fs.FileSystem;

/**
 * Acts as listener for button clicks, the firmware-check result, vault status broadcasts and
 * download broadcasts. The vault listener is registered in onResumeInternal and removed in
 * onPauseInternal. The download listener is registered only when a download is requested and is
 * removed in onDestroy.
 */
public class FlashActivity extends BaseActivity implements View.OnClickListener, AsyncTaskDelegate, VaultStatusListener, DownloadListener {
	@SuppressWarnings("unused")
	private static final String TAG = "FlashActivity";

	/**
	 * flashButton downloads and flashes, flashButton2 writes only the controller configuration,
	 * flashButton3 reflashes the cached download, and flashButton4 flashes from the USB drive.
	 */
	private Button										flashButton, flashButton2, flashButton3, flashButton4;
	/**
	 * The three button rows are hidden together and at most one is made visible again by
	 * showQcStatus.
	 */
	private LinearLayout								flashButtonRow;
	private LinearLayout								cachedFlashButtonRow;
	private LinearLayout								usbFlashButtonRow;
	private TextView									itemInfo, versionInfo;
	private LinearLayout								infoRow;
	private LinearLayout								versionRow;
	/**
	 * alertDialog1 holds the current "please wait" dialog. Both dialogs are dismissed before a new
	 * one is shown, so no more than one stacks up.
	 */
	private AlertDialog									alertDialog1, alertDialog2;
	/**
	 * Set only by a successful update-available response. While it is null, the download and
	 * config-only buttons do nothing, and shouldEnableFlash returns false.
	 */
	private SoftwareVersion								foundSoftwareVersion;
	/**
	 * Set by flashButton2 and cleared again before its write, so it is false between clicks.
	 */
	private boolean										configOnly					= false;
	/**
	 * Stays 0 unless onCreate finds a non-blank serial extra. The click handlers act only when
	 * this equals CCM_TYPE or VCM_TYPE.
	 */
	private int											equipmentType				= 0;
	private String										equipmentSerial				= null;
	private String										controllerSerial			= null;
	/**
	 * Id returned by DownloadManager.enqueue. Completion broadcasts for any other id are ignored.
	 */
	private long										downloadReference;
	private DownloadManager								downloadManager;
	/**
	 * Machine id used to look up the FusionMachine that decides the model code. It defaults to 0
	 * when the extra is absent.
	 */
	int dlFusionMachineId	=	0;
	
	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);

		setContentView(R.layout.activity_flash);

		titleView.setText(R.string.flash_ecu);

		subtitleView.setText(R.string.initiate_flash_ecu);

		itemInfo = (TextView) findViewById(R.id.itemInfo);
		versionInfo = (TextView) findViewById(R.id.versionInfo);

		infoRow = (LinearLayout) findViewById(R.id.infoRow);
		infoRow.setVisibility(View.GONE);

		versionRow = (LinearLayout) findViewById(R.id.versionRow);
		versionRow.setVisibility(View.GONE);

		buttonLeft.setText(R.string.back);

		buttonRight.setText("");
		buttonRight.setVisibility(View.GONE);

		flashButtonRow = (LinearLayout) findViewById(R.id.flashButtonRow);
		flashButtonRow.setVisibility(View.GONE);
		
		cachedFlashButtonRow = (LinearLayout) findViewById(R.id.cachedFlashButtonRow);
		cachedFlashButtonRow.setVisibility(View.GONE);
		
		usbFlashButtonRow = (LinearLayout) findViewById(R.id.usbFlashButtonRow);
		usbFlashButtonRow.setVisibility(View.GONE);

		flashButton = (Button) findViewById(R.id.flashButton);
		flashButton.setOnClickListener(this);

		flashButton2 = (Button) findViewById(R.id.flashButton2);
		flashButton2.setOnClickListener(this);
		
		flashButton3 = (Button) findViewById(R.id.flashButton3);
		flashButton3.setOnClickListener(this);
		
		flashButton4 = (Button) findViewById(R.id.flashButton4);
		flashButton4.setOnClickListener(this);
		
		Intent intent = getIntent();
		String carriageSerial = intent.getStringExtra("carriageSerial");
		String vehicleSerial = intent.getStringExtra("vehicleSerial");
		// A carriage serial wins when both serials are present. The matching machine id and
		// controller serial extras are read only inside the chosen branch.
		if (ScUtils.isNonBlank(carriageSerial)) {
			equipmentType = UpdateWebService.CCM_TYPE;
			equipmentSerial = carriageSerial;
			dlFusionMachineId = intent.getIntExtra("dlFusionMachineId", 0);
			controllerSerial = intent.getStringExtra("ccmSerial");
		}
		else if (ScUtils.isNonBlank(vehicleSerial)) {
			equipmentType = UpdateWebService.VCM_TYPE;
			equipmentSerial = vehicleSerial;
			dlFusionMachineId = intent.getIntExtra("dlFusionMachineId", 0);
			controllerSerial = intent.getStringExtra("vcmSerial");
		}
		
		// re-initialize the USB mass storage manager
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				UsbMassStorageManager.reInitInstance();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Must run after the extras are read, because the request uses equipmentType and
		// dlFusionMachineId.
		checkEcuFirmwareAvailable();

	}

	@Override
	protected void onResumeInternal() {
		super.onResumeInternal();

		// Paired with the unregister in onPauseInternal, so vault broadcasts refresh the rows only
		// while the screen is in front. showQcStatus then redraws the rows for the current state.
		App.getInstance().getVaultStatusReceiver().registerListener(this);

		showQcStatus();

	}

	@Override
	protected void onPauseInternal() {
		super.onPauseInternal();

		App.getInstance().getVaultStatusReceiver().unregisterListener(this);

		// Clear the state that disables flash on error.
		cbManager.setFlashError(false);
	}

	@Override
	protected void onDestroy() {
		// The download listener stays registered through pause. A completion broadcast delivered
		// while paused can therefore still reach downloadIntentReceived.
		App.getInstance().getDownloadReceiver().unregisterListener(this);
		super.onDestroy();
	}

	/**
	 * The action is chosen by equipmentType: any value other than CCM_TYPE sends the VCM request.
	 * The model code and machine id travel as extras. A FirmwareCheckResponse is handled in
	 * onTaskCompleted, which also dismisses the wait dialog shown here.
	 */
	protected void checkEcuFirmwareAvailable() {
		Intent intent = new Intent(this, UpdateWebService.class);
		if (equipmentType == UpdateWebService.CCM_TYPE) intent.setAction("com.renviren.datalogger6.content.CCM_VERSION_REQUEST");
		else intent.setAction("com.renviren.datalogger6.content.VCM_VERSION_REQUEST");
		// May be null when the machine cannot be found or its name matches no known model.
		intent.putExtra("modelCode", getEcuModelCode(equipmentType, dlFusionMachineId) );
	    intent.putExtra("dlMachineId", dlFusionMachineId);
		UpdateWebService updateWebService = new UpdateWebService(this, cbManager);
		updateWebService.checkEcuFirmwareAvailable(intent);
		if (alertDialog1 != null) alertDialog1.dismiss();
		if (alertDialog2 != null) alertDialog2.dismiss();
		alertDialog1 = showInfoDialog(R.string.please_wait, R.string.check_ecu_firmware);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == flashButton.getId() || v.getId() == flashButton2.getId()) {
			if (foundSoftwareVersion == null) return;
			if (equipmentType == UpdateWebService.CCM_TYPE || equipmentType == UpdateWebService.VCM_TYPE) {
				hideKeyboard(this);
				// The config-only path reuses the same version data as the full flash but writes
				// only non-volatile data, so nothing is downloaded.
				if (v.getId() == flashButton2.getId()) {
					configOnly = true;
				}
				if (configOnly) {
					configOnly = false;
					cbManager.writeEcuNVData(foundSoftwareVersion, controllerSerial,equipmentSerial);
				}
				else requestDownload();
			}
		}
		else if (v.getId() == flashButton3.getId()) {
			// The cached request is read fresh from AppPrefs for the current equipment type. A
			// request without both a path and a version is ignored.
			CachedFlashRequest request = AppPrefs.getCachedFlashRequest(equipmentType);
			if (request.getRealPath() != null && request.getSoftwareVersion() != null) {
				if (equipmentType == UpdateWebService.CCM_TYPE || equipmentType == UpdateWebService.VCM_TYPE) {
					hideKeyboard(this);
					initiateCachedFlashRequest();
				}
			}
		}
		else if (v.getId() == flashButton4.getId()) {
			// The drive is scanned here only to confirm a matching file exists.
			// initiateUsbFlashRequest scans it again to get the file it copies.
			UsbFlashInfo usbFlashInfo = getTargetUsbFlashVersion();
			if (usbFlashInfo != null) {
				if (equipmentType == UpdateWebService.CCM_TYPE || equipmentType == UpdateWebService.VCM_TYPE) {
					hideKeyboard(this);
					initiateUsbFlashRequest();
				}
			}
		}
	}

	/**
	 * Derives a model code from the stored machine's name and cyl value. Each flag is set by a
	 * lowercase substring test on the name within the matching cyl group, and then a priority
	 * chain maps flags to a constant. Example: name "X 900i", cyl "HF" sets hf900, giving
	 * CARRIAGE_MODELTYPE_900_HF for CCM or VEHICLE_MODELTYPE_900630 for VCM. The result is null
	 * when the machine or its name is missing, cyl is null or not hf/mf/lf, or no marker matches.
	 */
	public Integer getEcuModelCode(int equipmentType, int dlMachineId) {
		Integer modelCode = null;
		FusionMachine gfm =  FusionMachineService.findById(dlMachineId);
		if (gfm !=null)
		if (gfm.getMachineName()!=null) {
			
			String machineType = gfm.getMachineName();
			String freq = gfm.getCyl();
			
		
		   	boolean hf1200 = false;
			boolean hf900 = false;
			boolean hf630 = false;
			boolean mf1200 = false;
			boolean mf900 = false;
			boolean mf630 = false;
			boolean tritan = false;
			boolean lf412 = false;
			boolean mf412 = false;
			int trifecta618Lf = 0;
			int trifecta618Mf = 0;
			boolean hf412 = false;
			int trifecta618Hf = 0;
			// The cyl comparison ignores case. Within each group only the listed markers are
			// tested; for example, the lf group never sets a 1200, 900 or 630 flag.
			if (freq!=null && freq.equalsIgnoreCase("hf")) {
				
				hf1200 = (machineType.toLowerCase().contains("1200i"));
				hf900 = (machineType.toLowerCase().contains("900i"));
				hf630 = (machineType.toLowerCase().contains("630i"));
				tritan = (machineType.toLowerCase().contains("tritan"));
			    hf412 = (machineType.toLowerCase().contains("412i"));
			    trifecta618Hf = (machineType.toLowerCase().contains("618i") ? 1 : 0);
			}
			else if (freq!=null && freq.equalsIgnoreCase("mf")) {
				
				mf1200 = (machineType.toLowerCase().contains("1200i"));
				mf900 = (machineType.toLowerCase().contains("900i"));
				mf630 = (machineType.toLowerCase().contains("630i"));
				tritan = (machineType.toLowerCase().contains("tritan"));
				mf412 = (machineType.toLowerCase().contains("412i"));
				trifecta618Mf = (machineType.toLowerCase().contains("618i") ? 1 : 0);
				
			}
			else if (freq!=null && freq.equalsIgnoreCase("lf")) {
				
				tritan = (machineType.toLowerCase().contains("tritan"));
				lf412 = (machineType.toLowerCase().contains("412i"));
				trifecta618Lf = (machineType.toLowerCase().contains("618i") ? 1 : 0);
				
			}

			// Chain order sets priority when a name holds several markers; for example, 1200i is
			// tested before 412i. Only one constant is assigned.
			if (equipmentType== UpdateWebService.CCM_TYPE) {
				if (hf1200) modelCode = CarriageState.CARRIAGE_MODELTYPE_1200_HF;
				else if (hf900) modelCode = CarriageState.CARRIAGE_MODELTYPE_900_HF;
				else if (hf630) modelCode = CarriageState.CARRIAGE_MODELTYPE_630_HF;
				else if (mf1200) modelCode = CarriageState.CARRIAGE_MODELTYPE_1200_MF;
				else if (mf900) modelCode = CarriageState.CARRIAGE_MODELTYPE_900_MF;
				else if (mf630) modelCode = CarriageState.CARRIAGE_MODELTYPE_630_MF;		
				else if (lf412) modelCode = CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_412_LF;
				else if (trifecta618Lf>0) modelCode = CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_618_LF;
				else if (mf412) modelCode = CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_412_MF;
				else if (trifecta618Mf>0) modelCode = CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_618_MF;
				else if (hf412) modelCode = CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_412_HF;
				else if (trifecta618Hf>0) modelCode = CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_618_HF;
				else if (tritan) modelCode = CarriageState.CARRIAGE_MODELTYPE_TRITAN560;
			}
			else if (equipmentType== UpdateWebService.VCM_TYPE) {
				// The vehicle mapping covers only the 1200, 900, 630 and tritan flags. A 412i or
				// 618i name, such as cyl "lf" with "412i", therefore returns null for VCM.
				if (hf1200) modelCode = VehicleState.VEHICLE_MODELTYPE_1200;
				else if (hf900) modelCode = VehicleState.VEHICLE_MODELTYPE_900630;
				else if (hf630) modelCode = VehicleState.VEHICLE_MODELTYPE_900630;
				else if (mf1200) modelCode = VehicleState.VEHICLE_MODELTYPE_1200;
				else if (mf900) modelCode = VehicleState.VEHICLE_MODELTYPE_900630;
				else if (mf630) modelCode = VehicleState.VEHICLE_MODELTYPE_900630;		
				else if (tritan) modelCode = VehicleState.VEHICLE_MODELTYPE_TRITAN560;
			}
		}
		return modelCode;
	}

	/**
	 * Returns true exactly when foundSoftwareVersion is set. As a side effect it clears both info
	 * texts and, when true, shows infoRow with the part number, so showQcStatus depends on calling
	 * it before filling the version.
	 */
	private boolean shouldEnableFlash() {
		boolean enableFlash = false;

		if (foundSoftwareVersion != null) {
			enableFlash = true;
		}

		itemInfo.setText("");
		versionInfo.setText("");

		if (enableFlash == true) {
			infoRow.setVisibility(View.VISIBLE);

			String fwPartno = foundSoftwareVersion.getFwPartno();
			if (fwPartno != null) itemInfo.setText(fwPartno);

		}

		return (enableFlash);
	}

	/**
	 *<p>
	 * Obtain the window token from whatever is in focus or a new view, and hide the soft keyboard with it.
	 *</p>
	 */
	private void hideKeyboard(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// check if no view has focus
		View currentFocusedView = activity.getCurrentFocus();
		if (currentFocusedView == null) {
			currentFocusedView = new View(activity);
		}
		inputManager.hideSoftInputFromWindow( currentFocusedView.getWindowToken(), 0);
	}

	/**
	 * Starts the firmware download. It first removes older DownloadManager entries except the
	 * files backing cached flash requests, then enqueues the new file and shows a wait dialog. The
	 * flash itself starts later, in downloadIntentReceived.
	 */
	private void requestDownload() {
		if (foundSoftwareVersion == null) return;

		String downloadPath = foundSoftwareVersion.getDownloadPath();
		// The version carries a path relative to the vault host. The scheme and host resource are
		// prefixed here.
		if (ScUtils.isNonBlank(downloadPath)) {
			downloadPath = "https://" + getResources().getString(R.string.vault_host) + downloadPath;
		}

		// Registered before enqueueing, so the completion broadcast cannot arrive before this
		// activity is listening.
		App.getInstance().getDownloadReceiver().registerListener(this);
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		DownloadManager.Query q = new DownloadManager.Query();
		// The filter includes failed, successful, running and pending downloads, so the cleanup
		// loop sees entries of every status.
		q.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_SUCCESSFUL
				| DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PENDING);

		// The paths cached for both equipment types are collected, so reflashing either controller
		// stays possible after this cleanup.
		CachedFlashRequest vcmFlashRequest = AppPrefs.getCachedFlashRequest(UpdateWebService.VCM_TYPE);
		CachedFlashRequest ccmFlashRequest = AppPrefs.getCachedFlashRequest(UpdateWebService.CCM_TYPE);

		String vcmRealPath = null;
		String ccmRealPath = null;
		if (vcmFlashRequest.getSoftwareVersion() != null && ScUtils.isNonBlank(vcmFlashRequest.getRealPath())) {
			vcmRealPath = vcmFlashRequest.getRealPath();
		}
		if (ccmFlashRequest.getSoftwareVersion() != null && ScUtils.isNonBlank(ccmFlashRequest.getRealPath())) {
			ccmRealPath = ccmFlashRequest.getRealPath();
		}

		// Remove old downloads, except those backing a cached flash request.
		Cursor c = downloadManager.query(q);
		while (c.moveToNext()) {
			int removeId = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID));

			Uri uri = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
			boolean match = false;
			// Entries are compared by the last path segment, slash included. Example: URI ending
			// "/fw/a1.rpak" gives "/a1.rpak", which matches a cached path ending "/a1.rpak". Such
			// an entry is kept.
			if (uri != null && (ScUtils.isNonBlank(vcmRealPath) || ScUtils.isNonBlank(ccmRealPath))){
				String uriFilename = uri.toString().substring(uri.toString().lastIndexOf("/"));
				// A missing cached path becomes an empty string. It cannot equal uriFilename,
				// which begins with the slash it was cut at.
				String vcmFilename = (vcmRealPath != null) ? vcmRealPath.substring(vcmRealPath.lastIndexOf("/")) : "";
				String ccmFilename = (ccmRealPath != null) ? ccmRealPath.substring(ccmRealPath.lastIndexOf("/")) : "";
				match = vcmFilename.equals(uriFilename) || ccmFilename.equals(uriFilename);
			}
			if (!match) {
				downloadManager.remove(removeId);
			}
		}
		c.close();

		try {
			Uri downloadUri = Uri.parse(downloadPath);
			DownloadManager.Request request = new DownloadManager.Request(downloadUri);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setMimeType("application/octet-stream");
			// Stores in the app's external files Download directory
			String filename  = downloadPath.substring(downloadPath.lastIndexOf("/")+1);
			request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, filename);
			// Saved so downloadIntentReceived can tell this download's broadcast from others.
			downloadReference = downloadManager.enqueue(request);

			if (alertDialog1 != null) alertDialog1.dismiss();
			if (alertDialog2 != null) alertDialog2.dismiss();

			// The wait message follows the ecu type of the found version rather than
			// equipmentType. A type matching neither constant leaves no wait dialog open.
			if (foundSoftwareVersion.getEcuType().equals(UpdateWebService.CCM_TYPE)) {
				alertDialog1 = showInfoDialog(R.string.please_wait, R.string.download_ccm_firmware);
			}
			else if (foundSoftwareVersion.getEcuType().equals(UpdateWebService.VCM_TYPE)) {
				alertDialog1 = showInfoDialog(R.string.please_wait, R.string.download_vcm_firmware);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			showDialogOk(R.string.ecu_firmware_update_not_successful, "Could not download firmware.  Please try again.");
		}
	}

	/**
	 * Resolves a Uri to a local file path, returning an empty string when nothing resolves. The
	 * content scheme is tested first, then file, then the document providers. For the downloaded
	 * firmware it receives the Uri reported by DownloadManager.
	 */
	private String getUriRealPathAboveKitkat(Context ctx, Uri uri) {
		String ret = "";
		if (ctx != null && uri != null) {
			if (isContentUri(uri)) {
				if (isGooglePhotoDoc(uri.getAuthority())) {
					ret = uri.getLastPathSegment();
				} else {
					ret = getImageRealPath(getContentResolver(), uri, null);
				}
			} else if (isFileUri(uri)) {
				ret = uri.getPath();
			} else if (isDocumentUri(ctx, uri)) {
				String documentId = DocumentsContract.getDocumentId(uri);
				String uriAuthority = uri.getAuthority();
				if (isMediaDoc(uriAuthority)) {
					// A media document id has the form type:id, for example "image:42". Any other
					// shape leaves the result empty.
					String idArr[] = documentId.split(":");
					if (idArr.length == 2) {
						String docType = idArr[0];
						String realDocId = idArr[1];
						// Images are the default when the type is not video or audio.
						Uri mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						if ("image".equals(docType)) {
							mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						} else if ("video".equals(docType)) {
							mediaContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
						} else if ("audio".equals(docType)) {
							mediaContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
						}
						String whereClause = MediaStore.Images.Media._ID + " = " + realDocId;
						ret = getImageRealPath(getContentResolver(), mediaContentUri, whereClause);
					}
				} else if (isDownloadDoc(uriAuthority)) {
					// Here the document id must be numeric, because Long.valueOf throws on any
					// other text.
					Uri downloadUri = Uri.parse("content://downloads/public_downloads");
					Uri downloadUriAppendId = ContentUris.withAppendedId(downloadUri, Long.valueOf(documentId));
					ret = getImageRealPath(getContentResolver(), downloadUriAppendId, null);
				} else if (isExternalStoreDoc(uriAuthority)) {
					String idArr[] = documentId.split(":");
					if (idArr.length == 2) {
						String type = idArr[0];
						String realDocId = idArr[1];
						// Only the primary volume is resolved. An id on any other volume leaves
						// the result empty.
						if ("primary".equalsIgnoreCase(type)) {
							ret = Environment.getExternalStorageDirectory() + "/" + realDocId;
						}
					}
				}
			}
		}
		return ret;
	}

	/* Check whether this uri represent a document or not. */
	private boolean isDocumentUri(Context ctx, Uri uri) {
		boolean ret = false;
		if (ctx != null && uri != null) {
			ret = DocumentsContract.isDocumentUri(ctx, uri);
		}
		return ret;
	}

	/* Check whether this uri is a content uri or not.
	 * content uri like content://media/external/images/media/1302716
	 * */
	private boolean isContentUri(Uri uri) {
		boolean ret = false;
		if (uri != null) {
			String uriSchema = uri.getScheme();
			if ("content".equalsIgnoreCase(uriSchema)) {
				ret = true;
			}
		}
		return ret;
	}

	/* Check whether this uri is a file uri or not.
	 * file uri like file:///storage/41B7-12F1/DCIM/Camera/IMG_20180211_095139.jpg
	 * */
	private boolean isFileUri(Uri uri) {
		boolean ret = false;
		if (uri != null) {
			String uriSchema = uri.getScheme();
			if ("file".equalsIgnoreCase(uriSchema)) {
				ret = true;
			}
		}
		return ret;
	}

	/* Check whether this document is provided by ExternalStorageProvider.
	 * If return true means this file is from sdcard or usb drives.
	 * */
	private boolean isExternalStoreDoc(String uriAuthority) {
		boolean ret = false;

		if ("com.android.externalstorage.documents".equals(uriAuthority)) {
			ret = true;
		}

		return ret;
	}

	/* Check whether this document is provided by DownloadsProvider. return true means the file is download from internet web site.
	 * */
	private boolean isDownloadDoc(String uriAuthority) {
		boolean ret = false;

		if ("com.android.providers.downloads.documents".equals(uriAuthority)) {
			ret = true;
		}

		return ret;
	}

	/* Check whether this document is provided by MediaProvider.
	 * If return true, then the file can be a image, video or audio.
	 * */
	private boolean isMediaDoc(String uriAuthority) {
		boolean ret = false;

		if ("com.android.providers.media.documents".equals(uriAuthority)) {
			ret = true;
		}

		return ret;
	}

	/* Check whether this document is provided by google photos. */
	private boolean isGooglePhotoDoc(String uriAuthority) {
		boolean ret = false;

		if ("com.google.android.apps.photos.content".equals(uriAuthority)) {
			ret = true;
		}

		return ret;
	}

	/* Return uri represented document file real local path.*/
	private String getImageRealPath(ContentResolver contentResolver, Uri uri, String whereClause) {
		String ret = "";

		// Query the uri with condition.
		Cursor cursor = contentResolver.query(uri, null, whereClause, null, null);

		if (cursor != null) {
			boolean moveToFirst = cursor.moveToFirst();
			if (moveToFirst) {

				// Get columns name.
				String columnName = MediaStore.Images.Media.DATA;

				if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {

					columnName = MediaStore.Images.Media.DATA;
				} else if (uri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) {

					columnName = MediaStore.Audio.Media.DATA;
				} else if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {

					columnName = MediaStore.Video.Media.DATA;
				}

				// Get column index.
				int imageColumnIndex = cursor.getColumnIndex(columnName);

				// Get column value which is the uri related file local path.
				ret = cursor.getString(imageColumnIndex);
			}
			cursor.close();
		}

		return ret;
	}


	/**
	 * Pairs a SoftwareVersion built from a USB file's metadata with that file, so the USB flash
	 * needs no web check.
	 */
	private class UsbFlashInfo	{
		SoftwareVersion softwareVersion;
		FileUtils.RpakFileInfo target;
	}

	
	/**
	 * Shows one button row by priority: a matching USB file first, then a version found by the web
	 * check, and otherwise the cached row. Every flash button is disabled while cbManager reports
	 * a flash in progress, so a second flash cannot start.
	 */
	private void showQcStatus() {

		flashButtonRow.setVisibility(View.GONE);
		cachedFlashButtonRow.setVisibility(View.GONE);
		usbFlashButtonRow.setVisibility(View.GONE);
	
		// A matching USB file takes precedence even when the web check found a version.
		UsbFlashInfo usbFlashInfo = getTargetUsbFlashVersion();
		if (usbFlashInfo!= null) {
			if (usbFlashInfo.softwareVersion!=null) {

				usbFlashButtonRow.setVisibility(View.VISIBLE);
				SoftwareVersion foundUsbFlashVersion = usbFlashInfo.softwareVersion;
				
				infoRow.setVisibility(View.VISIBLE);
				versionRow.setVisibility(View.VISIBLE);
				
				String fwPartno = foundUsbFlashVersion.getFwPartno();
				if (fwPartno != null) itemInfo.setText(fwPartno);
				
				versionInfo.setText(ScUtils.getFormattedVersionString(foundUsbFlashVersion));

				// Disable button if flash is in progress.
				flashButton4.setEnabled(!cbManager.isFlashActive());
			}
		} // usbFlashButtonRow
		
		else if (shouldEnableFlash()) {
			flashButtonRow.setVisibility(View.VISIBLE);

			// Disable button if flash is in progress.
			flashButton.setEnabled(!cbManager.isFlashActive());
			flashButton2.setEnabled(!cbManager.isFlashActive());

			if (foundSoftwareVersion != null) {
				versionRow.setVisibility(View.VISIBLE);
				versionInfo.setText(ScUtils.getFormattedVersionString(foundSoftwareVersion));
			} else {
				versionRow.setVisibility(View.GONE);
			}

		}
		else {
			// The cached row is shown whenever the other two cases fail. Its details and button
			// state are updated only when a cached path and version both exist.
			cachedFlashButtonRow.setVisibility(View.VISIBLE);

			CachedFlashRequest request = AppPrefs.getCachedFlashRequest(equipmentType);
			if (request.getRealPath() != null && request.getSoftwareVersion() != null) {
				// Disable button if flash is in progress.
				flashButton3.setEnabled(!cbManager.isFlashActive());

				infoRow.setVisibility(View.VISIBLE);
				versionRow.setVisibility(View.VISIBLE);

				String fwPartno = request.getSoftwareVersion().getFwPartno();
				if (fwPartno != null) itemInfo.setText(fwPartno);

				versionInfo.setText(ScUtils.getFormattedVersionString(request.getSoftwareVersion()));
			}
		} // cachedFlashButtonRow

	}

	@Override
	public void onTaskCompleted(Object param) {
		if (param != null) {
			if (param.getClass().equals(FirmwareCheckResponse.class)) {
				if (alertDialog1 != null) alertDialog1.dismiss();
				if (alertDialog2 != null) alertDialog2.dismiss();

				FirmwareCheckResponse firmwareCheckResponse = (FirmwareCheckResponse) param;
				String action = firmwareCheckResponse.getAction();
				if (action != null) {
					switch (action) {
					case "com.renviren.datalogger6.content.CCM_UPDATE_AVAILABLE":
					case "com.renviren.datalogger6.content.VCM_UPDATE_AVAILABLE":
						SoftwareVersion swVersion = firmwareCheckResponse.getSoftwareVersion();
						boolean success = firmwareCheckResponse.isSuccess();
						if (swVersion != null && success) {
							foundSoftwareVersion = swVersion;
							// The version is also pushed to cbManager, so its later flash and
							// config calls see the same data.
							cbManager.setFoundSoftwareVersion(foundSoftwareVersion);
						}
						break;
					case "com.renviren.datalogger6.content.CCM_UPDATE_NOT_AVAILABLE":
					case "com.renviren.datalogger6.content.VCM_UPDATE_NOT_AVAILABLE":
					case "com.renviren.datalogger6.content.UPDATE_NOT_AVAILABLE":
						showDialogOk(R.string.ecu_firmware_update_not_successful, "Firmware update is not available.  Please try again.");
						break;
					case "com.renviren.datalogger6.content.CCM_UPDATE_EXCEPTION":
					case "com.renviren.datalogger6.content.VCM_UPDATE_EXCEPTION":
					case "com.renviren.datalogger6.content.ECU_UPDATE_EXCEPTION":
						showDialogOk(R.string.ecu_firmware_update_not_successful, "Could not find firmware.  Please try again.");
						break;
					default:
						break;
					}
				}
				showQcStatus();
			}
		}
	}

	@Override
	public void vaultIntentReceived(Context context, Intent intent) {
		showQcStatus();
	}

	@Override
	public void downloadIntentReceived(Context context, Intent intent) {
		if (alertDialog1 != null) alertDialog1.dismiss();
		if (alertDialog2 != null) alertDialog2.dismiss();

		String action = intent.getAction();
		long enqueued = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (downloadReference == enqueued) {
			if (action != null) {
				switch (action) {
				case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
					// All four buttons are disabled at once, so no second flash can be started
					// while this one begins.
					flashButton.setEnabled(false);
					flashButton2.setEnabled(false);
					flashButton3.setEnabled(false);
					flashButton4.setEnabled(false);
					Uri downloadedFile = downloadManager.getUriForDownloadedFile(downloadReference);
					String realPath = getUriRealPathAboveKitkat(this, downloadedFile);
					// The request is cached only when DownloadManager returned a Uri. This lets
					// flashButton3 reflash the same file later without downloading again.
					if (downloadedFile != null) AppPrefs.cacheFlashRequest(realPath, foundSoftwareVersion, controllerSerial, equipmentSerial, equipmentType);
					cbManager.initiateEcuFlash(realPath, foundSoftwareVersion, controllerSerial, equipmentSerial);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Uses the controller and equipment serials saved with the cached request rather than the ones
	 * this screen was opened with.
	 */
	private void initiateCachedFlashRequest() {
		CachedFlashRequest request = AppPrefs.getCachedFlashRequest(equipmentType);
		if (request.getRealPath() != null && request.getSoftwareVersion() != null) {
			cbManager.initiateEcuFlash(request.getRealPath(), request.getSoftwareVersion(), request.getControllerSerial(), request.getEquipmentSerial());
		}
	}

	/**
	 * Builds flash data from the rpak files on the USB drive. It returns null when no drive is
	 * mounted, no files are found, or none has the type letter for equipmentType ("C" for CCM, "V"
	 * for VCM). Major, minor and part number come from the file. The model code comes from
	 * getEcuModelCode, sensor data from cbManager, and the user id from AppPrefs.
	 */
	private UsbFlashInfo getTargetUsbFlashVersion() {
		UsbFlashInfo usbFlashInfo = null;

		FileSystem fileSystem = FileUtils.getMSMUsbFileSystem();
		if (fileSystem != null) {
			List<FileUtils.RpakFileInfo> flashVersions = FileUtils.getRpakFiles(fileSystem);
			if (!ScUtils.isEmpty(flashVersions)) {
				if (!ScUtils.isEmpty(flashVersions)) {
					FileUtils.RpakFileInfo target = null;
					// The loop does not stop early, so when several files match, the last one in
					// list order is used.
					for (FileUtils.RpakFileInfo flashVersion : flashVersions) {
						if ((flashVersion.type.equals("C") && equipmentType == UpdateWebService.CCM_TYPE)
								|| (flashVersion.type.equals("V") && equipmentType == UpdateWebService.VCM_TYPE)) {
							target = flashVersion;
						}
					}
					if (target != null) {
						Integer modelCode = getEcuModelCode(equipmentType, dlFusionMachineId);

						SoftwareVersion version = new SoftwareVersion();
						version.setEcuMajor(target.major);
						version.setEcuMinor(target.minor);
						version.setModelCode(modelCode);
						version.setFwPartno(target.fwPartno);
						version.setEcuType(equipmentType);
						if (cbManager != null) {
							version.setSensorSerialNumber(cbManager.getStrSensorSerialNumber());
							version.setSensorCalibrationDate(cbManager.getStrCalibrationDateStamp());
						}
						version.setUserId(AppPrefs.getVaultUserId());

						usbFlashInfo = new UsbFlashInfo();
						usbFlashInfo.softwareVersion = version;
						usbFlashInfo.target = target;
					}
				}
			}
		}

		return usbFlashInfo;
	}

	/**
	 * Copies the chosen USB file into the app's external downloads directory under the same name,
	 * creating it first if absent, and flashes from that copy. A failed copy is raised as an
	 * IOException so the user sees the retry dialog.
	 */
	private void initiateUsbFlashRequest() {
		UsbFlashInfo usbFlashInfo = getTargetUsbFlashVersion();
		if (usbFlashInfo != null && usbFlashInfo.target != null) {
			FileUtils.RpakFileInfo target = usbFlashInfo.target;

			try {
				File newFile = new File(App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), target.file.getName());
				if (!newFile.exists()) {
					newFile.createNewFile();
				}

				if (!FileUtils.copyFile(target.file,
						newFile)) {
					throw new IOException("Could not copy " + target.file.getName());
				}
				if (newFile.exists()) {
					cbManager.initiateEcuFlash(newFile.getPath(), usbFlashInfo.softwareVersion, controllerSerial, equipmentSerial);
				}
			} catch (IOException e) {
				e.printStackTrace();
				showDialogOk(R.string.ecu_firmware_update_not_successful, "Could not copy firmware from USB.  Please try again.");
			}
		}
	}
}
