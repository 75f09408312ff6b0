package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Closes an uncertainty graph when the project changes.
 */
class UncertaintyGraphManagerListener extends ProjectObserver {
  private UncertaintyGraphPanel graphPanel;


  /**
   * @param projectManager
   */
  public UncertaintyGraphManagerListener(final UncertaintyGraphPanel graphPanel, final ProjectManager projectManager, UncertaintyGraphPanel egPanel) {
    super(projectManager);
    this.graphPanel = egPanel;
  }

  /**
   * Public method to detach this listener so it can be garbage
   * collected without being an observer.
   */
  @Override
  public void detach() {
    super.detach();
    graphPanel = null;
  }
  
  /**
   * @param aProject
   */
  @Override
  public void onProjectChanged(final Project aProject) {
    // close the window when the project changes
    try {
      // Closes on any project change, whatever aProject is. Closing disposes the panel, which also
      // detaches this listener.
      graphPanel.closeWindow();
    } catch (NullPointerException e) {
      Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
    }
  }

}
