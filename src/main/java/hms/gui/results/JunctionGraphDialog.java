/*
 * Junction results dialog that builds its contents later on the Swing event thread, passing itself
 * to the builder as both target and results listener.
 */
package hms.gui.results;

import hms.model.project.ProjectBase;

import javax.swing.SwingUtilities;

public class JunctionGraphDialog extends JunctionGraphBase {
  public JunctionGraphDialog(ProjectBase project, String typeName, String elementId, String junctionName) {
    super(project, typeName, elementId, junctionName);
  }

  @Override
  public void initContents() {
    SwingUtilities.invokeLater(new JunctionGraphBuilder(this, this));
  }
}
