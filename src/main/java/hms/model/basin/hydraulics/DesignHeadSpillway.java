package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * A spillway whose coefficient follows its design head, as the basin report names it;
 * {@link Bridge} is the spillway.
 */
public interface DesignHeadSpillway {

    /** @return the design head */
    ParameterValue getDesignHead();

    /** @return the apron elevation */
    ParameterValue getApronElevation();

    /** @return the apron width */
    ParameterValue getApronWidth();

    /** @return the depth of the approach channel below the crest */
    ParameterValue getApproachDepth();

    /** @return the head lost in the approach channel */
    ParameterValue getApproachLoss();

    /** @return the number of abutments */
    ParameterValue getAbutmentCount();

    /** @return the kind of abutments */
    AbutmentType getAbutmentType();
}
