/*
 * Stores single string settings in properties files under the .hms folder of the user's home
 * directory, with one file per name.
 */
package hms.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Responsible for saving settings in ~/.hms directory
 */
public class UserSettings {
    private static final Logger log = Logger.getLogger(UserSettings.class.getName());

    private static Path settingsPath(String fileNameWithoutExt) {
        String fs = File.separator;
        return Paths.get(System.getProperty("user.home") + fs + ".hms" + fs + fileNameWithoutExt + '.'
                + "properties");
    }

    public static void save(String fileNameWithoutExt, String key, String value) {
        // Any ".properties" in the name is removed, so "view" and "view.properties" reach the same
        // file.
        Path propsPath = settingsPath(fileNameWithoutExt.replace(".properties", ""));

        if (Files.notExists(propsPath.getParent())) {
            try {
                // Creates only the .hms folder itself. If that fails, the write below fails too
                // and is logged.
                Files.createDirectory(propsPath.getParent());
            } catch (IOException e) {
                log.log(Level.INFO, e.toString());
            }
        }

        // The file is truncated and only this key is written, so each save replaces every setting
        // stored earlier in that file.
        try (OutputStream os = Files.newOutputStream(propsPath, StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING)) {
            Properties props = new Properties();
            props.setProperty(key, value);
            props.store(os, null);
        } catch (IOException e) {
            log.log(Level.INFO, e.toString());
        }
    }

    public static String load(String fileNameWithoutExt, String key) {
        Path propsPath = settingsPath(fileNameWithoutExt.replace(".properties", ""));

        if (Files.exists(propsPath)) {
            try (InputStream is = Files.newInputStream(propsPath)) {
                Properties props = new Properties();
                props.load(is);
                return props.getProperty(key);
            } catch (IOException e) {
                log.log(Level.INFO, e.toString());

            }
        }

        // Returns null when the file is missing, the key is absent or the read fails.
        return null;
    }
}
