package hms.gui.results;

import hms.Hms;
import hms.util.PrintManager;
import hms.Icons;
import hms.gui.DialogClient;
import hms.gui.ResultsWindow;
import hms.model.project.ComputeType;
import hms.model.sampling.UncertaintyAnalysis;

import java.awt.Image;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Uncertainty Parameter Sampling Frame.
 */
public class UncertParamSampleFrame extends JFrame implements ResultsWindow, DialogClient {
  protected UncertaintyAnalysis simulation;
  protected int tableIndex;
  protected ResultsView summaryPanel;
  
 
  /**
   * @param simulation
   * @param tableIndex
   */
  public UncertParamSampleFrame(UncertaintyAnalysis simulation, int tableIndex) {
    // set icon for frame
    Image image = Icons.getIcon("EX_SummaryTable").getImage();
    setIconImage(image);
    setResizable(true);
    // Needed so processWindowEvent() receives window events even with no listener added.
    enableEvents(WindowEvent.WINDOW_EVENT_MASK);
    // Closing is handled in processWindowEvent(), not by the frame's default action.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    this.simulation = simulation;
    this.tableIndex = tableIndex;
  }


  /**
   * @param event WindowEvent
   */
  @Override
  public void processWindowEvent(WindowEvent event) {
    // Only WINDOW_CLOSING is intercepted; it never reaches super, so other close handling does not
    // run.
    if (event.getID() == WindowEvent.WINDOW_CLOSING) {
      hideAndDispose();
    } else {
      super.processWindowEvent(event);
    }
  }

  
  /**
   * Public method to request that the window be closed.
   */
  @Override
  public void close() {
    // Deferred to the event thread; does nothing if the frame is hidden by then.
    SwingUtilities.invokeLater(new UncertParamSampleFrameCloser(this, this));
  }

  
  /**
   * Passes the summary panel to the print manager.
   */
  @Override
  public void print() {
    PrintManager.print(summaryPanel, true);
  }

  /**
   * Ask GUI to close and dispose.
   */
  public void hideAndDispose() {
    // The visibility check makes repeated calls do nothing. summaryPanel is set by the builder
    // before the frame is shown, so it is non-null here.
    if (isVisible()) {
      setVisible(false);
      
      summaryPanel.dispose();
      summaryPanel = null;

      Hms.hmsDialogManager().removeDialog((DialogClient) this);
      dispose();
    }
  }


  /**
   * @return an empty description.
   */
  @Override
  public String getDescription() { return ""; }


  /**
   * @return an empty category.
   */
  @Override
  public String getCategory() { return ""; }


  /**
   * @return an empty name.
   */
  @Override
  public String getName() { return ""; }


  /** @return the Project name.
    */
  @Override
  public String getProjectName() { return simulation.getName(); }
  
  
  /** Fetch the current project type.
   * @return the compute type.
   */
  @Override
  public ComputeType getProjectType() { return simulation.getComputeType(); }

  
  /**
   * @return the table index
   */
  public int getTableIndex() { return tableIndex; }


  /** 
   * Used to rebuild the content within the window.
   */
  public void rebuildContent() {
    // clear and build the content
    SwingUtilities.invokeLater(new UncertParamSampleFrameBuilder(this, this));
  }
}
