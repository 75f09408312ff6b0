package hms.model.basin.hydraulics;

import hms.ParameterValue;
import hms.model.basin.BasinElement;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * An outlet with openings at several levels, each an orifice: the outlet passes the sum of the
 * openings' flows, C A sqrt(2 g H), each with H over its own center.
 */
public class OutletLevelStructure extends Conduit {

    private final List<ParameterValue[]> levels = new ArrayList<>();

    /**
     * @param owner the reservoir that owns the outlet
     */
    public OutletLevelStructure(BasinElement owner) {
        super(owner);
    }

    @Override
    public ControlStructureMethod getType() {
        return ControlStructureMethod.MULTI_LEVEL_OUTLET;
    }

    /** @return the number of levels */
    public int getLevelCount() {
        return levels.size();
    }

    /**
     * Adds levels up to a number; levels are not removed.
     *
     * @param count the number of levels
     */
    public void setLevelCount(int count) {
        while (levels.size() < count) {
            String prefix = "Level" + (levels.size() + 1);
            levels.add(new ParameterValue[]{addElevation(prefix + "Elevation"), addArea(prefix + "Area"),
                    addCoefficient(prefix + "Coefficient")});
        }
    }

    @Override
    public double getFlow(double stage) {
        double flow = 0.0;
        for (ParameterValue[] level : levels) {
            flow += orificeAt(stage, si(level[0]), squareMeters(level[1]), si(level[2]));
        }
        return flow;
    }

    @Override
    double getSill() {
        double lowest = Double.MAX_VALUE;
        for (ParameterValue[] level : levels) {
            lowest = Math.min(lowest, si(level[0]));
        }
        return levels.isEmpty() ? MISSING : lowest;
    }

    @Override
    protected boolean readProperty(String key, String value) {
        if (key.equalsIgnoreCase("NumberOfLevels")) {
            setLevelCount(Integer.parseInt(value.trim()));
            return true;
        }
        return false;
    }

    /**
     * The number of levels comes first, so the levels' values are read after it.
     */
    @Override
    public void writeSummary(PrintWriter pw) {
        pw.println("     Number Of Levels: " + levels.size());
        super.writeSummary(pw);
    }
}
