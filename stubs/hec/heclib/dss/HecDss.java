/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * an opened record file that records can be deleted from.
 */
package hec.heclib.dss;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * An open record file.
 */
public final class HecDss {

    /** The handle on the file. */
    private final HecDSSUtilities file = new HecDSSUtilities();

    private HecDss() {
    }

    /**
     * Opens a record file, creating it when it does not exist.
     *
     * @param fileName the file
     * @return the open file
     * @throws Exception when the file can't be opened
     */
    public static HecDss open(String fileName) throws Exception {
        HecDss dss = new HecDss();
        if (dss.file.setDSSFileName(fileName, false) != 0) {
            throw new IOException(dss.file.getLastError().message());
        }
        return dss;
    }

    /**
     * Deletes records.
     *
     * @param pathnames the records
     * @return the number of records deleted
     */
    public int delete(String[] pathnames) {
        return file.delete(new Vector<>(List.of(pathnames)));
    }

    /**
     * Lets go of the file.
     */
    public void close() {
        file.done();
    }
}
