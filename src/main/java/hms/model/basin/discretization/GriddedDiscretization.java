package hms.model.basin.discretization;

/**
 * A discretization of a subbasin into the cells of a regular grid, kept in the basin's own cell
 * file, where the reader links each gridded subbasin again.
 */
public class GriddedDiscretization extends FileSpecifiedDiscretization {

    /**
     * @param filePath the cell file
     */
    GriddedDiscretization(String filePath) {
        super(filePath);
    }

    /**
     * @param path the cell file
     * @return the discretization of the file
     */
    public static GriddedDiscretization fromPath(String path) {
        return new GriddedDiscretization(path);
    }

    @Override
    public ElementType getType() {
        return ElementType.STRUCTURED;
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
