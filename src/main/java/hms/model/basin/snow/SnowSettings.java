package hms.model.basin.snow;

/** SKELETON */
public interface SnowSettings  {

}
