/*
 * Edits the annotation of one stored joint photo, either a setup photo or a completion photo,
 * chosen by the "parentClass" and "parentId" extras. onCreateInternal loads that record, shows its
 * image and description, and hides the delete button when the owning joint report has already been
 * sent to the vault. Tapping the annotation opens PhotoAnnotationEditActivity, whose result
 * replaces editedAnnotation; Save writes that text back after removing emoji and symbols, and for
 * a changed completion photo on a sent report it also sets the report's resend flag. Delete asks
 * for confirmation in a yes/no dialog before removing the record.
 */
package com.renviren.datalogger6;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renviren.datalogger6.model.data.dao.JointCompletionPhoto;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.dao.JointSetupPhoto;
import com.renviren.datalogger6.model.data.service.JointCompletionPhotoService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.JointSetupPhotoService;
import com.renviren.datalogger6.util.ScUtils;

public class JointPhotoEditActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * At most one of these two is non-null, because only one lookup branch in onCreateInternal
     * runs.
     */
    private JointSetupPhoto jointSetupPhoto = null;
    private JointCompletionPhoto jointCompletionPhoto = null;
    private TextView imageLocation;
    private TextView annotation;
    /**
     * A working copy of the annotation. It starts as the stored description and is replaced by
     * each OK result from the annotation editor; only Save writes it to the database.
     */
    private String editedAnnotation = null;
    private ImageView image;
    private Button deleteButton;
    /**
     * Id of the joint report that owns the photo. It stays 0 when no photo was loaded, which skips
     * the vault checks.
     */
    private Integer jointId = 0;

    /**
     * Request code used to match the annotation editor's result in onActivityResult.
     */
    static final int ANNOTATION_RESULT = 1;  // The request code

    @Override
    protected void onCreateInternal(Bundle savedInstanceState)
    {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_joint_photo_edit);

        Intent intent = getIntent();
        String parentClass = intent.getStringExtra("parentClass");
        // A missing id gives 0, which skips both lookups below. The class is matched with
        // contains, and the setup photo name is tested first.
        Integer parentId = intent.getIntExtra("parentId", 0);

        // Grab parent image object from the database depending on class name and parent ID.
        if (parentClass != null && parentClass.contains("JointSetupPhoto") && parentId > 0)
            jointSetupPhoto = JointSetupPhotoService.findById(parentId);
        else if (parentClass != null && parentClass.contains("JointCompletionPhoto") && parentId > 0)
            jointCompletionPhoto = JointCompletionPhotoService.findById(parentId);

        titleView.setText(R.string.edit_photo);
        subtitleView.setText(R.string.add_edit_photos);
        buttonLeft.setText(R.string.cancel);
        buttonRight.setText(R.string.save);
        buttonRight.setOnClickListener(this);

        imageLocation = (TextView)findViewById(R.id.imageLocation);
        if (imageLocation != null)
            imageLocation.setText("");

        annotation = (TextView)findViewById(R.id.annotation);
        if (annotation != null)
        {
            if (jointSetupPhoto != null)
                annotation.setText(jointSetupPhoto.getDescription());
            else if (jointCompletionPhoto != null)
                annotation.setText(jointCompletionPhoto.getDescription());

            // Seeds the working copy, so pressing Save without opening the editor writes the
            // current text back with only emoji and symbols removed.
            editedAnnotation = (String)annotation.getText();
            annotation.setOnClickListener(this);
        }

        Bitmap bitmap = null;

        // Decodes the stored bytes into a bitmap; if neither record was loaded, no image is shown.
        if (jointSetupPhoto != null)
            bitmap = BitmapFactory.decodeByteArray(jointSetupPhoto.getImage(), 0, jointSetupPhoto.getImage().length);
        else if (jointCompletionPhoto != null)
            bitmap = BitmapFactory.decodeByteArray(jointCompletionPhoto.getImage(), 0, jointCompletionPhoto.getImage().length);

        image = (ImageView)findViewById(R.id.image);

        if (image != null && bitmap != null)
            image.setImageBitmap(bitmap);

        deleteButton = (Button)findViewById(R.id.deleteButton);

        if (deleteButton != null)
        {
            deleteButton.setText(R.string.delete_photo);
            deleteButton.setOnClickListener(this);
        }

        jointId = 0;

        if (jointCompletionPhoto != null)
            jointId = jointCompletionPhoto.getJointId();
        else if (jointSetupPhoto != null)
            jointId = jointSetupPhoto.getJointId();

        if (jointId != null && jointId > 0)
        {
            JointReport jr = JointReportService.findById(jointId);

            // A positive vault-sent time marks a report that has already been sent. Deleting its
            // photos is then not offered, while editing the annotation still is.
            if (jr != null && jr.getVaultLastSent() != null && jr.getVaultLastSent() > 0)
            {
                // Fusion report has been sent to vault, cannot delete.
                deleteButton.setVisibility(View.GONE);
                deleteButton.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == buttonRight.getId())
        {
            // Setup photos are saved whether or not the text changed and never set the resend
            // flag; completion photos go through the change check below.
            if (jointSetupPhoto != null)
            {
                jointSetupPhoto.setDescription(ScUtils.removeEmojiAndSymbolFromString(editedAnnotation));
                JointSetupPhotoService.save(jointSetupPhoto);
            }
            else if (jointCompletionPhoto != null)
            {
                // The comparison is made after emoji removal, so an edit that only adds stripped
                // characters counts as no change. A null stored description always counts as
                // changed.
                String annotation = ScUtils.removeEmojiAndSymbolFromString(editedAnnotation);
                String originalAnnotation = jointCompletionPhoto.getDescription();

                // Only want to perform this operation if picture annotation has actually changed.
                if (originalAnnotation == null || !originalAnnotation.equals(annotation))
                {
                    jointCompletionPhoto.setDescription(annotation);
                    JointCompletionPhotoService.save(jointCompletionPhoto);

                    if (jointId != null && jointId > 0)
                    {
                        JointReport jr = JointReportService.findById(jointId);

                        // Only reports already sent to the vault get the resend flag; unsent
                        // reports are left untouched.
                        if (jr != null && jr.getVaultLastSent() != null && jr.getVaultLastSent() > 0)
                        {
                            // Update resend vault flag on joint report.
                            jr.setResendVaultFlag(1);
                            JointReportService.save(jr);
                        }
                    }
                }
            }

            // Reached whether or not anything changed, so the caller gets RESULT_OK for every
            // Save.
            setResult(RESULT_OK, null);
            finish();
        }
        else if (v.getId() == annotation.getId())
        {
            Intent intent = new Intent(this, PhotoAnnotationEditActivity.class);
            // Passes the working copy rather than the stored description, so repeated edits build
            // on the latest unsaved text.
            intent.putExtra("originalAnnotation", editedAnnotation);
            intent.setAction(Intent.ACTION_VIEW);
            startActivityForResult(intent, ANNOTATION_RESULT);
        }
        else if (v.getId() == deleteButton.getId())
            confirmDelete();
    }

    /**
     * Called from the dialog with true for Yes and false for No; No leaves the activity open and
     * unchanged.
     */
    public void onDeleteConfirmation(boolean delete)
    {
        if (delete)
        {
            if (jointSetupPhoto != null)
                JointSetupPhotoService.delete(jointSetupPhoto);
            else if (jointCompletionPhoto != null)
                JointCompletionPhotoService.delete(jointCompletionPhoto);

            // Finish activity.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled editor leaves the working copy as it was.
        if (requestCode == ANNOTATION_RESULT && resultCode == RESULT_OK)
        {
            editedAnnotation = data.getStringExtra("annotation");
            annotation.setText(editedAnnotation);
        }
    }

    private void confirmDelete()
    {
        // Dismisses the dialog and routes its Yes and No buttons to onDeleteConfirmation; any
        // other button is ignored.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        onDeleteConfirmation(true);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        onDeleteConfirmation(false);
                        break;
                }
            }
        };

        showDialogYesNo(R.string.confirm_delete_photo,R.string.confirm_delete_photo_message, dialogClickListener);
    }
}
