package hms.gui.usgs;

import hms.util.DateTimes;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;

import mil.army.usace.hec.usgs.io.UsgsMonitoringLocation;
import mil.army.usace.hec.usgs.io.UsgsTimeSeriesMetadata;

/**
 * Each gage record represents the availabe data for 1 gage
 * location.  The data available for a location is the
 * monitoring location itself, and the first and last dates
 * for which data is available.
 */
class GageRecord
{
    /**
     * Only the four-argument constructor makes a record valid. Records from empty() stay invalid
     * and have all other fields null.
     */
    private boolean valid;
    private UsgsMonitoringLocation location;
    private UsgsTimeSeriesMetadata metadata;
    private ZonedDateTime startTime;
    private ZonedDateTime endTime;


    /**
     * Create a new record for a gage where complete data was available
     * @param location the monitoring location
     * @param metadata the monitoring location metadata
     * @param startTime the first date for which data is available
     * @param endTime the last date for which data is available
     */
    GageRecord(UsgsMonitoringLocation location,
               UsgsTimeSeriesMetadata metadata,
               ZonedDateTime startTime,
               ZonedDateTime endTime)
    {
        // Valid whatever the arguments are; none of them is checked for null here.
        this.valid = true;
        this.location = location;
        this.metadata = metadata;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Create an invalid record. This could be because the lookup garnered no
     * result, or for any other reason.
     */
    private GageRecord()
    {
        this.valid = false;
    }

    /**
     * Create an empty record.
     * @return the empty record
     */
    static GageRecord empty()
    {
        return new GageRecord();
    }

    /**
     * @return true if the record is valid, false otherwise
     */
    final boolean isValid()
    {
        return this.valid;
    }

    /**
     * @return true if a monitoring location is present, false otherwise
     */
    final boolean hasLocation()
    {
        return this.location != null;
    }

    /**
     * @return the monitoring location
     */
    final UsgsMonitoringLocation getLocation()
    {
        return this.location;
    }

    /**
     * @return the monitoring location metadata
     */
    final UsgsTimeSeriesMetadata getMetadata()
    {
        return this.metadata;
    }

    /**
     * @return the site id
     */
    final String getSiteId()
    {
        // A record without a location yields empty strings, so its cells show blank.
        return this.location != null ? this.location.getMonitoringLocationId() : "";
    }

    /**
     * @return the site name
     */
    final String getSiteName()
    {
        return this.location != null ? this.location.getName() : "";
    }

    /**
     * @return the start time text
     */
    final String getStartText()
    {
        // A missing time gives an empty string instead of a formatted date.
        return this.startTime != null ? formatDateTime(this.startTime) : "";
    }

    /**
     * @return the end time text
     */
    final String getEndText()
    {
        return this.endTime != null ? formatDateTime(this.endTime) : "";
    }

    /**
     * Convert a date time to a string as date and time separated by a comma
     * @param dateTime time to convert
     * @return the formatted text
     */
    private static String formatDateTime(ZonedDateTime dateTime)
    {
        // Drops the zone without converting it, so date and hour:minute are the wall-clock time in
        // the zone the value already carries.
        final LocalDateTime localDateTime = dateTime.toLocalDateTime();
        return DateTimes.formatDateTimeLocal(localDateTime)
                + ", "
                + DateTimes.formatHourMinute(localDateTime);
    }

    /**
     * Set the validity of the record.
     * @param valid true if the record is valid, false otherwise
     */
    void setValid(boolean valid)
    {
        // A record without a location can never become valid, whatever the argument is.
        this.valid = hasLocation() && valid;
    }
}
