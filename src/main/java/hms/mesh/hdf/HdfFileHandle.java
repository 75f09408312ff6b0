package hms.mesh.hdf;

import hdf.object.FileFormat;

import hms.hdf.HdfLock;

/**
 * An {@link AutoCloseable} wrapper for HDF file objects that
 * opens the file object on creation, closes it on {@link #close()}
 * and acquires and releases HDF access around its lifetime
 */
public class HdfFileHandle implements AutoCloseable {
	
	private final FileFormat file;
	
	private HdfFileHandle(FileFormat file) throws Exception {
		this.file = file;
		this.file.open();
	}

	public static HdfFileHandle openFile(FileFormat format, String path) throws Exception {
		// Access is acquired before the file is created and released again if creating or opening
		// it throws, so each acquire has exactly one release.
		HdfLock.lock();
		try {
			return new HdfFileHandle(format.createInstance(path, 2));
		} catch (Exception e) {
			HdfLock.unlock();
			throw e;
		}
	}
	
	public static HdfFileHandle createFile(FileFormat format, String path) throws Exception {
		HdfLock.lock();
		try {
			return new HdfFileHandle(format.createFile(path, 20));
		} catch (Exception e) {
			HdfLock.unlock();
			throw e;
		}

	}
	
	public FileFormat getFile() {
		return file;
	}
	
	@Override
	public void close() throws Exception {
		try {
			file.close();
		} finally {
			// Release runs even when closing the file throws, which keeps HDF access balanced.
			HdfLock.unlock();
		}
	}

}
