package com.felhr.usbserial;

/**
 * Implemented by users to receive raw bytes from the FTDI device.
 */
public interface FTDIUsbListener {

	/**
	 * Called when new incoming data is available
	 * @param data Bytes received from FTDI device
	 */
	void FTDIUsbDataReceived(byte[] data);

}
