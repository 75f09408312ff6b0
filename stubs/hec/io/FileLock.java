/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * the kind of lock asked for on a data file.
 */
package hec.io;

/**
 * The kind of lock a file lock call asks for; the project's file class takes it as a parameter
 * and grants every lock, so no kinds are needed.
 */
public final class FileLock {

    /**
     * No instances are handed out.
     */
    private FileLock() {
    }
}
