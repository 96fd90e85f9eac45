/*
 * Stand-in for the car's head unit (a device): a client on 127.0.0.1 that connects to the phone's
 * channel ports and speaks the link's frames ('W' 'L' type 0 length(4, big-endian) payload). It
 * sends the car's JSON commands, heartbeat requests, PCM and touch lines, and reads what the
 * phone sends back.
 */
package com.meldeza.android.welink.headunit;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HeadUnit {

    /** One frame as it crossed the wire. */
    public static final class Frame {
        public final int type;
        public final byte[] data;

        Frame(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }

        public String text() {
            return new String(data);
        }
    }

    /** The car's end of one channel: frames it reads are queued until asked for. */
    public static final class Link implements Closeable {
        private final Socket socket;
        private final OutputStream out;
        private final BlockingQueue<Frame> frames = new LinkedBlockingQueue<Frame>();

        private Link(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(new Runnable() {
                public void run() {
                    try {
                        while (true) {
                            Frame f = readFrame(in);
                            if (f != null) {
                                frames.add(f);
                            }
                        }
                    } catch (IOException e) {
                        // the phone closed the channel
                    }
                }
            }, "HeadUnitReader");
            reader.setDaemon(true);
            reader.start();
        }

        /** Connects to the phone's channel, trying again while its server is not yet listening. */
        public static Link connect(String host, int port, long timeoutMs) throws IOException {
            return connect(host, port, timeoutMs, null);
        }

        /** As connect, over TLS with the given factory (the phone's channels in protocol 1). */
        public static Link connect(String host, int port, long timeoutMs, SSLSocketFactory tls) throws IOException {
            long end = System.currentTimeMillis() + timeoutMs;
            while (true) {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(host, port), 1000);
                    if (tls != null) {
                        SSLSocket secure = (SSLSocket) tls.createSocket(s, host, port, true);
                        secure.startHandshake();
                        return new Link(secure);
                    }
                    return new Link(s);
                } catch (IOException e) {
                    s.close();
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ie) {
                        throw new IOException(ie);
                    }
                }
            }
        }

        public synchronized void send(int type, byte[] payload) throws IOException {
            out.write(frame(type, payload));
            out.flush();
        }

        public void sendText(int type, String text) throws IOException {
            send(type, text.getBytes("UTF-8"));
        }

        /** The next frame of the given type (others are passed over), or null after the timeout. */
        public Frame await(int type, long timeoutMs) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMs;
            long left;
            while ((left = end - System.currentTimeMillis()) > 0) {
                Frame f = frames.poll(left, TimeUnit.MILLISECONDS);
                if (f != null && f.type == type) {
                    return f;
                }
            }
            return null;
        }

        public void close() throws IOException {
            socket.close();
        }
    }

    /** 'W' 'L' type 0, the payload length big-endian, the payload. */
    public static byte[] frame(int type, byte[] payload) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int n = payload.length;
        b.write('W');
        b.write('L');
        b.write(type);
        b.write(0);
        b.write(n >> 24);
        b.write(n >> 16);
        b.write(n >> 8);
        b.write(n);
        b.write(payload, 0, n);
        return b.toByteArray();
    }

    /** Reads one frame; a stream that is not at a frame start is skipped byte by byte. */
    public static Frame readFrame(DataInputStream in) throws IOException {
        if (in.readUnsignedByte() != 'W' || in.readUnsignedByte() != 'L') {
            return null;
        }
        int type = in.readUnsignedByte();
        int ext = in.readUnsignedByte();
        in.skipBytes(ext);
        int len = in.readInt();
        byte[] data = new byte[len];
        in.readFully(data);
        return new Frame(type, data);
    }

    /** A car command: {"command":{"method":..,"extData":{..}}} with extData given as JSON text. */
    public static String command(String method, String extDataJson) {
        return "{\"command\":{\"method\":\"" + method + "\",\"extData\":" + extDataJson + "}}";
    }

    /** The car's introduction when its message channel connects. */
    public static String hello(String sn, int fps, int width, int height, boolean supportRecord, boolean supportCall) {
        return command("onHuInfo", "{\"sn\":\"" + sn + "\",\"guid\":\"hu-" + sn + "\",\"fps\":" + fps
                + ",\"mWidth\":" + width + ",\"mHeight\":" + height + ",\"supportRecord\":" + supportRecord
                + ",\"supportCall\":" + supportCall + "}");
    }

    /** A heartbeat request; type 1 asks for a reply, type 0 does not. */
    public static String reqHeartbeat(int heartbeatType) {
        return command("reqHeartbeat", "{\"heartbeatType\":" + heartbeatType + "}");
    }

    /** A touch line as the car reports a finger on its screen. */
    public static String touch(int x, int y, String action) {
        return "motionevent " + x + " " + y + " " + action;
    }

    /** Reads every frame that a stream holds (what the phone wrote to the USB accessory). */
    public static java.util.List<Frame> readAll(InputStream stream) throws IOException {
        java.util.List<Frame> list = new java.util.ArrayList<Frame>();
        DataInputStream in = new DataInputStream(stream);
        try {
            while (true) {
                Frame f = readFrame(in);
                if (f != null) {
                    list.add(f);
                }
            }
        } catch (java.io.EOFException e) {
            return list;
        }
    }
}
