package hms.model.basin.routing;

/**
 * A routing method whose channel comes from a hydraulic model's HDF5 file. No routing method of
 * the program reads one yet; the basin report names the file of any that does.
 */
public interface HdfRouting {

    /** @return the path of the HDF5 file */
    String getHdfFileName();
}
