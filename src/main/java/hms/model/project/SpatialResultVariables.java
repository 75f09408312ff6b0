package hms.model.project;

import hms.model.data.SeriesDescriptor;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.util.ControlIntervals;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The spatial result variables of a compute: one for each kind of spatial variable, each of which
 * the compute writes only while it is enabled. A copy has its own variables with the settings of
 * the original. The store also answers the interval that the compute wrote its results at.
 */
public class SpatialResultVariables {

    private final List<SpatialVariable> variables;
    private final ProjectBase owner;

    /**
     * Creates a variable for each kind of spatial variable.
     *
     * @param owner the compute the variables belong to
     */
    public SpatialResultVariables(ProjectBase owner) {
        this.owner = owner;
        this.variables = new ArrayList<>();
        for (SpatialVariableType type : SpatialVariableType.values()) {
            variables.add(new SpatialVariable(type));
        }
    }

    /**
     * Copies the variables of another store.
     *
     * @param source the store to copy
     * @param owner the compute the copies belong to
     */
    public SpatialResultVariables(SpatialResultVariables source, ProjectBase owner) {
        this.owner = owner;
        this.variables = new ArrayList<>();
        for (SpatialVariable variable : source.getAllDataObjects()) {
            variables.add(new SpatialVariable(variable));
        }
    }

    /**
     * @return the variables that the compute writes
     */
    public synchronized Collection<SpatialVariable> getDataObjects() {
        List<SpatialVariable> enabled = new ArrayList<>();
        for (SpatialVariable variable : variables) {
            if (variable.isEnabled()) {
                enabled.add(variable);
            }
        }
        return enabled;
    }

    /**
     * @return every variable, enabled or not
     */
    public synchronized Collection<SpatialVariable> getAllDataObjects() {
        return new ArrayList<>(variables);
    }

    /**
     * Reads the spatial variable whose block starts at the first unread SpatialVariableType line,
     * marking the lines it reads.
     *
     * @param lines the lines of the compute's file
     */
    public synchronized void read(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (!line.done && line.key.equalsIgnoreCase("SpatialVariableType")) {
                SpatialVariableType type = SpatialVariableType.fromString(line.value);
                for (SpatialVariable variable : variables) {
                    if (variable.getType() == type) {
                        variable.readFrom(lines);
                        variable.setEnabled(true);
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Writes a block for each variable that the compute writes, as {@link #read} reads them.
     *
     * @param out the compute's file
     */
    public synchronized void writeSummary(PrintWriter out) {
        for (SpatialVariable variable : getDataObjects()) {
            variable.writeTo(out);
        }
    }

    /**
     * Every series of a compute is written at the time step of its time window.
     *
     * @param element the B part of the series' records
     * @param series the kind of series
     * @return the name of the interval the series was written at, as ControlIntervals names it
     */
    public String getInterval(String element, SeriesDescriptor series) {
        return ControlIntervals.intervalName(owner.getTimeInterval());
    }
}
