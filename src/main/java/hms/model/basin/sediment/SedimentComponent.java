package hms.model.basin.sediment;

import hms.model.basin.erosion.ComponentType;

/**
 * The sediment settings of an element that sediment settles in: the method its grains' fall
 * velocity is computed with.
 */
public interface SedimentComponent {

    /**
     * @return the fall velocity method
     */
    ComponentType getType();

    /**
     * @param type the fall velocity method
     */
    void setType(ComponentType type);
}
