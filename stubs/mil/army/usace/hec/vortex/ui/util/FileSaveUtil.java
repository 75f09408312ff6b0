/*
 * Stand-in (stubs/) for the gridded-data import and conversion library's user interface: the
 * steps around saving a file, asking before an existing file is replaced and showing where a
 * saved file went.
 */
package mil.army.usace.hec.vortex.ui.util;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Dialog steps for saving files.
 */
public final class FileSaveUtil {

    private static final Logger logger = Logger.getLogger(FileSaveUtil.class.getName());

    private FileSaveUtil() {
    }

    /**
     * Asks whether an existing file may be replaced.
     *
     * @param parent the window the question belongs to
     * @param path   the file about to be written
     * @return true when the file does not exist yet or the user agrees to replace it
     */
    public static boolean promptFileOverride(Component parent, Path path) {
        if (!Files.exists(path)) {
            return true;
        }
        int answer = JOptionPane.showConfirmDialog(parent,
                path.getFileName() + " already exists.\nDo you want to replace it?",
                "Confirm Save", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        return answer == JOptionPane.YES_OPTION;
    }

    /**
     * Tells the user where a file was saved and offers to open the folder that holds it.
     *
     * @param parent the window the message belongs to
     * @param path   the saved file, or a folder of saved files
     */
    public static void showFileLocation(Component parent, Path path) {
        if (path == null || GraphicsEnvironment.isHeadless()) {
            return;
        }
        Path folder = Files.isDirectory(path) ? path : path.toAbsolutePath().getParent();
        boolean canOpen = folder != null && Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.OPEN);
        if (!canOpen) {
            JOptionPane.showMessageDialog(parent, "Saved to " + path, "File Saved", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int answer = JOptionPane.showConfirmDialog(parent,
                "Saved to " + path + "\nOpen the folder?", "File Saved",
                JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
        if (answer == JOptionPane.YES_OPTION) {
            try {
                Desktop.getDesktop().open(folder.toFile());
            } catch (IOException | RuntimeException e) {
                logger.log(Level.WARNING, e, () -> "Unable to open " + folder);
            }
        }
    }
}
