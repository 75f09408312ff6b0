/*
 * Stand-in (stubs/) for the USGS water-data client library: a request for the values of one
 * parameter at a set of monitoring locations over a time window. The public web service can't be
 * reached from every machine, so its base address is a setting: the system property
 * "usgs.waterdata.url", with the public address as default.
 */
package mil.army.usace.hec.usgs.io;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A values request. The service answers in pages of GeoJSON features, one feature a value;
 * {@link #retrieve()} follows the pages of every location and hands back their bodies for
 * {@link UsgsValuesParser#parse(List)}.
 */
public final class UsgsValuesRequest {

    /** The system property that holds the service's base address. */
    static final String BASE_URL_PROPERTY = "usgs.waterdata.url";
    /** The public service, used when the property is not set. */
    static final String DEFAULT_BASE_URL = "https://api.waterdata.usgs.gov/ogcapi/v0";
    /** Values asked for in one page. */
    private static final int PAGE_LIMIT = 10000;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final UsgsService service;
    private final Set<UsgsMonitoringLocation> locations;
    private final UsgsParameter parameter;
    private final ZonedDateTime beginTime;
    private final ZonedDateTime endTime;
    private final String apiKey;

    private UsgsValuesRequest(Builder builder) {
        this.service = Objects.requireNonNull(builder.service, "service");
        this.locations = new LinkedHashSet<>(builder.locations);
        this.parameter = Objects.requireNonNull(builder.parameter, "parameter");
        this.beginTime = builder.beginTime;
        this.endTime = builder.endTime;
        this.apiKey = builder.apiKey;
    }

    /**
     * @return a builder for a new request
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Sends the request, one location at a time, and follows each answer's "next" links until the
     * last page.
     *
     * @return the body of every page, in the order fetched
     * @throws UncheckedIOException when the service can't be reached or answers with an error
     */
    public List<String> retrieve() {
        List<String> pages = new ArrayList<>();
        try (HttpClient client = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build()) {
            for (UsgsMonitoringLocation location : locations) {
                String next = firstPage(location);
                while (next != null) {
                    String body = fetch(client, next, apiKey);
                    pages.add(body);
                    next = nextLink(body);
                }
            }
        }
        return pages;
    }

    /**
     * The address of a location's first page. The statistic follows from the service: daily
     * values are daily means, continuous values are instantaneous.
     */
    private String firstPage(UsgsMonitoringLocation location) {
        UsgsStatisticId statistic = service == UsgsService.DAILY
                ? UsgsStatisticId.MEAN
                : UsgsStatisticId.INSTANTANEOUS;
        Map<String, String> query = new LinkedHashMap<>();
        query.put("f", "json");
        query.put("monitoring_location_id", location.getMonitoringLocationId());
        query.put("parameter_code", parameter.code());
        query.put("statistic_id", statistic.code());
        query.put("time", formatTime(beginTime) + "/" + formatTime(endTime));
        query.put("limit", Integer.toString(PAGE_LIMIT));
        return itemsAddress(service.collection(), query);
    }

    /**
     * The address of the items of a collection of the service, at the base address the setting
     * names.
     *
     * @param collection the collection
     * @param query the query parameters, in order
     * @return the address
     */
    static String itemsAddress(String collection, Map<String, String> query) {
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        // A trailing slash in the setting would double the separator below.
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/collections/" + collection + "/items?" + query.entrySet().stream()
                .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
    }

    /**
     * Times go out in UTC; an open end of the window is written "..", as the service reads it.
     */
    private static String formatTime(ZonedDateTime time) {
        if (time == null) {
            return "..";
        }
        return time.withZoneSameInstant(ZoneOffset.UTC)
                .truncatedTo(ChronoUnit.SECONDS)
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    /**
     * @param client the client to send with
     * @param address the page's address
     * @param apiKey the user's key for the service, or null
     * @return the page's body
     * @throws UncheckedIOException when the service can't be reached or answers with an error
     */
    static String fetch(HttpClient client, String address, String apiKey) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(address))
                .header("Accept", "application/geo+json, application/json")
                .GET();
        // Without a key the service still answers, at a lower request rate.
        if (apiKey != null && !apiKey.isBlank()) {
            request.header("X-Api-Key", apiKey);
        }
        try {
            HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new IOException("USGS service answered " + response.statusCode() + " for " + address);
            }
            return response.body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new UncheckedIOException(new IOException("Interrupted while reading " + address, e));
        }
    }

    /**
     * @return the address of the page after this one, or null on the last page
     */
    static String nextLink(String body) {
        try {
            for (JsonNode link : MAPPER.readTree(body).path("links")) {
                if ("next".equals(link.path("rel").asText()) && link.hasNonNull("href")) {
                    return link.get("href").asText();
                }
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Builds a {@link UsgsValuesRequest}. Service and parameter are required; a missing begin or
     * end time leaves that end of the window open.
     */
    public static final class Builder {

        private UsgsService service;
        private final List<UsgsMonitoringLocation> locations = new ArrayList<>();
        private UsgsParameter parameter;
        private ZonedDateTime beginTime;
        private ZonedDateTime endTime;
        private String apiKey;

        private Builder() {
        }

        /**
         * @param service the service to ask
         * @return this builder
         */
        public Builder setService(UsgsService service) {
            this.service = service;
            return this;
        }

        /**
         * @param locations locations to add; one already added is asked for once
         * @return this builder
         */
        public Builder addMonitoringLocations(Collection<UsgsMonitoringLocation> locations) {
            this.locations.addAll(locations);
            return this;
        }

        /**
         * @param parameter the parameter to ask for
         * @return this builder
         */
        public Builder setParameter(UsgsParameter parameter) {
            this.parameter = parameter;
            return this;
        }

        /**
         * @param beginTime the first time wanted, inclusive
         * @return this builder
         */
        public Builder setBeginTime(ZonedDateTime beginTime) {
            this.beginTime = beginTime;
            return this;
        }

        /**
         * @param endTime the last time wanted, inclusive
         * @return this builder
         */
        public Builder setEndTime(ZonedDateTime endTime) {
            this.endTime = endTime;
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
         * @return the request
         */
        public UsgsValuesRequest build() {
            return new UsgsValuesRequest(this);
        }
    }
}
