/*
 * Keeps two process-wide flags that control automatic resetting of the plot's X and Y axis
 * extents. The static initialiser reads them once from a properties file in the settings
 * directory. Each setter stores its flag and then rewrites the file with both current values. I/O
 * failures are only logged, and the in-memory flags keep whatever value they already had.
 */
package hms.gui.results;

import hms.util.StringUtil;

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
 * A set of user selectable settings for Graph Plots which must be saved
 * for the next time the graph plot is opened.
 *
 * Values are loaded from a file (or defaults used if the file doesn't
 * exist). When a value is changed, the value is saved to the file.
 */
public class PlotComputeSettings {

    private final static Logger logger = Logger.getLogger(PlotComputeSettings.class.getName());
    /**
     * Resolves to PlotComputeSettings.properties inside the directory that StringUtil reports as
     * the settings directory.
     */
    private final static Path settingsFile = Paths.get(StringUtil.getSettingsDirectory() + File.separator +"PlotComputeSettings.properties");
    /**
     * Both flags default to false, and they stay false when the file or its key is absent.
     */
    private static boolean autoResetYAxis = false;
    private static boolean autoResetXAxis = false;

    static {
        loadSettings();
    }

    /**
     * The constructor is private because the class holds only static state.
     */
    private PlotComputeSettings() {

    }

    public static boolean getAutoResetYAxis() {
        return autoResetYAxis;
    }

    public static void setAutoResetYAxis(boolean autoResetYAxis) {
        PlotComputeSettings.autoResetYAxis = autoResetYAxis;
        saveSettings();
    }

    public static boolean getAutoResetXAxis() {
        return autoResetXAxis;
    }

    public static void setAutoResetXAxis(boolean autoResetXAxis) {
        PlotComputeSettings.autoResetXAxis = autoResetXAxis;
        saveSettings();
    }

    private static void loadSettings() {
        if (Files.exists(settingsFile)) {
            try (InputStream is = Files.newInputStream(settingsFile))
            {
                Properties props = new Properties();
                props.load(is);

                // The stored keys carry an "Extent" suffix that the field names lack.
                // Boolean.parseBoolean yields true only for "true" in any letter case, so any
                // other text loads as false.
                String autoResetYProperty = props.getProperty("autoResetYAxisExtent");
                if (autoResetYProperty != null) {
                    autoResetYAxis = Boolean.parseBoolean(autoResetYProperty);
                }

                String autoResetXProperty = props.getProperty("autoResetXAxisExtent");
                if (autoResetXProperty != null) {
                    autoResetXAxis = Boolean.parseBoolean(autoResetXProperty);
                }
            }
            catch (IOException ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }

        }
    }

    private static void saveSettings() {
        try {
            // The parent directory is created first so the first save can succeed. If that fails,
            // the error is logged and the write below is still attempted.
            Files.createDirectories(settingsFile.getParent());
        } catch (IOException e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
        // CREATE plus TRUNCATE_EXISTING replaces the whole file on each save, so the file holds
        // exactly the two keys written below.
        try (OutputStream os = Files.newOutputStream(settingsFile, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING))
        {
            Properties props = new Properties();
            props.setProperty("autoResetYAxisExtent", String.valueOf(autoResetYAxis));
            props.setProperty("autoResetXAxisExtent", String.valueOf(autoResetXAxis));
            props.store(os, null);
        }
        catch (IOException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }
}
