package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.gui.DialogClient;
import hms.gui.IconWindow;
import hms.gui.ResultsWindow;
import hms.model.project.ComputeType;
import hms.model.sampling.UncertaintyAnalysis;
import hms.util.PrintManager;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * Uncertainty Parameter Sampling Internal Frame.
 */
public class UncertParamSampleInternalFrame extends JInternalFrame implements ResultsWindow, IconWindow, DialogClient {
  protected UncertaintyAnalysis simulation;
  protected int tableIndex;
  protected ResultsView summaryPanel;
  
  
  /**
   * @param simulation
   * @param tableIndex
   */
  public UncertParamSampleInternalFrame(UncertaintyAnalysis simulation, int tableIndex) {
    // set icon for frame
    setFrameIcon(Icons.getIcon("EX_SummaryTable"));
    setClosable(true);
    setMaximizable(true);
    setIconifiable(true);
    setResizable(true);
    addInternalFrameListener(Hms.hmsFrame());
    // Title-bar closing goes through this listener to hideAndDispose().
    addInternalFrameListener(new InternalFrameCloseListener(this));
    // Keeps the frame from closing on its own, so the listener above does the teardown.
    setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);

    this.simulation = simulation;
    this.tableIndex = tableIndex;
  }


  /**
   * Public method to request that the window be closed.
   */
  @Override
  public void close() {
    // Deferred to the event thread; does nothing if the frame is already hidden.
    SwingUtilities.invokeLater(new InternalFrameCloser(this, this));
  }


  /**
   * Ask GUI to close and dispose.
   */
  public void hideAndDispose() {
    // The visibility check makes repeated calls do nothing; summaryPanel must be set while the
    // frame is visible.
    if (isVisible()) {
      setVisible(false);
      
      summaryPanel.dispose();
      summaryPanel = null;

      Hms.hmsDialogManager().removeDialog(this);
      dispose();
    }
  }
  
  
  /**
   * Prints the summary panel.
   */
  @Override
  public void print() {
    // summaryPanel is null before the first build and after closing.
    PrintManager.print(summaryPanel, true);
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
    SwingUtilities.invokeLater(new UncertParamSampleInternalFrameBuilder(this, this));
  }
}
