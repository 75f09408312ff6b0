/*
 * Junction results window that builds its own contents on the Swing event thread, much as the
 * dialog's builder does but without a toolbar. It takes its title from the junction name, puts a
 * fresh JunctionGraphPanel in the centre, then lays out, refreshes and shows the window.
 */
package hms.gui.results;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

import hms.Messages;
import hms.model.project.ProjectBase;

public class JunctionGraphWindow extends JunctionGraphBase {

  public JunctionGraphWindow(ProjectBase project, String typeName, String elementId, String junctionName) {
    super(project, typeName, elementId, junctionName);
  }

  @Override
  public void initContents() {
    SwingUtilities.invokeLater(() -> {
      setTitle(MessageFormat.format(Messages.get("JctGraph_Title"), junctionName));
      Container container = this.getContentPane();
      container.removeAll();
      graphPanel = new JunctionGraphPanel(this, project, typeName, elementId, junctionName);
      container.setLayout(new BorderLayout());
      container.add(graphPanel, BorderLayout.CENTER);
      layoutComponents();
      // The refresh comes after the panel is added and laid out, and before the window is shown.
      graphPanel.refresh();
      setVisible(true);
      getContentPane().setVisible(true);
    });
  }
}
