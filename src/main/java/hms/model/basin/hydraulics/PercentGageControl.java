package hms.model.basin.hydraulics;

import hms.ParameterValue;
import hms.model.data.BufferedTimeSeriesReader;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;

import java.io.PrintWriter;
import java.time.LocalDateTime;

/**
 * Opens a gate to a percent of its maximum opening that a percent gage gives at each time.
 */
public class PercentGageControl extends GateControl {

    private final ParameterValue maximumGateOpening;
    private String percentGageName = "";
    private BufferedTimeSeriesReader reader;
    private double percent;

    /**
     * @param gate the gate the control opens
     */
    public PercentGageControl(Gate gate) {
        super(gate);
        maximumGateOpening = addLength("MaximumGateOpening");
    }

    @Override
    public ControlStructureMethod getControlType() {
        return ControlStructureMethod.PERCENT_GAGE;
    }

    /** @return the maximum opening */
    public ParameterValue getMaximumGateOpening() {
        return maximumGateOpening;
    }

    /** @return the percent gage's name */
    public String getPercentGageName() {
        return percentGageName;
    }

    /**
     * @param name the percent gage's name
     */
    public void setPercentGageName(String name) {
        percentGageName = name == null ? "" : name;
        reader = null;
    }

    /**
     * Reads the gage's percent at a time; a missing percent keeps the gate closed.
     */
    @Override
    public void updateAt(LocalDateTime time) {
        if (reader == null) {
            SeriesRecord record = DataStore.getInstance().findRecord(percentGageName, GageType.PERCENT);
            if (record == null) {
                percent = 0.0;
                return;
            }
            reader = new BufferedTimeSeriesReader(record);
        }
        double value = reader.valueAt(time);
        percent = value == HydraulicLink.MISSING ? 0.0 : value;
    }

    @Override
    public void reset() {
        reader = null;
        percent = 0.0;
    }

    @Override
    public double getOpening() {
        return meters(maximumGateOpening) * Math.max(0.0, Math.min(100.0, percent)) / 100.0;
    }

    @Override
    protected boolean readProperty(String key, String value) {
        if (key.equalsIgnoreCase("PercentGage")) {
            setPercentGageName(value);
            return true;
        }
        return false;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        pw.println("     Percent Gage: " + percentGageName);
    }
}
