package hms.model.basin.erosion;

/**
 * Listens to a reach's sediment data: its transport, cohesive, fall velocity and hindered settling
 * methods. It registers on construction. The editors name the same events in two ways; each first
 * name hands on to the second, and every callback does nothing, so a subclass overrides the one it
 * uses.
 */
public class FallVelocityModelListener extends SedimentModelListener {

    private ElementSedimentData model;

    /**
     * @param model the sediment data to listen to
     */
    public FallVelocityModelListener(ElementSedimentData model) {
        this.model = model;
        model.addListener(this);
    }

    @Override
    public void detach() {
        if (model != null) {
            model.removeListener(this);
            model = null;
        }
    }

    /** Stops listening; see detach. */
    public void refresh() {
        detach();
    }

    /** Stops listening; see detach. */
    public void release() {
        detach();
    }

    /** Stops listening; see detach. */
    public void unregister() {
        detach();
    }

    /** @param data the new transport method */
    public void onErosionChanged(SedimentTransport data) {
        sedimentChanged(data);
    }

    /** @param data the new transport method */
    public void sedimentChanged(SedimentTransport data) {
    }

    /** @param data the new cohesive method */
    public void onCohesiveChanged(SedimentTransport data) {
        onSourceChanged(data);
    }

    /** @param data the new cohesive method */
    public void onSourceChanged(SedimentTransport data) {
    }

    /** @param type the new fall velocity method */
    public void onFallVelocityChanged(ComponentType type) {
    }

    /** @param velocity the new hindered settling */
    public void onWastingChanged(SettlingVelocityBase velocity) {
        onMethodChanged(velocity);
    }

    /** @param velocity the new hindered settling */
    public void onMethodChanged(SettlingVelocityBase velocity) {
    }
}
