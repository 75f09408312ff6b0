/*
 * Internal frame that shows one optimization result series as three ResultGraphPanel tabs, built
 * on the event thread by buildGraph. Through its ResultsWindow and DialogClient methods it reports
 * the series name and index and the analysis name and compute type. There are two teardown paths.
 * close is deferred to the event thread and only drops references. releaseTabs runs on the
 * caller's thread and disposes each tab first. Both return early once the frame is hidden.
 */
package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.DialogClient;
import hms.gui.IconWindow;
import hms.gui.ResultsWindow;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.objective.DataSeries;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Graph dialog for result time series.
 */
public class ResultGraphFrame extends JInternalFrame implements ResultsWindow, IconWindow, DialogClient
{
	protected OptimizationAnalysis scenario;
	private final DataSeries series;

	protected ResultGraphPanel timeSeriesTab;
	protected ResultGraphPanel compareTab;
	protected ResultGraphPanel residualsTab;

	public ResultGraphFrame(OptimizationAnalysis analysis, DataSeries series)
	{
		setFrameIcon(Icons.getIcon("EX_Graph"));
		setClosable(true);
		setMaximizable(true);
		setIconifiable(true);
		setResizable(true);
		addInternalFrameListener(Hms.hmsFrame());
		addInternalFrameListener(new ResultGraphFrameListener(this));
		// The frame does not close itself, so a user close does only what the registered listeners
		// do.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		scenario = analysis;
		this.series = series;

	}

	@Override
	public void close()
	{
		Runnable task = () -> {
			// A hidden frame has already been torn down, so a queued second close does nothing.
			if (!isVisible())
				return;

			setVisible(false);
			timeSeriesTab = null;
			compareTab = null;
			residualsTab = null;
			scenario = null;

			Hms.hmsDialogManager().removeDialog(this);
			dispose();
		};
		SwingUtilities.invokeLater(task);
	}

	public void releaseTabs()
	{
		// This expects buildGraph to have run, because it calls dispose on all three tab fields.
		if (!isVisible())
			return;

		setVisible(false);
		timeSeriesTab.dispose();
		timeSeriesTab = null;
		compareTab.dispose();
		compareTab = null;
		residualsTab.dispose();
		residualsTab = null;

		Hms.hmsDialogManager().removeDialog(this);
		dispose();
	}

	@Override
	public void print()
	{
		PrintManager.print(timeSeriesTab, true);
		PrintManager.print(compareTab, true);
		PrintManager.print(residualsTab, true);
	}

	@Override
	public String getDescription()
	{
		return series.getName();
	}

	@Override
	public String getCategory()
	{
		return "";
	}

	@Override
	public String getName()
	{
		// The name is the series index as text, for example index 3 gives "3".
		return String.valueOf(series.getIndex());
	}

	@Override
	public String getProjectName()
	{
		return scenario.getName();
	}

	@Override
	public ComputeType getProjectType()
	{
		return scenario.getComputeType();
	}

	/**
	 * Create the graph panel with results data.
	 */
	public void buildGraph()
	{
		Runnable task = () -> {

			// set title
			String graphTitle = Messages.getString("OptResultGraph_Title");
			setTitle(MessageFormat.format(graphTitle, scenario.getName()));

			// create the tabbed graph
			Container contentPane = getContentPane();
			contentPane.removeAll();
			JTabbedPane tabbed = new JTabbedPane(SwingConstants.TOP);
			// The last argument tells the three panels apart (0, 1, 2), and each panel sits under
			// the tab label added right after it.
			timeSeriesTab = new ResultGraphPanel(this, scenario, series, 0);
			tabbed.add(Messages.getString("OptResultGraph_Tab_TimeSeries"), timeSeriesTab);
			compareTab = new ResultGraphPanel(this, scenario, series, 1);
			tabbed.add(Messages.getString("OptResultGraph_Tab_Compare"), compareTab);
			residualsTab = new ResultGraphPanel(this, scenario, series, 2);
			tabbed.add(Messages.getString("OptResultGraph_Tab_Residuals"), residualsTab);

			// add components to dialog
			tabbed.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			contentPane.add(tabbed);

			// final configuration, show dialog
			final int dialogWidth = (getParent() != null) ? (int) (0.65 * getParent().getWidth()) : 600;
			final int dialogHeight = (int) (0.8333 * dialogWidth);
			setSize(dialogWidth, dialogHeight);
			setVisible(true);
			getContentPane().setVisible(true);
		};
		SwingUtilities.invokeLater(task);
	}

}
