package com.meldeza.android.welink.wechat.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Reads cached image files. */
final class FileUtils2 {
    private FileUtils2() {
    }

    /** The file's bytes; empty when it cannot be read. */
    static byte[] read(String path) {
        byte[] data = readFile(path);
        return data == null ? new byte[0] : data;
    }

    /** The file's bytes, or null when it is missing. */
    static byte[] readFile(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
