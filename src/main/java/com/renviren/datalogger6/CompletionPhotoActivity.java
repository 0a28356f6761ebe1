/*
 * Lists, captures and opens completion photos for one joint report. onCreateInternal loads the
 * report named by the "jointReportId" extra and finishes if none is found; an ACTION_EDIT launch
 * hides the Next button. The camera button reuses the base class capture intent. On a successful
 * result, the image at photoURI is turned into bytes by PhotoUtils, stored as a
 * JointCompletionPhoto linked to the report, the report is flagged and saved, and the grid is
 * rebuilt from the database. Tapping a grid cell parses that cell's hidden text to open
 * JointPhotoEditActivity. Next enforces the required-photo setting, then moves on to the report
 * view or back to the main screen.
 */
package com.renviren.datalogger6;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renviren.datalogger6.model.AnnotatedImage;
import com.renviren.datalogger6.model.data.dao.JointCompletionPhoto;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.service.JointCompletionPhotoService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.PhotoUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CompletionPhotoActivity extends BasePhotoActivity
				implements View.OnClickListener, AdapterView.OnItemClickListener {

	/* ********************************************************************** */
	/*                         Instance Variables                             */
	/* ********************************************************************** */
	private DateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss z" );

	protected ImageButton captureBtn = null;
	private GridView gridView;
	/**
	 * Also checked by Next for the required-photo rule; after any reload it is a list, possibly
	 * empty, and never null.
	 */
	private ArrayList<AnnotatedImage> listOfImages;

	/**
	 * Null only when the extra is missing or no report was found, in which case the activity
	 * finishes.
	 */
	private JointReport jointReport = null;

	/* ********************************************************************** */
	/*                         Override Methods                               */
	/* ********************************************************************** */

	@Override
	protected void onCreateInternal( Bundle savedInstanceState ) {
		super.onCreateInternal( savedInstanceState );

		setContentView( R.layout.activity_completion_photo );

		//wire up controls
		titleView.setText( R.string.completion_photos);
		subtitleView.setText( R.string.tap_photos_annotate );
		buttonLeft.setText(R.string.back);
		// In edit mode the right button is hidden and gets no listener, so the Next branch of
		// onClick cannot be reached.
		if( Intent.ACTION_EDIT.equals( getIntent().getAction() ) ) {
			buttonRight.setText( "" );
			buttonRight.setVisibility( View.GONE );
		} else {
			buttonRight.setText( R.string.next );
			buttonRight.setOnClickListener( this );
		}

		gridView = findViewById( R.id.photoGridView);

		captureBtn = findViewById( R.id.buttonCamera );
		if(captureBtn != null) {
			captureBtn.setOnClickListener( this );
		}

		// With the -1 default, a missing extra, zero or a negative id all fail the check and leave
		// jointReport null.
		Integer jointReportIdToUse = getIntent().getIntExtra( "jointReportId", -1 );
		if( jointReportIdToUse > 0 ) {
			jointReport = JointReportService.findById(jointReportIdToUse);
		}
		if( jointReport == null ) {
			finish();
		}
	}

	@Override
	public void onResumeInternal(){

		// retrieveCapturedImages always returns a list, so the adapter is set on every resume,
		// even when there are no photos.
		listOfImages = null;
		if( (listOfImages = retrieveCapturedImages()) != null ) {
			gridView.setAdapter( new AnnotatedGridAdapter( this, R.layout.annotated_image, listOfImages ) );
			gridView.setOnItemClickListener(this);
		}

		super.onResumeInternal();
	}

	/* ********************************************************************** */
	/*                     Activity Event Handlers                            */
	/* ********************************************************************** */
	@Override
	public void onClick( View view ) {
		if( view.getId() == captureBtn.getId() ) {
			if( jointReport != null && jointReport.getId() != null && jointReport.getId() > 0 ) {
				// The base method also checks the camera permission and the target file, and may
				// do nothing.
				super.onCameraCapture( view );
			} else {
				Toast toast = Toast.makeText( this, getString( R.string.report_not_found ), Toast.LENGTH_SHORT );
				toast.show();
			}

		} else if( view.getId() == buttonRight.getId() ) {
			// When photos are required and none exist, a dialog is shown and the screen stays
			// open.
			if( AppPrefs.getRequireCompletionPhotos() && ScUtils.isEmpty( listOfImages ) ) {
				showDialogOk( R.string.please_add_photo, R.string.completion_photos_required);
			}else if( AppPrefs.getReviewAfterFusion() && jointReport != null && jointReport.getId() != null && jointReport.getId() > 0) {
				// This screen stays on the back stack beneath the report view.
				Intent intent = new Intent( view.getContext(), JointReportActivity.class );
				intent.setAction( Intent.ACTION_VIEW );
				intent.putExtra( "jointReportId", jointReport.getId() );
				view.getContext().startActivity( intent );
			}else {
				// NEW_TASK with CLEAR_TASK empties the task, so Back from the main screen does not
				// come back here.
				Intent intent = new Intent( this, MainActivity.class );
				intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
				intent.setAction( Intent.ACTION_VIEW );
				startActivity( intent );
			}
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
		super.onActivityResult( requestCode, resultCode, intent );

		// A cancelled capture returns a code other than RESULT_OK and changes nothing.
		if (resultCode == RESULT_OK) {
			if( requestCode == CAMERA_CAPTURE ) {
				if( jointReport != null && jointReport.getId() != null && jointReport.getId() > 0 ) {
					// Reads the photo the camera wrote through the base class's photoURI; the
					// three numbers are passed to PhotoUtils as they stand.
					byte[] imageBytes = PhotoUtils
							.decodeSampledBitmapFromFile( this.getApplicationContext(), photoURI, 1280, 1024, 80 );

					// When decoding yields no bytes, nothing is saved and the grid is left
					// unchanged.
					if( imageBytes != null && imageBytes.length > 0 ) {
						Long timestamp = Calendar.getInstance().getTimeInMillis();
						// Passing true flags the report for resend, since it now has a new photo.
						saveJointPhoto( jointReport, imageBytes, timestamp, true );

						// Update image list view
						listOfImages = null;
						if( ( listOfImages = retrieveCapturedImages()) != null ) {
							gridView.setAdapter( new AnnotatedGridAdapter( this, R.layout.annotated_image, listOfImages ) );
						}
					}
				} else {
					Toast toast = Toast.makeText( this, getString( R.string.report_not_found ), Toast.LENGTH_SHORT );
					toast.show();
				}
			}
		}
	}

	/**
	 * Inserts one photo row tied to the report, then saves the report whether or not the flag was
	 * changed.
	 */
	private void saveJointPhoto( JointReport jointReport, byte[] imageBytes, Long milliSecs, boolean doResendVault ) {
		// Save newly captured image to database
		JointCompletionPhoto jointPhoto = new JointCompletionPhoto();
		jointPhoto.setImage(imageBytes);
		// The description is the capture time formatted with the pattern above: date, time and a
		// time-zone abbreviation.
		jointPhoto.setDescription(dateFormat.format(milliSecs));
		jointPhoto.setJointId(jointReport.getId());
		jointPhoto.setCreateTime(milliSecs);
		JointCompletionPhotoService.save(jointPhoto);

		// Flag the report for resending to the vault
		if( doResendVault ) {
			jointReport.setResendVaultFlag(Integer.valueOf(1));
		}
		JointReportService.save(jointReport);
	}

	/**
	 * Builds a fresh list on every call straight from the database; it is empty when there is no
	 * valid report or the report has no photos.
	 */
	private ArrayList<AnnotatedImage> retrieveCapturedImages() {
		ArrayList<AnnotatedImage> list = new ArrayList<>();

		if( jointReport != null && jointReport.getId() != null && jointReport.getId() > 0 ) {
			List<JointCompletionPhoto> listOfJointPhotos = JointCompletionPhotoService.list( jointReport.getId() );
			if( !ScUtils.isEmpty( listOfJointPhotos ) ) {
				for( Object record : listOfJointPhotos ) {
					// Each database record is wrapped as an AnnotatedImage to feed the grid
					// adapter.
					AnnotatedImage img = new AnnotatedImage( (JointCompletionPhoto) record, false );
					list.add( img );

				}
			}
		}
		return list;
	}

	@Override
	public void onItemClick( AdapterView<?> listView, View view, int position, long id ) {
		// Only cells whose tag is the adapter's RecordHolder are handled; other taps are ignored.
		Object tagObj = view.getTag();
		if( tagObj != null && AnnotatedGridAdapter.RecordHolder.class.isInstance( tagObj ) ) {
			AnnotatedGridAdapter.RecordHolder recordHolder = (AnnotatedGridAdapter.RecordHolder) tagObj;
			String hiddenData = (String) recordHolder.hiddenText.getText();
			if( ScUtils.isNonBlank( hiddenData ) ) {
				try {
					// Hidden text holds "parentId:parentClass"
					String parentId = hiddenData.substring( 0, hiddenData.indexOf(":") );
					String parentClass = hiddenData.substring( hiddenData.indexOf(":") + 1 );

					if( ScUtils.isNonBlank( parentId ) && ScUtils.isNonBlank(parentClass) ) {
						Intent imageIntent = new Intent( this, JointPhotoEditActivity.class );
						imageIntent.setAction(Intent.ACTION_VIEW);
						imageIntent.putExtra( "parentClass", parentClass );
						// Passed as an Integer extra, so the receiving screen has to read it as an
						// int.
						imageIntent.putExtra( "parentId", Integer.valueOf(parentId) );
						startActivity( imageIntent );

					}
				} catch( Exception exc ){}
			}
		}
	}
}
