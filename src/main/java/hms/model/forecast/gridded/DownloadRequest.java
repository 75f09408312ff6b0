package hms.model.forecast.gridded;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks one gridded source's server for the times its dataset holds and for a subset of it: some
 * variables over a box of longitudes and latitudes and a span of time, written as a NetCDF file.
 * The dataset's description is read from its description address and the subset from its query
 * address. Each address is a setting: the system property "gridded.NAME.dataset.url" or
 * "gridded.NAME.query.url", NAME being the source's name in lower case, with the source's own
 * address as default. A failure is reported to the listeners as an "error" event.
 */
public final class DownloadRequest {

    /** The description gives the dataset's times as a span: its begin and its end. */
    private static final Pattern BEGIN = Pattern.compile("<begin>([^<]+)</begin>");
    private static final Pattern END = Pattern.compile("<end>([^<]+)</end>");
    private static final Duration TIMEOUT = Duration.ofMinutes(5);

    private final GriddedSource source;
    private final String datasetUrl;
    private final String queryUrl;
    private final PropertyChangeSupport changeSupport;
    private final HttpClient client;
    /** Read once from the description and kept: the span of times the dataset holds. */
    private ZonedDateTime begin;
    private ZonedDateTime end;

    private DownloadRequest(GriddedSource source) {
        this.source = source;
        String name = source.toString().toLowerCase();
        this.datasetUrl = System.getProperty("gridded." + name + ".dataset.url", source.getDatasetUrl());
        this.queryUrl = System.getProperty("gridded." + name + ".query.url", source.getQueryUrl());
        this.changeSupport = new PropertyChangeSupport(this);
        this.client = HttpClient.newBuilder().connectTimeout(TIMEOUT)
                .followRedirects(HttpClient.Redirect.NORMAL).build();
    }

    /**
     * @param source the source to download from
     * @return a request for the source
     */
    public static DownloadRequest create(GriddedSource source) {
        return new DownloadRequest(source);
    }

    /**
     * @param listener hears "error" events, whose new value is the text of the failure
     */
    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * @return the first time the dataset holds, which for a forecast is the time it was last
     *     issued; now when the description cannot be had
     */
    public ZonedDateTime getLastUpdate() {
        readDescription();
        return begin;
    }

    /**
     * @return the last time the dataset holds; now when the description cannot be had
     */
    public ZonedDateTime getEndTime() {
        readDescription();
        return end;
    }

    /**
     * @return a new query of the dataset's subset service
     */
    public Query query() {
        return new Query();
    }

    /**
     * Reads the span of times from the dataset's description once. A failure is reported and
     * leaves both ends at now.
     */
    private void readDescription() {
        if (begin != null) {
            return;
        }
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        begin = now;
        end = now;
        try {
            HttpResponse<String> response = client.send(
                    HttpRequest.newBuilder(URI.create(datasetUrl)).timeout(TIMEOUT).GET().build(),
                    HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new IOException(source + ": " + datasetUrl + " answered " + response.statusCode());
            }
            Matcher first = BEGIN.matcher(response.body());
            Matcher last = END.matcher(response.body());
            if (!first.find() || !last.find()) {
                throw new IOException(source + ": " + datasetUrl + " gives no span of times");
            }
            begin = ZonedDateTime.parse(first.group(1).trim());
            end = ZonedDateTime.parse(last.group(1).trim());
        } catch (IOException | IllegalArgumentException | java.time.format.DateTimeParseException ex) {
            fail(ex, datasetUrl);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            fail(ex, datasetUrl);
        }
    }

    /**
     * Reports a failure; one without a text of its own, as a server that can't be reached, is
     * told by the source, the address and the kind of failure.
     */
    private void fail(Exception ex, String url) {
        String text = ex.getMessage() != null ? ex.getMessage() : source + ": " + url + ": " + ex.getClass().getSimpleName();
        changeSupport.firePropertyChange("error", null, text);
    }

    /**
     * A subset of the dataset: its settings are gathered by the setters and sent by build, which
     * writes the answer to the output path.
     */
    public final class Query {

        private final Set<String> variables = new LinkedHashSet<>();
        private ZonedDateTime start;
        private ZonedDateTime stop;
        private double north;
        private double west;
        private double east;
        private double south;
        private String outputPath;

        private Query() {
        }

        /**
         * @param names the dataset's names of the variables asked for
         * @return this query
         */
        public Query setVariables(Set<String> names) {
            variables.addAll(names);
            return this;
        }

        /**
         * @param time the first time asked for
         * @return this query
         */
        public Query setStart(ZonedDateTime time) {
            start = time;
            return this;
        }

        /**
         * @param time the last time asked for
         * @return this query
         */
        public Query setEnd(ZonedDateTime time) {
            stop = time;
            return this;
        }

        /**
         * @param latitude the northern edge of the box
         * @return this query
         */
        public Query setNorth(double latitude) {
            north = latitude;
            return this;
        }

        /**
         * @param longitude the western edge of the box
         * @return this query
         */
        public Query setWest(double longitude) {
            west = longitude;
            return this;
        }

        /**
         * @param longitude the eastern edge of the box
         * @return this query
         */
        public Query setEast(double longitude) {
            east = longitude;
            return this;
        }

        /**
         * @param latitude the southern edge of the box
         * @return this query
         */
        public Query setSouth(double latitude) {
            south = latitude;
            return this;
        }

        /**
         * @param path the NetCDF file the answer is written to
         * @return this query
         */
        public Query setOutputPath(String path) {
            outputPath = path;
            return this;
        }

        /**
         * @return the address that asks the subset service for this query
         */
        String toUrl() {
            DateTimeFormatter iso = DateTimeFormatter.ISO_INSTANT;
            StringBuilder url = new StringBuilder(queryUrl);
            url.append(queryUrl.contains("?") ? '&' : '?');
            for (String name : variables) {
                url.append("var=").append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('&');
            }
            url.append("north=").append(north).append("&west=").append(west)
                    .append("&east=").append(east).append("&south=").append(south)
                    .append("&horizStride=1");
            if (start != null) {
                url.append("&time_start=").append(iso.format(start.toInstant()));
            }
            if (stop != null) {
                url.append("&time_end=").append(iso.format(stop.toInstant()));
            }
            url.append("&accept=netcdf4");
            return url.toString();
        }

        /**
         * Sends the query and writes the answer to the output path. A failure is reported and
         * writes nothing.
         */
        public void build() {
            try {
                HttpResponse<InputStream> response = client.send(
                        HttpRequest.newBuilder(URI.create(toUrl())).timeout(TIMEOUT).GET().build(),
                        HttpResponse.BodyHandlers.ofInputStream());
                try (InputStream body = response.body()) {
                    if (response.statusCode() != 200) {
                        throw new IOException(source + ": " + queryUrl + " answered " + response.statusCode());
                    }
                    Path target = Paths.get(outputPath);
                    if (target.getParent() != null) {
                        Files.createDirectories(target.getParent());
                    }
                    Path part = target.resolveSibling(target.getFileName() + ".part");
                    try {
                        Files.copy(body, part, StandardCopyOption.REPLACE_EXISTING);
                        Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
                    } finally {
                        Files.deleteIfExists(part);
                    }
                }
            } catch (IOException | IllegalArgumentException ex) {
                fail(ex, queryUrl);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                fail(ex, queryUrl);
            }
        }
    }
}
