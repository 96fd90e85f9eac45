package com.meldeza.android.welink.control;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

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

public class MessageChannel {
    private MessageChannelListener callback;
    private ActivationConfig config;
    private String identifier;
    private Vector<String> pendingCommands = new Vector<String>();
    private boolean running;
    private MessageServer serverThread;
    private byte[] pendingData = null;
    private int pendingType = 0;

    public MessageChannel(Context context, MessageChannelListener callback) {
        this.callback = callback;

        new Handler();

        config = ActivationConfig.getInstance(context);
        identifier = ChannelIdentity.getIdentifier();
    }

    public void start() {
        if (running)
            return;

        running = true;
        startServerThread();

        logMessage("MsgChannelMuController:start.");
    }

    public void stop() {
        this.running = false;
        try {
            Thread.sleep(50);
        } catch (Exception ex) {
        }
        MessageServer server = this.serverThread;
        if (server != null)
            server.stop();
        this.serverThread = null;
        Log.e("zcmu", "6805--->stop");
        this.pendingCommands.clear();

        logMessage("MsgChannelMuController:stop.");
    }

    public final void enqueueCommand(String command) {
        if (TextUtils.isEmpty(command))
            return;

        this.pendingCommands.add(command);
    }

    public final void setPendingData(byte[] data, int type) {
        if ((data == null) || (data.length <= 0))
            return;

        this.pendingData = data;
        this.pendingType = type;
    }

    private synchronized void startServerThread() {
        if (!running) {
            return;
        } else {
            if (this.serverThread != null)
                serverThread.stop();
            serverThread = null;
            serverThread = new MessageServer();
            Thread thread = new Thread(serverThread, "StartMsgChannelThread");
            thread.start();
            if (GlobalConfig.DEBUG) {
                Log.e("zcmu", "6805---->startChannel");
            }
            return;
        }
    }

    private synchronized void writeMessage(OutputStream output, String command) {
        try {
            if ((this.pendingData != null) && (this.pendingData.length > 0)) {
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(87);// W
                frame.write(76);// L
                frame.write(this.pendingType);
                frame.write(0);
                frame.write(MessageChannel.intToBytes(this.pendingData.length));
                frame.write(this.pendingData);
                output.write(frame.toByteArray());
                output.flush();
                frame.close();
                this.pendingData = null;
            } else {
                byte[] body = command.getBytes();
                byte[] header = new byte[8];
                header[0] = 87;
                header[1] = 76;
                header[2] = 9;
                header[3] = 0;
                byte[] lengthBytes = MessageChannel.intToBytes(body.length);
                header[4] = lengthBytes[0];
                header[5] = lengthBytes[1];
                header[6] = lengthBytes[2];
                header[7] = lengthBytes[3];

                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(header);
                frame.write(body);
                output.write(frame.toByteArray());
                output.flush();
                frame.close();
            }
        } catch (Exception ex) {
            if (GlobalConfig.DEBUG) {
                File logFile = new File(Environment.getExternalStorageDirectory().getPath(), "/Test/messageChannel.txt");
                try {
                    PrintWriter writer = new PrintWriter(new FileOutputStream(logFile.getAbsolutePath(), true));
                    ex.printStackTrace(writer);
                    writer.flush();
                    writer.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (GlobalConfig.DEBUG)
            {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===messageChannelwriteData===Exception==" + ex.toString(),"/Test/messageChannel.txt", true);
            }
        }
    }

    private static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16 & 0xFF), (byte) (value >> 8 & 0xFF), (byte) (value & 0xFF)};
    }

    public void sendIdentifier() {
        enqueueCommand(identifier);
    }

    private byte[] readFully(InputStream input, int nSize) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            if (nSize > 0) {
                byte[] chunk = new byte[Math.min(nSize, 8192)];
                while (true) {
                    if (buffer.size() >= nSize)
                        break;
                    int count = input.read(chunk, 0, Math.min(chunk.length,
                            nSize - buffer.size()));
                    if (count == -1)
                        break;
                    if (count > 0)
                        buffer.write(chunk, 0, count);
                }
            } else {
                logMessage("nSize: " + nSize);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return buffer.toByteArray();
    }

    void dispatchData(byte[] data) {
        if (this.callback != null)
            this.callback.onDataReceived(data);
    }

    void dispatchText(String message) {
        if (this.callback != null)
            this.callback.onMessageReceived(message);
    }

    private void logMessage(String text) {
        if (this.callback != null)
            this.callback.onLog(text + "\n");
    }

    private class MessageReader implements Runnable {
        private InputStream input = null;
        private boolean running = true;

        public MessageReader(InputStream stream) {
            this.input = stream;
        }

        public final void stop() {
            this.running = false;
            if (this.input != null) {
                try {
                    this.input.close();
                } catch (Exception ex) {
                }
                this.input = null;
            }
        }

        private boolean isActive() {
            if (!MessageChannel.this.running)
                return false;

            if (!(this.running))
                return false;

            return true;
        }

        public void run() {

            if (!isActive()) {
                return;
            }

            logMessage("MsgChannelMuController:start Channel Reader.");

            try {
                while (isActive()) {
                    byte[] bytesHead = readFully(this.input, 4);

                    if (bytesHead == null || bytesHead.length != 4) {
                        // 消息颈部信息读取异常 (end of stream: the car closed the channel, so the reader ends)
                        break;
                    }

                    if (bytesHead[0] != 87 || bytesHead[1] != 76) {
                        // 不是WL消息亦需忽略
                        continue;
                    }

                    byte iType = bytesHead[2];
                    byte nRev = bytesHead[3];

                    if (nRev > 0) {
                        // 读取并忽略保留位
                        readFully(this.input, nRev);
                    }

                    byte[] bytesLen = readFully(this.input, 4);
                    if (bytesLen == null || bytesLen.length != 4) {
                        // 消息长度异常
                        continue;
                    }

                    int len = ((bytesLen[0] & 0xFF) << 24) + ((bytesLen[1] & 0xFF) << 16) + ((bytesLen[2] & 0xFF) << 8) + (bytesLen[3] & 0xFF);

                    if (len > 0) {
                        byte[] bufData = readFully(this.input, len);
                        if (iType == 9) {
                            // 文本消息
                            String strData = new String(bufData);
                            if (GlobalConfig.DEBUG)
                            {
                                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===messageChannelRead===iType==" + iType + "===strData==" + strData,"/Test/messageChannel.txt", true);
                            }
                            dispatchText(strData);
                        }
                        if (iType == 12)
                        {
                            // 二进制消息
                            if (GlobalConfig.DEBUG)
                            {
                                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===messageChannelRead===iType==" + iType + "===bufData==" + bufData,"/Test/messageChannel.txt", true);
                            }
                            callback.onDataReceived(bufData);
                        }
                    }
                }
            } catch (Exception ex) {
                if (GlobalConfig.DEBUG){
                    Log.e("msg", "ReaderException---->" + ex.getMessage());
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===messageChannelRead===Exception==" + ex.toString(), "/Test/messageChannel.txt", true);
                }
                logMessage("MsgChannelMuController:Msg Channel Reader Error.");
            }
        }
    }

    private class MessageServer implements Runnable {
        private ServerSocketEx serverSocket;
        private MessageChannel.MessageWriter writerThread;
        private MessageChannel.MessageReader readerThread;

        private boolean running = false;
        private OutputStream output = null;
        private InputStream input = null;

        public MessageServer() {
            this.running = true;
        }

        public final void stop() {
            this.running = false;
            closeResources();
        }

        private synchronized void closeResources() {

            if (writerThread != null) {
                writerThread.stop();
                writerThread = null;
            }

            if (readerThread != null) {
                readerThread.stop();
                readerThread = null;
            }

            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                }
                input = null;
            }

            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex) {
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


        public void run() {
            if (!MessageChannel.this.running) {
                return;
            }
            if (!running) {
                return;
            }
            try {
                if (!MessageChannel.this.running) {
                    return;
                }
                serverSocket = new ServerSocketEx(config.getMessagePort(), GlobalConfig.SOCKET_PROTOCOL_TYPE);
                serverSocket.setReuseAddress(true);

                while (MessageChannel.this.running) {
                    Socket socket = serverSocket.accept();
                    socket.setReuseAddress(true);
                    socket.setSoLinger(true, 100);
                    input = socket.getInputStream();
                    output = socket.getOutputStream();
                    if (writerThread != null) {
                        writerThread.stop();
                        writerThread = null;
                    }

                    if (readerThread != null) {
                        readerThread.stop();
                        readerThread = null;
                    }

                    pendingCommands.clear();
                    writerThread = new MessageWriter(output);
                    readerThread = new MessageReader(input);
                    new Thread(writerThread, "MsgChannelWriterThread").start();
                    new Thread(readerThread, "MsgChannelReaderThread").start();
                    if (GlobalConfig.DEBUG) {
                        Log.e("check", "--messageChannel---success-->");
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"--messageChannel---success-->","/Test/messageChannel.txt",true);
                    }
                }
            } catch (Exception ex) {
                if (GlobalConfig.DEBUG){
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"===messageCreate===Exception=="+ex.toString(),"/Test/messageChannel.txt",true);
                    Log.e("msg", "===messageCreate===Exception=="+ex.toString());
                    Log.e("check", "--messageChannel---success-->");
                }
                ex.printStackTrace();
            }
        }
    }

    private class MessageWriter implements Runnable {
        private OutputStream output = null;
        private boolean running = true;

        public MessageWriter(OutputStream stream) {
            this.output = stream;
        }

        public final void stop() {
            this.running = false;
            if (this.output != null) {
                try {
                    this.output.close();
                } catch (Exception ex) {
                }
                this.output = null;
            }
        }

        private boolean isActive() {
            if (!MessageChannel.this.running)
                return false;

            if (!(this.running))
                return false;

            return true;
        }

        public void run() {

            if (!isActive()) {
                return;
            }

            logMessage("MsgChannelMuController:start Channel Writer.");

            try {
                while (isActive()) {
                    while (!(pendingCommands.isEmpty())) {
                        String strCmd = pendingCommands.remove(0);
                        logMessage("MsgChannelMuController send:" + strCmd);
                        writeMessage(this.output, strCmd);
                        if (GlobalConfig.DEBUG)
                        {
                            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===messageChannelWrite===strCmd==" + strCmd,"/Test/messageChannel.txt", true);
                        }
                    }

                    Thread.sleep(10);
                }
            } catch (Exception ex) {
                if (GlobalConfig.DEBUG){
                    Log.e("msg", "WriterException---->" + ex.getMessage());
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===messageChannelWrite===Exception==" + ex.toString(), "/Test/messageChannel.txt", true);
                }
                logMessage("MsgChannelMuController:Msg Channel Writer Error.");
            }
        }
    }
}
