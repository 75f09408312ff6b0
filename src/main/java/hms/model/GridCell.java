package hms.model;

import hms.grid.GridGeometry;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.CellIdentifier;
import hms.model.basin.identifier.Identifier;

import java.util.Objects;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * A subbasin generated from a CellIdentifier.
 * @see CellIdentifier
 *
 */
public class GridCell implements SpatialElement {

    /**
     * The grid itself is the identity of this cell. Equality, hashing, row, column and polygon all
     * come from it alone.
     */
    private final Identifier index;

    private double minValue = Double.NaN;
    private double maxValue = Double.NaN;

    /** The cell's outline in its grid's coordinate system; null for a cell known by its index alone. */
    private Geometry outline;

    public GridCell( final CellIdentifier grid ){

        index     = grid;
    }

    /**
     * A cell of a subbasin's grid as the map draws it.
     *
     * @param grid the cell's index
     * @param outline the cell's outline in its grid's coordinate system
     */
    public GridCell( final CellIdentifier grid, final Geometry outline ){

        index     = grid;
        this.outline = outline;
    }

    private GridCell(CellBuilder builder) {
        index     = builder.index;
        minValue  = builder.minValue;
        maxValue  = builder.maxValue;
    }

    public static CellBuilder builder() {
        return new CellBuilder();
    }
    
    @Override
    public ElementIdentifier getBasin(){
        return index;
    }

    @Override
    public boolean isFixed(){
        return true;
    }

    @Override
    public int[] getIndices(final GridGeometry dss){

        // Cell height may be negative, so its absolute value is used. With a width of 2 and a
        // first index of 3, the X midpoint is 3*2 + 2*0.5 = 7.
        final double resX = dss.getCellWidth();
        final double resY = Math.abs(dss.getCellHeight());

        // center of this cell in grid coordinates
        final double midpointX = resX * index.getFirstIndex()  + resX * 0.5;
        final double midpointY = resY * index.getSecondIndex() + resY * 0.5;

        final int idx = dss.indexOf( midpointX, midpointY);

        // A cell whose center falls outside the coverage yields an empty array, never an invalid
        // index.
        if( ! dss.isValidIndex(idx)){
            return new int[]{};
        }
        return new int[] {idx};
    }

    @Override
    public String getUnits(){
        return null;
    }

    @Override
    public boolean isGridBased(){
        return true;
    }

    @Override
    public double getColumn(){
        return index.getFirstIndex();
    }

    @Override
    public double getRow(){
        return index.getSecondIndex();
    }

    @Override
    public double getValue(){
        return Double.NaN;
    }

    @Override
    public double getMinValue() {
        return minValue;
    }

    @Override
    public double getMaxValue() {
        return maxValue;
    }

    /**
     * @return the cell's outline in its grid's coordinate system, or, for a cell known by its index
     *     alone, its polygon in grid index units
     */
    @Override
    public Geometry getGeometry() {
        return outline == null ? toPolygon() : outline;
    }

    @Override
    public Geometry toPolygon() {
        int col = index.getFirstIndex();
        int row = index.getSecondIndex();
        
        Coordinate[] coordinates = new Coordinate[5];
        // The ring is in grid index units, one unit per cell. The fifth point repeats the first
        // because JTS requires a closed ring.
        coordinates[0] = new Coordinate(col, row);
        coordinates[1] = new Coordinate(col, row+1);
        coordinates[2] = new Coordinate(col+1, row+1);
        coordinates[3] = new Coordinate(col+1, row);
        coordinates[4] = new Coordinate(col, row);
        
        GeometryFactory gf = new GeometryFactory();
        return gf.createPolygon(coordinates);
    }


    /**
     *
     * @param o Object instance to compare this with
     * @return  true if the specified object is equal to this cell
     */
    @Override
    public boolean equals(final Object o) {

        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        GridCell gridCell = (GridCell) o;

        // Min and max values take no part in equality.
        return index.equals(gridCell.index);
    }


    /**
     *
     * @return  a hash code based on the index
     */
    @Override
    public int hashCode() {

        return Objects.hash(index);
    }
}
