package hms.gui.usgs;

import java.util.List;

import mil.army.usace.hec.usgs.io.UsgsTimeZoneCode;

/**
 * Sites imported by one request to the USGS service; they share the time zone that their times
 * are written in.
 */
final class SiteBatch
{
    /** The sites, at most a handful, so one request stays small. */
    final List<GageSite> sites;
    /** The zone whose clock the imported times are written on. */
    final UsgsTimeZoneCode zone;

    /**
     * @param sites the sites of the batch
     * @param zone the zone their times are written in
     */
    SiteBatch(List<GageSite> sites, UsgsTimeZoneCode zone)
    {
        this.sites = sites;
        this.zone = zone;
    }
}
