package hms.model.basin.erosion;

/**
 * Listens to the parameters of the USGS emergency assessment method, which reports them as the
 * long-term method does.
 */
public class EmergencyDebrisFlowListener extends ErosionParameterListener {

    /**
     * @param model the emergency assessment method to listen to
     */
    public EmergencyDebrisFlowListener(ErosionModel model) {
        super(model);
    }
}
