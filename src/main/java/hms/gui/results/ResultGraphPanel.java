/*
 * Builds the graphs for one optimization result element, choosing the data by the mode it was
 * created with and by whether the objective type is SWE_ERROR. buildContent fetches the run's
 * results, gets data sets from buildSeries, styles them by position, adds markers for the result's
 * start and end times and, for the comparison, sets equal axis ranges, then paints. Mode 0 yields
 * computed and observed time series, mode 1 two observed-versus-computed paired sets split at the
 * summary record's time, and mode 2 one residual series. getTitleText builds the legend caption
 * from the objective's execution state.
 */
package hms.gui.results;

import hec.geometry.Axis;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMarkerProperties;
import hec.gfx2d.PairedDataSet;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.gui.ResultsWindow;
import hms.gui.colors.GraphColor;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ResultTimeSeriesDataSet;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.objective.DataSeries;
import hms.model.optimization.ObjectiveType;
import hms.model.optimization.OptimizationAnalysis;
import hms.results.DepthSummary;
import hms.results.OptimizationResultsFile;
import hms.results.ResultData;
import hms.results.ObservedFlowSummary;
import hms.util.DateTimes;
import hms.util.HecTimeConverter;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A graph panel that displays results (such as outflow)
 */
public class ResultGraphPanel
        extends ObjFunGraphPanel
{
    /**
     * The result element whose name looks up the stored result data and whose start and end times
     * place the markers.
     */
    private final DataSeries result;
    /**
     * Only 0, 1 and 2 produce data sets and styling; any other value leaves buildSeries returning
     * an empty list.
     */
    protected int mode;

    public ResultGraphPanel(ResultsWindow parent, OptimizationAnalysis objective, DataSeries result, int mode)
    {
        super(parent, objective);
        this.result = result;
        this.mode = mode;
        // Both fields are assigned before initialize runs, so they are set by the time it
        // executes.
        initialize();
    }

    @Override
    protected String getTitleText()
    {
    	// Four cases choose the suffix: running, underway text; up to date and converged, the
    	// formatted execution time, or no suffix when that time is null; up to date but not
    	// converged, convergence failed; otherwise, expired.
    	StringBuilder legendLabel = new StringBuilder(Messages.getString("OptResultGraph_LegendLabel"));
		if (objective.isExecuting())
		{
			legendLabel.append(" (");
			legendLabel.append(Messages.getString("OptResultGraph_ExecutionTime"));
			legendLabel.append(": ");
			legendLabel.append(Messages.getString("OptResultGraph_ExecutionUnderway"));
			legendLabel.append(")");
		}
		else if (objective.isUpToDate())
		{
			// Reads the run's results file and checks its converged flag to choose between the
			// execution-time and convergence-failed suffix.
			OptimizationResultsFile resultsFile = DataStore.getInstance().getResults(objective.getRun(), false);
			if (resultsFile.isConverged())
			{
				ZonedDateTime executionTime = resultsFile.getExecutionTime();
				if (executionTime != null)
				{
					legendLabel.append(" (");
					legendLabel.append(Messages.getString("OptResultGraph_ExecutionTime"));
					legendLabel.append(": ");
					legendLabel.append(DateTimes.formatZonedDateAndTime(executionTime));
					legendLabel.append(")");
				}
			}
			else
			{
				legendLabel.append(" (");
				legendLabel.append(Messages.getString("OptResultGraph_ExecutionTime"));
				legendLabel.append(": ");
				legendLabel.append(Messages.getString("OptResultGraph_ConvergenceFailed"));
				legendLabel.append(")");
			}
		}
		else
		{	
			legendLabel.append(" (");
			legendLabel.append(Messages.getString("OptResultGraph_ExecutionTime"));
			legendLabel.append(": ");
			legendLabel.append(Messages.getString("OptResultGraph_ExecutionExpired"));
			legendLabel.append(")");
		}
		return legendLabel.toString();
    }

    @Override
	protected List<G2dData> buildSeries(OptimizationResultsFile results)
    {
        // Returns data sets in a fixed order that buildContent relies on when pairing them with
        // line properties.
        List<G2dData> dataSets = new ArrayList<>();
        
        String resultLabel = result.getName(); 
        String resultId = String.valueOf(result.getId());
        
        ResultData resultData = DataStore.getInstance().getResultData(objective.getRun(), resultLabel, true);
        // Missing result data yields an empty list, which makes buildContent skip styling and
        // markers and only repaint.
        if (resultData == null)
        {
        	return dataSets;
        }
        ObjectiveType type = objective.getObjectiveType(); 
        // Objectives of type SWE_ERROR use the snow water equivalent series in every mode; all
        // other types use flow.
        if (mode == 0)
        {
        	if (!ObjectiveType.SWE_ERROR.equals(type))
	        {
	            HmsTimeSeries series = resultData.getSeries(SeriesDescriptor.of(SeriesType.OUTFLOW));
	            TimeSeriesContainer container = new TimeSeriesContainer();
	            series.read(container, false);
	            
	            SeriesDescriptor descriptor = SeriesDescriptor.of(SeriesType.OUTFLOW);
	            DataDisplayInfo displayInfo = new DataDisplayInfo(objective.getComputeType(), objective.getRun(), 
	            		resultId, "", resultLabel, descriptor);
	            
	            // Computed outflow is added first and observed flow second, matching the blue
	            // computed line and the observed style with symbols in buildContent.
	            dataSets.add(new ResultTimeSeriesDataSet(container, displayInfo));
	            
	            series = resultData.getSeries(SeriesDescriptor.of(SeriesType.OBSERVED_FLOW));
	            container = new TimeSeriesContainer();

	            series.read(container, false);
	            descriptor = SeriesDescriptor.of(SeriesType.OBSERVED_FLOW);
	            displayInfo = new DataDisplayInfo(objective.getComputeType(), objective.getRun(), 
	                		resultId, "", resultLabel, descriptor);
	            
	            dataSets.add(new ResultTimeSeriesDataSet(container, displayInfo));
	            
	        }
	        else
	        {
	            // Same two-series layout as the flow branch, computed first and observed second,
	            // using SWE and observed SWE.
	            HmsTimeSeries series = resultData.getSeries(SeriesDescriptor.of(SeriesType.SWE));
	            TimeSeriesContainer container = new TimeSeriesContainer();
	            series.read(container, false);
	            
	            SeriesDescriptor descriptor = SeriesDescriptor.of(SeriesType.SWE);
	            DataDisplayInfo displayInfo = new DataDisplayInfo(objective.getComputeType(), objective.getRun(), 
	            		resultId, "", resultLabel, descriptor);
	            
	            dataSets.add(new ResultTimeSeriesDataSet(container, displayInfo));
	            
	            series = resultData.getSeries(SeriesDescriptor.of(SeriesType.OBSERVED_SWE));
	            container = new TimeSeriesContainer();

	            series.read(container, false);
	            descriptor = SeriesDescriptor.of(SeriesType.OBSERVED_SWE);
	            displayInfo = new DataDisplayInfo(objective.getComputeType(), objective.getRun(), 
	                		resultId, "", resultLabel, descriptor);
	            
	            dataSets.add(new ResultTimeSeriesDataSet(container, displayInfo));        	
	        }
        }
        else if (mode == 1)
        {
        	if (!ObjectiveType.SWE_ERROR.equals(type))
	        {
	            // Create two paired data sets, one before the gap and one after the gap.
        		// 
        		// The split is the index of the observed time nearest the record's time, or
        		// zero if the record has no time.
        		// 
	            HmsTimeSeries series = resultData.getSeries(SeriesDescriptor.of(SeriesType.OUTFLOW));
	            // Both series are read whole, and the observed values are indexed with the same
	            // positions as the computed ones, so the two series are expected to line up point
	            // by point.
	            TimeSeriesContainer container = new TimeSeriesContainer();
	            series.read(container, false);
	            
	            series = resultData.getSeries(SeriesDescriptor.of(SeriesType.OBSERVED_FLOW));
	            TimeSeriesContainer observedContainer = new TimeSeriesContainer();
	            series.read(observedContainer, false);
	            
	            // The summary record's time marks where the comparison is split; findTimeIndex
	            // gives 0 when that time is null.
	            ObservedFlowSummary record = resultData.getTimeSeriesRecord();
	            int splitIndex = findTimeIndex(observedContainer.times, record.times);
	            // The split runs up to the computed series' length; for example, 10 values with
	            // splitIndex 4 give 4 points before the gap, indices 0 to 3, and 6 after, indices
	            // 4 to 9.
	            int endIndex = container.numberValues;
	            
	            // comp holds computed values and obs observed ones; with splitIndex 0 both are
	            // empty and every point lands in the second set.
	            HecDoubleArray comp = new HecDoubleArray(splitIndex);
	            HecDoubleArray obs = new HecDoubleArray(splitIndex);
	            for (int i =0; i < splitIndex; i++)
	            {
	            	comp.element(i).set(container.values[i]);
	            	obs.element(i).set(observedContainer.values[i]);
	            }

	            // Set up curve data before gap
	            PairedDataContainer pdc = new PairedDataContainer();
	            pdc.labelsUsed = true;
	            pdc.labels = new String[]{""};
	            pdc.numberCurves = 1;

	            pdc.xtype = "Observed Flow";
	            pdc.xprecision = obs.precision();
	            pdc.xunits = Messages.getString("OptResultGraph_FlowCompX") + " (" + observedContainer.units + ")";

	            pdc.ytype = "Computed Flow"; 
	            pdc.yprecision = comp.precision();
	            pdc.yunits = Messages.getString("OptResultGraph_FlowCompY") + " (" + container.units + ")";

	            // Observed values go on the x axis and computed on the y axis, so a perfect fit
	            // falls on the diagonal.
	            pdc.numberOrdinates = splitIndex;
	            pdc.xOrdinates = obs.getDoubleArray();
	            double[][] yOrdinates = new double[1][splitIndex];
	            
	            for (int i = 0; i < splitIndex; i++)
	            {
	            	yOrdinates[0][i] = comp.element(i).value();
	            }
	            pdc.yOrdinates = yOrdinates;
	            // Flow sets carry their before or after text as the data set name, while the SWE
	            // branch puts it in the curve label instead.
	            PairedDataSet beforeDataSet = new PairedDataSet(pdc);
	            beforeDataSet.setName(Messages.getString("OptResultGraph_Before"));
	            dataSets.add(beforeDataSet);
	            			
	            // Set up curve data after gap
	            comp = new HecDoubleArray(endIndex - splitIndex);
	            // The second set takes every index from splitIndex to endIndex minus one, shifted
	            // down by splitIndex so each new array starts at 0.
	            obs = new HecDoubleArray(endIndex - splitIndex);
	            for (int i = splitIndex; i < endIndex; i++)
	            {
	            	comp.element(i - splitIndex).set(container.values[i]);
	            	obs.element(i - splitIndex).set(observedContainer.values[i]);
	            }
	            	
	            pdc = new PairedDataContainer();
	            pdc.labelsUsed = true;
	            pdc.labels = new String[]{""};
	            pdc.numberCurves = 1;

	            pdc.xtype = "Observed Flow";
	            pdc.xprecision = obs.precision();
	            pdc.xunits = Messages.getString("OptResultGraph_FlowCompX") + " (" + observedContainer.units + ")";

	            pdc.ytype = "Computed Flow"; 
	            pdc.yprecision = comp.precision();
	            pdc.yunits = Messages.getString("OptResultGraph_FlowCompY") + " (" + container.units + ")";

	            pdc.numberOrdinates = endIndex - splitIndex;
	            pdc.xOrdinates = obs.getDoubleArray();
	            yOrdinates = new double[1][endIndex - splitIndex];
	            
	            for (int i = splitIndex; i < endIndex; i++)
	            {
	            	yOrdinates[0][i - splitIndex] = comp.element(i - splitIndex).value();
	            }
	            pdc.yOrdinates = yOrdinates;
	            PairedDataSet afterDataSet = new PairedDataSet(pdc);
	            afterDataSet.setName(Messages.getString("OptResultGraph_After"));
	            dataSets.add(afterDataSet);			

	        }
	        else
	        {
	        	// Do the same for SWE
	            HmsTimeSeries series = resultData.getSeries(SeriesDescriptor.of(SeriesType.SWE));
	            TimeSeriesContainer container = new TimeSeriesContainer();
	            series.read(container, false);
	            
	            series = resultData.getSeries(SeriesDescriptor.of(SeriesType.OBSERVED_SWE));
	            TimeSeriesContainer observedContainer = new TimeSeriesContainer();
	            series.read(observedContainer, false);
	            
	            // SWE uses the depth summary rather than the observed flow summary for its split
	            // time.
	            DepthSummary record = resultData.getDepthSummary();
	            int splitIndex = findTimeIndex(observedContainer.times, record.times);
	            int endIndex = container.numberValues;
	            
	            HecDoubleArray comp = new HecDoubleArray(splitIndex);
	            HecDoubleArray obs = new HecDoubleArray(splitIndex);
	            for (int i =0; i < splitIndex; i++)
	            {
	            	comp.element(i).set(container.values[i]);
	            	obs.element(i).set(observedContainer.values[i]);
	            }

	            // Set up curve data before gap
	            PairedDataContainer pdc = new PairedDataContainer();
	            pdc.labelsUsed = true;
	            // Here the before text goes into the curve label, and the data set itself is left
	            // unnamed.
	            pdc.labels = new String[]{Messages.getString("OptResultGraph_Before")};
	            pdc.numberCurves = 1;

	            pdc.xtype = "Observed SWE";
	            pdc.xprecision = obs.precision();
	            pdc.xunits = Messages.getString("OptResultGraph_SweCompX") + " (" + observedContainer.units + ")";

	            pdc.ytype = "Computed SWE"; 
	            pdc.yprecision = comp.precision();
	            pdc.yunits = Messages.getString("OptResultGraph_SweCompY") + " (" + container.units + ")";

	            pdc.numberOrdinates = splitIndex;
	            pdc.xOrdinates = obs.getDoubleArray();
	            double[][] yOrdinates = new double[1][splitIndex];
	            
	            for (int i = 0; i < splitIndex; i++)
	            {
	            	yOrdinates[0][i] = comp.element(i).value();
	            }
	            pdc.yOrdinates = yOrdinates;
	            dataSets.add(new PairedDataSet(pdc));
	            			
	            // Set up curve data after gap
	            comp = new HecDoubleArray(endIndex - splitIndex);
	            obs = new HecDoubleArray(endIndex - splitIndex);
	            for (int i = splitIndex; i < endIndex; i++)
	            {
	            	comp.element(i - splitIndex).set(container.values[i]);
	            	obs.element(i - splitIndex).set(observedContainer.values[i]);
	            }
	            	
	            pdc = new PairedDataContainer();
	            pdc.labelsUsed = true;
	            pdc.labels = new String[]{Messages.getString("OptResultGraph_After")};
	            pdc.numberCurves = 1;

	            pdc.xtype = "Observed SWE";
	            pdc.xprecision = obs.precision();
	            pdc.xunits = Messages.getString("OptResultGraph_SweCompX") + " (" + observedContainer.units + ")";

	            pdc.ytype = "Computed SWE"; 
	            pdc.yprecision = comp.precision();
	            pdc.yunits = Messages.getString("OptResultGraph_SweCompY") + " (" + container.units + ")";

	            pdc.numberOrdinates = endIndex - splitIndex;
	            pdc.xOrdinates = obs.getDoubleArray();
	            yOrdinates = new double[1][endIndex - splitIndex];
	            
	            for (int i = splitIndex; i < endIndex; i++)
	            {
	            	yOrdinates[0][i - splitIndex] = comp.element(i - splitIndex).value();
	            }
	            pdc.yOrdinates = yOrdinates;
	            // The two SWE paired sets are added in before and after order, matching the two
	            // marker styles in buildContent.
	            dataSets.add(new PairedDataSet(pdc));
	        }
        }
        else if (mode == 2)
        {
        	if (!ObjectiveType.SWE_ERROR.equals(type))
	        {
	            // Residual mode adds a single series, which receives the single dark red line
	            // style in buildContent.
	            HmsTimeSeries series = resultData.getSeries(SeriesDescriptor.of(SeriesType.RESIDUAL_FLOW));
	            TimeSeriesContainer container = new TimeSeriesContainer();
	            series.read(container, false);
	            
	            SeriesDescriptor descriptor = SeriesDescriptor.of(SeriesType.RESIDUAL_FLOW);
	            DataDisplayInfo displayInfo = new DataDisplayInfo(objective.getComputeType(), objective.getRun(), 
	            		resultId, "", resultLabel, descriptor);
	            
	            dataSets.add(new ResultTimeSeriesDataSet(container, displayInfo));
	        }
	        else
	        {
	            HmsTimeSeries series = resultData.getSeries(SeriesDescriptor.of(SeriesType.RESIDUAL_SWE));
	            TimeSeriesContainer container = new TimeSeriesContainer();
	            series.read(container, false);
	            
	            SeriesDescriptor descriptor = SeriesDescriptor.of(SeriesType.RESIDUAL_SWE);
	            DataDisplayInfo displayInfo = new DataDisplayInfo(objective.getComputeType(), objective.getRun(), 
	            		resultId, "", resultLabel, descriptor);
	            
	            dataSets.add(new ResultTimeSeriesDataSet(container, displayInfo));
	        }
        }
        return dataSets;
    }

    @Override
	protected void buildContent()
    {
        // The results file is fetched without forcing a fresh read and handed to buildSeries.
        OptimizationResultsFile results = DataStore.getInstance().getResults(objective.getRun(), false);
        List<G2dData> dataSets = buildSeries(results);
        // These flags turn the mode into a styling choice: mode 0 sets timeSeries and markers,
        // mode 1 pairedData, mode 2 markers only.
        boolean markObservedStartEnd = false;
        boolean pairedData = false;
        boolean timeSeries = false;
        // When the objective has not executed, no styling, markers or axis changes happen and the
        // panel is only repainted.
        if (objective.isExecuted())
        {
        	if (mode == 0)
        	{
        		timeSeries = true;
        		markObservedStartEnd = true;
        	}
        	else if (mode == 1)
        	{
        		pairedData = true;
        	}
        	else if (mode == 2)
        	{
        		markObservedStartEnd = true;
        	}
       		
            // Property sets below are matched to dataSets by position, so each list must follow
            // the order buildSeries adds the sets in.
            if (!dataSets.isEmpty())
            {
            	if (pairedData)
            	{
            		List<G2dLineProperties> propertySets = new ArrayList<>();
            		
            		// Points before the gap
            		G2dLineProperties lineProperties = new G2dLineProperties();
            		lineProperties.setDrawPoints(true);
            	    lineProperties.setDrawLine(false);
            	    // Symbol types 7 and 8 are passed to the graphics library unchanged, giving
            	    // the before and after point sets different symbols and colors.
            	    lineProperties.setSymbolType(7);
            	    lineProperties.setSymbolSize(4.0f);
            	    lineProperties.setSymbolLineColor(GraphColor.DARK_RED.forCurrentTheme());
            	    lineProperties.setSymbolFillColor(GraphColor.DARK_RED.forCurrentTheme());
            	    
	                propertySets.add(lineProperties);
            		
	                // Points after the gap
            		lineProperties = new G2dLineProperties();
            		lineProperties.setDrawPoints(true);
            	    lineProperties.setDrawLine(false);
            	    lineProperties.setSymbolType(8);
            	    lineProperties.setSymbolSize(4.0f);
            	    lineProperties.setSymbolLineColor(GraphColor.DARK_BLUE.forCurrentTheme());
            	    lineProperties.setSymbolFillColor(GraphColor.DARK_BLUE.forCurrentTheme());
            	    
            	    propertySets.add(lineProperties);
            		// The list holds two property sets, one for each paired set buildSeries adds.
            		graphPanel.buildComponents(dataSets, propertySets, false, true);
            	}
            	else if (timeSeries)
                {
            		// The first property set, a solid dark blue line without points, styles the
            		// computed series.
            		List<G2dLineProperties> propertySets = new ArrayList<>();
	                G2dLineProperties lineProperties = new G2dLineProperties();
	                lineProperties.setLineWidth(2.0f);
	                lineProperties.setLineColor(GraphColor.DARK_BLUE.forCurrentTheme());
	                lineProperties.setLineStepStyle(0);
	                lineProperties.setDrawLine(true);
	                lineProperties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
	                lineProperties.setDrawPoints(false);
	                propertySets.add(lineProperties);
	                
	                lineProperties = new G2dLineProperties();
	                lineProperties.setLineWidth(2.0f);
	                lineProperties.setLineColor(GraphColor.OBSERVED.forCurrentTheme());
	                lineProperties.setLineStepStyle(0);
	                lineProperties.setDrawLine(true);
	                lineProperties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
	                lineProperties.setSymbolLineColor(GraphColor.OBSERVED.forCurrentTheme());
	                lineProperties.setSymbolFillColor(GraphColor.OBSERVED.forCurrentTheme());
	                lineProperties.setSymbolSize(4.0f);
	                lineProperties.setSymbolType(4);
	                // The observed series shows symbols, and auto skip lets the library leave some
	                // out when points crowd together.
	                lineProperties.setAutoSkipPoints(true);
	                lineProperties.setDrawPoints(true);
	                propertySets.add(lineProperties);
	                graphPanel.buildComponents(dataSets, propertySets, false, true);	
            	}
	            else
	            {
	            	// The fallback, reached only for mode 2, draws one solid dark red line for the
	            	// residual series.
	            	List<G2dLineProperties> propertySets = new ArrayList<>();
	                G2dLineProperties lineProperties = new G2dLineProperties();
	                lineProperties.setDrawPoints(false);
	                lineProperties.setDrawLine(true);
	                lineProperties.setLineWidth(2.0f);
	                lineProperties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
	                lineProperties.setLineColor(GraphColor.DARK_RED.forCurrentTheme());
	                propertySets.add(lineProperties);
	                graphPanel.buildComponents(dataSets, propertySets, false, true);
	            }
                
                // Update the legend label
                setLegendTitle(getTitleText());
                
                // Two dashed black lines on axis 0 mark the result's start and end times,
                // converted from local time to the library's time value.
                if (markObservedStartEnd)
                {
                	// Draw observed range markers
                    Viewport viewport = graphPanel.getViewports()[0];
                    G2dMarkerProperties markerProperties = new G2dMarkerProperties();
                    markerProperties.drawLine = true;
                    markerProperties.drawLabel = true;
                    markerProperties.drawOnAxis = 0;
            		markerProperties.lineColor = GraphColor.BLACK.forCurrentTheme();
            		markerProperties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
            	    markerProperties.setLineWidth(2.0f);
                    markerProperties.markerLabel = Messages.getString("OptResultGraph_ObjFunStart");
                    // markerValue must be in the same units as the time axis, which is why the
                    // local start time goes through HecTimeConverter.
                    markerProperties.markerValue = HecTimeConverter.localToHecTime(result.getStartTime()).value();
                    
                    viewport.addAxisMarker(markerProperties);

                    markerProperties = new G2dMarkerProperties();
                    markerProperties.drawLine = true;
                    markerProperties.drawLabel = true;
                    markerProperties.drawOnAxis = 0;
            		markerProperties.lineColor = GraphColor.BLACK.forCurrentTheme();
            		markerProperties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
            	    markerProperties.setLineWidth(2.0f);
                    markerProperties.markerLabel = Messages.getString("OptResultGraph_ObjFunEnd");
                    markerProperties.markerValue = HecTimeConverter.localToHecTime(result.getEndTime()).value();
                    
                    viewport.addAxisMarker(markerProperties);
                }
                
                // Mode 1 stretches both axes to one shared range so the comparison is square; for
                // example x from 0 to 50 and y from 5 to 80 both become 0 to 80.
                if (mode == 1)
                {
                    // Compute scale limits.
                    Viewport vp = (Viewport) graphPanel.getViewportVector().firstElement();
                    Axis xAxis = vp.getAxis("x1");
                    Axis yAxis = vp.getAxis("y1");
                    double min = Math.min(xAxis.getMin(), yAxis.getMin());
                    double max = Math.max(xAxis.getMax(), yAxis.getMax());
                    xAxis.setMinMax(min, max);
                    yAxis.setMinMax(min, max);                	
                }
                
                // Font sizes are applied after the components are built.
                graphPanel.setLabelFontSizes(12, 8, 12, 16);
                graphPanel.setTicFontSizes(12, 8, 12, 16);
                graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
            }
        }
        // Runs in every case, including no data and an objective that has not executed.
        graphPanel.paintGfx();
    }
    
	/**
	 * Finds the index of the time nearest to the reference time.  If there is not a specific date, return 0.
	 * @param times the time array
	 * @param time the reference time
	 * @return the index of the closest time
	 */
	private int findTimeIndex(int[] times, LocalDateTime time)
	{
		// Indices stay -1 unless the scan finds two neighbouring times that bracket the reference
		// time.
		int idxPrior = -1;
		int diffPrior = 0;
		int idxAfter = -1;
		int diffAfter = 0;
		// A null time returns 0, which puts every comparison point in the set after the gap.
		if (time != null)
		{
			// The reference time is converted into the same integer time values as the array so
			// the two can be compared directly.
			HecTime hms = HecTimeConverter.localToHecTime(time);
			
			// The scan assumes ascending times and stops at the first exact match or the first
			// bracketing pair.
			for (int i = 0; i< times.length; i++)
			{
				// Find the prior and after date diffs
				if (times[i] == hms.value())
				{
					// Find an exact match
					return i;
				}
				else if (i + 1 < times.length && times[i] < hms.value() && times[i + 1] > hms.value())
				{
					// Find one that is in between and set up other loop conditions
					idxPrior = i;
					// For times 100, 160 and 220 with reference 190, the pair at indices 1 and 2
					// is found with both distances 30.
					diffPrior = hms.value() - times[i];
					idxAfter = i + 1;
					diffAfter = times[i+1] - hms.value();
					break;
				}
			}
			// No bracket and no exact match means the reference lies outside the array: for times
			// 100, 160 and 220, reference 50 gives 0 and 300 gives 2; an empty array gives 0.
			if (idxAfter < 0)
			{
				// The time lies outside the observed range, so the nearest end is used.
				return (times.length == 0 || hms.value() < times[0]) ? 0 : times.length - 1;
			}
			// Ties go to the later index, so the 30 and 30 example returns 2, while reference 170,
			// at distances 10 and 50, returns 1.
			if (diffPrior < diffAfter)
			{
				return idxPrior;
			}
			else
			{
				return idxAfter;
			}
		}
		return 0;
	}
}
