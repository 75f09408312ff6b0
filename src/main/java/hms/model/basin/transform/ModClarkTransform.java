package hms.model.basin.transform;

import hms.model.Parameter;
import hms.model.basin.Subbasin;

/**
 * The modified Clark transform of a gridded subbasin: each cell's excess reaches the outlet after
 * its travel time, the time of concentration scaled by the cell's share of the longest travel
 * distance, and is routed through the linear reservoir of the storage coefficient. Cells spread
 * evenly over the travel distance give a time-area curve that grows linearly, which the method
 * takes when the subbasin gives no cells of its own.
 */
public class ModClarkTransform extends ClarkTransform {

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public ModClarkTransform(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public TransformMethod getTransformMethod() {
        return TransformMethod.MOD_CLARK;
    }

    @Override
    protected double timeArea(double t) {
        return Math.max(0.0, Math.min(1.0, t));
    }

    /**
     * @param name a parameter's name
     * @param precision the precision of the parameter
     * @return a new parameter of the method
     */
    public static Parameter<?> findParameter(String name, int precision) {
        return ClarkTransform.findParameter(name, precision);
    }
}
