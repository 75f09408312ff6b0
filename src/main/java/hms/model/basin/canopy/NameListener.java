package hms.model.basin.canopy;

/** SKELETON */
public class NameListener  {

}
