/*
 * Stand-in (stubs/) for the USGS water-data client library: a search for the time series that
 * the USGS keeps for one parameter at the monitoring locations inside a bounding box. It asks the
 * web service at the base address that UsgsValuesRequest's setting names.
 */
package mil.army.usace.hec.usgs.io;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.http.HttpClient;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * A time-series search. {@link #retrieve()} reads the time-series metadata of the box, then the
 * monitoring locations of the box for their names, positions and time zones.
 */
public final class UsgsTimeSeriesQuery {

    /** The collection that describes the time series. */
    private static final String METADATA_COLLECTION = "time-series-metadata";
    /** The collection that describes the monitoring locations. */
    private static final String LOCATION_COLLECTION = "monitoring-locations";
    /** Features asked for in one page. */
    private static final int PAGE_LIMIT = 10000;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final UsgsService service;
    private final UsgsParameter parameter;
    private final String bbox;
    private final String apiKey;

    private UsgsTimeSeriesQuery(Builder builder) {
        this.service = Objects.requireNonNull(builder.service, "service");
        this.parameter = Objects.requireNonNull(builder.parameter, "parameter");
        this.bbox = Objects.requireNonNull(builder.bbox, "bounding box");
        this.apiKey = builder.apiKey;
    }

    /**
     * @return a builder for a new search
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Sends the search. The statistic follows from the service as for values: daily series are
     * daily means, continuous series are instantaneous.
     *
     * @return the time series found, in the order the service lists them
     * @throws UncheckedIOException when the service can't be reached or answers with an error
     */
    public List<UsgsTimeSeriesMetadata> retrieve() {
        UsgsStatisticId statistic = service == UsgsService.DAILY
                ? UsgsStatisticId.MEAN
                : UsgsStatisticId.INSTANTANEOUS;
        Map<String, String> seriesQuery = new LinkedHashMap<>();
        seriesQuery.put("f", "json");
        seriesQuery.put("bbox", bbox);
        seriesQuery.put("parameter_code", parameter.code());
        seriesQuery.put("statistic_id", statistic.code());
        seriesQuery.put("limit", Integer.toString(PAGE_LIMIT));
        Map<String, String> locationQuery = new LinkedHashMap<>();
        locationQuery.put("f", "json");
        locationQuery.put("bbox", bbox);
        locationQuery.put("limit", Integer.toString(PAGE_LIMIT));
        try (HttpClient client = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build()) {
            List<JsonNode> series = features(client, UsgsValuesRequest.itemsAddress(METADATA_COLLECTION, seriesQuery));
            Map<String, UsgsMonitoringLocation> locations = new HashMap<>();
            for (JsonNode feature : features(client, UsgsValuesRequest.itemsAddress(LOCATION_COLLECTION, locationQuery))) {
                UsgsMonitoringLocation location = location(feature.path("id").asText(""), feature);
                locations.put(location.getMonitoringLocationId(), location);
            }
            List<UsgsTimeSeriesMetadata> found = new ArrayList<>();
            for (JsonNode feature : series) {
                JsonNode properties = feature.path("properties");
                String locationId = properties.path("monitoring_location_id").asText("");
                if (locationId.isEmpty()) {
                    continue;
                }
                UsgsMonitoringLocation location = locations.get(UsgsMonitoringLocation.from(locationId)
                        .getMonitoringLocationId());
                if (location == null) {
                    // A location the location search missed is still placed by the series' point.
                    location = location(locationId, feature);
                }
                UsgsStatisticId seriesStatistic = UsgsStatisticId.fromCode(properties.path("statistic_id").asText(""));
                found.add(new UsgsTimeSeriesMetadata(feature.path("id").asText(""), location,
                        UsgsParameter.fromCode(properties.path("parameter_code").asText("")),
                        seriesStatistic != null ? seriesStatistic : statistic,
                        time(properties.path("begin")), time(properties.path("end"))));
            }
            return found;
        }
    }

    /**
     * Reads every page of an address, following the "next" links.
     */
    private List<JsonNode> features(HttpClient client, String address) {
        List<JsonNode> features = new ArrayList<>();
        String next = address;
        while (next != null) {
            String body = UsgsValuesRequest.fetch(client, next, apiKey);
            try {
                MAPPER.readTree(body).path("features").forEach(features::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            next = UsgsValuesRequest.nextLink(body);
        }
        return features;
    }

    /**
     * A location from a feature: its point is longitude then latitude; its time zone is the
     * standard zone, followed by the daylight zone when the location keeps daylight time.
     */
    private static UsgsMonitoringLocation location(String id, JsonNode feature) {
        JsonNode properties = feature.path("properties");
        JsonNode point = feature.path("geometry").path("coordinates");
        double longitude = point.size() >= 2 ? point.get(0).asDouble(Double.NaN) : Double.NaN;
        double latitude = point.size() >= 2 ? point.get(1).asDouble(Double.NaN) : Double.NaN;
        String name = properties.hasNonNull("monitoring_location_name")
                ? properties.get("monitoring_location_name").asText()
                : null;
        List<UsgsTimeZoneCode> zones = new ArrayList<>();
        String zone = properties.path("time_zone_abbreviation").asText("").trim();
        if (!zone.isEmpty()) {
            UsgsTimeZoneCode standard = zone(zone);
            zones.add(standard);
            boolean daylight = properties.path("uses_daylight_savings").asText("").toUpperCase(Locale.ROOT)
                    .startsWith("Y");
            if (daylight && zone.endsWith("ST")) {
                zones.add(zone(zone.substring(0, zone.length() - 2) + "DT"));
            }
        }
        return UsgsMonitoringLocation.of(id, name, latitude, longitude, zones);
    }

    private static UsgsTimeZoneCode zone(String abbreviation) {
        for (UsgsTimeZoneCode code : UsgsTimeZoneCode.values()) {
            if (code.name().equalsIgnoreCase(abbreviation)) {
                return code;
            }
        }
        return UsgsTimeZoneCode.UNDEFINED;
    }

    private static ZonedDateTime time(JsonNode value) {
        String text = value.asText("").trim();
        return value.isNull() || text.isEmpty() ? null : UsgsValuesParser.parseTime(text);
    }

    /**
     * Builds a {@link UsgsTimeSeriesQuery}. Service, parameter and bounding box are required.
     */
    public static final class Builder {

        private UsgsService service;
        private UsgsParameter parameter;
        private String bbox;
        private String apiKey;

        private Builder() {
        }

        /**
         * @param service the service whose series are wanted
         * @return this builder
         */
        public Builder setService(UsgsService service) {
            this.service = service;
            return this;
        }

        /**
         * @param parameter the parameter whose series are wanted
         * @return this builder
         */
        public Builder setParameter(UsgsParameter parameter) {
            this.parameter = parameter;
            return this;
        }

        /**
         * @param west the smallest longitude, in decimal degrees
         * @param south the smallest latitude
         * @param east the largest longitude
         * @param north the largest latitude
         * @return this builder
         */
        public Builder setBoundingBox(double west, double south, double east, double north) {
            this.bbox = west + "," + south + "," + east + "," + north;
            return this;
        }

        /**
         * @param apiKey the user's key for the service, or null to ask without one
         * @return this builder
         */
        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        /**
         * @return the search
         */
        public UsgsTimeSeriesQuery build() {
            return new UsgsTimeSeriesQuery(this);
        }
    }
}
