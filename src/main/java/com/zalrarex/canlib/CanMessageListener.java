package com.zalrarex.canlib;

/**
 * Interface to be implemented by user to get CAN messages
 */
public interface CanMessageListener {

	/**
	 * Called for all incoming CAN messages
	 * 
	 * @param cmsg The message sent by callback system
	 */
	void canMessageReceived(CanMessage cmsg);
	
}
