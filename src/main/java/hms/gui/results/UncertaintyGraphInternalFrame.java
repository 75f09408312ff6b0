package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.DialogClient;
import hms.gui.IconWindow;
import hms.gui.ResultsWindow;
import hms.model.data.SeriesDescriptor;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.sampling.UncertaintyAnalysis;
import hms.util.PrintManager;

import java.awt.Container;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Internal frame that displays uncertainty results for a model element.
 */
public class UncertaintyGraphInternalFrame extends JInternalFrame implements ResultsWindow, IconWindow, DialogClient
{
	protected UncertaintyAnalysis model;
	protected String elementName;
	protected SeriesDescriptor dataSet;
	protected BaseGraphPanel graph;

	/**
	 * Creates the frame.
	 *
	 * @param model   pointer to model being analyzed
	 * @param element name of element to graph
	 * @param dataSet identifies the result to get
	 */
	public UncertaintyGraphInternalFrame(UncertaintyAnalysis model, String element, SeriesDescriptor dataSet)
	{
		setFrameIcon(Icons.getIcon("EX_Graph"));

		setClosable(true);
		setMaximizable(true);
		setIconifiable(true);
		setResizable(true);
		addInternalFrameListener(Hms.hmsFrame());
		// The user's close goes to UncertaintyGraphClosingListener, which calls releaseResources.
		addInternalFrameListener(new UncertaintyGraphClosingListener(this));
		// Swing does not dispose the frame itself; it stays until close() or releaseResources()
		// does.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.model = model;
		elementName = element;
		this.dataSet = dataSet;

	}

	/**
	 * Close dialog.
	 */
	@Override
	public void close()
	{
		Runnable task = () -> {
			if (!isVisible())
				return;

			setVisible(false);
			graph.dispose();
			graph = null;
			model = null;
			Hms.hmsDialogManager().removeDialog(this);
			dispose();
		};

		// Deferred to the event dispatch thread. This path disposes the graph and clears graph and
		// model.
		SwingUtilities.invokeLater(task);
	}

	/**
	 * Close the graph dialog, release unneeded resources and inform manager of window close.
	 */
	public void releaseResources()
	{
		// Runs on the calling thread. After the first call hides the frame, this guard keeps a
		// second call from reaching graph.dispose() on a null field.
		if (!isVisible())
			return;

		setVisible(false);
		graph.dispose();
		graph = null;
		Hms.hmsDialogManager().removeDialog(this);
		dispose();
	}

	/**
	 * Print the graph to the default printer.
	 */
	@Override
	public void print()
	{
		PrintManager.print(graph, true);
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

	/**
	 * Create the graph panel with results data.
	 */
	public void buildGraph()
	{
		Runnable task = () -> {
			String title = "";

			// A type not listed leaves the pattern empty, so the frame gets an empty title.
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
			// Clearing first lets buildGraph run again without adding a second panel.
			contentPane.removeAll();

			graph = new UncertaintyGraphPanel(this, model, elementName, dataSet);
			graph.initialize();
			contentPane.add(graph);

			// final configuration, show dialog
			int dialogWidth = 600;
			try
			{
				// With no parent, getParent() is null. The exception is logged at WARNING and the
				// width stays 600.
				dialogWidth = (int) (0.65 * getParent().getWidth());
			} catch (NullPointerException e)
			{
				Logger.getAnonymousLogger().log(Level.WARNING, e,  e::getMessage);
			}
			// Height is 0.8333 of the width: 600 gives 499, and a 1200-wide parent gives 780 x
			// 649.
			final int dialogHeight = (int) (0.8333 * dialogWidth);
			setSize(dialogWidth, dialogHeight);
			setVisible(true);
			getContentPane().setVisible(true);
		};

		SwingUtilities.invokeLater(task);
	}
}
