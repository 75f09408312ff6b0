package hms.grid;

/**
 * Builds a {@link GridGeometry}. Callers name the same values in several ways (a cell count of
 * the x axis is {@code cols}, {@code columns} or {@code setNx}); each name sets the one value.
 */
public class GridGeometryBuilder {

    double originX;
    double originY;
    double cellWidth;
    double cellHeight;
    int cols;
    int rows;
    String projection = "";

    /** @param value x of the corner the grid starts from @return this builder */
    public GridGeometryBuilder originX(double value) {
        this.originX = value;
        return this;
    }

    /** @param value y of the corner the grid starts from @return this builder */
    public GridGeometryBuilder originY(double value) {
        this.originY = value;
        return this;
    }

    /** @param value the signed width of a cell @return this builder */
    public GridGeometryBuilder cellWidth(double value) {
        this.cellWidth = value;
        return this;
    }

    /** @param value the signed height of a cell @return this builder */
    public GridGeometryBuilder cellHeight(double value) {
        this.cellHeight = value;
        return this;
    }

    /** @param value the number of columns @return this builder */
    public GridGeometryBuilder cols(int value) {
        this.cols = value;
        return this;
    }

    /** @param value the number of rows @return this builder */
    public GridGeometryBuilder rows(int value) {
        this.rows = value;
        return this;
    }

    /** @param wkt the coordinate system as well-known text @return this builder */
    public GridGeometryBuilder projection(String wkt) {
        this.projection = wkt;
        return this;
    }

    /** @param value the number of columns, as {@link #cols(int)} @return this builder */
    public GridGeometryBuilder columns(int value) {
        return cols(value);
    }

    /** @param wkt the coordinate system, as {@link #projection(String)} @return this builder */
    public GridGeometryBuilder spatialRef(String wkt) {
        return projection(wkt);
    }

    /** @param wkt the coordinate system, as {@link #projection(String)} @return this builder */
    public GridGeometryBuilder spatialReference(String wkt) {
        return projection(wkt);
    }

    /** @param value x of the start corner, as {@link #originX(double)} @return this builder */
    public GridGeometryBuilder setOriginX(double value) {
        return originX(value);
    }

    /** @param value y of the start corner, as {@link #originY(double)} @return this builder */
    public GridGeometryBuilder setOriginY(double value) {
        return originY(value);
    }

    /** @param value the cell width, as {@link #cellWidth(double)} @return this builder */
    public GridGeometryBuilder setDx(double value) {
        return cellWidth(value);
    }

    /** @param value the cell height, as {@link #cellHeight(double)} @return this builder */
    public GridGeometryBuilder setDy(double value) {
        return cellHeight(value);
    }

    /** @param value the number of columns, as {@link #cols(int)} @return this builder */
    public GridGeometryBuilder setNx(int value) {
        return cols(value);
    }

    /** @param value the number of rows, as {@link #rows(int)} @return this builder */
    public GridGeometryBuilder setNy(int value) {
        return rows(value);
    }

    /** @param wkt the coordinate system, as {@link #projection(String)} @return this builder */
    public GridGeometryBuilder setWkt(String wkt) {
        return projection(wkt);
    }

    /**
     * @return the grid
     */
    public GridGeometry build() {
        return new GridGeometry(this);
    }
}
