package hms.model.basin.snow;

/**
 * Hears of changes to the parameters of a snow element. It registers with the element on
 * construction.
 */
public class SnowElementListener {

    private final SnowElement element;

    /**
     * @param element the element to listen to
     */
    public SnowElementListener(SnowElement element) {
        this.element = element;
        element.addListener(this);
    }

    /**
     * Stops listening.
     */
    public void detach() {
        element.removeListener(this);
    }

    /**
     * Called when a parameter of the element changed; does nothing here.
     */
    public void onParameterChanged() { }
}
