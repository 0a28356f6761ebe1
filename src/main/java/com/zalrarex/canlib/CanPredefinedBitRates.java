/*
 * Named CAN bit rates, ordered from 1M down to 10K.
 */
package com.zalrarex.canlib;

public enum CanPredefinedBitRates {

	BITRATE_1M, BITRATE_500K, BITRATE_250K, BITRATE_125K, BITRATE_100K, BITRATE_83K, BITRATE_62K, BITRATE_50K, BITRATE_10K;

}
