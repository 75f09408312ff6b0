package hms.model.basin.erosion;

/** TODO */
public class SedimentRatioListener { public SedimentRatioListener(SdrBasinSediment model) { } }
