package hms.model.analysis;

import hms.model.basin.BasinElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A point of a depth-area analysis: a basin element whose drainage area the storm is applied to.
 * While the point is computed it holds the elements upstream of it; the results are written under
 * the point's output name.
 */
public class AnalysisPoint {

    private final String name;
    private final DepthAreaAnalysis analysis;
    private List<BasinElement> elements;

    /**
     * @param name name of the basin element at the point
     * @param analysis the analysis that holds the point
     */
    public AnalysisPoint(String name, DepthAreaAnalysis analysis) {
        this.name = name;
        this.analysis = analysis;
        this.elements = new ArrayList<>();
    }

    /**
     * Copies a point; the copy holds no elements.
     *
     * @param other the point to copy
     */
    public AnalysisPoint(AnalysisPoint other) {
        this(other.name, other.analysis);
    }

    /**
     * @return the name of the basin element at the point
     */
    public String getName() {
        return name;
    }

    /**
     * @return the analysis that holds the point
     */
    public DepthAreaAnalysis getAnalysis() {
        return analysis;
    }

    /**
     * @return the name that the point's results are written under: the analysis and the point
     */
    public String getOutputName() {
        return analysis.getName() + " " + name;
    }

    /**
     * @return the basin element at the point, from the elements being computed, or null when none
     *         is held
     */
    public BasinElement getLocation() {
        for (BasinElement element : elements) {
            if (element.getName().equals(name)) {
                return element;
            }
        }
        return null;
    }

    /**
     * @param selected the elements upstream of the point, the point itself included
     */
    public void setElements(List<BasinElement> selected) {
        this.elements = new ArrayList<>(selected);
    }

    /**
     * Drops the elements held for the compute.
     */
    public void release() {
        elements = new ArrayList<>();
    }
}
