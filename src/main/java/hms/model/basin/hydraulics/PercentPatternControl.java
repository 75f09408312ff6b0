package hms.model.basin.hydraulics;

import hms.ParameterValue;
import hms.model.data.AnnualPattern;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;
import hms.util.HecTimeConverter;

import java.io.PrintWriter;
import java.time.LocalDateTime;

/**
 * Opens a gate to a percent of its maximum opening that a percent pattern gives for each time of
 * the year.
 */
public class PercentPatternControl extends GateControl {

    /** The year patterns are kept in; every date of a year falls in it. */
    private static final int PATTERN_YEAR = 2000;

    private final ParameterValue maximumGateOpening;
    private String percentPatternName = "";
    private double percent;

    /**
     * @param gate the gate the control opens
     */
    public PercentPatternControl(Gate gate) {
        super(gate);
        maximumGateOpening = addLength("MaximumGateOpening");
    }

    @Override
    public ControlStructureMethod getControlType() {
        return ControlStructureMethod.PERCENT_PATTERN;
    }

    /** @return the maximum opening */
    public ParameterValue getMaximumGateOpening() {
        return maximumGateOpening;
    }

    /** @return the percent pattern's name */
    public String getPercentPatternName() {
        return percentPatternName;
    }

    /**
     * @param name the percent pattern's name
     */
    public void setPercentPatternName(String name) {
        percentPatternName = name == null ? "" : name;
    }

    /**
     * Reads the pattern's percent at a time; without a pattern the gate stays closed.
     */
    @Override
    public void updateAt(LocalDateTime time) {
        AnnualPattern pattern = DataStore.getTable(percentPatternName, DataType.PERCENT_PATTERN);
        double value = pattern == null ? HydraulicLink.MISSING
                : pattern.interpolate(HecTimeConverter.localToHecTime(time.withYear(PATTERN_YEAR)), AnnualPattern.LINEAR);
        percent = value == HydraulicLink.MISSING ? 0.0 : value;
    }

    @Override
    public void reset() {
        percent = 0.0;
    }

    @Override
    public double getOpening() {
        return meters(maximumGateOpening) * Math.max(0.0, Math.min(100.0, percent)) / 100.0;
    }

    @Override
    protected boolean readProperty(String key, String value) {
        if (key.equalsIgnoreCase("PercentPattern")) {
            setPercentPatternName(value);
            return true;
        }
        return false;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        pw.println("     Percent Pattern: " + percentPatternName);
    }
}
