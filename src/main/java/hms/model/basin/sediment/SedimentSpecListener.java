package hms.model.basin.sediment;

import hms.ParameterValue;

/**
 * Listens to a basin model's sediment specification. It registers on construction; each callback
 * does nothing, so a subclass overrides the ones it uses.
 */
public class SedimentSpecListener {

    private SedimentSpec spec;

    /**
     * @param spec the specification to listen to
     */
    public SedimentSpecListener(SedimentSpec spec) {
        this.spec = spec;
        spec.addListener(this);
    }

    /** Stops listening; a second call does nothing. */
    public void detach() {
        if (spec != null) {
            spec.removeListener(this);
            spec = null;
        }
    }

    /** @param value the new specific gravity */
    public void onSpecGravityChanged(ParameterValue value) {
    }

    /** @param value the new clay unit weight */
    public void onClayWeightChanged(ParameterValue value) {
    }

    /** @param value the new silt unit weight */
    public void onSiltWeightChanged(ParameterValue value) {
    }

    /** @param value the new sand unit weight */
    public void onSandWeightChanged(ParameterValue value) {
    }
}
