package hms.model.basin.erosion;

/** TODO */
public enum FireFactorType { UNSPECIFIED, USER_SPECIFIED, PAK_LEE; }
