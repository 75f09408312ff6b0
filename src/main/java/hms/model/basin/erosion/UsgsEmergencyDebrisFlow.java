package hms.model.basin.erosion;

/** TODO */
public abstract class UsgsEmergencyDebrisFlow extends ErosionModel { }
