package hms.model.basin;

import hms.model.TimeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * The precipitation of a subbasin in the current step, and of its computational parts. The
 * meteorology marks the step it computed, so it is computed once.
 */
public class SubbasinPrecip {

    private final List<SubbasinCell> components = new ArrayList<>();
    private double value;
    private int computedIndex = -1;

    /** @param value the subbasin's precipitation of the current step */
    public void setValue(double value) { this.value = value; }
    /** @return the subbasin's precipitation of the current step */
    public double getValue() { return value; }
    /** @return the computational parts of the subbasin */
    public List<SubbasinCell> getComponents() { return components; }
    /** @return the computational parts of the subbasin, its cells */
    public List<SubbasinCell> getCells() { return components; }
    /** @return true when the precipitation of the step is computed */
    public boolean isComputed(TimeStep step) { return step.getIndex() == computedIndex; }
    /** @param step the step whose precipitation is computed */
    public void setComputed(TimeStep step) { computedIndex = step.getIndex(); }
}
