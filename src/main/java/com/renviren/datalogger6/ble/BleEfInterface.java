/*
 * Declares a connection callback that receives a profile UUID as raw bytes.
 */
package com.renviren.datalogger6.ble;

public interface BleEfInterface {

    interface ConnectCallback {
        void onConnect(final byte[] profileUuid);
    }
}
