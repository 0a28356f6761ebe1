/*
 * Builds a camera-capture intent that writes its photo into one reusable image file, exposed to
 * the camera app through a FileProvider content URI, and lets subclasses launch it. On a fresh
 * create, onCreateInternal gets the file from PhotoUtils and deletes any leftover copy or creates
 * its parent directories. On recreation it restores the same File that onSaveInstanceState stored.
 * It then derives photoURI, attaches it as the output extra with a write grant chosen by API
 * level, and requests the CAMERA permission if it is not held. Subclasses call onCameraCapture and
 * read the result from photoURI once CAMERA_CAPTURE comes back.
 */
package com.renviren.datalogger6;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.renviren.datalogger6.util.PhotoUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BasePhotoActivity extends BaseActivity {
    /**
     * Request code given to startActivityForResult; subclasses compare onActivityResult's
     * requestCode against it.
     */
    protected final int CAMERA_CAPTURE = 1976;
    /**
     * Request code for the runtime CAMERA permission request, kept apart from CAMERA_CAPTURE.
     */
    private static final int CAMERA_REQUEST_CODE = 127;

    /**
     * Bundle key under which photoFile is saved and later read back.
     */
    protected static final String EXTRA_FILENAME = "com.renviren.datalogger6.EXTRA_FILENAME";
    protected static final String FILENAME = "image.jpg";
    protected static final String AUTHORITY = "com.renviren.datalogger6.provider";

    /**
     * Stays null when no file could be made, and then the intent carries no output extra.
     */
    protected Uri photoURI = null;

    protected File photoFile = null;
    protected Intent captureIntent = null;

    /* ********************************************************************** */
    /*                         Override Methods                               */
    /* ********************************************************************** */
    @Override
    protected void onCreateInternal( Bundle savedInstanceState ) {
        super.onCreateInternal( savedInstanceState );

        // Rebuilt on every create, including recreation, because the intent itself is not saved;
        // the extras and grants are added below.
        captureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );

        if (savedInstanceState == null) {
            try {
                // An IOException leaves photoFile null, so the URI steps are skipped and
                // onCameraCapture will not start the camera.
                photoFile = PhotoUtils.createImageFile( getApplicationContext(), FILENAME );
            } catch (IOException e) {
            }

            // Cleanup the old messy file if necessary
            if (photoFile != null) {
                // Removing the previous capture means whatever is read from this file later can
                // only come from the next capture.
                if (photoFile.exists()) {
                    photoFile.delete();
                } else {
                    // The camera app writes straight into this path, so its directory has to exist
                    // first.
                    photoFile.getParentFile().mkdirs();
                }
            }
        } else {
            // Reusing the saved File keeps the URI rebuilt below equal to the one the camera app
            // was already given.
            photoFile = (File) savedInstanceState.getSerializable(EXTRA_FILENAME);
        }

        if( photoFile != null ) {
            // The authority must match the app's declared FileProvider; getUriForFile throws
            // IllegalArgumentException for a file outside that provider's configured paths.
            photoURI = FileProvider.getUriForFile( this, AUTHORITY, photoFile );
        }

        if( photoURI != null ) {
            captureIntent.putExtra( MediaStore.EXTRA_OUTPUT, photoURI );

            // Grant the camera app write access to the output content URI
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                // From Lollipop on, the platform copies EXTRA_OUTPUT of an image-capture intent
                // into its ClipData, so the flag alone grants write access to the handling app.
                captureIntent.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
            }else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
                // On Jelly Bean up to Lollipop the URI has to be placed in ClipData by hand for
                // the grant flag to cover it.
                final ClipData clipData = ClipData.newUri( getContentResolver(), "A photo", photoURI );
                captureIntent.setClipData(clipData );
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
            }else { //pre-L devices
                // Before Jelly Bean, write access is granted explicitly to every package that can
                // answer the capture intent.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities( captureIntent, PackageManager.MATCH_DEFAULT_ONLY );
                for( ResolveInfo info : resInfoList ) {
                    grantUriPermission( info.activityInfo.packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
                }
            }
        }

        // Asked at create time, so the permission is normally already held when the capture button
        // is pressed.
        if (ContextCompat.checkSelfPermission( getBaseContext(), Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions( this, new String[]{ Manifest.permission.CAMERA }, CAMERA_REQUEST_CODE );
        }
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        // File is Serializable, so the same path comes back in onCreateInternal after recreation.
        outState.putSerializable( EXTRA_FILENAME, photoFile );
    }

    /**
     * Silently does nothing without the permission or without a file; if no app can handle the
     * capture intent, a toast is shown instead.
     */
    protected void onCameraCapture( View view ) {
        try {
            if (ContextCompat.checkSelfPermission( getBaseContext(), Manifest.permission.CAMERA ) == PackageManager.PERMISSION_GRANTED) {
                if( photoFile != null ) {
                    startActivityForResult( captureIntent, CAMERA_CAPTURE );
                }
            }
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText( this, getString(R.string.no_support_capture_images), Toast.LENGTH_SHORT );
            toast.show();
        }
    }



    /* ********************************************************************** */
    /*                     Activity Event Handlers                            */
    /* ********************************************************************** */

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String permissions[], @NonNull int[] grantResults ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }
}
