/*
 * Lists the HDF datasets of mesh geometry by their stored names, and gives each a datatype code
 * and a size in bytes per value. The constructor fixes these values, and the three getters only
 * read them.
 */
package hms.mesh.hdf;

/**
 * Names, datatype codes and sizes in bytes of the geometry datasets to be read
 */
public enum GeometryDataset {
  
    /**
     * The coordinate, travel-length and polyline-point entries declare 8 bytes per value, and
     * every other entry declares 4.
     */
    CELLS_CENTER_COORDINATE("Cells Center Coordinate", 1, 8),
    CELLS_FACE_ORIENTATION_INFO("Cells Face and Orientation Info", 0, 4),
    CELLS_FACE_ORIENTATION_VALUES("Cells Face and Orientation Values", 0, 4),
    CELLS_NODE_INDEXES("Cells FacePoint Indexes", 0, 4),
    CELLS_SURFACE_AREA("Cells Surface Area", 1, 4),
    CELLS_VOLUME_ELEVATION_INFO("Cells Volume Elevation Info", 0, 4),
    CELLS_VOLUME_ELEVATION_VALUES("Cells Volume Elevation Values", 1, 4),
    NODES_CELL_INFO("FacePoints Cell Info", 0, 4),
    NODES_CELL_INDEX_VALUES("FacePoints Cell Index Values", 0, 4),
    NODES_COORDINATE("FacePoints Coordinate", 1, 8),
    NODES_FACE_ORIENTATION_INFO("FacePoints Face and Orientation Info", 0, 4),
    NODES_FACE_ORIENTATION_VALUES("FacePoints Face and Orientation Values", 0, 4),
    FACES_AREA_ELEVATION_INFO("Faces Area Elevation Info", 0, 4),
    FACES_AREA_ELEVATION_VALUES("Faces Area Elevation Values", 1, 4),
    FACES_NODE_INDEXES("Faces FacePoint Indexes", 0, 4),
    FACES_NORMAL_VECTOR_LENGTH("Faces NormalUnitVector and Length", 1, 4),
    CELLS_TRAVEL_LENGTH("Cells Travel Length", 1, 8),
    POLYLINE_INFO("Polyline Info", 0, 4),
    POLYLINE_PARTS("Polyline Parts", 0, 4),
    POLYLINE_POINTS("Polyline Points", 1, 8),
    /**
     * The lone semicolon closes the constant list, which is why the trailing comma after the last
     * entry is allowed.
     */
    ;
  
    /**
     * These are assigned only in the constructor, and no method changes them afterwards.
     */
    private String _datasetName;
    private int _datatype;
    private int _typeNumberBytes;
    
    private GeometryDataset(String datasetName, int datatype, int typeNumberBytes){
        _datasetName = datasetName;
        _datatype = datatype;
        _typeNumberBytes = typeNumberBytes;
    }

    public String getDatasetName() {
        return _datasetName;
    }

    public int getDatatype() {
        return _datatype;
    }

    public int getTypeNumberBytes() {
        return _typeNumberBytes;
    }
}
