package hms.model.basin.snow;

/** SKELETON */
public class GriddedEnergyBudget extends SnowElement {

}
