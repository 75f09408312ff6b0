package hms.gui.basin;

import hms.model.basin.reservoir.BaseRoute;
import hms.model.basin.reservoir.RouteListener;

/**
 * Follows a reservoir's routing method for the options panel: a change of the method or of its
 * observed gages selects them again.
 */
class OptionsReservoirListener extends RouteListener {

    /** The panel updated; null once disposed. */
    private ElementOptionsPanel panel;

    /**
     * @param source unused
     * @param panel  the panel updated
     * @param route  the reservoir's routing method
     */
    OptionsReservoirListener(ElementOptionsPanel source, ElementOptionsPanel panel, BaseRoute route) {
        super(route);
        this.panel = panel;
    }

    /**
     * Stops listening and lets go of the panel.
     */
    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void routeChanged(BaseRoute changed) {
        if (panel != null) {
            panel.selectReservoirInflow(false);
            panel.selectStorage(false);
            panel.selectPool(false);
        }
    }

    @Override
    public void outflowGageChanged(String name) {
        routeChanged(null);
    }
}
