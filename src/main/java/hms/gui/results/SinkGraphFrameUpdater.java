package hms.gui.results;

import hms.Messages;
import hms.gui.ResultsWindow;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

/**
 * class SinkGraphFrameUpdater. allows for SwingUtilities spawned thread to safely update the frame's swing components
 *
 */
class SinkGraphFrameUpdater implements Runnable { 
  final ResultsWindow window;
  final SinkGraphFrame graphFrame; 
  
  /**
   * constructor
   * @param graphFrame frame to fill
   * @param window results window passed to the graph panel
   */
  SinkGraphFrameUpdater(SinkGraphFrame graphFrame, ResultsWindow window) {
    this.graphFrame = graphFrame; 
    this.window = window;
  }

  /**
   * Old content is cleared first so that repeated runs do not stack panels. The graph panel and
   * the side panel are added before rebuild() runs. Data is loaded after that, and the frame is
   * shown last so it appears with its content.
   */
  @Override
  public void run() {
    graphFrame.setTitle(MessageFormat.format(Messages.get("SnkGraph_Title"), 
                          graphFrame.description)); 
    Container pane = graphFrame.getContentPane(); 
    pane.removeAll(); 
    
    graphFrame.panel = new SinkGraphPanel(window, graphFrame.project, graphFrame.name, 
                 graphFrame.category, graphFrame.description);      
    
    pane.setLayout(new BorderLayout());
    pane.add(graphFrame.panel, BorderLayout.CENTER);
    
    pane.add(graphFrame.createSidePanel(), BorderLayout.WEST); 
    
    graphFrame.rebuild();  

    // Load the data and display it
    graphFrame.panel.refreshData(); 
    graphFrame.setVisible(true);
    graphFrame.getContentPane().setVisible(true); 
  }

}
