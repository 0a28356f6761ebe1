package com.renviren.datalogger6.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Plain TCP client for remote log lines: connects when constructed, writes each message as one
 * UTF-8 line, and is closed by the caller.
 */
public class SimpleSocketClient {
    private static final String SERVER_HOST = "logger-vault.example";
    private static final int SERVER_PORT = 5000;
    private static final int CONNECT_TIMEOUT = 10000;

    private final Socket socket;
    private final OutputStream output;

    public SimpleSocketClient() throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(SERVER_HOST, SERVER_PORT), CONNECT_TIMEOUT);
        output = socket.getOutputStream();
    }

    public void writeToSocket(String message) throws IOException {
        output.write((message + "\n").getBytes(StandardCharsets.UTF_8));
        output.flush();
    }

    public void closeSocket() throws IOException {
        socket.close();
    }
}
