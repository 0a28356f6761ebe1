/*
 * Fixed 256-byte FIFO queue. write_byte silently drops bytes while 256 are stored, and read_byte
 * returns the oldest byte, or -1 when the queue is empty.
 */
package com.renviren.datalogger6.ble;

import java.util.concurrent.atomic.AtomicInteger;

class ring_buffer {
    private final AtomicInteger count = new AtomicInteger(0);
    int write_ptr;
    int read_ptr;
    byte[] data;

    public ring_buffer()
    {
        data = new byte[256];
        write_ptr = 0;
        read_ptr = 0;
        count.set(0);
    }

    public void write_byte(byte b)
    {
        if (count.get() < 256)
        {
            data[write_ptr++] = b;
            if (write_ptr >= 256)
                write_ptr = 0;
            count.incrementAndGet();
        }
    }

    public int read_byte()
    {
        int b;
        if (count.get() == 0)
            return -1;

        // Masking with 0xff maps each byte to 0..255, so a stored 0xFF reads as 255 and never as
        // the -1 empty marker.
        b = data[read_ptr] & 0xff;
        read_ptr++;

        if (read_ptr >= 256)
            read_ptr = 0;

        count.decrementAndGet();

        return b;
    }
}
