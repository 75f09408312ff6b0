package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.DialogClient;
import hms.gui.ResultsWindow;
import hms.model.project.ComputeType;
import hms.model.project.ProjectBase;
import hms.util.PrintManager;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Top-level window for the graph of a junction's inflows and outflow, and the base of GraphFrame.
 * Subclasses fill it in initContents.
 */
public abstract class JunctionGraphBase extends JFrame implements ResultsWindow, DialogClient {

	/** The compute whose results are shown; null once closed. */
	protected ProjectBase project;

	/** The variant of the compute. */
	protected String typeName;

	/** The analysis point of the compute. */
	protected String elementId;

	/** The junction whose results are shown. */
	protected String junctionName;

	/** The graph; null until built and once closed. */
	protected JunctionGraphPanel graphPanel;

	/**
	 * @param project      the compute whose results are shown
	 * @param typeName     the variant of the compute, or empty
	 * @param elementId    the analysis point of the compute, or empty
	 * @param junctionName the junction whose results are shown
	 */
	protected JunctionGraphBase(ProjectBase project, String typeName, String elementId, String junctionName) {
		setIconImage(Icons.getIcon("EX_Graph").getImage());
		setResizable(true);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// With DO_NOTHING_ON_CLOSE, a close request reaches processWindowEvent, which releases the
		// graph.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.project = project;
		this.typeName = typeName;
		this.elementId = elementId;
		this.junctionName = junctionName;
	}

	/**
	 * Builds the window's content and shows it.
	 */
	public abstract void initContents();

	@Override
	public void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			closeFrame();
		} else {
			super.processWindowEvent(e);
		}
	}

	/**
	 * Releases the graph and closes the window, once.
	 */
	void closeFrame() {
		if (isVisible()) {
			setVisible(false);
			releaseGraph();
			project = null;
			Hms.hmsDialogManager().unregister(this);
			dispose();
		}
	}

	/**
	 * Disposes the graph and lets it go.
	 */
	protected void releaseGraph() {
		if (graphPanel != null) {
			graphPanel.dispose();
		}
		graphPanel = null;
	}

	/**
	 * @return the graph that printing prints and the tools switch
	 */
	protected JunctionGraphPanel graph() {
		return graphPanel;
	}

	@Override
	public void close() {
		SwingUtilities.invokeLater(this::closeFrame);
	}

	@Override
	public void print() {
		PrintManager.print(graph(), true);
	}

	/**
	 * Sizes the window and places it over the main window.
	 */
	protected void layoutComponents() {
		setSize(600, 500);
		Point location = Hms.hmsFrame() != null ? Hms.hmsFrame().getLocation() : new Point(250, 250);
		setLocation(location);
	}

	/**
	 * @return the tool bar that switches the graph between the pointer and the zoom tool
	 */
	protected JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setOrientation(SwingConstants.VERTICAL);
		JToggleButton pointer = toolButton("TOOLBAR_Pointer", "ElemGraph_Arrow_TT");
		pointer.addActionListener(e -> graph().setPointerMode());
		JToggleButton zoom = toolButton("TOOLBAR_Zoom", "ElemGraph_Zoom_TT");
		zoom.addActionListener(e -> graph().setZoomMode());
		ButtonGroup group = new ButtonGroup();
		group.add(pointer);
		group.add(zoom);
		pointer.setSelected(true);
		toolBar.add(pointer);
		toolBar.add(zoom);
		return toolBar;
	}

	/**
	 * @param icon the stem of the tool's icon names
	 * @param tip the message key of the tool tip
	 * @return a tool button drawn by its icons alone
	 */
	static JToggleButton toolButton(String icon, String tip) {
		JToggleButton button = new JToggleButton();
		button.setIcon(Icons.getIcon(icon + "_Default"));
		button.setRolloverIcon(Icons.getIcon(icon + "_MouseOver"));
		button.setPressedIcon(Icons.getIcon(icon + "_Selected"));
		button.setSelectedIcon(Icons.getIcon(icon + "_Selected"));
		button.setBorderPainted(false);
		button.setFocusPainted(false);
		button.setContentAreaFilled(false);
		button.setMinimumSize(new Dimension(26, 26));
		button.setMaximumSize(new Dimension(26, 26));
		button.setPreferredSize(new Dimension(26, 26));
		button.setToolTipText(Messages.getString(tip));
		return button;
	}

	@Override
	public String getDescription() {
		return junctionName;
	}

	@Override
	public String getCategory() {
		return elementId;
	}

	@Override
	public String getName() {
		return typeName;
	}

	@Override
	public String getProjectName() {
		return project.getName();
	}

	@Override
	public ComputeType getProjectType() {
		return project.getComputeType();
	}
}
