/*
 * Stand-in (stubs/) for the USGS water-data client library: reads the GeoJSON pages of a values
 * request into regular time series.
 */
package mil.army.usace.hec.usgs.io;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns the pages of a values response into {@link UsgsGageRecords}. Each feature of a page is
 * one value; values are grouped into one series per location, parameter and statistic, and each
 * series is laid on a regular step: the shortest step between two of its values. Steps without a
 * value get NaN.
 */
public final class UsgsValuesParser {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private UsgsValuesParser() {
    }

    /**
     * @param pages the page bodies, as {@link UsgsValuesRequest#retrieve()} returns them
     * @return the series found, in the order their first value appeared
     * @throws UncheckedIOException when a page is not JSON
     */
    public static UsgsGageRecords parse(List<String> pages) {
        Map<String, Series> seriesByKey = new LinkedHashMap<>();
        for (String page : pages) {
            JsonNode root;
            try {
                root = MAPPER.readTree(page);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (JsonNode feature : root.path("features")) {
                JsonNode properties = feature.path("properties");
                String locationId = properties.path("monitoring_location_id").asText("");
                String parameterCode = properties.path("parameter_code").asText("");
                String timeText = properties.path("time").asText("");
                if (locationId.isEmpty() || timeText.isEmpty()) {
                    continue;
                }
                String key = locationId + "|" + parameterCode + "|" + properties.path("statistic_id").asText("");
                Series series = seriesByKey.computeIfAbsent(key, k -> new Series(
                        UsgsMonitoringLocation.from(locationId), UsgsParameter.fromCode(parameterCode)));
                series.values.put(parseTime(timeText), parseValue(properties.path("value")));
            }
        }
        List<UsgsGageRecord> records = new ArrayList<>();
        for (Series series : seriesByKey.values()) {
            records.add(series.toRecord());
        }
        return new UsgsGageRecords(records);
    }

    /**
     * Daily values carry a date alone, which is read as the start of that day in UTC; other times
     * carry their offset and are moved to UTC.
     */
    static ZonedDateTime parseTime(String text) {
        if (text.length() <= 10) {
            return LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC);
        }
        return OffsetDateTime.parse(text).atZoneSameInstant(ZoneOffset.UTC);
    }

    /**
     * The service writes values as numbers or as numeric text; a null, empty or unreadable value
     * is a step without data.
     */
    private static double parseValue(JsonNode value) {
        if (value.isNumber()) {
            return value.asDouble();
        }
        String text = value.asText("").trim();
        if (value.isNull() || text.isEmpty()) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** The values of one series as they come, sorted by time. */
    private static final class Series {

        final UsgsMonitoringLocation location;
        final UsgsParameter parameter;
        final TreeMap<ZonedDateTime, Double> values = new TreeMap<>();

        Series(UsgsMonitoringLocation location, UsgsParameter parameter) {
            this.location = location;
            this.parameter = parameter;
        }

        UsgsGageRecord toRecord() {
            List<ZonedDateTime> times = new ArrayList<>(values.keySet());
            long step = 0;
            for (int i = 1; i < times.size(); i++) {
                long gap = times.get(i).toEpochSecond() - times.get(i - 1).toEpochSecond();
                if (gap > 0 && (step == 0 || gap < step)) {
                    step = gap;
                }
            }
            if (step == 0) {
                ZonedDateTime[] single = times.toArray(ZonedDateTime[]::new);
                double[] value = values.values().stream().mapToDouble(Double::doubleValue).toArray();
                return new UsgsGageRecord(location, parameter, single, value, 0);
            }
            ZonedDateTime first = times.getFirst();
            long span = times.getLast().toEpochSecond() - first.toEpochSecond();
            int count = (int) (span / step) + 1;
            ZonedDateTime[] regularTimes = new ZonedDateTime[count];
            double[] regularValues = new double[count];
            Arrays.fill(regularValues, Double.NaN);
            for (int i = 0; i < count; i++) {
                regularTimes[i] = first.plusSeconds(i * step);
            }
            // A value off the step (after a change of recording interval) goes to the nearest step.
            for (Map.Entry<ZonedDateTime, Double> entry : values.entrySet()) {
                long offset = entry.getKey().toEpochSecond() - first.toEpochSecond();
                int index = (int) Math.min(count - 1, Math.round((double) offset / step));
                regularValues[index] = entry.getValue();
            }
            return new UsgsGageRecord(location, parameter, regularTimes, regularValues, step);
        }
    }
}
