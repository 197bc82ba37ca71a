package com.qd.smreader.chat.socket;

import com.qd.smreaderlib.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads newline-terminated replies and passes each to ChatSocket.onResult until connected is false
 * or a read throws.
 */
final class ReaderThread extends Thread {
    final ChatSocket owner;

    ReaderThread(ChatSocket instance) {
        owner = instance;
    }

    @Override
    public final void run() {
        try {
            while (owner.connected) {
                try {
                    if (owner.socket != null && owner.socket.isConnected() && !owner.socket.isClosed()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(owner.socket.getInputStream()));
                        String result = in.readLine();
                        ChatSocket.onResult(result);
                    }
                } catch (Exception e) {
                    ErrorLogger.e(e);
                    break;
                }
            }
        } finally {
            try {
                if (owner.socket != null) {
                    owner.socket.close();
                }
            } catch (IOException e) {
                ErrorLogger.e(e);
            }
        }
    }
}
