/*
 * Lets the user choose an electrofusion processor address and returns it to the caller. The
 * starting address comes from the "myMachineEfAddressText" extra. When the "isHighlandEf" extra is
 * true, the screen also shows a device list taken from cbManager, refreshed on every resume and on
 * every ACTION_DEVICES_CHANGED broadcast. Tapping a row copies that device's address into the text
 * view and records the device as selected. Save checks the address against the list before
 * returning it in the same extra with RESULT_OK. The efDevices list is shared by the adapter, the
 * row click handler and the save check.
 */
package com.renviren.datalogger6;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renviren.datalogger6.ble.HighlandEfDeviceDetails;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.util.ArrayList;

public class MyMachineEfAddressActivity extends BaseActivity implements View.OnClickListener {


    private TextView myMachineEfAddressText;
    private ConstraintLayout highlandDeviceLayout;

    private HighlandDeviceListAdapter highlandDeviceListAdapter;

    /**
     * Read once from the intent in onCreateInternal, this flag gates receiver registration, list
     * visibility, adapter creation and every save check.
     */
    private boolean isHighlandEf = false ;

    /**
     * The adapter holds this same list object, so refreshEfDevices clears and refills it in place;
     * assigning a new list here would leave the adapter showing old rows.
     */
    ArrayList<HighlandEfDeviceDetails> efDevices = new ArrayList<>();

    /**
     * Stays null until the user taps a row, so null means the text still holds the address passed
     * in by the caller.
     */
    private BluetoothDevice selectedBluetoothDevice = null ;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_my_machine_ef_address);

        titleView.setText("select processor");
        subtitleView.setText("select electrofusion processor");

        buttonLeft.setText(R.string.cancel);
        buttonRight.setText(R.string.save);
        buttonRight.setOnClickListener(this);

        myMachineEfAddressText = findViewById(R.id.myMachineEfAddressText);
        highlandDeviceLayout = findViewById(R.id.highlandDeviceLayout);

        Intent intent = this.getIntent();
        String myMachineEfAddress = intent.getStringExtra("myMachineEfAddressText");
        isHighlandEf = intent.getBooleanExtra("isHighlandEf", false);

        if (myMachineEfAddressText != null) {
            myMachineEfAddressText.setText(myMachineEfAddress);
        }

        if (isHighlandEf) {
            registerHighlandReceiver();
        }
    }

    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();
        highlandDeviceLayout.setVisibility(isHighlandEf ? View.VISIBLE : View.GONE);
        // onStart runs before this, so for a Highland processor the adapter already exists and the
        // refresh reaches the visible list.
        refreshEfDevices();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if ( isHighlandEf ) {
            highlandDeviceListAdapter = new HighlandDeviceListAdapter(this, this.efDevices);
            ListView deviceListView = (ListView) findViewById(R.id.device_list);
            // Each onStart wraps the same list in a new adapter and empties it; onResumeInternal,
            // which follows, refills it.
            efDevices.clear();
            deviceListView.setAdapter(highlandDeviceListAdapter);
            deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position can index efDevices directly because the adapter is backed by
                    // that exact list.
                    final BluetoothDevice bluetoothDevice = efDevices.get(position).bt_device;
                    selectedBluetoothDevice = bluetoothDevice ;
                    myMachineEfAddressText.setText(bluetoothDevice.getAddress());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == buttonRight.getId()) {

            if ( isHighlandEf ) {
                String efAddress = myMachineEfAddressText.getText().toString();
                boolean showErrorDialog = false ;
                int dialogCaptionId = R.string.select ;
                String dialogMessage = null ;
                // For a blank address the message depends on the list: with no devices the user is
                // asked to connect one, otherwise to select one.
                if ( ScUtils.isBlank(efAddress) ) {
                    //  A blank address is never accepted
                    showErrorDialog = true ;
                    if ( ScUtils.isEmpty(efDevices) ) {
                        dialogMessage = "Please connect a processor before continuing";
                    } else {
                        dialogMessage = "Please select a processor before continuing";
                    }
                } else {
                    // An address that came from the intent is rejected only when efDevices is
                    // empty; with two listed devices and an address matching neither, the save
                    // still goes ahead.
                    if ( selectedBluetoothDevice == null ) {
                        //  check that the entered BT address is in the selectable list
                        boolean btAddressFound = false ;
                        for ( HighlandEfDeviceDetails device : efDevices ) {
                            // MAC addresses are compared case-insensitively, and devices with a
                            // blank mac are skipped.
                            if ( ScUtils.isNonBlank(device.mac) && device.mac.equalsIgnoreCase(efAddress)) {
                                btAddressFound = true ;
                                break ;
                            }
                        }
                        if ( !btAddressFound  && ScUtils.isEmpty(efDevices)) {
                            showErrorDialog = true ;
                            dialogMessage = "Please connect a processor before continuing";
                        }
                    } else {
                        //  A selected device is accepted whether or not its address matches
                        if ( ScUtils.isNonBlank(selectedBluetoothDevice.getAddress()) &&
                                selectedBluetoothDevice.getAddress().equalsIgnoreCase(efAddress)) {
                        }
                    }
                }
                // The dialog uses the R.string.select caption, and the early return keeps the
                // activity open without setting a result.
                if ( showErrorDialog ) {
                    showDialogOk(dialogCaptionId, dialogMessage);
                    return ;
                }
            }

            // The non-Highland path reaches this point with no checks; the returned address is
            // trimmed.
            Intent intent = new Intent();
            if (myMachineEfAddressText != null) {
                intent.putExtra("myMachineEfAddressText", myMachineEfAddressText.getText().toString().trim());
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void registerHighlandReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renviren.datalogger6.ble.ACTION_DEVICES_CHANGED");
        AppUtils.registerReceiverOnce(this, mHighlandConnectionReceiver, intentFilter, "mHighlandConnectionReceiver");
    }

    /**
     * If cbManager is null or returns null, the list is left empty. The adapter exists only in
     * Highland mode, so the notify is guarded.
     */
    private void refreshEfDevices() {
        efDevices.clear();

        if (cbManager != null) {
            ArrayList<HighlandEfDeviceDetails> foundEfDevices = cbManager.getEfDevices();
            if (foundEfDevices != null) {
                efDevices.addAll(foundEfDevices);
            }
        }

        if (highlandDeviceListAdapter != null) {
            highlandDeviceListAdapter.notifyDataSetChanged();
        }
    }

    private final BroadcastReceiver mHighlandConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts with no intent or no action are ignored before the action string is
            // compared.
            if (intent == null || intent.getAction() == null) {
                return;
            }

            if ( "com.renviren.datalogger6.ble.ACTION_DEVICES_CHANGED".equals(intent.getAction())) {
                refreshEfDevices();
            }
        }
    };
}
