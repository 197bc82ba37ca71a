package com.qd.smreader.chat.socket;

import com.qd.smreaderlib.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Reads newline-terminated replies from the socket it was started for and passes each to
 * ChatSocket.onResult until connected is false, the owner moved on to another socket, a read
 * throws or the server closes the connection (which marks the owner disconnected).
 */
final class ReaderThread extends Thread {
    final ChatSocket owner;

    ReaderThread(ChatSocket instance) {
        owner = instance;
    }

    @Override
    public final void run() {
        Socket socket = owner.socket;
        try {
            if (socket == null) {
                return;
            }
            // One reader for the socket's life, so nothing read ahead is lost.
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            while (owner.connected && owner.socket == socket) {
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
            ErrorLogger.e(e);
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                ErrorLogger.e(e);
            }
        }
    }
}
