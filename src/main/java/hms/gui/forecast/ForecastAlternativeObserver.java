package hms.gui.forecast;

import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.NoOpListener;
import hms.model.forecast.ParameterAdjustment;

/**
 * Listens to the forecast alternative for an ElementPanel: a new zone
 * configuration rebuilds the zone rows, a changed zone adjustment updates its
 * cell and the elements that inherit it, and a changed or removed element
 * override updates the element's row.
 */
class ForecastAlternativeObserver extends NoOpListener {

    final ElementPanel owner;
    final ElementPanel controller;

    ForecastAlternativeObserver(ElementPanel owner, ElementPanel controller, ForecastAlternative alternative) {
        super(alternative);
        this.owner = owner;
        this.controller = controller;
    }

    /** The loss rate zone configuration changed. */
    @Override
    public void setSource(String name) {
        controller.lossZonesChanged();
    }

    /** The transform zone configuration changed. */
    @Override
    public void setTarget(String name) {
        controller.transformZonesChanged();
    }

    /** The baseflow zone configuration changed. */
    @Override
    public void setStatus(String name) {
        controller.baseflowZonesChanged();
    }

    /** The routing zone configuration changed. */
    @Override
    public void setMode(String name) {
        controller.routeZonesChanged();
    }

    /** The snow zone configuration changed. */
    @Override
    public void setLabel(String name) {
        controller.snowZonesChanged();
    }

    /** A zone adjustment was added; its label names the zone. */
    @Override
    public void setPrimary(ParameterAdjustment adjustment) {
        controller.scheduleAdjustmentRefresh(adjustment.getLabel(), adjustment.getParameter());
    }

    /** The value of a zone adjustment changed. */
    @Override
    public void setMinimum(ParameterAdjustment adjustment) {
        controller.scheduleAdjustmentRefresh(adjustment.getLabel(), adjustment.getParameter());
    }

    /** A zone adjustment was removed. */
    @Override
    public void setMaximum(ParameterAdjustment adjustment) {
        controller.scheduleAdjustmentRefresh(adjustment.getLabel(), adjustment.getParameter());
    }

    /** An element override was added; its label names the element. */
    @Override
    public void setDefault(ParameterAdjustment adjustment) {
        controller.onValueChanged(adjustment.getLabel(), adjustment.getParameter());
    }

    /** The value of an element override changed. */
    @Override
    public void setScale(ParameterAdjustment adjustment) {
        controller.onValueChanged(adjustment.getLabel(), adjustment.getParameter());
    }

    /** An element override was removed. */
    @Override
    public void setThreshold(ParameterAdjustment adjustment) {
        controller.onAdjustmentRemoved(adjustment.getLabel(), adjustment.getParameter());
    }
}
