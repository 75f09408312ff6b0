package hms.model.basin.erosion;

/** TODO */
public enum BasinType implements hms.model.CategoryType { NONE, MUSKINGUM, LINEAR_RESERVOIR, FISCHER, SWAT, UNSPECIFIED; public hms.model.ElementType getElementType() { return hms.model.ElementType.CHANNEL_ROUTE; } }
