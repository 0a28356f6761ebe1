/*
 * Lets the user add a new saved machine or edit or delete an existing one, keeping edits in
 * on-screen text fields until Save copies them onto the MyMachine record and stores it. The
 * launching intent's action picks the mode, and a model chosen from the fusion machine list
 * becomes selectedFusionMachine. That choice decides which field groups are shown (tepa for id
 * 1000, serial and date for EF models, address for highland EF models) and what Save checks. Each
 * field is edited in its own child activity, started with a request code from the constants below
 * and read back in onActivityResult. Android runs onActivityResult before onResume, and
 * onResumeInternal then redoes the layout for the current choice.
 */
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.genx.DuplicateIseriesMachineException;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.service.FusionMachineService;
import com.renviren.datalogger6.model.data.service.MyMachineService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.PhotoUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

public class MyMachineEditActivity extends BasePhotoActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult. onActivityResult tells the returning child
     * activity apart by matching these values in an if/else chain, so each field's code must
     * select the intended branch.
     */
    final static int MODEL_RESULT       = 2;
    final static int NAME_RESULT        = 3;
    final static int CARRIAGE_RESULT    = 4;
    final static int VEHICLE_RESULT     = 5;
    final static int MACHINEID_RESULT   = 6;
    final static int HEATPLATEID_RESULT = 7;
    final static int PYROMETERID_RESULT = 8;
    final static int TEPA_RESULT        = 9;
    final static int UNLISTED_RESULT    = 9;
    final static int EF_SERIAL_RESULT  = 11;
    final static int EF_DATE_RESULT  = 12;
    final static int EF_ADDRESS_RESULT  = 13;
    
    /**
     * Sent back in the result intent on save. It defaults to false when adding and true when
     * editing, unless the launching intent supplies its own value.
     */
    boolean shouldFinishToParent = false;
    
    /**
     * Set only after a camera photo has been decoded into the image button. Save re-encodes the
     * button's bitmap only then, so an unchanged photo keeps the stored image bytes.
     */
    boolean imageCaptured = false;
    
    /**
     * Either a new unsaved record (insert) or the record loaded by id (edit). Its fields are
     * written only in the save branch of onClick, so cancelling leaves it unchanged.
     */
    private MyMachine myMachine;
    
    /**
     * The model currently chosen. It is set on load, from the model picker result, or from the
     * detected machine prompt. A null value blocks saving and hides the tepa and EF groups.
     */
    private FusionMachine selectedFusionMachine;
    
    private ImageButton buttonMyMachineImage = null;
    
    private Button modelButton = null;
    private TextView modelText = null;
    private Button nameButton = null;
    private TextView nameText = null;
    private Button carriageButton = null;
    private TextView carriageText = null;
    private Button vehicleButton = null;
    private TextView vehicleText = null;
    private Button efSerialButton = null;
    private TextView efSerialText = null;
    private Button efDateButton = null;
    private TextView efDateText = null;
    private Button tepaButton = null;
    private TextView tepaText = null;
    private TextView tepaUnit = null;
    private Button deleteButton = null;
    
    /**
     * Formats tepa values with at least one and at most two decimals, for example 12.5 gives
     * "12.5", 3 gives "3.0" and 7.256 gives "7.26".
     */
    private DecimalFormat tepaFormat = new DecimalFormat("####.0#");

    // ugsi only setting fields
    private Button machineIdButton = null;
    private TextView machineIdText = null;
    private Button heatPlateIdButton = null;
    private TextView heatPlateIdText = null;
    private Button pyrometerIdButton = null;
    private TextView pyrometerIdText = null;

    private LinearLayout carriageLayout = null;
    private LinearLayout vehicleLayout = null;
    private LinearLayout machineIdLayout = null;
    private LinearLayout heatPlateIdLayout = null;
    private LinearLayout pyrometerIdLayout = null;
    private LinearLayout tepaLayout = null;
    private LinearLayout efSerialLayout = null;
    private LinearLayout efDateLayout = null;
    private LinearLayout efAddressLayout = null;
    private Button efAddressButton = null;
    private TextView efAddressText = null;
    private TextView efAddressTextPrompt = null;

    /**
     * True only for ACTION_INSERT. It gates the detected machine prompt in onResumeInternal.
     */
    private boolean isAdding = false;

    /**
     * Set before the detected machine dialog is shown, so returning from a child activity (which
     * calls onResume again) does not show the prompt a second time.
     */
    private boolean initPromptShown = false;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {

        // The base class call must run first because titleView, subtitleView, buttonLeft and
        // buttonRight, used below, come from it.
        super.onCreateInternal(savedInstanceState);
        this.setContentView(R.layout.activity_my_machine_edit);

        buttonMyMachineImage = (ImageButton) findViewById(R.id.buttonMyMachineImage);


        deleteButton = (Button) findViewById(R.id.deleteButton);
        
        // Insert starts from an empty record and hides delete. Edit loads by id. Any other action
        // leaves myMachine null, and the activity closes below.
        if (Intent.ACTION_INSERT.equals(getIntent().getAction())) {
            isAdding = true;
            // load parameters
            shouldFinishToParent = getIntent().getBooleanExtra("shouldFinishToParent", false);
            
            // Unsaved until the save branch calls MyMachineService.save, which returns the id put
            // into the result.
            myMachine = new MyMachine();
            titleView.setText(R.string.add_machine);
            subtitleView.setText(R.string.tap_add);
            
            if (deleteButton != null) {
                deleteButton.setVisibility(View.GONE);
            }
            
        } else if (Intent.ACTION_EDIT.equals(getIntent().getAction())) {
            Intent intent = getIntent();
            String parentClassname = intent.getStringExtra("parentClass");
            Integer parentId = intent.getIntExtra("parentId", 0);
            // load parameters
            shouldFinishToParent = getIntent().getBooleanExtra("shouldFinishToParent", true);
            
            // The record is loaded only when the parent class name contains one of the two names
            // and the id is positive. Otherwise myMachine stays null and the activity finishes at
            // the null check below.
            if (parentClassname != null &&
                    (parentClassname.contains("MyMachine") || parentClassname.contains("IseriesMachine")) && 
                     parentId > 0) {
                myMachine = MyMachineService.findById(parentId);    
            }
            
            if (myMachine != null && myMachine.getImage() != null && buttonMyMachineImage != null) {
                Bitmap bitmapPhoto = BitmapFactory.decodeByteArray(myMachine.getImage(), 0, myMachine.getImage().length);
                // A decode that fails gives null, and a zero byte bitmap is skipped as well, so
                // the button keeps its layout image in those cases.
                if (bitmapPhoto != null && bitmapPhoto.getByteCount() > 0) {
                    buttonMyMachineImage.setImageBitmap(bitmapPhoto);    
                }                
            }
            
    		titleView.setText(R.string.edit_machine);
    		subtitleView.setText(R.string.tap_edit);
    		
    		if (deleteButton != null) {
    		    deleteButton.setText(R.string.delete_machine);
    		    deleteButton.setOnClickListener(this);
    		}
        }

        // Catches both a failed lookup and an intent action that is neither insert nor edit.
        // Returning here means no listeners or views below are bound.
        if (myMachine == null) {
            finish();
            return;
        }
        
        if (buttonMyMachineImage != null) {
            buttonMyMachineImage.setOnClickListener(this);
        }
        
        // The left button only gets a label here, and the right button's clicks are handled by the
        // save branch of onClick.
        buttonLeft.setText(R.string.cancel);
        buttonRight.setText(R.string.save);
        buttonRight.setOnClickListener(this);  
        
        modelButton = (Button) findViewById(R.id.modelButton);
        if (modelButton != null) {
            modelButton.setOnClickListener(this);
        }
        
        nameButton = (Button) findViewById(R.id.nameButton);
        if (nameButton != null) {
            nameButton.setOnClickListener(this);
        }
        
        tepaButton = (Button) findViewById(R.id.tepaButton);
        if (tepaButton != null) {
            tepaButton.setOnClickListener(this);
        }

        carriageButton = (Button) findViewById(R.id.carriageButton);
        if (carriageButton != null) {
            carriageButton.setOnClickListener(this);
        }
        
        vehicleButton = (Button) findViewById(R.id.vehicleButton);
        if (vehicleButton != null) {
            vehicleButton.setOnClickListener(this);
        }

        efSerialButton = (Button) findViewById(R.id.efSerialButton);
        if (efSerialButton != null) {
            efSerialButton.setOnClickListener(this);
        }

        efAddressButton = (Button) findViewById(R.id.efAddressButton);
        if (efAddressButton != null) {
            efAddressButton.setOnClickListener(this);
        }
        
        efDateButton = (Button) findViewById(R.id.efDateButton);
        if (efDateButton != null) {
            efDateButton.setOnClickListener(this);
        }

        machineIdButton = (Button) findViewById(R.id.machineIdButton);
        if (machineIdButton != null) {
            machineIdButton.setOnClickListener(this);
        }
        
        heatPlateIdButton = (Button) findViewById(R.id.heatPlateIdButton);
        if (heatPlateIdButton != null) {
            heatPlateIdButton.setOnClickListener(this);
        }
        
        pyrometerIdButton = (Button) findViewById(R.id.pyrometerIdButton);
        if (pyrometerIdButton != null) {
            pyrometerIdButton.setOnClickListener(this);
        }



        carriageLayout = (LinearLayout) findViewById(R.id.carriageLayout);
        vehicleLayout = (LinearLayout) findViewById(R.id.vehicleLayout);
        machineIdLayout = (LinearLayout) findViewById(R.id.machineIdLayout);
        heatPlateIdLayout = (LinearLayout) findViewById(R.id.heatPlateIdLayout);
        pyrometerIdLayout = (LinearLayout) findViewById(R.id.pyrometerIdLayout);
        tepaLayout = (LinearLayout) findViewById(R.id.tepaLayout);
        efSerialLayout = (LinearLayout) findViewById(R.id.efSerialLayout);
        efAddressLayout = (LinearLayout) findViewById(R.id.efAddressLayout);
        efDateLayout = (LinearLayout) findViewById(R.id.efDateLayout);


        modelText = (TextView) findViewById(R.id.modelText);
        nameText = (TextView) findViewById(R.id.nameText);
        carriageText = (TextView) findViewById(R.id.carriageText);
        vehicleText = (TextView) findViewById(R.id.vehicleText);
        tepaText = (TextView) findViewById(R.id.tepaText);
        tepaUnit = (TextView) findViewById(R.id.tepaUnit);
        efSerialText = (TextView) findViewById(R.id.efSerialText);

        efAddressText = (TextView) findViewById(R.id.efAddressText);
        efAddressTextPrompt = (TextView) findViewById(R.id.efAddressTextPrompt);
        // The address prompt starts hidden. onResumeInternal and the address result show it when a
        // highland EF model has an empty address.
        efAddressTextPrompt.setVisibility(View.GONE);


        efDateText = (TextView) findViewById(R.id.efDateText);
        machineIdText = (TextView) findViewById(R.id.machineIdText);
        heatPlateIdText = (TextView) findViewById(R.id.heatPlateIdText);
        pyrometerIdText = (TextView) findViewById(R.id.pyrometerIdText);

        // Cleared so the model text shows nothing unless a stored model id resolves to a named
        // fusion machine below.
        modelText.setText("");


        // iseries machine only

        if (AppPrefs.isUgsiMode()) {

            // In ugsi mode the carriage and vehicle rows show only when
            // AppState.useNextgenMachine() is true. Outside ugsi mode the three id number rows are
            // hidden instead.
            if (!AppState.useNextgenMachine()) {
                carriageLayout.setVisibility(View.GONE);
                vehicleLayout.setVisibility(View.GONE);
            }

        } else {
            // hide ugsi layouts
            machineIdLayout.setVisibility(View.GONE);
            // These three rows are checked on save only in ugsi mode, which is the only mode that
            // leaves them visible.
            heatPlateIdLayout.setVisibility(View.GONE);
            pyrometerIdLayout.setVisibility(View.GONE);
        }

        // EF rows start hidden and are turned on below only when the stored model is an EF
        // machine.
        efSerialLayout.setVisibility(View.GONE);
        efDateLayout.setVisibility(View.GONE);
        efAddressLayout.setVisibility(View.GONE);

        // A stored model id must be positive and must resolve to a machine with a non-null name.
        // Otherwise selectedFusionMachine stays null and save asks for a model.
        if (myMachine != null &&
                (myMachine.getMachineId() != null && myMachine.getMachineId().intValue() > 0)) {

            FusionMachine selectedModel = FusionMachineService.findById(myMachine.getMachineId());
            if (selectedModel != null && selectedModel.getMachineName() != null) {
                selectedFusionMachine = selectedModel;

                modelText.setText(selectedModel.getMachineName());
                tepaText.setText("");
                tepaUnit.setVisibility(View.GONE);

                // Model id 1000 is the one case that shows the tepa row. The stored tepa is filled
                // in, with its unit label, only when it is greater than zero.
                if (selectedFusionMachine.getId() == 1000) {
                    // Other
                    tepaLayout.setVisibility(View.VISIBLE);
                    if (myMachine.getTepa() != null && myMachine.getTepa() > 0) {
                        tepaText.setText(tepaFormat.format(myMachine.getTepa()));
                        tepaUnit.setVisibility(View.VISIBLE);
                    }

                } else if (selectedFusionMachine.isEfMachine()) {

                    // An EF model shows serial and date and hides tepa, carriage and vehicle. The
                    // address row is added only for a highland EF model.
                    efSerialLayout.setVisibility(View.VISIBLE);
                    efDateLayout.setVisibility(View.VISIBLE);
                    tepaLayout.setVisibility(View.GONE);
                    carriageLayout.setVisibility(View.GONE);
                    vehicleLayout.setVisibility(View.GONE);

                    if (isEfHighlandMachine()) {
                        efAddressLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            // No stored model, so the tepa row and text start hidden and empty.
            tepaLayout.setVisibility(View.GONE);
            tepaText.setText("");
            tepaUnit.setVisibility(View.GONE);
        }

        // Every text field is loaded from the record whatever its row's visibility, so hidden
        // values are still present when Save reads them.
        nameText.setText(myMachine.getMachineDescription());
        carriageText.setText(myMachine.getCarriageSerial());
        vehicleText.setText(myMachine.getVehicleSerial());
        
        machineIdText.setText(myMachine.getMachineIdNumber());
        heatPlateIdText.setText(myMachine.getHeatPlateIdNumber());
        pyrometerIdText.setText(myMachine.getPyrometerIdNumber());

        efSerialText.setText(myMachine.getEfSerialNumber());
        efDateText.setText(myMachine.getEfCalDate());

        // The MAC address is shown only for a highland EF model. For other models the field stays
        // empty, and that empty value is what save writes for non-highland EF machines.
        if (isEfHighlandMachine()) {
            efAddressText.setText(myMachine.getEfMacAddress());
        }


    }

    /**
     * Rebuilds row visibility from selectedFusionMachine each time the screen comes back. This is
     * how a model picked in onActivityResult, which runs before this method, changes the layout.
     */
    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();

        // Choosing any model other than id 1000 (or none) clears the tepa text. A value typed
        // earlier is lost, and save then stores tepa 0.
        if (selectedFusionMachine != null && selectedFusionMachine.getId() != null &&
                selectedFusionMachine.getId() == 1000) {
            tepaLayout.setVisibility(View.VISIBLE);
        } else {
            tepaLayout.setVisibility(View.GONE);
            tepaText.setText("");
            tepaUnit.setVisibility(View.GONE);
        }

        // For a non-EF model the EF rows are hidden. Carriage and vehicle are shown again unless
        // ugsi mode without the next-gen flag, the same rule used in onCreateInternal.
        if (selectedFusionMachine != null &&
                selectedFusionMachine.getId() != null && selectedFusionMachine.isEfMachine()) {

            efSerialLayout.setVisibility(View.VISIBLE);
            efDateLayout.setVisibility(View.VISIBLE);
            carriageLayout.setVisibility(View.GONE);
            vehicleLayout.setVisibility(View.GONE);

            if (isEfHighlandMachine()) {
                efAddressLayout.setVisibility(View.VISIBLE);

            } else {
                efAddressLayout.setVisibility(View.GONE);
            }
        } else {
            efSerialLayout.setVisibility(View.GONE);
            efDateLayout.setVisibility(View.GONE);
            efAddressLayout.setVisibility(View.GONE);
            // Mirrors the ugsi check in onCreateInternal, so switching from an EF model back to a
            // plain one restores carriage and vehicle only where onCreateInternal would have shown
            // them.
            if (!AppPrefs.isUgsiMode() || AppState.useNextgenMachine()) {
                carriageLayout.setVisibility(View.VISIBLE);
                vehicleLayout.setVisibility(View.VISIBLE);
            }
        }

        // Both buttons are enabled each time the screen resumes, whatever their layout state was.
        carriageButton.setEnabled(true);
        vehicleButton.setEnabled(true);

        // if adding a new machine, attempt detection and prompt to initialize from
        // detected machine
        if (isAdding && !initPromptShown && AppState.useNextgenMachine()) {

            // check if can execute
            CbManager iseriesManager = CbManager.getInstance();
            // The prompt needs a CbManager instance. When getInstance returns null, detection is
            // skipped without a dialog.
            if (iseriesManager != null) {

                try {

                    // only do if no machine exists for given connected addresses
                    MyMachine existingMachine = MyMachineService.findConnectedIseriesMachine(iseriesManager);

                    // Offered only when no saved machine already matches the connected addresses.
                    // A match, or a DuplicateIseriesMachineException thrown from this lookup or
                    // the steps after it, ends detection silently.
                    if (existingMachine == null) {

                        // Both serial numbers are read before asking, so the dialog's answer can
                        // fill the carriage and vehicle fields without asking CbManager again.
                        String carriageMmiSerial = iseriesManager.getCarriageState().getMmiSerialno();
                        String vehicleMmiSerial = iseriesManager.getVehicleState().getMmiSerialno();

                        // confirm dialog then initialize from detected machine

                        Integer machineId = AppUtils.getMachineIdByCarriageModel(iseriesManager.getCarriageState().getCarriageModelCode());

                        // The carriage model code must map to a machine id. With no mapping there
                        // is nothing to pre-fill, and the flag stays false so a later resume tries
                        // again.
                        if (machineId != null) {
                            // Set before the dialog is shown, so the prompt is marked as shown
                            // whichever button the user presses.
                            initPromptShown = true;
                            promptInitializeFromDetectedMachine(
                                    machineId,
                                    vehicleMmiSerial,
                                    carriageMmiSerial
                            );
                        }

                    }

                } catch (DuplicateIseriesMachineException e) {
                    // do nothing to avoid this popup
                }
            }
        }

        if (isEfHighlandMachine()) {
            if (ScUtils.isBlank(efAddressText.getText().toString())) {
                efAddressTextPrompt.setVisibility(View.VISIBLE);
            } else {
                efAddressTextPrompt.setVisibility(View.GONE);
            }

        } else {
            efAddressTextPrompt.setVisibility(View.GONE);
        }

    }

    // prompt to initialize from detected machine
    private void promptInitializeFromDetectedMachine(final Integer machineId,
                                                     final String vehicleSerial,
                                                     final String carriageSerial) {



        // Each button dismisses the dialog and then passes its choice on. Any other button value
        // falls through the switch with no action.
        super.showDialogYesNo(R.string.confirm_init_iseries_config,
                R.string.confirm_init_iseries_config_message, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                onInitializeFromDetectedMachineConfirmation(true, machineId, vehicleSerial, carriageSerial);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                onInitializeFromDetectedMachineConfirmation(false,machineId, vehicleSerial, carriageSerial);
                                break;
                        }
                    }
                });


    }

    /**
     * Only a positive answer changes anything. It looks up the detected model and, when that model
     * has a non-blank name, selects it as if it had been picked from the list.
     */
    public void onInitializeFromDetectedMachineConfirmation(boolean init, final Integer machineId,
                                                            final String vehicleSerial,
                                                            final String carriageSerial) {

        if (init == true) {

            FusionMachine matchedMachine = null;

            // A negative id skips the lookup, and the else branch below then clears the model
            // selection.
            if (machineId >= 0) {
                // get FusionMachine obj from db
                matchedMachine = FusionMachineService.findById(machineId);
            }

            if (matchedMachine != null && ScUtils.isNonBlank(matchedMachine.getMachineName())) {

                selectedFusionMachine = matchedMachine;

                modelText.setText(matchedMachine.getMachineName());

                // if name field still blank
                if (nameText != null && ScUtils.isBlank(nameText.getText().toString())) {
                    // The name is filled from the model only when the user has not typed one, so
                    // an existing nickname is kept.
                    nameText.setText(matchedMachine.getMachineName());
                }

                // Serials go into the text fields only, and they reach the record when Save is
                // pressed.
                carriageText.setText(carriageSerial);
                vehicleText.setText(vehicleSerial);
            } else {

                // An id that does not resolve to a named model clears any earlier choice, so save
                // will again demand a model.
                selectedFusionMachine = null;

                modelText.setText("");
            }

        }

    }
    
    @Override
    public void onClick(View v) { 

        // Clicks are told apart by comparing view ids in this order. The first matching button
        // wins, and an unmatched view does nothing.
        if (v.getId() == modelButton.getId()) {
            // Passes -1 to the picker when no model with a positive id is chosen. For example an
            // unchosen screen sends -1, and a chosen model with id 1000 sends 1000.
            int sourceModelId = selectedFusionMachine != null
                                    && selectedFusionMachine.getId() != null &&
                                    selectedFusionMachine.getId() > 0
                                    ? selectedFusionMachine.getId() : -1;
            
            Intent intent = new Intent(this, FusionMachineListActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("fusionMachineId", sourceModelId);
            startActivityForResult(intent, MODEL_RESULT);  
            
        } else if (v.getId() == nameButton.getId()) {
            
            Intent intent = new Intent(this, MyMachineNameActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("myMachineName", nameText.getText().toString());
            startActivityForResult(intent, NAME_RESULT);
            
        } else if (v.getId() == carriageButton.getId()) {
            
            Intent intent = new Intent(this, MyMachineCarriageActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("myMachineCarriage", carriageText.getText().toString());
            // The id sent is the one stored on the record. It keeps its loaded value until save,
            // even after a different model has been picked.
            intent.putExtra("dlFusionMachineId", myMachine.getMachineId());
            startActivityForResult(intent, CARRIAGE_RESULT);
            
        } else if (v.getId() == vehicleButton.getId()) {

            Intent intent = new Intent(this, MyMachineVehicleActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("myMachineVehicle", vehicleText.getText().toString());
            intent.putExtra("dlFusionMachineId", myMachine.getMachineId());
            startActivityForResult(intent, VEHICLE_RESULT);

        } else if (v.getId() == efSerialButton.getId()) {

            Intent intent = new Intent(this, MyMachineEfSerialActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("myMachineEfSerialText", efSerialText.getText().toString());
            intent.putExtra("dlFusionMachineId", myMachine.getMachineId());
            startActivityForResult(intent, EF_SERIAL_RESULT);

        } else if (v.getId() == efDateButton.getId()) {

            Intent intent = new Intent(this, MyMachineEfDateActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("myMachineEfDateText", efDateText.getText().toString());
            intent.putExtra("dlFusionMachineId", myMachine.getMachineId());
            startActivityForResult(intent, EF_DATE_RESULT);

        } else if (v.getId() == efAddressButton.getId()) {

            Intent intent = new Intent(this, MyMachineEfAddressActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("myMachineEfAddressText", efAddressText.getText().toString());
            // The address editor is told whether the current model is highland EF, using the same
            // check that controls the address row.
            intent.putExtra("isHighlandEf", isEfHighlandMachine());
            intent.putExtra("dlFusionMachineId", myMachine.getMachineId());
            startActivityForResult(intent, EF_ADDRESS_RESULT);

        }
        
        else if (v.getId() == machineIdButton.getId()) {
            
            Intent intent = new Intent(this, MyMachineIdNumberActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("myMachineIdNumber", machineIdText.getText().toString());
            startActivityForResult(intent, MACHINEID_RESULT);
            
        } else if (v.getId() == heatPlateIdButton.getId()) {
            
            Intent intent = new Intent(this, MyMachineHeatPlateIdNumberActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("myMachineHeatPlateIdNumber", heatPlateIdText.getText().toString());
            startActivityForResult(intent, HEATPLATEID_RESULT);
            
        } else if (v.getId() == pyrometerIdButton.getId()) {
            
            Intent intent = new Intent(this, MyMachinePyrometerIdNumberActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("myMachinePyrometerIdNumber", pyrometerIdText.getText().toString());
            startActivityForResult(intent, PYROMETERID_RESULT);
        
        } else if (v.getId() == buttonMyMachineImage.getId()) {
            
            super.onCameraCapture(v);
            
        } else if (v.getId() == tepaButton.getId()) {
            
            // Only a parsed value above 0 and up to 100 is passed on. A value of 0, one over 100,
            // or text that does not parse opens the editor with no starting value.
            Double machineTepa = AppUtils.getDoubleValue(tepaText.getText().toString());
            
            Intent intent = new Intent(this, MyMachineTepaActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // For example "45.5" is passed as 45.5, while "0.0" or "150" is left out.
            if (machineTepa != null && (machineTepa > 0 && machineTepa <= 100)) {
                intent.putExtra("myMachineTepa", machineTepa);
            }
            startActivityForResult(intent, TEPA_RESULT);
        
        } else if (v.getId() == deleteButton.getId()) {
            
            confirmDelete();
            
        } else if (v.getId() == buttonRight.getId()) {

            // Save requires a chosen model with both a name and an id. Otherwise the select model
            // dialog is shown and nothing is written.
            if (selectedFusionMachine != null &&
                selectedFusionMachine.getMachineName() != null &&
                selectedFusionMachine.getId() != null) {


                // Validation stops at the first failure. Each check runs only while the count is
                // still zero, so the user sees one dialog at a time.
                int validationFailCount = 0;


                // Only model id 1000 needs a tepa value, matching the rule that shows the tepa
                // row.
                boolean isTepaMachine = false;
                if (selectedFusionMachine.getId() == 1000) {
                    isTepaMachine = true;
                } else {
                    isTepaMachine = false;
                }

                boolean isEfMachine = false;
                if (selectedFusionMachine.isEfMachine()) {
                    isEfMachine = true;
                }


                // In ugsi mode machine id, heat plate id and pyrometer id are checked in that
                // order. Only the first blank one is reported.
                if (AppPrefs.isUgsiMode()) {
                    
                    if (ScUtils.isBlank(machineIdText.getText().toString())) {
                        super.showDialogOk(R.string.please_enter_machine_idnumber, R.string.enter_machine_idnumber_before_continue);
                        validationFailCount++;
                    } else if (ScUtils.isBlank(heatPlateIdText.getText().toString())) {
                        super.showDialogOk(R.string.please_enter_heatplate_idnumber, R.string.enter_heatplate_idnumber_before_continue);
                        validationFailCount++;
                    } else if (ScUtils.isBlank(pyrometerIdText.getText().toString())) {
                        super.showDialogOk(R.string.please_enter_pyrometer_idnumber, R.string.enter_pyrometer_idnumber_before_continue);
                        validationFailCount++;
                    }

                }

                // if tepa machine selected, validate tepa field
                Double machineTepa = null;
                // The tepa is checked only when the ugsi checks passed. Blank text gets one
                // dialog, and unparsable or out of range text gets another.
                if (validationFailCount <= 0 && isTepaMachine == true) {

                    if (ScUtils.isBlank(tepaText.getText().toString())) {
                        super.showDialogOk(R.string.please_enter_machine_tepa, R.string.enter_machine_tepa_before_continue);
                        validationFailCount++;
                    } else {
                        machineTepa = AppUtils.getDoubleValue(tepaText.getText().toString());

                        // Accepts 0 through 100 inclusive. For example 100 passes, while 100.5 or
                        // -1 fails.
                        if (machineTepa == null || (machineTepa < 0 || machineTepa > 100)) {
                            super.showDialogOk(R.string.please_enter_machine_tepa, R.string.machine_tepa_not_valid);
                            validationFailCount++;
                        }
                    }
                }

                // After the counted checks, a non-blank nickname is required. For highland EF
                // models an address is also required, and that check returns straight away instead
                // of adding to the count.
                if (validationFailCount <= 0) {

                    // if machine nickname not blank
                    if (ScUtils.isNonBlank(nameText.getText().toString())) {


                        if (isEfHighlandMachine()) {
                            if (ScUtils.isBlank(efAddressText.getText().toString())) {
                                super.showDialogOk(R.string.please_enter_machine_name,
                                        "please select processor before continuing.");
                                return;
                            }

                        }


                        // For a model that is not 1000, the other flag is 0 and tepa is stored as
                        // 0, whatever the hidden tepa text holds.
                        myMachine.setOtherMachineFlag(isTepaMachine ? 1 : 0);

                        myMachine.setTepa(isTepaMachine ? machineTepa : 0);

                        // Only here does the record take the newly chosen model id. Before this
                        // point it keeps the loaded one.
                        myMachine.setMachineId(selectedFusionMachine.getId());
                        // Description and machine id number are passed through the emoji and
                        // symbol filter. The other text fields are stored as typed.
                        myMachine.setMachineDescription(ScUtils.removeEmojiAndSymbolFromString(nameText.getText().toString()));
                        myMachine.setCarriageSerial(carriageText.getText().toString());
                        myMachine.setVehicleSerial(vehicleText.getText().toString());
                        myMachine.setMachineIdNumber(ScUtils.removeEmojiAndSymbolFromString(machineIdText.getText().toString()));
                        myMachine.setHeatPlateIdNumber(heatPlateIdText.getText().toString());
                        myMachine.setPyrometerIdNumber(pyrometerIdText.getText().toString());

                        // The machine type is copied from the chosen model, not entered by the
                        // user.
                        myMachine.setMachineType(selectedFusionMachine.getMachineType());

                        // EF fields are written only for EF models. For other models the record
                        // keeps whatever EF values it already held.
                        if (isEfMachine) {
                            myMachine.setEfSerialNumber(efSerialText.getText().toString());
                            myMachine.setEfCalDate(efDateText.getText().toString());
                            myMachine.setEfMacAddress(efAddressText.getText().toString());

                        }

                        if (imageCaptured) {
                            // The cast works because imageCaptured is set only after
                            // setImageBitmap, which gives the button a bitmap backed drawable.
                            Bitmap bitmapPhoto = ((BitmapDrawable) buttonMyMachineImage.getDrawable()).getBitmap();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmapPhoto.compress(Bitmap.CompressFormat.PNG, 90, baos);
                            byte[] b = baos.toByteArray();
                            myMachine.setImage(b);
                        }
                        
                        // A negative return is treated as having no id, and the myMachineId extra
                        // is then left out of the result.
                        int upsertId = MyMachineService.save(myMachine);
                        
                        // finish with result
                        Intent data = new Intent();
                        if (upsertId >= 0) {
                            data.putExtra("myMachineId", upsertId);
                        }
                        // The flag is always sent back, so the caller can decide whether to close
                        // further, whatever the save outcome.
                        data.putExtra("shouldFinishToParent", shouldFinishToParent);
                        
                        // The result is set before finish() so that the caller receives RESULT_OK
                        // with the data.
                        setResult(Activity.RESULT_OK, data);
                        finish();

                    } else {
                        super.showDialogOk(R.string.please_enter_machine_name, R.string.enter_machine_name_before_continue);
                    }

                }
            } else {
                // Reached when no valid model is chosen. None of the field checks run in that
                // case.
                super.showDialogOk(R.string.select_fusion_machine, R.string.select_fusion_machine_before_continue);
            }
        
        }
    }

    /**
     * False when no model is chosen or its id is null. Only then is the model's own highland check
     * consulted.
     */
    private boolean isEfHighlandMachine() {
        return (selectedFusionMachine != null &&
                selectedFusionMachine.getId() != null
                && selectedFusionMachine.isEfHighlandMachine()) ? true : false;
    }
    
    /**
     * Any result other than RESULT_OK, such as a cancelled editor, leaves every field as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == MODEL_RESULT) {
                // A missing extra reads as -1, which skips the lookup and clears the model
                // selection below.
                Integer fusionMachineId = data.getIntExtra("fusionMachineId",-1);
                FusionMachine matchedMachine = null;

                if (fusionMachineId >= 0) {
                    // get FusionMachine obj from db
                    matchedMachine = FusionMachineService.findById(fusionMachineId);
                }
                
                // Accepts the picked model only when it resolves with a non-blank name. The layout
                // for that model is applied by onResumeInternal afterwards.
                if (matchedMachine != null && ScUtils.isNonBlank(matchedMachine.getMachineName())) {
                    
                    selectedFusionMachine = matchedMachine;
                    
                    modelText.setText(matchedMachine.getMachineName());
                    
                    // if name field still blank
                    if (nameText != null && ScUtils.isBlank(nameText.getText().toString())) {
                        nameText.setText(matchedMachine.getMachineName());
                    }
                    
                } else {
                    
                    selectedFusionMachine = null;
                    
                    modelText.setText("");                
                    
                }
                
            } else if (requestCode == NAME_RESULT) {
                // Text results are copied into the fields as returned. A missing extra gives null,
                // which setText shows as empty.
                String nameVal = data.getStringExtra("myMachineName");
                nameText.setText(nameVal);    
                
            } else if (requestCode == CARRIAGE_RESULT) {
                String val = data.getStringExtra("myMachineCarriage");
                carriageText.setText(val);    
                
            } else if (requestCode == VEHICLE_RESULT) {
                String val = data.getStringExtra("myMachineVehicle");
                vehicleText.setText(val);    

            } else if (requestCode == EF_SERIAL_RESULT) {
                String val = data.getStringExtra("myMachineEfSerialText");
                efSerialText.setText(val);

            } else if (requestCode == EF_ADDRESS_RESULT) {
                String val = data.getStringExtra("myMachineEfAddressText");
                efAddressText.setText(val);

                // The address prompt is refreshed here at once, and again in onResumeInternal, so
                // a cleared address shows the prompt again.
                if (isEfHighlandMachine()) {
                    if (ScUtils.isBlank(efAddressText.getText().toString())) {
                        efAddressTextPrompt.setVisibility(View.VISIBLE);
                    } else {
                        efAddressTextPrompt.setVisibility(View.GONE);
                    }

                }


            } else if (requestCode == EF_DATE_RESULT) {
                String val = data.getStringExtra("myMachineEfDateText");
                efDateText.setText(val);

            } else if (requestCode == MACHINEID_RESULT) {
                String val = data.getStringExtra("myMachineIdNumber");
                machineIdText.setText(val);   
                
            } else if (requestCode == HEATPLATEID_RESULT) {
                String val = data.getStringExtra("myMachineHeatPlateIdNumber");
                heatPlateIdText.setText(val);   
                
            } else if (requestCode == PYROMETERID_RESULT) {
                String val = data.getStringExtra("myMachinePyrometerIdNumber");
                pyrometerIdText.setText(val);       
                
            } else if (requestCode == TEPA_RESULT) {
                // A missing tepa extra becomes 0, shown as the 0 formatted value with its unit
                // label visible.
                Double tepaVal = data.getDoubleExtra("myMachineTepa", Double.valueOf(0));
                tepaText.setText(tepaFormat.format(tepaVal));
                tepaUnit.setVisibility(View.VISIBLE);
            } else if (requestCode == CAMERA_CAPTURE) {
                // photo captured by the camera
                if (buttonMyMachineImage != null) {
                    // The camera file at photoURI is decoded into sampled bytes. The image is
                    // replaced only when bytes come back, and only then does Save store a new
                    // photo.
                    byte[] blobBytes = PhotoUtils.decodeSampledBitmapFromFile(getApplicationContext(), photoURI, 600, 480, 80);
                    if (blobBytes != null && blobBytes.length > 0) {
                        Bitmap bitmapPhoto = BitmapFactory.decodeByteArray(blobBytes, 0, blobBytes.length);
                        buttonMyMachineImage.setImageBitmap(bitmapPhoto);
                        imageCaptured = true;
                    }
                }
            }
        }
    }
    
    /**
     * Nothing is deleted until the user confirms. A negative answer just dismisses the dialog.
     */
    private void confirmDelete() {
        
        super.showDialogYesNo(R.string.confirm_delete_machine,
                R.string.confirm_delete_machine_message, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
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
                });
        
    }
    
    /**
     * Deletes the loaded record and closes without setting a result, so the caller gets Android's
     * default cancelled result. Declining leaves the screen open.
     */
    public void onDeleteConfirmation(boolean confirm) {
        
        if (confirm == true) {
            
            if (myMachine != null) {
                MyMachineService.delete(myMachine);   
            }
            finish();
        }
    }
    
    
}
