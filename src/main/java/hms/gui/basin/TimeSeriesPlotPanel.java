/*
 * Plots time series results for a list of display infos chosen by the caller, grouping the series
 * by result type into stacked viewports of one graph. addInfo only records an info, so a caller
 * must call rebuild afterwards to see it. The first info also fixes the unit system that every
 * later series is converted to. rebuild fetches each info's result data from the DataStore manager
 * for its compute type, keeps the matching series, converts their units, sorts them by result
 * type, and hands them to buildLayout. Five project listeners call rebuild when a project behind a
 * shown info changes, and dispose unregisters them.
 */
package hms.gui.basin;

import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.io.TimeSeriesContainer;

import hms.NodeType;
import hms.gui.ChartUtil;
import hms.gui.results.CurveStyler;
import hms.gui.results.DataDisplayInfo;
import hms.gui.results.ResultType;
import hms.gui.results.ViewerGraphPanel;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ResultTimeSeriesDataSet;
import hms.model.data.SeriesGroup;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.ProjectBase;
import hms.results.ProjectEventSource;
import hms.results.ProjectListener;
import hms.results.ResultData;
import hms.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.Collator;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Implements the ElementPanel hooks as fixed results: hasChanges always returns false, refresh
 * does nothing and apply always succeeds, so the panel only displays data.
 */
public class TimeSeriesPlotPanel extends ElementPanel
{

	/**
	 * Graph that buildLayout rebuilds on every rebuild call. It sits inside a scroll pane, so it
	 * can be larger than the visible area.
	 */
	private final ViewerGraphPanel plotPanel;
	final private String defaultName;

	/**
	 * Most recently added info. It is set only by addInfo, and rebuild reads from the infos list
	 * instead.
	 */
	private transient DataDisplayInfo currentInfo;
	/**
	 * Grows with each addInfo call and is never cleared here. Every rebuild redraws all infos in
	 * insertion order.
	 */
	private final transient ArrayList<DataDisplayInfo> infos;

	/**
	 * One listener per compute-type manager. Each is created in the constructor and unregistered
	 * in dispose.
	 */
	private transient ProjectListener runWatcher;
	private transient ProjectListener trialWatcher;
	private transient ProjectListener forecastWatcher;
	private transient ProjectListener depthAreaWatcher;
	private transient ProjectListener frequencyWatcher;
	/**
	 * Zero means no unit system has been chosen yet. It is set by addInfo for the first info, or
	 * else by normalizeUnits from the first series it sees.
	 */
	private int unitSystem;

	/**
	 * Creates a panel to plot time series results.
	 *
	 */
	public TimeSeriesPlotPanel()
	{
		defaultName = "";
		this.currentInfo =  null;
		this.infos = new ArrayList<DataDisplayInfo>();
		this.unitSystem = 0;

		plotPanel = new ViewerGraphPanel();
		plotPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		// Plot popup events are ignored, so the small embedded graph shows no popup actions.
		plotPanel.setIgnorePopupPlotEvents(true);

		JScrollPane scrollPane = new JScrollPane(plotPanel);
		scrollPane.setPreferredSize(new Dimension(240, 200));
		scrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);

		// The watchers are registered before the first rebuild. That rebuild finds no infos, so it
		// only sizes, themes and paints an empty graph.
		initWatchers();

		rebuild();
	}

	/**
	 * Each watcher is built against one DataStore manager, so project changes from all five
	 * compute types can trigger a rebuild.
	 */
	private void initWatchers() {
		this.runWatcher =  createWatcher(DataStore.getRunManager());
		this.trialWatcher =  createWatcher(DataStore.getTrialManager());
		this.forecastWatcher =  createWatcher(DataStore.getForecastManager());
		this.depthAreaWatcher =  createWatcher(DataStore.getDepthAreaManager());
		this.frequencyWatcher =  createWatcher(DataStore.getFrequencyManager());
	}

	/**
	 * The listener rebuilds only when a shown info belongs to the changed project.
	 */
	private ProjectListener createWatcher(ProjectEventSource source) {
		return new ProjectListener(source) {

			/**
			 * Perform rebuild when the project has changed.
			 */
			@Override
			public void onProjectChange(ProjectBase project) {
				// A change to a project not shown here is ignored, which avoids rereading result
				// data needlessly.
				if(hasInfo(project)) {
				   rebuild();
				}
			}
		  };
	}

	/**
	 * A project matches only when both its compute type and its name match an info. For example, a
	 * trial and a run with the same name do not match each other.
	 */
	private boolean hasInfo(ProjectBase project) {

	  boolean found = false;
	  // Names are compared with the collator from DataPaths rather than String.equals, so the
	  // match follows that collator's rules for case and accents.
	  Collator col = DataPaths.getCollator();
	  for(DataDisplayInfo info : infos) {
	    if(info.getComputeType().equals(project.getComputeType())) {
	        if(col.equals(info.getComputeName(), project.getName())) {
	          found = true;
	          break;
	        }
	    }

	  }
	  return found;
	}

	@Override
	public boolean hasChanges(NodeType event)
	{
	    return false;
	}

	@Override
	public void dispose()
	{
	   // Optional skips any watcher that is still null, so dispose does not throw if construction
	   // failed partway.
	   Optional.ofNullable(this.runWatcher).ifPresent(ProjectListener::unregister);
	   Optional.ofNullable(this.trialWatcher).ifPresent(ProjectListener::unregister);
	   Optional.ofNullable(this.forecastWatcher).ifPresent(ProjectListener::unregister);
	   Optional.ofNullable(this.depthAreaWatcher).ifPresent(ProjectListener::unregister);
	   Optional.ofNullable(this.frequencyWatcher).ifPresent(ProjectListener::unregister);
		disposed = true;
	}

	/**
	 * Add display information to the panel.
	 *
	 * @param info information to use for generating a plot
	 */
	public void addInfo(DataDisplayInfo info)
	{

		// The info is only stored here. The plot does not change until rebuild is called.
		currentInfo = info;
		this.infos.add(currentInfo);


		// Only the first info decides the unit system. Later infos with a different system are
		// converted to it in normalizeUnits.
		if(this.infos.size() == 1) {
		  ResultData data = null;
		  if (currentInfo.getComputeType().equals(ComputeType.RUN)) {
            data = DataStore.getRunManager().getResultData(currentInfo.getComputeName(), currentInfo.getDatasetName(), true);
          } else if (currentInfo.getComputeType().equals(ComputeType.TRIAL)) {
            data = DataStore.getTrialManager().findResultData(currentInfo.getComputeName(), currentInfo.getDatasetName(), true);
          } else if (currentInfo.getComputeType().equals(ComputeType.FORECAST)) {
            data = DataStore.getForecastManager().getResultData(currentInfo.getComputeName(), currentInfo.getEnsembleName(), currentInfo.getDatasetName(), true);
          } else if (currentInfo.getComputeType().equals(ComputeType.DEPTH_AREA)) {
            data = DataStore.getDepthAreaManager().findResultData(currentInfo.getComputeName(), currentInfo.getSourceName(), currentInfo.getDatasetName(), true);
          } else if (currentInfo.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            data = DataStore.getFrequencyManager().findResultData(currentInfo.getComputeName(), currentInfo.getSourceName(), currentInfo.getDatasetName(), currentInfo.getEnsembleName(), true);
          }
		  // If no result data is found, unitSystem stays 0, and normalizeUnits later adopts the
		  // unit system of the first series read.
		  if(data != null) {
		    this.unitSystem = data.getUnitSystem();
		  }
		}
	}

	/**
	 * Rebuilds the plot from the current display information.
	 */
	public void rebuild()
	{

		// Painting stays off while the layout is replaced. It is turned back on, and one paint is
		// issued, at the end of the method.
		plotPanel.setPaintEnabled(false);

		final List<String> elementNames = new ArrayList<>();
		final List<String> sourceNames = new ArrayList<>();
		final List<String> datasetNames = new ArrayList<>();
		final List<String> paths = new ArrayList<>();
		// Every ResultType gets an empty list up front, so buildLayout can call get(...).isEmpty()
		// on any type without a null check.
		Map<ResultType, List<ResultTimeSeriesDataSet>> datasetMap = new EnumMap<ResultType, List<ResultTimeSeriesDataSet>>(
				ResultType.class);
		for (ResultType resultType : ResultType.values()) {
			datasetMap.put(resultType, new ArrayList<ResultTimeSeriesDataSet>());
		}

		for (DataDisplayInfo info : this.infos)
		{
			elementNames.add( info.getComputeName() );
			sourceNames.add(info.getSourceName());
			datasetNames.add(info.getDatasetName());
			paths.add(info.getParameterName());

		}
		// Each list gets exactly one entry per info, so all four counts equal infos.size().
		final int elementCount = elementNames.size();
		final int rbCount = sourceNames.size();
		final int datasetCount = datasetNames.size();
		final int pathCount = paths.size();
		if (elementCount > 0)
		{
			String gen_title = "";
			ResultData data;
			// The title is reassigned on each pass, so the title of the last info that reaches the
			// title step is the one used.
			for(DataDisplayInfo info : this.infos) {
			  String elementName = info.getComputeName();
			  String ensembleName = info.getEnsembleName();
			  String sourceName = info.getSourceName();
			  String datasetName = info.getDatasetName();

			if (info.getComputeType().equals(ComputeType.RUN))
				{
				data = DataStore.getRunManager().getResultData(elementName, datasetName, false);
				}
				else if (info.getComputeType().equals(ComputeType.TRIAL))
				{
					data = DataStore.getTrialManager().findResultData(elementName, datasetName, false);
				}
				else if (info.getComputeType().equals(ComputeType.FORECAST))
				{
					data = DataStore.getForecastManager().getResultData(elementName, ensembleName, datasetName, false);
				}
				else if (info.getComputeType().equals(ComputeType.DEPTH_AREA))
				{
					data = DataStore.getDepthAreaManager().findResultData(elementName, sourceName, datasetName, false);
				}
				else if(info.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)){
					data = DataStore.getFrequencyManager().findResultData(elementName, sourceName, datasetName, ensembleName, false);
				} else {
				  // An info with any other compute type is skipped before the title step and
				  // contributes neither a title nor curves.
				  continue;
				}

			  String infoTitle = info.getTitle();
			  boolean isTitle = info.hasTitle();
			  // With a title, that title is used both for display and as the subbasin series key.
			  // Without one, the dataset name is used, converted by StringUtil.toPathPart for the
			  // key.
			  String displayName = isTitle ? infoTitle : datasetName;
			  String keyName = isTitle ? infoTitle : StringUtil.toPathPart( datasetName );

				// For a single info, elementCount is 1 and datasetCount is 1, so the title is
				// displayName. For example, an untitled info for dataset "Storm A" gives the title
				// "Storm A".
				if(elementCount > 1) {
				  if(datasetCount == 1) {
                    gen_title = displayName;

                  } else if (rbCount == 1){
                    gen_title = sourceName;
                  }
				} else if(datasetCount == 1) {
                  gen_title = displayName;
				} else if (pathCount == 1) {
				  if(this.defaultName != null && this.defaultName.length() > 0)
                    gen_title = this.defaultName;
				  else
				    gen_title = info.getParameterName();
				} else if(this.defaultName != null && this.defaultName.length() > 0) {
				  gen_title = this.defaultName;
				}

				// The title is chosen before this check, so an info whose result data is missing
				// can still set the plot title.
				if (data == null) {
				  continue;
				}

				// Only series whose C part equals the info's parameter name, ignoring case, are
				// kept from all series groups.
				List<HmsTimeSeries> pathData = data.getTimeSeries( SeriesGroup.ALL )
                        .stream()
                        .filter(series -> series.cPart().equalsIgnoreCase(info.getParameterName()))
                        .collect(Collectors.toList());
				// Subbasin results also need the B part to equal keyName. This picks the series
				// belonging to this dataset or title among the others with the same parameter.
				if(data.getElementType() == ElementType.SUBBASIN) {
				  pathData.removeIf((p) -> !p.bPart().equalsIgnoreCase(keyName));
				}

				for(HmsTimeSeries series : pathData) {

					TimeSeriesContainer dataStoreTS = new TimeSeriesContainer();
					// Each series is read into a new container and then released with done before
					// its values are used.
					series.read(dataStoreTS, false);
					series.done();
					// Series with no values are dropped before unit conversion, so they add no
					// curve and no viewport.
					if (dataStoreTS.numberValues > 0)
					{
						normalizeUnits(dataStoreTS);

						ResultTimeSeriesDataSet resultSet = new ResultTimeSeriesDataSet(dataStoreTS, info);
						// Data types that map to UNDEFINED are not put into any list and are never
						// plotted.
						ResultType myResultType = DataDisplayInfo.toResultType(info.getDataType());
						if (myResultType != ResultType.UNDEFINED)
						{
							datasetMap.get(myResultType).add(resultSet);
						}
					}
				}

			}

			// Runs once after all infos are gathered, so curves from several infos of the same
			// result type share a viewport.
			buildLayout(datasetMap, gen_title);

		}

		int width = this.getWidth();
		int height = this.getHeight();

		// The graph is sized 10 pixels smaller than the panel in each direction, using the panel's
		// current size.
		plotPanel.setBounds(0,0,width-10,height-10);

		ChartUtil.applyTheme(plotPanel);

		plotPanel.setPaintEnabled(true);
		plotPanel.paintGfx();
	}

	/**
	 * Adds viewports in a fixed top-to-bottom order: precipitation, snow, evapotranspiration,
	 * losses, baseflow, reservoir, flow and stage, then sediment and met data. A viewport is added
	 * only when its list is non-empty. Paired types share a viewport, with the second type on Y2,
	 * or get a viewport of their own when the first type is empty.
	 */
	private void buildLayout(Map<ResultType, List<ResultTimeSeriesDataSet>> datasetMap, String gen_title)
	{
		PlotLayout plotLayout = new PlotLayout();
		plotLayout.setHasToolbar(false);
		plotLayout.setHasLegend(true);

		ViewportLayout vp1;

		// Precipitation
		if (!datasetMap.get(ResultType.INCREMENTAL_DEPTHS).isEmpty())
		{
			// The .5 weight gives precipitation half the height share of a 1.0 weight viewport,
			// such as flow.
			vp1 = addViewportCurves(plotLayout, datasetMap, ResultType.INCREMENTAL_DEPTHS, "Precip-Inc", .5);
			if (!datasetMap.get(ResultType.CUMULATIVE_DEPTHS).isEmpty())
			{
				addCurves(vp1, datasetMap, ResultType.CUMULATIVE_DEPTHS, "Precip-Cum");
			}

		}
		else
		{
			if (!datasetMap.get(ResultType.CUMULATIVE_DEPTHS).isEmpty())
			{
				addViewportCurves(plotLayout, datasetMap, ResultType.CUMULATIVE_DEPTHS, "Precip-Cum", .5);
			}
		}

		// Snow
		if (!datasetMap.get(ResultType.SNOW_WATER_EQUIVALENT).isEmpty())
		{
			// Snow water equivalent gets a viewport only when it has curves. Temperature is then
			// plotted in that viewport, or in its own.
			vp1 = addViewportCurves(plotLayout, datasetMap, ResultType.SNOW_WATER_EQUIVALENT, null, .5);
			if (!datasetMap.get(ResultType.TEMPERATURES).isEmpty())
			{
				// Passing the snow viewport puts temperatures on its Y2 axis. Passing null gives
				// temperatures their own viewport on Y1.
				addTemperatureCurves(plotLayout, datasetMap, vp1);
			}

		}
		else
		{
			if (!datasetMap.get(ResultType.TEMPERATURES).isEmpty())
			{
				addTemperatureCurves(plotLayout, datasetMap, null);
			}

		}

		// remaining snow
		if (!datasetMap.get(ResultType.SNOW_MELT_RATE_ATI).isEmpty())
		{
			addViewportCurves(plotLayout, datasetMap, ResultType.SNOW_MELT_RATE_ATI, null, .5);
		}

		if (!datasetMap.get(ResultType.FLUX).isEmpty())
		{
			vp1 = addViewportCurves(plotLayout, datasetMap, ResultType.FLUX, null, .5);
			if (!datasetMap.get(ResultType.SNOW_PACK_ENERGY).isEmpty())
			{
				addCurves(vp1, datasetMap, ResultType.SNOW_PACK_ENERGY, null);
			}

		}
		else
		{
			if (!datasetMap.get(ResultType.SNOW_PACK_ENERGY).isEmpty())
			{
				addViewportCurves(plotLayout, datasetMap, ResultType.SNOW_PACK_ENERGY, null, .5);
			}

		}
		if (!datasetMap.get(ResultType.SNOW_PACK_POROSITY).isEmpty())
		{
			vp1 = addViewportCurves(plotLayout, datasetMap, ResultType.SNOW_PACK_POROSITY, null, .5);
			if (!datasetMap.get(ResultType.SNOW_PACK_DENSITY).isEmpty())
			{
				addCurves(vp1, datasetMap, ResultType.SNOW_PACK_DENSITY, null);
			}

		}
		else
		{
			if (!datasetMap.get(ResultType.SNOW_PACK_DENSITY).isEmpty())
			{
				addViewportCurves(plotLayout, datasetMap, ResultType.SNOW_PACK_DENSITY, null, .5);
			}

		}

		if (!datasetMap.get(ResultType.SNOW_DEPTH).isEmpty())
		{
			vp1 = addViewportCurves(plotLayout, datasetMap, ResultType.SNOW_DEPTH, null, .5);
			if (!datasetMap.get(ResultType.SNOW_MELT_RATE).isEmpty())
			{
				addCurves(vp1, datasetMap, ResultType.SNOW_MELT_RATE, null);
			}
		}
		else
		{
			if (!datasetMap.get(ResultType.SNOW_MELT_RATE).isEmpty())
			{
				addViewportCurves(plotLayout, datasetMap, ResultType.SNOW_MELT_RATE, null, .5);
			}
		}

		//evapotranspiration
		if (!datasetMap.get(ResultType.MOISTURE_DEFICIT).isEmpty())
		{
			vp1 = addViewportCurves(plotLayout, datasetMap, ResultType.MOISTURE_DEFICIT, null, .5);
			if (!datasetMap.get(ResultType.ET_DEPTHS).isEmpty())
			{
				addCurves(vp1, datasetMap, ResultType.ET_DEPTHS, null);
			}

		}
		else
		{
			if (!datasetMap.get(ResultType.ET_DEPTHS).isEmpty())
			{
				addViewportCurves(plotLayout, datasetMap, ResultType.ET_DEPTHS, null, .5);
			}

		}

		//rest
		if (!datasetMap.get(ResultType.SATURATION_AND_ALBEDO_FRACTION).isEmpty())
		{
			addViewportCurves(plotLayout, datasetMap, ResultType.SATURATION_AND_ALBEDO_FRACTION, null, .5);
		}

		//loss rate - deficit and constant
		if (!datasetMap.get(ResultType.INFILTRATION_DEPTHS).isEmpty())
		{
			vp1 = addViewportCurves(plotLayout, datasetMap, ResultType.INFILTRATION_DEPTHS, null, .5);
			if (!datasetMap.get(ResultType.STORAGE_DEPTHS).isEmpty())
			{
				addCurves(vp1, datasetMap, ResultType.STORAGE_DEPTHS, null);
			}

		}
		else
		{
			if (!datasetMap.get(ResultType.STORAGE_DEPTHS).isEmpty())
			{
				addViewportCurves(plotLayout, datasetMap, ResultType.STORAGE_DEPTHS, null, .5);
			}

		}

		//base flow recession
		if (!datasetMap.get(ResultType.GROUNDWATER_PERCOLATION).isEmpty())
		{
			vp1 = addViewportCurves(plotLayout, datasetMap, ResultType.GROUNDWATER_PERCOLATION, null, .5);
			if (!datasetMap.get(ResultType.GROUNDWATER_RELEASE).isEmpty())
			{
				addCurves(vp1, datasetMap, ResultType.GROUNDWATER_RELEASE, null);
			}

		}
		else
		{
			if (!datasetMap.get(ResultType.GROUNDWATER_RELEASE).isEmpty())
			{
				addViewportCurves(plotLayout, datasetMap, ResultType.GROUNDWATER_RELEASE, null, .5);
			}

		}

		//reservoir
		if (!datasetMap.get(ResultType.RESERVOIR_AREA).isEmpty())
		{
			addViewportCurves(plotLayout, datasetMap, ResultType.RESERVOIR_AREA, null, .5);
		}

		if (!datasetMap.get(ResultType.VOLUMES).isEmpty())
		{
			vp1 = addViewportCurves(plotLayout, datasetMap, ResultType.VOLUMES, null, .5);
			if (!datasetMap.get(ResultType.RESERVOIR_ELEVATION).isEmpty())
			{
				addCurves(vp1, datasetMap, ResultType.RESERVOIR_ELEVATION, null);
			}

		}
		else
		{
			if (!datasetMap.get(ResultType.RESERVOIR_ELEVATION).isEmpty())
			{
				addViewportCurves(plotLayout, datasetMap, ResultType.RESERVOIR_ELEVATION, null, .5);
			}

		}

		// Flow and observed and reference flow
		if (datasetMap.get(ResultType.FLOW).isEmpty() && datasetMap.get(ResultType.OBSERVED_AND_REFERENCE_FLOW).isEmpty())
		{
			// Without flow or observed flow, stage is plotted alone on a full-weight viewport.
			if (!datasetMap.get(ResultType.STAGE).isEmpty())
			{
				addViewportCurves(plotLayout, datasetMap, ResultType.STAGE, null, 1.0);
			}
		}
		else
		{
			// The flow viewport is created even when FLOW is empty but observed or reference flow
			// exists. In that case it holds only the observed curves.
			CurveStyler curveStyler = new CurveStyler();

			vp1 = addViewportCurves(plotLayout, datasetMap, ResultType.FLOW, null, 1.0);

			final int size = datasetMap.get(ResultType.OBSERVED_AND_REFERENCE_FLOW).size();
			for (int i = 0; i < size; ++i)
			{
				ResultTimeSeriesDataSet resultSet = datasetMap.get(ResultType.OBSERVED_AND_REFERENCE_FLOW).get(i);
				// Observed and reference curves share Y1 with computed flow. Each one overwrites
				// the Y1 label, so the last curve's name and units are shown.
				vp1.addCurve("Y1", resultSet, curveStyler.getStyle(resultSet._timeSeries.type, ResultType.OBSERVED_AND_REFERENCE_FLOW));
				vp1.setAxisLabel("Y1", resultSet.getYAxisName() + " (" + resultSet.yunits + ")");

			}

			// When flow is present, stage moves to the flow viewport's Y2 axis instead of getting
			// its own viewport.
			if (!datasetMap.get(ResultType.STAGE).isEmpty())
			{
				addCurves(vp1, datasetMap, ResultType.STAGE, null);
			}
		}

		if (!datasetMap.get(ResultType.GATE_OPENING).isEmpty())
		{
			addViewportCurves(plotLayout, datasetMap, ResultType.GATE_OPENING, null, .5);
		}
		if (!datasetMap.get(ResultType.FLOW_VELOCITY).isEmpty())
		{
			addViewportCurves(plotLayout, datasetMap, ResultType.FLOW_VELOCITY, null, .5);
		}
		if (!datasetMap.get(ResultType.SEDIMENT_LOAD).isEmpty())
		{
			addViewportCurves(plotLayout, datasetMap, ResultType.SEDIMENT_LOAD, null, 1.0);
		}
		if (!datasetMap.get(ResultType.SEDIMENT_VOLUME).isEmpty())
		{
			addViewportCurves(plotLayout, datasetMap, ResultType.SEDIMENT_VOLUME, null, 1.0);
		}
		if (!datasetMap.get(ResultType.BULK_FLOW).isEmpty())
		{
			addViewportCurves(plotLayout, datasetMap, ResultType.BULK_FLOW, null, 1.0);
		}
		if (!datasetMap.get(ResultType.SEDIMENT_CONCENTRATION).isEmpty())
		{
			addViewportCurves(plotLayout, datasetMap, ResultType.SEDIMENT_CONCENTRATION, null, 1.0);
		}

		// met points plots last
		if( !datasetMap.get( ResultType.HUMIDITY ).isEmpty() )
		{
			addViewportCurves(plotLayout, datasetMap, ResultType.HUMIDITY, null, 1.0);
		}
		if( !datasetMap.get( ResultType.AIR_PRESSURE ).isEmpty() )
		{
			addViewportCurves(plotLayout, datasetMap, ResultType.AIR_PRESSURE, null, 1.0);
		}
		if( !datasetMap.get( ResultType.WIND_SPEED ).isEmpty() )
		{
			addViewportCurves(plotLayout, datasetMap, ResultType.WIND_SPEED, null, 1.0);
		}

		// With no viewports, the previous components are left as they are and no title is set.
		if (plotLayout.getViewportCount() > 0)
		{
			plotPanel.buildComponents(plotLayout);
			// The legend is built by the layout but hidden here.
			plotPanel.getLegendPanel().setVisible(false);

			plotPanel.setLabelFontSizes(10,6,10,14);
			plotPanel.setTicFontSizes(10,6,10,14);

			plotPanel.getTitlePanel().setFontSizes(12,8,12,16);
			plotPanel.setTitle(gen_title);
		}
	}

	/**
	 * Plots every temperature series either in a new half-weight viewport on Y1, or on Y2 of the
	 * given viewport. A period-average series has its final value replaced before plotting.
	 */
	private void addTemperatureCurves(PlotLayout plotLayout, Map<ResultType, List<ResultTimeSeriesDataSet>> datasetMap, ViewportLayout vp)
	{
		CurveStyler curveStyler = new CurveStyler();
		if (vp == null)
		{
			ViewportLayout newVp = plotLayout.addViewport(0.5);
			final int size = datasetMap.get(ResultType.TEMPERATURES).size();
			for (int i = 0; i < size; ++i)
			{
				ResultTimeSeriesDataSet resultSet = datasetMap.get(ResultType.TEMPERATURES).get(i);

				//if temperatures are PER-AVER and the last value is missing, copy the previous value
				double[] data = resultSet.ydata;
				// The length check keeps data.length-2 in range. A one-value series is left
				// unchanged.
				if (data.length > 1 && resultSet.getYAxisType() == DssDataType.PER_AVER.value() && data[data.length-1] == -3.4028234663852886E38)
				{
					// This writes into resultSet.ydata itself, because the array is shared, so the
					// plotted curve sees the copied value.
					data[data.length-1] = data[data.length-2];
				}

				newVp.addCurve("Y1", resultSet, curveStyler.getStyle(resultSet._timeSeries.type, ResultType.TEMPERATURES));
				newVp.setAxisLabel("Y1", resultSet.getYAxisName() + " (" + resultSet.yunits + ")");
			}
		}
		else
		{
			final int size = datasetMap.get(ResultType.TEMPERATURES).size();
			for (int i = 0; i < size; ++i)
			{
				ResultTimeSeriesDataSet resultSet = datasetMap.get(ResultType.TEMPERATURES).get(i);

				//if temperatures are PER-AVER and the last value is missing, copy the previous value
				double[] data = resultSet.ydata;
				if (data.length > 1 && resultSet.getYAxisType() == DssDataType.PER_AVER.value() && data[data.length-1] == -3.4028234663852886E38)
				{
					data[data.length-1] = data[data.length-2];
				}

				// In the shared viewport, temperature uses Y2 because Y1 already carries the snow
				// water equivalent curves.
				vp.addCurve("Y2", resultSet, curveStyler.getStyle(resultSet._timeSeries.type, ResultType.TEMPERATURES));
				vp.setAxisLabel("Y2", resultSet.getYAxisName() + " (" + resultSet.yunits + ")");
			}
		}
	}

	/**
	 * Puts every series of one type on Y2 of an existing viewport. Unlike addViewportCurves, empty
	 * units are not replaced with "unitless".
	 */
	private void addCurves(ViewportLayout vp, Map<ResultType, List<ResultTimeSeriesDataSet>> datasetMap, ResultType currentResultType,
	                       String axisName)
	{
		CurveStyler curveStyler = new CurveStyler();
		final int size = datasetMap.get(currentResultType).size();
		for (int i = 0; i < size; ++i)
		{
			ResultTimeSeriesDataSet resultSet = datasetMap.get(currentResultType).get(i);
			// All curves of the type share one Y2 axis. The axis label is rewritten for each
			// curve, so the last series determines it.
			vp.addCurve("Y2", resultSet, curveStyler.getStyle(resultSet._timeSeries.type, currentResultType));

			if (axisName != null && !axisName.isEmpty())
			{
				vp.setAxisName("Y2", axisName);
			}
			vp.setAxisLabel("Y2", resultSet.getYAxisName() + " (" + resultSet.yunits + ")");

		}

	}

	/**
	 * Adds a viewport with the given height weight and puts every series of one type on its Y1
	 * axis. It returns the viewport so a caller can add a paired type on Y2.
	 */
	private ViewportLayout addViewportCurves(PlotLayout plotLayout, Map<ResultType, List<ResultTimeSeriesDataSet>> datasetMap, ResultType currentResultType,
	                                         String axisName, double percentTotalWindow)
	{
		CurveStyler curveStyler = new CurveStyler();
		ViewportLayout vp = plotLayout.addViewport(percentTotalWindow);
		final int size = datasetMap.get(currentResultType).size();
		for (int i = 0; i < size; ++i)
		{
			ResultTimeSeriesDataSet resultSet = datasetMap.get(currentResultType).get(i);
			vp.addCurve( "Y1", resultSet, curveStyler.getStyle( resultSet._timeSeries.type, currentResultType ) );
			if (axisName != null && !axisName.isEmpty())
			{
				vp.setAxisName("Y1", axisName);
			}

			// Empty units are shown as "unitless". For example, a fraction series with "" units
			// gets the label "<axis name> (unitless)".
			String yUnits = "";
			if( !resultSet.yunits.isEmpty() )
				yUnits = resultSet.yunits;
			else
				yUnits = "unitless";

			vp.setAxisLabel( "Y1", resultSet.getYAxisName() + " (" + yUnits + ")" );

		}

		return vp;
	}

	/**
	 * Return the number of plot objects (a measure of the number of lines).
	 *
	 * @return count of plot objects
	 */
	public int getPlotObjectCount()
	{
		// Counts the plot objects of the current graph, which reflects the number of curves from
		// the last rebuild.
		return plotPanel.getPlotObjects().size();
	}

	@Override
	public void refresh() {
	}

	@Override
	public boolean apply() {
		return true;
	}


	/**
	 * Converts the container in place when its unit system differs from the panel's. The units
	 * string is lowercased first, so the converters compare against lowercase literals.
	 */
	private void normalizeUnits(TimeSeriesContainer tsc) {

		String units = tsc.units.toLowerCase();
		int currentUnits = HecDataConversion.getUnitSystem( units );

		 // If neither addInfo nor an earlier series set the system, the first series read decides
		 // it, and later series are converted to match.
		 if (unitSystem == 0) this.unitSystem = currentUnits;


		if(this.unitSystem != currentUnits) {

		  // Unit system 1 uses the strings handled in convertEnglishUnits, such as "acft" and
		  // "ft". Every other differing system goes to convertMetricUnits.
		  if (currentUnits == 1) {
			   convertEnglishUnits(units, tsc);
			} else {
			   convertMetricUnits(units, tsc);
			}

		}
	}

	/**
	 * Handles series in a system other than 1 that must become the panel's system. Several cases
	 * convert the values and then set the label explicitly, for example "m" becomes "FT" and "thou
	 * m3" becomes "ACFT".
	 */
	private void convertMetricUnits(String units, TimeSeriesContainer tsc) {
	  if (units.compareTo("m") == 0) {
          HecDataConversion.convertUnits( tsc, unitSystem );
          tsc.units = "FT";
      } else if (units.compareTo("thou m2") == 0) {
          HecDataConversion.convertUnits( tsc, unitSystem );
          tsc.units = "ACRE";
      } else if (units.compareTo("thou m3") == 0) {
          HecDataConversion.convertUnits( tsc, unitSystem );
          tsc.units = "ACFT";
      } else if (units.compareTo("mm/mm") == 0) {
          // A ratio needs no value change, so only the label changes.
          tsc.units = "IN/IN";
      } else if (units.equalsIgnoreCase("tonne")) {
          // Here the label is set before conversion, unlike the other cases, so convertUnits sees
          // "TONNES" rather than "tonne".
          tsc.units = "TONNES";
          HecDataConversion.convertUnits( tsc, unitSystem );
      } else {
          HecDataConversion.convertUnits( tsc, unitSystem );
      }
	}

  /**
   * Handles series in system 1 by converting values and then relabelling. Area and volume are also
   * scaled to thousands.
   */
  private void convertEnglishUnits(String units, TimeSeriesContainer tsc) {
    if (units.compareTo("acft") == 0) {
      HecDataConversion.convertUnits(tsc, unitSystem);
      // After conversion the values are divided by 1000 to match the "THOU M3" label. For example,
      // a converted value of 2500 becomes 2.5.
      for(int i =0; i < tsc.numberValues;i++) {
        tsc.values[i] = tsc.values[i] / 1000;
      }
        tsc.units = "THOU M3";
    } else if (units.compareTo("acre") == 0) {
      HecDataConversion.convertUnits(tsc, unitSystem);
      for(int i =0; i < tsc.numberValues;i++) {
        tsc.values[i] = tsc.values[i] / 1000;
      }
        tsc.units = "THOU M2";
    } else if (units.compareTo("in/in") == 0) {
        // Again only the label changes, because the ratio is the same in both systems.
        tsc.units = "MM/MM";
    } else if (units.compareTo("ft") == 0) {
        HecDataConversion.convertUnits(tsc, unitSystem);
        tsc.units = "M";
    } else if (units.equalsIgnoreCase("ton")) {
        // The label is set before conversion, so convertUnits sees "TONS" rather than the
        // lowercase "ton".
        tsc.units = "TONS";
        HecDataConversion.convertUnits(tsc, unitSystem);
    } else {
        HecDataConversion.convertUnits(tsc, unitSystem);

    }

  }
}
