package hms.model.basin.erosion;

/**
 * Listens to the coefficients of a reach's Fischer sediment routing, as the reach sediment panel
 * does.
 */
public class FractionTransportModelAdapter extends GrainCoefficientListener {

    /**
     * @param model the routing to listen to
     */
    public FractionTransportModelAdapter(FractionTransportModel model) {
        super(model);
    }
}
