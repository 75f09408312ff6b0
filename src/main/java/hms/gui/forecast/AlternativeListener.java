package hms.gui.forecast;

import hms.model.ElementType;
import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.NoOpListener;

/**
 * Listens to the forecast alternative for the ForecastAlternativeDialog. Choosing a zone
 * configuration for a kind of method adds the missing panels of that kind, and
 * clearing it removes them; a new DSS file changes the title, which shows its
 * folder.
 */
class AlternativeListener extends NoOpListener {

    final ForecastAlternativeDialog owner;
    final ForecastAlternativeDialog controller;

    AlternativeListener(ForecastAlternativeDialog owner, ForecastAlternativeDialog controller, ForecastAlternative alternative) {
        super(alternative);
        this.owner = owner;
        this.controller = controller;
    }

    /**
     * Stops listening.
     */
    void dispose() {
        detach();
    }

    private static boolean isEmpty(String name) {
        return name == null || name.isEmpty();
    }

    /** The loss rate zone configuration changed. */
    @Override
    public void setSource(String name) {
        if (isEmpty(name)) {
            controller.removeLossPanels();
        } else {
            controller.addLossPanels();
        }
    }

    /** The transform zone configuration changed. */
    @Override
    public void setTarget(String name) {
        if (isEmpty(name)) {
            controller.removeTransformPanels();
        } else {
            controller.addTransformPanels();
        }
    }

    /** The baseflow zone configuration changed. */
    @Override
    public void setStatus(String name) {
        if (isEmpty(name)) {
            controller.removeBaseflowPanels();
        } else {
            controller.addBaseflowPanels();
        }
    }

    /** The routing zone configuration changed. */
    @Override
    public void setMode(String name) {
        if (isEmpty(name)) {
            controller.removeRoutePanels();
        } else {
            controller.addRoutePanels();
        }
    }

    /** The snow zone configuration changed. */
    @Override
    public void setLabel(String name) {
        if (isEmpty(name)) {
            controller.removeSnowPanels();
        } else {
            controller.addSnowPanels();
        }
    }

    /** The DSS file changed, and with it the folder the title shows. */
    @Override
    public void setPath(String value) {
        controller.updateTitle();
    }

    /** No element of the type can be adjusted any longer. */
    @Override
    public void setSpecification(ElementType type) {
        controller.removeType(type);
    }
}
