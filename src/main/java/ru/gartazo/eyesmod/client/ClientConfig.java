/*
 * Holds the client setting screenshotsPerSession; load overrides it from a properties file only
 * when the file exists and has that key.
 */
package ru.gartazo.eyesmod.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The client's settings, read from the mod's configuration file.
 */
public final class ClientConfig {

    /**
     * Default kept when the file or the key is absent.
     */
    public static int screenshotsPerSession = 2;

    private ClientConfig() {
    }

    public static void load(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        String value = properties.getProperty("screenshotsPerSession");
        if (value != null) {
            // Whitespace is trimmed first; a non-numeric value throws NumberFormatException out of
            // load, and zero or negative numbers are kept as given.
            screenshotsPerSession = Integer.parseInt(value.trim());
        }
    }
}
