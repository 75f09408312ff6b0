package hms.model.met.evapotranspiration;

import hms.model.TimeStep;
import hms.model.basin.SubbasinCell;
import hms.model.met.MetStation;

import java.util.List;

/**
 * The evapotranspiration of one subbasin for the gridded Penman-Monteith and Priestley-Taylor
 * methods: the depth of each grid cell of the subbasin, averaged with the cells' weights. The
 * Priestley-Taylor coefficient it holds is used by the Priestley-Taylor method only.
 */
public class GriddedEvapotranspiration extends ConstantEvapotranspiration {

    /**
     * @param order order of the component
     * @param parent the station
     * @param method the method that computes the depths
     */
    public GriddedEvapotranspiration(int order, MetStation parent, EvapotranspirationMethod method) {
        super(order, parent, method);
    }

    /**
     * @param source the component to copy
     * @param parent the station of the copy
     * @param method the method of the copy
     */
    public GriddedEvapotranspiration(GriddedEvapotranspiration source, MetStation parent, EvapotranspirationMethod method) {
        super(source, parent, method);
    }

    /**
     * The Penman-Monteith method needs no coefficient.
     */
    @Override
    public int getItemCount() {
        return getEtMethod() instanceof PriestleyTaylorMethod ? super.getItemCount() : 0;
    }

    @Override
    public int computeEt(TimeStep step) {
        double total = 0.0;
        double weights = 0.0;
        List<SubbasinCell> cells = getBasinElements();
        for (SubbasinCell cell : cells) {
            double w = cell.getWeight();
            total += w * getEtMethod().computeEtValue(cell.getElement(), step);
            weights += w;
        }
        setEtForUnit(step, weights > 0.0 ? total / weights : 0.0);
        return 0;
    }
}
