/*
 * Rebuilds the basin chart from the panel's current data source when run, choosing one of four
 * branches by the source's runtime type: a unit hydrograph table, a time series, a table of
 * parameter strings or a rating table. Each branch loads the source's values into arrays and packs
 * them into a paired-data or time-series container. It wraps that container in a plot data set
 * with red line and symbol properties and hands data sets and properties to the panel's graph
 * through buildComponents, or clears the graph when there is nothing to draw. Afterwards the graph
 * is revalidated, themed and repainted, except where run returns early.
 */
package hms.gui.basin;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PairedDataSet;
import hec.gfx2d.TimeSeriesDataSet;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;

import hms.gui.ChartUtil;
import hms.gui.colors.GraphColor;
import hms.model.data.UnitHydrographTable;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.model.data.ParameterValueTable;
import hms.model.data.TimeSeriesSource;

import java.util.Vector;

/**
 * Event queued to refresh the chart
 */
class ChartRefresher implements Runnable
{
    /**
     * Panel supplying dataSource, units, parameter and the graph to draw on; fixed at
     * construction.
     */
    final ChartPanel view;
    ChartRefresher(ChartPanel chartPanel)
    {
        this.view = chartPanel;
    }

    /**
     * Branches are tested in order with instanceof, so a source matching more than one type is
     * drawn by the first matching branch. A source matching none of them draws nothing new, but
     * the graph is still revalidated, themed and repainted.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void run()
    {
        // Just return if disposed
        if (view.disposed)
            return;
        // These stay null unless a branch fills them; the string and rating branches test pdc for
        // null to decide between drawing and clearing.
        TimeSeriesContainer orig_seq = null;
        TimeSeriesContainer interp_seq = null;
        PairedDataContainer pdc = null;
        if (view.dataSource instanceof UnitHydrographTable)
        {
            // run off double array source
            UnitHydrographTable src = (UnitHydrographTable) view.dataSource;

            // make a HecDoubleArray
            HecDoubleArray vals = new HecDoubleArray();

            // load data into HecDoubleArray and get array length
            src.load(vals);
            // The count runs through the last defined element, so trailing undefined entries are
            // not plotted.
            int sz = vals.lastDefined() + 1;
            // zero_flag becomes true as soon as one defined value differs from zero. If every
            // defined value is zero, the array is marked undefined and sz is forced to 0, so the
            // chart is cleared rather than showing a flat line at zero. Example: values 0, 0, 0
            // clear the chart; 0, 3.5, 0 draw three points.
            boolean zero_flag = false;
            for (int i=0;i<sz;i++)
            {
                if (vals.element(i).isDefined() && vals.element(i).value() != 0.)
                {
                    zero_flag = true;
                    break;
                }
            }
            if (!zero_flag)
            {
                vals.setUndefined();
                sz = 0;
            }

            if (sz > 0)
            {
                // data will map to a Paired Data Container object
                pdc = new PairedDataContainer();
                pdc.labelsUsed = false;
                pdc.numberCurves = 1;
                pdc.numberOrdinates = sz;

                // build array of time lags
                // This is needed because a PDC must have a number of ordinates values for its x points
                pdc.xtype = "Time";
                pdc.xprecision = 1;
                pdc.xunits = view.xUnits();
                double[] xordinates = new double[sz];

                // X ordinates are lag times. With an interval of 15 the values are 0, 15, 30 and
                // so on. With 120 they become 0, 2, 4 because each lag is divided by 60. An
                // interval of exactly 60 takes the second path, giving 0, 1, 2.
                if (src.getInterval() < 60)
                {
                    // For intervals less than one hour,plot X axis values as minutes
                    for(int i=0;i<sz;i++)
                    xordinates[i] = src.getInterval()*i;
                }
                else
                {   // For intervals one hour or longer, plot X axis values as hours
                    for(int i=0;i<sz;i++)
                    xordinates[i] = (src.getInterval()*i) / 60.;
                }
                pdc.xOrdinates = xordinates;

                // flows
                pdc.ytype = "Flow";
                pdc.yprecision = vals.precision();
                pdc.yunits = view.yUnits();
                // One curve, so the y array has a single row of sz values in the same order as the
                // x lags.
                double[][] yordinates = new double[1][sz];
                for(int i=0;i<sz;i++)
                    yordinates[0][i] = vals.element(i).value();
                pdc.yOrdinates = yordinates;

                // create a PairedDataSet plot object
                PairedDataSet pds = new PairedDataSet(pdc);

                // Create vector and add pds
                Vector<PairedDataSet> datasets = new Vector<PairedDataSet>();
                datasets.add(pds);

                // create a G2dLineProperties object with plot properties
                G2dLineProperties props = new G2dLineProperties();
                // Points and the connecting line are both drawn; interpolateMissing lets the line
                // bridge missing values.
                props.setDrawLine(true);
                props.setDrawPoints(true);
                props.setSymbolType(7);
                props.setSymbolSize(4.f);
                props.setSymbolLineColor(GraphColor.RED.forCurrentTheme());
                props.setSymbolFillColor(GraphColor.RED.forCurrentTheme());
                props.setLineWidth(1.f);
                props.setLineColor(GraphColor.RED.forCurrentTheme());
                props.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                props.setInterpolateMissing(true);
                props.setLineStepStyle(0);
                Vector<G2dLineProperties> props_vector = new Vector<G2dLineProperties>();
                props_vector.add(props);

                // Call buildComponents
                view.graph.buildComponents(datasets,props_vector,false,false);
            }
            else
            {
                 // Reached when the table holds no nonzero defined value, leaving an empty plot.
                 view.graph.clearPanel();
            }
        }
        // built off time series container
        else if (view.dataSource instanceof TimeSeriesSource)
        {
            // run off data source
            TimeSeriesSource src = (TimeSeriesSource) view.dataSource;

            // make HecTimeArray and HecDoubleArray to hold data
            HecTimeArray times = new HecTimeArray();
            HecDoubleArray vals = new HecDoubleArray();

            // load data into arrays, get number of entries
            src.load(times, vals);
            // As above, the count runs through the last defined value; zero means nothing to plot
            // and the graph is cleared.
            int sz = vals.lastDefined() + 1;

            if (sz > 0)
            {
                // data will map to a TimeSeriesContainer object
                orig_seq = new TimeSeriesContainer();
                // This first container carries the entered points unchanged and is drawn as
                // symbols only.
                orig_seq.type = src.getType();
                orig_seq.precision = src.getPrecision();
                orig_seq.units = view.yUnits();
                orig_seq.numberValues = sz;
                orig_seq.times = times.getIntArray();
                orig_seq.values = vals.getDoubleArray();
                orig_seq.fullName = "original points";
                // add on beginning and end if needed
                interp_seq = new TimeSeriesContainer();
                interp_seq.type = src.getType();
                interp_seq.precision = src.getPrecision();
                interp_seq.units = view.yUnits();
                // sz2 starts at the entered count and grows by one for each fixed boundary that is
                // added. Example: 12 points from mid-January to mid-December need both ends,
                // giving 14; points already starting at 01JAN2000 00:00 need only the end, giving
                // 13.
                int sz2 = sz;   // upper bound for size of new arrays
                boolean start = true;
                boolean end = true;
                // The interpolated line is anchored to the start and end of calendar year 2000. A
                // boundary is added only when the first or last entered time is not already equal
                // to it.
                HecTime closeStart = new HecTime("01JAN2000","00:00");
                if (times.element(0).equalTo(closeStart))
                {
                    start = false;
                }
                else
                {
                    sz2++;
                }
                HecTime closeEnd = new HecTime("31DEC2000","24:00");
                if (times.element(times.lastDefined()).equalTo(closeEnd))
                {
                    end = false;
                }
                else
                {
                    sz2++;
                }
                HecTimeArray interp_times = new HecTimeArray(times);
                HecDoubleArray interp_vals = new HecDoubleArray(vals);
                // For a missing start boundary the arrays grow by one element, and slot 0 receives
                // closeStart with a value interpolated from the source by its own interpolation
                // method.
                if (start)
                {
                    interp_times.resize(interp_times.numberElements()+1,0,1);
                    interp_vals.resize(interp_vals.numberElements()+1,0,1);
                    interp_times.set(0,closeStart);
                    interp_vals.set(0,src.interpolate(closeStart,src.getInterpolationMethod()));
                }
                // The end boundary goes into the new last slot, with its value interpolated the
                // same way.
                if (end)
                {
                    interp_times.resize(interp_times.numberElements()+1,0,0);
                    interp_vals.resize(interp_vals.numberElements()+1,0,0);
                    interp_times.set(interp_times.numberElements()-1,closeEnd);
                    interp_vals.set(interp_vals.numberElements()-1,src.interpolate(closeEnd,src.getInterpolationMethod()));
                }
                interp_seq.numberValues = sz2;
                interp_seq.times = interp_times.getIntArray();
                interp_seq.values = interp_vals.getDoubleArray();
                interp_seq.fullName = "interpolated points";

                // now build the plot
                // create a TimeSeriesDataSet object with the container object
                TimeSeriesDataSet plot_orig_objective = new TimeSeriesDataSet(orig_seq);
                TimeSeriesDataSet plot_interp_objective = new TimeSeriesDataSet(interp_seq);

                // Create vector and add tsds.
                Vector<TimeSeriesDataSet> tsds_vector = new Vector<TimeSeriesDataSet>();
                // The data sets are added in the same order as the two property sets below,
                // original first and interpolated second.
                tsds_vector.add(plot_orig_objective);
                tsds_vector.add(plot_interp_objective);

                // create a G2dLineProperties object with plot properties
                // original points have a symbol only
                G2dLineProperties orig_pt_props = new G2dLineProperties();
                orig_pt_props.setDrawLine(false);
                orig_pt_props.setDrawPoints(true);
                orig_pt_props.setSymbolType(7);
                orig_pt_props.setSymbolSize(4.f);
                orig_pt_props.setSymbolLineColor(GraphColor.RED.forCurrentTheme());
                orig_pt_props.setSymbolFillColor(GraphColor.RED.forCurrentTheme());
                orig_pt_props.setInterpolateMissing(false);
                // interpolated points have only a line
                G2dLineProperties interp_pt_props = new G2dLineProperties();
                interp_pt_props.setDrawLine(true);
                interp_pt_props.setDrawPoints(false);
                interp_pt_props.setLineWidth(1.f);
                interp_pt_props.setLineColor(GraphColor.RED.forCurrentTheme());
                interp_pt_props.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                interp_pt_props.setInterpolateMissing(true);
                interp_pt_props.setLineStepStyle(0);
                Vector<G2dLineProperties> props_vector = new Vector<G2dLineProperties>();
                props_vector.add(orig_pt_props);
                props_vector.add(interp_pt_props);

                // Call buildComponents
                view.graph.buildComponents(tsds_vector,props_vector,false,false);

                // Once the components exist, the first viewport's X1 axis is limited to one level
                // of tick labels.
                view.graph.getViewports()[0].getAxis("X1").setNumTicLabelLevels(1);
            }
            else
            {
                view.graph.clearPanel();
            }
        }

        // built off an array of strings
        else if (view.dataSource instanceof ParameterValueTable)
        {
            // run off data source
            ParameterValueTable src = (ParameterValueTable) view.dataSource;

            // assume ordinates are 1..n, so they are the 1-based index of the strings
            String[] strings = src.getStrings(1);
            double[] xvals = new double[strings.length];
            double[] vals = new double[strings.length];
            for(int i=0;i<strings.length;i++)
            {
                xvals[i] = i + 1;
                // Null strings leave the y value at the array default of 0.0, so blank cells plot
                // as zero rather than breaking the curve.
                if (strings[i] != null)
                {
                    try
                    {
                        vals[i] = Double.parseDouble(strings[i]);
                    }
                    catch (NumberFormatException e)
                    {
                        // this will happen if the user enters a non-value
                        view.graph.clearPanel();
                        // Returning here skips the revalidate, theme and repaint steps at the end
                        // of run, and one unparsable entry clears the whole chart. Example: 1.5,
                        // abc, 3 shows nothing.
                        return;
                    }
                }
            }
            // Includes null entries, so sz is the full table length; an empty table leaves pdc
            // null and the graph is cleared.
            int sz = strings.length;

            // make HecDoubleArrays to hold data
            HecDoubleArray xvaldht = new HecDoubleArray(xvals);
            HecDoubleArray yvaldht = new HecDoubleArray(vals);

            if (sz > 0)
            {
                // data will map to a PairedDataContainer object for the chart panel
                pdc = new PairedDataContainer();
                pdc.labelsUsed = false;
                pdc.numberCurves = 1;
                pdc.xprecision = xvaldht.precision();
                pdc.xunits = view.xUnits();
                pdc.yprecision = yvaldht.precision();
                pdc.yunits = view.yUnits();

                // y ordinates
                double[][] yordinates = new double[1][sz];
                for(int i=0; i < sz; i++)
                    yordinates[0][i] = yvaldht.element(i).value();

                // fillPairedData receives the x ordinates 1..n, the single-curve y array and pdc,
                // whose labels, curve count, precisions and units are already set.
                view.fillPairedData(xvaldht.getDoubleArray(), yordinates, pdc);
            }

            // pdc is non-null here only when sz was greater than zero.
            if (pdc != null)
            {
                // now build the plot
                // create a PairedDataSet object with the container object
                PairedDataSet plot_objective = new PairedDataSet(pdc);

                // Create vector and add pds.
                Vector<PairedDataSet> pds_vector = new Vector<PairedDataSet>();
                pds_vector.add(plot_objective);

                // create a G2dLineProperties object with plot properties
                G2dLineProperties orig_pt_props = new G2dLineProperties();
                orig_pt_props.setDrawLine(true);
                orig_pt_props.setDrawPoints(true);
                orig_pt_props.setSymbolType(7);
                orig_pt_props.setSymbolSize(4.f);
                orig_pt_props.setSymbolLineColor(GraphColor.RED.forCurrentTheme());
                orig_pt_props.setSymbolFillColor(GraphColor.RED.forCurrentTheme());
                orig_pt_props.setLineWidth(1.f);
                orig_pt_props.setLineColor(GraphColor.RED.forCurrentTheme());
                orig_pt_props.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                orig_pt_props.setInterpolateMissing(true);
                // Unlike the unit hydrograph and time series curves, this one uses step style 1
                // and period step style 1.
                orig_pt_props.setLineStepStyle(1);
                orig_pt_props.setPeriodStepStyle(1);
                Vector<G2dLineProperties> props_vector = new Vector<G2dLineProperties>();
                props_vector.add(orig_pt_props);

                // Call buildComponents
                view.graph.buildComponents(pds_vector,props_vector,false,false);
                view.graph.setLabelFontSizes(12, 8, 12, 16);
                view.graph.setTicFontSizes(12, 8, 12, 16);
            }
            else
            {
                 view.graph.clearPanel();
            }
        }
        else if (view.dataSource instanceof RatingTable)
        {
            // run off data source
            RatingTable src = (RatingTable) view.dataSource;

            // make HecDoubleArray to hold data
            HecDoubleArray xvals = new HecDoubleArray();
            HecDoubleArray yvals = new HecDoubleArray();
            // loadValues fills both arrays and returns the point count; zero or less leaves pdc
            // null and clears the graph.
            int sz = src.loadValues(xvals, yvals);
            if (sz > 0)
            {
                // data will map to a PairedDataContainer object
                pdc = new PairedDataContainer();
                pdc.labelsUsed = false;
                pdc.numberCurves = 1;
                // Axis types come from the table's series types rather than the fixed names used
                // in the unit hydrograph branch.
                pdc.xtype = src.getSeriesTypes().typeX();
                pdc.xprecision = xvals.precision();
                pdc.xunits = view.xUnits();
                pdc.ytype = src.getSeriesTypes().typeY();
                pdc.yprecision = yvals.precision();
                pdc.yunits = view.yUnits();
                // Axes are swapped when the panel's parameter is one of the names in
                // ChartPanel.SWITCH_XY_NAMES.
                pdc.switchXyAxis = ChartPanel.SWITCH_XY_NAMES.contains(view.parameter);


                // x ordinates
                double[] xordinates = xvals.getDoubleArray();

                // y ordinates
                double[][] yordinates = new double[1][sz];
                for(int i=0; i < sz; i++)
                    yordinates[0][i] = yvals.element(i).value();

                view.fillPairedData(xordinates, yordinates, pdc);
            }

            if (pdc != null)
            {
                // now build the plot
                // create a PairedDataSet object with the container object
                PairedDataSet plot_objective = new PairedDataSet(pdc);

                // Create vector and add pds.
                Vector<PairedDataSet> pds_vector = new Vector<PairedDataSet>();
                pds_vector.add(plot_objective);

                // create a G2dLineProperties object with plot properties
                G2dLineProperties orig_pt_props = new G2dLineProperties();
                orig_pt_props.setDrawLine(true);
                orig_pt_props.setDrawPoints(true);
                orig_pt_props.setSymbolType(7);
                orig_pt_props.setSymbolSize(4.f);
                orig_pt_props.setSymbolLineColor(GraphColor.RED.forCurrentTheme());
                orig_pt_props.setSymbolFillColor(GraphColor.RED.forCurrentTheme());
                orig_pt_props.setLineWidth(1.f);
                orig_pt_props.setLineColor(GraphColor.RED.forCurrentTheme());
                orig_pt_props.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                orig_pt_props.setInterpolateMissing(true);
                // Probability distributions use step style 1 and period step style 1; every other
                // rating kind uses step style 0.
                if (src.getKind().equals(DataType.PROBABILITY_DISTRIBUTION))
                {
                    orig_pt_props.setLineStepStyle(1);
                    orig_pt_props.setPeriodStepStyle(1);
                }
                else
                {
                    orig_pt_props.setLineStepStyle(0);
                }
                Vector<G2dLineProperties> props_vector = new Vector<G2dLineProperties>();
                props_vector.add(orig_pt_props);

                // Call buildComponents
                view.graph.buildComponents(pds_vector,props_vector,false,false);
                view.graph.setLabelFontSizes(12, 8, 12, 16);
                view.graph.setTicFontSizes(12, 8, 12, 16);
            }
            else
            {
                 view.graph.clearPanel();
            }
        }

        // Every path that does not return early ends here, whether it built components, cleared
        // the panel or matched no source type. The theme is applied before paintGfx, so the
        // repaint uses it.
        view.graph.revalidate();
        ChartUtil.applyTheme(view.graph);
        view.graph.paintGfx();
    }
}
