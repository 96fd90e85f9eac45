package com.meldeza.welink.message.presenters;

import android.os.Environment;

import com.meldeza.welink.message.common.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The voice cache, keyed by the voice's address: in memory, and as files under
 * external storage/Test/VoiceCache so the player can read them.
 */
public class CacheManager {
    private static final Map<String, byte[]> MEMORY = new ConcurrentHashMap<String, byte[]>();

    static File dir() {
        return new File(Environment.getExternalStorageDirectory(), "Test/VoiceCache");
    }

    /** The cache file of a voice address. */
    public static File getFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
            return new File(dir(), String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cached voice of an address, or null. */
    public static byte[] get(String url) {
        byte[] data = url == null ? null : MEMORY.get(url);
        if (data == null) {
            File file = getFile(url);
            try {
                data = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            } catch (IOException e) {
                data = null;
            }
        }
        return data;
    }

    static void createFileWithByte(String url, byte[] data) {
        if (data == null) {
            return;
        }
        File file = getFile(url);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            L.e("CacheManager", "voice not written: " + e);
        }
    }

    static boolean save(String url, byte[] data) {
        if (url == null || data == null || data.length == 0) {
            return false;
        }
        MEMORY.put(url, data);
        return true;
    }

    static void clear() {
        MEMORY.clear();
        File[] files = dir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
