/*
 * Collects the settings for a mesh data file transaction and, in build, checks that a file name
 * and a subbasin name are present before creating the writer. A null or blank value for either
 * posts error 19751 or 19752 to the display list, then throws IllegalArgumentException; the file
 * name is checked first. fileName and subbasinName can each be set through either the
 * with-prefixed or the plain setter.
 */
package hms.mesh.hdf;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;

public class DataFileTransactionBuilder {
    String fileName;
    String subbasinName;
    String columnName;
    int columnIndex;
    boolean enabled;
    String projection;
    /**
     * Stays 0 unless units is called; build does not check it against 1 or 2.
     */
    int units;

    public DataFileTransactionBuilder withFileName(String value) {
        this.fileName = value;
        return this;
    }

    public DataFileTransactionBuilder withSubbasinName(String value) {
        this.subbasinName = value;
        return this;
    }

    /**
     * Same as withFileName, so a later call of either one replaces the earlier value.
     */
    public DataFileTransactionBuilder fileName(String value) {
        return withFileName(value);
    }

    public DataFileTransactionBuilder subbasinName(String value) {
        return withSubbasinName(value);
    }

    /**
     * @param value the coordinate reference system of the meshes, as WKT
     */
    public DataFileTransactionBuilder projection(String value) {
        this.projection = value;
        return this;
    }

    /**
     * @param value the unit system of the meshes: 1 for US customary, 2 for SI
     */
    public DataFileTransactionBuilder units(int value) {
        this.units = value;
        return this;
    }

    public DataFileTransactionBuilder withColumnName(String value) {
        this.columnName = value;
        return this;
    }

    public DataFileTransactionBuilder withColumnIndex(int value) {
        this.columnIndex = value;
        return this;
    }

    /**
     * isBlank treats a whitespace-only name like a missing one, so "  " fails the same way as
     * null. The column name, column index, projection and units are not checked.
     */
    public DataFileTransaction build() {
        if (fileName == null || fileName.isBlank()) {
            ErrorProcessor.notifyError(19751, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IllegalArgumentException("File name is required");
        }
        if (subbasinName == null || subbasinName.isBlank()) {
            ErrorProcessor.notifyError(19752, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IllegalArgumentException("Subbasin name is required");
        }

        // Build the object
        return new MeshHdfWriter(this);
    }
}
