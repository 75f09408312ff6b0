package hms.model.basin.sediment;

/**
 * The sediment settings of an element with a cohesive bed, which the cohesive editor edits.
 */
public interface CohesiveSediment extends CohesiveModel {
}
