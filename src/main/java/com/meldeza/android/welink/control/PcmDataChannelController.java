/*
 * Runs a TCP endpoint for a PCM audio channel: a server thread listens on the port given by
 * ActivationConfig and, for each accepted connection, starts one reader thread and one writer
 * thread on that socket. Frames in both directions are 'W', 'L', a type byte, a task-id length
 * byte followed by that many task bytes, a 4-byte big-endian payload length and then the payload.
 * Incoming type 18 payloads go to the PcmDataListener, and type 9 JSON heartbeat requests may
 * queue a reply. Outgoing data goes through enqueue into a shared Vector that the writer drains in
 * order. start6 must be called before anything is served, and stop clears the shared running flag
 * that every thread loop checks.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.meldeza.android.welink.socket.ServerSocketEx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class PcmDataChannelController {

    /**
     * Receives type 18 payloads; it is called on the reader thread.
     */
    private PcmDataListener listener;
    /**
     * The current accepting runnable; startServerThread replaces it and stop clears it.
     */
    private PcmChannelServer serverTask = null;
    /**
     * Writer and reader for the most recently accepted connection; the server thread sets and
     * replaces them, and closeChannel stops them and sets them to null.
     */
    private PcmChannelWriter writer = null;
    private PcmChannelReader reader = null;
    private ActivationConfig networkInfo = null;
    /**
     * Controller-wide flag checked by the server, reader and writer loops; once it is false, each
     * loop exits after its current iteration.
     */
    private boolean running = false;

    /**
     * FIFO of outgoing frames. Vector makes each add and remove synchronized, so enqueue can run
     * on any thread while the writer removes. Packets queued while no connection exists wait until
     * a writer drains them.
     */
    private Vector<DataPacket> packetQueue = new Vector<DataPacket>();

    private Handler handler = null;
    private char[] hex = "0123456789ABCDEF".toCharArray();

    DataPacket currentPacket = null;

    /**
     * new Handler() binds to the Looper of the constructing thread, so this constructor must run
     * on a thread that has one; the handler is used later to restart the server after a failure.
     */
    public PcmDataChannelController(PcmDataListener acc, Context context) {
        super();
        listener = acc;
        handler = new Handler();
        networkInfo = ActivationConfig.getInstance(context);
    }

    /**
     * Does nothing while already running. The queue is cleared first so that packets left from an
     * earlier session are not sent on the new connection.
     */
    public void start6() {
        if (running) {
            return;
        }
        running = true;
        packetQueue.clear();
        startServerThread();
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---PcmDataChannelMuController---start----->","/Test/PcmDataChannelMuController.txt", true);
        }
    }

    /**
     * Clears running first, then waits 50 ms so the loops polling the flag can see it before the
     * sockets are closed. Closing the server socket makes a blocked accept throw; the retry path
     * that follows finds the flags cleared and exits.
     */
    public void stop() {
        running = false;
        try {
            Thread.sleep(50);
        } catch (Exception e) {
            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---stop----Exception->" + e.getMessage(), "/Test/PcmDataChannelMuController.txt", true);
            }
        }
        if (serverTask != null) {
            serverTask.stop();
        }
        packetQueue.clear();
        serverTask = null;
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---PcmDataChannelMuController---stop----->","/Test/PcmDataChannelMuController.txt", true);
        }
    }

    /**
     * Performs no checks; a null or empty array is later skipped by writePacket. type becomes the
     * frame's type byte, for example 9 for a JSON command.
     */
    public void enqueue(byte[] pcm, int type) {
        DataPacket packet = new DataPacket();

        packet.setData(pcm);
        packet.setType(type);
        packetQueue.add(packet);
    }

    /**
     * Any previous server is stopped, which also closes its connection and threads, before a fresh
     * one is started on its own thread.
     */
    private synchronized void startServerThread() {
        if (!running) {
            return;
        }
        if (serverTask != null)
            serverTask.stop();
        serverTask = null;
        serverTask = new PcmChannelServer();
        Thread ServerThread = new Thread(serverTask, "StartPcmChannelThread");
        ServerThread.start();
    }

    /**
     * Parses incoming frames from one connection's input stream until that stream ends or either
     * running flag is cleared.
     */
    private class PcmChannelReader implements Runnable {
        private InputStream input = null;
        /**
         * A per-connection flag, so a replaced reader exits even though the controller itself is
         * still running.
         */
        private boolean running = true;
        public PcmChannelReader(InputStream input) {
            this.input = input;
        }
        /**
         * Closing the stream makes a pending read end with -1 or an exception, which lets run
         * return.
         */
        public final void stop() {
            running = false;
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
                input = null;
            }
        }

        private boolean isActive() {
            if (!PcmDataChannelController.this.running) {
                return false;
            }
            if (!running) {
                return false;
            }
            return true;
        }
        @Override
        public void run() {
            if (!isActive()) {
                return;
            }
            try {
                while (isActive()) {
                    // readBytes returns fewer than 4 bytes only at end of stream or on an error,
                    // so the reader stops itself and the thread ends.
                    byte[] headBuffer = readBytes(input, 4);
                    if (headBuffer.length < 4) {
                        stop();
                        break;
                    }
                    // A header that does not start with 'W','L' is dropped as a whole, and the
                    // next 4 bytes are read as a new header.
                    if (headBuffer != null
                            && headBuffer.length == 4
                            && ((headBuffer[0] == 'W') && (headBuffer[1] == 'L'))) {

                        byte iType = headBuffer[2];
                        // Byte 3 gives how many task-id bytes follow; they are read only to
                        // consume them and are not used.
                        int iTaskID = headBuffer[3];
                        if (iTaskID > 0) {
                            byte[] taskBuffer = readBytes(input, iTaskID);
                        }
                        byte[] lengthBuffer = readBytes(input, 4);
                        if (lengthBuffer != null && lengthBuffer.length == 4) {
                            //read data
                            int iLength = (lengthBuffer[0] & 0xFF) << 24;
                            iLength += (lengthBuffer[1] & 0xFF) << 16;
                            iLength += (lengthBuffer[2] & 0xFF) << 8;
                            iLength += (lengthBuffer[3] & 0xFF);
                            if (iLength > 0) {
                                byte[] dataBuffer = readBytes(input, iLength);
                                if (GlobalConfig.DEBUG) {
									Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===PcmDataChannelMuController===ReadData==iType==" + iType + "===length==" + dataBuffer.length, "/Test/PcmDataChannelMuController.txt", true);
                                }
                                // Type 18 is raw PCM. The listener runs on this thread, so no
                                // further frames are read until it returns.
                                if (iType == 18) {
                                    if (dataBuffer != null && listener != null) {
                                        listener.onPcmData(dataBuffer);
                                    }
                                } else if (iType == 9) {
                                    try {
                                    String data = new String(dataBuffer);
                                    JSONObject json = new JSONObject(data);
                                    JSONObject cmdJson = json.getJSONObject("command");
                                    String method = cmdJson.getString("method");
                                    if (method.equals("reqHeartbeat")) {
                                        JSONObject dataJson = cmdJson.getJSONObject("extData");
                                        if (dataJson.has("heartbeatType")) {
                                            int heartType = dataJson.getInt("heartbeatType");
                                            if (heartType == 0) {
                                                // no reply for heartbeat type 0
                                            } else if (heartType == 1) {
                                                // The reply is queued from a separate thread, and
                                                // the writer later sends it as a type 9 frame.
                                                Thread thread = new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        enqueue(HeartbeatMessage.createHeartbeat().getBytes(), 9);
                                                    }
                                                });
                                                thread.start();
                                            }
                                        }
                                    }
                                    } catch (JSONException e) {
                                        if (GlobalConfig.DEBUG) {
                                            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===ChannelReader===JSONException==" + e.getMessage(), "/Test/PcmDataChannelMuController.txt", true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    Thread.sleep(5);
                }
            } catch (Exception e) {
                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===ChannelReader===Exception==" + e.getMessage(), "/Test/PcmDataChannelMuController.txt", true);
                }
            }
        }
    }
    /**
     * Collects exactly length bytes unless the stream ends first. Example: length 20000 uses an
     * 8192-byte buffer and reads at most 8192, 8192, then 3616. On end of stream or an exception
     * it returns the partial data instead of throwing, so callers must check the length. A length
     * of 0 or less yields an empty array.
     */
    private static byte[] readBytes(InputStream is, int length) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            Thread.sleep(1);
            if (length > 0) {
                byte[] buffer = new byte[Math.min(length, 8192)];
                while (outputStream.size() < length) {
                    int len = is.read(buffer, 0, Math.min(buffer.length,
                            length - outputStream.size()));
                    if (len == -1) {
                        break;
                    }
                    if (len > 0) {
                        outputStream.write(buffer, 0, len);
                    }
                }
            }
        } catch (Exception e) {

            if (GlobalConfig.DEBUG) {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===readBuffer===Exception==" + e.getMessage(), "/Test/PcmDataChannelMuController.txt", true);
            }
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    /**
     * Sends queued packets on one connection's output stream until either running flag is cleared.
     */
    private class PcmChannelWriter implements Runnable {
        private OutputStream output = null;
        private boolean running = true;

        public PcmChannelWriter(OutputStream output) {
            this.output = output;
        }

        public final void stop() {
            running = false;
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                }
                output = null;
            }
        }

        /**
         * Builds the whole frame in memory, then writes it with a single call. Example: a 320-byte
         * type 18 payload becomes 57 4C 12 00 00 00 01 40 followed by the 320 bytes. The task byte
         * is always 0, so no task id is sent.
         */
        private synchronized void writePacket(byte[] data, int iType) {
            try {
                // Null or empty data produces no frame at all.
                if (data != null && data.length > 0) {
                    ByteArrayOutputStream frameStream = new ByteArrayOutputStream();
                    frameStream.write((int) 'W');  // 87
                    frameStream.write((int) 'L');  // 76
                    frameStream.write(iType);
                    frameStream.write(0);
                    int length = data.length;
                    byte[] dataLength = new byte[4];
                    dataLength[0] = (byte) (length >> 24);
                    dataLength[1] = (byte) (length >> 16 & 0xff);
                    dataLength[2] = (byte) (length >> 8 & 0xff);
                    dataLength[3] = (byte) (length & 0xff);
                    frameStream.write(dataLength);
                    frameStream.write(data);
                    byte[] packet = frameStream.toByteArray();
                    output.write(packet);
                    Thread.sleep(1);
                    output.flush();
                    frameStream.close();
                }
            } catch (Exception e) {

                if (GlobalConfig.DEBUG) {
                    File dirPath = new File(Environment.getExternalStorageDirectory().getPath(), "/Test/PcmDataChannelMuController.txt");
                    PrintWriter err = null;
                    try {
                        err = new PrintWriter(new FileOutputStream(dirPath.getAbsolutePath(), true));
                        e.printStackTrace(err);
                        err.flush();
                        err.close();
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                    }
                }

                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---ChannelWriter11----Exception->" + e.getMessage(), "/Test/PcmDataChannelMuController.txt", true);
                }

            }
        }

        private boolean isActive() {
            if (!PcmDataChannelController.this.running) {
                return false;
            }
            if (!running) {
                return false;
            }
            return true;
        }

        @Override
        public void run() {
            if (!isActive()) {
                return;
            }
            // Sends one packet per iteration and sleeps 1 ms when the queue is empty.
            while (isActive()) {
                try {
                    if (!packetQueue.isEmpty()) {
                        // Always takes the oldest entry, so packets leave in the order they were
                        // enqueued.
                        currentPacket = packetQueue.remove(0);
                        final byte[] data = currentPacket.getData();
                        final int type = currentPacket.getType();
                        writePacket(data, type);
                        // The send log is written from a separate thread, so the file write does
                        // not delay the next packet.
                        Thread tlog = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (GlobalConfig.DEBUG) {
                                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===PcmDataChannelMuController====SendData===length==" + data.length + "--type--->" + type, "/Test/PcmDataChannelMuController.txt", true);
                                }
                            }
                        });
                        tlog.start();
                    } else {
                        Thread.sleep(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (GlobalConfig.DEBUG) {
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===ChannelWriter22===Exception==" + e.getMessage(), "/Test/PcmDataChannelMuController.txt", true);
                    }
                }
            }
        }
    }

    /**
     * Owns the listening socket and the streams of the current connection, and creates the reader
     * and writer for each accepted client.
     */
    private class PcmChannelServer implements Runnable {
        private PcmDataChannelController owner = PcmDataChannelController.this;
        private ServerSocketEx serverSocket = null;
        /**
         * Only stop clears this flag, so a restart posted after stop returns immediately.
         */
        private boolean running = false;
        private OutputStream output = null;
        private InputStream input = null;
        public PcmChannelServer() {
            running = true;
        }

        public final void stop() {
            running = false;
            closeChannel();
        }

        /**
         * Synchronized so that stop and the failure path do not tear down at the same time. Every
         * reference is set to null after closing, so a second call does nothing.
         */
        private synchronized void closeChannel() {
            if (owner.writer != null) {
                owner.writer.stop();
                owner.writer = null;
            }
            if (owner.reader != null) {
                owner.reader.stop();
                owner.reader = null;
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    if (GlobalConfig.DEBUG) {
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---cancelChannel----Exception1->" + e.getMessage(), "/Test/PcmDataChannelMuController.txt", true);
                    }
                }
                input = null;
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    if (GlobalConfig.DEBUG) {
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---cancelChannel----Exception2->" + e.getMessage(), "/Test/PcmDataChannelMuController.txt", true);
                    }
                }
                output = null;
            }
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (Exception e) {
                    if (GlobalConfig.DEBUG) {
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---cancelChannel----Exception3->" + e.getMessage(), "/Test/PcmDataChannelMuController.txt", true);
                    }
                }
                serverSocket = null;
            }
        }

        public void run() {
            if (!owner.running) {
                return;
            }
            if (!running) {
                return;
            }
            try {
                if (!owner.running) {
                    return;
                }
                // The port comes from ActivationConfig, and GlobalConfig.SOCKET_PROTOCOL_TYPE is
                // passed to ServerSocketEx unchanged.
                serverSocket = new ServerSocketEx(owner.networkInfo.getPcmDataPort(), GlobalConfig.SOCKET_PROTOCOL_TYPE);
                serverSocket.setReuseAddress(true);
                // Each new connection replaces the previous one: the old writer and reader are
                // stopped first, which closes their streams, so only one client is served at a
                // time.
                while (owner.running) {
                    Socket socket = serverSocket.accept();
                    socket.setReuseAddress(true);
                    // The socket lingers up to 100 seconds on close so that unsent data can still
                    // be delivered.
                    socket.setSoLinger(true, 100);
                    input = socket.getInputStream();
                    output = socket.getOutputStream();
                    if (owner.writer != null) {
                        owner.writer.stop();
                        owner.writer = null;
                    }
                    if (owner.reader != null) {
                        owner.reader.stop();
                        owner.reader = null;
                    }
                    owner.writer = new PcmChannelWriter(output);
                    owner.reader = new PcmChannelReader(input);
                    Thread WriterThread = new Thread(owner.writer, "PcmChannelWriterThread");
                    WriterThread.start();
                    Thread ReaderThread = new Thread(owner.reader, "PcmChannelReaderThread");
                    ReaderThread.start();
                    if (GlobalConfig.DEBUG) {
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "PcmDataChannel--success-->", "/Test/PcmDataChannelMuController.txt", true);
                    }
                }
            } catch (Exception e) {
                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---创建----Exception->" + e.getMessage(), "/Test/PcmDataChannelMuController.txt", true);
                }
                e.printStackTrace();
                closeChannel();
                try {
                    Thread.sleep(1000);
                } catch (Exception ignored) {
                }
                final PcmChannelServer server = this;
                // restart the server on a new thread after a failure
                owner.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (server != null) {
                            Thread th = new Thread(server, "StartPcmChannelThread");
                            th.start();
                        }
                    }
                });

            }
        }
    }
    /**
     * Pairs a payload with its frame type byte. setData keeps the given array reference, so
     * changes made to the array after enqueue will show in what is sent.
     */
    public class DataPacket {

        private byte[] data = null;
        private int type = 0;

        public final byte[] getData() {
            return data;
        }

        public final void setData(byte[] data) {
            this.data = data;
        }

        public final int getType() {
            return type;
        }

        public final void setType(int type) {
            this.type = type;
        }
    }
}
