package hex.parser;

import com.example.androidrillib.ReflashState;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * The ECU reflash sequence over CAN, driven by com.example.androidrillib.RIL. ReflashThread reads
 * the encrypted firmware file (EncryptedHexReader, IntelHex), sends requests through messageSink,
 * takes the ECU's replies from queue (RIL.AcceptProtocolMessage fills it) and reports every step
 * and the progress through stateSink.
 *
 * All frames use 11-bit identifiers (isRequest false): requests go out on REQUEST_ID, the ECU
 * answers on RESPONSE_ID with [command, status], status 0 meaning done. Requests (byte 0 is the
 * command, numbers are big-endian):
 *   CONNECT  0x01 bit rate in kbit/s (2 bytes)
 *   ERASE    0x02 address (4 bytes), length (3 bytes): the ECU erases what the range covers
 *   SOFTBOOT 0x03 the ECU restarts into its bootloader
 *   ADDRESS  0x04 address (4 bytes) where the next data goes
 *   DATA     0x05 1 to 7 bytes, written at the current address, which then moves on
 *   FINISH   0x06 the ECU checks the new application and starts it
 * The sequence is CONNECTING (CONNECT, sent again until answered), ERASING (ERASE per block of
 * the file), SOFTBOOT (SOFTBOOT, then CONNECT again), APPLICATION (ADDRESS and DATA per block;
 * progress is the percentage of bytes written), SHUTTING_DOWN (FINISH) and FINISHED at 100 %.
 * A refusal, a missing reply or an unreadable file ends it as CANCELLED.
 */
public class FlashProtocol {

	public static final int REQUEST_ID = 0x7F0;
	public static final int RESPONSE_ID = 0x7F1;

	public static final byte CMD_CONNECT = 0x01;
	public static final byte CMD_ERASE = 0x02;
	public static final byte CMD_SOFTBOOT = 0x03;
	public static final byte CMD_ADDRESS = 0x04;
	public static final byte CMD_DATA = 0x05;
	public static final byte CMD_FINISH = 0x06;

	private static final int DATA_PER_FRAME = 7;
	private static final long REPLY_TIMEOUT_MS = 1000L;
	private static final long ERASE_TIMEOUT_MS = 10000L;
	private static final int CONNECT_ATTEMPTS = 20;
	private static final long POLL_MS = 2L;

	/* outgoing messages */
	public interface MessageSink {
		void TransmitMessage(int messageId, boolean isRequest, int size, byte[] payload);
	}

	/* state and progress reports */
	public interface StateSink {
		void UserMessage(ReflashState state, int progress, String message);
	}

	public MessageSink messageSink;
	public StateSink stateSink;

	public volatile ReflashState state = ReflashState.NOT_SET;
	public volatile int progress = 0;
	public volatile boolean active = false;
	public ReflashThread thread;

	// identifier and class of the messages the ECU answers with
	public int messageId = RESPONSE_ID;
	public boolean isRequest = false;

	// replies from the ECU; null until a reflash starts
	public volatile MessageQueue queue;

	private String fileName;
	private int baudRate;

	public FlashProtocol(String fileName, int baudRate) {
		this.fileName = fileName;
		this.baudRate = baudRate;
	}

	public class QueuedMessage {

		public boolean isRequest;
		public int messageId;
		public int dataSize;
		public byte[] data;

		public QueuedMessage(boolean isRequest, int messageId, int dataSize, byte[] data) {
			this.isRequest = isRequest;
			this.messageId = messageId;
			this.dataSize = dataSize;
			this.data = data;
		}
	}

	public static class MessageQueue {
		public Semaphore semaphore = new Semaphore(1);
		public ArrayList<QueuedMessage> messages = new ArrayList<QueuedMessage>();
	}

	public class ReflashThread extends Thread {

		@Override
		public void run() {
			active = true;
			progress = 0;
			queue = new MessageQueue();
			try {
				report(ReflashState.INITIALIZING, "Reading the firmware file");
				HexLines hexLines = new EncryptedHexReader().readDecrypted(fileName);
				IntelHex hex = IntelHex.parse(hexLines.lines);
				hex.extractRange(0L, 0xFFFFFFFFL);
				ArrayList<DataBlock> blocks = hex.getBlocks();
				long total = 0L;
				for (DataBlock block : blocks)
					total += block.bytes.size();
				if (total == 0L)
					throw new Exception("The firmware file holds no data");

				report(ReflashState.BEGIN, "Starting the reflash");

				report(ReflashState.CONNECTING, "Connecting to the ECU");
				connect();

				report(ReflashState.ERASING, "Erasing the ECU");
				for (DataBlock block : blocks) {
					int length = block.bytes.size();
					command(new byte[] { CMD_ERASE, (byte) (block.address >> 24), (byte) (block.address >> 16),
							(byte) (block.address >> 8), (byte) block.address,
							(byte) (length >> 16), (byte) (length >> 8), (byte) length },
							ERASE_TIMEOUT_MS, "erase");
				}

				report(ReflashState.SOFTBOOT, "Restarting the ECU into its bootloader");
				command(new byte[] { CMD_SOFTBOOT }, REPLY_TIMEOUT_MS, "restart");
				connect();

				report(ReflashState.APPLICATION, "Writing the application");
				long written = 0L;
				for (DataBlock block : blocks) {
					command(new byte[] { CMD_ADDRESS, (byte) (block.address >> 24), (byte) (block.address >> 16),
							(byte) (block.address >> 8), (byte) block.address }, REPLY_TIMEOUT_MS, "address");
					int size = block.bytes.size();
					for (int offset = 0; offset < size; offset += DATA_PER_FRAME) {
						int n = Math.min(DATA_PER_FRAME, size - offset);
						byte[] frame = new byte[n + 1];
						frame[0] = CMD_DATA;
						for (int i = 0; i < n; i++)
							frame[i + 1] = block.bytes.get(offset + i);
						command(frame, REPLY_TIMEOUT_MS, "data");
						written += n;
						int percent = (int) (written * 100L / total);
						if (percent != progress) {
							progress = percent;
							report(ReflashState.APPLICATION, "Writing the application");
						}
					}
				}

				report(ReflashState.SHUTTING_DOWN, "Starting the new application");
				command(new byte[] { CMD_FINISH }, REPLY_TIMEOUT_MS, "finish");

				progress = 100;
				report(ReflashState.FINISHED, "Reflash complete");
			} catch (Exception e) {
				report(ReflashState.CANCELLED, "Reflash failed: " + e.getMessage());
			} finally {
				active = false;
			}
		}
	}

	private void report(ReflashState newState, String message) {
		state = newState;
		stateSink.UserMessage(newState, progress, message);
	}

	// CONNECT is sent again until the ECU answers, as it may still be starting up
	private void connect() throws Exception {
		byte[] payload = { CMD_CONNECT, (byte) ((baudRate / 1000) >> 8), (byte) (baudRate / 1000) };
		for (int attempt = 0; attempt < CONNECT_ATTEMPTS; attempt++) {
			QueuedMessage reply = request(payload, REPLY_TIMEOUT_MS);
			if (reply != null) {
				checkStatus(reply, "connect");
				return;
			}
		}
		throw new Exception("No reply from the ECU to connect");
	}

	private void command(byte[] payload, long timeoutMs, String what) throws Exception {
		QueuedMessage reply = request(payload, timeoutMs);
		if (reply == null)
			throw new Exception("No reply from the ECU to " + what);
		checkStatus(reply, what);
	}

	private void checkStatus(QueuedMessage reply, String what) throws Exception {
		if (reply.data[1] != 0)
			throw new Exception("The ECU refused " + what + " (status " + (reply.data[1] & 0xFF) + ")");
	}

	// Sends payload and waits for the reply to its command; earlier replies still queued are dropped
	private QueuedMessage request(byte[] payload, long timeoutMs) throws InterruptedException {
		queue.semaphore.acquire();
		queue.messages.clear();
		queue.semaphore.release();

		messageSink.TransmitMessage(REQUEST_ID, false, payload.length, payload);

		long deadline = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < deadline) {
			QueuedMessage reply = null;
			queue.semaphore.acquire();
			if (!queue.messages.isEmpty())
				reply = queue.messages.remove(0);
			queue.semaphore.release();

			if (reply == null)
				Thread.sleep(POLL_MS);
			else if (reply.dataSize >= 2 && reply.data[0] == payload[0])
				return reply;
		}
		return null;
	}
}
