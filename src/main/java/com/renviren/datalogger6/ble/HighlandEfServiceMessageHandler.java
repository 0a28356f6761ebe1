/*
 * Message handler built around a CbManager; handleMessage ignores every message it receives.
 */
package com.renviren.datalogger6.ble;

import android.os.Handler;
import android.os.Message;

import com.renviren.datalogger6.genx.CbManager;

public class HighlandEfServiceMessageHandler extends Handler {

	private CbManager cbManager;

	public HighlandEfServiceMessageHandler(CbManager cbManager) {
		this.cbManager = cbManager;
	}

	@Override
	public void handleMessage(Message msg) {

	}

}
