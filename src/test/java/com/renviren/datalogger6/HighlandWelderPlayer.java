/*
 * Plays a Bluetooth LE welder for Robolectric tests: the constructor registers the device and its
 * scan result, and every connection the app opens gets a new Link that takes Robolectric's place
 * as the gatt's callback. Link forwards each event to the app's own callback, reassembles TX
 * writes into frames, and answer replies through RX notifications. The test thread and the GATT
 * callbacks share the volatile status, weld data, log bytes and counters. nextWeld must run before
 * finishWeld, since finishWeld reads the milliamps it stores.
 */
package com.renviren.datalogger6;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Part of the tests, not app code: stands in for a Highland welder with a BM78 Bluetooth LE
 * module, played through Robolectric's Bluetooth shadows. It advertises its name and one
 * manufacturer-data entry (id 0x5741) to the app's scan, offers the BM78 service, notifies on RX
 * once its descriptor 2902 is written [1,0], and answers the frames written to TX
 * (02, length, type, sequence, payload, checksum) with frames of the same type and sequence:
 * 0x00 welder info, 0x0c status, 0x10 remote start, 0x06 open/read of last_log.xml, 0x05 delete.
 */
final class HighlandWelderPlayer {
    /**
     * CCC is the standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it on rx turns on the replies.
     */
    static final UUID SERVICE = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    static final UUID TX = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    static final UUID RX = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Status bytes: high nibble the welder's text, low nibble what the app acts on. */
    static final int WAITING_FITTING = 0x12, READY = 0x25, WELDING = 0x30, COOLING = 0x56;
    /** Tag names the welder's log sends as one byte each, 0x80 onwards. */
    private static final String[] TOKENS = {"input_millivolts>", "weld_millivolts>", "weld_milliamps>",
            "number>", "time_offset>", "energy>", "batt_temp_", "converter_temp_", "data_point>"};

    final BluetoothDevice device;
    private final String serial;
    /**
     * Starts at WAITING_FITTING, becomes WELDING on a 0x10 request and returns to WAITING_FITTING
     * in finishWeld; a 0x0c reply reports it as its first payload byte.
     */
    volatile int status = WAITING_FITTING;
    private volatile int startTime;
    private volatile int[] milliamps;
    private volatile byte[] lastLog;
    /**
     * Counters a test can read to check how often the app sent remote starts and status polls.
     */
    volatile int remoteStarts;
    volatile int statusPolls;

    HighlandWelderPlayer(String mac, String name, String serial) {
        this.serial = serial;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true); // the phone's Bluetooth is on
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // Each connectGatt on this device builds a Link around the new gatt, so its TX buffer and
        // notification flag belong to that connection.
        shadowOf(device).setGattConnectionInterceptor(gatt -> new Link(gatt));
        ByteArrayOutputStream advert = new ByteArrayOutputStream();
        // AD structure length counts the type byte plus the name, so the name "W1" gives 03 09 'W'
        // '1'; type 0x09 is the complete local name.
        advert.write(name.length() + 1);
        advert.write(0x09);
        advert.writeBytes(name.getBytes(StandardCharsets.US_ASCII));
        // Second AD structure: length 5, type 0xFF manufacturer data, the id low byte first, then
        // two data bytes.
        advert.writeBytes(new byte[]{5, (byte) 0xFF, 0x41, 0x57, 0x01, 0x00});
        // The result carries an RSSI of -60 and a timestamp of 0.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advert.toByteArray()), -60, 0));
    }

    /** The weld the next remote start runs: the start time it reports and a current a second. */
    void nextWeld(int startTime, int... milliamps) {
        // startTime is sent as 4 big-endian bytes in the 0x10 reply, and finishWeld writes it as
        // an ISO-8601 UTC instant.
        this.startTime = startTime;
        this.milliamps = milliamps;
    }

    /** The weld is over: its log is written as last_log.xml and the fitting is disconnected. */
    void finishWeld() {
        StringBuilder xml = new StringBuilder("<weld_log><weld_log_entry><number>1</number><start_time>")
                .append(java.time.Instant.ofEpochSecond(startTime)).append("</start_time><serial>").append(serial)
                .append("</serial><device_type>3</device_type><data_points>");
        // One data point per milliamp value, numbered from 1, with time_offset i and energy i*200;
        // voltages and temperatures are fixed.
        for (int i = 0; i < milliamps.length; i++) {
            xml.append("<data_point><number>").append(i + 1).append("</number><time_offset>").append(i)
                    .append("</time_offset><input_millivolts>40100</input_millivolts><weld_millivolts>39500</weld_millivolts>")
                    .append("<weld_milliamps>").append(milliamps[i]).append("</weld_milliamps><energy>").append(i * 200)
                    .append("</energy><batt_temp_1>25</batt_temp_1><converter_temp_1>30</converter_temp_1></data_point>");
        }
        String log = xml.append("</data_points></weld_log_entry></weld_log>").toString();
        // Each replace hits opening and closing tags alike, e.g. "</weld_milliamps>" becomes "</"
        // plus char 0x82, and "<batt_temp_1>" becomes "<" plus char 0x86 then "1>".
        for (int i = 0; i < TOKENS.length; i++) {
            log = log.replace(TOKENS[i], String.valueOf((char) (0x80 + i)));
        }
        // ISO-8859-1 turns chars 0x80 to 0x88 into single bytes of the same value, so each tag
        // shrinks to one byte.
        lastLog = log.getBytes(StandardCharsets.ISO_8859_1);
        status = WAITING_FITTING;
    }

    /** One connection: the app's callback behind the welder's own, which answers TX writes. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        /**
         * Holds TX pieces until a whole frame has arrived; cleared once a frame is complete, valid
         * or not.
         */
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private boolean notifying;

        /**
         * Takes the callback the app passed to connectGatt, then installs itself in its place, so
         * every gatt event reaches Link first.
         */
        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            app = shadow.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            rx.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(rx);
            service.addCharacteristic(new BluetoothGattCharacteristic(TX,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(rx);
            shadow.setGattCallback(this);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Recomputed on each descriptor write, so any write other than [1,0] to rx's CCC turns
            // notifications off.
            notifying = descriptor.getCharacteristic() == rx && descriptor.getUuid().equals(CCC)
                    && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The written bytes are read before the app's callback runs, and the reply
            // notifications follow that callback.
            byte[] piece = characteristic.getValue();
            app.onCharacteristicWrite(gatt, characteristic, status);
            // Writes to other characteristics and pieces longer than 20 bytes never enter the
            // frame buffer.
            if (!characteristic.getUuid().equals(TX) || piece.length > 20) {
                return;
            }
            received.writeBytes(piece);
            byte[] frame = received.toByteArray();
            // Byte 1 holds the frame length minus one, so a frame is complete once that many bytes
            // plus one have arrived.
            if (frame.length < 2 || frame.length < (frame[1] & 0xff) + 1) {
                return;
            }
            received.reset();
            int sum = 0;
            for (int i = 0; i < frame.length - 1; i++) {
                sum += frame[i];
            }
            // Checksum is the low byte of the sum of every byte before it: 02 04 0c 07 sums to
            // 0x19, so the poll 02 04 0c 07 19 passes. A buffer that overshot its length is
            // dropped here.
            if (frame[0] == 0x02 && frame.length == (frame[1] & 0xff) + 1 && (byte) sum == frame[frame.length - 1]) {
                answer(frame[2], frame[3], Arrays.copyOfRange(frame, 4, frame.length - 1));
            }
        }

        private void answer(byte type, byte sequence, byte[] request) {
            // Types with no case of their own, and a 0x06 open, reply with the one-byte payload 0.
            byte[] payload = {0};
            switch (type) {
                case 0x00: // device type, firmware at 3 and serial at 35, each zero-terminated
                    payload = new byte[64];
                    payload[1] = 3;
                    System.arraycopy("1.0".getBytes(StandardCharsets.US_ASCII), 0, payload, 3, 3);
                    System.arraycopy(serial.getBytes(StandardCharsets.US_ASCII), 0, payload, 35, serial.length());
                    break;
                case 0x0c:
                    statusPolls++;
                    payload = new byte[]{(byte) status, 0, 0, 0, 0, 0};
                    break;
                case 0x10: // started, at the weld's start time
                    remoteStarts++;
                    status = WELDING;
                    payload = new byte[]{0, (byte) (startTime >> 24), (byte) (startTime >> 16), (byte) (startTime >> 8), (byte) startTime};
                    break;
                case 0x06: // 0 + name opens, 1 + offset reads 100 bytes; an empty read ends the file
                    // Payload 1 means there is no log to open or read.
                    byte[] log = lastLog;
                    if (log == null) {
                        payload = new byte[]{1};
                    } else if (request[0] == 1) {
                        // The offset arrives as 4 big-endian bytes after the 1.
                        int offset = ((request[1] & 0xff) << 24) | ((request[2] & 0xff) << 16) | ((request[3] & 0xff) << 8) | (request[4] & 0xff);
                        // Offsets are clamped to the log: with 250 bytes, offset 200 returns bytes
                        // 200 to 249 and offset 300 returns nothing, leaving only the leading 0.
                        byte[] chunk = Arrays.copyOfRange(log, Math.min(offset, log.length), Math.min(offset + 100, log.length));
                        payload = new byte[chunk.length + 1];
                        System.arraycopy(chunk, 0, payload, 1, chunk.length);
                    }
                    break;
                case 0x05:
                    lastLog = null;
                    break;
                default:
                    break;
            }
            // Frame is 02, length, type, sequence, payload, checksum; a 6-byte status payload
            // gives 11 bytes with byte 1 set to 10.
            byte[] frame = new byte[payload.length + 5];
            frame[0] = 0x02;
            frame[1] = (byte) (payload.length + 4);
            frame[2] = type;
            frame[3] = sequence;
            System.arraycopy(payload, 0, frame, 4, payload.length);
            // The last byte starts at 0, so adding every earlier byte leaves it holding their sum
            // truncated to a byte.
            for (int i = 0; i < frame.length - 1; i++) {
                frame[frame.length - 1] += frame[i];
            }
            // Sent in 20-byte notifications: a 100-byte read makes a 106-byte frame, sent as five
            // pieces of 20 and one of 6; nothing is sent while notifications are off.
            for (int i = 0; notifying && i < frame.length; i += 20) {
                rx.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
                app.onCharacteristicChanged(gatt, rx);
            }
        }
    }
}
