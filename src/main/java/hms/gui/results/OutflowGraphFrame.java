package hms.gui.results;

import hms.model.project.ProjectBase;

import javax.swing.SwingUtilities;

/**
 * class OutflowGraphFrame displays a sink graph panel.
 *
 */
public class OutflowGraphFrame extends GraphFrame {
  public OutflowGraphFrame(ProjectBase project, String name, String category, String description) {
    super (project, name, category, description);
  }

  /**
   * Builds and shows the frame contents on the EDT.
   */
  @Override
  public void showFrame() {
    // The frame passes itself both as the frame to fill and as the results window.
    SwingUtilities.invokeLater(new OutflowGraphFrameUpdater(this, this));  
  }
}
