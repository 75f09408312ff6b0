package hms.model.basin.baseflow;

import hms.TriState;
import hms.model.basin.Subbasin;

/**
 * A baseflow method built of groundwater layers, as the linear reservoir is: the view that the
 * element editor and listeners take of it. Layers are numbered from 1.
 */
public interface BaseflowElement {

    /**
     * @return the subbasin the baseflow belongs to
     */
    Subbasin getSubbasin();

    /**
     * @return the number of layers
     */
    int getNumberOfLayers();

    /**
     * @param index the layer's number, from 1
     * @return the layer, or null when there is no such layer
     */
    BaseflowLayer getLayer(int index);

    /**
     * Adds a layer at the end when there are fewer layers than the count.
     *
     * @param count the number of layers wanted
     */
    void addLayer(int count);

    /**
     * Removes the last layer when there are more layers than the count.
     *
     * @param count the number of layers wanted
     */
    void removeLayer(int count);

    /**
     * @return true when the initial flows are given per unit of subbasin area
     */
    boolean isFlowPerArea();

    /**
     * @param mode YES to give the initial flows per unit area, NO to give them as flows
     */
    void setInitialMethod(TriState mode);
}
