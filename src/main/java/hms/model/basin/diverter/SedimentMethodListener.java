package hms.model.basin.diverter;

/**
 * Listens to a diversion's sediment method; the callback does nothing here.
 */
public class SedimentMethodListener extends Attachment {

    /**
     * @param method the sediment method to listen to
     */
    public SedimentMethodListener(SedimentDiversionMethod method) {
        super(method);
    }

    /**
     * Called when the method's sediment load gage changed.
     *
     * @param name the gage's new name
     */
    public void onSedimentChanged(String name) {
    }
}
