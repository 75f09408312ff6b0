/*
 * Fills a JunctionGraphDialog on the Swing event thread. It titles the dialog with the junction
 * name and swaps in a new JunctionGraphPanel built from the dialog's project and element fields,
 * with a toolbar on the west. It then lays out, refreshes and shows the dialog.
 */
package hms.gui.results;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

import hms.Messages;
import hms.gui.ResultsWindow;

class JunctionGraphBuilder implements Runnable {

  final ResultsWindow listener;
  final JunctionGraphDialog frame;
  JunctionGraphBuilder(JunctionGraphDialog frame, ResultsWindow listener) {
    this.frame = frame;
    this.listener = listener;
  }
  @Override
  public void run() {
    frame.setTitle(MessageFormat.format(Messages.get("JctGraph_Title"), frame.junctionName));
    Container container = frame.getContentPane();
    // Clearing first lets a repeat run replace the panel rather than add a second one.
    container.removeAll();
    frame.graphPanel = new JunctionGraphPanel(listener, frame.project, frame.typeName, frame.elementId, frame.junctionName);
    container.setLayout(new BorderLayout());
    container.add(frame.graphPanel, BorderLayout.CENTER);
    container.add(frame.createToolBar(), BorderLayout.WEST);
    frame.layoutComponents();
    frame.graphPanel.refresh();
    frame.setVisible(true);
    frame.getContentPane().setVisible(true);
  }
}
