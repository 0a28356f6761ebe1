package com.renviren.datalogger6.view;

import com.renviren.datalogger6.model.VaultDiagnosticsResponse;

/**
 * Receives the vault's answer once DiagnosticsService has uploaded the diagnostics files.
 */
public interface DiagnosticsCallback {
    void onDiagnosticsCompleted(VaultDiagnosticsResponse response);
}
