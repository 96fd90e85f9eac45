package com.meldeza.android.welink.control;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meldeza.android.welink.muapi.WLMuManager;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageChannel {
    private ServerSocketEx serverSocket;
    private Socket socket;
    private ImageChannelListener listener;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    private int codecMode = 1;
    private int osApi = 0;
    private Context context;
    private ActivationConfig manager;
    private ImageReader reader;
    private boolean running;
    private byte[] lastBuffer;
    private Vector<byte[]> pendingBuffers = new Vector<byte[]>();
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

    public ImageChannel(Context context, ImageChannelListener listener) {
        this.context = context;
        this.listener = listener;

        new Handler();
        manager = ActivationConfig.getInstance(context);

        osApi = Utils.getAndroidOsApi();
        codecMode = Utils.formatCodecModec(osApi);
    }

    /**
     * 启动手机端显示通道
     */
    public void start() {
        if (running)
            return;
        running = true;
        startChannel(true);

    }

    /**
     * 设置通道运行状态，关闭时释放连接
     */
    public void setEnabled(boolean enabled) {
        this.running = enabled;
        if (!enabled) {
            closeStreams();
            if (GlobalConfig.DEBUG) {
                Log.e("check", "imageChannelClose---->");
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"===VedioChannel===cancelChannel==","/Test/ImgChannel.txt",true);
            }
        }
    }

    int getCodecMode()
    {
        return this.codecMode;
    }
    private synchronized void startChannel(boolean recreate) {
        if (running == false)
            return;

        new Thread(new Runnable() {
            public void run() {
                try {
                    if (!running) {
                        return;
                    }
                    if ((recreate == true) || (serverSocket == null)) {
                        serverSocket = new ServerSocketEx(manager.getImagePort(), GlobalConfig.SOCKET_PROTOCOL_TYPE);
                        serverSocket.setReuseAddress(true);

                        while(running)
                        {
                            socket = serverSocket.accept();
                            socket.setReuseAddress(true);
                            socket.setSoLinger(true, 100);
                            if (GlobalConfig.DEBUG)
                                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"ReceiveBufferSize-->"+socket.getReceiveBufferSize()+"--setSendBufferSize-->"+socket.getSendBufferSize(),"/Test/ImgChannel.txt",true);
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Exception ex) {
                                }
                                inputStream = null;
                            }

                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (Exception ex) {
                                }
                                outputStream = null;
                            }

                            inputStream = socket.getInputStream();
                            outputStream = socket.getOutputStream();
                            if (reader != null) {
                                reader.stop();
                                reader = null;
                            }

                            reader = new ImageReader();
                            new Thread(reader, "ImgChannelReaderThread").start();
                            if (GlobalConfig.DEBUG) {
                                Log.e("check", "--imageChannel---success-->");
                                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"===VedioChannel===startChannel==","/Test/ImgChannel.txt",true);
                            }
                        }
                    }
                } catch (Exception ex) {
                    if (GlobalConfig.DEBUG) {
                        Log.e("check", "--imageChannel---Exception-->"+ex.getMessage());
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"===VedioChannelCreate===Exception=="+ex.toString(),"/Test/ImgChannel.txt",true);
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"===VedioChannelCreate===Exception=="+ex.toString(),"/Test/ImgChannelLength.txt",true);
                    }
                    ex.printStackTrace();
                }
            }
        }, "StartImgChannelThread").start();
    }

    private synchronized void closeStreams() {
        if (reader != null) {
            reader.stop();
            reader = null;
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ex) {
            }
            inputStream = null;
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception ex) {
            }
            outputStream = null;
        }

        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Exception ex) {
            }
            serverSocket = null;
        }

        if (pendingBuffers != null)
            pendingBuffers.clear();
    }

    private byte[] readBytes(int size) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (size > 0) {
            try {
                byte[] chunk = new byte[Math.min(size, 8192)];
                while (true) {
                    if (buffer.size() >= size)
                        break;
                    int count = inputStream.read(chunk, 0, Math.min(chunk.length, size - buffer.size()));
                    if (count == -1)
                        break;
                    if (count > 0)
                        buffer.write(chunk, 0, count);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return buffer.toByteArray();
    }

    public void sendNoUpdate() {
        final byte[] data = "the screen does not update".getBytes();
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            sendExecutor.execute(new Runnable() {
                public void run() {
                    writePacket(data, 255);
                }
            });
        else
            writePacket(data, 255);
    }

    /**
     * 有图像大数据写入时触发
     *
     * @param buffer 原始Buffer
     */
    public synchronized void onBufferChanged(byte[] buffer) {
        if (GlobalConfig.DEBUG)
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"---onBufferChanged-->"+buffer.length,"/Test/onBufferChanged.txt",true);
        final byte[] data = buffer;
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            sendExecutor.execute(new Runnable() {
                public void run() {
                    writePacket(data, 6);
                }
            });
        else
            writePacket(data, 6);
    }

    private void writePacket(byte[] data, int type) {
        if (GlobalConfig.DEBUG)
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"---writeData-->"+data.length+"---"+type,"/Test/writeData.txt",true);
        if (!running)
            return;
        try {
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            packet.write(87);
            packet.write(76);
            packet.write(type);
            packet.write(0);
            int length = data.length;
            packet.write(new byte[]{(byte) (length >> 24), (byte) (length >> 16 & 0xFF), (byte) (length >> 8 & 0xFF), (byte) (length & 0xFF)});
            packet.write(data);
            writeToStream(packet.toByteArray(), packet.size());
            packet.close();
        } catch (Exception ex) {
            if (GlobalConfig.DEBUG)
            {
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"===writeDataException====="+ex.getMessage(),"/Test/ImgChannel.txt",true);
                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"===writeDataException====="+ex.getMessage(),"/Test/ImgChannelLength.txt",true);
            }
            ex.printStackTrace();
        }
    }

    private synchronized void writeToStream(final byte[] buffer, final int length) {
        if (buffer != null && outputStream != null) {
            pendingBuffers.add(buffer);
            try {
                if (outputStream != null) {
                    if (pendingBuffers.isEmpty() == false && running == true){
                        Thread.sleep(5);
                        lastBuffer = pendingBuffers.remove(0);
                    }
                    outputStream.write(lastBuffer, 0, lastBuffer.length);
                    if (GlobalConfig.DEBUG)
                    {
                        final byte[] dstArrayOne = new byte[4];
                        System.arraycopy(lastBuffer,4,dstArrayOne,0,4);
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"---数据长度--- "+Utils.toInt(dstArrayOne,0),"/Test/ImgChannelHead.txt",true);
                        if(GlobalConfig.DEBUG)
                        {
                            final byte[] dstArrayThree = new byte[8];
                            System.arraycopy(lastBuffer,0,dstArrayThree,0,8);
                            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"---前8位-->"+bytesToHex(dstArrayThree)+"---Len-->"+(lastBuffer.length-8),"/Test/ImgChannelHead.txt",true);
                        }
                    }

                    if(GlobalConfig.DEBUG)
                        Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"===imgWrite---实际发送---length--->"+length+"---buffer.length--->"+lastBuffer.length,"/Test/ImgChannelLength.txt",true);
                    outputStream.flush();
                    Thread.sleep(1);
                }
            } catch (Exception ex) {
                if (GlobalConfig.DEBUG) {
                    File logFile = new File(Environment.getExternalStorageDirectory().getPath(), "/Test/ImgChannel.txt");
                    try {
                        PrintWriter writer = new PrintWriter(new FileOutputStream(logFile.getAbsolutePath(), true));
                        ex.printStackTrace(writer);
                        writer.flush();
                        writer.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                WLMuManager.getInstance(context).stopWeLink();  //断开互联
                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"===VedioChannelWrite===Exception=="+ex.toString(),"/Test/ImgChannel.txt",true);
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"===VedioChannelWrite===Exception=="+ex.toString(),"/Test/ImgChannelHead.txt",true);
                    Log.e("check", "异常后断开互联----Exception-->"+ex.getMessage());
                }
            }
        }
    }

    private static String bytesToHex(byte[] bytes) {
        String re="";
        String str = null;
        for(int i=0;i<8;i++){
            str = Integer.toHexString(bytes[i] & 0xFF);
            if (str.length() == 1) {
                str = '0' + str;
            }
            re = re+" "+str;
        }
        return re;
    }


    private class ImageReader implements Runnable {
        private boolean running = true;

        public final void stop() {
            this.running = false;
        }

        /**
         * 判断符合读取数据的状态
         */
        private boolean isActive() {
            if (!ImageChannel.this.running)
                return false;

            if (!(this.running))
                return false;

            return true;
        }

        public void run() {
            if (!this.isActive()) {
                return;
            }

            try {
                while (this.isActive()) {
                    byte[] bytesHead = readBytes(4);
                    if (bytesHead == null || bytesHead.length < 4)
                        break;
                    if (bytesHead != null && bytesHead.length == 4 && bytesHead[0] == 87 && bytesHead[1] == 76) {
                        byte iType = bytesHead[2];
                        byte reserve = bytesHead[3];
                        if (reserve > 0) {
                            readBytes(reserve);
                        }
                        byte[] bytesLen = readBytes(4);
                        if (bytesLen != null && bytesLen.length == 4) {
                            int len = ((bytesLen[0] & 0xFF) << 24) + ((bytesLen[1] & 0xFF) << 16) + ((bytesLen[2] & 0xFF) << 8) + (bytesLen[3] & 0xFF);

                            if (len > 0) {
                                byte[] data = readBytes(len);
                                if(GlobalConfig.DEBUG)
                                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"==1=VedioChannelReader===bufData=="+data.length,"/Test/ImgChannel.txt",true);
                                if (ImageChannel.this.listener != null) {
                                    listener.onDataReceived(iType, data);
                                }
                            }
                        }
                    }
                    Thread.sleep(1);
                }
            } catch (Exception ex) {
                if (GlobalConfig.DEBUG) {
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"===VedioChannelReader===Exception=="+ex.toString(),"/Test/ImgChannel.txt",true);
                    Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())+"===VedioChannelReader===Exception=="+ex.toString(),"/Test/ImgChannelLength.txt",true);
                }
            }
        }
    }
}
