package hms.gui.usgs;

import hms.gui.element.file.DssFileEntry;
import hms.model.data.DataStore;
import hms.model.data.gage.SeriesRecord;

import mil.army.usace.hec.usgs.io.UsgsMonitoringLocation;
import mil.army.usace.hec.usgs.io.UsgsTimeZoneCode;

/**
 * One row in the gage import table, holding both the immutable site identity fields
 * from the USGS monitoring location and the editable DSS path column.
 */
class GageSite implements DssFileEntry
{
    final UsgsMonitoringLocation monitoringLocation;

    final String siteId;

    String agency;
    String siteName;
    String parameterCode;
    String source;
    /** Time zone name, editable; defaults to UTC. */
    String timeZoneId;
    /** Name of the time-series gage for this site. */
    String siteNumber;
    /** Path to the DSS file for this site, editable. */
    String dssPath;

    final ImportDialog owner;

    GageSite(ImportDialog owner, UsgsMonitoringLocation monitoringLocation)
    {
        this.owner = owner;
        this.monitoringLocation = monitoringLocation;

        // The site ID is fixed, and importSiteRecords uses it to pick this site's records from a
        // fetched result.
        siteId = monitoringLocation.getMonitoringLocationId();
        agency = "";
        siteName = monitoringLocation.getName();
        parameterCode = "";
        source = "USGS";
        // Starts as UTC's string form, which matches the first item of the time zone combo.
        timeZoneId = UsgsTimeZoneCode.UTC.toString();
        dssPath = "";
        // The default gage name is the location ID, a space, then the service label, for example
        // "<id> Daily".
        String siteKey = buildSiteKey(owner.owner, monitoringLocation);
        assignSiteNumber(siteKey);
    }

    @Override
    public String getDssPath()
    {
        return dssPath;
    }

    @Override
    public void setDssPath(String newDssPath)
    {
        this.dssPath = newDssPath;
    }

    private void assignSiteNumber(String gageId)
    {
        this.siteNumber = gageId;
        // If a gage with this name and type already exists, its DSS path is prefilled. Otherwise
        // the path stays empty, which fails the ".dss" validation.
        applyDssPath(DataStore.getInstance()
                              .findGage(gageId, owner.location));
    }

    private void applyDssPath(SeriesRecord rec)
    {
        if (rec != null)
        {
            dssPath = rec.getRecordRef()
                         .getPath();
        }
    }

    private static String buildSiteKey(ImportParameters params, UsgsMonitoringLocation site)
    {
        return site.getMonitoringLocationId() + " " + ImportDialog.serviceLabels.get(params.getService());
    }

}
