package hms.model.basin.canopy;

/** SKELETON */
public class DynamicCanopyElement extends EvapotranspirationElement {

}
