/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * the list of records in a record file.
 */
package hec.heclib.dss;

/**
 * Lists the records of a file, see {@link #getCatalog(boolean, String)}.
 */
public class HecDssCatalog extends HecDataManager {

    /**
     * A catalog of the default file, see {@link HecDSSFileAccess#setDefaultDSSFileName(String)}.
     */
    public HecDssCatalog() {
    }

    /**
     * A catalog of a file; a missing file lists no records.
     *
     * @param fileName the file
     */
    public HecDssCatalog(String fileName) {
        setDSSFileName(fileName);
    }
}
