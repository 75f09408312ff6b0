package hms.model.forecast;

import hms.model.basin.Basin;

/**
 * Holds a zone configuration of the basin model while a forecast alternative uses it for one
 * method category. Disposed when the alternative changes or releases the configuration.
 */
class LinkHandle {

    private Basin zones;
    private ForecastAlternative alternative;

    /**
     * @param zones the zone configuration
     * @param alternative the alternative that uses it
     */
    LinkHandle(Basin zones, ForecastAlternative alternative) {
        this.zones = zones;
        this.alternative = alternative;
    }

    /**
     * Lets go of the configuration and the alternative; a second call does nothing.
     */
    void dispose() {
        zones = null;
        alternative = null;
    }
}
