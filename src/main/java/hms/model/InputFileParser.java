package hms.model;

import hec.heclib.dss.HecTimeSeriesBase;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.RecordUnits;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid2.EntryType;
import hms.model.data.time.TimeWindow;
import hms.model.project.TimingControl;
import hms.util.HecTimeConverter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a legacy card-file input deck into a project. The deck's cards are first laid out in fixed columns
 * by DataFileConverter: each line then holds a line number, the two-letter card type and ten
 * eight-column fields. The title of the deck becomes the description of the new components, and
 * the time card gives the control specification its time window. The deck's stations (KK) become
 * the elements of the basin model: a station with an area (BA) a subbasin with its loss (LU, LS),
 * transform (UC, UD) and recession baseflow (BF), one with a Muskingum route (RM) a reach below
 * the last hydrograph, one that combines hydrographs (HC) a junction below the last ones. Each
 * subbasin's precipitation (PI, scaled to the total of PB) becomes a gage of the meteorologic
 * model; a subbasin whose precipitation is read from a record (ZR=PI) takes a gage of that record
 * in the DSS file chosen with the deck.
 */
public class InputFileParser {

    static final Logger logger = Logger.getLogger(InputFileParser.class.getName());

    /** Line number and the two card types that DataFileConverter writes before the fields. */
    private static final int FIELD_START = 9;

    /** A pathname part of a record card, such as "B=RED CREEK", up to the next part. */
    private static final Pattern RECORD_PART = Pattern.compile("([A-Fa-f])=(.*?)(?=\\s+[A-Fa-f]=|$)");

    /** Cubic metres in a cubic foot, between the deck's and the project's flows. */
    private static final double CUBIC_METRES_PER_CUBIC_FOOT = 0.028316846592;

    /** A deck's date, such as 01JAN90; its two-digit year lies from 80 years before today to 20 after. */
    private static final DateTimeFormatter DECK_DATE = new DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .appendPattern("ddMMM")
            .appendValueReduced(ChronoField.YEAR, 2, 2, LocalDate.now().minusYears(80))
            .toFormatter(Locale.US);

    private final Project project;
    private String title = "";
    private LocalDateTime start;
    private int interval;
    private int ordinates;
    /** True when the deck's values are metric (IM card), else in inches, square miles and cfs. */
    private boolean metric;
    /** Interval in minutes and start of the precipitation cards (IN card); the time card's if 0. */
    private int dataInterval;
    private LocalDateTime dataStart;

    /** Name of the station being read, null before the first KK card and after ZZ. */
    private String station;
    /** Fields of the current station's cards by type, every line of a type in order. */
    private final Map<String, List<String>> cards = new HashMap<>();
    /** Basin-average total storm depth (PB) and pattern (PI); both carry on to later stations. */
    private double stormTotal;
    private double[] pattern = new double[0];
    /** Element blocks of the basin file by name, each without its downstream record. */
    private final Map<String, StringBuilder> elements = new LinkedHashMap<>();
    private final Map<String, String> downstream = new HashMap<>();
    /** Stations whose hydrographs have not yet been routed or combined, the last on top. */
    private final Deque<String> hydrographs = new ArrayDeque<>();
    /** Incremental precipitation of each subbasin, by subbasin name. */
    private final Map<String, double[]> rainfall = new LinkedHashMap<>();
    /** Pathname of the precipitation record that a subbasin reads (ZR=PI), by subbasin name. */
    private final Map<String, String> records = new LinkedHashMap<>();
    /** The DSS file of the records that ZR cards read, or empty for none. */
    private String dssFile = "";

    /**
     * @param project the project the deck is read into
     */
    public InputFileParser(Project project) {
        this.project = project;
    }

    /**
     * Reads a deck and adds a basin model, a meteorologic model and a control specification to
     * the project.
     *
     * @param deckFile the card-file input deck
     * @param dssFile the DSS file of the records the deck's ZR cards read, or empty for none
     * @param basinName name of the new basin model
     * @param metName name of the new meteorologic model
     * @param controlName name of the new control specification
     * @return 0 when the components were added, -1 when the deck cannot be read or a name is in
     *         use
     */
    public int importDeck(String deckFile, String dssFile, String basinName, String metName, String controlName) {
        this.dssFile = dssFile == null ? "" : dssFile;
        File fixed;
        try {
            fixed = File.createTempFile("hec1", ".fix");
        } catch (IOException e) {
            logger.log(Level.WARNING, e, e::getMessage);
            return -1;
        }
        try {
            if (new DataFileConverter(this).convert(deckFile, fixed.getPath()) < 0) {
                return -1;
            }
            readCards(Files.readAllLines(fixed.toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            logger.log(Level.WARNING, e, e::getMessage);
            return -1;
        } finally {
            fixed.delete();
        }
        String used = project.isBasinInList(basinName) ? basinName : project.isMetInList(metName) ? metName : null;
        if (used != null) {
            ErrorProcessor.notifyError(10010, new Object[] {used}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        recordRainfall();
        if (!importModel(basinText(basinName), basinName, ".basin")
                || !importModel(metText(metName, basinName), metName, ".met")) {
            return -1;
        }
        TimingControl control = project.createNewControl(controlName, title, false);
        if (control == null) {
            return -1;
        }
        if (start != null && interval > 0) {
            control.setStartDateTime(start);
            control.setEndDateTime(start.plusMinutes((long) interval * Math.max(ordinates - 1, 0)));
            control.setTimeInterval(interval);
            control.save(hms.util.StringUtil.joinPath(project.projectDirectory(), control.getFileName()));
        }
        return 0;
    }

    /**
     * Takes the title from the first ID card, the time window from the IT card (the interval in
     * minutes, the start date and time, and the number of ordinates), the time of the
     * precipitation cards from the IN card, and the cards of each station from its KK card to
     * the next one or to ZZ.
     */
    private void readCards(List<String> lines) {
        for (String line : lines) {
            if (line.length() < FIELD_START) {
                continue;
            }
            String type = line.substring(FIELD_START - 2, FIELD_START);
            String text = line.substring(FIELD_START);
            if (type.equals("ID") && title.isEmpty()) {
                title = text.trim();
            } else if (type.equals("IT")) {
                interval = parseInt(field(text, 1));
                ordinates = parseInt(field(text, 4));
                start = parseTime(field(text, 2), field(text, 3));
            } else if (type.equals("IN")) {
                dataInterval = parseInt(field(text, 1));
                dataStart = parseTime(field(text, 2), field(text, 3));
            } else if (type.equals("IM")) {
                metric = true;
            } else if (type.equals("KK") || type.equals("ZZ")) {
                endStation();
                station = type.equals("KK") ? field(text, 1) : null;
            } else if (type.equals("ZR") && station != null) {
                // A record card keeps its text whole: its pathname parts are not in columns.
                cards.computeIfAbsent(type, key -> new ArrayList<>()).add(text);
            } else if (station != null) {
                List<String> values = cards.computeIfAbsent(type, key -> new ArrayList<>());
                for (int index = 1; index <= 10; index++) {
                    values.add(field(text, index));
                }
            }
        }
        endStation();
    }

    /**
     * @param day the date field, such as 01JAN90
     * @param hhmm the time field in hours and minutes; midnight when empty
     * @return the time, or null when the date cannot be read
     */
    private static LocalDateTime parseTime(String day, String hhmm) {
        try {
            LocalDate date = LocalDate.parse(day, DECK_DATE);
            LocalTime time = hhmm.isEmpty() ? LocalTime.MIDNIGHT
                    : LocalTime.of(parseInt(hhmm) / 100 % 24, parseInt(hhmm) % 100);
            return LocalDateTime.of(date, time).plusDays(hhmm.isEmpty() ? 0 : parseInt(hhmm) / 2400);
        } catch (DateTimeParseException e) {
            logger.log(Level.WARNING, e, e::getMessage);
            return null;
        }
    }

    /**
     * Turns the cards of the station just read into an element of the basin model. A station
     * that neither has runoff, a route nor a combination adds none.
     */
    private void endStation() {
        if (station == null) {
            return;
        }
        if (cards.containsKey("PB")) {
            stormTotal = value("PB", 0);
        }
        if (cards.containsKey("PI")) {
            List<String> values = new ArrayList<>(cards.get("PI"));
            // Blank fields after the last value of the last card are no part of the pattern.
            while (!values.isEmpty() && values.get(values.size() - 1).isEmpty()) {
                values.remove(values.size() - 1);
            }
            pattern = values.stream().mapToDouble(text -> parseDouble(text)).toArray();
        }
        // Depths, rates and areas of the deck are stated in the project's unit system; times are
        // in hours in the deck and in hours or minutes in the basin file.
        boolean metricProject = DataStore.getProjectSettings().getUnitSystem() == 2;
        double depth = metric == metricProject ? 1.0 : metricProject ? 25.4 : 1.0 / 25.4;
        double area = metric == metricProject ? 1.0 : metricProject ? 2.58998811 : 1.0 / 2.58998811;
        StringBuilder block = new StringBuilder();
        int upstream = 0;
        if (cards.containsKey("BA")) {
            block.append("Subbasin: ").append(station).append('\n');
            record(block, "Area", value("BA", 0) * area);
            if (cards.containsKey("LU")) {
                block.append("     LossRate: Initial Constant\n");
                record(block, "Initial Loss", value("LU", 0) * depth);
                record(block, "Constant Rate", value("LU", 1) * depth);
                record(block, "Percent Impervious Area", value("LU", 2));
            } else if (cards.containsKey("LS")) {
                block.append("     LossRate: SCS Curve Number\n");
                // A blank or zero initial abstraction is left to the method, which takes it from
                // the curve number.
                if (value("LS", 0) > 0.0) {
                    record(block, "Initial Abstraction", value("LS", 0) * depth);
                }
                record(block, "Curve Number", value("LS", 1));
                record(block, "Percent Impervious Area", value("LS", 2));
            }
            if (cards.containsKey("UC")) {
                block.append("     Transform: Clark\n");
                record(block, "Time of Concentration", value("UC", 0));
                record(block, "Storage Coefficient", value("UC", 1));
            } else if (cards.containsKey("UD")) {
                block.append("     Transform: SCS\n");
                record(block, "Lag", value("UD", 0) * 60.0);
            }
            if (cards.containsKey("BF")) {
                recessionBaseflow(block, depth, area);
            }
            String pathname = precipitationRecord();
            if (pathname != null) {
                records.put(station, pathname);
            }
            double sum = 0.0;
            for (double increment : pattern) {
                sum += increment;
            }
            // The pattern is scaled to the storm total when one is given.
            double scale = stormTotal > 0.0 && sum > 0.0 ? stormTotal / sum : 1.0;
            double[] depths = new double[pattern.length];
            for (int i = 0; i < depths.length; i++) {
                depths[i] = pattern[i] * scale;
            }
            if (pathname == null) {
                rainfall.put(station, depths);
            }
        } else if (cards.containsKey("RM")) {
            block.append("Reach: ").append(station).append('\n');
            block.append("     Route: Muskingum\n");
            record(block, "Muskingum K", value("RM", 1));
            record(block, "Muskingum X", value("RM", 2));
            record(block, "Subreaches", Math.max(1, (int) value("RM", 0)));
            upstream = 1;
        } else if (cards.containsKey("HC")) {
            block.append("Junction: ").append(station).append('\n');
            upstream = (int) value("HC", 0);
        }
        if (block.length() > 0) {
            // The hydrographs routed or combined here flow into this station's element.
            for (int i = 0; i < upstream && !hydrographs.isEmpty(); i++) {
                downstream.put(hydrographs.pop(), station);
            }
            hydrographs.push(station);
            elements.put(station, block);
        }
        cards.clear();
        station = null;
    }

    /**
     * Adds the recession baseflow of the station's BF card to its subbasin's block: the starting
     * flow, or with a negative sign the flow per unit area; the flow below which the recession
     * starts, or with a negative sign its ratio to the peak; and the ratio of a recession flow to
     * the flow an hour later, which the basin file takes as the ratio of a day's flow to the
     * flow a day earlier.
     *
     * @param depth the factor from the deck's depths to the project's
     * @param area the factor from the deck's areas to the project's
     */
    private void recessionBaseflow(StringBuilder block, double depth, double area) {
        // A depth of an inch is 25.4 mm, so the depth factor tells the two unit systems apart.
        double flow = depth == 1.0 ? 1.0 : depth > 1.0 ? CUBIC_METRES_PER_CUBIC_FOOT : 1.0 / CUBIC_METRES_PER_CUBIC_FOOT;
        block.append("     Baseflow: Recession\n");
        double start = value("BF", 0);
        if (start < 0.0) {
            record(block, "Initial Flow/Area Ratio", -start * flow / area);
        } else {
            record(block, "Initial Baseflow", start * flow);
        }
        double threshold = value("BF", 1);
        if (threshold < 0.0) {
            record(block, "Threshold Flow to Peak Ratio", -threshold);
        } else {
            record(block, "Threshold Flow", threshold * flow);
        }
        double ratio = value("BF", 2);
        if (ratio > 0.0) {
            record(block, "Recession Factor", Math.pow(1.0 / ratio, 24.0));
        }
    }

    /**
     * @return the pathname of the precipitation record that the station's ZR card reads from the
     *         chosen DSS file, or null when it reads none: parts A to F are given as A= to F=,
     *         and a missing B, C or E part is the station's name, PRECIP-INC and the deck's
     *         interval
     */
    private String precipitationRecord() {
        if (dssFile.isEmpty() || !cards.containsKey("ZR")) {
            return null;
        }
        String text = cards.get("ZR").get(0).trim();
        if (!text.toUpperCase(Locale.US).startsWith("=PI")) {
            return null;
        }
        Map<Character, String> parts = new HashMap<>();
        Matcher part = RECORD_PART.matcher(text.substring(3));
        while (part.find()) {
            parts.put(Character.toUpperCase(part.group(1).charAt(0)), part.group(2).trim());
        }
        int minutes = dataInterval > 0 ? dataInterval : interval;
        return "/" + parts.getOrDefault('A', "") + "/" + parts.getOrDefault('B', station)
                + "/" + parts.getOrDefault('C', "PRECIP-INC") + "/" + parts.getOrDefault('D', "")
                + "/" + parts.getOrDefault('E', HecTimeSeriesBase.getEPartFromInterval(minutes))
                + "/" + parts.getOrDefault('F', "") + "/";
    }

    /**
     * @return the number in a field of the current station's cards of a type, from 0 for the
     *         first field; 0 when blank
     */
    private double value(String type, int index) {
        List<String> values = cards.get(type);
        return index < values.size() ? parseDouble(values.get(index)) : 0.0;
    }

    /** Adds a record of a number to an element block. */
    private static void record(StringBuilder block, String key, double number) {
        block.append("     ").append(key).append(": ").append(number).append('\n');
    }

    /**
     * @return the basin file's text of the stations read
     */
    private String basinText(String basinName) {
        StringBuilder text = new StringBuilder("Basin: ").append(basinName).append('\n');
        text.append("     Description: ").append(title).append("\nEnd:\n\n");
        for (Map.Entry<String, StringBuilder> element : elements.entrySet()) {
            text.append(element.getValue());
            if (downstream.containsKey(element.getKey())) {
                text.append("     Downstream: ").append(downstream.get(element.getKey())).append('\n');
            }
            text.append("End:\n\n");
        }
        return text.toString();
    }

    /**
     * @return the meteorologic file's text: each subbasin takes the gage of its own name
     */
    private String metText(String metName, String basinName) {
        StringBuilder text = new StringBuilder("Meteorology: ").append(metName).append('\n');
        text.append("     Description: ").append(title).append('\n');
        // The met model's results are in the unit system of the basin model, the project's.
        boolean metricProject = DataStore.getProjectSettings().getUnitSystem() == 2;
        text.append("     Unit System: ").append(metricProject ? "Metric" : "English").append('\n');
        text.append("     Precipitation Method: Specified Average\n");
        text.append("     Use Basin Model: ").append(basinName).append("\nEnd:\n\n");
        text.append("Precip Method Parameters: Specified Average\nEnd:\n\n");
        for (String subbasin : elements.keySet()) {
            if (!rainfall.containsKey(subbasin) && !records.containsKey(subbasin)) {
                continue;
            }
            text.append("Subbasin: ").append(subbasin).append("\n     Gage: ").append(subbasin).append("\nEnd:\n\n");
        }
        return text.toString();
    }

    /**
     * Writes each subbasin's precipitation as the incremental series of a precipitation gage of
     * its name; the first value falls in the interval that ends one interval after the start of
     * the precipitation cards, and the series runs to the end of the time window.
     */
    private void recordRainfall() {
        int minutes = dataInterval > 0 ? dataInterval : interval;
        LocalDateTime first = dataStart != null ? dataStart : start;
        if (minutes <= 0 || first == null) {
            return;
        }
        // A gage of a record in the chosen file holds data for the deck's time window.
        for (Map.Entry<String, String> entry : records.entrySet()) {
            SeriesRecord gage = DataStore.getGageStore().createGage(entry.getKey(), entry.getKey(), GageType.PRECIP_GAGE);
            gage.selectRecord(EntryType.EXTERNAL_DSS);
            gage.setFilePathFromName(dssFile);
            gage.setUnitsFromName(entry.getValue());
            if (start != null) {
                DataStore.getGageManager().applyTimeRange(gage, TimeWindow.of(start,
                        start.plusMinutes((long) interval * Math.max(ordinates - 1, 0))));
            }
        }
        for (Map.Entry<String, double[]> entry : rainfall.entrySet()) {
            SeriesRecord gage = DataStore.getGageStore().createGage(entry.getKey(), entry.getKey(), GageType.PRECIP_GAGE);
            gage.setUnitsFromName("//" + entry.getKey() + "/PRECIP-INC//"
                    + HecTimeSeriesBase.getEPartFromInterval(minutes) + "/GAGE/");
            TimeSeriesContainer series = new TimeSeriesContainer();
            // No precipitation falls after the pattern, up to the end of the time window.
            long window = start == null ? 0 : Duration.between(first,
                    start.plusMinutes((long) interval * Math.max(ordinates - 1, 0))).toMinutes();
            double[] depths = Arrays.copyOf(entry.getValue(),
                    Math.max(entry.getValue().length, (int) ((window + minutes - 1) / minutes)));
            series.times = new int[depths.length];
            for (int i = 0; i < depths.length; i++) {
                series.times[i] = HecTimeConverter.localToHecTime(first.plusMinutes((long) minutes * (i + 1))).value();
            }
            series.values = depths;
            series.numberValues = depths.length;
            series.interval = minutes;
            series.setUnits(metric ? "MM" : "IN");
            series.setType("PER-CUM");
            RecordUnits.forRecord(gage).addSeries(series);
            // The gage's time window is that of the values written.
            DataStore.getGageManager().applyTimeRange(gage, TimeWindow.of(first, first.plusMinutes((long) minutes * depths.length)));
        }
    }

    /**
     * Writes a model file's text to a temporary file and imports it into the project.
     *
     * @return true when the model was added
     */
    private boolean importModel(String text, String name, String suffix) {
        try {
            File file = File.createTempFile("hec1", suffix);
            try {
                Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
                Object model = suffix.equals(".basin") ? project.importBasin(file.getPath(), name)
                        : project.importMet(file.getPath(), name);
                return model != null;
            } finally {
                file.delete();
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, e, e::getMessage);
            return false;
        }
    }

    /**
     * @param text the fields of a card
     * @param index the field number, from 1
     * @return the field without blanks, empty when the card is shorter
     */
    private static String field(String text, int index) {
        int from = (index - 1) * 8;
        if (from >= text.length()) {
            return "";
        }
        return text.substring(from, Math.min(from + 8, text.length())).trim();
    }

    /**
     * @return the number in a field, 0 when the field holds none
     */
    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * @return the whole part of a number field, 0 when the field holds none
     */
    private static int parseInt(String text) {
        try {
            return (int) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
