package hms.model;

import hms.model.basin.BasinProxy;
import hms.model.met.MetFile;
import hms.model.project.TimingControl;

/**
 * Base of the observers of changes inside an open project: its models, control specifications,
 * description, name, saving and closing. It registers with the project on construction and stays
 * registered until detached.
 */
public abstract class ProjectChangeObserver {

    private Project project;

    /**
     * Registers with the project.
     *
     * @param project the project to observe
     */
    protected ProjectChangeObserver(Project project) {
        this.project = project;
        if (project != null) {
            project.addChangeObserver(this);
        }
    }

    /**
     * Stops observing. Safe to call twice.
     */
    public void detach() {
        if (project != null) {
            project.removeChangeObserver(this);
            project = null;
        }
    }

    /**
     * @param basin a basin model added to the project
     */
    public abstract void onBasinChanged(BasinProxy basin);

    /**
     * @param metFile a meteorologic model added to the project
     */
    public abstract void onMetModelChanged(MetFile metFile);

    /**
     * @param originalName the name of a model removed from the project
     */
    public abstract void onDeleted(String originalName);

    /**
     * @param originalDescription the project description before the change
     * @param newDescription the project description after the change
     */
    public abstract void onDescriptionChanged(String originalDescription, String newDescription);

    /**
     * @param originalName the project name before a rename
     * @param newName the project name after the rename
     */
    public abstract void onRenamed(String originalName, String newName);

    /**
     * @param control a control specification added to the project
     */
    public abstract void onRunAdded(TimingControl control);

    /**
     * @param control the control specification that was opened
     */
    public abstract void onRunSelected(TimingControl control);

    /**
     * @param name the name of the project that was saved
     */
    public abstract void onSaved(String name);

    /**
     * @param name the name of the project that was closed
     */
    public abstract void onClosed(String name);
}
