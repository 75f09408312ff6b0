package hms.command;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Provides a very simple file filter for HMS projects files.
 *
 */
public class ProjectFileFilter implements FilenameFilter {

    protected ProjectFileFilter() {
    }

    @Override
    public boolean accept(File dir, String name) {
        // Case-sensitive suffix match: "a.hms" passes, "a.HMS" does not.
        return name.endsWith(".hms");
    }
}
