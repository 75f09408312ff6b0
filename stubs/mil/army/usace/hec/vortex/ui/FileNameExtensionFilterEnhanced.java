/*
 * Stand-in (stubs/) for the gridded-data import and conversion library's user interface: a file
 * chooser filter by file name endings.
 */
package mil.army.usace.hec.vortex.ui;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and the files whose names end in one of the given endings, in any case. Unlike
 * Swing's extension filter, an ending may hold more than the last extension (".shp", ".tar.gz").
 */
public class FileNameExtensionFilterEnhanced extends FileFilter {

    private final String description;
    private final String[] endings;

    /**
     * @param description the text the chooser shows for the filter
     * @param endings     the accepted endings, such as ".shp"
     */
    public FileNameExtensionFilterEnhanced(String description, String[] endings) {
        this.description = description;
        this.endings = new String[endings.length];
        for (int i = 0; i < endings.length; i++) {
            this.endings[i] = endings[i].toLowerCase(Locale.ROOT);
        }
    }

    @Override
    public boolean accept(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String ending : endings) {
            if (name.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
