package hms.model.basin.snow;

/** SKELETON */
public class EnergyBudgetSnow extends SnowElement {

}
