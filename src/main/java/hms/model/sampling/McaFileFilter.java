/*
 * Accepts only files whose names end with ".mca", compared case-sensitively.
 */
package hms.model.sampling;

import java.io.File;
import java.io.FileFilter;

class McaFileFilter implements FileFilter {

    @Override
    public boolean accept(File pathname) {
        return (pathname.getName().endsWith(".mca"));
    }
}
