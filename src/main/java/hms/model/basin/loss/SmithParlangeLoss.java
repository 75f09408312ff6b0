package hms.model.basin.loss;

import hms.model.basin.Subbasin;

/**
 * The Smith Parlange loss method: infiltration through a wetting front in a soil described by its
 * residual, saturated and initial water contents, bubbling pressure, pore size distribution and
 * saturated conductivity, the conductivity adjusted for the temperature of a gage.
 */
public class SmithParlangeLoss extends app.model.basin.loss.BasinElement implements app.model.basin.loss.AccountState {
    /**
     * @param subbasin the subbasin, or null for a template
     */
    public SmithParlangeLoss(Subbasin subbasin) {
        super(subbasin);
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public SmithParlangeLoss(SmithParlangeLoss source, Subbasin subbasin) {
        super(source, subbasin);
    }

    @Override
    public app.model.basin.loss.LossMethod getLossMethod() {
        return app.model.basin.loss.LossMethod.SMITH_PARLANGE;
    }
}
