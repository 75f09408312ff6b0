package hms.model.basin.erosion;

/** TODO */
public class BuildUpWashOffModel extends ErosionModel { }
