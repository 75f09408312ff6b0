package hms.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Serializes the rewrites of data files: a rewrite copies a file, writes the copy and puts it in
 * place of the original, and two such rewrites must not interleave. Each {@link #begin()} must be
 * paired with an {@link #end()} on the same thread; nested pairs are allowed.
 */
public final class FileOperations {

    /** Held for the length of a rewrite. */
    private static final ReentrantLock LOCK = new ReentrantLock();

    private FileOperations() {
    }

    /**
     * Waits until no other thread is rewriting a file, then starts a rewrite.
     */
    public static void begin() {
        LOCK.lock();
    }

    /**
     * Ends the rewrite begun by the matching {@link #begin()}.
     */
    public static void end() {
        LOCK.unlock();
    }
}
