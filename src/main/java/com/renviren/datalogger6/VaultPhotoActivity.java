/*
 * Captures one completion photo for a vault report and sends it to the vault service. The
 * launching intent must carry a positive "vaultReportId", or the activity finishes at once. Each
 * resume asks the base class to start a camera capture. On a camera result the image is compressed
 * and uploaded, using a cached vault token or first requesting one with the stored credentials.
 * The upload delegate broadcasts VAULT_PIC_UPDATE and stores the photo locally against the
 * matching joint report, flagging that report for resending when the reply does not begin with the
 * report id.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.VaultSecurityToken;
import com.renviren.datalogger6.model.data.dao.JointCompletionPhoto;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.service.JointCompletionPhotoService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.VaultService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.PhotoUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VaultPhotoActivity extends com.renviren.datalogger6.BasePhotoActivity {

    /**
     * Built once per activity and used both for the upload timestamp and for the local photo
     * description, so the two strings always match; the pattern includes the time zone.
     */
    private DateFormat dateFormat;
    /**
     * Stays null unless the intent extra is positive; null or non-positive means there is no
     * report to attach photos to.
     */
    private Integer vaultReportId = null;

    /**
     * Broadcast action whose "photoResult" extra holds the server reply, or an empty string when
     * the capture was cancelled or the upload failed.
     */
    public static final String VAULT_PIC_UPDATE = "com.renviren.datalogger6.content.VAULT_PIC_UPDATE";

    public VaultPhotoActivity() {
        //create a datetime format with the desired output
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
    }

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_vault_photo);
        titleView.setText("");
        subtitleView.setText("");
        buttonLeft.setText(R.string.back);
        buttonRight.setText("");
        buttonRight.setVisibility(View.GONE);

        Intent intent = getIntent();
        // A missing extra yields -1; for example an extra of 0 or -1 leaves vaultReportId null and
        // triggers finish below.
        Integer vaultId = intent.getIntExtra("vaultReportId", -1);
        if (vaultId.intValue() > 0) {
            vaultReportId = vaultId;
        }

        if (vaultReportId == null || vaultReportId.intValue() <= 0) {
            finish();
        }
    }

    @Override
    public void onResumeInternal() {
        super.onResumeInternal();
        // Runs on every resume, so returning to this activity starts another capture rather than
        // showing a screen of its own.
        super.onCameraCapture(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (resultCode == Activity.RESULT_OK) {
            // Only the CAMERA_CAPTURE request is handled; any other OK result falls through to the
            // finish at the end.
            if (requestCode == CAMERA_CAPTURE) {
                // Make sure we have a valid saved jointId
                if (vaultReportId == null || vaultReportId.intValue() <= 0) {
                    Toast.makeText(this, getString(R.string.report_not_found),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Read the picture as binary data
                    final byte imageBytes[] = PhotoUtils.decodeSampledBitmapFromFile(
                            getApplicationContext(), photoURI, 1280, 1024, 80);

                    // A null or empty image skips both the upload and the local save, but the
                    // activity still finishes below.
                    if (imageBytes != null && imageBytes.length > 0) {
                        // Taken once, so the uploaded timestamp, the local description and the
                        // stored create time all come from the same instant.
                        final Long createTime = Calendar.getInstance().getTimeInMillis();

                        if (vaultReportId != null && vaultReportId.intValue() > 0) {
                            // Handles the upload reply. A reply starting with the report id digits
                            // counts as success (for id 42, "42 ..." passes), and any other reply
                            // or null counts as failure.
                            AsyncTaskDelegate addPhotoDelegate = new AsyncTaskDelegate() {
                                @Override
                                public void onTaskCompleted(Object result) {
                                    String responseText = (String) result;

                                    if (responseText != null && responseText.startsWith(vaultReportId.toString())) {
                                        try {
                                            Intent imageIntent = new Intent();
                                            imageIntent.setAction(VAULT_PIC_UPDATE);
                                            imageIntent.putExtra("photoResult", (String) result);
                                            // Broadcast errors are swallowed so that the local
                                            // save below still runs.
                                            App.getContext().sendBroadcast(imageIntent);
                                        } catch (Exception e) {
                                        }

                                        // Attempt to save the joint photo
                                        JointReport jReport = JointReportService.findByVaultId(vaultReportId);
                                        if (jReport != null) {
                                            // The upload succeeded, so the photo is stored locally
                                            // without setting the resend flag.
                                            saveJointPhoto(jReport, imageBytes, createTime, false);
                                        }
                                    } else {
                                        try {
                                            Intent imageIntent = new Intent();
                                            imageIntent.setAction(VAULT_PIC_UPDATE);
                                            imageIntent.putExtra("photoResult", "");
                                            App.getContext().sendBroadcast(imageIntent);
                                        } catch (Exception e) {
                                        }

                                        // Keep the photo locally and flag the report for resending
                                        JointReport jReport = JointReportService.findByVaultId(vaultReportId);
                                        if (jReport != null) {
                                            // The upload failed, so the photo is kept locally and
                                            // the report is marked for resending.
                                            saveJointPhoto(jReport, imageBytes, createTime, true);
                                        }
                                    }
                                }
                            };

                            // Only a result of exactly VaultSecurityToken continues; any other
                            // result ends the chain with no broadcast and no local save.
                            AsyncTaskDelegate tokenDelegate = new AsyncTaskDelegate() {
                                @Override
                                public void onTaskCompleted(Object result) {
                                    if (result.getClass().equals(VaultSecurityToken.class)) {
                                        VaultSecurityToken vst = (VaultSecurityToken) result;
                                        String token = vst.getToken();

                                        // The token is cached in preferences before the upload, so
                                        // later uploads skip the token request; a blank token
                                        // stops here silently.
                                        if (ScUtils.isNonBlank(token)) {
                                            // Save the Vault token in prefs
                                            AppPrefs.setVaultToken(token, vst.getUserId());

                                            // Send the photo to the vault
                                            new VaultService(addPhotoDelegate).addCompletionPhoto(
                                                    vaultReportId, imageBytes,
                                                    dateFormat.format(createTime), token);
                                        }
                                    }
                                }
                            };

                            // Any non-null cached token goes straight to the upload; only a
                            // missing token triggers the credential-based token request.
                            String token = AppPrefs.getVaultToken();
                            if (token == null) {
                                // Request a security token
                                new VaultService(tokenDelegate).requestSecurityToken(
                                        AppPrefs.getVaultUserName(), AppPrefs.getVaultPassword());
                            } else {
                                new VaultService(addPhotoDelegate).addCompletionPhoto(vaultReportId,
                                        imageBytes, dateFormat.format(createTime), token);
                            }
                        }
                    }
                }
            }
        } else {
            // A cancelled or failed capture broadcasts an empty result, so a listener shows "photo
            // not added".
            try {
                Intent imageIntent = new Intent();
                imageIntent.setAction(VAULT_PIC_UPDATE);
                imageIntent.putExtra("photoResult", "");
                App.getContext().sendBroadcast(imageIntent);
            } catch (Exception e) {
            }
        }

        // Every call ends here with RESULT_OK and finish, while any upload started above completes
        // later through the delegates, which hold imageBytes and createTime.
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Builds a JointCompletionPhoto linked to the joint report's id, with the formatted time as
     * its description, and saves it first. Only when retry is true does it then set the report's
     * resend flag to 1 and save the report.
     */
    private void saveJointPhoto(JointReport jReport, byte blob[], Long time, boolean retry) {
        // Prepare the photo for saving
        JointCompletionPhoto photo = new JointCompletionPhoto();
        photo.setImage(blob);
        photo.setDescription(dateFormat.format(time));
        photo.setJointId(jReport.getId());
        photo.setCreateTime(time);

        // Save the photo to the database
        JointCompletionPhotoService.save(photo);

        // Indicate that this report needs to be resent
        if (retry) {
            jReport.setResendVaultFlag(1);
            JointReportService.save(jReport);
        }
    }
}
