/*
 * A standalone GraphDialog window that plots uncertainty results for one model element.
 * initContents builds the contents on the event thread. It picks a title by element type, puts an
 * UncertaintyGraphPanel in the centre, and adds a vertical pointer/zoom toolbar on the left whose
 * listeners switch the panel's mode. A window-closing event goes to closeGraphDialog. close
 * instead queues a FrameCloseTask, which also clears the model. Both paths return early once the
 * window is hidden, so repeated calls are harmless.
 */
package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.DialogClient;
import hms.model.data.SeriesDescriptor;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.sampling.UncertaintyAnalysis;
import hms.util.PrintManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Window that displays uncertainty results for a model element.
 */
public class UncertaintyGraphFrame extends GraphDialog
{
	/**
	 * The close path nulls this field. getProjectName, getProjectType and initContents dereference
	 * it, so they must not run after close.
	 */
	protected UncertaintyAnalysis model;
	protected String elementName;
	protected SeriesDescriptor dataSet;

	/**
	 * Creates the frame.
	 *
	 * @param model    pointer to model that has uncertainty results
	 * @param element  name of element to plot results for
	 * @param dataSet  identifies the result to get
	 */
	public UncertaintyGraphFrame(UncertaintyAnalysis model, String element, SeriesDescriptor dataSet)
	{
		setIconImage(Icons.getIcon("EX_Graph").getImage());
		setResizable(true);
		// Enabling window events lets processWindowEvent receive WINDOW_CLOSING. Together with
		// DO_NOTHING_ON_CLOSE, this means closing happens only through closeGraphDialog.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.model = model;
		elementName = element;
		this.dataSet = dataSet;
	}

	/**
	 * Close frame on close event, otherwise exhibit standard behavior.
	 *
	 */
	@Override
	public void processWindowEvent(WindowEvent event)
	{
		// A closing event is handled here and not passed to the superclass. Every other window
		// event keeps its standard handling.
		if (event.getID() == WindowEvent.WINDOW_CLOSING)
			closeGraphDialog();
		else
			super.processWindowEvent(event);
	}

	/**
	 * Close dialog.
	 */
	@Override
	public void close()
	{
		// The FrameCloseTask releases graphPanel and clears it and model.
		SwingUtilities.invokeLater(new FrameCloseTask(this, this));
	}

	/**
	 * Close the graph dialog, release unneeded resources and inform manager of window close.
	 */
	@Override
	public void closeGraphDialog()
	{
		// A second call returns here once the window is hidden, so graphPanel, which is null by
		// then, is never disposed twice.
		if (!isVisible())
			return;

		setVisible(false);
		graphPanel.dispose();
		graphPanel = null;
		Hms.hmsDialogManager().removeDialog((DialogClient) this);
		dispose();
	}

	/**
	 * Print the graph to the default printer.
	 */
	@Override
	public void print()
	{
		PrintManager.print(graphPanel, true);
	}

	@Override
	public String getDescription()
	{
		return elementName;
	}

	@Override
	public String getCategory()
	{
		return elementName;
	}

	@Override
	public String getName()
	{
		// The name is empty, while description and category both report the element name.
		return "";
	}

	@Override
	public String getProjectName()
	{
		return model.getName();
	}

	@Override
	public ComputeType getProjectType()
	{
		return model.getComputeType();
	}

	public SeriesDescriptor getDataSet()
	{
		return dataSet;
	}

	@Override
	public void initContents()
	{
		Runnable task = () -> {
			String title = "";

			// The element must exist in the model. If its type matches none of the seven checked,
			// title stays empty and the window gets an empty title. Otherwise the element name is
			// supplied as MessageFormat argument {0}.
			ElementType elementType = model.getElement(elementName).getElementType();
			if (elementType.equals(ElementType.DIVERSION))
				title = Messages.getString("UncertaintyGraph_DiversionTitle");
			else if (elementType.equals(ElementType.JUNCTION))
				title = Messages.getString("UncertaintyGraph_JunctionTitle");
			else if (elementType.equals(ElementType.REACH))
				title = Messages.getString("UncertaintyGraph_ReachTitle");
			else if (elementType.equals(ElementType.RESERVOIR))
				title = Messages.getString("UncertaintyGraph_ReservoirTitle");
			else if (elementType.equals(ElementType.SOURCE))
				title = Messages.getString("UncertaintyGraph_SourceTitle");
			else if (elementType.equals(ElementType.SINK))
				title = Messages.getString("UncertaintyGraph_SinkTitle");
			else if (elementType.equals(ElementType.SUBBASIN))
				title = Messages.getString("UncertaintyGraph_SubbasinTitle");

			setTitle(MessageFormat.format(title, elementName));

			Container contentPane = getContentPane();
			contentPane.removeAll();
			contentPane.setLayout(new BorderLayout());

			// create the graph panel
			graphPanel = new UncertaintyGraphPanel(this, model, elementName, dataSet);
			// Laid out and loaded as the internal frame's graph is.
			graphPanel.initialize();
			contentPane.setLayout(new BorderLayout());
			contentPane.add(graphPanel, BorderLayout.CENTER);
			addAutoResetMenuItems();
			contentPane.add(createToolBar(), BorderLayout.WEST);

			// final configuration, show dialog
			setSize(600, 500);
			setVisible(true);
			getContentPane().setVisible(true);
		};

		SwingUtilities.invokeLater(task);
	}

	/**
	 * Just creates a toolbar, does not remove menu items from popup.
	 *
	 * @return tool bar
	 */
	@Override
	protected JToolBar createToolBar()
	{
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setOrientation(SwingConstants.VERTICAL);

		JToggleButton pointer = new JToggleButton();
		pointer.setIcon(Icons.getIcon("TOOLBAR_Pointer_Default"));
		pointer.setRolloverIcon(Icons.getIcon("TOOLBAR_Pointer_MouseOver"));
		pointer.setPressedIcon(Icons.getIcon("TOOLBAR_Pointer_Selected"));
		pointer.setSelectedIcon(Icons.getIcon("TOOLBAR_Pointer_Selected"));
		pointer.setBorderPainted(false);
		pointer.setFocusPainted(false);
		pointer.setContentAreaFilled(false);
		// Equal minimum, maximum and preferred sizes keep the button a fixed 26-pixel square in
		// the vertical toolbar.
		pointer.setMinimumSize(new java.awt.Dimension(26, 26));
		pointer.setMaximumSize(new java.awt.Dimension(26, 26));
		pointer.setPreferredSize(new java.awt.Dimension(26, 26));
		pointer.setToolTipText(Messages.getString("ElemGraph_Arrow_TT"));
		pointer.addActionListener(new PointerModeListener(this));

		JToggleButton zoom = new JToggleButton();
		zoom.setIcon(Icons.getIcon("TOOLBAR_Zoom_Default"));
		zoom.setRolloverIcon(Icons.getIcon("TOOLBAR_Zoom_MouseOver"));
		zoom.setPressedIcon(Icons.getIcon("TOOLBAR_Zoom_Selected"));
		zoom.setSelectedIcon(Icons.getIcon("TOOLBAR_Zoom_Selected"));
		zoom.setBorderPainted(false);
		zoom.setFocusPainted(false);
		zoom.setContentAreaFilled(false);
		zoom.setMinimumSize(new java.awt.Dimension(26, 26));
		zoom.setMaximumSize(new java.awt.Dimension(26, 26));
		zoom.setPreferredSize(new java.awt.Dimension(26, 26));
		zoom.setToolTipText(Messages.getString("ElemGraph_Zoom_TT"));
		zoom.addActionListener(new ZoomModeListener(this));

		// The ButtonGroup keeps the two toggles mutually exclusive, so selecting one deselects the
		// other.
		ButtonGroup mode = new ButtonGroup();
		mode.add(pointer);
		mode.add(zoom);

		// setSelected fires no ActionEvent, so this only marks the button and does not call
		// PointerModeListener.
		pointer.setSelected(true);

		toolBar.add(pointer);
		toolBar.add(zoom);

		return toolBar;
	}

}
