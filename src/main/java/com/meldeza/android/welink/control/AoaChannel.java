/*
 * Connects the app to a USB accessory in Android Open Accessory mode and exchanges framed messages
 * with it. start registers a broadcast receiver and starts a polling thread; once an accessory
 * with permission is found, openAccessory opens its file descriptor and starts three threads: a
 * reader that parses frames, a dispatcher that passes queued payloads to the AoaCallback, and a
 * writer that drains frames queued by sendData. Every loop checks the shared running flag, and
 * stop clears the queues, cancels the handler's timers, drops that flag and closes the streams.
 * Outcomes reach the caller as integer event codes through AoaCallback.onEvent.
 */
package com.meldeza.android.welink.control;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.meldeza.android.welink.muapi.MuLog;
import com.meldeza.android.welink.muapi.MuUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class AoaChannel {
    private Context context;

    /**
     * System USB service, taken once in the constructor and used for listing, permission checks
     * and opening accessories.
     */
    private UsbManager usbManager;
    /**
     * Created in register and given to requestPermission, so a permission answer comes back as a
     * broadcast that usbReceiver handles.
     */
    private PendingIntent permissionIntent;
    private ParcelFileDescriptor accessoryPfd;
    private FileDescriptor fileDescriptor;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;
    private AoaCallback callback;

    /**
     * Checked by the discovery, reader, dispatcher and writer loops; setting it false in stop ends
     * all of them.
     */
    private boolean running = false;
    /**
     * Guards register and unregister so the receiver is registered at most once and only
     * unregistered when it was registered.
     */
    private boolean registered = false;
    /**
     * Set by the reader on every parsed frame and cleared by each heartbeat tick, so a tick that
     * finds it false means no frame arrived in the last interval.
     */
    private boolean heartbeatReceived = false;

    /**
     * Outgoing byte arrays in send order; writeHead adds a header and its payload as separate,
     * adjacent entries.
     */
    private Vector<byte[]> writeQueue = new Vector<byte[]>();
    /**
     * Parallel to messageTypes: entry i of each belongs to the same frame, because the reader
     * appends to both and the dispatcher removes from the head of both.
     */
    private Vector<byte[]> readQueue = new Vector<byte[]>();
    private Vector<Integer> messageTypes = new Vector<Integer>();

    /**
     * Only stores its arguments and looks up the UsbManager; nothing is registered or opened until
     * start is called.
     */
    public AoaChannel(Context context, AoaCallback callback) {
        this.context = context;
        this.callback = callback;
        usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
    }

    public final void register() {
        // Request code 0 and flags 0; the same intent action is listened for by the filter below,
        // which is how permission answers reach usbReceiver.
        permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                "com.ellaza.welink.USB_PERMISSION"), 0);
        IntentFilter filter = new IntentFilter("com.ellaza.welink.USB_PERMISSION");
        // The filter also accepts the plain "permission" action, although usbReceiver has no
        // branch for it and ignores it.
        filter.addAction("permission");
        filter.addAction("android.hardware.usb.action.USB_STATE");
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // From here on usbReceiver gets permission answers, USB state changes, accessory
        // attach/detach and power disconnects until unregister.
        context.registerReceiver(usbReceiver, filter);
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                    + "===initReceiver==", "/Test/destroyReceiver.txt", true);
        }
    }

    public final void unregister() {
        // Must only follow a matching register; reset enforces this through the registered flag.
        context.unregisterReceiver(usbReceiver);
        if (GlobalConfig.DEBUG) {
            Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
                    + "===destroyReceiver==", "/Test/destroyReceiver.txt", true);
        }
    }

    /**
     * Listens for the USB broadcasts and polls for the car's accessory, so that a start without an
     * ACCESSORY_ATTACHED intent (the launcher's own) finds an accessory that is already there.
     */
    public void start() {
        // Registering once keeps a second start from adding the same receiver again.
        if (!registered) {
            register();
            registered = true;
        }
        // A start while a session or discovery is already running is a no-op, so only one polling
        // thread is begun per session.
        if (running) {
            return;
        }
        running = true;
        startDiscovery();
    }

    /** Ends the session and stops listening for the USB broadcasts. */
    public void reset() {
        // Stops the session first so the threads end before the receiver goes away.
        stop();
        if (registered) {
            unregister();
            registered = false;
        }
    }

    /**
     * Handles an intent passed in from outside; only ACCESSORY_ATTACHED does anything, and it
     * opens the accessory from the intent's extra without polling.
     */
    void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)) {
            // If discovery or a session is already running the attached intent is ignored, so the
            // accessory is never opened twice.
            if (running) {
                return;
            }
            running = true;
            openAccessory((UsbAccessory) intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY));
        }
        if (GlobalConfig.DEBUG) {
            MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                    + "===aoa===start==", "/Test/AoaChannelMuController.txt", true);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created this AoaChannel, not on the reader thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Scheduled 100 ms after openAccessory gets no descriptor, to start a fresh
                // polling thread.
                case SEARCH_AOA:
                    startDiscovery();
                    break;
                // Heartbeat watchdog: each tick needs at least one frame since the previous tick.
                // Example with the 10 s interval: a frame at 3 s sets the flag, the tick at 10 s
                // clears it and reschedules for 20 s; if nothing arrives by 20 s that tick raises
                // event 7.
                case AOA_HEARTBEAT:
                    if (!heartbeatReceived) {
                        MuLog.trace();
                        callback.onEvent(7, (Object) null);
                        handler.removeMessages(AOA_HEARTBEAT);
                    }
                    // Rescheduled on every tick, including after a timeout, so the watchdog keeps
                    // running until stop or a type 102 frame removes it.
                    handler.sendEmptyMessageDelayed(AOA_HEARTBEAT, heartbeatInterval);
                    heartbeatReceived = false;
                    break;
                default:
                    break;
            }
        }
    };

    private static final int SEARCH_AOA = 1;
    private static final int AOA_HEARTBEAT = 2;
    /**
     * 10 * 1000 = 10000 ms between heartbeat ticks.
     */
    private int heartbeatInterval = 10 * 1000;

    /**
     * Counter of permission denials, reset to USB_STATE_REQUST_PERMISSION after a grant, after the
     * second denial and in stop.
     */
    private int state = USB_STATE_REQUST_PERMISSION;
    private static final int USB_STATE_REQUST_PERMISSION = 1;
    private static final int USB_STATE_REQUST_PERMISSION_ERROR_MAX = 2;

    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MuLog.trace();
            if (GlobalConfig.DEBUG) {
                MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                        + "===action=====" + action, "/Test/UsbReceiver.txt", true);
            }
            if ("com.ellaza.welink.USB_PERMISSION".equals(action)) {
                // Locks the receiver object, not the AoaChannel, so it only serializes permission
                // handling inside this receiver.
                synchronized (this) {
                    boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,
                            false);
                    if (permission) {
                        UsbAccessory accessory = intent
                                .getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                        // The accessory must report exactly these manufacturer, model, description
                        // and URI strings; any mismatch raises event 2 instead of opening. Only
                        // this broadcast path checks them, while the polling thread opens the
                        // first listed accessory directly.
                        boolean isValidDevice = accessory.getManufacturer()
                                .equals("Acme, Corp")
                                && accessory.getModel().equals("WeLink")
                                && "WeLink".equals(accessory.getDescription())
                                && "Acme, url".equals(accessory.getUri());
                        MuLog.trace();
                        if (isValidDevice) {
                            MuLog.trace();
                            // Even after a grant broadcast the permission is checked again; if it
                            // is missing another request is made and the answer returns to this
                            // same branch.
                            if (usbManager.hasPermission(accessory)) {
                                openAccessory(accessory);
                                if (GlobalConfig.DEBUG) {
                                    MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis()) + "\u8bf7\u6c42\u914d\u4ef6\u6743\u9650---->" + usbManager.hasPermission(accessory), "/Test/AoaChannelMuController.txt", true);
                                }
                            } else {
                                usbManager.requestPermission(accessory, permissionIntent);
                            }
                        } else {
                            callback.onEvent(2, (Object) null);
                        }
                        // A grant resets the denial counter whether or not the accessory was
                        // valid.
                        state = USB_STATE_REQUST_PERMISSION;
                    } else {
                        // Two denials in a row end the retries. Trace: state 1, denied, event 6
                        // with 1, discovery restarts, state 2; denied again, event 6 with 2, state
                        // back to 1 and no new discovery.
                        if (state == USB_STATE_REQUST_PERMISSION_ERROR_MAX) {
                            callback.onEvent(6, Integer.valueOf(2));
                            state = USB_STATE_REQUST_PERMISSION;
                        } else {
                            callback.onEvent(6, Integer.valueOf(1));
                            startDiscovery();
                            state++;
                        }
                    }
                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                MuLog.trace();
                if (GlobalConfig.DEBUG) {
                    Log.e("zcmu", "AOA_ACCESSORY_DETACHED------->");
                    MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                            + "===AOA_ACCESSORY_DETACHED=====", "/Test/onReceive.txt", true);
                }
                // Detachment only reports event 5; the session itself is ended by the USB_STATE
                // branch or by the caller.
                callback.onEvent(5, (Object) null);
                if (GlobalConfig.DEBUG) {
                    MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                            + "===AOA_ACCESSORY_DETACHED---\u7cfb\u7edf\u53d1\u51faaoa\u65ad\u5f00\u5e7f\u64ad->", "/Test/AOA.txt", true);
                }
            } else if ("android.hardware.usb.action.USB_STATE".equals(action)) {
                // These extras are read by key from the system USB state broadcast; missing keys
                // count as false.
                boolean isConnected = intent.getBooleanExtra("connected", false);
                // USB工作在MTP
                boolean function_mtp = intent.getBooleanExtra("mtp", false);
                boolean function_ptp = intent.getBooleanExtra("ptp", false);
                // USB用作Midi设备
                boolean function_midi = intent.getBooleanExtra("midi", false);
                // USB处于被调试状态
                boolean function_adb = intent.getBooleanExtra("adb", false);
                MuLog.trace();
                if (GlobalConfig.DEBUG) {
                    MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                            + "===USB_STATE--function_mtp-->" + function_mtp + "--isConnected-->"
                            + isConnected + "--function_ptp-->" + function_ptp + "--function_midi-->"
                            + function_midi + "--function_adb--->" + function_adb, "/Test/onReceive.txt", true);
                }
                // Losing the USB connection ends the session and reports event 9.
                if (!isConnected) {
                    stop();
                    callback.onEvent(9, (Object) null);
                    if (GlobalConfig.DEBUG) {
                        MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis()) + "=aoa==stop===!isConnected==", "/Test/AoaChannelMuController.txt", true);
                    }
                } else {
                    // While connected, a switch to MTP, PTP or MIDI also ends the session with
                    // event 9, while ADB alone leaves it running.
                    if (function_mtp || function_ptp || function_midi) {
                        stop();
                        callback.onEvent(9, (Object) null);
                        if (GlobalConfig.DEBUG) {
                            MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis()) + "==\u5207\u6362\u914d\u4ef6===aoa===stop=====function_mtp--" + function_mtp + "--function_ptp-->" + function_ptp + "--function_midi-->" + function_midi, "/Test/AoaChannelMuController.txt", true);
                        }
                    }
                }
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                if (GlobalConfig.DEBUG) {
                    Log.e("zcmu", "ACTION_POWER_DISCONNECTED---\u62d4\u7ebf---->");
                    MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis()) + "ACTION_POWER_DISCONNECTED---\u62d4\u7ebf---->",
                            "/Test/AOA.txt", true);
                }
            }
        }
    };

    /**
     * Polls on a new thread so the caller is not blocked; each call starts one more thread, which
     * exits once running is false or an accessory is handled.
     */
    private synchronized void startDiscovery() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (running) {
                        // Returns null or an empty array while no accessory is present; either way
                        // the loop sleeps 1000 ms and tries again.
                        UsbAccessory[] accessories = usbManager.getAccessoryList();
                        if (accessories != null) {
                            MuLog.trace();
                            if (GlobalConfig.DEBUG) {
                                MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis()) + "startDiscoverAccessory run() ------->\u8f6e\u8be2\u67e5\u627e\u914d\u4ef6", "/Test/AoaChannelMuController.txt", true);
                            }
                            if (accessories.length > 0) {
                                MuLog.trace();
                                // Only the first listed accessory is used; with permission it is
                                // opened at once, otherwise a request is sent and the answer
                                // arrives at usbReceiver.
                                if (usbManager.hasPermission(accessories[0])) {
                                    openAccessory(accessories[0]);
                                    if (GlobalConfig.DEBUG) {
                                        MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis()) + "\u8bf7\u6c42\u914d\u4ef6\u6743\u9650---->" + usbManager.hasPermission(accessories[0]), "/Test/AoaChannelMuController.txt", true);
                                    }
                                } else {
                                    usbManager.requestPermission(accessories[0],permissionIntent);
                                }
                                // The thread ends after one accessory is opened or requested, so
                                // later retries come from usbReceiver or the SEARCH_AOA message.
                                return;
                            }
                        }
                        Thread.sleep(1000);
                    }
                } catch (final Exception e) {
                    MuLog.trace();
                    if (GlobalConfig.DEBUG) {
                        MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                                + "===QueryRunnalbe==>" + e.getMessage() + "]", "/Test/AoaChannelMuController.txt", true);
                    }
                }
            }
        }).start();
    }

    /**
     * 打开usbAccessory
     */
    private void openAccessory(UsbAccessory accessory) {
        try {
            MuLog.trace();
            // A null descriptor means the accessory could not be opened; discovery is retried 100
            // ms later through the handler instead of failing.
            accessoryPfd = this.usbManager.openAccessory(accessory);
            if (accessoryPfd == null) {
                handler.sendEmptyMessageDelayed(SEARCH_AOA, 100);
                MuLog.trace();
                return;
            }
            fileDescriptor = accessoryPfd.getFileDescriptor();
            // Both streams share one descriptor, so closing either one in stop affects the other.
            outputStream = new FileOutputStream(fileDescriptor);
            inputStream = new FileInputStream(fileDescriptor);
            // All three threads are started only once both streams exist, since the reader and
            // writer return at once if their stream is null.
            new Thread(new CallbackDispatcher()).start();
            new Thread(new StreamReader()).start();
            new Thread(new StreamWriter()).start();
            if (GlobalConfig.DEBUG) {
                MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                        + "\u624b\u673a\u7aef\u521b\u5efaaoa\u901a\u9053---->", "/Test/AOA.txt", true);
            }
        } catch (Exception e) {
            // Opening failures are reported as event 4 with the exception message; running stays
            // true.
            callback.onEvent(4, e.getMessage());
            MuLog.trace();
            if (GlobalConfig.DEBUG) {
                MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                        + "\u624b\u673a\u7aef\u521b\u5efaaoa\u901a\u9053\u5931\u8d25===openAccessory==>" + e.getMessage() + "]", "/Test/AoaChannelMuController.txt", true);
            }
        }
    }

    /**
     * Dispatches queued messages to the callback off the reader thread, so a slow callback does
     * not stall parsing. It polls the queue every millisecond while running.
     */
    private class CallbackDispatcher implements Runnable {
        @Override
        public void run() {
            while (running) {
                try {
                    while (!readQueue.isEmpty() && running) {
                        // Removing index 0 from both vectors keeps each payload paired with the
                        // type queued beside it.
                        byte[] buffer = readQueue.remove(0);
                        int messageType = messageTypes.remove(0);
                        if (callback != null) {
                            callback.onEvent(messageType, buffer);
                        }
                    }
                    // Sleeps 1 ms between drains so an empty queue does not spin the CPU.
                    Thread.sleep(1);
                } catch (Exception e) {
                    MuLog.trace();
                    if (GlobalConfig.DEBUG) {
                        MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                                + "===WeLinkCallBack==" + e.getMessage(), "/Test/AoaChannelMuController.txt", true);
                    }
                }
            }
        }
    }

    private class StreamReader implements Runnable {
        @Override
        public void run() {
            // No stream means openAccessory did not finish, so the thread ends at once.
            if (inputStream == null) {
                return;
            }
            // 输入流
            ByteArrayOutputStream readBuffer = new ByteArrayOutputStream();
            while (running) {
                try {
                    // Up to 4096 bytes per read are appended to readBuffer before parsing.
                    byte[] readTemp = new byte[4096];
                    int count = inputStream.read(readTemp);
                    MuLog.trace();
                    // At the end of the stream the reader waits and tries again while running.
                    if (count < 0) {
                        Thread.sleep(10);
                        continue;
                    }
                    readBuffer.write(readTemp, 0, count);
                    // 一行一行解析数据
                    while (running) {
                        // Offset into readBuffer of the next field of the current frame.
                        int bcCount = 0;
                        // 读取BcHead
                        byte[] bcHead = readBuffer(readBuffer, bcCount, 4);
                        // Fewer than 4 buffered bytes means the header is incomplete; parsing
                        // waits for the next read.
                        if (bcHead == null || bcHead.length != 4) {
                            break;
                        }
                        // A buffer that does not start with the 'W' 'L' marker is discarded whole
                        // rather than searched for the next marker.
                        if (bcHead[0] != 'W') {
                            readBuffer.reset();
                            break;
                        }
                        if (bcHead[1] != 'L') {
                            readBuffer.reset();
                            break;
                        }
                        // MessageType
                        int messageType = bcHead[2];
                        // headLength
                        int headLength = bcHead[3];
                        bcCount += 4;
                        // 读取messageLength
                        byte[] messageBuffer = readBuffer(readBuffer, bcCount, 4);
                        if (messageBuffer == null || messageBuffer.length != 4) {
                            MuLog.trace();
                            break;
                        }
                        // messageLength
                        int messageLength = MuUtils.bytesToInt(messageBuffer, 0);
                        bcCount += 4;
                        if (headLength > 0) {
                            // extHeader
                            readBuffer(readBuffer, bcCount, headLength);
                            bcCount += headLength;
                        }
                        // The length field counts the extension header and the body together.
                        // Example: a field of 10 with headLength 4 leaves a 6-byte body read from
                        // offset 12.
                        messageLength -= headLength;
                        MuLog.trace();
                        byte[] message = null;
                        if (messageLength > 0) {
                            message = readBuffer(readBuffer, bcCount, messageLength);
                            // A partial body leaves readBuffer as it is, so the same frame is
                            // parsed again from offset 0 after the next read.
                            if (message == null) {
                                // 消息体未接收完整
                                break;
                            }
                            bcCount += messageLength;
                            // Bytes after this frame are kept. Example: 20 bytes buffered and a
                            // frame of 8 + 3 = 11 bytes gives a surplus of 9, which becomes the
                            // new start of readBuffer.
                            int surplusBC = readBuffer.toByteArray().length - bcCount;
                            byte[] surplusMessage = readBuffer(readBuffer, bcCount, surplusBC);
                            readBuffer.reset();
                            if (surplusMessage != null) {
                                readBuffer.write(surplusMessage, 0, surplusMessage.length);
                            }
                        } else {
                            // 没有消息体
                            byte[] surplusMessage = readBuffer(readBuffer, bcCount, readBuffer.toByteArray().length - bcCount);
                            readBuffer.reset();
                            if (surplusMessage != null) {
                                readBuffer.write(surplusMessage, 0, surplusMessage.length);
                            }
                        }
                        // Any complete frame, whatever its type, counts as a sign of life for the
                        // heartbeat watchdog.
                        heartbeatReceived = true;
                        MuLog.trace();
                        switch (messageType) {
                            // Type 101 restarts the watchdog, so the first 101 frame is what arms
                            // the 10 s heartbeat timer.
                            case 101:
                                handler.removeMessages(AOA_HEARTBEAT);
                                handler.sendEmptyMessageDelayed(AOA_HEARTBEAT, heartbeatInterval);
                                break;
                            // Type 102 reports event 7 at once and stops the watchdog.
                            case 102:
                                callback.onEvent(7, (Object) null);
                                handler.removeMessages(AOA_HEARTBEAT);
                                break;
                            // Type 103 is answered with an empty type 103 frame, sent from this
                            // reader thread through the synchronized sendData.
                            case 103:
                                MuLog.trace();
                                sendData(103, new byte[0]);
                                break;
                            // Type 104 carries an int result: 1 gives event 0, 0 gives event 3,
                            // and any other value raises no event.
                            case 104: {
                                if (message != null) {
                                    int result = MuUtils.bytesToInt(message, 0);
                                    MuLog.trace();
                                    if (result == 1) {
                                        callback.onEvent(0, (Object) null);
                                    } else if (result == 0) {
                                        callback.onEvent(3, (Object) null);
                                    }
                                }
                            }
                            break;
                            // Type 105 only reports event 8.
                            case 105:
                                callback.onEvent(8, (Object) null);
                                break;
                            case 106: {
                                MuLog.trace();
                                if (message != null) {
                                    // length
                                    int length = MuUtils.bytesToInt(message, 0);
                                    MuLog.trace();
                                }
                                break;
                            }
                            default: {
                                // Frames of other types without a body are dropped; the rest go to
                                // the dispatcher thread with their type.
                                if (message == null || message.length <= 0) {
                                    break;
                                }
                                MuLog.trace();
                                // 所有命令均放在这个内部
                                messageTypes.add(messageType);
                                readQueue.add(message);
                                break;
                            }
                        }
                    }
                    // A buffer above 1024 * 1024 * 2 = 2097152 bytes is discarded whole.
                    if (readBuffer.toByteArray().length > 1024 * 1024 * 2) {
                        readBuffer.reset();
                    }
                } catch (Exception e) {
                    MuLog.trace();
                    if (GlobalConfig.DEBUG) {
                        MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                                + "===WeLinkReader----stopWeLink()--" + e.getMessage() + "----Exception----->" + e + "---e.toString---->" + e.toString(), "/Test/WeLinkReaderException.txt", true);
                    }
                }
            }
            try {
                //关闭输入流
                readBuffer.close();
            } catch (Exception e) {
                if (GlobalConfig.DEBUG) {
                    MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                            + "===WeLinkReader111==" + e.getMessage(), "/Test/AoaChannelMuController.txt", true);
                }
            }
        }
    }

    /**
     * Queues one frame header in the same layout the reader parses, with headLength 0 and length
     * written big-endian. Example: type 103 with an empty body gives the 8 bytes 'W', 'L', 103, 0,
     * 0, 0, 0, 0.
     */
    private void writeHead(boolean response, int messageType, byte[] message, int length) {
        if (message == null) {
            return;
        }
        ByteArrayOutputStream outputStream = null;
        try {
            // With no open accessory nothing is queued, so frames sent before openAccessory or
            // after stop are dropped.
            if (this.outputStream == null) {
                return;
            }
            outputStream = new ByteArrayOutputStream();
            outputStream.write('W');
            outputStream.write('L');
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits of messageType.
            outputStream.write(messageType);
            outputStream.write(0);
            byte[] iByte = new byte[4];
            // Casting to byte keeps the low 8 bits, so this shift needs no mask. Example: length
            // 300 gives 0, 0, 1, 44.
            iByte[0] = (byte) (length >> 24);
            iByte[1] = (byte) (length >> 16 & 0xff);
            iByte[2] = (byte) (length >> 8 & 0xff);
            iByte[3] = (byte) (length & 0xff);
            outputStream.write(iByte);
            // Header and payload are queued as separate entries; the writer sends them back to
            // back because sendData adds them together under its lock.
            writeQueue.add(outputStream.toByteArray());
            if (message.length != 0) {
                writeQueue.add(message);
            }
        } catch (Exception e) {
            if (GlobalConfig.DEBUG) {
                MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                        + "---writeHead-->e = [" + e.getMessage() + "]", "/Test/writeHeadException1.txt", true);
            }
        }
        finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                if (GlobalConfig.DEBUG) {
                    MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                            + "===writeHead==>ex = [" + e.getMessage() + "]", "/Test/writeHeadException2.txt", true);
                }
            }
        }
    }

    private class StreamWriter implements Runnable {
        @Override
        public void run() {
            // No stream means openAccessory did not finish, so the thread ends at once.
            if (outputStream == null) {
                return;
            }
            while (running) {
                try {
                    // Drains the queue in order, one array per write, sleeping 1 ms between a
                    // write and its flush.
                    while (!writeQueue.isEmpty() && running) {
                        byte[] message = writeQueue.remove(0);
                        if (message.length == 8 && message[0] == 'W' && message[1] == 'L') {
                            try {
                                byte[] intByte = new byte[4];
                                System.arraycopy(message, 4, intByte, 0, 4);
                            } catch (Exception e) {
                                if (GlobalConfig.DEBUG) {
                                    MuUtils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===WeLinkWriter==" + e.getMessage(), "/Test/AoaChannelMuController.txt", true);
                                }
                            }
                        }
                        // A failing write throws to the outer catch, which logs it and keeps the
                        // loop going while running; the entry is already removed and is not
                        // resent.
                        outputStream.write(message);
                        Thread.sleep(1);
                        outputStream.flush();
                    }
                    Thread.sleep(1);
                } catch (Exception e) {
                    if (GlobalConfig.DEBUG) {
                        MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis()) + "===WeLinkWriterThread==Exception--->" + e.getMessage(), "/Test/WeLinkWriterException.txt", true);
                    }
                }
            }
        }
    }

    /**
     * Synchronized so that a header and its payload from one caller are never split by another
     * caller's frame, which matters because the reader thread also sends type 103 replies.
     */
    public synchronized void sendData(int messageType, byte[] message) {
        if (message == null) {
            return;
        }
        try {
            int messageLength = message.length;
            if (messageLength != 0) {
                ByteArrayInputStream bis = new ByteArrayInputStream(message);
                // The buffer is as large as the whole message, so the loop runs once. Example: a
                // 10-byte message reads 10 bytes, queues one 10-byte frame, and the next read
                // returns -1.
                byte[] buffer = new byte[messageLength];
                int once = -1;
                while ((once = bis.read(buffer)) != -1) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    os.write(buffer, 0, once);
                    writeHead(true, messageType, os.toByteArray(), once);
                }
            } else {
                // An empty message still queues a header-only frame with length 0.
                writeHead(true, messageType, message, messageLength);
            }
        } catch (Exception e) {
            MuLog.trace();
            if (GlobalConfig.DEBUG) {
                MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                        + "===sendData==>EX = [" + e.getMessage() + "]", "/Test/AoaChannelMuController.txt", true);
            }
        }
    }

    /**
     * 读取消息内容
     */
    private static byte[] readBuffer(ByteArrayOutputStream os, int start, int length) {
        // Returns a copy of bytes [start, start + length) of os, or null when fewer bytes are
        // buffered; a length of 0 gives an empty array.
        byte[] message = null;
        try {
            // Each call sleeps 1 ms, so parsing one frame costs several milliseconds.
            Thread.sleep(1);
            if (os != null && os.toByteArray().length >= (start + length)) {
                message = new byte[length];
                System.arraycopy(os.toByteArray(), start, message, 0, length);
            }
        } catch (Exception e) {
            MuLog.trace();
            if (GlobalConfig.DEBUG) {
                MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                        + "===readBuffer==>EX = [" + e.getMessage() + "]", "/Test/AoaChannelMuController.txt", true);
            }
        }
        return message;
    }

    public void stop() {
        MuLog.trace();
        if (GlobalConfig.DEBUG) {
            MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                    + "===aoa===stop==", "/Test/AOA.txt", true);
        }
        // Queued frames and undelivered payloads are dropped, not sent or dispatched.
        if (readQueue != null) {
            readQueue.clear();
        }
        if (writeQueue != null) {
            writeQueue.clear();
        }
        if (messageTypes != null) {
            messageTypes.clear();
        }
        // Removing both messages stops pending retries and the heartbeat watchdog so neither fires
        // after the session ends.
        handler.removeMessages(SEARCH_AOA);
        handler.removeMessages(AOA_HEARTBEAT);
        // Clearing running ends the discovery, reader, dispatcher and writer loops on their next
        // check.
        running = false;
        state = USB_STATE_REQUST_PERMISSION;
        // Streams close before the descriptor; the fields are nulled even if one is already null,
        // so writeHead drops later sends and a new openAccessory can fill them again.
        try {
            if (outputStream != null) {
                outputStream.close();
            }
            outputStream = null;
            if (inputStream != null) {
                inputStream.close();
            }
            inputStream = null;
            if (accessoryPfd != null) {
                accessoryPfd.close();
            }
            accessoryPfd = null;
            fileDescriptor = null;
        } catch (Exception e) {
            MuLog.trace();
            if (GlobalConfig.DEBUG) {
                MuUtils.writeTxtToFile(MuUtils.formatTime(System.currentTimeMillis())
                        + "===AoaStop=Exception=>" + e.getMessage() + "]", "/Test/AoaChannelMuController.txt", true);
            }
        }
    }

    private static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
}
