package hms.model.basin.erosion;

/** TODO */
public class ErosionSegment { }
