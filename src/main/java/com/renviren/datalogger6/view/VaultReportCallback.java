package com.renviren.datalogger6.view;

/**
 * A callback interface that activities containing a vault report fragment
 * should implement. This mechanism allows activities to be notified of item
 * selections.
 */
public interface VaultReportCallback {

    /**
     * Callback for when an item has been selected.
     */
    void onVaultReportSelected(Integer id);
}
