package hms.hdf;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The one lock that every access to the HDF5 library runs under. The library is not safe for use
 * from several threads at once, so readers, writers and file handles of the whole program take
 * this lock around each operation. The lock is reentrant: an operation may start another one on
 * the same thread.
 */
public final class HdfLock {

	private static final ReentrantLock LOCK = new ReentrantLock();

	private HdfLock() {
	}

	/**
	 * Waits until no other thread uses the library, then holds the lock for this thread.
	 */
	public static void lock() {
		LOCK.lock();
	}

	/**
	 * Releases one hold of the lock taken by {@link #lock()}.
	 */
	public static void unlock() {
		LOCK.unlock();
	}
}
