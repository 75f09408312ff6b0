package hms.model.basin.reservoir;

import hms.model.basin.BasinElement;
import hms.model.basin.hydraulics.ControlStructureMethod;
import hms.model.data.BufferedTimeSeriesReader;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;

import java.io.PrintWriter;
import java.time.LocalDateTime;

/**
 * A release that a flow gage records: at each time the gage's flow, or none where it is missing.
 */
public class GageRelease extends AdditionalRelease {

    private String releaseGageName = "";
    private BufferedTimeSeriesReader reader;
    private double flow;

    /**
     * @param owner the reservoir that releases
     */
    public GageRelease(BasinElement owner) {
        super(owner);
    }

    @Override
    public ControlStructureMethod getType() {
        return ControlStructureMethod.GAGE_RELEASE;
    }

    /** @return the release gage's name */
    public String getReleaseGageName() {
        return releaseGageName;
    }

    /** @param name the release gage's name */
    public void setReleaseGageName(String name) {
        releaseGageName = name == null ? "" : name;
        reader = null;
        markModified();
    }

    /**
     * Reads the gage's flow at a time.
     */
    @Override
    public void updateAt(LocalDateTime time) {
        if (reader == null) {
            SeriesRecord record = DataStore.getInstance().findRecord(releaseGageName, GageType.FLOW_GAGE);
            if (record == null) {
                flow = 0.0;
                return;
            }
            reader = new BufferedTimeSeriesReader(record);
        }
        double value = reader.valueAt(time);
        flow = value == MISSING || value < 0.0 ? 0.0 : value;
    }

    @Override
    public double getFlow(double stage) {
        return flow;
    }

    @Override
    public void reset() {
        reader = null;
        flow = 0.0;
    }

    @Override
    protected boolean readProperty(String key, String value) {
        if (key.equalsIgnoreCase("ReleaseGage")) {
            releaseGageName = value;
            return true;
        }
        return false;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        pw.println("     Release Gage: " + releaseGageName);
    }
}
