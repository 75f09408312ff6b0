package hms.hdf;

import hdf.object.Dataset;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.HObject;
import hdf.object.h5.H5Datatype;
import hdf.object.h5.H5ScalarDS;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An HDF5 file that is read and written by groups and datasets named by path. The file is opened
 * on first use and stays open until {@link #close()}. Every operation on it runs inside
 * {@link #execute(Callable)}, which holds the {@link HdfLock} for its whole length.
 */
public class HdfFile {

	private static final Logger logger = Logger.getLogger(HdfFile.class.getName());

	private final String path;

	/** True until the first open, which then replaces any file at the path by an empty one. */
	private boolean overwrite;

	/** The open file, or null while closed. */
	private FileFormat file;

	/**
	 * @param path the file; it is made when it does not exist
	 * @param overwrite true to start from an empty file, false to keep what the file holds
	 */
	public HdfFile(String path, boolean overwrite) {
		this.path = path;
		this.overwrite = overwrite;
	}

	/**
	 * Runs a task on the file under the HDF lock. A failure of the task is logged and gives null, so
	 * a caller that expects a Boolean tests for null as well as false.
	 *
	 * @param task the reads and writes
	 * @return what the task returns, or null when it fails
	 */
	public <T> T execute(Callable<T> task) {
		HdfLock.lock();
		try {
			return task.call();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e, () -> "HDF operation failed on " + path);
			return null;
		} finally {
			HdfLock.unlock();
		}
	}

	/**
	 * @return the open file, opened (and made, or emptied when overwriting) on first use
	 * @throws HdfException when the file cannot be made or opened
	 */
	FileFormat format() throws HdfException {
		if (file == null) {
			FileFormat hdf5 = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
			if (hdf5 == null) {
				throw new HdfException("The HDF5 library is not available to open " + path);
			}
			try {
				File target = new File(path);
				if (overwrite && target.exists() && !target.delete()) {
					throw new HdfException("Unable to replace " + path);
				}
				// The flag value asks for a new file only when none exists; an existing one is kept.
				FileFormat opened = hdf5.createFile(path, 20);
				opened.open();
				file = opened;
				overwrite = false;
			} catch (HdfException e) {
				throw e;
			} catch (Exception e) {
				throw new HdfException("Unable to open " + path, e);
			}
		}
		return file;
	}

	/**
	 * Finds a group, making it when it is missing.
	 *
	 * @param name the group's name
	 * @param parent the group that holds it, or null for the root group
	 * @return the group
	 * @throws HdfException when the group cannot be read or made
	 */
	public HdfGroup getGroup(String name, HdfGroup parent) throws HdfException {
		String parentPath = parent == null ? "/" : parent.getPath();
		String groupPath = childPath(parentPath, name);
		try {
			HObject object = format().get(groupPath);
			if (object instanceof Group) {
				return new HdfGroup(this, groupPath);
			}
			if (object != null) {
				throw new HdfException(groupPath + " is not a group");
			}
			format().createGroup(name, new Group(format(), parentPath));
			return new HdfGroup(this, groupPath);
		} catch (HdfException e) {
			throw e;
		} catch (Exception e) {
			throw new HdfException("Unable to get group " + groupPath, e);
		}
	}

	/**
	 * @param datasetPath the absolute path of a dataset
	 * @return the dataset, or null when the file holds no dataset at the path
	 * @throws HdfException when the file cannot be read
	 */
	public HdfDataset getDataset(String datasetPath) throws HdfException {
		try {
			return format().get(datasetPath) instanceof Dataset dataset ? new HdfDataset(this, dataset.getFullName()) : null;
		} catch (HdfException e) {
			throw e;
		} catch (Exception e) {
			throw new HdfException("Unable to get dataset " + datasetPath, e);
		}
	}

	/**
	 * Finds or makes a two-dimensional dataset of 32-bit integers, such as time offsets or grid
	 * indices.
	 *
	 * @param name the dataset's name
	 * @param rows the number of rows
	 * @param columns the number of columns
	 * @param parent the group that holds it
	 * @return the dataset, or null when it cannot be made; the failure is logged
	 */
	public HdfDataset createDataset(String name, long rows, long columns, HdfGroup parent) {
		try {
			return ensureDataset(name, new long[] {rows, columns}, parent, Datatype.CLASS_INTEGER, null);
		} catch (HdfException e) {
			logger.log(Level.SEVERE, e, e::getMessage);
			return null;
		}
	}

	/**
	 * Finds or makes a two-dimensional dataset of 32-bit floats stored in chunks of rows, such as
	 * coordinates.
	 *
	 * @param name the dataset's name
	 * @param rows the number of rows
	 * @param columns the number of columns
	 * @param parent the group that holds it
	 * @param chunkRows the number of rows in each stored chunk
	 * @return the dataset, or null when it cannot be made; the failure is logged
	 */
	public HdfDataset createDataset(String name, long rows, long columns, HdfGroup parent, long chunkRows) {
		try {
			return createSeries(name, rows, columns, parent, chunkRows);
		} catch (HdfException e) {
			logger.log(Level.SEVERE, e, e::getMessage);
			return null;
		}
	}

	/**
	 * Finds or makes a series: a dataset of 32-bit floats with one row for each time step and one
	 * column for each cell, stored in chunks of rows so that a batch of steps is written at once.
	 *
	 * @param name the dataset's name
	 * @param steps the number of rows
	 * @param cells the number of columns
	 * @param parent the group that holds it
	 * @param chunkRows the number of rows in each stored chunk
	 * @return the dataset
	 * @throws HdfException when the dataset cannot be read or made
	 */
	public HdfDataset createSeries(String name, long steps, long cells, HdfGroup parent, long chunkRows) throws HdfException {
		return ensureDataset(name, new long[] {steps, cells}, parent, Datatype.CLASS_FLOAT, new long[] {Math.min(chunkRows, steps), cells});
	}

	/**
	 * Returns the dataset at the path when it has the asked size, and otherwise makes it anew, so an
	 * existing dataset keeps its values and attributes only while its shape still fits.
	 */
	private HdfDataset ensureDataset(String name, long[] dims, HdfGroup parent, int typeClass, long[] chunks) throws HdfException {
		String datasetPath = childPath(parent.getPath(), name);
		try {
			HObject existing = format().get(datasetPath);
			if (existing instanceof Dataset dataset && Arrays.equals(dataset.getDims(), dims)) {
				return new HdfDataset(this, datasetPath);
			}
			if (existing != null) {
				format().delete(existing);
			}
			Datatype type = new H5Datatype(typeClass, 4, Datatype.NATIVE, Datatype.NATIVE);
			H5ScalarDS.create(name, new Group(format(), parent.getPath()), type, dims, null, chunks, 0, null);
			return new HdfDataset(this, datasetPath);
		} catch (HdfException e) {
			throw e;
		} catch (Exception e) {
			throw new HdfException("Unable to create dataset " + datasetPath, e);
		}
	}

	/**
	 * Removes a group or dataset, with all it holds; nothing happens when there is none.
	 *
	 * @param name the object's name
	 * @param parent the group that holds it
	 * @throws HdfException when the file cannot be changed
	 */
	public void deleteObject(String name, HdfGroup parent) throws HdfException {
		String objectPath = childPath(parent.getPath(), name);
		try {
			HObject object = format().get(objectPath);
			if (object != null) {
				format().delete(object);
			}
		} catch (HdfException e) {
			throw e;
		} catch (Exception e) {
			throw new HdfException("Unable to delete " + objectPath, e);
		}
	}

	/**
	 * Closes the file. A later operation opens it again with what it holds.
	 */
	public void close() {
		execute(() -> {
			if (file != null) {
				try {
					file.close();
				} finally {
					file = null;
				}
			}
			return true;
		});
	}

	/** @return the path of the file */
	String getPath() {
		return path;
	}

	/** @return the path of a child of a group */
	static String childPath(String parent, String name) {
		return parent.endsWith("/") ? parent + name : parent + "/" + name;
	}
}
