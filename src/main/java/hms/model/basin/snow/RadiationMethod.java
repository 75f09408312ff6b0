package hms.model.basin.snow;

/** SKELETON */
public class RadiationMethod extends SnowElement {

}
