/*
 * Draws the stored results of one reservoir element as a graph. getDataSet loads the element's
 * results from the data store that matches the compute type. initComponents then goes through a
 * fixed list of series types. For each type it finds the matching series, reads it into a fresh
 * container, converts units and adds a curve if any values were read. Storage and elevation curves
 * share a viewport created with 0.50, and flow and stage curves share one created with 1.0. If any
 * viewport exists, the graph panel is built, titled for the compute type, fitted to the parent and
 * painted.
 */
package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.gui.ResultsWindow;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ResultTimeSeriesDataSet;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesGroup;
import hms.model.data.SeriesType;
import hms.model.project.ComputeType;
import hms.model.project.ProjectBase;
import hms.results.ReservoirResults;
import hms.results.ResultData;
import hms.util.StringUtil;

import java.awt.BorderLayout;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

/**
 * Element graph for a reservoir; the project, element, forecast and depth-area names it reads are
 * the ones passed to the inherited constructor.
 */
public class GraphResultPanel extends ElementGraph
{

	/**
	 * Class constructor.
	 * 
	 * @param window
	 *            Window containing this panel.
	 * @param project
	 *            Project providing data for this panel.
	 * @param graphName
	 *            Name assigned to this element.
	 * @param dAreaName
	 *            Name of the depth area, if applicable.
	 * @param forecastName
	 *            Name of the forecast, if applicable.
	 */
	public GraphResultPanel(ResultsWindow window, ProjectBase project,
			String graphName, String dAreaName, String forecastName)
	{
		// No state of its own is set here; getDataSet and initComponents read everything through
		// the inherited accessors and fields.
		super(window, project, graphName, dAreaName, forecastName);
	}

	/**
	 * Obtains the reservoir results for the element.
	 */
	@Override
	@SuppressWarnings("nls")
	public ResultData getDataSet()
	{
		// Stays null when the compute type matches none of the five branches, and initComponents
		// treats that as having nothing to draw.
		ReservoirResults data = null;

		// Each branch passes false as the last argument to loadResults, and each result is cast to
		// ReservoirResults, so a store that returns another ResultData subtype throws
		// ClassCastException here.
		if (getProjectType().equals(ComputeType.RUN))
		{
			data = (ReservoirResults) (DataStore.getRunStore().loadResults(
					project.getDataFilePath(), elementName, false));
		}
		else if (getProjectType().equals(ComputeType.TRIAL))
		{
			data = (ReservoirResults) (DataStore.getTrialStore().loadResults(
					project.getDataFilePath(), elementName, false));
		}
		else if (getProjectType().equals(ComputeType.FORECAST))
		{
			// Forecast results are keyed by the forecast name as well as the element name.
			data = (ReservoirResults) (DataStore.getForecastStore()
					.loadResults(project.getDataFilePath(), forecastName,
							elementName, false));
		}
		else if (getProjectType().equals(ComputeType.DEPTH_AREA))
		{
			// Depth-area results are keyed by the depth-area name instead of the forecast name.
			data = (ReservoirResults) (DataStore.getDepthAreaStore()
					.loadResults(project.getDataFilePath(), depthAreaName,
							elementName, false));
		}
		else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))
		{
			// Frequency-analysis results take both names: the depth-area name before the element
			// and the forecast name after it.
			data = (ReservoirResults) (DataStore.getFrequencyStore()
					.loadResults(project.getDataFilePath(), depthAreaName,
							elementName, forecastName, false));
		}

		return data;
	}

	/**
	 * Builds the JavaGFX viewport layout and attaches it to the graph panel.
	 */
	@Override
	@SuppressWarnings(
	{ "boxing", "nls", "null" })
	public void initComponents()
	{
		// The layout has no toolbar but does show a legend; curves are added to it below before
		// the graph panel is built from it.
		PlotLayout plotLayout = new PlotLayout();
		SeriesDescriptor sdesc;
		G2dLineProperties props;

		plotLayout.setHasToolbar(false);
		plotLayout.setHasLegend(true);

		// Both viewports start null, and each is created by the first series that has values for
		// it; later series test for null so they reuse the viewport rather than add a second one.
		ViewportLayout flowViewport = null;
		ViewportLayout elevationViewport = null;

		// getDataSet is called again on every initComponents call, so the results are reloaded
		// each time the panel is built.
		ResultData data = getDataSet();
		if(data == null)
		{
			// Returning here leaves the panel with no graph added, no time range and no forecast
			// markers.
			return;
		}
		// Every series block below searches this one list, so the order of blocks, not the list
		// order, decides axis and line assignments.
		List<HmsTimeSeries> allSeries = data.getSeries(SeriesGroup.ALL);
		HmsTimeSeries series = null;
		// A new container is made before each series so values read for one type never count
		// toward the next type's check.
		TimeSeriesContainer container = new TimeSeriesContainer();
		DataDisplayInfo ddi = null;

		// **********|
		// Elevation |
		// **********

		// Compute time series for storage data.
		for (int x = 0; x < allSeries.size(); x++)
		{
			// Linear scan that stops at the first series whose descriptor equals the wanted type;
			// on a miss the last pass sets series back to null, so no read happens.
			series = allSeries.get(x);
			if (series.getDescriptor().equals(
					SeriesDescriptor.forType(SeriesType.STORAGE)))
				break;
			series = null;
		}

		if (series != null)
			series.read(container, false);

		// An empty container, either because no series matched or because the matched series held
		// no values, adds no curve and creates no viewport.
		if (StringUtil.countValues(container) > 0)
		{
			// Units are converted in place before the data set is wrapped, so the axis label built
			// from ds.yunits shows the converted unit.
			HecDataConversion.convertUnits(container, getInterval());
			sdesc = SeriesDescriptor.forType(SeriesType.STORAGE);
			ddi = new DataDisplayInfo(getProjectType(), getProjectName(),
					getForecastName(), getDepthAreaName(), getElementName(),
					sdesc);
			ResultTimeSeriesDataSet ds = new ResultTimeSeriesDataSet(container,
					ddi);
			// Line style index 3 and the DSS data type parsed from the container's type string
			// pick the storage curve's look.
			props = CurveFactory.createStorageProperties(getGraphContext(),
					3, DssDataType.fromString(container
							.getType()), ds.getName());
			// Storage is the first candidate for this viewport, so when present it always owns the
			// Y1 axis.
			elevationViewport = plotLayout.addViewport(0.50);
			elevationViewport.addCurve("Y1", ds, props);
			elevationViewport.setAxisLabel("Y1",
					ds.getYAxisName() + " (" + ds.yunits + ")");
		}

		// Compute time series for observed storage data.
		container = new TimeSeriesContainer();
		for (Iterator<HmsTimeSeries> it = allSeries.iterator(); it.hasNext();)
		{
			series = it.next();
			if (series.getDescriptor().equals(
					SeriesDescriptor.forType(SeriesType.OBSERVED_STORAGE)))
				break;
			series = null;
		}

		if (series != null)
			series.read(container, false);

		if (StringUtil.countValues(container) > 0)
		{
			HecDataConversion.convertUnits(container, getInterval());
			sdesc = SeriesDescriptor.forType(SeriesType.OBSERVED_STORAGE);
			ddi = new DataDisplayInfo(getProjectType(), getProjectName(),
					getForecastName(), getDepthAreaName(), getElementName(),
					sdesc);
			ResultTimeSeriesDataSet ds = new ResultTimeSeriesDataSet(container,
					ddi);
			// Observed storage shares Y1 with simulated storage, and its axis label call replaces
			// the earlier label on Y1.
			props = CurveFactory.createObservedLineProperties(getGraphContext(),
					DssDataType.fromString(container.getType()), ds.getName());

			// Create the viewport if necessary.
			if (elevationViewport == null)
				elevationViewport = plotLayout.addViewport(0.50);

			elevationViewport.addCurve("Y1", ds, props);
			elevationViewport.setAxisLabel("Y1",
					ds.getYAxisName() + " (" + ds.yunits + ")");
		}

		// Compute time series for elevation data.
		container = new TimeSeriesContainer();
		for (int x = 0; x < allSeries.size(); x++)
		{
			series = allSeries.get(x);
			if (series.getDescriptor().equals(
					SeriesDescriptor.forType(SeriesType.RESERVOIR_ELEVATION)))
				break;
			series = null;
		}

		if (series != null)
			series.read(container, false);

		if (StringUtil.countValues(container) > 0)
		{
			HecDataConversion.convertUnits(container, getInterval());
			sdesc = SeriesDescriptor.forType(SeriesType.RESERVOIR_ELEVATION);
			ddi = new DataDisplayInfo(getProjectType(), getProjectName(),
					getForecastName(), getDepthAreaName(), getElementName(),
					sdesc);
			ResultTimeSeriesDataSet ds = new ResultTimeSeriesDataSet(container,
					ddi);
			props = CurveFactory.createReservoirProperties(getGraphContext(),
					4, DssDataType.fromString(container
							.getType()), ds.getName());

			// Elevation takes Y1 only when no storage curve created the viewport; otherwise it
			// goes on Y2 so it keeps its own scale. Example: with storage and elevation both
			// present, storage sits on Y1 and elevation on Y2.
			if (elevationViewport == null)
			{
				elevationViewport = plotLayout.addViewport(0.50);
				elevationViewport.addCurve("Y1", ds, props);
				elevationViewport.setAxisLabel("Y1",
						ds.getYAxisName() + " (" + ds.yunits + ")");
			}
			else
			{
				elevationViewport.addCurve("Y2", ds, props);
				elevationViewport.setAxisLabel("Y2",
						ds.getYAxisName() + " (" + ds.yunits + ")");
			}
		}

		// Compute time series for observed elevation data.
		container = new TimeSeriesContainer();
		for (int x = 0; x < allSeries.size(); x++)
		{
			series = allSeries.get(x);
			if (series.getDescriptor().equals(
					SeriesDescriptor
							.forType(SeriesType.OBSERVED_RESERVOIR_ELEVATION)))
				break;
			series = null;
		}

		if (series != null)
			series.read(container, false);

		if (StringUtil.countValues(container) > 0)
		{
			HecDataConversion.convertUnits(container, getInterval());
			sdesc = SeriesDescriptor
					.forType(SeriesType.OBSERVED_RESERVOIR_ELEVATION);
			ddi = new DataDisplayInfo(getProjectType(), getProjectName(),
					getForecastName(), getDepthAreaName(), getElementName(),
					sdesc);
			ResultTimeSeriesDataSet ds = new ResultTimeSeriesDataSet(container,
					ddi);
			props = CurveFactory.createObservedReservoirLineProperties(
					getGraphContext(), DssDataType.fromString(container.getType()),
					ds.getName());

			// Create the viewport if necessary.
			if (elevationViewport == null)
			{
				// With no storage or elevation curves, observed elevation gets a viewport of its
				// own in the local vpl, while elevationViewport itself stays null.
				ViewportLayout vpl = plotLayout.addViewport(0.50);
				vpl.addCurve("Y1", ds, props);
				vpl.setAxisLabel("Y1",
						ds.getYAxisName() + " (" + ds.yunits + ")");
			}
			else
			{
				// When the viewport exists, observed elevation joins Y2, which is simulated
				// elevation's axis if that curve was added.
				elevationViewport.addCurve("Y2", ds, props);
				elevationViewport.setAxisLabel("Y2",
						ds.getYAxisName() + " (" + ds.yunits + ")");
			}
		}

		// Compute time series for observed outflow data.
		container = new TimeSeriesContainer();
		for (int x = 0; x < allSeries.size(); x++)
		{
			series = allSeries.get(x);
			if (series.getDescriptor().equals(
					SeriesDescriptor.forType(SeriesType.OBSERVED_OUTFLOW)))
				break;
			series = null;
		}

		if (series != null)
			series.read(container, false);

		if (StringUtil.countValues(container) > 0)
		{
			HecDataConversion.convertUnits(container, getInterval());
			sdesc = SeriesDescriptor.forType(SeriesType.OBSERVED_OUTFLOW);
			ddi = new DataDisplayInfo(getProjectType(), getProjectName(),
					getForecastName(), getDepthAreaName(), getElementName(),
					sdesc);
			ResultTimeSeriesDataSet ds = new ResultTimeSeriesDataSet(container,
					ddi);
			props = CurveFactory.createObservedOutflowLineProperties(
					getGraphContext(), ds.getName());
			// flowViewport is always null at this point because observed outflow is its first
			// user, so a new 1.0 viewport is created directly.
			flowViewport = plotLayout.addViewport(1.0);
			flowViewport.addCurve("Y1", ds, props);
			flowViewport.setAxisLabel("Y1",
					ds.getYAxisName() + " (" + ds.yunits + ")");
		}

		// ******|
		// Flow |
		// ******

		// Compute time series for outflow data.

		int lineNumber = 1;

		// lineNumber numbers the simulated flow curves in order: outflow gets 1, simulated flow
		// gets 2 in a forecast, and combined inflow gets the next value (2 or 3).
		container = new TimeSeriesContainer();
		for (int x = 0; x < allSeries.size(); x++)
		{
			series = allSeries.get(x);
			if (series.getDescriptor().equals(
					SeriesDescriptor.forType(SeriesType.OUTFLOW)))
				break;
			series = null;
		}

		if (series != null)
			series.read(container, false);

		if (StringUtil.countValues(container) > 0)
		{
			HecDataConversion.convertUnits(container, getInterval());
			sdesc = SeriesDescriptor.forType(SeriesType.OUTFLOW);
			ddi = new DataDisplayInfo(getProjectType(), getProjectName(),
					getForecastName(), getDepthAreaName(), getElementName(),
					sdesc);
			ResultTimeSeriesDataSet ds = new ResultTimeSeriesDataSet(container,
					ddi);
			props = CurveFactory.createLineProperties(getGraphContext(),
					lineNumber++, DssDataType.fromString(container.getType()),
					ds.getName());
			if (flowViewport == null)
				flowViewport = plotLayout.addViewport(1.0);

			flowViewport.addCurve("Y1", ds, props);
			flowViewport.setAxisLabel("Y1",
					ds.getYAxisName() + " (" + ds.yunits + ")");
		}

		// Keeps the outflow container for use below, before container is reassigned to other
		// series.
		TimeSeriesContainer outflowContainer = container;

		// Simulated flow is only looked up for forecasts; for other types container still refers
		// to the outflow container when the fallback below is chosen.
		if (getProjectType().equals(ComputeType.FORECAST))
		{
			container = new TimeSeriesContainer();
			for (int x = 0; x < allSeries.size(); x++)
			{
				series = allSeries.get(x);
				if (series.getDescriptor().equals(
						SeriesDescriptor.forType(SeriesType.SIMULATED_FLOW)))
					break;
				series = null;
			}

			if (series != null)
				series.read(container, false);

			if (StringUtil.countValues(container) > 0)
			{
				HecDataConversion.convertUnits(container, getInterval());
				sdesc = SeriesDescriptor.forType(SeriesType.SIMULATED_FLOW);
				ddi = new DataDisplayInfo(getProjectType(), getProjectName(),
						getForecastName(), getDepthAreaName(), getElementName(),
						sdesc);
				ResultTimeSeriesDataSet ds = new ResultTimeSeriesDataSet(
						container, ddi);
				props = CurveFactory.createLineProperties(getGraphContext(),
						lineNumber++, DssDataType.fromString(container.getType()),
						ds.getName());
				if (flowViewport == null)
					flowViewport = plotLayout.addViewport(1.0);

				flowViewport.addCurve("Y1", ds, props);
				flowViewport.setAxisLabel("Y1",
						ds.getYAxisName() + " (" + ds.yunits + ")");
			}
		}

		// The combined inflow curve takes its data type from the last flow
		// series above that has values.
		TimeSeriesContainer flowContainer = StringUtil.countValues(container) > 0 ? container
				: outflowContainer;

		// Compute time series for combined inflow data.
		container = new TimeSeriesContainer();
		for (int x = 0; x < allSeries.size(); x++)
		{
			series = allSeries.get(x);
			if (series.getDescriptor().equals(
					SeriesDescriptor.forType(SeriesType.COMBINED_INFLOW)))
				break;
			series = null;
		}

		if (series != null)
			series.read(container, false);

		if (StringUtil.countValues(container) > 0)
		{
			HecDataConversion.convertUnits(container, getInterval());
			sdesc = SeriesDescriptor.forType(SeriesType.COMBINED_INFLOW);
			ddi = new DataDisplayInfo(getProjectType(), getProjectName(),
					getForecastName(), getDepthAreaName(), getElementName(),
					sdesc);
			ResultTimeSeriesDataSet ds = new ResultTimeSeriesDataSet(container,
					ddi);
			// The data type comes from flowContainer rather than this container. No axis label is
			// set here, so Y1 keeps the label from the last flow curve that set one.
			props = CurveFactory.createLineProperties(getGraphContext(),
					lineNumber++, DssDataType.fromString(flowContainer.getType()),
					ds.getName());

			if (flowViewport == null)
				flowViewport = plotLayout.addViewport(1.0);
			flowViewport.addCurve("Y1", ds, props);
		}

		// Compute time series for observed inflow data.
		container = new TimeSeriesContainer();
		for (Iterator<HmsTimeSeries> it = allSeries.iterator(); it.hasNext();)
		{
			series = it.next();
			if (series.getDescriptor().equals(
					SeriesDescriptor.forType(SeriesType.OBSERVED_INFLOW)))
				break;
			series = null;
		}

		if (series != null)
			series.read(container, false);

		if (StringUtil.countValues(container) > 0)
		{
			HecDataConversion.convertUnits(container, getInterval());
			sdesc = SeriesDescriptor.forType(SeriesType.OBSERVED_INFLOW);
			ddi = new DataDisplayInfo(getProjectType(), getProjectName(),
					getForecastName(), getDepthAreaName(), getElementName(),
					sdesc);
			ResultTimeSeriesDataSet ds = new ResultTimeSeriesDataSet(container,
					ddi);
			// The observed inflow style takes only the graph context and curve name, so no data
			// type is parsed for this curve.
			props = CurveFactory.createObservedInflowProperties(getGraphContext(),
					ds.getName());

			if (flowViewport == null)
				flowViewport = plotLayout.addViewport(1.0);
			flowViewport.addCurve("Y1", ds, props);
			flowViewport.setAxisLabel("Y1",
					ds.getYAxisName() + " (" + ds.yunits + ")");
		}

		// Compute time series for stage data.
		container = new TimeSeriesContainer();
		for (int x = 0; x < allSeries.size(); x++)
		{
			series = allSeries.get(x);
			if (series.getDescriptor().equals(
					SeriesDescriptor.forType(SeriesType.STAGE)))
				break;
			series = null;
		}

		if (series != null)
			series.read(container, false);

		if (StringUtil.countValues(container) > 0)
		{
			HecDataConversion.convertUnits(container, getInterval());
			sdesc = SeriesDescriptor.forType(SeriesType.STAGE);
			ddi = new DataDisplayInfo(getProjectType(), getProjectName(),
					getForecastName(), getDepthAreaName(), getElementName(),
					sdesc);
			ResultTimeSeriesDataSet ds = new ResultTimeSeriesDataSet(container,
					ddi);
			// Stage goes on the flow viewport's Y2 axis with fixed line index 2, independent of
			// lineNumber.
			props = CurveFactory.createLineProperties(getGraphContext(), 2, ds
					.getName());

			if (flowViewport == null)
				flowViewport = plotLayout.addViewport(1.0);
			flowViewport.addCurve("Y2", ds, props);
			flowViewport.setAxisLabel("Y2",
					ds.getYAxisName() + " (" + ds.yunits + ")");
		}

		// Compute time series for tailwater data.
		container = new TimeSeriesContainer();
		for (int x = 0; x < allSeries.size(); x++)
		{
			series = allSeries.get(x);
			if (series.getDescriptor().equals(
					SeriesDescriptor.forType(SeriesType.TAILWATER_STAGE)))
				break;
			series = null;
		}

		if (series != null)
			series.read(container, false);

		if (StringUtil.countValues(container) > 0)
		{
			HecDataConversion.convertUnits(container, getInterval());
			sdesc = SeriesDescriptor.forType(SeriesType.TAILWATER_STAGE);
			ddi = new DataDisplayInfo(getProjectType(), getProjectName(),
					getForecastName(), getDepthAreaName(), getElementName(),
					sdesc);
			ResultTimeSeriesDataSet ds = new ResultTimeSeriesDataSet(container,
					ddi);
			// Tailwater shares Y2 with stage using fixed index 3; its label call replaces stage's
			// label on Y2.
			props = CurveFactory.createLineProperties(getGraphContext(), 3, ds
					.getName());

			if (flowViewport == null)
				flowViewport = plotLayout.addViewport(1.0);
			flowViewport.addCurve("Y2", ds, props);
			flowViewport.setAxisLabel("Y2",
					ds.getYAxisName() + " (" + ds.yunits + ")");
		}

		// Compute time series for observed stage data.
		container = new TimeSeriesContainer();
		for (int x = 0; x < allSeries.size(); x++)
		{
			series = allSeries.get(x);
			if (series.getDescriptor().equals(
					SeriesDescriptor.forType(SeriesType.OBSERVED_STAGE)))
				break;
			series = null;
		}

		if (series != null)
			series.read(container, false);

		if (StringUtil.countValues(container) > 0)
		{
			HecDataConversion.convertUnits(container, getInterval());
			sdesc = SeriesDescriptor.forType(SeriesType.OBSERVED_STAGE);
			ddi = new DataDisplayInfo(getProjectType(), getProjectName(),
					getForecastName(), getDepthAreaName(), getElementName(),
					sdesc);
			ResultTimeSeriesDataSet ds = new ResultTimeSeriesDataSet(container,
					ddi);

			// Observed stage also lands on Y2, so whichever of the three stage curves comes last
			// sets the Y2 label.
			props = CurveFactory.createObservedStageProperties(getGraphContext(),
					ds.getName());

			if (flowViewport == null)
				flowViewport = plotLayout.addViewport(1.0);
			flowViewport.addCurve("Y2", ds, props);
			flowViewport.setAxisLabel("Y2",
					ds.getYAxisName() + " (" + ds.yunits + ")");
		}

		// The graph panel is only created here; with zero viewports no new graph panel is built
		// and no title is set.
		if (plotLayout.getViewportCount() > 0)
		{
			graphPanel = new ViewerGraphPanel();
			graphPanel.setIgnorePopupPlotEvents(true);
			graphPanel.buildComponents(plotLayout);
			// The legend title is set after buildComponents has consumed the layout.
			setLegendTitle(buildLegend());

			if (getProjectType().equals(ComputeType.RUN))
			{
				// Every compute-type branch applies the same title font sizes before formatting
				// its own message pattern.
				graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graphPanel.setTitle(MessageFormat.format(Messages
						.get("ResGraph_PanelTitle_Run"), getElementName(),
						getProjectName()));
			}
			else if (getProjectType().equals(ComputeType.TRIAL))
			{
				graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graphPanel.setTitle(MessageFormat.format(Messages
						.get("ResGraph_PanelTitle_Opt"), getElementName(),
						getProjectName()));
			}
			else if (getProjectType().equals(ComputeType.FORECAST))
			{
				// A non-empty forecast name selects the pattern with an extra argument, placed
				// between the element and project names.
				if (getForecastName().length() > 0)
				{
					graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
					graphPanel.setTitle(MessageFormat.format(Messages
							.get("ResGraph_PanelTitle_ForVar"), getElementName(),
							getForecastName(), getProjectName()));
				}
				else
				{
					graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
					graphPanel.setTitle(MessageFormat.format(Messages
							.get("ResGraph_PanelTitle_For"), getElementName(),
							getProjectName()));
				}
			}
			else if (getProjectType().equals(ComputeType.DEPTH_AREA))
			{
				graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graphPanel.setTitle(MessageFormat.format(Messages
						.get("ResGraph_PanelTitle_Daa"), getElementName(),
						getDepthAreaName(), getProjectName()));
			}
			else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))
			{
				graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
				// The frequency-analysis title formats four arguments: element, forecast name,
				// depth-area name and project.
				graphPanel.setTitle(MessageFormat.format(Messages
						.get("ResGraph_PanelTitle_Fac"), getElementName(),
						getForecastName(), getDepthAreaName(), getProjectName()));
			}
		}

		// Label and tick fonts are set on graphPanel outside the viewport check.
		graphPanel.setLabelFontSizes(12, 8, 12, 16);
		graphPanel.setTicFontSizes(12, 8, 12, 16);

		// The time axis spans the loaded results' start and end times rather than the project's
		// own window.
		setTimeRange(data.getStartTime(), data.getEndTime());
		addForecastMarkers();
		setLayout(new BorderLayout());
		add(graphPanel, BorderLayout.CENTER);
		// getParent must return a container here, so the panel has to be added to its parent
		// before initComponents runs.
		graphPanel.setBounds(0, 0, getParent().getWidth(), getParent()
				.getHeight());
		// Painting comes last, after curves, title, time range, markers and bounds are all in
		// place.
		graphPanel.paintGfx();
	}
}
