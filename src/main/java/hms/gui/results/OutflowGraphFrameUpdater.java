package hms.gui.results;

import hms.Messages;
import hms.gui.ResultsWindow;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

/**
 * class OutflowGraphFrameUpdater. allows for SwingUtilities spawned thread to safely update the frame's swing components
 *
 */
class OutflowGraphFrameUpdater implements Runnable { 
  final ResultsWindow window; 
  final OutflowGraphFrame graphFrame; 
  
  /**
   * constructor
   * @param graphFrame frame to fill
   * @param window results window passed to the graph panel
   */
  OutflowGraphFrameUpdater(OutflowGraphFrame graphFrame, ResultsWindow window) {
    this.graphFrame = graphFrame; 
    this.window = window;
  }

  /**
   * Follows the same steps as the sink updater but adds no side panel. It reuses the sink graph
   * title key and SinkGraphPanel. Clearing first keeps repeated runs from stacking panels, and the
   * frame is shown only after the data is loaded.
   */
  @Override
  public void run() {
    graphFrame.setTitle(MessageFormat.format(Messages.get("SnkGraph_Title"), 
                          graphFrame.description)); 
    Container pane = graphFrame.getContentPane(); 
    pane.removeAll(); 
    
    graphFrame.panel = new SinkGraphPanel(window, graphFrame.project, graphFrame.name, graphFrame.category, graphFrame.description);      
    
    pane.setLayout(new BorderLayout());
    pane.add(graphFrame.panel, BorderLayout.CENTER);
    
    graphFrame.rebuild();  

    // Load the data and display it
    graphFrame.panel.refreshData(); 
    graphFrame.setVisible(true);
    graphFrame.getContentPane().setVisible(true); 
  }

}
