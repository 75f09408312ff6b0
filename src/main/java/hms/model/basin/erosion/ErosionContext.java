package hms.model.basin.erosion;

/** TODO */
public abstract class ErosionContext extends ErosionModel { }
