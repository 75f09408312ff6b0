/*
 * Builds and manages a resizable frame that shows one optimization result in three
 * ResultGraphPanel tabs, created with modes 0, 1 and 2 for the time series, the
 * observed-versus-computed comparison and the residuals. The constructor only sets up the frame.
 * initContents must run before the panels, the tab pane and the toolbar exist for printing, mode
 * switching or closing, and it builds them on the Swing event thread. A tab change points the
 * inherited graphPanel at the selected panel, while the toolbar pushes pointer or zoom mode into
 * all three panels at once.
 */
package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.DialogClient;
import hms.model.objective.DataSeries;
import hms.model.optimization.OptimizationAnalysis;
import hms.util.PrintManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * The <code>ResultGraphDialog</code> class is the main dialog window for displaying the result graphs of
 * an objective function.  The major component of the window is the <code>ResultGraphPanel</code> component. 
 */
@SuppressWarnings({"UnusedDeclaration", "serial"})
public class ResultGraphDialog
        extends ObjFunGraphFrame
{
	// Holds the three result panels in the order time series, compare, residuals; it is null until
	// the initContents runnable has executed.
	private JTabbedPane tabbedPane;
	
	// Each panel is built in initContents with its own mode, and these references are cleared
	// again when the frame closes.
	protected ResultGraphPanel timeSeriesPanel;
	protected ResultGraphPanel comparePanel;
	protected ResultGraphPanel residualsPanel;	
	
	// The result element whose name labels the data and whose id, returned as the frame's name,
	// identifies it.
	private final DataSeries result;
	
	public ResultGraphDialog(OptimizationAnalysis objective, DataSeries result)
    {
		super(objective);
		this.result = result;
				
        setIconImage(Icons.getIcon("EX_Graph").getImage());
        setResizable(true);

        // With DO_NOTHING_ON_CLOSE, Swing neither hides nor disposes the frame on the close
        // button, so teardown has to come through close or closeGraphDialog.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    /** {@inheritDoc} */
    @Override
    public void close()
    {
    	// Runs later on the event thread; the isVisible guard makes a second call a no-op once the
    	// first has hidden the frame. Unlike closeGraphDialog, it drops the panels and the
    	// objective without calling dispose on each panel.
    	Runnable closeGraphDialog = () -> 
    	{
	        if (isVisible())
	        {
	            setVisible(false);
	            timeSeriesPanel = null;
	            comparePanel = null;
	            residualsPanel = null;
	            objective = null;
	            Hms.hmsDialogManager().removeDialog((DialogClient) this);
	            dispose();
	        }
	    };
		SwingUtilities.invokeLater(closeGraphDialog);
    }

    /** {@inheritDoc} */
    @Override
	public void closeGraphDialog()
    {
        // Runs on the caller's thread right away and disposes each panel before dropping it, so
        // all three panels must already have been built by initContents.
        if (isVisible())
        {
            setVisible(false);
            timeSeriesPanel.dispose();
            timeSeriesPanel= null;
            comparePanel.dispose();
            comparePanel = null;
            residualsPanel.dispose();
            residualsPanel = null;
            Hms.hmsDialogManager().removeDialog((DialogClient) this);
            dispose();
        }
    }

    /** {@inheritDoc} */
    @Override
	public void print()
    {
    	// Prints every tab, not only the selected one, in tab order.
    	PrintManager.print(timeSeriesPanel, true);
    	PrintManager.print(comparePanel, true);
    	PrintManager.print(residualsPanel, true);
    }

    /** {@inheritDoc} */
    @Override
	protected ObjFunGraphPanel createGraphPanel()
	{
		// Resolves the inherited graphPanel to whichever tab is selected; it needs tabbedPane to
		// exist, so it is only called after initContents has created it.
		return (ObjFunGraphPanel) tabbedPane.getSelectedComponent();
	}

	@Override
	public void initContents()
	{
        // The whole build is queued on the event thread, so the frame has no panels until this
        // runnable executes.
        Runnable initContents = () -> 
        {
        	String title = Messages.getString("OptResultGraph_Title");
        	setTitle(MessageFormat.format(title, objective.getRun()));
        	Container contentPane= getContentPane();
        	// Clearing the content pane first means a repeated call rebuilds the frame instead of
        	// stacking a second set of tabs.
        	contentPane.removeAll();
        	contentPane.setLayout(new BorderLayout());

        	tabbedPane= new JTabbedPane(JTabbedPane.TOP);

        	// The last argument is the panel's mode, which picks which series buildSeries loads;
        	// refreshView runs before the panel is added to its tab.
        	timeSeriesPanel = new ResultGraphPanel(this, objective, result, 0);
        	timeSeriesPanel.refreshView();
        	tabbedPane.add(Messages.getString("OptResultGraph_Tab_TimeSeries"), timeSeriesPanel);

        	comparePanel = new ResultGraphPanel(this, objective, result, 1);
        	comparePanel.refreshView();
        	tabbedPane.add(Messages.getString("OptResultGraph_Tab_Compare"), comparePanel);
        	
        	residualsPanel = new ResultGraphPanel(this, objective, result, 2);
        	residualsPanel.refreshView();
        	tabbedPane.add(Messages.getString("OptResultGraph_Tab_Residuals"), residualsPanel);
        	
        	tabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        	
        	contentPane.add(tabbedPane, BorderLayout.CENTER);
            // The listener is registered after all tabs are added, so adding the first tab, which
            // selects it, does not trigger it; the two lines after it do the initial assignment by
            // hand for the first tab.
            tabbedPane.addChangeListener((ChangeEvent e) ->
            {
                graphPanel = createGraphPanel();
                updatePanel();
            });
            graphPanel = createGraphPanel();
            updatePanel();
        	// The toolbar goes last because its button listeners reference all three panel fields.
        	contentPane.add(createToolBar(), BorderLayout.WEST);
        	setSize(600, 500);
        	setVisible(true);
        	getContentPane().setVisible(true);
        };
        SwingUtilities.invokeLater(initContents);
	}

	/**
	 * Returns a toolbar for zoom and pointer
	 */
	@Override
	protected JToolBar createToolBar()
	{
	    JToolBar bottomToolbar = new JToolBar();
	    bottomToolbar.setFloatable(false);
	    bottomToolbar.setOrientation(SwingConstants.VERTICAL);

	    final JToggleButton pointerButton = new JToggleButton();
	    pointerButton.setIcon(Icons.getIcon("TOOLBAR_Pointer_Default"));
	    pointerButton.setRolloverIcon(Icons.getIcon("TOOLBAR_Pointer_MouseOver"));
	    pointerButton.setPressedIcon(Icons.getIcon("TOOLBAR_Pointer_Selected"));
	    pointerButton.setSelectedIcon(Icons.getIcon("TOOLBAR_Pointer_Selected"));
	    pointerButton.setBorderPainted(false);
	    pointerButton.setFocusPainted(false);
	    pointerButton.setContentAreaFilled(false);
	    pointerButton.setMinimumSize(new Dimension(26,26));
	    pointerButton.setMaximumSize(new Dimension(26, 26));
	    pointerButton.setPreferredSize(new Dimension(26, 26));
	    pointerButton.setToolTipText(Messages.getString("ElemGraph_Arrow_TT")); 
	    // The mode is applied to every panel, so switching tabs keeps the chosen tool.
	    pointerButton.addActionListener((ActionEvent e) -> 
	    {
	    	timeSeriesPanel.setPointerMode();
	    	comparePanel.setPointerMode();
	    	residualsPanel.setPointerMode();
	    });

	    final JToggleButton zoomButton = new JToggleButton();
	    zoomButton.setIcon(Icons.getIcon("TOOLBAR_Zoom_Default"));
	    zoomButton.setRolloverIcon(Icons.getIcon("TOOLBAR_Zoom_MouseOver"));
	    zoomButton.setPressedIcon(Icons.getIcon("TOOLBAR_Zoom_Selected"));
	    zoomButton.setSelectedIcon(Icons.getIcon("TOOLBAR_Zoom_Selected"));
	    zoomButton.setBorderPainted(false);
	    zoomButton.setFocusPainted(false);
	    zoomButton.setContentAreaFilled(false);
	    zoomButton.setMinimumSize(new Dimension(26,26));
	    zoomButton.setMaximumSize(new Dimension(26, 26));
	    zoomButton.setPreferredSize(new Dimension(26, 26));
	    zoomButton.setToolTipText(Messages.getString("ElemGraph_Zoom_TT")); 
	    zoomButton.addActionListener((ActionEvent e) -> 
	    {
	    	timeSeriesPanel.setZoomMode();
	    	comparePanel.setZoomMode();
	    	residualsPanel.setZoomMode();
	    });

	    // The group makes the two buttons mutually exclusive, and selecting the pointer button
	    // only sets its look, since setSelected fires no ActionEvent.
	    ButtonGroup bottomToolbarGroup = new ButtonGroup();
	    bottomToolbarGroup.add(pointerButton);
	    bottomToolbarGroup.add(zoomButton);
	    pointerButton.setSelected(true);

	    bottomToolbar.add(pointerButton);
	    bottomToolbar.add(zoomButton);
	    return bottomToolbar;
	}

	@Override
	public String getDescription()
	{
		return result.getName();
	}

	@Override
	public String getName()
	{
		// Overrides the component name with the result's numeric id as text, for example "42" for
		// id 42.
		return String.valueOf(result.getId());
	}

}
