package hms.gui.results;

import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;
import hec.io.TimeSeriesContainer;

import hms.gui.ResultsWindow;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ResultTimeSeriesDataSet;
import hms.model.data.SeriesGroup;
import hms.model.project.ComputeType;
import hms.model.project.ProjectBase;
import hms.results.ResultData;
import hms.util.StringUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Graph of a junction's results: the flows that enter it from upstream together with its own
 * outflow and the observed flow in one viewport, and each other group of its results, such as
 * stage, in a viewport of its own above or below it.
 */
public class JunctionGraphPanel extends ElementGraph {

	/**
	 * @param window       the window that shows the graph
	 * @param project      the compute whose results are shown
	 * @param typeName     the variant of the compute, or empty
	 * @param elementId    the analysis point of the compute, or empty
	 * @param junctionName the junction whose results are shown
	 */
	public JunctionGraphPanel(ResultsWindow window, ProjectBase project, String typeName, String elementId,
			String junctionName) {
		super(window, project, typeName, elementId, junctionName);
	}

	/**
	 * Looks the element's results up in the store of its compute, as the other element graphs do.
	 *
	 * @return the results, or null when the store holds none
	 */
	@Override
	public ResultData getDataSet() {
		ComputeType type = getProjectType();
		if (type.equals(ComputeType.RUN)) {
			return DataStore.getRunStore().getResults(project.getName(), elementName, false);
		} else if (type.equals(ComputeType.TRIAL)) {
			return DataStore.getTrialStore().getResults(project.getName(), elementName, false);
		} else if (type.equals(ComputeType.FORECAST)) {
			return DataStore.getForecastStore().getResultData(project.getName(), forecastName, elementName, false);
		} else if (type.equals(ComputeType.DEPTH_AREA)) {
			return DataStore.getDepthAreaStore().getResults(project.getName(), depthAreaName, elementName, false);
		} else if (type.equals(ComputeType.FREQUENCY_ANALYSIS)) {
			return DataStore.getFrequencyStore().getResults(project.getName(), depthAreaName, elementName,
					forecastName, false);
		}
		return null;
	}

	/**
	 * Lays the graph out from the inflows and the element's own series. Series without values and
	 * series no viewport shows are left out, and no graph is laid out when none is left.
	 */
	@Override
	public void initComponents() {
		ResultData data = getDataSet();
		if (data == null) {
			return;
		}
		List<HmsTimeSeries> series = new ArrayList<>(collectFlowSeries(data));
		series.addAll(data.getSeries(SeriesGroup.ALL));

		// Curves grouped by result type; the enum's order is the viewports' order, top to bottom.
		Map<ResultType, List<ResultTimeSeriesDataSet>> groups = new EnumMap<>(ResultType.class);
		for (HmsTimeSeries hmsSeries : series) {
			TimeSeriesContainer container = new TimeSeriesContainer();
			hmsSeries.read(container, false);
			if (StringUtil.countValues(container) == 0) {
				continue;
			}
			ResultType type = DataDisplayInfo.toResultType(hmsSeries.getDescriptor().getPartC());
			if (type == ResultType.OBSERVED_AND_REFERENCE_FLOW) {
				type = ResultType.FLOW;
			}
			if (type != ResultType.UNDEFINED) {
				ResultTimeSeriesDataSet dataSet = new ResultTimeSeriesDataSet(container,
						createDisplayInfo(container, hmsSeries));
				groups.computeIfAbsent(type, key -> new ArrayList<>()).add(dataSet);
			}
		}
		if (groups.isEmpty()) {
			return;
		}

		PlotLayout layout = new PlotLayout();
		layout.setHasToolbar(false);
		layout.setHasLegend(true);
		CurveStyler styler = new CurveStyler();
		for (Map.Entry<ResultType, List<ResultTimeSeriesDataSet>> group : groups.entrySet()) {
			ViewportLayout viewport = layout.addViewport(group.getKey() == ResultType.FLOW ? 1.0 : 0.5);
			for (ResultTimeSeriesDataSet dataSet : group.getValue()) {
				ResultType style = DataDisplayInfo.toResultType(dataSet._timeSeries.parameter);
				viewport.addCurve("Y1", dataSet, CurveFactory.createLineProperties(dataSet.getName(),
						getGraphContext(), styler.getLineProperties(dataSet._timeSeries.type, style)));
				viewport.setAxisLabel("Y1", dataSet.getYAxisName() + " (" + dataSet.yunits + ")");
			}
		}

		removeAll();
		graphPanel = new ViewerGraphPanel();
		graphPanel.buildComponents(layout);
		graphPanel.setTitle(getElementName());
		graphPanel.setLabelFontSizes(12, 8, 12, 16);
		graphPanel.setTicFontSizes(12, 8, 12, 16);
		graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
		setTimeRange(data.getStartTime(), data.getEndTime());
		setLayout(new BorderLayout());
		add(graphPanel, BorderLayout.CENTER);
		revalidate();
	}
}
