package hms.model.project;

/**
 * Implemented by project observers that follow the copying, moving and saving of a project; the
 * project manager tells only observers that implement it.
 */
public interface ProjectTransferListener {

    /**
     * Called before a project copy starts, so files can be released.
     */
    void onCopyStarting();

    /**
     * Called after a project copy has finished.
     */
    void onCopyFinished();

    /**
     * Called before a project is moved to a new name and directory.
     *
     * @param projectName new project name
     * @param directory new project directory
     */
    void onProjectMoving(String projectName, String directory);

    /**
     * Called after a project was moved to a new name and directory.
     *
     * @param projectName new project name
     * @param directory new project directory
     */
    void onProjectMoved(String projectName, String directory);

    /**
     * Called before the project's components are saved.
     */
    void onSaveStarting();

    /**
     * Called after the project's components were saved.
     */
    void onSaveFinished();

    /**
     * Reports the progress of a save or copy.
     *
     * @param percent work done, from 0 to 100
     */
    void onProgress(int percent);
}
