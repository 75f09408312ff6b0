package hms.model.basin.erosion;

/** TODO */
public class MusleErosionModel extends ErosionModel { }
