/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * a handle on one record file.
 */
package hec.heclib.dss;

import hec.heclib.util.stringContainer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A handle on one record file. The file is opened on first use and shared with every other
 * handle on it; {@link #done()} lets go of it, and the file closes when no handle holds it.
 */
public class HecDSSFileAccess {

    /** Logs failed file operations. */
    private static final Logger LOGGER = Logger.getLogger(HecDSSFileAccess.class.getName());

    /** Record kind: a block of a time series. */
    protected static final int TIME_SERIES = 1;

    /** Record kind: paired data. */
    protected static final int PAIRED_DATA = 2;

    /** Record kind: a text table. */
    protected static final int TEXT = 3;

    /** Record kind: a grid. */
    protected static final int GRID = 4;

    /** The file new handles use when none is named. */
    private static String defaultFileName = "";

    /** The file of this handle, cleaned. */
    protected String fileName;

    /** The attached store, null until first use. */
    private DssStore store;

    /** The last error, code 0 when the last operation worked. */
    private DSSErrorMessage lastError = new DSSErrorMessage(0, "");

    /**
     * A handle on the default file, see {@link #setDefaultDSSFileName(String)}.
     */
    public HecDSSFileAccess() {
        fileName = defaultFileName;
    }

    /**
     * A handle on a file, which is created when it does not exist.
     *
     * @param fileName the file
     */
    public HecDSSFileAccess(String fileName) {
        setDSSFileName(fileName, false);
    }

    /**
     * Names the file of this handle; it is opened on first use, and created on the first
     * write.
     *
     * @param fileName the file
     */
    public void setDSSFileName(String fileName) {
        release();
        this.fileName = DssStore.clean(fileName);
    }

    /**
     * Names and opens the file of this handle.
     *
     * @param fileName the file
     * @param mustExist true to fail when the file does not exist, false to create it
     * @return 0 when the file is open, -1 when it does not exist or can't be opened
     */
    public int setDSSFileName(String fileName, boolean mustExist) {
        setDSSFileName(fileName);
        return store(!mustExist) == null ? -1 : 0;
    }

    /**
     * The file of this handle.
     *
     * @return the cleaned file name
     */
    public String DSSFileName() {
        return fileName;
    }

    /**
     * The number of records in the file.
     *
     * @return the count, 0 when the file can't be opened
     */
    public int numberRecords() {
        DssStore s = store(false);
        try {
            return s == null ? 0 : s.count();
        } catch (IOException e) {
            return fail(e);
        }
    }

    /**
     * The error of the last failed operation.
     *
     * @return the error, code 0 when the last operation worked
     */
    public DSSErrorMessage getLastError() {
        return lastError;
    }

    /**
     * Lets go of the file; it closes when no other handle holds it. The handle can be used
     * again and then reopens it.
     */
    public void done() {
        release();
    }

    /**
     * Lets go of the file, as {@link #done()}.
     */
    public void close() {
        release();
    }

    /**
     * Closes a file now, whichever handles hold it; they reopen it on their next use.
     *
     * @param fileName the file
     * @param ignored not used
     */
    public static void close(String fileName, boolean ignored) {
        DssStore.close(fileName);
    }

    /**
     * Closes every open file; handles reopen theirs on their next use.
     */
    public static void closeAllFiles() {
        DssStore.closeAll();
    }

    /**
     * Whether a record file exists.
     *
     * @param fileName the file
     * @return true when the file exists
     */
    public static boolean doesDSSFileExist(String fileName) {
        return DssStore.exists(fileName);
    }

    /**
     * Names the file that handles made without one use.
     *
     * @param fileName the file
     */
    public static void setDefaultDSSFileName(String fileName) {
        defaultFileName = DssStore.clean(fileName);
    }

    /**
     * Cleans a file name as the library uses it: trimmed, with ".dss" added when it has no
     * extension.
     *
     * @param fileName the name given
     * @param cleaned receives the cleaned name
     */
    public static void cleanDSSFileName(String fileName, stringContainer cleaned) {
        cleaned.string = DssStore.clean(fileName);
    }

    /**
     * The attached store, attaching on first use.
     *
     * @param create whether a missing file is created
     * @return the store, null when the file does not exist (and is not created) or can't be
     *         opened; the reason is then the last error
     */
    DssStore store(boolean create) {
        try {
            if (store == null) {
                store = DssStore.attach(fileName, create);
            } else {
                store.ensureOpen(create);
            }
            lastError = new DSSErrorMessage(0, "");
            return store;
        } catch (IOException e) {
            fail(e);
            return null;
        }
    }

    /**
     * Whether the handle holds its file.
     *
     * @return true when attached
     */
    boolean attached() {
        return store != null;
    }

    /**
     * Records a failure as the last error.
     *
     * @param e the failure
     * @return -1, the failure status
     */
    int fail(Exception e) {
        return fail(-1, e.getMessage() == null ? e.toString() : e.getMessage());
    }

    /**
     * Records a failure as the last error.
     *
     * @param code the code
     * @param message what went wrong
     * @return the code
     */
    int fail(int code, String message) {
        lastError = new DSSErrorMessage(code, message);
        LOGGER.log(Level.FINE, () -> fileName + ": " + message);
        return code;
    }

    /**
     * Reads a record of one kind.
     *
     * @param pathname the pathname
     * @param kind the record kind, such as {@link #GRID}
     * @return the record's contents, null when it is missing or of another kind (the reason is
     *         then the last error)
     */
    protected byte[] readRecord(String pathname, int kind) {
        DssStore s = store(false);
        if (s == null) {
            return null;
        }
        try {
            byte[] record = s.get(pathname);
            if (record == null || record.length == 0 || record[0] != kind) {
                fail(-2, "record not found: " + pathname);
                return null;
            }
            byte[] payload = new byte[record.length - 1];
            System.arraycopy(record, 1, payload, 0, payload.length);
            return payload;
        } catch (IOException e) {
            fail(e);
            return null;
        }
    }

    /**
     * Writes a record of one kind, replacing any record of that pathname; the file is created
     * when needed.
     *
     * @param pathname the pathname
     * @param kind the record kind, such as {@link #GRID}
     * @param payload the record's contents
     * @return 0 on success, -1 on failure (the reason is then the last error)
     */
    protected int writeRecord(String pathname, int kind, byte[] payload) {
        DssStore s = store(true);
        if (s == null) {
            return -1;
        }
        byte[] record = new byte[payload.length + 1];
        record[0] = (byte) kind;
        System.arraycopy(payload, 0, record, 1, payload.length);
        try {
            s.put(pathname, record);
            return 0;
        } catch (IOException e) {
            return fail(e);
        }
    }

    /**
     * Detaches from the store, if attached.
     */
    private void release() {
        if (store != null) {
            store.detach();
            store = null;
        }
    }
}
