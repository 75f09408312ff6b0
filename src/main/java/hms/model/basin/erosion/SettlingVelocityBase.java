package hms.model.basin.erosion;

/** TODO */
public abstract class SettlingVelocityBase { protected SettlingVelocityBase(hms.model.basin.BasinElement parent) { } }
