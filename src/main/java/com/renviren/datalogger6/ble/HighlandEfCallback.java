/*
 * Listener interface through which weld progress, state changes and button enable flags are
 * reported; onCommStateChange carries the communication state and onLayout the user-facing state,
 * while the other methods take an enable flag, a count, a percentage, text or an error code.
 */
package com.renviren.datalogger6.ble;

public interface HighlandEfCallback {
    void onStartClicked(boolean enable);
    void onBarcodeClicked(boolean enable);
    void onManualClicked(boolean enable);
    void onManualNextClicked(boolean enable);
    void onBarcodeNextClicked(boolean enable);
    void onInfoTextError(boolean enable);
    void onStopClicked(boolean enable);
    void onScrapedClicked(boolean enable);
    void onCommStateChange(EfProcessorCommState efCommState);
    void onConnectionChange(boolean enable);
    void onAcceptErrorClicked(boolean enable);
    void onBadFittingContinueClicked(boolean enable);
    void onWeldsRemaining(int count);
    void onLookupWeldsRemaining(boolean enable);
    void onWeldPercentageProgress(int value);
    void onWeldTimeCounterText(String time);
    void onCoolPercentageProgress(int value);
    void onWeldErrorCode(int error);

    void onLayout(EfProcessorUserState efProcessorUserState);

    void onPoweringDown();
}
