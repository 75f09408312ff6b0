package hms.model.basin.reservoir;

import hec.heclib.util.HecDoubleArray;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.data.BufferedTimeSeriesReader;
import hms.model.data.AnnualPattern;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataType;
import hms.util.HecTimeConverter;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * The tailwater below one of a reservoir's outlets, main or auxiliary: the elevation its
 * structures discharge against, by its condition.
 */
public class Tailwater {

    /** The marker of a missing value. */
    private static final double MISSING = -Float.MAX_VALUE;
    /** The year patterns are kept in. */
    private static final int PATTERN_YEAR = 2000;

    private final boolean main;
    private TailwaterCondition condition = TailwaterCondition.UNKNOWN;
    private String ratingTableName = "";
    private String stageGageName = "";
    private final ParameterValue fixedStage = new ParameterValue(-500.0, 10000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT");
    private String fixedPatternName = "";
    private BufferedTimeSeriesReader reader;

    /**
     * @param main true for the main outlet's tailwater
     * @param unitSystem the unit system the fixed stage is given in
     */
    public Tailwater(boolean main, int unitSystem) {
        this.main = main;
        fixedStage.setUnitSystem(unitSystem);
    }

    /** @return true for the main outlet's tailwater */
    public boolean isMain() {
        return main;
    }

    /** @return where the tailwater comes from */
    public TailwaterCondition getCondition() {
        return condition;
    }

    /** @return the name of the rating curve of stage over flow */
    public String getRatingTableName() {
        return ratingTableName;
    }

    /** @return the name of the stage gage */
    public String getStageGageName() {
        return stageGageName;
    }

    /** @return the fixed elevation */
    public ParameterValue getFixedStage() {
        return fixedStage;
    }

    /** @return the name of the elevation pattern */
    public String getFixedPatternName() {
        return fixedPatternName;
    }

    /**
     * The tailwater elevation.
     *
     * @param flow the flow through the outlet
     * @param time the time
     * @return the elevation in meters, or -Float.MAX_VALUE when there is no tailwater
     */
    public double getStage(double flow, LocalDateTime time) {
        switch (condition) {
            case RATING_CURVE -> {
                RatingTable table = DataStore.getTable(ratingTableName, DataType.STAGE_FLOW_TABLE);
                return table == null ? MISSING : inverse(table, flow);
            }
            case STAGE_GAGE -> {
                if (reader == null) {
                    SeriesRecord record = DataStore.getInstance().findRecord(stageGageName, GageType.STAGE_GAGE);
                    if (record == null) {
                        return MISSING;
                    }
                    reader = new BufferedTimeSeriesReader(record);
                }
                return reader.valueAt(time);
            }
            case FIXED_STAGE -> {
                return fixedStage.isDefined() ? fixedStage.getSiValue().value() : MISSING;
            }
            case FIXED_PATTERN -> {
                AnnualPattern pattern = DataStore.getTable(fixedPatternName, DataType.ELEVATION_PATTERN);
                return pattern == null ? MISSING
                        : pattern.interpolate(HecTimeConverter.localToHecTime(time.withYear(PATTERN_YEAR)), AnnualPattern.LINEAR);
            }
            default -> {
                return MISSING;
            }
        }
    }

    /**
     * The stage of a stage-flow rating at a flow, along straight lines between the rows.
     */
    private static double inverse(RatingTable table, double flow) {
        HecDoubleArray x = new HecDoubleArray();
        HecDoubleArray y = new HecDoubleArray();
        int n = table.loadValues(x, y);
        if (n == 0) {
            return MISSING;
        }
        if (flow <= y.element(0).value()) {
            return x.element(0).value();
        }
        for (int i = 1; i < n; i++) {
            double q0 = y.element(i - 1).value();
            double q1 = y.element(i).value();
            if (flow <= q1 && q1 > q0) {
                double s0 = x.element(i - 1).value();
                return s0 + (x.element(i).value() - s0) * (flow - q0) / (q1 - q0);
            }
        }
        return x.element(n - 1).value();
    }

    /**
     * Gives the new name of a renamed stage gage to the tailwater.
     *
     * @return the number of references changed
     */
    public int renameStageGage(String oldName, String newName) {
        if (!oldName.equals(stageGageName)) {
            return 0;
        }
        stageGageName = newName;
        reader = null;
        return 1;
    }

    /**
     * Clears the gage reader of the last compute.
     */
    public void reset() {
        reader = null;
    }

    /**
     * Reads the tailwater's records up to its end line, which is marked read.
     */
    public void readProperties(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done || line.key == null || line.value == null) {
                continue;
            }
            String key = line.key.replace(" ", "");
            if (key.regionMatches(true, 0, "End", 0, 3)) {
                line.done = true;
                break;
            }
            boolean read = true;
            if (key.equalsIgnoreCase("Condition")) {
                condition = TailwaterCondition.fromName(line.value);
            } else if (key.equalsIgnoreCase("RatingTable")) {
                ratingTableName = line.value;
            } else if (key.equalsIgnoreCase("StageGage")) {
                stageGageName = line.value;
            } else if (key.equalsIgnoreCase("FixedStage")) {
                fixedStage.setValue(line.value, 4);
            } else if (key.equalsIgnoreCase("FixedPattern")) {
                fixedPatternName = line.value;
            } else {
                read = false;
            }
            line.done |= read;
        }
    }

    /**
     * Writes the tailwater's records in the form {@link #readProperties} reads.
     */
    public void writeSummary(PrintWriter pw) {
        pw.println("     Condition: " + condition);
        if (!ratingTableName.isEmpty()) {
            pw.println("     Rating Table: " + ratingTableName);
        }
        if (!stageGageName.isEmpty()) {
            pw.println("     Stage Gage: " + stageGageName);
        }
        if (fixedStage.isDefined()) {
            pw.println("     Fixed Stage: " + fixedStage.format(4));
        }
        if (!fixedPatternName.isEmpty()) {
            pw.println("     Fixed Pattern: " + fixedPatternName);
        }
    }
}
