/*
 * Callback contract through which a ProgressDetails update is delivered.
 */
package com.renviren.datalogger6.model;

public interface ProgressDelegate {
	void onProgress(ProgressDetails progress);
}
