package hms.model.basin.erosion;

/**
 * The Fischer method of routing a reach's sediment, whose grain coefficients are the travel time
 * and dispersion coefficient of each sediment class.
 */
public class GrainCoefficients extends FractionTransportModel {

    /**
     * @param settings the reach's sediment settings
     */
    public GrainCoefficients(ReachSedimentSettings settings) {
        super(settings);
    }

    @Override
    public SedimentRoutingMethod getType() {
        return SedimentRoutingMethod.FISCHER;
    }
}
