/*
 * Lists the HDF attribute names read for mesh data, and gives each a datatype code and a size in
 * bytes. The enum has package access.
 */
package hms.mesh.hdf;

/**
 * Names, datatype codes and sizes in bytes of the attributes to be read
 */
enum HdfAttributeName {
    
    NAME("Name", 3, 32),
    TWO_D_AREA_NAME("SA-2D", 3, 32),
    TYPE("Type", 3, 32),
    /**
     * LENGTH, with code 1 and 4 bytes, differs from the other three, which share code 3 and 32
     * bytes.
     */
    LENGTH("Length", 1, 4);

 
    private String _datasetName;
    private int _datatype;
    private int _typeNumberBytes;
    
    private HdfAttributeName(String datasetName, int datatype, int typeNumberBytes){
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
