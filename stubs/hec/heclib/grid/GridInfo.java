/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * the description of a grid record (cells, projection, times, units, statistics).
 */
package hec.heclib.grid;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;

import java.util.Date;
import java.util.Objects;

/**
 * Describes a grid: its lower-left cell (in whole cells from the projection's origin), number
 * of cells, square cell size, spatial reference (well-known text), the period it covers, its
 * units and data type, and the maximum, minimum and mean of its data.
 */
public class GridInfo {

    /** The lower-left cell column, in cells from the projection's origin. */
    private int lowerLeftCellX;

    /** The lower-left cell row, in cells from the projection's origin. */
    private int lowerLeftCellY;

    /** Columns. */
    private int numberOfCellsX;

    /** Rows. */
    private int numberOfCellsY;

    /** The width and height of a cell. */
    private float cellSize;

    /** The spatial reference as well-known text. */
    private String spatialReferenceSystem = "";

    /** The start of the period covered. */
    private HecTime startTime = new HecTime();

    /** The end of the period covered. */
    private HecTime endTime = new HecTime();

    /** The units of the data. */
    private String dataUnits = "";

    /** The data type. */
    private DssDataType dataType = DssDataType.INVAL;

    /** The largest defined value. */
    private float maxValue = -Float.MAX_VALUE;

    /** The smallest defined value. */
    private float minValue = -Float.MAX_VALUE;

    /** The mean of the defined values. */
    private float meanValue = -Float.MAX_VALUE;

    /**
     * An empty description.
     */
    public GridInfo() {
    }

    /**
     * A copy of another description.
     *
     * @param other the description to copy
     */
    public GridInfo(GridInfo other) {
        lowerLeftCellX = other.lowerLeftCellX;
        lowerLeftCellY = other.lowerLeftCellY;
        numberOfCellsX = other.numberOfCellsX;
        numberOfCellsY = other.numberOfCellsY;
        cellSize = other.cellSize;
        spatialReferenceSystem = other.spatialReferenceSystem;
        startTime = new HecTime(other.startTime);
        endTime = new HecTime(other.endTime);
        dataUnits = other.dataUnits;
        dataType = other.dataType;
        maxValue = other.maxValue;
        minValue = other.minValue;
        meanValue = other.meanValue;
    }

    /**
     * Sets the cells.
     *
     * @param lowerLeftCellX the lower-left column, in cells from the origin
     * @param lowerLeftCellY the lower-left row, in cells from the origin
     * @param numberOfCellsX columns
     * @param numberOfCellsY rows
     * @param cellSize the width and height of a cell
     */
    public void setCellInfo(int lowerLeftCellX, int lowerLeftCellY, int numberOfCellsX,
            int numberOfCellsY, float cellSize) {
        this.lowerLeftCellX = lowerLeftCellX;
        this.lowerLeftCellY = lowerLeftCellY;
        this.numberOfCellsX = numberOfCellsX;
        this.numberOfCellsY = numberOfCellsY;
        this.cellSize = cellSize;
    }

    /**
     * The lower-left cell column.
     *
     * @return the column, in cells from the origin
     */
    public int getLowerLeftCellX() {
        return lowerLeftCellX;
    }

    /**
     * The lower-left cell row.
     *
     * @return the row, in cells from the origin
     */
    public int getLowerLeftCellY() {
        return lowerLeftCellY;
    }

    /**
     * The number of columns.
     *
     * @return the columns
     */
    public int getNumberOfCellsX() {
        return numberOfCellsX;
    }

    /**
     * The number of rows.
     *
     * @return the rows
     */
    public int getNumberOfCellsY() {
        return numberOfCellsY;
    }

    /**
     * The width and height of a cell.
     *
     * @return the cell size
     */
    public float getCellSize() {
        return cellSize;
    }

    /**
     * Sets the spatial reference.
     *
     * @param wkt the well-known text
     */
    public void setSpatialReference(String wkt) {
        spatialReferenceSystem = wkt == null ? "" : wkt;
    }

    /**
     * The spatial reference.
     *
     * @return the well-known text, empty when none is known
     */
    public String getSpatialReferenceSystem() {
        return spatialReferenceSystem;
    }

    /**
     * Sets the period covered, from dates whose UTC wall clock gives the times.
     *
     * @param start the start
     * @param end the end
     */
    public void setGridTimes(Date start, Date end) {
        startTime = new HecTime(start, 0);
        endTime = new HecTime(end, 0);
    }

    /**
     * The start of the period covered.
     *
     * @return the time as "05MAR2024, 13:00", empty when not set
     */
    public String getStartTime() {
        return startTime.toString();
    }

    /**
     * The end of the period covered.
     *
     * @return the time as "05MAR2024, 14:00", empty when not set
     */
    public String getEndTime() {
        return endTime.toString();
    }

    /**
     * Sets the units of the data.
     *
     * @param units the units
     */
    public void setDataUnits(String units) {
        dataUnits = units == null ? "" : units;
    }

    /**
     * The units of the data.
     *
     * @return the units
     */
    public String getDataUnits() {
        return dataUnits;
    }

    /**
     * Sets the data type.
     *
     * @param type the type
     */
    public void setDataType(DssDataType type) {
        dataType = type == null ? DssDataType.INVAL : type;
    }

    /**
     * The data type.
     *
     * @return the type
     */
    public DssDataType getDataType() {
        return dataType;
    }

    /**
     * The largest defined value of the data.
     *
     * @return the maximum, {@code -Float.MAX_VALUE} when there is none
     */
    public float getMaxValue() {
        return maxValue;
    }

    /**
     * The smallest defined value of the data.
     *
     * @return the minimum, {@code -Float.MAX_VALUE} when there is none
     */
    public float getMinValue() {
        return minValue;
    }

    /**
     * The mean of the defined values of the data.
     *
     * @return the mean, {@code -Float.MAX_VALUE} when there is none
     */
    public float getMeanValue() {
        return meanValue;
    }

    /**
     * Computes the maximum, minimum and mean from data; missing values don't count.
     *
     * @param data the cell values
     */
    void computeStatistics(float[] data) {
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        double sum = 0;
        int count = 0;
        for (float v : data) {
            if (v != -Float.MAX_VALUE && !Float.isNaN(v)) {
                max = Math.max(max, v);
                min = Math.min(min, v);
                sum += v;
                count++;
            }
        }
        maxValue = count == 0 ? -Float.MAX_VALUE : max;
        minValue = count == 0 ? -Float.MAX_VALUE : min;
        meanValue = count == 0 ? -Float.MAX_VALUE : (float) (sum / count);
    }

    /**
     * The period's start and end as minutes since 01JAN1970, {@code Long.MIN_VALUE} when not
     * set; for storing.
     */
    long[] times() {
        return new long[] {
            startTime.isDefined() ? startTime.getMinutes() : Long.MIN_VALUE,
            endTime.isDefined() ? endTime.getMinutes() : Long.MIN_VALUE};
    }

    /**
     * Restores the statistics and period when reading a stored record.
     */
    void restore(float max, float min, float mean, long start, long end) {
        maxValue = max;
        minValue = min;
        meanValue = mean;
        startTime = start == Long.MIN_VALUE ? new HecTime() : new HecTime(new Date(start * 60_000L), 0);
        endTime = end == Long.MIN_VALUE ? new HecTime() : new HecTime(new Date(end * 60_000L), 0);
    }

    /**
     * Two descriptions are equal when they are of the same class and all their fields are.
     *
     * @param o the other object
     * @return true when equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        GridInfo g = (GridInfo) o;
        return lowerLeftCellX == g.lowerLeftCellX && lowerLeftCellY == g.lowerLeftCellY
                && numberOfCellsX == g.numberOfCellsX && numberOfCellsY == g.numberOfCellsY
                && Float.compare(cellSize, g.cellSize) == 0
                && spatialReferenceSystem.equals(g.spatialReferenceSystem)
                && startTime.equalTo(g.startTime) && endTime.equalTo(g.endTime)
                && dataUnits.equals(g.dataUnits) && dataType == g.dataType
                && Float.compare(maxValue, g.maxValue) == 0 && Float.compare(minValue, g.minValue) == 0
                && Float.compare(meanValue, g.meanValue) == 0;
    }

    /**
     * Consistent with {@link #equals(Object)}.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        return Objects.hash(lowerLeftCellX, lowerLeftCellY, numberOfCellsX, numberOfCellsY, cellSize,
                spatialReferenceSystem, startTime.getMinutes(), endTime.getMinutes(), dataUnits, dataType);
    }
}
