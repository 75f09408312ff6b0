package hms.gui.usgs;

import java.time.LocalDateTime;
import java.util.List;

import mil.army.usace.hec.usgs.io.UsgsParameter;
import mil.army.usace.hec.usgs.io.UsgsService;

/**
 * What an import of USGS gage data asks for: the gages chosen in the query frame, the data
 * service and parameter, the time window and the API key.
 */
interface ImportParameters
{
    /**
     * @return the gages to import, in the order of the import table's rows
     */
    List<GageRecord> getEntries();

    /**
     * @return the service whose values are imported
     */
    UsgsService getService();

    /**
     * @return the parameter whose values are imported
     */
    UsgsParameter getParameter();

    /**
     * @return the first time imported, on the clock of the zone chosen for a site
     */
    LocalDateTime getStart();

    /**
     * @return the last time imported, on the clock of the zone chosen for a site
     */
    LocalDateTime getEnd();

    /**
     * @return the key for the USGS service, or null to ask without one
     */
    String getApiKey();
}
