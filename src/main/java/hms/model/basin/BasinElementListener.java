package hms.model.basin;

import hms.model.ElementListener;
import hms.model.basin.diverter.AreaType;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.diverter.SedimentMethod;

import java.util.List;

/**
 * Listens to one basin element. It registers with the element on construction; every callback
 * does nothing, so a subclass overrides only the ones it uses.
 */
public class BasinElementListener extends ElementListener {

    /**
     * Registers with an element.
     *
     * @param element the element to listen to
     */
    public BasinElementListener(BasinElement element) {
        super(element);
    }

    /**
     * @return the element listened to, or null once detached
     */
    public BasinElement getParentElement() {
        return (BasinElement) getOwner();
    }

    /**
     * @return true when the element listened to is a computation point
     */
    public boolean isComputationPoint() {
        BasinElement element = getParentElement();
        return element != null && element.isComputationPoint();
    }

    /**
     * Leaves the element.
     */
    public void detachFromElement() {
        detach();
    }

    /**
     * Leaves the element.
     */
    public void dispose() {
        detach();
    }

    /** Called when the element was renamed; does nothing here. */
    public void nameChanged(String oldName, String newName) {
    }

    /** Called when the description changed; does nothing here. */
    public void descriptionChanged(String newDescription) {
    }

    /** Called when the downstream link changed; does nothing here. */
    public void downstreamChanged(Link link) {
    }

    /** Called when the inflow links changed; does nothing here. */
    public void linksChanged(List<Link> links) {
    }

    /** Called when a link changed; does nothing here. */
    public void linkChanged(Link link) {
    }

    /** Called when a flag changed; does nothing here. */
    public void flagChanged(boolean value) {
    }

    /** Called when the state changed; does nothing here. */
    public void stateChanged(boolean value) {
    }

    /** Called when the mode changed; does nothing here. */
    public void modeChanged(boolean value) {
    }

    /** Called when the flow gage changed; does nothing here. */
    public void flowGageChanged(String name) {
    }

    /** Called when the stage gage changed; does nothing here. */
    public void stageGageChanged(String name) {
    }

    /** Called when the element was switched on or off; does nothing here. */
    public void onActiveChanged(boolean value) {
    }

    /** Called when a diversion's flow type changed; does nothing here. */
    public void flowTypeChanged(DiversionType type) {
    }

    /** Called when a diversion's area type changed; does nothing here. */
    public void areaTypeChanged(AreaType type) {
    }

    /** Called when a diversion's sediment type changed; does nothing here. */
    public void sedimentTypeChanged(SedimentMethod type) {
    }
}
