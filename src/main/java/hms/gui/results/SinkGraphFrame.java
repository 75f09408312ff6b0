package hms.gui.results;

import hms.model.project.ProjectBase;

import javax.swing.SwingUtilities;

/**
 * class SinkGraphFrame displays a sink graph panel together with a side panel.
 *
 */
public class SinkGraphFrame extends GraphFrame {
  public SinkGraphFrame(ProjectBase project, String name, String category, String description) {
    super (project, name, category, description);
  }

  /**
   * Builds and shows the frame contents on the EDT.
   */
  @Override
  public void showFrame() {
    // The frame passes itself both as the frame to fill and as the results window, so it must also
    // be a ResultsWindow.
    SwingUtilities.invokeLater(new SinkGraphFrameUpdater(this, this));  
  }
}
