package hms.model.basin.erosion;

/** TODO */
public class BasinElement { public BasinElement(String name, String key, double upper, double lower, BasinTableKind kind) { } }
