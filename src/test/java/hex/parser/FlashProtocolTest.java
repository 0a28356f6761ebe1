/*
 * Runs a whole reflash against a simulated bootloader. startFlash builds an Intel hex image of two
 * blocks, encrypts it into a firmware file and starts RIL on it, with callbacks that record every
 * outgoing frame and every state and progress report. Each frame goes to the Ecu, whose reply is
 * fed straight back into RIL. RIL keeps running after Flash() returns, so waitUntilDone polls
 * isRunning before the tests compare the recorded frames, the state sequence and the Ecu's memory
 * with the image.
 */
package hex.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.androidrillib.RIL;
import com.example.androidrillib.ReflashState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * The reflash as CbManager runs it: RIL drives FlashProtocol on an encrypted firmware file made
 * here, and a pretend ECU answers every request through RIL.AcceptProtocolMessage.
 */
public class FlashProtocolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Absolute addresses: the type 4 record sets the upper 16 bits to 0x0001, and the data record
     * offsets 0x0000 and 0x0100 complete them to these values.
     */
    private static final long BLOCK1 = 0x00010000L;
    private static final long BLOCK2 = 0x00010100L;

    /**
     * Filled by startFlash; block1 is split across two hex records (16 + 4 bytes), block2 fits in
     * one.
     */
    private final byte[] block1 = new byte[20];
    private final byte[] block2 = new byte[10];

    /** What the ECU received, in order. */
    private final List<byte[]> requests = Collections.synchronizedList(new ArrayList<byte[]>());
    /**
     * Every UserMessage report in arrival order, repeats included.
     */
    private final List<ReflashState> states = Collections.synchronizedList(new ArrayList<ReflashState>());
    private final List<Integer> progresses = Collections.synchronizedList(new ArrayList<Integer>());

    @Test
    public void flashesFileIntoEcuAndFinishes() throws Exception {
        final Ecu ecu = new Ecu();
        RIL ril = startFlash(ecu);
        waitUntilDone(ril);

        assertEquals(ReflashState.FINISHED, ril._flashProtocol.state);
        assertEquals(100, ril._flashProtocol.progress);
        assertEquals(Integer.valueOf(100), progresses.get(progresses.size() - 1));

        // Collapses consecutive repeats so only the order of states is checked, e.g. INITIALIZING,
        // INITIALIZING, BEGIN becomes INITIALIZING, BEGIN.
        List<ReflashState> steps = new ArrayList<>();
        for (ReflashState s : states)
            if (steps.isEmpty() || steps.get(steps.size() - 1) != s)
                steps.add(s);
        assertEquals(java.util.Arrays.asList(ReflashState.INITIALIZING, ReflashState.BEGIN,
                ReflashState.CONNECTING, ReflashState.ERASING, ReflashState.SOFTBOOT,
                ReflashState.APPLICATION, ReflashState.SHUTTING_DOWN, ReflashState.FINISHED), steps);

        // connect at 250 kbit/s, erase both blocks, restart (the bootloader misses the first
        // connect), then address and data per block, 7 bytes a frame, and finish
        List<String> expected = new ArrayList<>();
        // 00 FA is 250 big-endian, the 250000 bit/s given to RIL expressed in kbit/s.
        expected.add("01 00 FA");
        // Address then length, four bytes each: 0x00010000 with 0x14 = 20 bytes, then 0x00010100
        // with 0x0A = 10 bytes.
        expected.add("02 00 01 00 00 00 00 14");
        expected.add("02 00 01 01 00 00 00 0A");
        expected.add("03");
        // The Ecu leaves the first connect after SOFTBOOT unanswered, so RIL has to send it a
        // second time.
        expected.add("01 00 FA");
        expected.add("01 00 FA");
        expected.add("04 00 01 00 00");
        // At most 7 payload bytes follow the command byte, so 20 = 7 + 7 + 6 and 10 = 7 + 3.
        expected.add("05 " + hex(block1, 0, 7));
        expected.add("05 " + hex(block1, 7, 7));
        expected.add("05 " + hex(block1, 14, 6));
        expected.add("04 00 01 01 00");
        expected.add("05 " + hex(block2, 0, 7));
        expected.add("05 " + hex(block2, 7, 3));
        expected.add("06");
        List<String> sent = new ArrayList<>();
        for (byte[] r : requests)
            sent.add(hex(r, 0, r.length));
        assertEquals(expected, sent);

        // Checks that the address and data frames put each byte where the hex file placed it.
        assertArrayEquals(block1, ecu.read(BLOCK1, block1.length));
        assertArrayEquals(block2, ecu.read(BLOCK2, block2.length));
        assertTrue(ecu.started);
    }

    @Test
    public void refusedEraseCancelsBeforeAnyData() throws Exception {
        Ecu ecu = new Ecu();
        // The Ecu answers erase with status 1; every other command still gets 0.
        ecu.refuse = FlashProtocol.CMD_ERASE;
        RIL ril = startFlash(ecu);
        waitUntilDone(ril);

        assertEquals(ReflashState.CANCELLED, ril._flashProtocol.state);
        assertEquals(ReflashState.CANCELLED, states.get(states.size() - 1));
        // Only the connect and the first erase go out; the refusal stops the second erase and
        // everything after it.
        assertEquals(2, requests.size());
        assertEquals(FlashProtocol.CMD_ERASE, requests.get(1)[0]);
        assertFalse(ecu.started);
    }

    @Test
    public void blankLineInTheFirmwareIsSkipped() throws Exception {
        ArrayList<String> lines = new ArrayList<>();
        // trim drops the newline from each record, and the empty string between the two records
        // must not become a record.
        lines.add(record(2, 0, 4, new byte[] { 0x00, 0x01 }).trim());
        lines.add("");
        lines.add(record(0, 0, 1, new byte[0]).trim());
        assertEquals(2, IntelHex.parse(lines).records.size());
    }

    private RIL startFlash(final Ecu ecu) throws Exception {
        for (int i = 0; i < block1.length; i++)
            block1[i] = (byte) (0xA0 + i);
        for (int i = 0; i < block2.length; i++)
            block2[i] = (byte) (0x30 + i);
        // A type 4 upper address record, three data records at offsets 0, 0x10 and 0x100, and a
        // type 1 end record.
        String hexText = record(2, 0, 4, new byte[] { 0x00, 0x01 })
                + record(16, 0x0000, 0, java.util.Arrays.copyOfRange(block1, 0, 16))
                + record(4, 0x0010, 0, java.util.Arrays.copyOfRange(block1, 16, 20))
                + record(10, 0x0100, 0, block2)
                + record(0, 0, 1, new byte[0]);
        File firmware = tmp.newFile("V.1.2.rpak");
        Files.write(firmware.toPath(), encrypt(hexText.getBytes(StandardCharsets.US_ASCII)));

        final RIL ril = new RIL(firmware.getAbsolutePath(), 250000);
        ecu.ril = ril;
        ril.setNewProtocolMessage(new RIL.NewProtocolMessage() {
            @Override
            public void TransmitMessage(int messageId, boolean isRequest, int dataSize, byte[] data) {
                assertEquals(FlashProtocol.REQUEST_ID, messageId);
                assertFalse(isRequest);
                assertEquals(data.length, dataSize);
                // Cloned so the recording keeps the bytes as they were sent.
                requests.add(data.clone());
                // The Ecu replies inside TransmitMessage, so RIL has the answer before its send
                // call returns.
                ecu.receive(data);
            }
        });
        ril.setUserMessage(new RIL.UserMessage() {
            @Override
            public void UserMessage(ReflashState state, int progress, String message) {
                states.add(state);
                progresses.add(progress);
            }
        });
        ril.Flash();
        return ril;
    }

    private static void waitUntilDone(RIL ril) throws InterruptedException {
        // Polls every 10 ms for at most 30 s, so a run that never stops fails the test instead of
        // hanging it.
        long deadline = System.currentTimeMillis() + 30000;
        while (ril.isRunning() && System.currentTimeMillis() < deadline)
            Thread.sleep(10);
        assertFalse("reflash still running", ril.isRunning());
    }

    /**
     * A GCM bootloader as FlashProtocol describes it; here it answers through RIL like CbManager
     * does (FirmwareFlashScreenTest puts it behind the CAN board).
     */
    public static class Ecu {
        /**
         * Set by startFlash before Flash starts; receive replies through it.
         */
        RIL ril;
        public byte refuse = 0;
        /**
         * Set by SOFTBOOT and cleared by the next connect, which goes unanswered.
         */
        boolean booting = false;
        public volatile boolean started = false;
        /**
         * Where the next data byte is stored. It advances by one per byte, so consecutive data
         * frames continue where the last one ended.
         */
        long address;
        /**
         * Sparse memory keyed by absolute address.
         */
        public final TreeMap<Long, Byte> memory = new TreeMap<>();

        void receive(byte[] data) {
            // A null status sends no reply at all, as if the frame had been lost. Otherwise the
            // reply echoes the command with its status.
            Byte status = answer(data);
            if (status == null)
                return;
            // A standard-id frame from the ECU reaches RIL with isRequest false (CbManager's
            // createCANRxCallback).
            ril.AcceptProtocolMessage(FlashProtocol.RESPONSE_ID, false, 2, new byte[] { data[0], status });
        }

        /** Takes a request; the status of its answer, or null for a request left unanswered. */
        public Byte answer(byte[] data) {
            byte command = data[0];
            switch (command) {
                case FlashProtocol.CMD_CONNECT:
                    // just restarted: the bootloader misses the first connect
                    if (booting) {
                        booting = false;
                        return null;
                    }
                    break;
                case FlashProtocol.CMD_SOFTBOOT:
                    booting = true;
                    break;
                case FlashProtocol.CMD_ADDRESS:
                    // Big-endian, so 00 01 01 00 gives 0x00010100.
                    address = ((data[1] & 0xFFL) << 24) | ((data[2] & 0xFFL) << 16) | ((data[3] & 0xFFL) << 8) | (data[4] & 0xFFL);
                    break;
                case FlashProtocol.CMD_DATA:
                    for (int i = 1; i < data.length; i++)
                        memory.put(address++, data[i]);
                    break;
                case FlashProtocol.CMD_FINISH:
                    started = true;
                    break;
                default:
                    break;
            }
            // Commands the switch ignores, such as erase, still get a status.
            return (byte) (command == refuse ? 1 : 0);
        }

        public byte[] read(long from, int length) {
            byte[] out = new byte[length];
            for (int i = 0; i < length; i++) {
                Byte b = memory.get(from + i);
                // Addresses never written read as 0.
                out[i] = b == null ? 0 : b;
            }
            return out;
        }
    }

    /** One Intel hex line with its checksum. */
    public static String record(int length, int address, int type, byte[] data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(length);
        // ByteArrayOutputStream.write keeps only the low 8 bits, so these two calls write the
        // address big-endian.
        bytes.write(address >> 8);
        bytes.write(address);
        bytes.write(type);
        bytes.write(data, 0, data.length);
        byte[] b = bytes.toByteArray();
        int sum = 0;
        StringBuilder line = new StringBuilder(":");
        for (byte x : b) {
            sum += x & 0xFF;
            line.append(String.format("%02X", x & 0xFF));
        }
        // The two's complement of the byte sum, so all bytes including the checksum add to 0
        // modulo 256. For example, the end record 00 00 00 01 sums to 1 and gets FF.
        line.append(String.format("%02X", (-sum) & 0xFF)).append("\n");
        return line.toString();
    }

    /**
     * The firmware files are RC4 with EncryptedHexReader's key, started afresh every 256 bytes; the
     * same keystream encrypts and decrypts.
     */
    public static byte[] encrypt(byte[] plain) {
        byte[] key = "4555-2=124=%$^@#^*_!(&(GHksdhlEEEEasdfjkh3#%#%<>@<<mm~ijh~".getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[plain.length];
        // Each 256-byte block reruns key scheduling from the identity permutation and restarts the
        // counters, so byte 256 is enciphered exactly like byte 0.
        for (int start = 0; start < plain.length; start += 256) {
            int[] s = new int[256];
            for (int i = 0; i < 256; i++)
                s[i] = i;
            // Key scheduling: the key bytes are mixed into the permutation cyclically.
            for (int i = 0, j = 0; i < 256; i++) {
                j = (j + s[i] + key[i % key.length]) % 256;
                int t = s[i]; s[i] = s[j]; s[j] = t;
            }
            // One keystream byte per input byte, stopping at the block end or at the end of the
            // input.
            for (int n = 0, i = 0, j = 0; n < 256 && start + n < plain.length; n++) {
                i = (i + 1) % 256;
                j = (j + s[i]) % 256;
                int t = s[i]; s[i] = s[j]; s[j] = t;
                // XOR with the keystream is its own inverse, so the same function decrypts.
                out[start + n] = (byte) (plain[start + n] ^ s[(s[i] + s[j]) % 256]);
            }
        }
        return out;
    }

    private static String hex(byte[] b, int from, int length) {
        StringBuilder sb = new StringBuilder();
        // Upper-case byte pairs separated by single spaces, e.g. {0x01, 0x00, 0xFA} gives "01 00
        // FA", the form of the expected list.
        for (int i = from; i < from + length; i++) {
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }
}
