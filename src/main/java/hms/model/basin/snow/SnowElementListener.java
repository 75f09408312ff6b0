package hms.model.basin.snow;

/** SKELETON */
public class SnowElementListener  {

}
