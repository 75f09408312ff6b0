package hms.model.basin.erosion;

/** TODO */
public interface FallVelocityMethod { ComponentType RUBEY = ComponentType.RUBEY; ComponentType UNSPECIFIED = ComponentType.UNSPECIFIED; }
