/*
 * Runs the screen for an eight-button CAN keypad. It sends a frame that sets one button's light
 * colour and effect, and it shows which keypad buttons are pressed. The two spinners write
 * `selectedColor` and `selectedEffect`. `onClick` packs those values with the clicked button's tag
 * into an 8-byte payload through `getKpMessage` and sends it through `CbManager`. Keypad state
 * comes in two ways: broadcasts delivered to `canbusBroadcastReceiver` (registered in
 * `onResumeInternal`, unregistered in `onPauseInternal`) and raw frames passed to `appendLogData`.
 * Both paths set button backgrounds through the `highlightButton` overloads. `appendLogData` also
 * decodes port pressures and writes formatted lines to a log view that is trimmed to `MAX_LINES`.
 */
package com.renviren.datalogger6;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrarex.canlib.CanMessage;
import com.zalrarex.canlib.ChipState;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for the eight keypad buttons and the right title button, and as selection
 * listener for both spinners. Each callback uses the view's id or tag to decide which control
 * fired.
 */
public class CanKeypadActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * When false, `appendLogData` still updates the buttons and the pressure text from received
     * frames but writes nothing to the log view.
     */
    private boolean showLog = true;
    /**
     * These values are the positions of the matching entries in `colors`, so a spinner position
     * can be stored and switched on without conversion. Position 0 ("None") matches none of them.
     */
    static final int yellow = 1;
    static final int green = 2;
    static final int red = 3;
    static final int blue = 4;
    private int selectedColor = red;

    /**
     * Like the colours, these values are the positions of their entries in `effects`, with 0
     * standing for "None".
     */
    static final int spin = 1;
    static final int pulse = 2;
    static final int solid = 3;
    private int selectedEffect = solid;

    /**
     * Read after every CAN log line to decide whether the scroll view jumps to the newest line.
     */
    private boolean scrollAutomatically = true;

    private App uiData;

    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;

    private TextView pressure;

    /**
     * Both are filled in `onCreateInternal` and shared by all eight buttons: `selectedBackground`
     * marks a pressed button and `normalBackground` restores it.
     */
    private Drawable normalBackground = null;
    private Drawable selectedBackground = null;


    /**
     * Upper bound on the log view's line count, enforced by `eraseExcessiveLines` after each
     * append.
     */
    private static final int MAX_LINES = 1000;

    private Spinner colorSpinner;
    /**
     * Array order must match the colour constants above, because `onItemSelected` stores the raw
     * position.
     */
    String[] colors = { "None", "Yellow", "Green", "Red", "Blue" }; //string array

    private Spinner effectSpinner;
    String[] effects = { "None", "Spin", "Pulse", "Solid" }; //string array

    /**
     * Accessed through the synchronized `getLogMessages` and `clearLogMessages`, which lock on the
     * activity instance.
     */
    private List<LogMessage> logMessageList = new ArrayList<LogMessage>();


    /**
     * Stays null when CAN bus use is off or `CbManager.getInstance()` throws. `onClick` checks for
     * null before sending.
     */
    CbManager cbManager = null;
    /**
     * Built once in `onCreateInternal` and reused on every resume to register the receiver for the
     * keypad broadcast action.
     */
    IntentFilter canKeypadIntentFilter = null;


    /**
     * Sets up the views and tags, fills the spinners, captures the default button background and
     * tries to obtain the CAN manager. The receiver is not registered here; that waits for
     * `onResumeInternal`.
     */
    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_can_keypad);

        titleView.setText(R.string.system_settings);
        subtitleView.setText(R.string.edit_datalogger_system_settings);

        buttonLeft.setText("");
        buttonLeft.setVisibility(View.GONE);
        buttonRight.setText(R.string.done);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(this);


        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3);
        btn4 = findViewById(R.id.btn4);
        btn5 = findViewById(R.id.btn5);
        btn6 = findViewById(R.id.btn6);
        btn7 = findViewById(R.id.btn7);
        btn8 = findViewById(R.id.btn8);

        pressure = findViewById(R.id.pressure);

        // Tags 1 to 8 pick the branch in `getKpMessage` and pass the range check in `onClick`. A
        // button without one of these tags would send nothing.
        btn1.setTag(1);
        btn2.setTag(2);
        btn3.setTag(3);
        btn4.setTag(4);
        btn5.setTag(5);
        btn6.setTag(6);
        btn7.setTag(7);
        btn8.setTag(8);

        colorSpinner = (Spinner) findViewById(R.id.colorSpinner);
        effectSpinner = (Spinner) findViewById(R.id.effectSpinner);
        colorSpinner.setOnItemSelectedListener(this);
        effectSpinner.setOnItemSelectedListener(this);

        // Application of the Array to the Spinner
        ArrayAdapter colorAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, colors);
        colorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
        colorSpinner.setAdapter(colorAdapter);
        // The constant doubles as the spinner position, so the spinner opens on "Red" and "Solid",
        // matching the field defaults.
        colorSpinner.setSelection(selectedColor);

        ArrayAdapter effectAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, effects);
        effectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
        effectSpinner.setAdapter(effectAdapter);
        effectSpinner.setSelection(selectedEffect);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);

        selectedBackground = getDrawable(R.drawable.vector_redbutton);
        // Captured before any highlighting, so it holds the layout's own background. Every button
        // is restored to this same drawable, taken from `btn1`.
        normalBackground = btn1.getBackground();

        uiData = (App)getApplicationContext();

        updateUi();

        // `getInstance` throws `IllegalStateException` when the manager is unavailable. The catch
        // leaves `cbManager` null so the screen still opens without CAN.
        if (AppState.useCanbus()) {
            try {
                cbManager = CbManager.getInstance();
            } catch (IllegalStateException exception) {
                // service not running
            }
            if (cbManager != null) {
                cbManager.isCanServiceConnected();
            }
        }

        // Only broadcasts with this action reach `canbusBroadcastReceiver`, and `handleCbMessage`
        // checks the same action string again.
        canKeypadIntentFilter = new IntentFilter();
        canKeypadIntentFilter.addAction("com.renviren.datalogger6.usb.CAN_KP8_MESSAGE");

    }


    /**
     * Registers the keypad receiver only when CAN bus use is enabled, then refreshes the UI. The
     * unregister in `onPauseInternal` runs whether or not CAN is enabled.
     */
    @Override
    protected void onResumeInternal() {

        super.onResumeInternal();

        if (AppState.useCanbus()==true) {
            AppUtils.registerReceiverOnce(this, canbusBroadcastReceiver, canKeypadIntentFilter);
        }
        updateUi();

    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

    }


    /**
     * Unregisters the receiver so no keypad broadcasts are handled while the activity is not in
     * the foreground.
     */
    @Override
    protected void onPauseInternal() {

        super.onPauseInternal();
        AppUtils.unregisterReceiver(this, canbusBroadcastReceiver);

    }


    /**
     * The Done button closes the screen. A keypad button sends one frame for its own position,
     * using the colour and effect currently chosen in the spinners.
     */
    @Override
    public void onClick(View view) {

        // finish() does not return, so return here before the frame below is considered.
        if (view.getId() == buttonRight.getId()) {
            finish();
            return;
        }

        // All three conditions must hold to send: the next-gen machine flag, a non-null manager
        // (only obtained when CAN bus use was on in `onCreateInternal`), and a connected CAN
        // service. Otherwise the click is ignored.
        if (AppState.useNextgenMachine()) {
            if (cbManager != null && cbManager.isCanServiceConnected()) {
                if ((int) view.getTag() >= 1 && (int) view.getTag() <= 8) {

                    // Sends to CAN id 0x18FF2B04 with an 8-byte payload. Only the clicked button's
                    // 3-bit field is non-zero, so all other buttons' fields are sent as zero.
                    cbManager.sendCanKpMessage(null, 0x18FF2B04, getKpMessage((Button) view), 8);

                }
            }
        }
    }


    /**
     * Handles keypad broadcasts from the CAN service. It sets each button's background from a
     * `pressedStates` boolean array in the intent extras. The array must hold at least eight
     * entries, and index n drives button n + 1.
     */
    private void handleCbMessage(Context context, Intent intent) {

        if (intent.getAction() != null && intent.getAction().equals("com.renviren.datalogger6.usb.CAN_KP8_MESSAGE")) {

            Bundle extras = intent.getExtras();
            if (extras != null) {

                boolean[] isPressed  = extras.getBooleanArray("pressedStates");

                highlightButton(btn1, isPressed, 0);
                highlightButton(btn2, isPressed, 1);
                highlightButton(btn3, isPressed, 2);
                highlightButton(btn4, isPressed, 3);
                highlightButton(btn5, isPressed, 4);
                highlightButton(btn6, isPressed, 5);
                highlightButton(btn7, isPressed, 6);
                highlightButton(btn8, isPressed, 7);

            }
        }
    }


    // Each button occupies 3 bits of the frame: the color/effect code shifted by (button - 1) * 3
    private byte[] getKpMessage(Button button) {

        // The 3-bit code depends only on colour and effect. Yellow+spin gives 1,
        // yellow+pulse/solid 2, green+solid 3, green+spin/pulse 4, red+solid 5, red+spin/pulse 6,
        // and blue with any effect 7. The code sits at bit (tag - 1) * 3 of bytes 0 to 2 read as a
        // little-endian number. Example: tag 3, red, solid gives 5 << 6 = 0x140, so byte 0 = 0x40
        // and byte 1 = 0x01.
        int color = selectedColor;
        int effect = selectedEffect;

        // Starting from all zeros, a colour or effect of 0 ("None") matches no case and leaves the
        // whole payload zero.
        byte[] message = new byte[]{(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

        switch((int) button.getTag()) {
            case 1:
                switch (color) {
                    case yellow:
                        switch (effect) {
                            case spin:
                                message[0] = (byte) 0x01;
                                break;
                            case pulse:
                            case solid:
                                message[0] = (byte) 0x02;
                                break;
                        }
                        break;
                    case green:
                        switch (effect) {
                            case spin:
                            case pulse:
                                message[0] = (byte) 0x04;
                                break;
                            case solid:
                                message[0] = (byte) 0x03;
                                break;
                        }
                        break;
                    case red:
                        switch (effect) {
                            case spin:
                            case pulse:
                                message[0] = (byte) 0x06;
                                break;
                            case solid:
                                message[0] = (byte) 0x05;
                                break;
                        }
                        break;
                    case blue:
                        switch (effect) {
                            case spin:
                            case pulse:
                            case solid:
                                message[0] = (byte) 0x07;
                                break;
                        }
                        break;
                }

                break;

            case 2:
                switch (color) {
                    case yellow:
                        switch (effect) {
                            case spin:
                                message[0] = (byte) 0x08;
                                break;
                            case pulse:
                            case solid:
                                message[0] = (byte) 0x10;
                                break;
                        }
                        break;
                    case green:
                        switch (effect) {
                            case spin:
                            case pulse:
                                message[0] = (byte) 0x20;
                                break;
                            case solid:
                                message[0] = (byte) 0x18;
                                break;
                        }
                        break;
                    case red:
                        switch (effect) {
                            case spin:
                            case pulse:
                                message[0] = (byte) 0x30;
                                break;
                            case solid:
                                message[0] = (byte) 0x28;
                                break;
                        }
                        break;
                    case blue:
                        switch (effect) {
                            case spin:
                            case pulse:
                            case solid:
                                message[0] = (byte) 0x38;
                                break;
                        }
                        break;
                }

                break;


            case 3:
                switch (color) {
                    case yellow:
                        switch (effect) {
                            case spin:
                                message[0] = (byte) 0x40;
                                break;
                            case pulse:
                            case solid:
                                message[0] = (byte) 0x80;
                                break;
                        }
                        break;
                    case green:
                        switch (effect) {
                            case spin:
                            case pulse:
                                // Button 3's field spans bits 6 to 8, so code 4 (4 << 6 = 0x100)
                                // clears byte 0 and carries into bit 0 of byte 1.
                                message[0] = (byte) 0x00;
                                message[1] = (byte) 0x01;
                                break;
                            case solid:
                                message[0] = (byte) 0xC0;
                                break;
                        }
                        break;
                    case red:
                        switch (effect) {
                            case spin:
                            case pulse:
                                message[0] = (byte) 0x80;
                                message[1] = (byte) 0x01;
                                break;
                            case solid:
                                message[0] = (byte) 0x40;
                                message[1] = (byte) 0x01;
                                break;
                        }
                        break;
                    case blue:
                        switch (effect) {
                            case spin:
                            case pulse:
                            case solid:
                                message[0] = (byte) 0xC0;
                                message[1] = (byte) 0x01;
                                break;
                        }
                        break;
                }

                break;

            case 4:
                switch (color) {
                    case yellow:
                        switch (effect) {
                            case spin:
                                message[1] = (byte) 0x02;
                                break;
                            case pulse:
                            case solid:
                                message[1] = (byte) 0x04;
                                break;
                        }
                        break;
                    case green:
                        switch (effect) {
                            case spin:
                            case pulse:
                                message[1] = (byte) 0x08;
                                break;
                            case solid:
                                message[1] = (byte) 0x06;
                                break;
                        }
                        break;
                    case red:
                        switch (effect) {
                            case spin:
                            case pulse:
                                message[1] = (byte) 0x0C;
                                break;
                            case solid:
                                message[1] = (byte) 0x0A;
                                break;
                        }
                        break;
                    case blue:
                        switch (effect) {
                            case spin:
                            case pulse:
                            case solid:
                                message[1] = (byte) 0x0E;
                                break;
                        }
                        break;
                }

                break;


            case 5:
                switch (color) {
                    case yellow:
                        switch (effect) {
                            case spin:
                                message[1] = (byte) 0x10;
                                break;
                            case pulse:
                            case solid:
                                message[1] = (byte) 0x20;
                                break;
                        }
                        break;
                    case green:
                        switch (effect) {
                            case spin:
                            case pulse:
                                message[1] = (byte) 0x40;
                                break;
                            case solid:
                                message[1] = (byte) 0x30;
                                break;
                        }
                        break;
                    case red:
                        switch (effect) {
                            case spin:
                            case pulse:
                                message[1] = (byte) 0x60;
                                break;
                            case solid:
                                message[1] = (byte) 0x50;
                                break;
                        }
                        break;
                    case blue:
                        switch (effect) {
                            case spin:
                            case pulse:
                            case solid:
                                message[1] = (byte) 0x70;
                                break;
                        }
                        break;
                }

                break;

            case 6:
                switch (color) {
                    case yellow:
                        switch (effect) {
                            case spin:
                                message[1] = (byte) 0x80;
                                // Button 6's field spans bits 15 to 17. The lowest code bit lands
                                // in bit 7 of byte 1 and the upper two in byte 2, e.g. code 3
                                // gives 0x80 and 0x01.
                                message[2] = (byte) 0x00;
                                break;
                            case pulse:
                            case solid:
                                message[1] = (byte) 0x00;
                                message[2] = (byte) 0x01;
                                break;
                        }
                        break;
                    case green:
                        switch (effect) {
                            case spin:
                            case pulse:
                                message[1] = (byte) 0x00;
                                message[2] = (byte) 0x02;
                                break;
                            case solid:
                                message[1] = (byte) 0x80;
                                message[2] = (byte) 0x01;
                                break;
                        }
                        break;
                    case red:
                        switch (effect) {
                            case spin:
                            case pulse:
                                message[1] = (byte) 0x00;
                                message[2] = (byte) 0x03;
                                break;
                            case solid:
                                message[1] = (byte) 0x80;
                                message[2] = (byte) 0x02;
                                break;
                        }
                        break;
                    case blue:
                        switch (effect) {
                            case spin:
                            case pulse:
                            case solid:
                                message[1] = (byte) 0x80;
                                message[2] = (byte) 0x03;
                                break;
                        }
                        break;
                }

                break;



            case 7:
                switch (color) {
                    case yellow:
                        switch (effect) {
                            case spin:
                                message[2] = (byte) 0x04;
                                break;
                            case pulse:
                            case solid:
                                message[2] = (byte) 0x08;
                                break;
                        }
                        break;
                    case green:
                        switch (effect) {
                            case spin:
                            case pulse:
                                message[2] = (byte) 0x10;
                                break;
                            case solid:
                                message[2] = (byte) 0x0C;
                                break;
                        }
                        break;
                    case red:
                        switch (effect) {
                            case spin:
                            case pulse:
                                message[2] = (byte) 0x18;
                                break;
                            case solid:
                                message[2] = (byte) 0x14;
                                break;
                        }
                        break;
                    case blue:
                        switch (effect) {
                            case spin:
                            case pulse:
                            case solid:
                                message[2] = (byte) 0x1C;
                                break;
                        }
                        break;
                }
                break;


            case 8:
                switch (color) {
                    case yellow:
                        switch (effect) {
                            case spin:
                                message[2] = (byte) 0x20;
                                break;
                            case pulse:
                            case solid:
                                message[2] = (byte) 0x40;
                                break;
                        }
                        break;
                    case green:
                        switch (effect) {
                            case spin:
                            case pulse:
                                message[2] = (byte) 0x80;
                                break;
                            case solid:
                                message[2] = (byte) 0x60;
                                break;
                        }
                        break;
                    case red:
                        switch (effect) {
                            case spin:
                            case pulse:
                                message[2] = (byte) 0xC0;
                                break;
                            case solid:
                                message[2] = (byte) 0xA0;
                                break;
                        }
                        break;
                    case blue:
                        switch (effect) {
                            case spin:
                            case pulse:
                            case solid:
                                message[2] = (byte) 0xE0;
                                break;
                        }
                        break;
                }
                break;
        }
        return message;
    }


    /**
     * Copies the list into a new array while holding the activity's lock. A caller can read the
     * result while messages are being added or cleared.
     */
    public synchronized LogMessage[] getLogMessages() {
        LogMessage[] messages = new LogMessage[logMessageList.size()];
        return logMessageList.toArray(messages);
    }


    /**
     * Empties the list under the same lock as `getLogMessages`.
     */
    public synchronized void clearLogMessages() {
        if (logMessageList != null) {
            logMessageList.clear();
        }
    }


    /**
     * Writes each message to the log view through the `appendLogData` overload for its payload
     * type. A null array does nothing.
     */
    private void addMessages(LogMessage[] messages) {
        if (messages != null) {
            for (LogMessage msg : messages) { // One message at a time ...
                // Both fields are checked separately. A message built by either constructor has
                // one payload, so it produces exactly one kind of log output.
                if (msg.canMessage != null) {
                    appendLogData(msg.deviceIndex, msg.channelIndex, msg.canMessage); // ... which is added to the log output
                }
                if (msg.chipState != null) {
                    appendLogData(msg.deviceIndex, msg.channelIndex, msg.chipState); // ... which is added to the log output
                }
            }
        }
    }


    /**
     * Stores the raw position, which matches the colour and effect constants. The next button
     * click reads these fields in `getKpMessage`.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if(parent.getId() == colorSpinner.getId()) {
            selectedColor = pos;
        } else if (parent.getId() == effectSpinner.getId()) {
            selectedEffect = pos;
        }
    }

    /**
     * Leaves the previous selection in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * Empty here. `onCreateInternal` and `onResumeInternal` call it, so a body added later runs on
     * both.
     */
    @Override
    protected void updateUi() {
    }


    /**
     * One queued log entry tagged with device and channel index. Each constructor fills only one
     * of `canMessage` or `chipState`; the other stays null.
     */
    public class LogMessage {
        public int deviceIndex;
        public int channelIndex;
        public CanMessage canMessage = null;
        public ChipState chipState = null;

        LogMessage(int deviceIndex, int channelIndex, ChipState chipState){
            this.deviceIndex = deviceIndex;
            this.channelIndex = channelIndex;
            this.chipState = chipState;
        }

        LogMessage(int deviceIndex, int channelIndex, CanMessage canMessage){
            this.deviceIndex = deviceIndex;
            this.channelIndex = channelIndex;
            this.canMessage = canMessage;
        }
    }


    /**
     * Acts on received frames before logging. PGN FF2A sets the button highlights and PGN FF03
     * updates the pressure text. Then, if logging is on, it appends one fixed-column line: device,
     * channel, id, DLC, data bytes, timestamp and direction.
     */
    private void appendLogData(int deviceIndex, int channelIndex, CanMessage msg) {

        if (msg == null) return;

        long messageID = msg.id;
        String messageIDString = Long.toHexString(messageID).toUpperCase();
        String pgn = "";
        // The PGN is hex digits 2 to 5 of the uppercase id. For example, 0x18FF2A04 becomes
        // "18FF2A04", giving "FF2A". Ids with six or fewer hex digits leave `pgn` empty, so
        // neither decoding branch runs.
        if (messageIDString.length() > 6) {
            pgn = messageIDString.substring(2, 6);
        }
        String data = "";

        // Transmitted frames are only logged and never change the buttons or the pressure text.
        if (msg.getDirection() == CanMessage.Direction.RX) {

            if (pgn.equals("FF2A")) {

                // Button states are every second bit starting at bit 0 across data bytes 0 and 1,
                // so button n is bit 2 * (n - 1). Button 5 (bit 8) is bit 0 of byte 1.
                highlightButton(btn1, msg.data, 0);
                highlightButton(btn2, msg.data, 2);
                highlightButton(btn3, msg.data, 4);
                highlightButton(btn4, msg.data, 6);
                highlightButton(btn5, msg.data, 8);
                highlightButton(btn6, msg.data, 10);
                highlightButton(btn7, msg.data, 12);
                highlightButton(btn8, msg.data, 14);

            } else if (pgn.equals("FF03")) {
                // Bytes 0-1 and 4-5 are read as two little-endian 16-bit values, one for port A
                // and one for port B.
                int portA1 = msg.data[0];
                int portA2 = msg.data[1];
                byte portA3 = msg.data[2];
                byte portA4 = msg.data[3];
                int portB1 = msg.data[4];
                int portB2 = msg.data[5];
                byte portB3 = msg.data[6];
                byte portB4 = msg.data[7];

                // Java bytes are signed, so adding 256 to a negative value gives the unsigned byte
                // (-1 becomes 255) before it is combined into the 16-bit value.
                if (portA1 < 0) {
                    portA1 = portA1 + 256;
                }
                if (portA2 < 0) {
                    portA2 = portA2 + 256;
                }
                if (portB1 < 0) {
                    portB1 = portB1 + 256;
                }
                if (portB2 < 0) {
                    portB2 = portB2 + 256;
                }
                // Example: bytes 0x2C and 0x01 give 44 + 1 * 256 = 300, shown as "Port A: 300
                // psi".
                String portA = String.valueOf(portA1 + portA2 * 256);
                String portB = String.valueOf(portB1 + portB2 * 256);
                pressure.setText("Port A: " + portA + " psi Port B: " + portB + " psi");

            }
        }

        if(!showLog)
            return;

        TextView logTV = (TextView)findViewById(R.id.log_data);
        if(logTV != null) {
            // Each column is right-aligned to a fixed width so lines line up. The channel is shown
            // 1-based.
            String line = prePad(Integer.toString(deviceIndex),2) + " ";
            line += prePad(Integer.toString(channelIndex + 1),3);

            String suffix = "";
            // The "x" after the id marks an extended-id frame and is counted inside the
            // 10-character id column.
            if (msg.isFlagSet(CanMessage.MessageFlags.EXTENDED_ID))
                suffix = "x";

            int len;
            // An error frame shows id 0 and an empty DLC column, with fixed text in place of the
            // data bytes. Setting `len` to 8 means the timestamp gets no extra padding.
            if (msg.isFlagSet(CanMessage.MessageFlags.ERROR_FRAME)) {
                line += prePad("0" + suffix, 10);
                line += prePad("", 4);
                line += " ErrorFrame             ";
                len = 8;
            } else {
                line += prePad(messageIDString + suffix, 10);
                line += prePad(Integer.toString(msg.dlc), 4);
                // The DLC can be above 8, but at most eight data bytes are printed.
                len = Math.min(msg.dlc, 8);
                for (int i = 0; i < len; i++) {
                    // Masking with 0xff turns the signed byte into 0 to 255, so a negative byte
                    // prints as two hex digits, e.g. "FF", not a sign-extended value.
                    String s = Integer.toHexString(0xff & msg.data[i]).toUpperCase();
                    line += prePad(prePad(s, "0", 2), 3);
                }
            }
            Long stamp = msg.getTimestamp();
            // The timestamp is split at 100000 with five zero-padded digits after the point, so
            // 1234567 prints as "12.34567". The column widens by 3 for each missing data byte so
            // the timestamps line up.
            line += prePad(Long.toString(stamp / 100000) + "." + prePad(Long.toString(stamp % 100000), "0", 5), 13 + (8-len)*3);
            line += msg.getDirection() == CanMessage.Direction.RX ? "  Rx" : "  Tx";

            logTV.append(line + "\n");

            // Trimming after every append keeps the view at or near `MAX_LINES` instead of letting
            // it grow and then cutting a large block.
            eraseExcessiveLines();

            if(scrollAutomatically) {
                scrollDown();
            }
        }
    }


    /**
     * Sets the button's background from bit `bit` of the frame, using `isSet`'s byte-and-bit
     * addressing.
     */
    private void highlightButton(Button button, byte[] frame, int bit) {

        Drawable background = isSet(frame, bit) ? selectedBackground : normalBackground;
        button.setBackground(background);

    }

    /**
     * Same as above, but reads a boolean array. `bit` is an array index here, not a bit offset.
     */
    private void highlightButton(Button button, boolean[] isPressed, int bit) {

        Drawable background = isPressed[bit] ? selectedBackground : normalBackground;
        button.setBackground(background);

    }


    /**
     * Splits a bit offset into a byte index and a bit within that byte, counting from the least
     * significant bit. Offset 10 reads byte 1, bit 2. The offset must lie inside the frame, or the
     * array access throws.
     */
    public boolean isSet(byte[] frame, int bitOffset) {

        int byteOffset = bitOffset/8;
        bitOffset = bitOffset % 8;

        return (frame[byteOffset] >> bitOffset & 1) == 1;
    }

    /**
     * Posting the scroll defers it until after the queued layout pass, so it reaches the line that
     * was just appended.
     */
    private void scrollDown() {
        final ScrollView scrollLog=(ScrollView)findViewById(R.id.scroll_log);
        scrollLog.post(new Runnable() {
            @Override
            public void run() {
                scrollLog.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }


    /**
     * Writes one line per bus status reported by the chip state: device, channel, status name,
     * transmit and receive error counters, and timestamp. Each line is coloured by its status.
     */
    private void appendLogData(int deviceIndex, int channelIndex, ChipState chipState) {

        TextView logTV = (TextView)findViewById(R.id.log_data);

        if(chipState != null) {
            if(logTV != null) {

                for(ChipState.BusStatus busStatus : chipState.getBusStatus()) {
                    String line = prePad(Integer.toString(deviceIndex),2) + " ";
                    line += prePad(Integer.toString(channelIndex + 1),3);
                    // The status name is left-aligned in 15 characters and then right-aligned in
                    // 19, which puts four spaces before it.
                    line += prePad(postPad(busStatus.toString(), 15), 19);
                    line += postPad("TEC:" +chipState.getTxErrorCounter(), 9);
                    line += postPad("REC:" +chipState.getRxErrorCounter(), 9);
                    Long stamp = chipState.getTimeStamp();
                    // Same timestamp format as the CAN lines, in a fixed 14-character column.
                    line += prePad(Long.toString(stamp / 100000) + "." + prePad(Long.toString(stamp % 100000), "0", 5), 14);

                    // Statuses not listed below stay black. Error-passive and bus-off both show in
                    // red.
                    String color = "#000000"; // Black
                    switch (busStatus) {
                        case ERROR_ACTIVE:
                            color = "#008800"; // Dark Green
                            break;
                        case ERROR_WARNING:
                            color = "#FF8800"; // Dark Orange
                            break;
                        case ERROR_PASSIVE:
                            color = "#FF0000"; // Red
                            break;
                        case BUSOFF:
                            color = "#FF0000"; // Red
                            break;
                    }

                    // Spaces become &nbsp; because HTML collapses runs of spaces, which would
                    // break the column padding.
                    logTV.append(Html.fromHtml("<font color='" + color + "'>" + line.replace(" ", "&nbsp;") + "</font>"));
                    logTV.append("\n");

                    eraseExcessiveLines();
                }
            }
        }
    }


    /**
     * Deletes lines from the start of the log when it holds more than `MAX_LINES`. It finds the
     * newline that ends the last extra line and deletes everything up to and including it.
     * Example: 1003 lines means the text through the third newline is removed.
     */
    private void eraseExcessiveLines() {
        TextView logTV = (TextView)findViewById(R.id.log_data);
        int nbExcessiveLines = logTV.getLineCount() - MAX_LINES;
        if(nbExcessiveLines > 0) {
            CharSequence text = logTV.getText();
            int cutPos = -1;
            // Each pass moves `cutPos` forward to the next newline. Starting from -1, it lands on
            // the index of the n-th newline, or on `text.length()` if there are fewer newlines.
            for(int i = 0; i < nbExcessiveLines; i++) {
                do {
                    cutPos++;
                } while (cutPos < text.length() && text.charAt(cutPos) != '\n');
            }

            // If the text ran out before enough newlines were found, the whole log is cleared
            // instead of deleting past its end.
            if(cutPos < text.length()) {
                Editable logTextEditable = logTV.getEditableText();
                logTextEditable.delete(0, cutPos + 1);
            } else {
                logTV.setText("");
            }
        }
    }


    /**
     * Appends spaces until the string has `length` characters. Longer strings come back unchanged.
     */
    private String postPad(String s, int length) {
        int len = s.length();
        for(int i = 0; i < length - len; i++) {
            s += " ";
        }
        return s;
    }


    /**
     * Right-aligns with spaces, e.g. `prePad("7", 3)` gives "  7".
     */
    private String prePad(String s, int length) {
        return prePad(s, " ", length);
    }


    /**
     * Prepends `padString` (length - s.length()) times. With a one-character pad this left-fills
     * to `length`, e.g. `prePad("A", "0", 2)` gives "0A". The string is never shortened.
     */
    private String prePad(String s, String padString, int length) {
        int len = s.length();
        for (int i = 0; i < length - len; i++) {
            s = padString + s;
        }
        return s;
    }


    /**
     * A single final instance, so the same object is passed to both register and unregister. It
     * forwards every broadcast it receives to `handleCbMessage`.
     */
    private final BroadcastReceiver canbusBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            handleCbMessage(context, intent);

        }

    };


}
