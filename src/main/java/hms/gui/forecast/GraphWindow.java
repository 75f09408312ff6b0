package hms.gui.forecast;

import hms.Icons;
import hms.Messages;
import hms.gui.ResultsWindow;
import hms.gui.results.DataDisplayInfo;
import hms.gui.results.GraphDialogBase;
import hms.gui.results.ResultsGraphPanel;
import hms.model.data.DataStore;
import hms.util.PrintManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Results graph window built from a list of data sets. Closing goes through removeFileMenuItems,
 * which hides and disposes the window.
 */
public class GraphWindow extends GraphDialogBase implements ResultsWindow
{
	// Members
	private Point location;
	private final List<DataDisplayInfo> dataList;
	
	/**
	 * Constructor for creating the results graph window
	 * @param location The location to show the window in, or null to center it
	 * @param dataList The data to put on the graph
	 */
	public GraphWindow(final Point location, final List<DataDisplayInfo> dataList)
	{
		this.location = location;
		this.dataList = dataList;
		setIconImage(Icons.getIcon("EX_Graph").getImage());
		setResizable(true);
		
		enableEvents(AWTEvent.WINDOW_EVENT_MASK); // Must enable the WINDOW_CLOSING_EVENT to override behavior
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE); // Required so WINDOW_CLOSING_EVENT will fire off on the GUI
	}
	
	/**
	 * Handles window closing itself; all other window events go to the default handling
	 * @param event - The WindowEvent to evaluate and process
	 */
	@Override
	public void processWindowEvent(final WindowEvent event)
	{
		// WINDOW_CLOSING is not passed to super. With DO_NOTHING_ON_CLOSE, the window is only torn
		// down by removeFileMenuItems.
		if (event.getID() == WindowEvent.WINDOW_CLOSING)
			removeFileMenuItems();
		else
			super.processWindowEvent(event);
	}
	
	/**
	 * Builds the graph and its toolbar from the given data sets and shows the window
	 * @param dataSet The data sets to put on the graph
	 */
	public void addData(final List<DataDisplayInfo> dataSet)
	{
		// Runs on the calling thread, so the store is initialized before the queued UI work below
		// runs.
		DataStore.initialize();
		
		// All Swing building happens later on the event dispatch thread, so addData returns before
		// the window exists.
		SwingUtilities.invokeLater(() -> {
			setTitle(Messages.getString("Graph_Title"));
			if (location != null)
				setLocation(location);
			else
				setLocationRelativeTo(null);
			
			final Container contentPane = getContentPane();
			// Clearing first lets a repeated addData replace the previous graph and toolbar
			// instead of adding a second set.
			contentPane.removeAll();
			
			// The cast below relies on graphPanel still holding the ResultsGraphPanel created
			// here.
			graphPanel = new ResultsGraphPanel(GraphWindow.this);
			for (int i=0; i < dataSet.size(); i++)
				((ResultsGraphPanel)graphPanel).addDisplayInfo(dataSet.get(i));
			graphPanel.updateView();
			updatePanel();
			
			contentPane.setLayout(new BorderLayout());
			contentPane.add(graphPanel, BorderLayout.CENTER);
			
			final JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.setOrientation(JToolBar.VERTICAL);
			
			final JToggleButton pointerTool = new JToggleButton();
			pointerTool.setIcon(Icons.getIcon("TOOLBAR_Pointer_Default"));
			pointerTool.setRolloverIcon(Icons.getIcon("TOOLBAR_Pointer_MouseOver"));
			pointerTool.setPressedIcon(Icons.getIcon("TOOLBAR_Pointer_Selected"));
			pointerTool.setSelectedIcon(Icons.getIcon("TOOLBAR_Pointer_Selected"));
			pointerTool.setBorderPainted(false);
			pointerTool.setFocusPainted(false);
			pointerTool.setContentAreaFilled(false);
			// A fixed 26x26 size keeps the buttons from stretching across the vertical toolbar.
			pointerTool.setMinimumSize(new Dimension(26, 26));
			pointerTool.setMaximumSize(new Dimension(26, 26));
			pointerTool.setPreferredSize(new Dimension(26, 26));
			pointerTool.setToolTipText(Messages.getString("ElemGraph_Arrow_TT"));
			pointerTool.addActionListener(new PointerToolListener(GraphWindow.this));
			
			final JToggleButton zoomTool = new JToggleButton();
			zoomTool.setIcon(Icons.getIcon("TOOLBAR_Zoom_Default"));
			zoomTool.setRolloverIcon(Icons.getIcon("TOOLBAR_Zoom_MouseOver"));
			zoomTool.setPressedIcon(Icons.getIcon("TOOLBAR_Zoom_Selected"));
			zoomTool.setSelectedIcon(Icons.getIcon("TOOLBAR_Zoom_Selected"));
			zoomTool.setBorderPainted(false);
			zoomTool.setFocusPainted(false);
			zoomTool.setContentAreaFilled(false);
			zoomTool.setMinimumSize(new Dimension(26, 26));
			zoomTool.setMaximumSize(new Dimension(26, 26));
			zoomTool.setPreferredSize(new Dimension(26, 26));
			zoomTool.setToolTipText(Messages.getString("ElemGraph_Zoom_TT"));
			zoomTool.addActionListener(new ZoomToolListener(GraphWindow.this));
			
			// The group makes pointer and zoom mutually exclusive. setSelected fires no
			// ActionEvent, so PointerToolListener is not run for the initial selection.
			final ButtonGroup toolGroup = new ButtonGroup();
			toolGroup.add(pointerTool);
			toolGroup.add(zoomTool);
			pointerTool.setSelected(true);
			
			toolBar.add(pointerTool);
			toolBar.add(zoomTool);
			contentPane.add(toolBar, BorderLayout.WEST);
			
			setSize(535, 450);
			setVisible(true);
			getContentPane().setVisible(true);
			requestFocusInWindow();
		});
	}
	
	/** Closes this window on the event dispatch thread */
	@Override
	public void close()
	{
		// Deferred to the event dispatch thread, so the window may still be open when this
		// returns.
		SwingUtilities.invokeLater(new GraphCloser(GraphWindow.this));
	}
	
	/** Hides the window, releases the graph panel and disposes the window */
	public void removeFileMenuItems()
	{
		// The visibility guard makes repeated calls no-ops. Without it, a second call would run
		// cleanup on the graphPanel that was already set to null.
		if (isVisible())
		{
			setVisible(false);
			graphPanel.cleanup();
			graphPanel = null;
			dispose();
		}
	}
	
	/** Prints the graph panel */
	public void print()
	{
		PrintManager.print(graphPanel, true);
	}

	/**
	 * Builds the window from the list given to the constructor.
	 */
	@Override
	public void initContents()
	{
		addData(dataList);
	}
}
