package hms.model.basin.hydraulics;

import hms.ParameterValue;
import hms.model.basin.BasinElement;
import hms.model.data.grid.DataType;

import java.io.PrintWriter;

/**
 * A dam top whose elevation varies along a cross section of station and elevation: the weir flow
 * C dx H^1.5 of each segment, with H the pool over the segment's mean elevation, summed over the
 * segments.
 */
public class NonLevelDamTop extends DamTopElement implements CrossSectionDamTop {

    private final ParameterValue coefficient;
    private String crossSection = "";
    private double[][] section;

    /**
     * @param owner the reservoir that owns the dam
     */
    public NonLevelDamTop(BasinElement owner) {
        super(owner);
        coefficient = addCoefficient();
    }

    @Override
    public DamTopType getType() {
        return DamTopType.NON_LEVEL_DAM_TOP;
    }

    @Override
    public double getFlow(double stage) {
        if (section == null) {
            section = readTable(crossSection, DataType.DISTANCE_ELEVATION_TABLE);
        }
        if (section == null) {
            return 0.0;
        }
        double c = weirCoefficient(coefficient);
        double[] x = section[0];
        double[] z = section[1];
        double flow = 0.0;
        for (int i = 1; i < x.length; i++) {
            double mean = 0.5 * (z[i - 1] + z[i]);
            double head = stage - mean;
            double segment = weirFlow(c, x[i] - x[i - 1], head);
            flow += hasTailwater() ? submerged(segment, head, getTailwater() - mean) : segment;
        }
        return flow;
    }

    @Override
    public void reset() {
        section = null;
    }

    /** @return the weir coefficient */
    public ParameterValue getCoefficient() {
        return coefficient;
    }

    /** @return the result of setting the weir coefficient */
    public int setCoefficient(String text) {
        return setText(coefficient, text);
    }

    /** @return the name of the cross section */
    public String getCrossSection() {
        return crossSection;
    }

    @Override
    public String getCrossSectionName() {
        return crossSection;
    }

    /** @param name the name of the cross section */
    public void setCrossSection(String name) {
        crossSection = name == null ? "" : name;
        section = null;
        markModified();
    }

    @Override
    protected boolean readProperty(String key, String value) {
        if (key.equalsIgnoreCase("CrossSection")) {
            setCrossSection(value);
            return true;
        }
        return false;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        pw.println("     Cross Section: " + crossSection);
    }
}
