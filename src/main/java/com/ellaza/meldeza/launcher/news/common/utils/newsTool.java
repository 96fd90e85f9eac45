package com.ellaza.meldeza.launcher.news.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** File and date helpers of the news pages. */
public class newsTool {
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** Writes text to the file, replacing what was there. */
    public static void toFile(String text, File file) {
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The file's text, or null when it cannot be read. */
    public static String toString(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A publication date as "yyyy-MM-dd HH:mm": read from a date text or from milliseconds; other
     * text is kept as it is.
     */
    public static String parseDateTime(String value) {
        if (value == null) {
            return "";
        }
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        if (value.matches("\\d{10,13}")) {
            long t = Long.parseLong(value);
            return out.format(new Date(value.length() == 10 ? t * 1000 : t));
        }
        for (String f : DATE_FORMATS) {
            try {
                return out.format(new SimpleDateFormat(f, Locale.CHINA).parse(value));
            } catch (ParseException e) {
                // next format
            }
        }
        return value;
    }
}
