/*
 * Callback that CanBusReceiver invokes with each CAN or USB broadcast intent.
 */
package com.renviren.datalogger6.app;

import android.content.Intent;

public interface CanBusListener {
    void canBusIntentReceived(Intent intent);
}
