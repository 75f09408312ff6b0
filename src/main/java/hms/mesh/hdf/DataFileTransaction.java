package hms.mesh.hdf;

import hms.mesh.MeshModel;
import hms.util.FileOperations;
import hms.util.FileUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Supports writing the mesh and data arrays to the file using a transactional model. The
 * {@link #rewrite} method works on a working copy of the file and replaces the original file
 * with it once the entries and the index have been written.
 */
public abstract class DataFileTransaction {
    /**
     * Shared by every instance; used only to log working-copy deletions that fail.
     */
    private final static Logger logger = Logger.getLogger(DataFileTransaction.class.getName());

    private String fileName;
    private String subbasinName;
    private int columnIndex;
    private String columnName;
    private boolean enabled;
    private String projection;
    private int units;

    /**
     * When reached through DataFileTransactionBuilder.build(), file and subbasin names are already
     * non-blank.
     */
    public DataFileTransaction(DataFileTransactionBuilder builder) {
        this.fileName = builder.fileName;
        this.subbasinName = builder.subbasinName;
        this.columnName = builder.columnName;
        this.columnIndex = builder.columnIndex;
        this.enabled = builder.enabled;
        this.projection = builder.projection;
        this.units = builder.units;
    }

    public static DataFileTransactionBuilder newBuilder() {
        return new DataFileTransactionBuilder();
    }

    /**
     * Write the meshes as the entries in the file.
     */
    public abstract void writeEntries(Map<String, MeshModel> meshesByPath) throws IOException;

    /**
     * Prepare the file for the transaction.
     */
    public abstract void prepare() throws IOException;

    /**
     * Write the index entry.
     */
    public abstract void writeIndex(Map<String, MeshModel> modelsByGroup) throws IOException;

    /**
     * Remove the index entries, so that {@link #writeIndex} writes them afresh.
     */
    public abstract void finish() throws IOException;

    /**
     * Rewrite the data file with the given meshes, using a working copy of the file.
     */
    public final void rewrite(Map<String, MeshModel> transformsByPath)
            throws IOException {

        // The working copy sits beside the data file with ".tmp" appended, so "basin.hdf" becomes
        // "basin.hdf.tmp" in the same directory.
        Path hdfPath = Paths.get(getFileName());
        Path workingCopy = hdfPath.resolveSibling(hdfPath.getFileName() + ".tmp");
        // The finally block always calls FileOperations.end(), including when an exception is
        // thrown, so begin and end stay paired.
        FileOperations.begin();
		try {

			// Remove any prior working copy so it can be refreshed from the latest data file
			deleteWorkingCopy(workingCopy);

			// Check for existing file to transform.
			if (Files.exists(hdfPath)) {
				// Copy file and remove the working copy if the copy fails
				try {
					// When no data file exists yet, nothing is copied and the steps below write a
					// fresh working copy. REPLACE_EXISTING covers a prior copy that could not be
					// deleted above.
					Files.copy(hdfPath, workingCopy, StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException ex) {
					deleteWorkingCopy(workingCopy);
					throw new IOException(
							"Unable to create a working copy of " + getFileName() + " for a transactional rewrite", ex);
				}
			}

			// Write the working copy; remove it if any write fails.
			DataFileTransaction newTransaction = DataFileTransaction.newBuilder()
					.withFileName(workingCopy.toString())
					.withSubbasinName(getSubbasinName())
					.withColumnName(getColumnName())
					.withColumnIndex(getColumnIndex())
					.projection(getCoordinateSystem())
					.units(getUnitSystem())
					.build();
			// These steps target only the working copy, so the data file is untouched until the
			// replace below. On any write failure the partial copy is deleted and the same
			// exception rethrown.
			try {
				newTransaction.prepare();
				newTransaction.finish();
				newTransaction.writeEntries(transformsByPath);
				newTransaction.writeIndex(transformsByPath);
			} catch (IOException ex) {
				deleteWorkingCopy(workingCopy);
				throw ex;
			}

			// Replace the data file with the working copy.
			FileUtils.replace(workingCopy, hdfPath);
		} finally {
			FileOperations.end();
		}
    }

    /**
     * A missing file is not an error. A failed delete is logged and swallowed, so cleanup never
     * replaces the exception that led to it.
     */
    private static void deleteWorkingCopy(Path workingCopy) {
        try {
            Files.deleteIfExists(workingCopy);
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Unable to delete working copy: " + workingCopy, ex);
        }
    }

    protected String getFileName() {
        return fileName;
    }

    /**
     * @return the data file; see {@link #getFileName()}
     */
    protected String getFilePath() {
        return fileName;
    }

    /**
     * @return the coordinate reference system of the meshes, as WKT
     */
    protected String getCoordinateSystem() {
        return projection;
    }

    /**
     * @return the unit system of the meshes: 1 for US customary, 2 for SI
     */
    protected int getUnitSystem() {
        return units;
    }

    protected String getSubbasinName() {
        return subbasinName;
    }

    protected int getColumnIndex() {
        return columnIndex;
    }

    protected String getColumnName() {
        return columnName;
    }
}
