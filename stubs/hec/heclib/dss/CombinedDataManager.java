/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * a record file handle that is opened explicitly.
 */
package hec.heclib.dss;

/**
 * A record file handle that callers open themselves, checking first whether it is open.
 */
public class CombinedDataManager extends HecDataManager {

    /** Whether {@link #open()} fails for a missing file instead of creating it. */
    private final boolean mustExist;

    /**
     * A handle on the default file.
     *
     * @param mustExist true when {@link #open()} should fail for a missing file, false to
     *        create it
     */
    public CombinedDataManager(boolean mustExist) {
        this.mustExist = mustExist;
    }

    /**
     * Whether the handle holds its file open.
     *
     * @return true when open
     */
    public boolean fileOpened() {
        return attached();
    }

    /**
     * Opens the file.
     *
     * @return 0 when open, -1 when it does not exist (and may not be created) or can't be opened
     */
    public int open() {
        return store(!mustExist) == null ? -1 : 0;
    }
}
