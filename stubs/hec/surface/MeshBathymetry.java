/*
 * Stand-in for the outside mesh library's bathymetry holder: the elevation tables of the cells and
 * faces of a two-dimensional flow area, as read from and written to the mesh file.
 */
package hec.surface;

/**
 * The elevation-volume tables of the cells and the elevation-area tables of the faces of a mesh.
 * Each info row holds the start index and the count of that item's rows in the values table.
 */
public class MeshBathymetry
{
    /** The flow area the tables belong to; the program never reads it back. */
    private String name;

    /** The unit system the tables were read in; never read back. */
    private int originalUnitSystem;

    /** Start index and count of each cell's rows. */
    private int[][] cellVolumeElevationInfo;

    /** The elevation-volume rows of all cells. */
    private double[][] cellVolumeElevationValues;

    /** Start index and count of each face's rows. */
    private int[][] faceAreaElevationInfo;

    /** The elevation-area rows of all faces. */
    private double[][] faceAreaElevationValues;

    /**
     * @param name the name of the flow area the tables belong to
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @param originalUnitSystem the unit system the tables were read in
     */
    public void setOriginalUnitSystem(int originalUnitSystem)
    {
        this.originalUnitSystem = originalUnitSystem;
    }

    /**
     * @return start index and count of each cell's rows in the cell values table
     */
    public int[][] getCellVolumeElevationInfo()
    {
        return cellVolumeElevationInfo;
    }

    /**
     * @param cellVolumeElevationInfo start index and count of each cell's rows
     */
    public void setCellVolumeElevationInfo(int[][] cellVolumeElevationInfo)
    {
        this.cellVolumeElevationInfo = cellVolumeElevationInfo;
    }

    /**
     * @return the elevation-volume rows of all cells
     */
    public double[][] getCellVolumeElevationValues()
    {
        return cellVolumeElevationValues;
    }

    /**
     * @param cellVolumeElevationValues the elevation-volume rows of all cells
     */
    public void setCellVolumeElevationValues(double[][] cellVolumeElevationValues)
    {
        this.cellVolumeElevationValues = cellVolumeElevationValues;
    }

    /**
     * @return start index and count of each face's rows in the face values table
     */
    public int[][] getFaceAreaElevationInfo()
    {
        return faceAreaElevationInfo;
    }

    /**
     * @param faceAreaElevationInfo start index and count of each face's rows
     */
    public void setFaceAreaElevationInfo(int[][] faceAreaElevationInfo)
    {
        this.faceAreaElevationInfo = faceAreaElevationInfo;
    }

    /**
     * @return the elevation-area rows of all faces
     */
    public double[][] getFaceAreaElevationValues()
    {
        return faceAreaElevationValues;
    }

    /**
     * @param faceAreaElevationValues the elevation-area rows of all faces
     */
    public void setFaceAreaElevationValues(double[][] faceAreaElevationValues)
    {
        this.faceAreaElevationValues = faceAreaElevationValues;
    }
}
