/*
 * Lists the mesh parameter values stored in the HDF file by name, and gives each a datatype code
 * and a size in bytes. The enum has package access, so only classes in hms.mesh.hdf can use it.
 */
package hms.mesh.hdf;

/**
 * Names, datatype codes and sizes in bytes of the geometry parameters to be read
 */
enum GeometryParameter {
    
    /**
     * NAME is the only entry with code 3 and 32 bytes, and the only entries with 2 bytes are
     * MULTIPLE_FACE_MANNINGS_N, LOCKED and COMPOSITE_LC.
     */
    NAME("Name", 3, 32),
    MANNINGS_N("Mann", 1, 4),
    MULTIPLE_FACE_MANNINGS_N("Multiple Face Mann n", 0, 2),
    CELL_VOLUME_TOLERANCE("Cell Vol Tol", 1, 4),
    CELL_MIN_AREA_FRACTION("Cell Min Area Fraction", 1, 4),
    FACE_PROFILE_TOLERANCE("Face Profile Tol", 1, 4),
    FACE_AREA_TOLERANCE("Face Area Tol", 1, 4),
    FACE_CONVEYANCE_RATIO("Face Conv Ratio", 1, 4),
    LAMINAR_DEPTH("Laminar Depth", 1, 4),
    SPACING_DX("Spacing dx", 1, 4),
    SPACING_DY("Spacing dy", 1, 4),
    SHIFT_DX("Shift dx", 1, 4),
    SHIFT_DY("Shift dy", 1, 4),
    CELL_COUNT("Cell Count", 0, 4),
    LOCKED("Locked", 0, 2),
    COMPOSITE_LC("Composite LC", 0, 2),
    MIN_FACE_LENGTH_RATIO("Min Face Length Ratio", 1, 4),
    ;
  
    private String _datasetName;
    private int _datatype;
    private int _typeNumberBytes;
    
    private GeometryParameter(String datasetName, int datatype, int typeNumberBytes){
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
