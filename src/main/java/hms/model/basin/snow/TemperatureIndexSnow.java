package hms.model.basin.snow;

/** SKELETON */
public class TemperatureIndexSnow extends SnowElement {

}
