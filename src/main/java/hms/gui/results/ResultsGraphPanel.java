package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.io.TimeSeriesContainer;

import hms.gui.ResultsWindow;
import hms.model.data.HmsTimeSeries;
import hms.model.data.DataStore;
import hms.model.data.ResultTimeSeriesDataSet;
import hms.model.data.SeriesGroup;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.results.ResultData;
import hms.util.StringUtil;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 *
 * A class that manages graphical display of computation results.
 */

@SuppressWarnings("nls")
public class ResultsGraphPanel extends DroppableGraphPanel {
	
	/**
	 * The panel's state is the dataInfos list. The first entry fixes the display unit system, and
	 * every other series is converted into it before plotting. Each viewport pairs at most two
	 * result types, on the Y1 and Y2 axes.
	 */
	static final Logger LOGGER = Logger.getLogger(ResultsGraphPanel.class.getName());
	/** The string that is displayed as the title of the plot. */
	private String title;	

	/** Retrieve run results if the run changes. */
	private transient ProjectChangeListener runListener = new ProjectChangeListener(this, DataStore.getRunManager(), this);

	/** Retrieve trial results if the trial changes. */
	private transient ProjectChangeListener trialListener = new ProjectChangeListener(this, DataStore.getTrialManager(), this);

	/** Retrieve forecast results if the forecast changes. */
	private transient ProjectChangeListener forecastListener = new ProjectChangeListener(this, DataStore.getForecastManager(), this);

	/** Retrieve depth area results if the depth area changes. */
	private transient ProjectChangeListener depthAreaListener = new ProjectChangeListener(this, DataStore.getDepthAreaManager(), this);

    /** Retrieve Frequency Analysis results if the frequency analysis changes. */
    private transient ProjectChangeListener frequencyListener = new ProjectChangeListener(this, DataStore.getFrequencyManager(), this);

	/** Refresh the display if the locale changes. */
	private transient hms.model.ProgramSettingsListener localeListener = new LocaleRefresher(this, DataStore.getSettings());

	/**
	 * The listener fields are initialized before this body runs, so the panel is already
	 * subscribed to change events when updateView first builds the view.
	 */
	public ResultsGraphPanel(ResultsWindow w) {
		super(w);
		updateView();
	}		
	

    @Override
	public void initComponents() {
		// Rebuilds the whole layout from dataInfos. Result types with no series get no viewport.
		layoutGraphs(buildDataSets());
	}

    @Override
	public void updateDisplay(){
		// Each dataset goes through addDropped, which keeps only DataDisplayInfo instances not
		// already shown.
		addCurves(buildDataSets());
	}

	@Override
	public void dispose() {
		// Hidden first so nothing repaints while listeners and the graph handler are being
		// released.
		this.setVisible(false);

		try{ 
			// A second close finds the field already null, and the NullPointerException is
			// swallowed, so close can be called more than once.
			this.runListener.unregister();
			this.runListener = null;
		}catch(NullPointerException npe){
			//do nothing
		}
		
		try{
			this.trialListener.unregister();
			this.trialListener = null;
		}catch(NullPointerException npe){
			//do nothing
		}
		
		try{
			this.forecastListener.unregister();
			this.forecastListener = null;
		}catch(NullPointerException npe){
			//do nothing
		}
		
		try{
			this.depthAreaListener.unregister();
			this.depthAreaListener = null;
		}catch(NullPointerException npe){
			//do nothing
		}
		
		try{
			// Unlike the other listeners, a second close here logs a warning instead of staying
			// silent.
			this.frequencyListener.unregister();
			this.frequencyListener = null;
		}catch(NullPointerException npe){
            LOGGER.log(java.util.logging.Level.WARNING, npe, npe::getMessage);
		}
		
		if(this.localeListener != null){
			this.localeListener.detach();
			this.localeListener = null;
		}
		
		// Any use of graphHandler after close needs a null check.
		this.graphHandler = null;
	}

	final void refresh(){
		// The legend text is reread on each call, so a locale change shows the newly resolved
		// message.
		String legendText = hms.Messages.getString("Graph_Legend");

        // The expired suffix appears if any single displayed computation is expired.
        if (hasExpiredExecution()) {
			legendText = legendText.concat(" - ").concat(hms.Messages.getString("ElemGraph_ExecutionExpired"));
		}
		setLegendTitle(legendText);
		graphPanel.revalidate();
		graphPanel.paintGfx();
	}

	/**
	 * Adds a data description to the graph.
	 *
	 * @param dispInfo the data to display
	 */

	public synchronized void addDisplayInfo(DataDisplayInfo dispInfo) {
		this.registerInfo(dispInfo);
	}
	
	private void registerInfo(DataDisplayInfo dispInfo){
		// Duplicates are detected with DataDisplayInfo.equals and dropped silently.
		if (this.contains(dispInfo)) {
			// do nothing
			return;
		}
		this.dataInfos.add(dispInfo);
		
		// Only the first info sets the unit system. Series added later are converted into it by
		// convertContainerUnits rather than changing it.
		if(this.dataInfos.size() == 1){//only pick the first one
			hms.results.ResultData rd = null;
			// This lookup must stay in step with findDataSet and
			// ProjectChangeListener.updateUnitSystem. A compute type missing here leaves rd null
			// and unitSystem unchanged.
			if(dispInfo.getComputeType().equals(ComputeType.RUN)){					
					rd = DataStore.getRunManager().getRunResult(
							dispInfo.getComputeName(), dispInfo.getElementName(),
							false);
			}else if(dispInfo.getComputeType().equals(ComputeType.TRIAL)){		
				rd = DataStore.getTrialManager().getTrialResult(
							dispInfo.getComputeName(),
							dispInfo.getElementName(),
							false);
			}else if(dispInfo.getComputeType().equals(ComputeType.FORECAST)){					
				rd = DataStore.getForecastManager().getForecastResult(
							dispInfo.getComputeName(), dispInfo.getAlternative(),
							dispInfo.getElementName(),
							false);
            }else if (dispInfo.getComputeType().equals(ComputeType.DEPTH_AREA)) {
				rd =DataStore.getDepthAreaManager().getDepthAreaResult(
							dispInfo.getComputeName(),
							dispInfo.getDepth(),
							dispInfo.getElementName(),
							false);
            }else if(dispInfo.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)){
                rd = DataStore.getFrequencyManager().getFrequencyResult(dispInfo.getComputeName(),
                        dispInfo.getDepth(), dispInfo.getElementName(), dispInfo.getAlternative(), false);
            }
			try{
				if(rd != null){
					this.unitSystem = rd.getUnitSystem();
				}
			}catch(NullPointerException npe){
                LOGGER.log(java.util.logging.Level.WARNING, npe, npe::getMessage);
			}
		}
	}

	/**
	 * Collects the time series of all displayed data, grouped by result type.
	 */
	private Map<ResultType, List<hms.model.data.ResultTimeSeriesDataSet>> buildDataSets() {

		List<String> keys = new ArrayList<String>();
		List<String> depths = new ArrayList<String>();
		List<String> runs = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		
		// Every ResultType gets an empty list up front, so layoutGraphs can call
		// get(type).isEmpty() without null checks.
		final Map<ResultType, List<hms.model.data.ResultTimeSeriesDataSet>> dataSets = new EnumMap<>(ResultType.class);
		List<hms.model.data.ResultTimeSeriesDataSet> list = null;
		for(ResultType s : ResultType.values()){
			list = new ArrayList<hms.model.data.ResultTimeSeriesDataSet>();
			dataSets.put(s, list);
		}
		
		//just get unique keys and misc data
		for (DataDisplayInfo info : this.dataInfos) {
			keys.add(info.getComputeName());
			depths.add(info.getDepth());
			runs.add(info.getElementName());
			names.add(info.getSeriesName());					
		}
		
		// Each count is the number of distinct values in its list. A single element titles the
		// plot with its element or alternate name; otherwise another shared value does, or the
		// title is empty.
		int unique_keys = (int) keys.stream().distinct().count();
		int unique_depths = (int) depths.stream().distinct().count();
		int unique_runs = (int) runs.stream().distinct().count();
		int unique_names = (int) names.stream().distinct().count();
		
		if(unique_keys > 0){
			for (DataDisplayInfo info : this.dataInfos) {				
				hms.results.ResultData rd = this.findDataSet(info);
				// Computations with no stored result are skipped without a curve or a message.
				if (rd == null) {
					continue;
				}
				
				String statName = info.getSeriesName();
				
				boolean objDec = info.hasAlternateName();
				String partName = objDec ? info.getAlternateName() : StringUtil.toPathPart(info.getElementName());				
				
				if (unique_runs== 1) {
					if(objDec){
						this.title =  info.getAlternateName();
					}else{
						this.title =  info.getElementName();
					}
				} else if (unique_names== 1) {
					this.title =  statName;
				} else if (unique_depths== 1) {
					this.title =  info.getDepth();
				} else if (unique_keys== 1) {
					this.title =  info.getComputeName();
				} else {// shouldn't be here!
					this.title = "";
				}

				// A series is kept when its parameter, the C part of its path, equals the info's
				// series name, ignoring case.
				List<HmsTimeSeries> tsList = rd.getTimeSeries(SeriesGroup.ALL)
						.stream().filter(r -> r.cPart().equalsIgnoreCase(statName))
						.collect(Collectors.toList());
				
				// quirk of subbasin 1 station, precip accum, soil and routine curves..remove the wrong paths , else we get ds with 0 values
				if(rd.getElementType() == ElementType.SUBBASIN){
					// For subbasins only series whose B part matches partName are kept. partName
					// is the alternate name as given, or the element name run through toPathPart.
					tsList.removeIf(ts -> {return !ts.bPart().equalsIgnoreCase(partName);});
				}
							
				for (HmsTimeSeries ts : tsList) {
					TimeSeriesContainer tsc = new TimeSeriesContainer();
					ts.read(tsc, false);
					// Empty containers are dropped before conversion, so no viewport gets a curve
					// with no points.
					if (tsc.numberValues > 0) {
						// Conversion happens before the dataset wraps the container, so the
						// plotted values and unit label are already in the display system.
						this.convertContainerUnits(tsc);
						ResultTimeSeriesDataSet rtsds = new ResultTimeSeriesDataSet(tsc, info);									

						ResultType dst = DataDisplayInfo.toResultType(info.getTypeKey());										

						// Series whose type key maps to UNDEFINED are read and converted, then
						// left out of every viewport.
						if (dst != ResultType.UNDEFINED) {
							dataSets.get(dst).add(rtsds);
						}
					}
				}
				
			}
		}						
		
		return dataSets;
	}


	/**
	 * Returns null for a compute type not handled below. Forecast takes the alternative before the
	 * element name, while frequency analysis takes depth, element, then alternative.
	 */
	private ResultData findDataSet(DataDisplayInfo info) {
		ResultData rv = null;
		if(info.getComputeType().equals(ComputeType.RUN)){					
				rv  = DataStore.getRunManager().getRunResult(
								info.getComputeName(), info.getElementName(),
								false);
			}else if(info.getComputeType().equals(ComputeType.TRIAL)){		
				rv  = DataStore.getTrialManager().getTrialResult(
								info.getComputeName(),
								info.getElementName(),
								false);
            }else if (info.getComputeType().equals(ComputeType.DEPTH_AREA)) {
				rv  =DataStore.getDepthAreaManager().getDepthAreaResult(
								info.getComputeName(),
								info.getDepth(),
								info.getElementName(),
								false);
            }else if(info.getComputeType().equals(ComputeType.FORECAST)){					
				rv  = DataStore.getForecastManager().getForecastResult(
								info.getComputeName(), info.getAlternative(),
								info.getElementName(),
								false);
            } else if (info.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
                rv = DataStore.getFrequencyManager().getFrequencyResult(info.getComputeName(), info.getDepth(), info.getElementName(),
                        info.getAlternative(), false);
            }
		
		return rv;
	}


	//loops through the results data and returns true if any of the data sets are expired
	private boolean hasExpiredExecution(){
		boolean rv = false;		
		for (DataDisplayInfo info : this.dataInfos) {			
			if(info.isExpired()){
				rv = true;
				break;
			}
		}
		return rv;
	}
	/**
	 * Adds curves to the display based on datasets and display type
	 * @param dataSets
	 */
	private void addCurves(Map<ResultType, List<hms.model.data.ResultTimeSeriesDataSet>> dataSets){
		// The pairs are read in ResultType declaration order because the map is an EnumMap.
		for(Map.Entry<ResultType, List<ResultTimeSeriesDataSet>> entry: dataSets.entrySet()){
			for(ResultTimeSeriesDataSet rs : entry.getValue()){
				this.addDropped(rs);
			}
		}
	}
	
	
	/**
	 * The order of the blocks below is the top-to-bottom order of the viewports. In each pair, the
	 * second type goes on Y2 of the first type's viewport when both are present, or gets its own
	 * viewport on Y1 when alone.
	 */
	private void layoutGraphs(Map<ResultType, 
							java.util.List<hms.model.data.ResultTimeSeriesDataSet>> dataSets ){
		PlotLayout layout = new PlotLayout();		
		layout.setHasToolbar(false);
		layout.setHasLegend(true);			
		
		ViewportLayout precip = null;
		//PRECIP-INC		
		if (!dataSets.get(ResultType.INCREMENTAL_DEPTHS).isEmpty()) {			
			// There is data to be plotted								
			//precip--increment on y1, cumulative on y2 if present
			precip = addViewportCurves(layout, dataSets, ResultType.INCREMENTAL_DEPTHS, "Precip-Inc", 0.5);
			// Only the precipitation pair names its axes. Every other call passes a null axis
			// name.
			if (!dataSets.get(ResultType.CUMULATIVE_DEPTHS).isEmpty()) {
				//add curve to y2
				addAxisCurves(precip, dataSets, ResultType.CUMULATIVE_DEPTHS, "Precip-Cum");												      		
			}
		}else if (!dataSets.get(ResultType.CUMULATIVE_DEPTHS).isEmpty()) {
			addViewportCurves(layout, dataSets, ResultType.CUMULATIVE_DEPTHS, "Precip-Cum", 0.5);
		}
		
		ViewportLayout snowWaterEquiv = null;
		//SWE
		if(!dataSets.get(ResultType.SNOW_WATER_EQUIVALENT).isEmpty()){
			// There is data to be plotted
			// snow water equivalent
			snowWaterEquiv = addViewportCurves(layout, dataSets, ResultType.SNOW_WATER_EQUIVALENT, null, 0.5);
			if (!dataSets.get(ResultType.TEMPERATURES).isEmpty()) {
				// add curve to snow water equivalent viewport
				addTemperatureCurves(layout, dataSets, snowWaterEquiv);				
			}			
		} else if (!dataSets.get(ResultType.TEMPERATURES).isEmpty()) {// temperature			
			// add temperature curveto new viewport
			addTemperatureCurves(layout, dataSets, null);		
		}
		
		//snow melt rate ATI
		if (!dataSets.get(ResultType.SNOW_MELT_RATE_ATI).isEmpty()) {
			addViewportCurves(layout, dataSets, ResultType.SNOW_MELT_RATE_ATI, null, 0.5);			
		}
		
		ViewportLayout energyFluxViewport = null;
		//energy flux & snow pack energy
		if(!dataSets.get(ResultType.FLUX).isEmpty()){
			energyFluxViewport = addViewportCurves(layout, dataSets, ResultType.FLUX, null, 0.5);
			if(!dataSets.get(ResultType.SNOW_PACK_ENERGY).isEmpty()){				
				addAxisCurves(energyFluxViewport, dataSets, ResultType.SNOW_PACK_ENERGY, null);
			}
		}else if(!dataSets.get(ResultType.SNOW_PACK_ENERGY).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.SNOW_PACK_ENERGY, null, 0.5);
		}
		
		//snow pack porosity & density
		if(!dataSets.get(ResultType.SNOW_PACK_POROSITY).isEmpty()){
			energyFluxViewport = addViewportCurves(layout, dataSets, ResultType.SNOW_PACK_POROSITY, null, 0.5);
			if(!dataSets.get(ResultType.SNOW_PACK_DENSITY).isEmpty()){				
				addAxisCurves(energyFluxViewport, dataSets, ResultType.SNOW_PACK_DENSITY, null);
			}
		}else if(!dataSets.get(ResultType.SNOW_PACK_DENSITY).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.SNOW_PACK_DENSITY, null, 0.5);
		}
		
		//snowDepth Fraction and snow melt rate
		if(!dataSets.get(ResultType.SNOW_DEPTH).isEmpty()){
			energyFluxViewport = addViewportCurves(layout, dataSets, ResultType.SNOW_DEPTH, null, 0.5);
			if(!dataSets.get(ResultType.SNOW_MELT_RATE).isEmpty()){				
				addAxisCurves(energyFluxViewport, dataSets, ResultType.SNOW_MELT_RATE, null);
			}
		}else if(!dataSets.get(ResultType.SNOW_MELT_RATE).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.SNOW_MELT_RATE, null, 0.5);
		}
		
		//Moisture Deficit and ET Depths
		if(!dataSets.get(ResultType.MOISTURE_DEFICIT).isEmpty()){
			energyFluxViewport = addViewportCurves(layout, dataSets, ResultType.MOISTURE_DEFICIT, null, 0.5);
			if(!dataSets.get(ResultType.ET_DEPTHS).isEmpty()){				
				addAxisCurves(energyFluxViewport, dataSets, ResultType.ET_DEPTHS, null);
			}
		}else if(!dataSets.get(ResultType.ET_DEPTHS).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.ET_DEPTHS, null, 0.5);
		}
		
		//Fractional Area plotting
		if(!dataSets.get(ResultType.SATURATION_AND_ALBEDO_FRACTION).isEmpty()){
			addViewportCurves(layout, dataSets, ResultType.SATURATION_AND_ALBEDO_FRACTION, null, 0.5);
		}
		
		//Infiltration and Storage depths
		if(!dataSets.get(ResultType.INFILTRATION_DEPTHS).isEmpty()){
			energyFluxViewport = addViewportCurves(layout, dataSets, ResultType.INFILTRATION_DEPTHS, null, 0.5);
			if(!dataSets.get(ResultType.STORAGE_DEPTHS).isEmpty()){				
				addAxisCurves(energyFluxViewport, dataSets, ResultType.STORAGE_DEPTHS, null);
			}
		}else if(!dataSets.get(ResultType.STORAGE_DEPTHS).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.STORAGE_DEPTHS, null, 0.5);
		}
		
		//Ground Water Percolation and Groundwater Release
		if(!dataSets.get(ResultType.GROUNDWATER_PERCOLATION).isEmpty()){
			energyFluxViewport = addViewportCurves(layout, dataSets, ResultType.GROUNDWATER_PERCOLATION, null, 0.5);
			if(!dataSets.get(ResultType.GROUNDWATER_RELEASE).isEmpty()){				
				addAxisCurves(energyFluxViewport, dataSets, ResultType.GROUNDWATER_RELEASE, null);
			}
		}else if(!dataSets.get(ResultType.GROUNDWATER_RELEASE).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.GROUNDWATER_RELEASE, null, 0.5);
		}
		
		//surface area
		if(!dataSets.get(ResultType.RESERVOIR_AREA).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.RESERVOIR_AREA, null, 0.5);
		}
		
		//volume and elevation
		if(!dataSets.get(ResultType.VOLUMES).isEmpty()){
			energyFluxViewport = addViewportCurves(layout, dataSets, ResultType.VOLUMES, null, 0.5);
			if(!dataSets.get(ResultType.RESERVOIR_ELEVATION).isEmpty()){				
				addAxisCurves(energyFluxViewport, dataSets, ResultType.RESERVOIR_ELEVATION, null);
			}
		}else if(!dataSets.get(ResultType.RESERVOIR_ELEVATION).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.RESERVOIR_ELEVATION, null, 0.5);
		}
		
		//FLOW
		if (!dataSets.get(ResultType.FLOW).isEmpty() || !dataSets.get(ResultType.OBSERVED_AND_REFERENCE_FLOW).isEmpty() ){
			
			//add observed flow to flow
			CurveStyler cs = new CurveStyler();
			// A FLOW viewport is created even when only observed or reference flow exists. It then
			// holds just those curves.
			energyFluxViewport = addViewportCurves(layout, dataSets, ResultType.FLOW, null, 1.0);
			for(int dSet = 0; dSet < dataSets.get(ResultType.OBSERVED_AND_REFERENCE_FLOW).size(); dSet++){
				ResultTimeSeriesDataSet rs = dataSets.get(ResultType.OBSERVED_AND_REFERENCE_FLOW).get(dSet);
				G2dLineProperties q_line = cs.getLineProperties(rs._timeSeries.type, ResultType.OBSERVED_AND_REFERENCE_FLOW);
				// Observed curves use the styler's line properties directly, without
				// CurveFactory's legend styles. The Y1 label is rewritten per curve, so the last
				// dataset's name and units win.
				energyFluxViewport.addCurve("Y1", rs, q_line);
				energyFluxViewport.setAxisLabel("Y1", rs.getYAxisName() + " (" + rs.yunits + ")");
			}
			
			if(!dataSets.get(ResultType.STAGE).isEmpty()){				
				addAxisCurves(energyFluxViewport, dataSets, ResultType.STAGE, null);
			}
		} else if(!dataSets.get(ResultType.STAGE).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.STAGE, null, 1.0);
		}
		
		//Gate opening
		if(!dataSets.get(ResultType.GATE_OPENING).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.GATE_OPENING, null, 0.5);
		}
		
		//Velocity
		if(!dataSets.get(ResultType.FLOW_VELOCITY).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.FLOW_VELOCITY, null, 0.5);
		}
		
		//Sediment Concentration
		if(!dataSets.get(ResultType.SEDIMENT_CONCENTRATION).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.SEDIMENT_CONCENTRATION, null, 1.0);
		}
		
		//Sediment Load
		if(!dataSets.get(ResultType.SEDIMENT_LOAD).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.SEDIMENT_LOAD, null, 1.0);
		}
		
		//Sediment Volume
		if(!dataSets.get(ResultType.SEDIMENT_VOLUME).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.SEDIMENT_VOLUME, null, 1.0);
		}

		//Bulk Flow
		if(!dataSets.get(ResultType.BULK_FLOW).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.BULK_FLOW, null, 1.0);
		}
		
		//Begin Gage curves
		//Humidity
		if(!dataSets.get(ResultType.HUMIDITY).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.HUMIDITY, null, 1.0);
		}
		
		//Air Pressure
		if(!dataSets.get(ResultType.AIR_PRESSURE).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.AIR_PRESSURE, null, 1.0);
		}
		
		//Wind Speed
		if(!dataSets.get(ResultType.WIND_SPEED).isEmpty()){			
			addViewportCurves(layout, dataSets, ResultType.WIND_SPEED, null, 1.0);
		}
		//End Gage curves
		
		if(layout.getViewportCount() > 0){			
			graphPanel.buildComponents(layout);
			String legendText = hms.Messages.getString("Graph_Legend");
			
			if(hasExpiredExecution()){
				legendText = legendText.concat(" - " + hms.Messages.getString("ElemGraph_ExecutionExpired"));
			}
			
			setLegendTitle(legendText);
			
			graphPanel.setLabelFontSizes(12, 8, 12, 16);
			graphPanel.setTicFontSizes(12, 8, 12, 16);
			
			graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
			graphPanel.setTitle(this.title);			
		}			
	}

	private void addTemperatureCurves(PlotLayout layout,
			Map<ResultType, List<ResultTimeSeriesDataSet>> dataSets,
			ViewportLayout snowWaterEquiv) {
		
		CurveStyler cs = new CurveStyler();								
		
		// A null viewport puts temperatures on Y1 of a new viewport. An existing one gets them on
		// Y2 beside snow water equivalent.
		if (snowWaterEquiv == null) {
			
			snowWaterEquiv = layout.addViewport(0.5);
			for(int dSet = 0; dSet < dataSets.get(ResultType.TEMPERATURES).size(); dSet++){
				ResultTimeSeriesDataSet rs = dataSets.get(ResultType.TEMPERATURES).get(dSet);
				
				// This is the dataset's own array, so the padding below changes the stored values,
				// not a copy.
				double[] ydata = rs.ydata;
				
				// Applies only to period-average series with at least two values whose last value
				// is exactly this constant. Example: {5.0, 6.0, -3.4028234663852886E38} becomes
				// {5.0, 6.0, 6.0}.
				if(ydata.length > 1 &&
						rs.getYAxisType() == DssDataType.PER_AVER.value()
						&& ydata[ydata.length-1] == -3.4028234663852886E38){
					//pad end with second to last value
					ydata[ydata.length-1] = ydata[ydata.length-2];									
				}
				this.addCurve(snowWaterEquiv, "Y1", cs, rs, ResultType.TEMPERATURES);
			}
		} else { //add temperature curves to existing viewport
			
			for(int dSet = 0; dSet < dataSets.get(ResultType.TEMPERATURES).size(); dSet++){
				ResultTimeSeriesDataSet rs = dataSets.get(ResultType.TEMPERATURES).get(dSet);
				
				double[] ydata = rs.ydata;
				
				if(ydata.length > 1 &&
						rs.getYAxisType() == DssDataType.PER_AVER.value()
						&& ydata[ydata.length-1] == -3.4028234663852886E38){
					//pad end with second to last value
					ydata[ydata.length-1] = ydata[ydata.length-2];									
				}							
				this.addCurve(snowWaterEquiv, "Y2", cs, rs, ResultType.TEMPERATURES);
			}
		}		
	}

	/**
	 * Adds the curves of one result type to the Y2 axis of an existing viewport.
	 * @param layout
	 * @param dataSets
	 * @param source
	 * @param axisName
	 */
	private void addAxisCurves(ViewportLayout layout,
			Map<ResultType, List<ResultTimeSeriesDataSet>> dataSets, ResultType source,
			String axisName) {		
						
			CurveStyler cs = new CurveStyler();
			
			for(int dSet = 0; dSet < dataSets.get(source).size(); dSet++){
				ResultTimeSeriesDataSet rs = dataSets.get(source).get(dSet);
				
				// The axis name is reapplied for each dataset, but only when non-empty. An empty
				// source list leaves the viewport without curves or name.
				if(axisName != null && !axisName.isEmpty()){
					layout.setAxisName("Y2", axisName);		
				}
				
				this.addCurve(layout, "Y2", cs, rs, source);
			}			
	}

	/**
	 * Adds a new viewport with the curves of one result type on its Y1 axis.
	 * @param layout
	 * @param dataSets
	 * @param source
	 * @param axisName
	 * @param height
	 */
	private ViewportLayout addViewportCurves(PlotLayout layout,
			Map<ResultType, List<ResultTimeSeriesDataSet>> dataSets, ResultType source,
			String axisName, double height) {
		
		CurveStyler cs = new CurveStyler();
		// The viewport is added and returned even if the source list is empty.
		ViewportLayout viewport = layout.addViewport(height);								
		
		for(int dSet = 0; dSet < dataSets.get(source).size(); dSet++){
			ResultTimeSeriesDataSet rs = dataSets.get(source).get(dSet);
			
			if(axisName != null && !axisName.isEmpty()){
				viewport.setAxisName("Y1", axisName);		
			}
			
			this.addCurve(viewport, "Y1", cs, rs, source);
		}
		
		return viewport;
	}

	private void addCurve(ViewportLayout viewport,
							String yAxis,
							CurveStyler cs,
							TimeSeriesDataSet rs,
							ResultType source) {
		
		G2dLineProperties q_line = cs.getLineProperties(rs._timeSeries.type, source);
		viewport.addCurve(yAxis, rs, CurveFactory.createLineProperties(rs.getName(), this.getGraphContext(), q_line));
		String units = rs.yunits;
		// An empty unit string is labeled "unitless". Each curve rewrites the axis label, so the
		// last curve added sets it.
		if (units.isEmpty()) {
			units = "unitless";
		}		
		viewport.setAxisLabel(yAxis, rs.getYAxisName() + " (" + units + ")");
	}

	//============ data management stuff =======================================================
    
    private void convertContainerUnits(TimeSeriesContainer tsc) {
		
		// Units are lowercased, so the exact comparisons in the converters below must use
		// lowercase literals.
		String units = tsc.units.toLowerCase();

		int dataSystem = HecDataConversion.getUnitSystem(units);

		//init the graph's display unit system
		if(unitSystem == 0){
			unitSystem = dataSystem;
		}
		
		if (dataSystem == unitSystem){//units match
			return; //get outta here
		}else if(dataSystem == 1){ //values are in English
			this.convertFromEnglish(units,tsc);
		}else{ //values are in metric
			this.convertFromMetric(units,tsc);
		}
		
	}
    
    /**
     * Converts metric values to the display unit system.
     * 
     * @param units String unit designator from the data set
     * @param tsc the container to convert
     */
	private void convertFromMetric(String units, TimeSeriesContainer tsc) {		
		if(units.compareTo("m") == 0){
			HecDataConversion.convertUnits(tsc, unitSystem);
			tsc.units = "FT";
		}else if(units.compareTo("thou m2") == 0){
			HecDataConversion.convertUnits(tsc, unitSystem);
			tsc.units = "ACRE";
		}else if(units.compareTo("thou m3") == 0){
			HecDataConversion.convertUnits(tsc, unitSystem);
			tsc.units = "ACFT";
		}else if(units.compareTo("mm/mm") == 0){			
			// Ratio units are only relabeled, because the value is the same in either system.
			tsc.units = "IN/IN";
		}else if(units.equalsIgnoreCase("tonne")){
			// The label is set before convertUnits, so the converter sees "TONNES" rather than the
			// original "tonne".
			tsc.units = "TONNES";
			HecDataConversion.convertUnits(tsc, unitSystem);
		}else{
			HecDataConversion.convertUnits(tsc, unitSystem);
		}		
	}

	/**
	 * Coverts values from English to metric 
	 * @param units
	 * @param tsc
	 */
	private void convertFromEnglish(String units, TimeSeriesContainer tsc) {
		if(units.compareTo("acft") == 0){ 
			HecDataConversion.convertUnits(tsc, unitSystem);
			for(int v = 0; v < tsc.numberValues; v++){
				// After the converter's result, values are divided by 1000 to give thousands.
				// Example: 2500 becomes 2.5 with label THOU M3.
				tsc.values[v] /= 1000.0;
			}
			tsc.units = "THOU M3";
		}else if(units.compareTo("acre") == 0){
			HecDataConversion.convertUnits(tsc, unitSystem);
			for(int v = 0; v < tsc.numberValues; v++){
				tsc.values[v] /= 1000.0;
			}
			tsc.units = "THOU M2";
		}else if(units.compareTo("ft") == 0){ //feet to meters
			HecDataConversion.convertUnits(tsc, unitSystem);
			tsc.units = "M";
		}else if(units.compareTo("in/in") == 0){ //inches per inch to millimeters
			tsc.units = "MM/MM";
		}else if(units.equalsIgnoreCase("ton")){ //tons to Tonnes
			// The label is set before convertUnits, so the converter sees "TONS".
			tsc.units = "TONS";
			HecDataConversion.convertUnits(tsc, unitSystem);
		}else{ //work in the current unit system
			HecDataConversion.convertUnits(tsc, unitSystem);
		}
		
		
	}
	
	private boolean contains(DataDisplayInfo info){
		boolean rv = false;
		for(DataDisplayInfo di : this.dataInfos){
			if(di.equals(info)){
				rv = true;
				break;
			}
		}
		return rv;
	}
	
	

	/**
	 * Drop function
	 * @see hms.gui.results.DroppableGraphPanel#drop(java.awt.dnd.DropTargetDropEvent)
	 */
	@Override
	public void drop(DropTargetDropEvent dtde) {		
		// Only copy drops carrying the DataDisplayInfo flavor are accepted. Anything else is
		// rejected before acceptDrop.
		int action = dtde.getDropAction();
        Transferable t = dtde.getTransferable();

        if (action != DnDConstants.ACTION_COPY ||
                	!t.isDataFlavorSupported(DataDisplayInfo.getFlavor())) {
            dtde.rejectDrop();
            return;
        }

        dtde.acceptDrop(action);        
        try {		            
            List<Object> transferData = (List<Object>)t.getTransferData(DataDisplayInfo.getFlavor());
            for(Object o : transferData){
                // Elements that are not DataDisplayInfo, or are already shown, are skipped by
                // addDropped.
                addDropped(o);
            }         
            this.updateView();
            dtde.dropComplete(true);                        
        } catch (Exception e) {
            // Any failure while reading or adding the transfer data rejects the drop, after infos
            // already added stay in the list.
            dtde.rejectDrop();
        }
        				
	}	
	
	/**
	 * Adds a dropped data description to the graph if it is not shown yet.
	 *
	 * @param droppedObject the object being dropped.
	 */
	private void addDropped(Object droppedObject) {
		try{
			// A non-DataDisplayInfo object throws ClassCastException, which is ignored.
			DataDisplayInfo dInfo = (DataDisplayInfo) droppedObject;
			if(!this.contains(dInfo)){
				this.addDisplayInfo(dInfo);
			}
		}catch(ClassCastException cce){
			//doNothing
		}
		
	}	
}
