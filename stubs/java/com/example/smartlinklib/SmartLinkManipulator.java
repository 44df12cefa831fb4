// Stand-in for the Wi-Fi configuration SDK (com.example.smartlinklib.SmartLinkManipulator), which no
// package registry serves. Written from the app's callers (the four *WifiConnectActivity); it has
// only the members they use. It sends "ssid\npassword" (UTF-8) as a UDP datagram once a second to
// the Wi-Fi module at the system properties smartlink.host (default localhost) and smartlink.port
// (default 48899), on a background thread, until a reply, StopConnection or 60 s. A reply's text is
// the module's IP address: onConnect, then onConnectOk; no reply in time: onConnectTimeOut.
// Callbacks come from the background thread.
package com.example.smartlinklib;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

public class SmartLinkManipulator {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int TRIES = 60;
    private static final int INTERVAL_MS = 1000;

    private static SmartLinkManipulator instance;

    private byte[] message;
    private InetAddress host;
    private int port;
    private DatagramSocket socket;
    private Search search;

    public interface ConnectCallBack {
        void onConnect(ModuleInfo mi);

        void onConnectOk();

        void onConnectTimeOut();
    }

    public static synchronized SmartLinkManipulator getInstence() {
        if (instance == null) {
            instance = new SmartLinkManipulator();
        }
        return instance;
    }

    public synchronized void setConnection(String ssid, String password, Context context)
            throws SocketException, UnknownHostException {
        message = (ssid + "\n" + password).getBytes(UTF_8);
        host = InetAddress.getByName(System.getProperty("smartlink.host", "localhost"));
        port = Integer.parseInt(System.getProperty("smartlink.port", "48899"));
        if (socket != null) {
            socket.close();
        }
        socket = new DatagramSocket();
    }

    public synchronized void Startconnection(ConnectCallBack callback) {
        if (search != null) {
            search.stop();
        }
        if (socket == null) {
            return;
        }
        search = new Search(socket, new DatagramPacket(message, message.length, host, port), callback);
        socket = null;
        new Thread(search).start();
    }

    public synchronized void StopConnection() {
        if (search != null) {
            search.stop();
            search = null;
        }
    }

    private static class Search implements Runnable {
        private final DatagramSocket socket;
        private final DatagramPacket packet;
        private final ConnectCallBack callback;
        private volatile boolean stopped;

        Search(DatagramSocket socket, DatagramPacket packet, ConnectCallBack callback) {
            this.socket = socket;
            this.packet = packet;
            this.callback = callback;
        }

        void stop() {
            stopped = true;
            socket.close();
        }

        @Override
        public void run() {
            // 60 tries of a second each: counted rather than clocked, so a test's fake clock
            // cannot stretch or shorten it.
            String ip = null;
            for (int tries = 0; tries < TRIES && !stopped && ip == null; tries++) {
                try {
                    socket.send(packet);
                    ip = receive();
                } catch (IOException e) {
                    // closed by StopConnection, or the network refused: wait for the next try
                    pause();
                }
            }
            socket.close();
            if (stopped) {
                return;
            }
            if (ip != null) {
                callback.onConnect(new ModuleInfo(ip));
                callback.onConnectOk();
            } else {
                callback.onConnectTimeOut();
            }
        }

        /** The text of a reply that comes within a second, or null. */
        private String receive() throws IOException {
            socket.setSoTimeout(INTERVAL_MS);
            byte[] buffer = new byte[256];
            DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(reply);
            } catch (SocketTimeoutException e) {
                return null;
            }
            return new String(reply.getData(), 0, reply.getLength(), UTF_8).trim();
        }

        private void pause() {
            if (!stopped) {
                try {
                    Thread.sleep(INTERVAL_MS);
                } catch (InterruptedException e) {
                    stopped = true;
                }
            }
        }
    }
}
