package hms.model.basin.canopy;

/** SKELETON */
public class GriddedCanopyElement extends EvapotranspirationElement {

}
