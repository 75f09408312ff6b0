/*
 * Base class for observers of an ErosionModel. Construction registers it with the model, detach
 * unregisters it, and the three callbacks do nothing unless a subclass overrides them.
 */
package hms.model.basin.erosion;

import hms.ParameterValue;

import java.util.logging.Logger;

public class ErosionListener {
    private static final Logger logger = Logger.getLogger(ErosionListener.class.getName());
    protected ErosionModel model;

    public ErosionListener(ErosionModel model) {
        this.model = model;
        this.model.addListener(this);
    }

    /**
     * A second call finds model null and only sets it to null again.
     */
    public void detach() {
        if (model != null) {
            model.removeListener(this);
        }
        model = null;
    }

    public void onReset() { }

    public void onValueChanged(ParameterValue parameter) { }

    public void onValueUpdated(ParameterValue parameter) { }
}
