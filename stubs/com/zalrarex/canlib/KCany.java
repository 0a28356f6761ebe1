// Stand-in for com.zalrarex.canlib.KCany, the driver of the Zalrarex USB CAN interface (library not
// available from any registry; the device is not here). Written from the Cmd* classes of this package,
// which build and parse its 32-byte records, and from KvDevice.
package com.zalrarex.canlib;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device end of the command records: 32 bytes, little-endian, command code at 0, HE address
 * at 1, transaction id at 2. This stand-in answers every command of the Cmd* classes from its own
 * state (bus parameters, driver mode and bus on/off per channel), acknowledges each sent frame as
 * the bus would (a transmit acknowledge, delivered as a TX frame) and reports bus on/off as chip
 * state events. Records from the device (received frames, chip state events) go through
 * {@link #receive(byte[])} to the channel event listeners.
 */
public class KCany {

	static final int RECORD_SIZE = 32;
	/** Channel n answers as HE address CHANNEL_HE_BASE + n; the card itself answers as HE 0. */
	static final int CHANNEL_HE_BASE = 0x10;
	/** Bit 31 of a record's id marks an extended identifier. */
	static final int EXTENDED_ID_BIT = 0x80000000;
	/** Bit of a record's flags byte that marks an error frame. */
	static final byte MSG_FLAG_ERROR_FRAME = 0x01;

	private static final byte CMD_SET_BUSPARAMS_REQ = 16;
	private static final byte CMD_GET_BUSPARAMS_REQ = 17;
	private static final byte CMD_GET_BUSPARAMS_RESP = 18;
	private static final byte CMD_GET_CHIP_STATE_REQ = 0x13;
	private static final byte CMD_SET_DRIVERMODE_REQ = 21;
	private static final byte CMD_GET_DRIVERMODE_REQ = 22;
	private static final byte CMD_GET_DRIVERMODE_RESP = 23;
	private static final byte CMD_START_CHIP_REQ = 0x1a;
	private static final byte CMD_START_CHIP_RESP = 0x1b;
	private static final byte CMD_STOP_CHIP_REQ = 0x1c;
	private static final byte CMD_STOP_CHIP_RESP = 0x1d;
	private static final byte CMD_TX_CAN_MESSAGE = 33;
	private static final byte CMD_GET_CARD_INFO_REQ = 34;
	private static final byte CMD_GET_CARD_INFO_RESP = 35;
	private static final byte CMD_GET_SOFTWARE_INFO_REQ = 38;
	private static final byte CMD_GET_SOFTWARE_INFO_RESP = 39;
	private static final byte CMD_SET_BUSPARAMS_RESP = 85;
	private static final byte CMD_LED_ACTION_REQ = 101;
	private static final byte CMD_LED_ACTION_RESP = 102;
	private static final byte CMD_MAP_CHANNEL_REQ = -56;
	private static final byte CMD_MAP_CHANNEL_RESP = -55;
	private static final byte CMD_GET_SOFTWARE_DETAILS_REQ = -54;
	private static final byte CMD_GET_SOFTWARE_DETAILS_RESP = -53;

	/** What this stand-in reports about itself. */
	private static final int CHANNEL_COUNT = 1;
	private static final int SW_VERSION = 0x01000000;
	private static final int MAX_BITRATE = 1000000;
	private static final int MAX_OUTSTANDING_TX = 16;

	private final UsbDeviceConnection connection;
	private final long serialNumber;
	private final CanBusParams[] busParams = new CanBusParams[CHANNEL_COUNT];
	private final byte[] driverMode = new byte[CHANNEL_COUNT];
	private final boolean[] busOn = new boolean[CHANNEL_COUNT];
	private final List<CanChannelEventListener> listeners = new CopyOnWriteArrayList<>();
	private final long startNanos = System.nanoTime();

	KCany(UsbDevice usbDevice, UsbDeviceConnection connection) {
		this.connection = connection;
		this.serialNumber = usbDevice.getDeviceId();
		for (int i = 0; i < CHANNEL_COUNT; i++) {
			busParams[i] = new CanBusParams();
		}
	}

	void close() {
		listeners.clear();
		connection.close();
	}

	void addChannelEventListener(CanChannelEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * Sends a command without waiting. Whatever the device answers is passed on as if it had come
	 * in by itself, so only acknowledges and chip state events reach anyone.
	 */
	void SendCommand(byte[] cmd) {
		for (byte[] record : answer(cmd)) {
			receive(record);
		}
	}

	/**
	 * Sends a command and returns the answers whose command code is one of responseCodes and whose
	 * transaction id is transId. Chip state events among the answers also go to the listeners.
	 */
	ByteBuffer[] SendCommandAndWaitResponse(byte[] cmd, byte[] responseCodes, short transId) throws CanLibException {
		List<ByteBuffer> responses = new ArrayList<>();
		for (byte[] record : answer(cmd)) {
			ByteBuffer buf = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
			boolean expected = false;
			if (responseCodes != null) {
				for (byte code : responseCodes) {
					expected |= record[0] == code;
				}
			}
			if (expected && (buf.getShort(2) & 0xfff) == (transId & 0xfff)) {
				responses.add(buf);
			}
			if (record[0] == CmdChipState.CMD_CHIP_STATE_EVENT) {
				receive(record);
			}
		}
		if (responses.isEmpty()) {
			throw new CanLibException("No response to command " + (cmd[0] & 0xff));
		}
		return responses.toArray(new ByteBuffer[0]);
	}

	/**
	 * A record from the device: a received frame (CMD_LOG_MESSAGE), a transmit acknowledge or a chip
	 * state event becomes a channel event for the listeners of its channel; other records are
	 * dropped.
	 */
	public void receive(byte[] record) {
		ByteBuffer buf = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
		switch (record[0]) {
			case CmdLogMessage.CMD_LOG_MESSAGE: {
				CmdLogMessage cmd = new CmdLogMessage(this);
				cmd.parseResponse(buf);
				CanMessage msg = toCanMessage(cmd.resp.id, cmd.resp.data, cmd.resp.dlc, cmd.resp.flags, cmd.resp.time);
				msg.direction = CanMessage.Direction.RX;
				dispatch(cmd.resp.channel, CanChannelEventListener.CanChannelEventType.MESSAGE, msg);
				break;
			}
			case CmdTxCanMessage.CMD_TX_ACKNOWLEDGE: {
				CmdTxCanMessage cmd = new CmdTxCanMessage(this);
				cmd.parseResponse(buf);
				CanMessage msg = toCanMessage(cmd.resp.id, cmd.resp.data, cmd.resp.dlc, cmd.resp.flags, cmd.resp.time);
				msg.direction = CanMessage.Direction.TX;
				dispatch(cmd.resp.sourceHE - CHANNEL_HE_BASE, CanChannelEventListener.CanChannelEventType.MESSAGE, msg);
				break;
			}
			case CmdChipState.CMD_CHIP_STATE_EVENT: {
				CmdChipState cmd = new CmdChipState(this);
				cmd.parseResponse(buf);
				ChipState state = new ChipState(cmd.resp.busStatus, cmd.resp.txErrorCounter & 0xff,
						cmd.resp.rxErrorCounter & 0xff, toTime(cmd.resp.time));
				dispatch(cmd.resp.channel, CanChannelEventListener.CanChannelEventType.CHIP_STATE, state);
				break;
			}
			default:
				break;
		}
	}

	private void dispatch(int channel, CanChannelEventListener.CanChannelEventType type, Object event) {
		for (CanChannelEventListener listener : listeners) {
			if (listener.getChannelIndex() == channel) {
				listener.canChannelEvent(type, event);
			}
		}
	}

	private static CanMessage toCanMessage(int id, byte[] data, byte dlc, byte flags, int[] time) {
		CanMessage msg = new CanMessage(id & ~EXTENDED_ID_BIT, dlc, data.clone());
		msg.setFlag((id & EXTENDED_ID_BIT) != 0 ? CanMessage.MessageFlags.EXTENDED_ID : CanMessage.MessageFlags.STANDARD_ID);
		if ((flags & MSG_FLAG_ERROR_FRAME) != 0) {
			msg.setFlag(CanMessage.MessageFlags.ERROR_FRAME);
		}
		msg.time = toTime(time);
		return msg;
	}

	/** The three 16-bit parts of a record's time stamp, least significant first. */
	private static long toTime(int[] time) {
		return (time[0] & 0xffffL) | ((time[1] & 0xffffL) << 16) | ((time[2] & 0xffffL) << 32);
	}

	/** The device clock: 48 bits counting 10 microsecond steps since the driver was opened. */
	private long now() {
		return ((System.nanoTime() - startNanos) / 10000) & 0xffffffffffffL;
	}

	private static ByteBuffer header(byte code, int he, int transId) {
		ByteBuffer buf = ByteBuffer.allocate(RECORD_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		buf.put(code);
		buf.put((byte) ((he & 0x30) << 2));
		buf.putShort((short) ((transId & 0xfff) | ((he & 0x0f) << 12)));
		return buf;
	}

	private void putTime(ByteBuffer buf) {
		long t = now();
		buf.putShort((short) t);
		buf.putShort((short) (t >>> 16));
		buf.putShort((short) (t >>> 32));
	}

	private byte[] chipStateEvent(int channel, int transId) {
		ByteBuffer buf = header(CmdChipState.CMD_CHIP_STATE_EVENT, CHANNEL_HE_BASE + channel, transId);
		putTime(buf);
		buf.put((byte) 0); // tx error counter
		buf.put((byte) 0); // rx error counter
		buf.put(busOn[channel] ? 0 : CmdChipState.BUS_STATUS_BUS_OFF_MASK);
		buf.put((byte) channel);
		return buf.array();
	}

	private static int channelOf(int he) {
		int channel = he - CHANNEL_HE_BASE;
		return channel >= 0 && channel < CHANNEL_COUNT ? channel : 0;
	}

	/**
	 * The records the device sends back for one command, in order.
	 */
	private synchronized List<byte[]> answer(byte[] cmd) {
		List<byte[]> out = new ArrayList<>();
		ByteBuffer req = ByteBuffer.wrap(cmd).order(ByteOrder.LITTLE_ENDIAN);
		byte code = req.get();
		int he = req.get() & 0x7f;
		int transId = req.getShort() & 0xfff;
		int channel = channelOf(he);
		ByteBuffer resp;

		switch (code) {
			case CMD_START_CHIP_REQ:
				busOn[channel] = true;
				out.add(header(CMD_START_CHIP_RESP, CHANNEL_HE_BASE + channel, transId).array());
				out.add(chipStateEvent(channel, 0));
				break;

			case CMD_STOP_CHIP_REQ:
				busOn[channel] = false;
				out.add(header(CMD_STOP_CHIP_RESP, CHANNEL_HE_BASE + channel, transId).array());
				out.add(chipStateEvent(channel, 0));
				break;

			case CMD_GET_CHIP_STATE_REQ:
				out.add(chipStateEvent(channel, transId));
				break;

			case CMD_GET_BUSPARAMS_REQ:
				resp = header(CMD_GET_BUSPARAMS_RESP, CHANNEL_HE_BASE + channel, transId);
				resp.putInt((int) busParams[channel].bitRate);
				resp.put((byte) busParams[channel].tseg1);
				resp.put((byte) busParams[channel].tseg2);
				resp.put((byte) busParams[channel].sjw);
				resp.put((byte) 1); // samples
				resp.put((byte) channel);
				out.add(resp.array());
				break;

			case CMD_SET_BUSPARAMS_REQ: {
				long bitRate = req.getInt() & 0xFFFFFFFFL;
				int tseg1 = req.get() & 0xff;
				int tseg2 = req.get() & 0xff;
				int sjw = req.get() & 0xff;
				req.get(); // samples
				channel = req.get();
				if (channel >= 0 && channel < CHANNEL_COUNT) {
					busParams[channel] = new CanBusParams(bitRate, tseg1, tseg2, sjw);
				}
				out.add(header(CMD_SET_BUSPARAMS_RESP, CHANNEL_HE_BASE + channel, transId).array());
				break;
			}

			case CMD_GET_CARD_INFO_REQ:
				resp = header(CMD_GET_CARD_INFO_RESP, 0, transId);
				resp.putInt((int) serialNumber);
				resp.putInt(100); // clock resolution: 100 kHz, the 10 us steps of the time stamps
				resp.putInt(0); // manufacturing date
				resp.put(new byte[8]); // ean
				resp.put((byte) 0); // hw revision
				resp.put((byte) 0); // usb high speed mode
				resp.put((byte) 0); // hw type
				resp.put((byte) 0); // can time stamp ref
				resp.put((byte) CHANNEL_COUNT);
				out.add(resp.array());
				break;

			case CMD_SET_DRIVERMODE_REQ:
				driverMode[channel] = req.get();
				break;

			case CMD_GET_DRIVERMODE_REQ:
				channel = req.get();
				if (channel >= 0 && channel < CHANNEL_COUNT) {
					resp = header(CMD_GET_DRIVERMODE_RESP, CHANNEL_HE_BASE + channel, transId);
					resp.put(driverMode[channel]);
					resp.put((byte) channel);
					out.add(resp.array());
				}
				break;

			case CMD_GET_SOFTWARE_DETAILS_REQ:
				resp = header(CMD_GET_SOFTWARE_DETAILS_RESP, 0, transId);
				resp.putInt(0); // sw options
				resp.putInt(SW_VERSION);
				resp.putInt(0); // sw name
				resp.putInt(0); // ean, low half
				resp.putInt(0); // ean, high half
				resp.putInt(MAX_BITRATE);
				out.add(resp.array());
				break;

			case CMD_GET_SOFTWARE_INFO_REQ:
				resp = header(CMD_GET_SOFTWARE_INFO_RESP, 0, transId);
				resp.putInt(0); // sw options
				resp.putInt(SW_VERSION);
				resp.putShort((short) MAX_OUTSTANDING_TX);
				out.add(resp.array());
				break;

			case CMD_LED_ACTION_REQ:
				resp = header(CMD_LED_ACTION_RESP, 0, transId);
				resp.put(req.get()); // echoes the subcommand
				out.add(resp.array());
				break;

			case CMD_MAP_CHANNEL_REQ:
				req.position(4 + 16);
				channel = req.get();
				resp = header(CMD_MAP_CHANNEL_RESP, 0, transId);
				resp.put((byte) (CHANNEL_HE_BASE + channel));
				resp.put((byte) channel); // position
				resp.putShort((short) 0); // flags
				out.add(resp.array());
				break;

			case CMD_TX_CAN_MESSAGE: {
				int id = req.getInt();
				byte[] data = new byte[8];
				req.get(data);
				byte dlc = req.get();
				byte flags = req.get();
				req.getShort(); // transId of the frame
				channel = req.get();
				// Only a channel that is on the bus sends, and the bus acknowledges what was sent.
				if (channel >= 0 && channel < CHANNEL_COUNT && busOn[channel]) {
					resp = header(CmdTxCanMessage.CMD_TX_ACKNOWLEDGE, CHANNEL_HE_BASE + channel, transId);
					resp.putInt(id);
					resp.put(data);
					resp.put(dlc);
					resp.put(flags);
					putTime(resp);
					out.add(resp.array());
				}
				break;
			}

			default:
				break;
		}
		return out;
	}
}
