// Stand-in for com.zalrarex.canlib.KvDevice of the Zalrarex USB CAN library (not available from any
// registry). Written from its users, usb/CanChannelListener and usb/ZalrarexCanService, on top of the
// Cmd* classes of this package and the KCany stand-in.
package com.zalrarex.canlib;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.util.Arrays;

/**
 * One opened Zalrarex USB CAN interface: card info, and per channel the bit rate, driver type, bus
 * on/off, sending frames and handing received frames and chip states to the channel's listeners.
 */
public class KvDevice {

	/**
	 * USB vendor id by which this stand-in recognises the interface; the real library's own list
	 * is not known here.
	 */
	public static final int VENDOR_ID = 0xF055;

	private final UsbDevice usbDevice;
	private final KCany kcany;
	private final long serialNumber;
	private final int channelCount;
	private final byte[] channelHe;
	private short nextTransId = 0;

	public static boolean isKvDevice(UsbDevice usbDevice) {
		return usbDevice != null && usbDevice.getVendorId() == VENDOR_ID;
	}

	/**
	 * Opens the driver on a connection the caller has opened, reads the card info and maps each
	 * channel to its HE address.
	 */
	public KvDevice(UsbDevice usbDevice, UsbDeviceConnection connection) throws CanLibException {
		this.usbDevice = usbDevice;
		this.kcany = new KCany(usbDevice, connection);

		CmdGetCardInfo cardInfo = new CmdGetCardInfo(kcany);
		cardInfo.sendAndWaitResponse();
		serialNumber = cardInfo.resp.serialNumber;
		channelCount = cardInfo.resp.channelCount;

		channelHe = new byte[channelCount];
		for (int channel = 0; channel < channelCount; channel++) {
			CmdMapChannel map = new CmdMapChannel(kcany);
			map.req.name = ("CAN" + channel).getBytes();
			map.req.channel = (byte) channel;
			map.sendAndWaitResponse();
			channelHe[channel] = (byte) map.resp.heAddress;
		}
	}

	public UsbDevice getUsbDevice() {
		return usbDevice;
	}

	public long getSerialNumber() {
		return serialNumber;
	}

	public int getNumberOfChannels() {
		return channelCount;
	}

	/**
	 * Sample point at 75% of 8 time quanta for every predefined rate.
	 */
	public void setBusParams(int channel, CanPredefinedBitRates bitRate) throws CanLibException {
		long rate;
		switch (bitRate) {
			case BITRATE_1M: rate = 1000000; break;
			case BITRATE_500K: rate = 500000; break;
			case BITRATE_250K: rate = 250000; break;
			case BITRATE_125K: rate = 125000; break;
			case BITRATE_100K: rate = 100000; break;
			case BITRATE_83K: rate = 83333; break;
			case BITRATE_62K: rate = 62500; break;
			case BITRATE_50K: rate = 50000; break;
			default: rate = 10000; break;
		}
		CmdSetBusParams cmd = new CmdSetBusParams(kcany);
		cmd.req.destination = channelHe[channel];
		cmd.req.busParams = new CanBusParams(rate, 5, 2, 1);
		cmd.req.channel = (byte) channel;
		cmd.sendAndWaitResponse();
	}

	public void setDriverType(int channel, CanDriverType driverType) {
		CmdSetDriverMode cmd = new CmdSetDriverMode(kcany);
		cmd.req.destination = channelHe[channel];
		cmd.req.driverMode = (byte) driverType.ordinal();
		cmd.sendAndWaitResponse();
	}

	public void busOn(int channel) throws CanLibException {
		CmdBusOn cmd = new CmdBusOn(kcany);
		cmd.req.destination = channelHe[channel];
		cmd.sendAndWaitResponse();
	}

	public void busOff(int channel) throws CanLibException {
		CmdBusOff cmd = new CmdBusOff(kcany);
		cmd.req.destination = channelHe[channel];
		cmd.sendAndWaitResponse();
	}

	/**
	 * Queues one frame on a channel. The identifier width comes from the EXTENDED_ID flag; data is
	 * sent as 8 bytes, zero padded.
	 */
	public void sendMessage(int channel, CanMessage message) {
		CmdTxCanMessage cmd = new CmdTxCanMessage(kcany);
		cmd.req.destination = channelHe[channel];
		cmd.req.id = message.isFlagSet(CanMessage.MessageFlags.EXTENDED_ID) ? message.id | KCany.EXTENDED_ID_BIT : message.id;
		cmd.req.data = Arrays.copyOf(message.data, 8);
		cmd.req.dlc = (byte) message.dlc;
		cmd.req.flags = message.isFlagSet(CanMessage.MessageFlags.ERROR_FRAME) ? KCany.MSG_FLAG_ERROR_FRAME : 0;
		cmd.req.transId = nextTransId++;
		cmd.req.channel = (byte) channel;
		cmd.send();
	}

	public void addCanMessageListener(final int channel, final CanMessageListener listener) {
		kcany.addChannelEventListener(new CanChannelEventListener() {
			@Override
			public int getChannelIndex() {
				return channel;
			}

			@Override
			public void canChannelEvent(CanChannelEventType type, Object event) {
				if (type == CanChannelEventType.MESSAGE) {
					listener.canMessageReceived((CanMessage) event);
				}
			}
		});
	}

	public void addChipStateListener(final int channel, final ChipStateListener listener) {
		kcany.addChannelEventListener(new CanChannelEventListener() {
			@Override
			public int getChannelIndex() {
				return channel;
			}

			@Override
			public void canChannelEvent(CanChannelEventType type, Object event) {
				if (type == CanChannelEventType.CHIP_STATE) {
					listener.chipStateEvent((ChipState) event);
				}
			}
		});
	}

	/**
	 * Takes every channel off the bus, drops all listeners and closes the USB connection.
	 */
	public void close() {
		for (int channel = 0; channel < channelCount; channel++) {
			try {
				busOff(channel);
			} catch (CanLibException e) {
				e.printStackTrace();
			}
		}
		kcany.close();
	}
}
