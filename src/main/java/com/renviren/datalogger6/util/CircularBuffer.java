/*
 * Fixed-size byte ring: put and copy append at writeIndex, while get and getAll drain from
 * readIndex. Equal indexes mean empty, and put never checks fullness, so writing size bytes past
 * the reader makes the buffer look empty.
 */
package com.renviren.datalogger6.util;

public class CircularBuffer {

    private int writeIndex;
    private int readIndex;
    private final int size;
    private final byte[] buffer;

    public CircularBuffer(int size) {
        this.size = size;
        this.buffer = new byte[size];
    }

    public boolean available() {
        return readIndex != writeIndex;
    }

    public int put(int value) {
        buffer[writeIndex] = (byte) value;
        return writeIndex = (writeIndex + 1) % size;
    }

    public int get() {
        if (!available()) {
            return -1;
        } else {
            byte value = buffer[readIndex];
            readIndex = (readIndex + 1) % size;
            // The mask returns 0..255, which leaves -1 as the empty signal that stops getAll.
            return value & 0xFF;
        }
    }

    public byte[] getAll() {
        ByteArray bytes = new ByteArray(10);
        int value = get();
        while (value >= 0) {
            bytes.add((byte) value);
            value = get();
        }
        return bytes.toArray();
    }

    public void copy(int backIndex, int length) {
        // Reads from backIndex bytes behind the writer; with backIndex 1 and length 3, the last
        // byte is written three more times.
        int readIndex = writeIndex-backIndex;
        for (int end = readIndex + length; readIndex < end; readIndex++) {
            buffer[writeIndex] = buffer[(readIndex + size) % size];
            writeIndex = (writeIndex + 1) % size;
        }
    }

    public int getSize() {
        return size;
    }
}
