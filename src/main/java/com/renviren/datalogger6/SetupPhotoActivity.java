/*
 * Shows the photos stored for the current setup in a grid and lets the user add more with the
 * camera before moving on to the ambient conditions screen. Each camera result is decoded, saved
 * as a JointSetupPhoto with no joint id, and then the grid is rebuilt from
 * JointSetupPhotoService.listAllUnassociated(). The grid is also rebuilt on every resume, so it
 * reflects changes made after leaving this screen. Tapping a grid cell opens
 * JointPhotoEditActivity for that photo.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.renviren.datalogger6.model.AnnotatedImage;
import com.renviren.datalogger6.model.data.dao.JointSetupPhoto;
import com.renviren.datalogger6.model.data.service.JointSetupPhotoService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.PhotoUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SetupPhotoActivity extends BasePhotoActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ArrayList<AnnotatedImage> listOfImages;

	/**
	 * Formats the capture time that becomes each new photo's description text.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

	protected ImageButton captureBtn = null;

	private GridView gridView;

	/**
	 * onCreateInternal() is called only when the activity is first created.
	 * 
	 * Initialize the activity
	 */
	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_setup_photo);

		titleView.setText(R.string.setup_photos);
		subtitleView.setText(R.string.tap_photos_annotate_delete);
		buttonLeft.setText(R.string.back);
		buttonRight.setText(R.string.next);
		buttonRight.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.photoGridView);

		captureBtn = (ImageButton) findViewById(R.id.buttonCamera);
		if (captureBtn != null) {
			captureBtn.setOnClickListener(this);
		}
	}

	// onResume() is called each time the activity is in view.
	@Override
	public void onResumeInternal() {

		listOfImages = null;
		// retrieveCapturedImages returns an empty list rather than null, so the adapter and click
		// listener are set up again on every resume.
		listOfImages = retrieveCapturedImages();

		if (listOfImages != null) {

			AnnotatedGridAdapter adapter = new AnnotatedGridAdapter(SetupPhotoActivity.this, R.layout.annotated_image,
					listOfImages);

			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(SetupPhotoActivity.this);
		}
		super.onResumeInternal();
	}

	// Called when a view has been clicked or pressed.
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.buttonCamera) {
			super.onCameraCapture(view);
		} else if (view.getId() == buttonRight.getId()) {
			Boolean requireSetupPhotos = AppPrefs.getRequireSetupPhotos();
			if (isHighlandElectrofusion) {
				requireSetupPhotos = true;
			}
			// Photos are required when the preference asks for them or when
			// isHighlandElectrofusion is set. In that case an empty list shows the dialog and
			// blocks the move to the next screen.
			if (requireSetupPhotos && ScUtils.isEmpty(listOfImages)) {
				showDialogOk(R.string.please_add_photo, R.string.setup_photos_required);
			} else {
				Intent intent = new Intent(SetupPhotoActivity.this, AmbientConditionsActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			}
		}
	}

	/*
	 * Stores a newly captured camera photo as an unassociated setup photo.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// make sure the request was successful
		if (resultCode == RESULT_OK && requestCode == CAMERA_CAPTURE) {

			// Decodes the file at photoURI with the arguments 1280, 1024 and 80. A null or empty
			// result stores nothing and leaves the grid as it is.
			byte[] bitmap = PhotoUtils.decodeSampledBitmapFromFile(getApplicationContext(), photoURI, 1280,
					1024, 80);
			if (bitmap != null && bitmap.length > 0) {

				JointSetupPhoto photo = new JointSetupPhoto();
				photo.setImage(bitmap);
				// The same millisecond value is used for both the description and the create time,
				// so the two always agree.
				Long timeInMillis = Calendar.getInstance().getTimeInMillis();
				photo.setDescription(dateFormat.format(timeInMillis));
				// A null joint id keeps the photo among the unassociated ones that
				// retrieveCapturedImages lists, so the new photo shows up in the reload below.
				photo.setJointId(null);
				photo.setCreateTime(timeInMillis);

				JointSetupPhotoService.save(photo);

				listOfImages = null;
				listOfImages = retrieveCapturedImages();

				// Only the adapter is replaced here, because onResumeInternal has already attached
				// the item click listener.
				if (listOfImages != null) {
					AnnotatedGridAdapter adapter = new AnnotatedGridAdapter(SetupPhotoActivity.this,
							R.layout.annotated_image, listOfImages);

					gridView.setAdapter(adapter);
				}
			}
		}
	}

	/**
	 * Retrieve any previously captured images captured during current setup.
	 * 
	 * @return ArrayList<AnnotatedImage> list of photos taken for current
	 *         JointSetup
	 */
	private ArrayList<AnnotatedImage> retrieveCapturedImages() {

		ArrayList<AnnotatedImage> imageList = new ArrayList<AnnotatedImage>();

		List<JointSetupPhoto> results = JointSetupPhotoService.listAllUnassociated();
		if (!ScUtils.isEmpty(results)) {
			for (JointSetupPhoto result : results) {
				AnnotatedImage imageRow = new AnnotatedImage(result, false);
				imageList.add(imageRow);
			}
		}
		return imageList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object holder = view.getTag();
		if (holder != null && AnnotatedGridAdapter.RecordHolder.class.isInstance(holder)) {

			String hiddenTagInfo = (String) ((AnnotatedGridAdapter.RecordHolder) holder).hiddenText.getText();
			if (ScUtils.isNonBlank(hiddenTagInfo)) {
				try {
					// The hidden text holds parentId + ":" + parentClass.
					String parentId = hiddenTagInfo.substring(0, hiddenTagInfo.indexOf(":"));
					String parentClass = hiddenTagInfo.substring(hiddenTagInfo.indexOf(":") + 1);

					if (ScUtils.isNonBlank(parentId) && ScUtils.isNonBlank(parentClass)) {
						Intent intent = new Intent(SetupPhotoActivity.this, JointPhotoEditActivity.class);
						intent.setAction(Intent.ACTION_VIEW);
						intent.putExtra("parentClass", parentClass);
						intent.putExtra("parentId", Integer.valueOf(parentId));
						startActivity(intent);
					}
				} catch (Exception ex) {
					// ignore malformed tag text
				}
			}
		}
	}

}
