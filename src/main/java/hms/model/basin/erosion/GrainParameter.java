package hms.model.basin.erosion;

/** TODO */
public interface GrainParameter { }
