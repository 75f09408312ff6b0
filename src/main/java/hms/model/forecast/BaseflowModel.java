package hms.model.forecast;

import hec.heclib.util.HecDouble;

import hms.model.basin.Subbasin;
import hms.model.basin.baseflow.RecessionBaseflow;
import hms.model.data.gage.GageType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * The initial baseflow a forecast alternative sets for one subbasin whose baseflow method
 * recedes from an initial flow. An unset state leaves the subbasin's own initial baseflow.
 */
public class BaseflowModel extends Adjustment {

    private final String elementName;
    private HecDouble state;

    /**
     * @param elementName the name of the subbasin
     * @param alternative the alternative the model belongs to
     */
    public BaseflowModel(String elementName, ForecastAlternative alternative) {
        super(alternative);
        this.elementName = elementName;
        this.state = new HecDouble();
    }

    /**
     * @param other the model to copy
     * @param alternative the alternative the copy belongs to
     */
    public BaseflowModel(BaseflowModel other, ForecastAlternative alternative) {
        this(other, other.getElementName(), alternative);
    }

    /**
     * Copies a model for a renamed subbasin.
     *
     * @param other the model to copy
     * @param elementName the new name of the subbasin
     * @param alternative the alternative the copy belongs to
     */
    public BaseflowModel(BaseflowModel other, String elementName, ForecastAlternative alternative) {
        super(other, alternative);
        this.elementName = elementName;
        this.state = new HecDouble(other.getState());
    }

    /**
     * @return the name of the subbasin
     */
    @Override
    public String getName() {
        return elementName;
    }

    /**
     * @return the initial baseflow; unset when the subbasin keeps its own
     */
    public HecDouble getState() {
        return state;
    }

    /**
     * @param value the initial baseflow; an unset value leaves the subbasin's own
     */
    public void setState(HecDouble value) {
        state = new HecDouble(value);
        fireChanged();
    }

    /**
     * Sets the subbasin's initial baseflow when a state is set and the method recedes from one.
     *
     * @param target the subbasin of the compute
     */
    public void apply(Subbasin target) {
        if (state.isDefined() && target.getBaseflow() instanceof RecessionBaseflow recession) {
            recession.setInitialBaseflow(new HecDouble(state));
        }
    }

    /**
     * Brings the model in line with its subbasin after the basin model changed: a subbasin whose
     * baseflow no longer recedes from an initial flow has no initial baseflow to set.
     *
     * @param target the subbasin of the basin model
     */
    public void updateFrom(Subbasin target) {
        if (!(target.getBaseflow() instanceof RecessionBaseflow)) {
            state = new HecDouble();
        }
    }

    /**
     * @param precision the number of decimals the state is shown with
     */
    public void applyScale(int precision) {
        state.setPrecision(precision);
    }

    /**
     * The state is a value, not a data series, so a renamed series changes nothing here.
     *
     * @param oldName the old name of the series
     * @param newName the new name of the series
     * @param type the kind of series
     */
    public void renameData(String oldName, String newName, GageType type) {
    }

    /**
     * Reads the state from its block; the caller starts the block at the subbasin's name.
     *
     * @param lines the lines of the block, its end line included
     */
    @Override
    public void readProperties(List<ParameterLine> lines) {
        super.readProperties(lines);
        setEventsEnabled(false);
        for (ParameterLine line : lines) {
            if (!line.done && "InitialValue".equalsIgnoreCase(line.key)) {
                setState(new HecDouble(Double.parseDouble(line.value), 2));
                line.done = true;
            }
        }
        setEventsEnabled(true);
    }

    /**
     * Writes the block, only when a state is set.
     *
     * @param writer the forecast file
     */
    @Override
    public void writeProperties(PrintWriter writer) {
        if (state.isDefined()) {
            writer.println();
            writer.println("     Initial Baseflow: " + elementName);
            super.writeProperties(writer);
            writer.println("     Initial Value: " + state);
            writer.println("     End Initial Baseflow: ");
        }
    }
}
