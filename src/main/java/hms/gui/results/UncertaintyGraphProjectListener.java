package hms.gui.results;

import hms.model.project.AbstractComputeRun;
import hms.model.project.ProjectBase;
import hms.model.project.ProjectListener;
import hms.util.DateTimes;

import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Updates an uncertainty graph when its simulation changes.
 */
class UncertaintyGraphProjectListener extends ProjectListener {
  /**
   * Holds the panel passed as egPanel. It is null after detach(), and from then on every handler's
   * NullPointerException is logged and dropped.
   */
  private UncertaintyGraphPanel graphPanel;


  /**
   * @param project
   */
  public UncertaintyGraphProjectListener(final UncertaintyGraphPanel graphPanel, final ProjectBase project, UncertaintyGraphPanel egPanel) {
    super(project);
    this.graphPanel = egPanel;
  }

  /**
   * Public method to detach this project listener so it can be garbage
   * collected without being an observer.
   */
  @Override
  public void detach() {
    super.detach();
    this.graphPanel = null;
  }

  /**
   * @param lastModified
   */
  @Override
  public void onModified(final ZonedDateTime lastModified) {
    try {
      // Both modification and update only rewrite the legend; the plotted series stay as they are.
      graphPanel.setLegend();
    } catch (NullPointerException e) {
      Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage); 
    }
  }


  @Override
  public void onUpdate() {
    try {
      graphPanel.setLegend();
    } catch (NullPointerException e) {
      Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage); 
    }
  }

  /**
   * @param lastExecuted
   */
  @Override
  public void onExecuted(final ZonedDateTime lastExecuted) {
    try {
      // Only a missing execution time closes the window; a real time leaves it open.
      if (DateTimes.isMissing(lastExecuted)) {
        graphPanel.closeWindow();
      }
    } catch (NullPointerException e) {
      Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage); 
    }
  }

  /* (non-Javadoc)
   * @see hms.model.project.ProjectListener#onStatusEvent(hms.model.project.AbstractComputeRun, boolean)
   */
  @Override
  public void onStatusEvent(AbstractComputeRun run, boolean preprocessing) {
    try {
      if (preprocessing) {
        // update the legend only
        graphPanel.setLegend();
      } else {
        // reconfigure the window to show the computed data
        graphPanel.refresh();
      }
    } catch (NullPointerException e) {
      Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage); 
    }
  }

}
