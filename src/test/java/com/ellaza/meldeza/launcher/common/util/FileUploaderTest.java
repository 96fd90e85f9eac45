package com.ellaza.meldeza.launcher.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ellaza.android.net.ServerSettings;

import msgstub.VoiceServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** The upload of a recorded voice message to the voice server (stand-in on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileUploaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final VoiceServer server = new VoiceServer();

    @Before
    public void setUp() throws Exception {
        ServerSettings.setBase("https://voice.example", server.start());
    }

    @After
    public void tearDown() {
        server.stop();
        ServerSettings.reset();
    }

    @Test
    public void uploadSendsFieldsAndFileAndReturnsTheLink() throws Exception {
        File amr = folder.newFile("voice.amr");
        byte[] audio = "#!AMR\n\u0001\u0002\u0003".getBytes("ISO-8859-1");
        FileOutputStream out = new FileOutputStream(amr);
        out.write(audio);
        out.close();
        Map<String, String> params = new HashMap<String, String>();
        params.put("audioFormat", "amr");
        params.put("timeLong", "3");

        JSONObject answer = FileUploader.uploadFile(params, amr);

        assertEquals(200, answer.getInt("status"));
        String link = answer.getString("url");
        assertArrayEquals(audio, server.voice(link));
        assertEquals("3", server.fields(link).get("timeLong"));
    }

    @Test
    public void unreachableServerGivesNull() throws Exception {
        server.stop();
        assertNull(FileUploader.uploadFile(new HashMap<String, String>(), folder.newFile("empty.amr")));
    }
}
