package com.meldeza.android.welink.muapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.license.LicenseServer;
import com.meldeza.android.welink.headunit.HeadUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WLMuManagerTest {

    /** Records what the app would hear, as "method:arg". */
    static class Recorder implements WLMuHelperListener {
        final List<String> calls = new CopyOnWriteArrayList<String>();

        public void onStateChanged(int stateCode, Object obj) { calls.add("state:" + stateCode + ":" + obj); }
        public void onDataReceive(String msgStr) { calls.add("command:" + msgStr); }
        public void onReceiveDataChanncel(byte[] data, int len) { calls.add("carData:" + new String(data) + ":" + len); }
        public void receiveCarDataFromHu(byte[] jsonData, Object data) { calls.add("data:" + new String(jsonData)); }
        public void onReceiveRecordDataChanncel(byte[] intBuffer) { calls.add("record:" + intBuffer.length); }
        public void onStopPlayVoice(byte[] result) { calls.add("playState:" + result.length); }
        public void onError(int which, Object obj) { calls.add("error:" + which); }
        public void onTouchReceive(int mLinuxDevId, int touchState, int pos) { }
        public void onDebugText(String obj) { }

        boolean has(String prefix) {
            for (String c : calls) {
                if (c.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }

    private Context context;
    private WLMuManager manager;
    private final Recorder app = new Recorder();
    private int msgPort, imgPort, dataPort, carPort, pcmPort;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        msgPort = freePort();
        imgPort = freePort();
        dataPort = freePort();
        carPort = freePort();
        pcmPort = freePort();
        manager = WLMuManager.getInstance(context, "{\"messagePort\":" + msgPort + ",\"imagePort\":" + imgPort
                + ",\"dataPort\":" + dataPort + ",\"carDataPort\":" + carPort + ",\"pcmDataPort\":" + pcmPort
                + ",\"socketProtocol\":2}");
        manager.setOnWLMuHelperListener(app);
    }

    @After
    public void tearDown() {
        manager.destroy();
        ServerSettings.reset();
    }

    @Test
    public void channelsAnswerTheCarsHeartbeatRequests() throws Exception {
        manager.startWeLink();
        int[] ports = {dataPort, carPort, pcmPort};
        for (int port : ports) {
            HeadUnit.Link car = HeadUnit.Link.connect("127.0.0.1", port, 5000);
            car.sendText(9, HeadUnit.reqHeartbeat(0));
            car.sendText(9, HeadUnit.reqHeartbeat(1));
            HeadUnit.Frame reply = car.await(9, 5000);
            assertNotNull("heartbeat reply on port " + port, reply);
            assertTrue(reply.text().contains("resHeartbeat"));
            assertEquals("one reply only, type 0 asks for none", null, car.await(9, 300));
            car.close();
        }
    }

    @Test
    public void aHeartbeatRequestWithoutExtDataLeavesTheChannelAnswering() throws Exception {
        manager.startWeLink();
        for (int port : new int[]{carPort, pcmPort}) {
            HeadUnit.Link car = HeadUnit.Link.connect("127.0.0.1", port, 5000);
            car.sendText(9, "{\"command\":{\"method\":\"reqHeartbeat\"}}");
            car.sendText(9, HeadUnit.reqHeartbeat(1));
            assertNotNull("heartbeat reply on port " + port, car.await(9, 5000));
            car.close();
        }
    }

    @Test
    public void whatTheCarSendsReachesTheApp() throws Exception {
        manager.startWeLink();
        HeadUnit.Link message = HeadUnit.Link.connect("127.0.0.1", msgPort, 5000);
        HeadUnit.Link carData = HeadUnit.Link.connect("127.0.0.1", carPort, 5000);
        HeadUnit.Link data = HeadUnit.Link.connect("127.0.0.1", dataPort, 5000);
        HeadUnit.Link image = HeadUnit.Link.connect("127.0.0.1", imgPort, 5000);
        String rvc = HeadUnit.command("onHuRVCState", "{\"rvcState\":1}");
        message.sendText(9, rvc);
        message.send(12, new byte[]{0, 0, 0, 0, 0, 0, (byte) 0x9c, 0x54});
        carData.sendText(20, HeadUnit.command("onHuChannel", "{\"pressDownKey\":2}"));
        data.sendText(13, "{\"speed\":40}");
        image.sendText(1, HeadUnit.touch(100, 200, "down"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return app.calls.size() >= 5;
            }
        });
        assertTrue(app.calls.contains("command:" + rvc));
        assertTrue(app.has("playState:8"));
        assertTrue(app.has("carData:{\"command\":{\"method\":\"onHuChannel\""));
        assertTrue(app.calls.contains("data:{\"speed\":40}"));
        assertTrue(app.calls.contains("state:51:motionevent 100 200 down"));
    }

    @Test
    public void carMicrophoneReachesTheAppOnlyWhileRecording() throws Exception {
        manager.startWeLink();
        HeadUnit.Link message = HeadUnit.Link.connect("127.0.0.1", msgPort, 5000);
        HeadUnit.Link pcm = HeadUnit.Link.connect("127.0.0.1", pcmPort, 5000);
        pcm.send(18, new byte[320]);
        Thread.sleep(300);
        manager.startRecord();
        assertTrue(message.await(9, 5000).text().contains("\"recordState\":1"));
        pcm.send(18, new byte[640]);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return app.has("record:");
            }
        });
        assertEquals("[record:640]", app.calls.toString());
    }

    @Test
    public void whatTheAppSendsReachesTheCar() throws Exception {
        manager.startWeLink();
        Thread early = new Thread(() -> manager.onCallBack(0, new byte[]{1, 1, 1}));
        early.start();
        early.join();
        HeadUnit.Link image = HeadUnit.Link.connect("127.0.0.1", imgPort, 5000);
        HeadUnit.Link message = HeadUnit.Link.connect("127.0.0.1", msgPort, 5000);
        HeadUnit.Link data = HeadUnit.Link.connect("127.0.0.1", dataPort, 5000);
        HeadUnit.Link pcm = HeadUnit.Link.connect("127.0.0.1", pcmPort, 5000);
        Thread.sleep(1000);

        byte[] frame = {7, 7, 7, 7};
        manager.onCallBack(0, frame);
        HeadUnit.Frame shown = image.await(6, 5000);
        assertNotNull(shown);
        assertArrayEquals("a frame made before the car connected is not sent late", frame, shown.data);

        manager.sendMessage("{\"command\":{\"method\":\"onMobileState\"}}");
        assertEquals("{\"command\":{\"method\":\"onMobileState\"}}", message.await(9, 5000).text());
        manager.sendData(new byte[]{9, 8}, 10);
        assertArrayEquals(new byte[]{9, 8}, data.await(10, 5000).data);
        manager.sendPcmData(new byte[640], 17);
        assertEquals(640, pcm.await(17, 5000).data.length);
    }

    @Test
    public void theLicenceIsRefusedAndTheLinkNotConnected() throws Exception {
        LicenseServer server = new LicenseServer();
        ServerSettings.setBase("http://203.0.113.10:8082", server.start());
        try {
            manager.startWeLink();
            HeadUnit.Link message = HeadUnit.Link.connect("127.0.0.1", msgPort, 5000);
            Thread.sleep(200);
            message.sendText(9, HeadUnit.hello("SN42", 30, 800, 480, true, true));
            HeadUnit.Frame activation = null;
            long end = System.currentTimeMillis() + 5000;
            while (activation == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                activation = message.await(9, 50);
            }
            assertNotNull(activation);
            assertTrue(activation.text(), activation.text().contains("\"method\":\"onActivation\""));
            assertTrue(activation.text(), activation.text().contains("\"message\":\"L003\""));
            assertEquals(1, server.getRequestCount());
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return app.has("error:1");
                }
            });
            assertTrue(app.calls.contains("state:38:SN42"));
            assertTrue(app.calls.contains("state:55:{\"mWidth\":800,\"mHeight\":480}"));
            assertFalse("not connected without a licence", app.has("state:2:"));
            assertEquals("SN42", manager.getHuSnCode());
            assertTrue(manager.isHuSupportCall());
        } finally {
            server.stop();
        }
    }

    @Test
    public void usbAccessoryLinkAuthenticatesAnswersPingsAndCarriesCommands() throws Exception {
        File file = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile(),
                "usb-accessory-file");
        String rvc = HeadUnit.command("onHuRVCState", "{\"rvcState\":0}");
        ByteArrayOutputStream car = new ByteArrayOutputStream();
        car.write(HeadUnit.frame(104, new byte[]{0, 0, 0, 1}));
        car.write(HeadUnit.frame(103, new byte[0]));
        car.write(HeadUnit.frame(9, rvc.getBytes()));
        FileOutputStream out = new FileOutputStream(file);
        out.write(car.toByteArray());
        out.close();
        final int carBytes = car.size();

        UsbAccessory accessory = new UsbAccessory("Acme, Corp", "WeLink", "WeLink", "1.0", "Acme, url", "1");
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        shadowOf(usb).grantPermission(accessory);

        manager.startAoa(new Intent(Intent.ACTION_MAIN));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return app.has("command:");
            }
        });
        assertTrue(app.calls.contains("command:" + rvc));
        manager.sendMessage("{\"command\":{\"method\":\"onMobileState\"}}");
        final List<HeadUnit.Frame>[] phone = new List[1];
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                FileInputStream in = new FileInputStream(file);
                in.skip(carBytes);
                phone[0] = HeadUnit.readAll(in);
                in.close();
                return phone[0].size() >= 2;
            }
        });
        assertEquals("the ping is echoed empty", 103, phone[0].get(0).type);
        assertEquals(0, phone[0].get(0).data.length);
        assertEquals(9, phone[0].get(1).type);
        assertEquals("{\"command\":{\"method\":\"onMobileState\"}}", phone[0].get(1).text());
    }

    @Test
    public void anAccessoryWithoutDescriptionIsReportedAsForeign() throws Exception {
        manager.startAoa(new Intent(Intent.ACTION_MAIN));
        UsbAccessory accessory = new UsbAccessory("Acme, Corp", "WeLink", null, "1.0", null, "1");
        context.sendBroadcast(new Intent("com.ellaza.welink.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true).putExtra(UsbManager.EXTRA_ACCESSORY, accessory));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return app.has("error:2");
            }
        });
        assertTrue(app.has("error:2"));
    }

    @Test
    public void channelsSpeakTlsInProtocolOne() throws Exception {
        File p12 = new File(RuntimeEnvironment.getTempDirectory().create("tls").toFile(), "phone.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "phone", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=phone", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(p12);
        store.load(in, "secret".toCharArray());
        in.close();
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext carTls = SSLContext.getInstance("TLS");
        carTls.init(null, trust.getTrustManagers(), null);

        WLMuManager.getInstance(context, "{\"socketProtocol\":1}").setServerCertInfo(store, "secret");
        manager.startWeLink();
        HeadUnit.Link message = HeadUnit.Link.connect("127.0.0.1", msgPort, 5000, carTls.getSocketFactory());
        String rvc = HeadUnit.command("onHuRVCState", "{\"rvcState\":1}");
        message.sendText(9, rvc);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return app.has("command:");
            }
        });
        assertTrue(app.calls.contains("command:" + rvc));
        manager.sendMessage("{\"command\":{\"method\":\"onMobileState\"}}");
        assertNotNull(message.await(9, 5000));
    }

    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
