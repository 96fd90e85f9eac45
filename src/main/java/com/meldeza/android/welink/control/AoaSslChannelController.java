/*
 * Bridges data between an AoaChannel and a listener, either directly or through a loopback pair of
 * sockets on channelPort. With the default protocol value 2, byte events from the channel go
 * straight to the listener, and sendToClient goes straight back through the channel. After
 * setSocketProtocol(1), a ServerSocketEx acceptor and a plain client Socket to localhost are
 * started. Channel bytes are queued for the client writer, the server reader parses 'W' 'L' frames
 * from its accepted socket for the listener, sendToClient packets are framed by the server writer,
 * and the client reader returns whatever arrives to the channel as type 107. The flags started,
 * clientStarted and channelReady and two Vector queues are shared by these threads, and reset()
 * clears them all; setChannelPort must come before protocol 1 is selected, since the socket
 * threads read the port when they run.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.meldeza.android.welink.muapi.MuApiLogger;
import com.meldeza.android.welink.socket.ServerSocketEx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Vector;

public class AoaSslChannelController implements AoaCallback {
    /**
     * Created in the constructor with this controller as its callback, so its events arrive in the
     * two onEvent methods.
     */
    private AoaChannel aoaManager;
    private ServerChannelAcceptor serverThread;
    private Context context;
    private ChannelListener listener;
    /**
     * Port the acceptor binds and the client connects to on localhost; it stays 0 until
     * setChannelPort is called.
     */
    private int channelPort;
    /**
     * Packets added by sendToClient and drained by ServerChannelWriter on another thread; Vector's
     * methods are synchronized individually.
     */
    private Vector<ChannelPacket> serverOutgoing = new Vector<ChannelPacket>();
    /**
     * Last packet the server writer took from serverOutgoing.
     */
    ChannelPacket currentServerPacket = null;
    /**
     * The no-argument constructor binds to the Looper of the constructing thread, so both socket
     * sides post their one-second retry relaunches to that thread.
     */
    private Handler handler;
    /**
     * Set by the first setSocketProtocol call and cleared by reset; the server reader, writer and
     * acceptor loops all end once it is false.
     */
    private boolean started;
    /**
     * 1 selects the socket bridge; any other value, including the default 2, uses aoaManager
     * directly. The value is also passed to ServerSocketEx.
     */
    private int socketProtocol = 2;
    /**
     * Gates sendToClient: true at once for protocols other than 1, and for protocol 1 only after
     * the client socket has connected; cleared when a client write or connect fails.
     */
    private boolean channelReady = false;
    private ClientChannelConnector clientThread;
    /**
     * Last packet the client writer took from clientOutgoing.
     */
    ChannelPacket currentClientPacket = null;
    /**
     * Bytes from aoaManager queued by onEvent in protocol 1 and drained by ClientChannelWriter.
     */
    private Vector<ChannelPacket> clientOutgoing = new Vector<ChannelPacket>();
    /**
     * Limits startClientThread to one run per reset; the connector also refuses to run while it is
     * false.
     */
    private boolean clientStarted = false;

    /**
     * Must run on a thread that has a Looper, because of the Handler created here.
     */
    public AoaSslChannelController(Context context, ChannelListener listener) {
        this.context = context;
        this.listener = listener;
        handler = new Handler();
        aoaManager = new AoaChannel(this.context, this);
    }

    public void handleIntent(Intent intent) {
        if (aoaManager != null) {
            aoaManager.handleIntent(intent);
        }
    }

    /**
     * Starts only aoaManager; the socket threads start from setSocketProtocol.
     */
    public void start2() {
        if (aoaManager != null) {
            aoaManager.start();
        }
    }

    /**
     * Stops only aoaManager; socket threads and queues stay as they are until reset().
     */
    public final void stop() {
        if (aoaManager != null) {
            aoaManager.stop();
        }
    }

    /**
     * Read by the acceptor and connector when their run methods execute, so a change takes effect
     * only on the next bind or connect.
     */
    public void setChannelPort(int channelPort) {
        this.channelPort = channelPort;
    }

    @Override
    public final void onEvent(int nMessage, Object o) {
        if (listener != null) {
            listener.onMessage(nMessage, o);
        }
    }

    @Override
    public final void onEvent(int nType, byte[] data) {
        if (socketProtocol != 1) {
            if (listener != null)
                listener.onMessage(nType, data);
        } else {
            MuApiLogger.log();
            if (GlobalConfig.DEBUG)
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "SSLSocket - sendDataToServer---> type=" + nType + " fileBuffer=" + data.length, "/Test/AoaSSLChannelMuController.txt", true);

            ChannelPacket packet = new ChannelPacket();
            packet.setData(data);
            packet.setType(nType);
            clientOutgoing.add(packet);
        }
    }

    public void setSocketProtocol(int mSocketProtocol, boolean isSingleAuth) {
        if (GlobalConfig.DEBUG)
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "socketProtocol-->" + mSocketProtocol + "--isSingleAuth-->" + isSingleAuth, "/Test/AoaSSLChannelMuController.txt", true);
        this.socketProtocol = mSocketProtocol;
        // For protocol 1 the ready flag is cleared until the connector succeeds, but a call after
        // the client has started leaves it unchanged.
        if (socketProtocol == 1) {
            if (!clientStarted)
                channelReady = false;
        } else channelReady = true;

        // The protocol and ready flag are updated on every call, but the threads start only once
        // per reset, on the first call that selects protocol 1.
        if (started && (socketProtocol != 1 || clientStarted)) return;
        started = true;
        if (GlobalConfig.DEBUG)
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "mSocketProtocol-->" + socketProtocol, "/Test/AoaSSLChannelMuController.txt", true);
        // A first call with protocol 2 only sets started; a later call with 1 still gets here and
        // launches both sides, the server first. If the connector dials before the port is bound,
        // its failure path retries after one second.
        if (socketProtocol == 1) {
            startServerThread();
            startClientThread();
        }
    }

    /**
     * Flags are cleared before the threads are stopped, so loops that test started or
     * clientStarted exit, and retry paths return early instead of relaunching.
     */
    public void reset() {
        channelReady = false;
        socketProtocol = 2;
        started = false;
        clientStarted = false;
        if (aoaManager != null) {
            aoaManager.reset();
        }
        if (serverThread != null) {
            serverThread.stop();
        }
        serverThread = null;
        // Queued packets are dropped, so nothing queued before a reset reaches the next
        // connection.
        serverOutgoing.clear();
        if (clientThread != null) {
            clientThread.stop();
        }
        clientThread = null;
        clientOutgoing.clear();
    }

    /**
     * Replaces any existing acceptor; does nothing unless setSocketProtocol has already set
     * started.
     */
    private synchronized void startServerThread() {
        if (started == false)
            return;

        if (serverThread != null) {
            serverThread.stop();
        }
        serverThread = null;
        serverThread = new ServerChannelAcceptor();
        new Thread(serverThread, "StartAoaSSLChannelThread").start();

        if (GlobalConfig.DEBUG)
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "StartAoaSSLChannelThread--->start ", "/Test/AoaSSLChannelMuController.txt", true);
    }

    // Reads up to nSize bytes (at most 10240); returns fewer on end of stream or error.
    private static byte[] readFully(InputStream stream, int nSize) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Sizes outside 1..10240 return an empty array without touching the stream, which callers
        // treat like end of stream.
        if (nSize <= 0 || nSize > 10240)
            return byteArrayOutputStream.toByteArray();
        try {
            byte[] buffer = new byte[nSize];
            int readCnt;
            while (byteArrayOutputStream.size() < nSize) {
                // Each read asks only for the bytes still missing and fills the buffer from offset
                // 0; for nSize 4, after a 1-byte read the next read asks for 3. A read of 0 bytes
                // just loops again.
                readCnt = stream.read(buffer, 0, buffer.length - byteArrayOutputStream.size());
                if (readCnt == -1)
                    break;
                if (readCnt > 0) {
                    byteArrayOutputStream.write(buffer, 0, readCnt);
                }
            }
        } catch (Exception ex) {
            // Bytes gathered before the exception are still returned, so a closed stream yields a
            // short array instead of a throw.
            ex.printStackTrace();
        }

        return byteArrayOutputStream.toByteArray();
    }

    // Reads nSize bytes in chunks that readFully accepts; returns fewer on end of stream or error.
    private static byte[] readPayload(InputStream stream, int nSize) {
        // For nSize 25000 this asks readFully for 10240, 10240 and then 4520 bytes; only an empty
        // chunk stops the loop early, and nSize of 0 or less returns an empty array at once.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (out.size() < nSize) {
            byte[] chunk = readFully(stream, Math.min(10240, nSize - out.size()));
            if (chunk.length == 0)
                break;
            out.write(chunk, 0, chunk.length);
        }
        return out.toByteArray();
    }

    /**
     * Runs once per reset because of clientStarted; the connector it creates is held in
     * clientThread, which the writer's and connector's retry paths relaunch.
     */
    private synchronized void startClientThread() {
        if (clientStarted)
            return;
        clientStarted = true;

        if (clientThread != null) {
            clientThread.stop();
        }
        clientThread = null;
        clientThread = new ClientChannelConnector();
        new Thread(clientThread, "StartAoaSSLChannelClientThread").start();

        if (GlobalConfig.DEBUG)
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "StartAoaSSLChannelClientThread--->start ", "/Test/AoaSSLChannelMuController.txt", true);
    }


    /**
     * The buffer is dropped silently while channelReady is false. With protocol 1 it is queued for
     * the server writer, which adds the frame header; otherwise aoaManager sends it with its type
     * unchanged.
     */
    public void sendToClient(int nType, byte[] buffer) {
        if (channelReady) {
            if (socketProtocol != 1) {
                if (aoaManager != null)
                    aoaManager.sendData(nType, buffer);
            } else {
                ChannelPacket packet = new ChannelPacket();
                packet.setData(buffer);
                packet.setType(nType);
                serverOutgoing.add(packet);
                if (GlobalConfig.DEBUG)
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "SSLServerSocket - sendDataToClient---> type=" + nType + " fileBuffer=" + buffer.length, "/Test/AoaSSLChannelMuController.txt", true);
            }
        }
    }

    /**
     * Parses frames from the accepted server socket and delivers each payload to the listener on
     * this reader's own thread.
     */
    private class ServerChannelReader implements Runnable {
        private InputStream input;
        private boolean running;

        public ServerChannelReader(InputStream socketInput) {
            this.input = null;
            this.running = true;
            this.input = socketInput;
        }

        public final void stop() {
            running = false;
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                }
                input = null;
            }
        }

        /**
         * Ends the loop on either reset (started false) or stop().
         */
        private boolean isActive() {
            if (started == false)
                return false;
            if (running == false)
                return false;
            return true;
        }

        @Override
        public void run() {
            if (isActive() == false)
                return;
            try {
                while (isActive()) {
                    // Fewer than four bytes means end of stream, an error or a stop() closing the
                    // input, and ends the reader.
                    byte[] header = readFully(input, 4);
                    if (header.length < 4)
                        break;

                    // A header that does not start with 'W' 'L' is dropped whole, and the next
                    // four bytes are read as a new header; the stream is not searched for the
                    // marker.
                    if (header != null) {
                        // Frame: 'W' 'L' type extraLen [extra] length(4, big-endian) payload
                        if (header.length == 4 && (header[0] == 'W') && (header[1] == 'L')) {
                            // Type and extra length are signed bytes, so values of 128 and above
                            // come out negative; an extra length of zero or less skips nothing.
                            int nType = header[2];
                            int nLen = header[3];
                            if (nLen > 0) {
                                // The extra bytes are read and thrown away.
                                readFully(input, nLen);
                            }
                            header = readFully(input, 4);
                            if ((header != null) && (header.length == 4)) {
                                // Big-endian length: bytes 00 00 01 2C give 256 + 44 = 300.
                                nLen = (header[0] & 0xFF) << 24;
                                nLen += (header[1] & 0xFF) << 16;
                                nLen += (header[2] & 0xFF) << 8 & 0xFF00;
                                nLen += header[3] & 0xFF;
                                MuApiLogger.log();
                                if (GlobalConfig.DEBUG)
                                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "解密后的数据长度 ---> nLen = " + nLen, "/Test/AoaSSLChannelMuController.txt", true);
                                if (nLen > 0) {
                                    // The payload is read in chunks, so lengths above 10240 are
                                    // consumed from the stream as well.
                                    byte[] payload = readPayload(input, nLen);
                                    // Called on this background reader thread, not on the
                                    // handler's thread.
                                    listener.onMessage(nType, payload);
                                    MuApiLogger.log();
                                    if (GlobalConfig.DEBUG)
                                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "SSLServerSocket - readData---> type=" + nType + " buffer=" + new String(payload), "/Test/AoaSSLChannelMuController.txt", true);
                                }
                            }
                        }
                    }

                    // Pauses 10 ms after each frame or dropped header.
                    Thread.sleep(10);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Drains serverOutgoing in order and sends each packet as one framed write to the currently
     * accepted socket.
     */
    private class ServerChannelWriter implements Runnable {
        private OutputStream output;
        private boolean running;

        public ServerChannelWriter(OutputStream socketOutput) {
            this.output = null;
            this.running = true;
            this.output = socketOutput;
        }

        public final void stop() {
            running = false;
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex) {
                }
                output = null;
            }
        }

        private boolean isActive() {
            if (started == false)
                return false;
            if (running == false)
                return false;
            return true;
        }

        @Override
        public void run() {
            if (isActive() == false)
                return;
            try {
                while (isActive()) {
                    if (!serverOutgoing.isEmpty()) {
                        // Packets leave the queue in the order sendToClient added them.
                        currentServerPacket = serverOutgoing.remove(0);
                        byte[] data = currentServerPacket.getData();

                        // 8-byte header + data
                        ByteArrayOutputStream packetStream = new ByteArrayOutputStream();
                        // 87 and 76 are the ASCII codes of 'W' and 'L' that the server reader
                        // checks; write(int) keeps only the low 8 bits of the type, and the
                        // extra-length byte is always 0.
                        packetStream.write(87);
                        packetStream.write(76);
                        packetStream.write(currentServerPacket.getType());
                        packetStream.write(0);

                        int dataLen = data.length;
                        byte[] bytes = new byte[4];
                        // For 300 bytes this gives 00 00 01 2C, the same big-endian order the
                        // reader decodes.
                        bytes[0] = (byte) (dataLen >> 24);
                        bytes[1] = (byte) (dataLen >> 16 & 0xff);
                        bytes[2] = (byte) (dataLen >> 8 & 0xff);
                        bytes[3] = (byte) (dataLen);

                        packetStream.write(bytes);
                        packetStream.write(data);

                        byte[] send_content = packetStream.toByteArray();

                        // Header and data go out in a single write followed by a flush.
                        output.write(send_content);
                        output.flush();
                        packetStream.close();
                    } else {
                        // Idle polling at 1 ms intervals while the queue is empty.
                        Thread.sleep(1);
                    }
                }
            } catch (Exception ex) {
                // A write failure ends this writer with no restart; a new writer appears only when
                // the acceptor accepts another connection.
                MuApiLogger.log();
                if (GlobalConfig.DEBUG)
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "SSLSocket - sendDataToClient-Exception--> e= " + ex.getMessage(), "/Test/AoaSSLChannelMuController.txt", true);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Binds ServerSocketEx on channelPort and, for each accepted connection, replaces the previous
     * reader and writer pair, so only the latest connection is served.
     */
    private class ServerChannelAcceptor implements Runnable {
        private ServerSocketEx serverSocket;
        private ServerChannelWriter writer;
        private ServerChannelReader reader;

        private boolean running = false;

        private OutputStream output = null;
        private InputStream input = null;

        public ServerChannelAcceptor() {
            this.running = true;
        }

        public final void stop() {
            this.running = false;
            closeAll();
        }
        /**
         * Synchronized so that two calls, from stop() and from the failure path in run(), do not
         * interleave while releasing the same members.
         */
        private synchronized void closeAll() {
            if (writer != null) {
                writer.stop();
                writer = null;
            }
            if (reader != null) {
                reader.stop();
                reader = null;
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                    // ignore
                }
                input = null;
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex) {
                    // ignore
                }
                output = null;
            }
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (Exception ex) {
                }
                serverSocket = null;
            }
        }

        @Override
        public void run() {
            // Checked again when the handler reruns this acceptor after a failure, so a reset or
            // stop() ends the retry cycle.
            if (started == false)
                return;
            if (this.running == false)
                return;
            try {
                if (started == false)
                    return;

                // Receives the current socketProtocol, which is 1 when launched from
                // setSocketProtocol.
                serverSocket = new ServerSocketEx(channelPort, socketProtocol);
                if (GlobalConfig.DEBUG)
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "mChannelPort-->" + channelPort + "--mSocketProtocol---->" + socketProtocol, "/Test/AoaSSLChannelMuController.txt", true);
                serverSocket.setReuseAddress(true);
                MuApiLogger.log();
                while (started) {
                    // Blocks until a client connects; stop() or reset() closing the server socket
                    // makes this throw and leads to the failure path below.
                    Socket socket = serverSocket.accept();
                    socket.setReuseAddress(true);
                    // Linger time is in seconds, so closing this socket may wait up to 100 seconds
                    // for unsent data.
                    socket.setSoLinger(true, 100);

                    input = socket.getInputStream();
                    output = socket.getOutputStream();


                    if (writer != null) {
                        writer.stop();
                        writer = null;
                    }
                    if (reader != null) {
                        reader.stop();
                        reader = null;
                    }

                    // Packets queued for an earlier connection are dropped before the new writer
                    // starts.
                    serverOutgoing.clear();
                    writer = new ServerChannelWriter(output);
                    reader = new ServerChannelReader(input);

                    new Thread(writer, "AoaChannelSSLWriterThread").start();
                    new Thread(reader, "AoaChannelSSLReaderThread").start();


                    if (GlobalConfig.DEBUG)
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "SSLServer" + "---AoaChannelSSLWriterThread - AoaChannelSSLReaderThread ---> start", "/Test/AoaSSLChannelMuController.txt", true);
                }
            } catch (Exception ex) {
                MuApiLogger.log();
                if (GlobalConfig.DEBUG)
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "SSLServerSocket - create Exception---> " + ex.getMessage(), "/Test/AoaSSLChannelMuController.txt", true);

                ex.printStackTrace();

                // After any failure, including a bind error or the close done by stop(),
                // everything is released and the thread waits one second. It then posts a rerun of
                // this same acceptor, which returns at once if started or running is false.
                closeAll();

                try {
                    Thread.sleep(1000);
                } catch (Exception sleepEx) {
                }
                final AoaSslChannelController.ServerChannelAcceptor acceptor = this;
                handler.post(new Runnable() {
                    public void run() {
                        if (acceptor != null) {
                            new Thread(acceptor, "StartAoaSSLChannelThread").start();

                            if (GlobalConfig.DEBUG)
                                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "异常重启服务端-StartAoaSSLChannelThread--->start ", "/Test/AoaSSLChannelMuController.txt", true);
                        }
                    }
                });
            }
        }
    }


    /**
     * Forwards raw bytes from the client socket back into aoaManager without parsing them.
     */
    private class ClientChannelReader implements Runnable {
        private InputStream input;
        private boolean running;

        public ClientChannelReader(InputStream mInput) {
            this.input = null;
            this.running = true;
            this.input = mInput;
        }

        public final void stop() {
            running = false;
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                }
                input = null;
            }
        }

        @Override
        public void run() {
            try {
                ByteArrayOutputStream chunkStream = new ByteArrayOutputStream();
                // A 512 KiB buffer; each read is sent as its own type 107 message, so message
                // boundaries follow the sizes read returns, not the sender's writes.
                byte[] buffer = new byte[512 * 1024];
                while (this.running) {
                    int nLen = this.input.read(buffer);
                    // End of stream ends this reader; unlike a writer failure, it does not start a
                    // reconnect.
                    if (nLen == -1)
                        break;
                    chunkStream.write(buffer, 0, nLen);
                    // toByteArray gives a fresh array of exactly nLen bytes, so the shared buffer
                    // can be reused on the next read.
                    aoaManager.sendData(107, chunkStream.toByteArray());
                    chunkStream.reset();
                    Thread.sleep(1);
                }
            } catch (Exception ex) {
                // Exceptions, including the one caused by stop() closing the stream, end the
                // reader with only a debug log.
                if (GlobalConfig.DEBUG)
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "SSLSocket - ClientChannelReader--Exception->" + ex.getMessage(), "/Test/AoaSSLChannelMuController.txt", true);
            }
        }
    }

    /**
     * Writes each queued packet's data unchanged, with no header, to the client socket.
     */
    private class ClientChannelWriter implements Runnable {
        private OutputStream output;
        private boolean running;

        public ClientChannelWriter(OutputStream mOutput) {
            this.output = null;
            this.running = true;
            this.output = mOutput;
        }

        public final void stop() {
            running = false;
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex) {
                }
                output = null;
            }
        }

        @Override
        public void run() {
            // Write failures are logged; unless stop() was called, the writer then ends and the
            // connector is rerun to reconnect.
            while (running) {
                try {
                    if (!clientOutgoing.isEmpty()) {
                        currentClientPacket = clientOutgoing.remove(0);
                        byte[] data = currentClientPacket.getData();

                        ByteArrayOutputStream packetStream = new ByteArrayOutputStream();
                        packetStream.write(data);

                        byte[] send_content = packetStream.toByteArray();

                        output.write(send_content);
                        output.flush();
                    } else {
                        Thread.sleep(1);
                    }
                } catch (Exception ex) {
                    MuApiLogger.log();
                    if (GlobalConfig.DEBUG)
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "SSLSocket - sendDataToServer-Exception--> e=" + ex.getMessage(), "/Test/AoaSSLChannelMuController.txt", true);
                    ex.printStackTrace();
                    // Clearing running makes only the first failure of this writer start a
                    // reconnect.
                    if (running) {
                        running = false;
                        // sendToClient then drops packets until the connector reconnects and sets
                        // the flag again.
                        channelReady = false;
                        final ClientChannelConnector connector = clientThread;
                        if (connector != null) {
                            // closeStreams stops this writer and the reader and closes the socket
                            // before the same connector object is rerun directly on a new thread,
                            // not through the handler.
                            connector.closeStreams();
                            new Thread(connector, "StartAoaSSLChannelClientThread").start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Connects a plain Socket to localhost on channelPort and, on success, starts one writer and
     * one reader for it.
     */
    private class ClientChannelConnector implements Runnable {
        private ClientChannelReader reader;
        private ClientChannelWriter writer;
        private boolean running = false;
        private Socket socket = null;
        private OutputStream output = null;
        private InputStream input = null;

        public ClientChannelConnector() {
            this.running = true;
        }

        public final void stop() {
            this.running = false;
            closeStreams();
        }

        private synchronized void closeStreams() {
            if (writer != null) {
                writer.stop();
                writer = null;
            }
            if (reader != null) {
                reader.stop();
                reader = null;
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                    // ignore
                }
                input = null;
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex) {
                    // ignore
                }
                output = null;
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ex) {
                    // ignore
                }
                socket = null;
            }
        }

        @Override
        public void run() {
            // Reruns after a reset return here because clientStarted is false.
            if (clientStarted == false)
                return;
            if (this.running == false)
                return;

            try {
                socket = new Socket();
                SocketAddress localhost = new InetSocketAddress("localhost", channelPort);
                // Five-second connect timeout.
                socket.connect(localhost, 5 * 1000);
                if (GlobalConfig.DEBUG)
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "mChannelPort--->" + channelPort, "/Test/AoaSSLChannelMuController.txt", true);

                input = socket.getInputStream();
                output = socket.getOutputStream();

                // Any reader or writer left from an earlier connection of this connector is
                // stopped before the new pair starts.
                if (writer != null) {
                    writer.stop();
                    writer = null;
                }
                if (reader != null) {
                    reader.stop();
                    reader = null;
                }

                writer = new ClientChannelWriter(output);
                reader = new ClientChannelReader(input);
                new Thread(writer, "AoaChannelSSLClientWriterThread").start();
                new Thread(reader, "AoaChannelSSLServerReaderThread").start();

                if (GlobalConfig.DEBUG)
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "ClientChanne---AoaChannelSSLClientWriterThread - AoaChannelSSLServerReaderThread ---> start", "/Test/AoaSSLChannelMuController.txt", true);

                // Set only after both threads have started, which opens sendToClient for protocol
                // 1.
                channelReady = true;
                MuApiLogger.log();
                if (GlobalConfig.DEBUG)
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "SSLSocket - create--->", "/Test/AoaSSLChannelMuController.txt", true);
            } catch (Exception ex) {
                channelReady = false;
                MuApiLogger.log();
                if (GlobalConfig.DEBUG)
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "SSLSocket - create  Exception--->" + ex.getMessage(), "/Test/AoaSSLChannelMuController.txt", true);


                // Unlike the acceptor, the retry reruns whatever clientThread holds when the
                // handler runs. After reset sets that field to null no retry starts; otherwise a
                // failed connect is retried about every second.
                closeStreams();

                try {
                    Thread.sleep(1000);
                } catch (Exception sleepEx) {
                }
                final AoaSslChannelController.ClientChannelConnector connector = this;
                handler.post(new Runnable() {
                    public void run() {
                        if (connector.outer().clientThread != null) {
                            new Thread(connector.outer().clientThread, "StartAoaSSLChannelClientThread").start();
                        }
                        if (GlobalConfig.DEBUG)
                            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "异常重启客户端-StartAoaSSLChannelClientThread--->start ", "/Test/AoaSSLChannelMuController.txt", true);
                    }
                });

            }
        }

        /**
         * Lets the posted runnable read the enclosing controller's current clientThread field
         * instead of a value captured at failure time.
         */
        final AoaSslChannelController outer() {
            return AoaSslChannelController.this;
        }
    }


    /**
     * Mutable holder of a message type and a data array; setData stores the array reference
     * itself, so later changes a caller makes to that array show up in what gets written.
     */
    public class ChannelPacket {
        private int type = 0;
        private byte[] data = null;

        public final byte[] getData() {
            return data;
        }

        public final void setData(byte[] mData) {
            data = mData;
        }

        public final int getType() {
            return type;
        }

        public final void setType(int mType) {
            type = mType;
        }
    }
}
