package hms.model.frequency;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinProxy;
import hms.model.data.DataPaths;

/**
 * Keeps an ordinate of a frequency analysis in step with the project's models: the elements are
 * found again when its basin model changes, and the model names follow a rename.
 */
class AnalysisPointProjectListener extends ProjectListenerAdapter {

    /** The ordinate kept in step. */
    private final AnalysisPoint point;

    /**
     * @param point   the ordinate to keep in step
     * @param project the project of its models
     */
    AnalysisPointProjectListener(AnalysisPoint point, Project project) {
        super(project);
        this.point = point;
    }

    @Override
    public void onBasinChanged(BasinProxy basinInfo) {
        if (DataPaths.getNameComparator().equals(basinInfo.readName(), point.getBasinModelName())) {
            point.refreshElements();
        }
    }

    @Override
    public void onRenamed(String originalName, String newName) {
        if (DataPaths.getNameComparator().equals(originalName, point.getBasinModelName())) {
            point.setBasinModelName(newName);
        }
        if (DataPaths.getNameComparator().equals(originalName, point.getMetModelName())) {
            point.setMetModelName(newName);
        }
    }
}
