/*
 * Sends byte arrays as UDP datagrams from one socket and logs their bytes in hex. A background
 * thread started by the constructor forwards every datagram received on that socket to an Android
 * Handler as message code 100. close() clears the shared start flag and closes the socket, which
 * ends the receive loop.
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

public class UdpHelpOld {
    private InetAddress dip;
    private int remotePort;
    private Handler uiHandler;
    private DatagramPacket sendPacket, receivePacket;
    private DatagramSocket socket = null;
    private Thread re;
    /**
     * Volatile so the write in close() is visible to the receiver thread.
     */
    private volatile boolean start = true;
    Message msg;
    public UdpHelpOld(Handler uHandler, Context c) {
        this.uiHandler = uHandler;
        this.start = true;
        msg = new Message();
        try {
            // If binding fails, socket stays null and receive() is never called.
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
    public void receive(){
            // Each call starts another receiver thread; they share the socket and the
            // receivePacket field.
            re = new Thread(new EchoThread());
            re.start();
    }

    public void close(){
        if(socket!=null){
            start = false;
            socket.close();
            socket = null;
        }
    }


    class EchoThread implements Runnable {
        @Override
        public void run() {
            while(start){
                // A fresh buffer per datagram, because the previous one was handed to the handler
                // as msg.obj and must not be overwritten.
                byte[] buffer = new byte[64];
                receivePacket = new DatagramPacket(buffer, buffer.length);
                try {
                    if(socket != null && socket.isClosed() == false) {
                        // Blocks until a datagram arrives; close() makes it throw, and the catch
                        // below logs that.
                        socket.receive(receivePacket);
                        byte[] receiveBuff = receivePacket.getData();
                        System.out.println("");
                        System.out.println("接收");
                        for (byte b:receiveBuff){
                            System.out.format("%02X ",b);
                        }
                        System.out.println("");
                        Message msg = new Message();
                        // No check of the contents: every datagram, whatever its bytes, is posted
                        // as code 100 with the full 64-byte buffer.
                        msg.what = 100;
                        msg.obj = receiveBuff;
                        uiHandler.sendMessage(msg);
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
