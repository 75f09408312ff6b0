package hms.model.basin.diverter;

/**
 * Listens to an inflow-diversion method; the callback does nothing here.
 */
public class InflowDiverterListener extends DiverterListener {

    /**
     * @param diverter the inflow-diversion method to listen to
     */
    public InflowDiverterListener(FlowDiversionMethod diverter) {
        super(diverter);
    }

    /**
     * Called when the method's inflow-diversion table changed.
     *
     * @param name the table's new name
     */
    public void onTextChanged(String name) {
    }
}
