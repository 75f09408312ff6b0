package hms.model.basin;

import hms.ParameterValue;

/**
 * Listens to a source; every callback does nothing, so a subclass overrides only the ones it uses.
 */
public class SourceAdapter extends BasinElementListener {

    /**
     * @param source the source to listen to
     */
    public SourceAdapter(SourceElement source) {
        super(source);
    }

    /** Called when the discharge changed; does nothing here. */
    public void dischargeChanged(ParameterValue discharge) {
    }
}
