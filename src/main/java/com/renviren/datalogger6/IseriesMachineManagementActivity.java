/*
 * Shows and edits settings for an iSeries fusion machine connected through cbManager. On each
 * resume it matches the carriage's machine id, derived from its model code, and its serial number
 * against the configured iSeries machines. It then fills in the model, description, serials and
 * RTD offset, or hides those fields and disables the RTD button when there is no match. Clicks
 * request three-jaw mode from the carriage, open TemperatureActivity for the RTD offset, or flip
 * two toggles whose state lives in AppPrefs. The matched machine is kept in a field that
 * onResumeInternal sets and the RTD click reads.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.service.FusionMachineService;
import com.renviren.datalogger6.model.data.service.MyMachineService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.util.UnitConversion;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class IseriesMachineManagementActivity extends BaseActivity implements View.OnClickListener {

    private TextView modelText = null;
    private TextView nameText = null;
    private TextView carriageText = null;
    private TextView vehicleText = null;
    private TextView rtdText = null;

    private Button rtdButton = null;
    private Button threeJawModeButton = null;
    private ToggleButton ukautoHeaterOverrideButton = null;
    private ToggleButton manualDragButton = null;
    private LinearLayout threeJawLayout = null;

    /**
     * Null until onResumeInternal finds a configured machine matching the carriage, and cleared at
     * the start of every resume so an earlier match does not survive a carriage change.
     */
    private MyMachine machine = null;
    /**
     * Replaced on every resume by the preferred unit and appended to the offset text by
     * getFormattedTemp.
     */
    private String unit = "\u00B0F";

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_iseries_machine_management);

        buttonLeft.setText(R.string.back);
        buttonRight.setVisibility(View.GONE);

        // These lookups only work after setContentView has installed the layout above.
        modelText = findViewById(R.id.modelText);
        nameText = findViewById(R.id.nameText);
        carriageText = findViewById(R.id.carriageText);
        vehicleText = findViewById(R.id.vehicleText);
        rtdText = findViewById(R.id.rtdText);
        threeJawModeButton = findViewById(R.id.threeJawModeButton);
        rtdButton = findViewById(R.id.rtdButton);
        ukautoHeaterOverrideButton = findViewById(R.id.ukautoHeaterOverrideButton);
        manualDragButton = findViewById(R.id.manualDragButton);
        threeJawLayout = findViewById(R.id.threeJawLayout);

        // turn off the three jaw mode button for the ugsi mode
        if(AppPrefs.isUgsiMode()) {
            threeJawLayout.setVisibility(View.GONE);
        }

        threeJawModeButton.setOnClickListener(this);
        rtdButton.setOnClickListener(this);
        ukautoHeaterOverrideButton.setOnClickListener(this);
        manualDragButton.setOnClickListener(this);

        //set Title and Subtitle
        titleView.setText(R.string.iseries_fusion_machine);
        subtitleView.setText(R.string.iseries_fusion_machine_subtitle);

    }

    @Override
    public void onResumeInternal() {
        super.onResumeInternal();

        Integer machineId = null;
        machine = null;

        if (cbManager != null ) {
            if(AppState.useNextgenMachine()) {
                String iSeriesSn = cbManager.getCarriageState().getMmiSerialno();
                // A null id means the model code is not recognised, so no machine list is searched
                // and the "unknown" text stays.
                machineId = AppUtils.getMachineIdByCarriageModel(cbManager.getCarriageState().getCarriageModelCode());
                if (machineId != null) {
                    List<MyMachine> machines = MyMachineService.listAlliSeries();
                    for (MyMachine m : machines) {
                        // Configured machines without a carriage serial can never match and are
                        // skipped.
                        if (m != null && ScUtils.isNonBlank(m.getCarriageSerial())) {
                            // Both the model id and the serial must match, so two configured
                            // machines of the same model are told apart by serial. A null carriage
                            // serial matches nothing.
                            if (iSeriesSn != null && machineId.equals(m.getMachineId()) && iSeriesSn.equals(m.getCarriageSerial())) {
                                // connected machine is a configured iSeries machine
                                machine = m;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Read before the offset is formatted so the display follows a unit change made elsewhere.
        unit = AppPrefs.getPreferredTemperatureUnit();
        if (machine != null) {
            FusionMachine fusionMachine = FusionMachineService.findById(machine.getMachineId());
			if(fusionMachine!=null) {
				if(fusionMachine.getMachineName()!=null){
					modelText.setText(fusionMachine.getMachineName());
				}
			}
            nameText.setText(machine.getMachineDescription());
            carriageText.setText(machine.getCarriageSerial());
            vehicleText.setText(machine.getVehicleSerial());
            rtdText.setVisibility(View.VISIBLE);
            carriageText.setVisibility(View.VISIBLE);
            vehicleText.setVisibility(View.VISIBLE);

            // Values of -999 or lower count as "no offset", and the text view keeps whatever it
            // showed before.
            if (machine.getRtdOffset() != null && machine.getRtdOffset() > -999) {
                DecimalFormat myFormatter = new DecimalFormat("####");
                // The stored offset is treated as °F and converted to the preferred unit. The
                // "####" pattern drops the decimals using DecimalFormat's half-even rounding, so
                // -3.6 prints as "-4" before the unit is appended.
                BigDecimal output = UnitConversion.tempOffset("\u00B0F", unit, BigDecimal.valueOf(machine.getRtdOffset()));
                rtdText.setText(getFormattedTemp(myFormatter.format(output)));
            }
            rtdButton.setEnabled(true);
        } else {
            // Default text, replaced below when the model id is known to FusionMachineService.
            modelText.setText("unknown fusion machine connected.");
            nameText.setText("");

            // the connected model is known but not configured yet, so show its name
            // and point the user to the main machine selection.
            if(machineId!=null){

                FusionMachine fusionMachine = FusionMachineService.findById(machineId);
                if(fusionMachine!=null) {
                    if(fusionMachine.getMachineName()!=null){
                        modelText.setText(fusionMachine.getMachineName());
                        nameText.setText("Please return to main machine selection to complete machine configuration.");
                    }
                }
            }
            rtdText.setVisibility(View.GONE);
            carriageText.setVisibility(View.GONE);
            vehicleText.setVisibility(View.GONE);
            // Disabled because the RTD click needs a matched machine.
            rtdButton.setEnabled(false);
        }

        // init the two toggle button states
        ukautoHeaterOverrideButton.setSelected(AppPrefs.getUKAutoHeaterOverrideFlag());
        ukautoHeaterOverrideButton.setChecked(ukautoHeaterOverrideButton.isSelected());

        manualDragButton.setSelected(AppPrefs.getISeriesManualDragFlag());
        manualDragButton.setChecked(manualDragButton.isSelected());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == threeJawModeButton.getId()) {
            if (cbManager != null) {
                // The dialog only confirms that the request was sent. Nothing is sent or shown
                // when cbManager is null.
                cbManager.requestThreeJawConfig(null, true);
                showDialogOk(R.string.iseries_fusion_machine, R.string.three_jaw_mode_requested);
            }
        } else if (v.getId() == rtdButton.getId()) {
            if (machine != null) {
                Intent intent = new Intent(this, TemperatureActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("temperatureType", "rtd");
                // Passes the configured record's own id, not the model's machine id, so
                // TemperatureActivity edits this entry.
                intent.putExtra("myMachineId", machine.getId());
                startActivityForResult(intent, RTD_RESULT);
            }
        }
        else if (v.getId() == ukautoHeaterOverrideButton.getId()) {
            // Flip selected first, then mirror it into checked and save it, so the view and the
            // stored flag agree after every click.
            ukautoHeaterOverrideButton.setSelected(!ukautoHeaterOverrideButton.isSelected());
            ukautoHeaterOverrideButton.setChecked(ukautoHeaterOverrideButton.isSelected());
            AppPrefs.setUKAutoHeaterOverrideFlag(ukautoHeaterOverrideButton.isSelected());
        }
        else if (v.getId() == manualDragButton.getId()) {
            manualDragButton.setSelected(!manualDragButton.isSelected());
            manualDragButton.setChecked(manualDragButton.isSelected());
            AppPrefs.setISeriesManualDragFlag(manualDragButton.isSelected());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RTD_RESULT is not handled here. The updated offset appears because onResumeInternal runs
        // again when this activity returns to the foreground and reloads the machine.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getFormattedTemp(String value) {
        return value + unit;
    }

    /**
     * Request code used when starting TemperatureActivity for the RTD offset.
     */
    static final int RTD_RESULT = 1;
}
