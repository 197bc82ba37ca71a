package com.qd.smreader.chat.socket;

import com.qd.smreaderlib.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Reads newline-terminated replies with one reader and passes each to ChatSocket.onResult until
 * connected is false, a read throws or the connection is closed (by the server, which marks the
 * owner disconnected, or by a reconnect); then it closes the socket it read from.
 */
final class ReaderThread extends Thread {
    final ChatSocket owner;

    ReaderThread(ChatSocket instance) {
        owner = instance;
    }

    @Override
    public final void run() {
        BufferedReader in = null;
        Socket socket = null;
        try {
            while (owner.connected) {
                try {
                    if (owner.socket != null && owner.socket.isConnected() && !owner.socket.isClosed()) {
                        if (in == null) {
                            socket = owner.socket;
                            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        }
                        String result = in.readLine();
                        if (result == null) {
                            if (owner.socket == socket) {
                                owner.markDisconnected();
                            }
                            break;
                        }
                        ChatSocket.onResult(result);
                    }
                } catch (Exception e) {
                    ErrorLogger.error(e);
                    break;
                }
            }
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                ErrorLogger.error(e);
            }
        }
    }
}
