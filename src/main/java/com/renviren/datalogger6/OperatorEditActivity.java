package com.renviren.datalogger6;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renviren.datalogger6.model.data.dao.Operator;
import com.renviren.datalogger6.model.data.service.OperatorService;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.PhotoUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.io.ByteArrayOutputStream;

/**
 * Edits one Operator. ACTION_INSERT starts a blank one and ACTION_EDIT loads one by the parentId
 * extra. Any other action leaves operator null, so the activity finishes at once. Field values
 * come back from child screens and are written to the Operator only on save.
 */
@SuppressWarnings("ConstantConditions")
public class OperatorEditActivity extends BasePhotoActivity implements View.OnClickListener {
    /**
     * Request codes for the child editors. ID_RESULT and IDISSUER_RESULT are handled alike, since
     * both children return number and issuer.
     */
    static final int NAME_RESULT = 2;
    static final int ID_RESULT = 3;
    static final int IDISSUER_RESULT = 4;
    /**
     * imageCaptured is set only after a new photo decodes. Save re-encodes the button image only
     * then, so a stored image is left as is when no photo was taken.
     */
    boolean shouldFinishToParent = false, imageCaptured = false;
    private ImageButton buttonOperatorImage = null;
    private Button nameButton, idButton, idIssuerButton, deleteButton;
    private TextView nameText, idText, idIssuerText;
    private Operator operator;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_operator_edit);

        // our layout variables, grab references to these views
        buttonOperatorImage = findViewById(R.id.buttonOperatorImage);
        deleteButton = findViewById(R.id.deleteButton);

        // check incoming intent and action
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_INSERT.equals(action)) {
            // we're inserting a new Operator
            // check to see if extras have been set
            shouldFinishToParent = getIntent().getBooleanExtra("shouldFinishToParent", false);
            this.operator = new Operator();
            // Set activity title to create operator, and change subtitle
            titleView.setText(R.string.add_operator);
            subtitleView.setText(R.string.tap_add);
            // Lastly, hide delete button as we're creating a new operator
            if(deleteButton != null)
                deleteButton.setVisibility(View.GONE);
        } else if (Intent.ACTION_EDIT.equals(action)) {
            // we're editing an existing Operator
            Intent dataIntent = getIntent();
            // retrieve parent activity information from Intent
            String parentClass = dataIntent.getStringExtra("parentClass");
            // A missing parentId extra defaults to 0, which the > 0 check rejects, leaving
            // operator null.
            Integer parentId = dataIntent.getIntExtra("parentId", 0);
            // check to see if extras have been set
            shouldFinishToParent = getIntent().getBooleanExtra("shouldFinishToParent", false);
            // find data in database based on intent information
            if (parentClass != null && parentClass.contains("Operator") && parentId > 0) {
                // get operator from intent ID
                this.operator = OperatorService.findById(parentId);
            }
            // Set Operator Image
            if (operator != null && operator.getImage() != null && buttonOperatorImage != null) {
                Bitmap localPic = BitmapFactory.decodeByteArray(operator.getImage(), 0, operator.getImage().length);
                // A failed decode gives null, so the button keeps its layout image.
                if (localPic != null && localPic.getByteCount() > 0)
                    buttonOperatorImage.setImageBitmap(localPic);
            }
            // Set activity title to edit operator, and change subtitle
            titleView.setText(R.string.edit_operator);
            subtitleView.setText(R.string.tap_edit);
            if(deleteButton != null) {
                deleteButton.setText(R.string.delete_operator);
                deleteButton.setOnClickListener(this);
            }
        }

        // confirm our operator is initialized
        if (operator == null) {
            // Reached for an unknown action or an ID with no matching record. The return keeps the
            // rest of setup from using a null operator.
            finish();
            return;
        }

        if (buttonOperatorImage != null)
            buttonOperatorImage.setOnClickListener(this);

        // Set bottom nav button text
        buttonLeft.setText(R.string.cancel);
        buttonRight.setText(R.string.save);
        buttonRight.setOnClickListener(this);

        // set up references to our clickable text buttons
        nameButton = findViewById(R.id.nameButton);
        if (nameButton != null) {
            nameButton.setOnClickListener(this);
        }
        idButton = findViewById(R.id.idButton);
        if (idButton != null) {
            idButton.setOnClickListener(this);
        }
        idIssuerButton = findViewById(R.id.idIssuerButton);
        if (idIssuerButton != null)
            idIssuerButton.setOnClickListener(this);

        // Reference to our operator text views
        nameText = findViewById(R.id.nameText);
        idText = findViewById(R.id.idText);
        idIssuerText = findViewById(R.id.idIssuerText);
        // update view values
        nameText.setText(operator.getOperatorName());
        idText.setText(operator.getOperatorIdNumber());
        idIssuerText.setText(operator.getIdIssuer());
    }

    /**
     * Branches are tested in order, each against the ID of a stored view.
     */
    @Override
    public void onClick(View v) {

        // Start Name Activity
        if (v.getId() == nameButton.getId()) {

            // start the right action
            Intent tmpIntent = new Intent(this, OperatorNameActivity.class);
            tmpIntent.setAction(Intent.ACTION_VIEW);
            // include name from text view with intent
            tmpIntent.putExtra("operatorName", nameText.getText().toString());
            startActivityForResult(tmpIntent, NAME_RESULT);

        }
        // Start ID Activity
        else if (v.getId() == idButton.getId()) {

            // start the right action
            Intent tmpIntent = new Intent(this, OperatorIdActivity.class);
            tmpIntent.setAction(Intent.ACTION_VIEW);
            // include ID issuer and number from text views with intent
            tmpIntent.putExtra("operatorIdIssuer", idIssuerText.getText().toString());
            tmpIntent.putExtra("operatorIdNumber", idText.getText().toString());
            startActivityForResult(tmpIntent, ID_RESULT);

        }
        // Start ID Issuer Activity
        else if (v.getId() == idIssuerButton.getId()) {

            // start the right action
            Intent tmpIntent = new Intent(this, OperatorIssuerActivity.class);
            tmpIntent.setAction(Intent.ACTION_VIEW);
            // include ID issuer and number from text views with intent
            tmpIntent.putExtra("operatorIdIssuer", idIssuerText.getText().toString());
            tmpIntent.putExtra("operatorIdNumber", idText.getText().toString());
            startActivityForResult(tmpIntent, IDISSUER_RESULT);

        }
        // Attempt to Delete Operator
        else if (v.getId() == deleteButton.getId()) {
            confirmDelete();

        }
        // Attempt to Take Operator Picture
        else if (v.getId() == buttonOperatorImage.getId()) {
            // Camera capture operation
            super.onCameraCapture(v);

        }
        // Save Operator and Return Operator ID to caller
        else if (v.getId() == buttonRight.getId()) {

            // confirm we have an operator name
            if (ScUtils.isNonBlank(ScUtils.removeEmojiAndSymbolFromString(nameText.getText().toString()))) {

                // Get operator identification info as string, strip unaccepted characters
                String noe_id_number = ScUtils.removeEmojiAndSymbolFromString(idText.getText().toString());
                // All three fields are cleaned the same way, so the issuer comparison and
                // verification run on cleaned values.
                String noe_id_name = ScUtils.removeEmojiAndSymbolFromString(nameText.getText().toString());
                String noe_id_issuer = ScUtils.removeEmojiAndSymbolFromString(idIssuerText.getText().toString());

                // verify the ID for renviren id issuer
                if (noe_id_issuer.equals(getString(R.string.renvirenIdIssuer)) && !AppUtils.verifyRenvirenId(noe_id_number)) {
                    // if the ID doesn't verify show in dialog and return
                    showDialogOk(R.string.confirm_renviren_id, R.string.confirm_renviren_id_message);
                    // The operator is left unchanged, so the user can correct the ID and save
                    // again.
                    return;
                }

                // update object values
                operator.setOperatorName(noe_id_name);
                operator.setOperatorIdNumber(noe_id_number);
                operator.setIdIssuer(noe_id_issuer);

                // update localPicture if present in UI
                if (imageCaptured) {
                    // The drawable is a BitmapDrawable here because imageCaptured is only set
                    // right after setImageBitmap.
                    Bitmap localPic = ((BitmapDrawable) buttonOperatorImage.getDrawable()).getBitmap();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    localPic.compress(Bitmap.CompressFormat.JPEG, 100, baos); // maximum JPEG quality
                    byte[] data = baos.toByteArray();
                    // set Operator image as byte array
                    operator.setImage(data);
                }

                int operatorId_return = OperatorService.save(operator);
                Intent dataIntent = new Intent();
                // A negative return is treated as a failed save, so operid is left out of the
                // result.
                if (operatorId_return >= 0)
                    dataIntent.putExtra("operid", operatorId_return);

                // Echoed back so the caller can decide whether to close as well.
                dataIntent.putExtra("shouldFinishToParent", shouldFinishToParent);
                setResult(Activity.RESULT_OK, dataIntent);
                finish();

            } else {
                showDialogOk(R.string.please_enter_operator_name, R.string.please_enter_operator_name_message);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == NAME_RESULT) {

                String opertor_name = data.getStringExtra("operatorName");
                nameText.setText(opertor_name);

            } else if (requestCode == ID_RESULT || requestCode == IDISSUER_RESULT) {
                // Both the ID and issuer screens return these two extras. Each is applied only
                // when present, so a missing one keeps the current text.
                String idNumber = data.getStringExtra("operatorIdNumber");
                if (idNumber != null) {
                    idText.setText(idNumber);
                }
                String idIssuer = data.getStringExtra("operatorIdIssuer");
                if (idIssuer != null) {
                    idIssuerText.setText(idIssuer);
                }

            } else if (requestCode == CAMERA_CAPTURE) {

                if (buttonOperatorImage != null) {
                    // loads a downsized copy of the captured photo during the decode operation
                    byte[] imageBytes = PhotoUtils.decodeSampledBitmapFromFile(getApplicationContext(), photoURI, 600, 480, 80);

                    // make sure this actually succeeded and didn't fail
                    if (imageBytes != null && imageBytes.length > 0) {
                        // this is our valid image, so show it on the button
                        Bitmap localPic = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        buttonOperatorImage.setImageBitmap(localPic);
                        // Marks the button image as new so save writes it to the operator.
                        imageCaptured = true;
                    }
                }
            }
        }
    }

    /**
     * Show Dialog to Confirm User will delete this operator
     */
    private void confirmDelete() {
        showDialogYesNo(R.string.confirm_delete_operator, R.string.confirm_delete_operator_message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    // Only the positive button deletes. Any other button value is ignored.
                    case DialogInterface.BUTTON_POSITIVE:
                        // user clicked yes so dismiss dialog and delete
                        dialog.dismiss();
                        onDeleteConfirmation(true);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        onDeleteConfirmation(false);
                        break;
                }
            }
        });
    }

    /**
     * Deletes and finishes without setResult, so the caller gets the default RESULT_CANCELED. A
     * false confirmation keeps this screen open.
     */
    public void onDeleteConfirmation(boolean confirmation) {
        if (confirmation) {
            if (operator != null)
                OperatorService.delete(operator);
            // close activity
            finish();
        }
    }
}
