package hms.hdf;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.object.Attribute;
import hdf.object.Dataset;
import hdf.object.Datatype;
import hdf.object.h5.H5Datatype;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A two-dimensional dataset of an {@link HdfFile}, known by its path, with its string attributes.
 * Whole datasets move through the HDF5 object library; rows of a series are read and written
 * as hyperslabs, so a batch of steps does not rewrite the whole series. Like the file, it is used
 * inside {@link #execute(Callable)}.
 */
public class HdfDataset {

	private final HdfFile file;
	private final String path;

	/**
	 * @param file the file that holds the dataset
	 * @param path the absolute path of the dataset
	 */
	HdfDataset(HdfFile file, String path) {
		this.file = file;
		this.path = path;
	}

	/** @return the dataset's name in its group */
	public String getName() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** @return the absolute path of the dataset */
	public String getPath() {
		return path;
	}

	/**
	 * Runs a task on the dataset under the HDF lock, as {@link HdfFile#execute(Callable)} does.
	 *
	 * @param task the reads and writes
	 * @return what the task returns, or null when it fails
	 */
	public <T> T execute(Callable<T> task) {
		return file.execute(task);
	}

	/**
	 * @return true when the dataset has at least one attribute
	 * @throws HdfException when the dataset cannot be read
	 */
	public boolean hasAttributes() throws HdfException {
		return !attributes().isEmpty();
	}

	/**
	 * @param name the attribute's name
	 * @return the attribute's value as text, or null when the dataset has no such attribute
	 * @throws HdfException when the dataset cannot be read
	 */
	public String getAttribute(String name) throws HdfException {
		for (Attribute attribute : attributes()) {
			if (attribute.getName().equals(name)) {
				Object value = attribute.getValue();
				return value != null && value.getClass().isArray() && Array.getLength(value) > 0 ? String.valueOf(Array.get(value, 0)) : null;
			}
		}
		return null;
	}

	/**
	 * Writes a string attribute, replacing one of the same name.
	 *
	 * @param name the attribute's name
	 * @param value its text
	 * @return true once written
	 * @throws HdfException when the dataset cannot be changed
	 */
	public boolean setAttribute(String name, String value) throws HdfException {
		// A fixed-length string keeps room for the ending zero byte.
		Datatype type = new H5Datatype(Datatype.CLASS_STRING, value.getBytes(StandardCharsets.UTF_8).length + 1, Datatype.NATIVE, Datatype.NATIVE);
		Attribute attribute = new Attribute(name, type, new long[] {1});
		attribute.setValue(new String[] {value});
		try {
			Dataset object = dataset();
			for (Attribute old : attributes()) {
				if (old.getName().equals(name)) {
					object.removeMetadata(old);
					break;
				}
			}
			object.getFileFormat().writeAttribute(object, attribute, false);
			return true;
		} catch (HdfException e) {
			throw e;
		} catch (Exception e) {
			throw new HdfException("Unable to write attribute " + name + " of " + path, e);
		}
	}

	/**
	 * Writes all values of the dataset.
	 *
	 * @param values the values, row after row
	 * @return true once written
	 * @throws HdfException when the dataset cannot be written
	 */
	public boolean writeInts(int[] values) throws HdfException {
		return writeAll(values);
	}

	/**
	 * Writes all values of the dataset, stored as 32-bit floats.
	 *
	 * @param values the values, row after row
	 * @return true once written
	 * @throws HdfException when the dataset cannot be written
	 */
	public boolean writeFloats(double[] values) throws HdfException {
		float[] floats = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			floats[i] = (float) values[i];
		}
		return writeAll(floats);
	}

	/**
	 * @return all values of the dataset as integers, row after row
	 * @throws HdfException when the dataset cannot be read
	 */
	public int[] readInts() throws HdfException {
		try {
			Object values = dataset().read();
			if (values instanceof int[] ints) {
				return ints;
			}
			int[] ints = new int[Array.getLength(values)];
			for (int i = 0; i < ints.length; i++) {
				ints[i] = ((Number) Array.get(values, i)).intValue();
			}
			return ints;
		} catch (HdfException e) {
			throw e;
		} catch (Exception e) {
			throw new HdfException("Unable to read " + path, e);
		}
	}

	/**
	 * Writes consecutive rows of a series.
	 *
	 * @param fromRow the first row to write
	 * @param toRow the last row to write
	 * @param name the dataset's name, for messages
	 * @param rows the values of each row, one row for each of fromRow to toRow
	 * @throws HdfException when the rows cannot be written
	 */
	public void writeRange(long fromRow, long toRow, String name, float[][] rows) throws HdfException {
		long count = toRow - fromRow + 1;
		long columns = columns(name);
		float[] values = new float[(int) (count * columns)];
		for (int i = 0; i < count; i++) {
			System.arraycopy(rows[i], 0, values, (int) (i * columns), rows[i].length);
		}
		transferRows(fromRow, count, columns, values, true, name);
	}

	/**
	 * @param row the row to read
	 * @param name the dataset's name, for messages
	 * @return the values of one row of a series
	 * @throws HdfException when the row cannot be read
	 */
	public float[] readRow(long row, String name) throws HdfException {
		return readRange(row, row, name);
	}

	/**
	 * @param fromRow the first row to read
	 * @param toRow the last row to read
	 * @param name the dataset's name, for messages
	 * @return the values of the rows of a series, row after row
	 * @throws HdfException when the rows cannot be read
	 */
	public float[] readRange(long fromRow, long toRow, String name) throws HdfException {
		long count = toRow - fromRow + 1;
		long columns = columns(name);
		float[] values = new float[(int) (count * columns)];
		transferRows(fromRow, count, columns, values, false, name);
		return values;
	}

	/** @return the number of columns of each row, 1 for a dataset of one dimension */
	private long columns(String name) throws HdfException {
		try {
			long[] dims = dataset().getDims();
			return dims.length > 1 ? dims[1] : 1;
		} catch (RuntimeException e) {
			throw new HdfException("Unable to read the size of " + name, e);
		}
	}

	/**
	 * Reads or writes whole rows through a hyperslab of the stored dataset.
	 */
	private void transferRows(long fromRow, long count, long columns, float[] values, boolean write, String name) throws HdfException {
		try {
			long id = H5.H5Dopen(file.format().open(), path, HDF5Constants.H5P_DEFAULT);
			try {
				long space = H5.H5Dget_space(id);
				try {
					int rank = H5.H5Sget_simple_extent_ndims(space);
					long[] start = rank > 1 ? new long[] {fromRow, 0} : new long[] {fromRow};
					long[] size = rank > 1 ? new long[] {count, columns} : new long[] {count};
					H5.H5Sselect_hyperslab(space, HDF5Constants.H5S_SELECT_SET, start, null, size, null);
					long memory = H5.H5Screate_simple(1, new long[] {values.length}, null);
					try {
						if (write) {
							H5.H5Dwrite_float(id, HDF5Constants.H5T_NATIVE_FLOAT, memory, space, HDF5Constants.H5P_DEFAULT, values);
						} else {
							H5.H5Dread_float(id, HDF5Constants.H5T_NATIVE_FLOAT, memory, space, HDF5Constants.H5P_DEFAULT, values);
						}
					} finally {
						H5.H5Sclose(memory);
					}
				} finally {
					H5.H5Sclose(space);
				}
			} finally {
				H5.H5Dclose(id);
			}
		} catch (HdfException e) {
			throw e;
		} catch (Exception e) {
			throw new HdfException("Unable to " + (write ? "write" : "read") + " rows " + fromRow + " to " + (fromRow + count - 1) + " of " + name, e);
		}
	}

	/** Writes all values through the HDF5 object library. */
	private boolean writeAll(Object values) throws HdfException {
		try {
			dataset().write(values);
			return true;
		} catch (HdfException e) {
			throw e;
		} catch (Exception e) {
			throw new HdfException("Unable to write " + path, e);
		}
	}

	/** @return the attributes of the dataset */
	private List<Attribute> attributes() throws HdfException {
		try {
			return dataset().getMetadata();
		} catch (HdfException e) {
			throw e;
		} catch (Exception e) {
			throw new HdfException("Unable to read the attributes of " + path, e);
		}
	}

	/** @return the dataset as the HDF5 object library sees it */
	private Dataset dataset() throws HdfException {
		try {
			if (file.format().get(path) instanceof Dataset dataset) {
				return dataset;
			}
		} catch (HdfException e) {
			throw e;
		} catch (Exception e) {
			throw new HdfException("Unable to open " + path, e);
		}
		throw new HdfException("No dataset " + path);
	}
}
