package com.zalrarex.canlib;

/**
 * Defines the driver type used with this channel in this application.
 */
public enum CanDriverType {
	/**
	 * The transceiver sends acknowledgements and error by transmitting a
	 * dominant bit.
	 */
	NORMAL,
	/** Listen only. The bus activity can not be affected. */
	OFF,
	/**
	 * Listen only. Slightly less power consumed than OFF. The transceiver is
	 * switched to receive-only mode.
	 */
	SILENT,
	/**
	 * The transceiver sends acknowledgements and error flags, and receives any
	 * message sent on the bus. The transmit errors are not signalled.
	 */
	SELF_RECEPTION,
}
