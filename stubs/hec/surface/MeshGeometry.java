/*
 * Stand-in for the outside mesh library's geometry holder: the cells, face points and faces of a
 * two-dimensional flow area mesh, as read from and written to the mesh file.
 */
package hec.surface;

/**
 * The geometry of a flow area mesh. Info tables hold, per item, the start index and the count of
 * that item's rows in the matching values table.
 */
public class MeshGeometry
{
    /** The name of the flow area the mesh belongs to. */
    private String name;

    /** The unit system the mesh was read in. */
    private int originalUnitSystem;

    /** The number of cells of nonzero area. */
    private int numberInternalCells;

    /** The largest number of face points around one cell. */
    private int maxNumberNodesPerCell;

    /** The x and y of each cell centre. */
    private double[][] cellCoordinates;

    /** The surface area of each cell. */
    private double[] cellAreas;

    /** Start index and count of each cell's rows in the cell face values. */
    private int[][] cellFaceOrientationInfo;

    /** The face index and orientation rows of all cells. */
    private int[][] cellFaceOrientationValues;

    /** The face point indexes around each cell. */
    private int[][] cellNodeIndices;

    /** The travel length of each cell, or null when the file has none. */
    private double[] cellTravelLength;

    /** Start index and count of each face point's entries in the node cell values. */
    private int[][] nodeCellInfo;

    /** The cell indexes around all face points. */
    private int[] nodeCellValues;

    /** The x and y of each face point. */
    private double[][] nodeCoordinates;

    /** Start index and count of each face point's rows in the node face values. */
    private int[][] nodeFaceOrientationInfo;

    /** The face index and orientation rows of all face points. */
    private int[][] nodeFaceOrientationValues;

    /** The two face points of each face. */
    private int[][] faceNodeIndices;

    /** The unit normal of each face. */
    private double[][] faceNormalVector;

    /** The length of each face. */
    private double[] faceVectorLength;

    /**
     * @return the name of the flow area the mesh belongs to
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name the name of the flow area the mesh belongs to
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the unit system the mesh was read in
     */
    public int getOriginalUnitSystem()
    {
        return originalUnitSystem;
    }

    /**
     * @param originalUnitSystem the unit system the mesh was read in
     */
    public void setOriginalUnitSystem(int originalUnitSystem)
    {
        this.originalUnitSystem = originalUnitSystem;
    }

    /**
     * @return the number of cells of nonzero area
     */
    public int getNumberInternalCells()
    {
        return numberInternalCells;
    }

    /**
     * @param numberInternalCells the number of cells of nonzero area
     */
    public void setNumberInternalCells(int numberInternalCells)
    {
        this.numberInternalCells = numberInternalCells;
    }

    /**
     * @return the largest number of face points around one cell
     */
    public int getMaxNumberNodesPerCell()
    {
        return maxNumberNodesPerCell;
    }

    /**
     * @param maxNumberNodesPerCell the largest number of face points around one cell
     */
    public void setMaxNumberNodesPerCell(int maxNumberNodesPerCell)
    {
        this.maxNumberNodesPerCell = maxNumberNodesPerCell;
    }

    /**
     * @return the x and y of each cell centre
     */
    public double[][] getCellCoordinates()
    {
        return cellCoordinates;
    }

    /**
     * @param cellCoordinates the x and y of each cell centre
     */
    public void setCellCoordinates(double[][] cellCoordinates)
    {
        this.cellCoordinates = cellCoordinates;
    }

    /**
     * @return the surface area of each cell
     */
    public double[] getCellAreas()
    {
        return cellAreas;
    }

    /**
     * @param cellAreas the surface area of each cell
     */
    public void setCellAreas(double[] cellAreas)
    {
        this.cellAreas = cellAreas;
    }

    /**
     * @return start and count of each cell's rows in the cell face values
     */
    public int[][] getCellFaceOrientationInfo()
    {
        return cellFaceOrientationInfo;
    }

    /**
     * @param cellFaceOrientationInfo start and count of each cell's rows in the cell face values
     */
    public void setCellFaceOrientationInfo(int[][] cellFaceOrientationInfo)
    {
        this.cellFaceOrientationInfo = cellFaceOrientationInfo;
    }

    /**
     * @return the face index and orientation rows of all cells
     */
    public int[][] getCellFaceOrientationValues()
    {
        return cellFaceOrientationValues;
    }

    /**
     * @param cellFaceOrientationValues the face index and orientation rows of all cells
     */
    public void setCellFaceOrientationValues(int[][] cellFaceOrientationValues)
    {
        this.cellFaceOrientationValues = cellFaceOrientationValues;
    }

    /**
     * @return the face point indexes around each cell
     */
    public int[][] getCellNodeIndices()
    {
        return cellNodeIndices;
    }

    /**
     * @param cellNodeIndices the face point indexes around each cell
     */
    public void setCellNodeIndices(int[][] cellNodeIndices)
    {
        this.cellNodeIndices = cellNodeIndices;
    }

    /**
     * @return the travel length of each cell, or null when the file has none
     */
    public double[] getCellTravelLength()
    {
        return cellTravelLength;
    }

    /**
     * @param cellTravelLength the travel length of each cell, or null when the file has none
     */
    public void setCellTravelLength(double[] cellTravelLength)
    {
        this.cellTravelLength = cellTravelLength;
    }

    /**
     * @return start and count of each face point's node cell values
     */
    public int[][] getNodeCellInfo()
    {
        return nodeCellInfo;
    }

    /**
     * @param nodeCellInfo start and count of each face point's node cell values
     */
    public void setNodeCellInfo(int[][] nodeCellInfo)
    {
        this.nodeCellInfo = nodeCellInfo;
    }

    /**
     * @return the cell indexes around all face points
     */
    public int[] getNodeCellValues()
    {
        return nodeCellValues;
    }

    /**
     * @param nodeCellValues the cell indexes around all face points
     */
    public void setNodeCellValues(int[] nodeCellValues)
    {
        this.nodeCellValues = nodeCellValues;
    }

    /**
     * @return the x and y of each face point
     */
    public double[][] getNodeCoordinates()
    {
        return nodeCoordinates;
    }

    /**
     * @param nodeCoordinates the x and y of each face point
     */
    public void setNodeCoordinates(double[][] nodeCoordinates)
    {
        this.nodeCoordinates = nodeCoordinates;
    }

    /**
     * @return start and count of each face point's node face values
     */
    public int[][] getNodeFaceOrientationInfo()
    {
        return nodeFaceOrientationInfo;
    }

    /**
     * @param nodeFaceOrientationInfo start and count of each face point's node face values
     */
    public void setNodeFaceOrientationInfo(int[][] nodeFaceOrientationInfo)
    {
        this.nodeFaceOrientationInfo = nodeFaceOrientationInfo;
    }

    /**
     * @return the face index and orientation rows of all face points
     */
    public int[][] getNodeFaceOrientationValues()
    {
        return nodeFaceOrientationValues;
    }

    /**
     * @param nodeFaceOrientationValues the face index and orientation rows of all face points
     */
    public void setNodeFaceOrientationValues(int[][] nodeFaceOrientationValues)
    {
        this.nodeFaceOrientationValues = nodeFaceOrientationValues;
    }

    /**
     * @return the two face points of each face
     */
    public int[][] getFaceNodeIndices()
    {
        return faceNodeIndices;
    }

    /**
     * @param faceNodeIndices the two face points of each face
     */
    public void setFaceNodeIndices(int[][] faceNodeIndices)
    {
        this.faceNodeIndices = faceNodeIndices;
    }

    /**
     * @return the unit normal of each face
     */
    public double[][] getFaceNormalVector()
    {
        return faceNormalVector;
    }

    /**
     * @param faceNormalVector the unit normal of each face
     */
    public void setFaceNormalVector(double[][] faceNormalVector)
    {
        this.faceNormalVector = faceNormalVector;
    }

    /**
     * @return the length of each face
     */
    public double[] getFaceVectorLength()
    {
        return faceVectorLength;
    }

    /**
     * @param faceVectorLength the length of each face
     */
    public void setFaceVectorLength(double[] faceVectorLength)
    {
        this.faceVectorLength = faceVectorLength;
    }

    /**
     * Returns the number of faces of the mesh, counted from the face point pairs.
     *
     * @return the number of faces, 0 when no faces are set
     */
    public int getNumberFaces()
    {
        return faceNodeIndices == null ? 0 : faceNodeIndices.length;
    }
}
