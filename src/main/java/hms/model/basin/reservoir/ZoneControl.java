package hms.model.basin.reservoir;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * A release rule of a storage zone: a limit on the release of an outlet, on its rate of change, or
 * on the flow at a downstream element some travel time away.
 */
public class ZoneControl {

    private final ControlType type;
    private final ParameterValue value = new ParameterValue(0.0, 1.0E7, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS");
    private final ParameterValue tolerance = new ParameterValue(0.0, 1.0E7, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS");
    private final ParameterValue travelTime = new ParameterValue(0.0, 1.0E6, 0, UnitDimension.NON_DIMENSIONAL, "MIN", "MIN");
    private String linkName = "";

    /**
     * @param type the rule
     * @param unitSystem the unit system the rule's flows are given in
     */
    public ZoneControl(ControlType type, int unitSystem) {
        this.type = type;
        value.setUnitSystem(unitSystem);
        tolerance.setUnitSystem(unitSystem);
        travelTime.setValue(0.0, 0);
    }

    /**
     * Copies a rule.
     */
    public ZoneControl(ZoneControl source) {
        this(source.type, source.value.getUnitSystem());
        value.setValue(source.value);
        tolerance.setValue(source.tolerance);
        travelTime.setValue(source.travelTime);
        linkName = source.linkName;
    }

    /** @return the rule */
    public ControlType getType() {
        return type;
    }

    /** @return the rule */
    public ControlType getRuleType() {
        return type;
    }

    /** @return the rule's flow, or its rate per hour for a rate-of-change rule */
    public ParameterValue getValue() {
        return value;
    }

    /** @return the rule's flow */
    public ParameterValue getTargetFlow() {
        return value;
    }

    /** @return the tolerance of a specified flow */
    public ParameterValue getTolerance() {
        return tolerance;
    }

    /** @return the tolerance of a specified flow */
    public ParameterValue getAllowableDeviation() {
        return tolerance;
    }

    /** @return the name of the downstream element a downstream rule applies at */
    public String getLinkName() {
        return linkName;
    }

    /** @return the name of the downstream element a downstream rule applies at */
    public String getDownstreamLocationName() {
        return linkName;
    }

    /** @return the travel time to the downstream element, in minutes */
    public ParameterValue getLinkRef() {
        return travelTime;
    }

    /** @return the travel time to the downstream element, in minutes */
    public ParameterValue getTravelTime() {
        return travelTime;
    }

    /**
     * @param index the sample the rule's values use
     */
    public void setInterval(int index) {
        value.setSampleIndex(index);
        tolerance.setSampleIndex(index);
    }

    /**
     * @return 1 when the rule's flow is not set, else 0
     */
    public int countProblems() {
        return value.isDefined() && value.validate() == 0 ? 0 : 1;
    }

    /**
     * Reads the rule's records up to its end line, which is marked read.
     */
    public void readProperties(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done || line.key == null || line.value == null) {
                continue;
            }
            String key = line.key.replace(" ", "");
            if (key.equalsIgnoreCase("EndReleaseRule")) {
                line.done = true;
                break;
            }
            boolean read = true;
            if (key.equalsIgnoreCase("Value") || key.equalsIgnoreCase("TargetFlow")) {
                value.setValue(line.value, 4);
            } else if (key.equalsIgnoreCase("Tolerance") || key.equalsIgnoreCase("AllowableDeviation")) {
                tolerance.setValue(line.value, 4);
            } else if (key.equalsIgnoreCase("DownstreamLocation")) {
                linkName = line.value;
            } else if (key.equalsIgnoreCase("TravelTime")) {
                travelTime.setValue(line.value, 0);
            } else {
                read = false;
            }
            line.done |= read;
        }
    }

    /**
     * Writes the rule's records in the form {@link #readProperties} reads.
     */
    public void writeSummary(PrintWriter pw) {
        pw.println("     Release Rule: " + type);
        pw.println("     Value: " + value.format(4));
        if (tolerance.isDefined()) {
            pw.println("     Tolerance: " + tolerance.format(4));
        }
        if (!linkName.isEmpty()) {
            pw.println("     Downstream Location: " + linkName);
            pw.println("     Travel Time: " + travelTime.format(0));
        }
        pw.println("     End Release Rule:");
    }
}
