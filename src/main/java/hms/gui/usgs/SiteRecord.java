package hms.gui.usgs;

import hec.io.TimeSeriesContainer;

/**
 * Holds the first and the latest written {@link TimeSeriesContainer} for a single site during an import run.
 */
class SiteRecord
{
    /**
     * Both containers stay null until a write succeeds. A null importedContainer tells
     * finalizeSite that no data was written.
     */
    final GageSite site;
    /**
     * First container written for this site.
     */
    TimeSeriesContainer importedContainer;
    /**
     * Most recent container written for this site.
     */
    TimeSeriesContainer finalContainer;
    SiteRecord(GageSite site)
    {
        this.site = site;
    }
}
