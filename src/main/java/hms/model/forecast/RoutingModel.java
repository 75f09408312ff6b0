package hms.model.forecast;

import hec.heclib.util.HecDouble;

import hms.model.basin.ReachElement;
import hms.model.basin.routing.RoutingMethod;
import hms.model.basin.routing.RoutingParameter;
import hms.model.data.gage.GageType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * The initial outflow a forecast alternative specifies for one reach whose routing starts from a
 * specified outflow. An unset outflow leaves the reach's own.
 */
public class RoutingModel extends Adjustment {

    private final String elementName;
    private HecDouble outflow;

    /**
     * @param elementName the name of the reach
     * @param alternative the alternative the group belongs to
     */
    public RoutingModel(String elementName, ForecastAlternative alternative) {
        super(alternative);
        this.elementName = elementName;
        this.outflow = new HecDouble();
    }

    /**
     * @param other the group to copy
     * @param alternative the alternative the copy belongs to
     */
    public RoutingModel(RoutingModel other, ForecastAlternative alternative) {
        this(other, other.getElementName(), alternative);
    }

    /**
     * Copies a group for a renamed reach.
     *
     * @param other the group to copy
     * @param elementName the new name of the reach
     * @param alternative the alternative the copy belongs to
     */
    public RoutingModel(RoutingModel other, String elementName, ForecastAlternative alternative) {
        super(other, alternative);
        this.elementName = elementName;
        this.outflow = new HecDouble(other.getOutflow());
    }

    /**
     * @return the name of the reach
     */
    @Override
    public String getName() {
        return elementName;
    }

    /**
     * @return the initial outflow; unset when the reach keeps its own
     */
    public HecDouble getOutflow() {
        return outflow;
    }

    /**
     * @param value the initial outflow; an unset value leaves the reach's own
     */
    public void setOutflow(HecDouble value) {
        outflow = new HecDouble(value);
        fireChanged();
    }

    /**
     * The group sets its outflow on the compute's copy of the reach, so nothing of the basin
     * model's reach is kept here.
     *
     * @param element the reach of the basin model the group is kept for
     */
    public void addReach(ReachElement element) {
    }

    /**
     * Sets the reach's initial outflow when one is set.
     *
     * @param target the reach of the compute
     */
    public void apply(ReachElement target) {
        RoutingMethod route = target.getRoute();
        if (outflow.isDefined() && route != null) {
            route.setValue(RoutingParameter.INITIAL_OUTFLOW, outflow.toString());
        }
    }

    /**
     * @param precision the number of decimals the outflow is shown with
     */
    public void applyScale(int precision) {
        outflow.setPrecision(precision);
    }

    /**
     * The outflow is a value, not a data series, so a renamed series changes nothing here.
     *
     * @param oldName the old name of the series
     * @param newName the new name of the series
     * @param type the kind of series
     */
    public void renameData(String oldName, String newName, GageType type) {
    }

    /**
     * Clears the outflow, so a group removed from its alternative sets nothing.
     */
    public void dispose() {
        outflow = new HecDouble();
    }

    /**
     * Reads the outflow from its block; the caller starts the block at the reach's name.
     *
     * @param lines the lines of the block, its end line included
     */
    @Override
    public void readProperties(List<ParameterLine> lines) {
        super.readProperties(lines);
        setEventsEnabled(false);
        for (ParameterLine line : lines) {
            if (!line.done && line.key.equalsIgnoreCase("InitialOutflow")) {
                setOutflow(new HecDouble(Double.parseDouble(line.value), 2));
                line.done = true;
            }
        }
        setEventsEnabled(true);
    }

    /**
     * Writes the block, only when an outflow is set.
     *
     * @param writer the forecast file
     */
    @Override
    public void writeProperties(PrintWriter writer) {
        if (outflow.isDefined()) {
            writer.println();
            writer.println("     Initial Reach Outflow: " + elementName);
            super.writeProperties(writer);
            writer.println("     Initial Outflow: " + outflow);
            writer.println("     End Initial Reach Outflow: ");
        }
    }
}
