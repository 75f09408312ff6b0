package hms.model.reservoir;

import hms.model.project.ProjectBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the computes whose results are kept for reservoir analysis points: the reservoir
 * elements whose time series are selected for output. The results manager of such a compute
 * creates a point as a series is selected and drops it with its last series.
 */
public abstract class ReservoirModel extends ProjectBase {

    private final List<ReservoirElement> analysisPoints = new ArrayList<>();

    /**
     * @return the analysis points; the list itself, so a caller may remove from it
     */
    public List<ReservoirElement> getAnalysisPoints() {
        return analysisPoints;
    }

    /**
     * @param path path of a reservoir element
     * @return its analysis point, or null when it has none
     */
    public ReservoirElement getAnalysisPoint(String path) {
        for (ReservoirElement point : analysisPoints) {
            if (point.getPath().equals(path)) {
                return point;
            }
        }
        return null;
    }

    /**
     * @param path path of a reservoir element
     * @return its analysis point, created when it had none
     */
    public ReservoirElement getOrCreateAnalysisPoint(String path) {
        ReservoirElement point = getAnalysisPoint(path);
        if (point == null) {
            point = new ReservoirElement(path);
            analysisPoints.add(point);
        }
        return point;
    }
}
