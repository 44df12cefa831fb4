/*
 * Sends byte arrays as UDP datagrams and listens on the same socket in a background thread,
 * turning replies into Android Handler messages. The constructor opens a socket on a system-chosen
 * local port and starts the receiver straight away, so replies to anything sent through send()
 * arrive on that port. The receiver picks a message code from the second byte of each datagram and
 * hands the raw buffer to the handler. close() stops the loop through the shared start flag.
 */
package cn.albevo.gse.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpHelp {
    private InetAddress dip;
    private int remotePort;

    private Handler uiHandler;
    private DatagramPacket sendPacket, receivePacket;
    private DatagramSocket socket = null;
    private Thread re;
    /**
     * Volatile so the receiver thread sees close() clearing it; the loop checks it once per
     * datagram.
     */
    private volatile boolean start = true;

    Message msg;
    public UdpHelp(Handler uHandler, Context c) {
        this.uiHandler = uHandler;
        this.start = true;
        msg = new Message();
        try {
            // Binds to any free local port; if this throws, socket stays null and no receiver
            // thread is started.
            socket = new DatagramSocket();
            receive();
        } catch (SocketException e) {
            e.printStackTrace();
            System.out.println("SocketException----------" + e);
        }
    }

    public void send(byte[] info, String ip, int port) {
        try {
            dip = InetAddress.getByName(ip);
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
            System.out.println("UnknownHostException----------" + e1);
            // An unresolvable host drops the datagram, leaving only the log line.
            return;
        }
        remotePort = port;
        sendPacket = new DatagramPacket(info, info.length, dip, remotePort);
        System.out.println("send" + dip + "   " + remotePort);
        System.out.println("发送");
        for (byte b:info){
            System.out.format("%02X ",b);
        }
        System.out.println("");
        try {
            socket.send(sendPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void receive() {
            re = new Thread(new EchoThread());
            re.start();
    }

    public void close() {
        if(socket != null) {
            // Cleared before closing, because closing makes the blocked receive() throw, and the
            // loop then ends on its next check of start.
            start = false;
            socket.close();
            socket = null;
        }
    }

    class EchoThread implements Runnable {
        @Override
        public void run() {
            while(start){
                byte[] buffer = new byte[64];
                receivePacket = new DatagramPacket(buffer, buffer.length);
                try {
                    if(socket != null && socket.isClosed() == false) {
                        socket.receive(receivePacket);
                        byte[] receiveBuff = receivePacket.getData();
                        System.out.println("");
                        System.out.println("接收");
                        for (byte b:receiveBuff){
                            System.out.format("%02X ",b);
                        }
                        // The mask turns the signed byte into 0–255: 0x99 is stored as -103, so
                        // without 0xFF & this test would never match. Packets with any other code
                        // are ignored.
                        if((0xFF & receiveBuff[1]) == 0x99){  //设备编码返回
                            System.out.println("设设备编码返回");
                            Message msg = new Message();
                            msg.what = 100;
                            // getData() returns the whole 64-byte buffer, so bytes past the
                            // received length stay zero.
                            msg.obj = receiveBuff;
                            uiHandler.sendMessage(msg);
                        }
                        else if((0xFF & receiveBuff[1]) == 0xa0){  //密钥返回
                            System.out.println("密钥返回");
                            Message msg = new Message();
                            msg.what = 103;
                            msg.obj = receiveBuff;
                            uiHandler.sendMessage(msg);
                        }
                    }
                } catch (IOException e) {
                    System.out.println("UDP IOException----" + e);
                    e.printStackTrace();
                }
                receivePacket = null;
            }
        }
    }

}
