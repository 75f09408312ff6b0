/*
 * Fills this frame with a reservoir time-series panel. The work is queued on the Swing event
 * thread, so populate returns before the contents change.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ProjectBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * class TimeSeriesResultsFrame
 * 
 * This frame displays a table of reservoir time-series results.
 * 
 */
public class TimeSeriesResultsFrame extends TimeSeriesFrame {
  public TimeSeriesResultsFrame(ProjectBase project, String name, String category, 
                                String description) {
    super(project, name, category, description);
  }  
  
  @Override
  public void populate() {   
    SwingUtilities.invokeLater(() -> {    
      setTitle(MessageFormat.format(Messages.get("ResTS_Title"), description)); 
      Container pane = getContentPane(); 
      
      // Clearing the pane first means that calling populate again replaces the old panel instead
      // of adding a second one.
      pane.removeAll();
      panel = TimeSeriesPanel.create(this, project, name, category, description);
      pane.add(panel);
      // The frame is packed before it is made visible, so it opens at its packed size.
      packWithMinSize();
      setVisible(true);
      getContentPane().setVisible(true);
    });    
  }
}
