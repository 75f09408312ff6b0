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
 * Top-level window for the graph of one element's results. Subclasses fill it in showFrame.
 */
public abstract class GraphFrame extends JFrame implements ResultsWindow, DialogClient {

	/** The compute whose results are shown; null once closed. */
	protected ProjectBase project;

	/** The variant of the compute. */
	protected String name;

	/** The analysis point of the compute. */
	protected String category;

	/** The element whose results are shown. */
	protected String description;

	/** The graph; null until shown and once closed. */
	protected SinkGraphPanel panel;

	/**
	 * @param project     the compute whose results are shown
	 * @param name        the variant of the compute, or empty
	 * @param category    the analysis point of the compute, or empty
	 * @param description the element whose results are shown
	 */
	protected GraphFrame(ProjectBase project, String name, String category, String description) {
		setIconImage(Icons.getIcon("EX_Graph").getImage());
		setResizable(true);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// With DO_NOTHING_ON_CLOSE, a close request reaches processWindowEvent, which releases the
		// graph.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.project = project;
		this.name = name;
		this.category = category;
		this.description = description;
	}

	/**
	 * Builds the window's content and shows it.
	 */
	public abstract void showFrame();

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
			if (panel != null) {
				panel.dispose();
			}
			panel = null;
			project = null;
			Hms.hmsDialogManager().unregister(this);
			dispose();
		}
	}

	@Override
	public void close() {
		SwingUtilities.invokeLater(this::closeFrame);
	}

	@Override
	public void print() {
		PrintManager.print(panel, true);
	}

	/**
	 * Sizes the window and places it over the main window.
	 */
	protected void rebuild() {
		setSize(600, 500);
		Point location = Hms.hmsFrame() != null ? Hms.hmsFrame().getLocation() : new Point(250, 250);
		setLocation(location);
	}

	/**
	 * @return the tool bar that switches the graph between the pointer and the zoom tool
	 */
	protected JToolBar createSidePanel() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setOrientation(SwingConstants.VERTICAL);
		JToggleButton pointer = toolButton("TOOLBAR_Pointer", "ElemGraph_Arrow_TT");
		pointer.addActionListener(e -> panel.setPointerMode());
		JToggleButton zoom = toolButton("TOOLBAR_Zoom", "ElemGraph_Zoom_TT");
		zoom.addActionListener(e -> panel.setZoomMode());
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
		return description;
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public String getName() {
		return name;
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
