package hms.model.met.band;

/** SKELETON */
public class SnowController  {

}
