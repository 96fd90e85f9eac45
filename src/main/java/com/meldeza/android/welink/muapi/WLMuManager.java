package com.meldeza.android.welink.muapi;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.meldeza.android.welink.control.ActivationConfig;
import com.meldeza.android.welink.control.AoaSslChannelController;
import com.meldeza.android.welink.control.CarDataChannelController;
import com.meldeza.android.welink.control.ChannelListener;
import com.meldeza.android.welink.control.DataChannelController;
import com.meldeza.android.welink.control.DataListener;
import com.meldeza.android.welink.control.GlobalConfig;
import com.meldeza.android.welink.control.HeartbeatMessage;
import com.meldeza.android.welink.control.ImageChannel;
import com.meldeza.android.welink.control.ImageChannelListener;
import com.meldeza.android.welink.control.MessageChannel;
import com.meldeza.android.welink.control.MessageChannelListener;
import com.meldeza.android.welink.control.PacketListener;
import com.meldeza.android.welink.control.PcmDataChannelController;
import com.meldeza.android.welink.control.PcmDataListener;
import com.meldeza.android.welink.socket.ServerSocketEx;

import org.json.JSONObject;

import java.security.KeyStore;
import java.util.List;

/**
 * The phone's side of the car link. It builds the five socket channels (message, image, data,
 * car data, PCM; the car connects to their ports) and the USB-accessory channel, hands everything
 * the car sends to the WLMuHelperListener on the main thread, and sends what the app gives it over
 * USB while the accessory link is up, else over the sockets.
 *
 * A car announces itself with the command onHuInfo (extData sn, guid, fps, mWidth, mHeight,
 * supportRecord, supportCall). The licence is then checked; its result goes to the car as the
 * activation message, and only an activated phone reports the link as connected (state 2, which
 * starts the screen projection). Every other car command reaches onDataReceive.
 * Must be created on the main thread: the channels bind their handlers to it.
 */
public class WLMuManager {

    private static final int STATE_CONNECTED = 2;
    private static final int STATE_DISCONNECTED = 7;
    private static final int STATE_RECEIVE_SN = 38;
    private static final int STATE_AOA_REFUSED = 41;
    private static final int STATE_TOUCH = 51;
    private static final int STATE_HU_READY = 55;
    private static final int ERROR_NOT_ACTIVATED = 1;

    private static final int TYPE_IMAGE = 6;
    private static final int TYPE_TEXT = 9;
    private static final int TYPE_BINARY = 12;
    private static final int TYPE_DATA = 13;
    private static final int TYPE_PCM = 18;
    private static final int TYPE_CAR_DATA = 20;
    private static final int TYPE_NO_UPDATE = 255;

    private static WLMuManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MessageChannel messageChannel;
    private final ImageChannel imageChannel;
    private final DataChannelController dataChannel;
    private final CarDataChannelController carDataChannel;
    private final PcmDataChannelController pcmChannel;
    private final AoaSslChannelController aoaChannel;

    private volatile WLMuHelperListener listener;
    private boolean started;
    private volatile boolean connected;
    private volatile boolean aoaConnected;
    private volatile boolean recording;
    private boolean videoStarted;
    private boolean sendUdp;
    private String udpType;
    private KeyStore clientStore;

    private String huSnCode = "";
    private String huGuid = "";
    private int huFps;
    private boolean huSupportRecording;
    private boolean huSupportCall;

    public static synchronized WLMuManager getInstance(Context context) {
        if (instance == null) {
            instance = new WLMuManager(context);
        }
        return instance;
    }

    /** As getInstance(context), with the link configuration JSON read first (see ActivationConfig). */
    public static synchronized WLMuManager getInstance(Context context, String json) {
        ActivationConfig.getInstance(context).load(json);
        return getInstance(context);
    }

    private WLMuManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        messageChannel = new MessageChannel(this.context, new MessageChannelListener() {
            public void onDataReceived(byte[] data) {
                onCarFrame(TYPE_BINARY, data);
            }

            public void onMessageReceived(String message) {
                onCarFrame(TYPE_TEXT, message.getBytes());
            }

            public void onLog(final String text) {
                post(new Runnable() {
                    public void run() {
                        listener.onDebugText(text);
                    }
                });
            }
        });
        imageChannel = new ImageChannel(this.context, new ImageChannelListener() {
            public void onDataReceived(int type, byte[] data) {
                raise(STATE_TOUCH, new String(data));
            }
        });
        dataChannel = new DataChannelController(this.context, new DataListener() {
            public void onDataReceived(byte[] data) {
                onCarFrame(TYPE_DATA, data);
            }
        });
        carDataChannel = new CarDataChannelController(new PacketListener() {
            public void onData(byte[] data, int len) {
                onCarFrame(TYPE_CAR_DATA, data);
            }
        }, this.context);
        pcmChannel = new PcmDataChannelController(new PcmDataListener() {
            public void onPcmData(byte[] data) {
                onCarFrame(TYPE_PCM, data);
            }
        }, this.context);
        aoaChannel = new AoaSslChannelController(this.context, new ChannelListener() {
            public void onMessage(int event, Object obj) {
                onAoaEvent(event, obj);
            }

            public void onMessage(int type, byte[] data) {
                onCarFrame(type, data);
            }
        });
    }

    public void setOnWLMuHelperListener(WLMuHelperListener listener) {
        this.listener = listener;
    }

    /** Starts the five socket channels' servers, so that a car on the network can connect. */
    public void startWeLink() {
        if (started) {
            return;
        }
        started = true;
        messageChannel.start();
        imageChannel.start();
        dataChannel.start4();
        carDataChannel.start3();
        pcmChannel.start6();
    }

    /** Closes the socket channels and ends the session (state 7 when it was connected). */
    public void stopWeLink() {
        started = false;
        messageChannel.stop();
        imageChannel.setEnabled(false);
        dataChannel.stop();
        carDataChannel.stop();
        pcmChannel.stop();
        linkLost();
    }

    /** Takes an ACCESSORY_ATTACHED intent, or looks for an accessory already attached. */
    public void startAoa(Intent intent) {
        aoaChannel.handleIntent(intent);
        aoaChannel.start2();
    }

    public void destroy() {
        stopWeLink();
        aoaChannel.reset();
        listener = null;
        synchronized (WLMuManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** Sends a JSON command to the car. */
    public void sendMessage(String json) {
        if (json == null) {
            return;
        }
        if (aoaConnected) {
            aoaChannel.sendToClient(TYPE_TEXT, json.getBytes());
        } else {
            messageChannel.enqueueCommand(json);
        }
    }

    /** Sends one binary frame of the given type to the car (e.g. 10, a QR code image). */
    public void sendData(byte[] data, int type) {
        if (aoaConnected) {
            aoaChannel.sendToClient(type, data);
        } else {
            dataChannel.write(data, type);
        }
    }

    /** Queues PCM audio (or a PCM command) of the given type for the car to play. */
    public void sendPcmData(byte[] pcm, int type) {
        if (aoaConnected) {
            aoaChannel.sendToClient(type, pcm);
        } else {
            pcmChannel.enqueue(pcm, type);
        }
    }

    /** A frame of the screen encoder, projected to the car. */
    public void onCallBack(int id, byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        if (aoaConnected) {
            aoaChannel.sendToClient(TYPE_IMAGE, data);
        } else {
            imageChannel.onBufferChanged(data);
        }
    }

    /** Tells the car that the screen has not changed, so it keeps the last frame. */
    public void onScreenNoUpdate() {
        if (aoaConnected) {
            aoaChannel.sendToClient(TYPE_NO_UPDATE, "the screen does not update".getBytes());
        } else {
            imageChannel.sendNoUpdate();
        }
    }

    public void isStartVideo(boolean started) {
        videoStarted = started;
    }

    /** Asks the car for its microphone; its PCM then reaches onReceiveRecordDataChanncel. */
    public void startRecord() {
        recording = true;
        sendMessage(command("reqRecord", "recordState", 1));
    }

    public void stopRecord() {
        recording = false;
        sendMessage(command("reqRecord", "recordState", 0));
    }

    /** Asks the car to start an activity on the phone ("-n package/class ..."), for phones that block it. */
    public void adbStartApp(String args) {
        sendMessage(command("adbStartApp", "cmd", "am start " + args));
    }

    public boolean isHuSupportRecording() {
        return huSupportRecording;
    }

    public boolean isHuSupportCall() {
        return huSupportCall;
    }

    public String getHuSnCode() {
        return huSnCode;
    }

    public String getGuid() {
        return huGuid;
    }

    /** The package of the app in the foreground (this app when none is reported). */
    public String getTopAppPackageName() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && p.pkgList != null && p.pkgList.length > 0) {
                    return p.pkgList[0];
                }
            }
        }
        return context.getPackageName();
    }

    public void enableBluetooth() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && !adapter.isEnabled()) {
                adapter.enable();
            }
        } catch (SecurityException e) {
            // without the Bluetooth permission the adapter stays as it is
        }
    }

    public void setPhoneWH(int width, int height) {
        GlobalConfig.phoneWidth = width;
        GlobalConfig.phoneHeight = height;
    }

    public void setServerCertInfo(KeyStore store, String password) {
        ServerSocketEx.setServerCert(store, password);
    }

    public void setClientCertInfo(KeyStore store, String password) {
        clientStore = store;
        ServerSocketEx.setClientCert(store);
    }

    public void isSendUdp(boolean send) {
        sendUdp = send;
    }

    public void setUdpType(String type) {
        udpType = type;
    }

    /** Everything the car sends, by frame type, whichever channel it came on. */
    private void onCarFrame(int type, final byte[] data) {
        switch (type) {
            case TYPE_TEXT:
                onCarCommand(new String(data));
                break;
            case TYPE_BINARY:
                post(new Runnable() {
                    public void run() {
                        listener.onStopPlayVoice(data);
                    }
                });
                break;
            case TYPE_DATA:
                post(new Runnable() {
                    public void run() {
                        listener.receiveCarDataFromHu(data, null);
                    }
                });
                break;
            case TYPE_CAR_DATA:
                post(new Runnable() {
                    public void run() {
                        listener.onReceiveDataChanncel(data, 0);
                    }
                });
                break;
            case TYPE_PCM:
                if (recording) {
                    post(new Runnable() {
                        public void run() {
                            listener.onReceiveRecordDataChanncel(data);
                        }
                    });
                }
                break;
            default:
                raise(STATE_TOUCH, new String(data));
                break;
        }
    }

    private void onCarCommand(final String json) {
        try {
            JSONObject command = new JSONObject(json).getJSONObject("command");
            if ("onHuInfo".equals(command.optString("method"))) {
                onHuInfo(command.optJSONObject("extData"));
                return;
            }
        } catch (Exception e) {
            // not a command of the link itself: the app gets it as it came
        }
        post(new Runnable() {
            public void run() {
                listener.onDataReceive(json);
            }
        });
    }

    private void onHuInfo(JSONObject extData) {
        if (extData == null) {
            extData = new JSONObject();
        }
        huSnCode = extData.optString("sn", "");
        huGuid = extData.optString("guid", "");
        huFps = extData.optInt("fps", 0);
        huSupportRecording = extData.optBoolean("supportRecord", false);
        huSupportCall = extData.optBoolean("supportCall", false);
        raise(STATE_RECEIVE_SN, huSnCode);
        if (extData.has("mWidth") && extData.has("mHeight")) {
            JSONObject size = new JSONObject();
            try {
                size.put("mWidth", extData.optInt("mWidth"));
                size.put("mHeight", extData.optInt("mHeight"));
            } catch (Exception e) {
                // put with a plain key and value does not fail
            }
            raise(STATE_HU_READY, size.toString());
        }
        mainHandler.post(new Runnable() {
            public void run() {
                new LicenseActivator(context, new Activation()).initLicense();
            }
        });
    }

    private void onAoaEvent(int event, Object obj) {
        switch (event) {
            case 0:
                aoaConnected = true;
                aoaChannel.setChannelPort(ActivationConfig.getInstance(context).getAoaChannelPort());
                aoaChannel.setSocketProtocol(GlobalConfig.SOCKET_PROTOCOL_TYPE, clientStore == null);
                break;
            case 3:
                raise(STATE_AOA_REFUSED, null);
                break;
            case 5:
            case 7:
                aoaChannel.stop();
                linkLost();
                break;
            case 9:
                linkLost();
                break;
            case 6:
                if (Integer.valueOf(2).equals(obj)) {
                    raise(STATE_AOA_REFUSED, obj);
                    break;
                }
                error(event, obj);
                break;
            default:
                error(event, obj);
                break;
        }
    }

    private void linkLost() {
        aoaConnected = false;
        recording = false;
        videoStarted = false;
        if (connected) {
            connected = false;
            raise(STATE_DISCONNECTED, null);
        }
    }

    /** Where LicenseActivator reports; only an activated phone reports the car as connected. */
    private class Activation implements ActivationListener {
        public void onLicenseVerified() {
        }

        public void onActivated(boolean activated) {
            if (!activated) {
                error(ERROR_NOT_ACTIVATED, null);
            } else if (!connected) {
                connected = true;
                raise(STATE_CONNECTED, String.valueOf(huFps));
            }
        }

        public void sendMessage(String message) {
            WLMuManager.this.sendMessage(message);
        }

        public Context getContext() {
            return context;
        }

        public void onLog(final String text) {
            post(new Runnable() {
                public void run() {
                    listener.onDebugText(text);
                }
            });
        }
    }

    private static String command(String method, String key, Object value) {
        JSONObject extData = new JSONObject();
        try {
            extData.put(key, value);
        } catch (Exception e) {
            // put with a plain key and value does not fail
        }
        return HeartbeatMessage.envelope(method, extData);
    }

    private void raise(final int state, final Object obj) {
        post(new Runnable() {
            public void run() {
                listener.onStateChanged(state, obj);
            }
        });
    }

    private void error(final int which, final Object obj) {
        post(new Runnable() {
            public void run() {
                listener.onError(which, obj);
            }
        });
    }

    /** Runs a listener call on the main thread, if a listener is set by then. */
    private void post(final Runnable call) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    call.run();
                }
            }
        });
    }
}
