package hms.model.basin.erosion;

import hms.model.basin.sediment.SedimentComponent;

/**
 * The sediment settings of an element, such as a reach or reservoir, with the method its grains'
 * fall velocity is computed with.
 */
public abstract class ElementSedimentSettings implements SedimentComponent {

    private final hms.model.basin.BasinElement element;
    private ComponentType type = ComponentType.UNSPECIFIED;

    /**
     * @param element the element the settings belong to
     */
    protected ElementSedimentSettings(hms.model.basin.BasinElement element) {
        this.element = element;
    }

    /** @return the element the settings belong to */
    public hms.model.basin.BasinElement getBasin() {
        return element;
    }

    @Override
    public synchronized ComponentType getType() {
        return type;
    }

    /** @return the fall velocity method; see getType */
    public ComponentType getComponentType() {
        return getType();
    }

    /**
     * Sets the fall velocity method; a change is announced through typeChanged.
     */
    @Override
    public void setType(ComponentType value) {
        synchronized (this) {
            if (type == value) {
                return;
            }
            type = value;
        }
        typeChanged(value);
    }

    /**
     * Called after the fall velocity method changed; does nothing here.
     *
     * @param value the new method
     */
    protected void typeChanged(ComponentType value) {
    }
}
