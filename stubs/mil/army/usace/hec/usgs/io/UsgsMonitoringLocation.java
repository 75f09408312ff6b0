/*
 * Stand-in (stubs/) for the USGS water-data client library: a USGS monitoring location (gage
 * site), known by its agency-prefixed identifier such as "USGS-01646500".
 */
package mil.army.usace.hec.usgs.io;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * A monitoring location. Two locations are equal when their identifiers are, whatever else is
 * known about them, so a location made from an identifier alone finds the records of that site.
 */
public final class UsgsMonitoringLocation {

    /** A bare site number, which the service files under the agency prefix "USGS-". */
    private static final Pattern SITE_NUMBER = Pattern.compile("\\d+");

    private final String monitoringLocationId;
    private final String name;
    private final double latitude;
    private final double longitude;
    private final List<UsgsTimeZoneCode> timeZones;

    private UsgsMonitoringLocation(String monitoringLocationId, String name, double latitude,
                                   double longitude, List<UsgsTimeZoneCode> timeZones) {
        this.monitoringLocationId = monitoringLocationId;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeZones = List.copyOf(timeZones);
    }

    /**
     * Makes a location from its identifier. A bare site number such as "01646500" gets the
     * "USGS-" agency prefix, so both spellings name the same location. Name, position and time
     * zones are not known from the identifier alone.
     *
     * @param monitoringLocationId the identifier, with or without agency prefix
     * @return the location
     */
    public static UsgsMonitoringLocation from(String monitoringLocationId) {
        String id = Objects.requireNonNull(monitoringLocationId, "monitoringLocationId").trim();
        if (SITE_NUMBER.matcher(id).matches()) {
            id = "USGS-" + id;
        }
        return new UsgsMonitoringLocation(id, null, Double.NaN, Double.NaN, List.of());
    }

    /**
     * Makes a location as the service describes it.
     *
     * @param monitoringLocationId the identifier, with or without agency prefix
     * @param name the site name, or null when not known
     * @param latitude the latitude in decimal degrees, or NaN
     * @param longitude the longitude in decimal degrees, or NaN
     * @param timeZones the time zones the location reports, standard first
     * @return the location
     */
    static UsgsMonitoringLocation of(String monitoringLocationId, String name, double latitude, double longitude,
                                     List<UsgsTimeZoneCode> timeZones) {
        return new UsgsMonitoringLocation(from(monitoringLocationId).monitoringLocationId, name, latitude,
                longitude, timeZones);
    }

    /**
     * @return the agency-prefixed identifier, for example "USGS-01646500"
     */
    public String getMonitoringLocationId() {
        return monitoringLocationId;
    }

    /**
     * @return the site name, or the identifier when the name is not known
     */
    public String getName() {
        return name != null ? name : monitoringLocationId;
    }

    /**
     * @return the latitude in decimal degrees, or NaN when not known
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @return the longitude in decimal degrees, or NaN when not known
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * @return the time zones the location reports, standard first; empty when not known
     */
    public List<UsgsTimeZoneCode> getTimeZones() {
        return timeZones;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UsgsMonitoringLocation location
                && monitoringLocationId.equals(location.monitoringLocationId);
    }

    @Override
    public int hashCode() {
        return monitoringLocationId.hashCode();
    }

    @Override
    public String toString() {
        return monitoringLocationId;
    }
}
