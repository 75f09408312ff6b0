package hms.model.basin.canopy;

/** SKELETON */
public class SimpleCanopyElement extends EvapotranspirationElement {

}
