package hms.util.tasks;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens the help document in the desktop's browser or viewer. The location is a web address or a
 * file; a location that cannot be opened is logged with the location.
 */
public class OpenHelpTask implements Runnable {

    private static final Logger logger = Logger.getLogger(OpenHelpTask.class.getName());

    /** The help document's location. */
    private final String location;

    /**
     * @param location a web address or a file path
     */
    public OpenHelpTask(String location) {
        this.location = location;
    }

    @Override
    public void run() {
        try {
            if (location == null || location.isBlank() || !Desktop.isDesktopSupported()) {
                throw new IOException("no desktop to open the help with");
            }
            if (location.contains("://")) {
                Desktop.getDesktop().browse(new URI(location));
            } else {
                Desktop.getDesktop().open(new File(location));
            }
        } catch (IOException | URISyntaxException | UnsupportedOperationException ex) {
            logger.log(Level.WARNING, ex, () -> location + ": " + ex.getMessage());
        }
    }
}
