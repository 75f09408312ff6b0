package hms.model.basin.erosion;

import hms.ParameterValue;

/**
 * Listens to the delivery ratios of the SDR method. It registers on construction; each callback
 * does nothing, so a subclass overrides the ones it uses.
 */
public class SedimentRatioListener {

    private SdrBasinSediment model;

    /**
     * @param model the method to listen to
     */
    public SedimentRatioListener(SdrBasinSediment model) {
        this.model = model;
        model.addListener(this);
    }

    /** Stops listening; a second call does nothing. */
    public void detach() {
        if (model != null) {
            model.removeListener(this);
            model = null;
        }
    }

    /**
     * Hands a changed ratio to the callback of its class.
     *
     * @param kind the class
     * @param value a copy of the new ratio
     */
    void ratioChanged(GrainSizeGroup kind, ParameterValue value) {
        switch (kind) {
            case CLAY -> clayChanged(value);
            case SILT -> siltChanged(value);
            case SAND -> sandChanged(value);
            case GRAVEL -> gravelChanged(value);
            case COBBLE -> cobbleChanged(value);
            case BOULDER -> boulderChanged(value);
            case UNSPECIFIED -> { }
        }
    }

    /** @param value the new clay ratio */
    public void clayChanged(ParameterValue value) {
    }

    /** @param value the new silt ratio */
    public void siltChanged(ParameterValue value) {
    }

    /** @param value the new sand ratio */
    public void sandChanged(ParameterValue value) {
    }

    /** @param value the new gravel ratio */
    public void gravelChanged(ParameterValue value) {
    }

    /** @param value the new cobble ratio */
    public void cobbleChanged(ParameterValue value) {
    }

    /** @param value the new boulder ratio */
    public void boulderChanged(ParameterValue value) {
    }
}
