package hms.model.basin.snow;

/** SKELETON */
public class GriddedTemperatureIndexElement extends SnowElement {

}
