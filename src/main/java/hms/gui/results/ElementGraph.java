/*
 * Base panel that plots the computed result series of one model element and keeps the plot tied to
 * the results store, compute engine and program settings. The constructor picks the DataStore
 * matching the project's compute type and attaches three listeners, which dispose detaches again.
 * updateDisplay reads each series from the subclass's getDataSet, converts its units using the
 * interval from getInterval, adds it as a plot data set, and then redraws the forecast-time
 * markers. The project, forecast, depth-area and element names together key every store lookup.
 * The interval field caches the result interval until repaintGraph clears it, and methods that
 * read project can't be used after dispose nulls it.
 */
package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMarkerProperties;
import hec.gfx2d.G2dWMFGraphics2D;
import hec.gfx2d.PlotPropertiesDialog;
import hec.gfx2d.Viewport;
import hec.heclib.dss.HecDataConversion;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.ParameterValue;
import hms.gui.ResultsWindow;
import hms.gui.colors.GraphColor;
import hms.model.ProgramSettingsListener;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ResultTimeSeriesDataSet;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesGroup;
import hms.model.data.SeriesType;
import hms.model.forecast.ForecastAlternative;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.ProjectBase;
import hms.results.DiversionElementResult;
import hms.results.ReservoirResults;
import hms.results.ResultData;
import hms.results.ResultEntry;
import hms.util.HecTimeConverter;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.geom.AffineTransform;
import java.awt.print.Printable;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import rma.util.RMAIO;
import rma.util.wmf.WMF;
import rma.util.wmf.WMFUtil;

/**
 * The parent class for element graphs - a base class because they all act a little
 * differently.
 */
public abstract class ElementGraph extends BaseGraphPanel implements Printable {

    /**
     * Its compute type decides which DataStore every lookup in this class goes to; for FORECAST it
     * is also cast to ForecastAlternative to get the forecast date.
     */
    ProjectBase project;
    /**
     * Key for forecast-store lookups, and also passed to the frequency store; null for single runs
     * and trials per the constructor's contract.
     */
    String forecastName;
    /**
     * Key for depth-area store lookups, and also passed to the frequency store.
     */
    String depthAreaName;
    String elementName;
    /**
     * Detached and cleared in dispose; stays null when the project is null or its compute type has
     * no matching store branch.
     */
    private DataSourceListener dataListener;
    private EngineListener engineListener;
    protected ProgramSettingsListener m_ConfigurationListener;
    /**
     * Read once when the class loads and shared by both forecast marker kinds.
     */
    static final String forecastTimeLabel = Messages.getString("ElemGraph_ForecastTime");


    /**
     * Construct an ElementGraph with the given data
     *
     * @param grWin         The results window containing this sub window
     * @param proj          The Project containing this data
     * @param forecastName  Name of the Forecast Alternative containing this data, set to null for Single Run or Trial
     * @param depthAreaName Name of the Depth Area containing this data, set to null for Single Run, Trial, or Forecast
     * @param elementName   Elements Name
     */
    public ElementGraph(ResultsWindow grWin,
                        ProjectBase proj, String forecastName,
                        String depthAreaName, String elementName) {

        super(grWin);
        this.project = proj;
        this.forecastName = forecastName;
        this.depthAreaName = depthAreaName;
        this.elementName = elementName;

        // Connect to the DataStore
        if (project != null) {
            // One store per compute type; a type not listed here leaves dataListener null, which
            // dispose tolerates.
            if (project.getComputeType().equals(ComputeType.RUN)) {
                this.dataListener = new DataSourceListener(this, DataStore.getRunStore(), this);
            } else if (project.getComputeType().equals(ComputeType.TRIAL)) {
                this.dataListener = new DataSourceListener(this, DataStore.getTrialStore(), this);
            } else if (project.getComputeType().equals(ComputeType.DEPTH_AREA)) {
                this.dataListener = new DataSourceListener(this, DataStore.getDepthAreaStore(), this);
            } else if (project.getComputeType().equals(ComputeType.FORECAST)) {
                this.dataListener = new DataSourceListener(this, DataStore.getForecastStore(), this);
            } else if (project.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
                this.dataListener = new DataSourceListener(this, DataStore.getFrequencyStore(), this);
            }
        }
        // Engine and settings listeners are attached even when project is null.
        this.engineListener = new EngineListener(this, Hms.hmsEngine(), this);
        this.m_ConfigurationListener = new ConfigListener(this, DataStore.getSettings());
    }

    /**
     * Supplies the results that getTimeSeries draws its series from.
     */
    public abstract ResultData getDataSet();

    /**
     * Add the series of this element and the forecast markers to the graph
     */
    @Override
    public void updateDisplay() {
        // Series are added first; addForecastMarkers then clears and re-adds markers on whatever
        // viewports exist at that moment.
        addSeries(getTimeSeries());
        addForecastMarkers();
    }

    List<HmsTimeSeries> getTimeSeries() {
        return getDataSet().getSeries(SeriesGroup.ALL);
    }

    public void copyToClipboard(Clipboard clipboard) {
        // A metafile is only placed on the clipboard on Windows; on other systems the call does
        // nothing.
        if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
            // CLIPBOARD_SCALE multiplies the panel size and resolution; 4 is the default handed to
            // RMAIO.parseInt.
            int scale = RMAIO.parseInt(System.getProperty("CLIPBOARD_SCALE"), 4);
            WMF wmf = createWmf(scale);
            Dimension d = graphPanel.getSize();
            try {
                // For a 400x300 panel at scale 4 the placeable WMF is 1600 by 1250 (1200 plus 50)
                // at four times the screen resolution; the extra 50 matches the height createWmf
                // gives its graphics.
                WMFUtil.writePlaceableWMFToClipboard(wmf, 0, 0, d.width * scale, (d.height * scale) + 50, Toolkit.getDefaultToolkit().getScreenResolution() * scale);
            } catch (IOException ioe) {
                Logger.getAnonymousLogger().log(Level.WARNING, ioe, ioe::getMessage);
            }
        }
    }

    /**
     * Display the plot properties dialog with some hms plot specific customizations
     */
    @Override
    public void showProperties() {

        Frame frame = null;
        // Falls back to the main application frame when the parent window is not a Frame.
        try {
            frame = (Frame) parentWindow;
        } catch (ClassCastException cce) {
            frame = Hms.hmsFrame();
        }
        PlotPropertiesDialog dialog = new PlotPropertiesDialog(frame, true);
        dialog.setTitle("Graph Properties");
        dialog.setG2dPanel(graphPanel);
        // Walks from the dialog's root pane to the first panel in its layered pane, then looks up
        // the buttons by component name; this depends on the dialog naming them curve_up and
        // curve_down.
        JLayeredPane layeredPane = ((JRootPane) dialog.getComponent(0)).getLayeredPane();
        JPanel panel1 = (JPanel) layeredPane.getComponent(0);
        JButton button = findButton(panel1, "curve_up");
        button.setIcon(Icons.getIcon("GraphProperties_SpinUp"));
        button = findButton(panel1, "curve_down");
        button.setIcon(Icons.getIcon("GraphProperties_SpinDown"));
        dialog.pack();
        dialog.setVisible(true);
    }

    /**
     * Each series gets a fresh container, so no values carry over from one series to the next.
     */
    void addSeries(List<HmsTimeSeries> list) {

        TimeSeriesContainer tsc;
        for (HmsTimeSeries series : list) {
            tsc = new TimeSeriesContainer();

            //  Attempt to read the series
            series.read(tsc, false);

            //  Add the series to the graph
            if (StringUtil.countValues(tsc) > 0) {
                DataDisplayInfo ddi = createDisplayInfo(tsc, series);
                this.addDataSet(new ResultTimeSeriesDataSet(tsc, ddi));
            }
        }

    }

    /**
     * Derive the units and labels for each series
     */
    DataDisplayInfo createDisplayInfo(TimeSeriesContainer tsc, HmsTimeSeries series) {
        //  Convert units
        HecDataConversion.convertUnits(tsc, this.getInterval());
        // The descriptor and the project, forecast, depth-area and element names together label
        // the curve.
        SeriesDescriptor defn = series.getDescriptor();
        return new DataDisplayInfo(getProjectType(), getProjectName(),
            getForecastName(), getDepthAreaName(), getElementName(), defn);
    }

    /**
     * Find the flow series of the entries in the results
     *
     * @param data contains the results for the selected element
     * @return the outflow, diverted flow or auxiliary flow series of the entries
     */

    List<HmsTimeSeries> collectFlowSeries(ResultData data) {
        // For each entry, a side flow contributes DIVERTED_FLOW when it is a diversion and
        // AUXILIARY_FLOW when it is a reservoir, other side-flow elements contribute nothing, and
        // all other entries contribute OUTFLOW, each taken from their HYDRO group. For entries
        // [junction J, side-flow diversion D] the result is [J outflow, D diverted flow], in entry
        // order.
        List flowSeries = new ArrayList();
        List entries = data.getEntries();
        if (!entries.isEmpty()) {

            for (Object entrie : entries) {
                ResultEntry entry = (ResultEntry) entrie;
                // Side flows are looked up by element type, which getElementType takes from the
                // same store.
                if (entry.isSideFlow()) {
                    // only diversions and reservoirs are taken here,
                    // with the diverted flow or auxiliary flow series from their ResultData
                    if (getElementType(entry.getName()).equals(ElementType.DIVERSION)) {
                        DiversionElementResult divRes = null;
                        // FREQUENCY_ANALYSIS has no branch here, so such entries end up with null
                        // results and are skipped.
                        if (getProjectType().equals(ComputeType.RUN)) {
                            divRes = (DiversionElementResult) DataStore.getRunStore()
                                .getResults(project.getName(), entry.getName(), false);
                        } else if (getProjectType().equals(ComputeType.TRIAL)) {
                            divRes = (DiversionElementResult) DataStore.getTrialStore()
                                .getResults(project.getName(), entry.getName(), false);
                        } else if (getProjectType().equals(ComputeType.FORECAST)) {
                            divRes = (DiversionElementResult) DataStore.getForecastStore()
                                .getResultData(project.getName(), forecastName, entry.getName(), false);
                        } else if (getProjectType().equals(ComputeType.DEPTH_AREA)) {
                            divRes = (DiversionElementResult) DataStore.getDepthAreaStore()
                                .getResults(project.getName(), depthAreaName, entry.getName(), false);
                        }

                        // Skips entries whose results the store does not have, or whose compute
                        // type has no branch above.
                        if (divRes == null) continue;

                        // Only series whose descriptor equals the DIVERTED_FLOW descriptor are
                        // kept.
                        List allSeries = divRes.getSeries(SeriesGroup.HYDRO);
                        List divertedFlowSeries = new ArrayList();
                        for (Object series : allSeries) {
                            HmsTimeSeries hmstS = (HmsTimeSeries) series;
                            if (hmstS.getDescriptor().equals(SeriesDescriptor
                                .forType(SeriesType.DIVERTED_FLOW)))
                                divertedFlowSeries.add(hmstS);

                        }
                        flowSeries.addAll(divertedFlowSeries);
                    } else if (getElementType(entry.getName()).equals(ElementType.RESERVOIR)) {
                        ReservoirResults resRes = null;
                        if (getProjectType().equals(ComputeType.RUN)) {
                            resRes = (ReservoirResults) DataStore.getRunStore()
                                .getResults(project.getName(), entry.getName(), false);
                        } else if (getProjectType().equals(ComputeType.TRIAL)) {
                            resRes = (ReservoirResults) DataStore.getTrialStore()
                                .getResults(project.getName(), entry.getName(), false);
                        } else if (getProjectType().equals(ComputeType.FORECAST)) {
                            resRes = (ReservoirResults) DataStore.getForecastStore()
                                .getResultData(project.getName(), forecastName, entry.getName(), false);
                        } else if (getProjectType().equals(ComputeType.DEPTH_AREA)) {
                            resRes = (ReservoirResults) DataStore.getDepthAreaStore()
                                .getResults(project.getName(), depthAreaName, entry.getName(), false);
                        }

                        if (resRes == null) continue;

                        // Only series whose descriptor equals the AUXILIARY_FLOW descriptor are
                        // kept.
                        List allSeries = resRes.getSeries(SeriesGroup.HYDRO);
                        List outflowSeries = new ArrayList();
                        for (Object series : allSeries) {
                            HmsTimeSeries hmstS = (HmsTimeSeries) series;
                            if (hmstS.getDescriptor().equals(SeriesDescriptor
                                .forType(SeriesType.AUXILIARY_FLOW)))
                                outflowSeries.add(hmstS);

                        }
                        flowSeries.addAll(outflowSeries);
                    }
                } else {
                    // Entries that are not side flows are read as plain results, whatever their
                    // element type.
                    ResultData data2 = null;
                    if (getProjectType().equals(ComputeType.RUN)) {
                        data2 = DataStore.getRunStore().getResults(project.getName(), entry.getName(), false);
                    } else if (getProjectType().equals(ComputeType.TRIAL)) {
                        data2 = DataStore.getTrialStore().getResults(project.getName(), entry.getName(), false);
                    } else if (getProjectType().equals(ComputeType.FORECAST)) {
                        data2 = DataStore.getForecastStore().getResultData(project.getName(), forecastName, entry.getName(), false);
                    } else if (getProjectType().equals(ComputeType.DEPTH_AREA)) {
                        data2 = DataStore.getDepthAreaStore().getResults(project.getName(), depthAreaName, entry.getName(), false);
                    }

                    // Same skip rule as for diversions and reservoirs.
                    if (data2 == null) continue;

                    List results2 = data2.getSeries(SeriesGroup.HYDRO);
                    List outflowSeries = new ArrayList();
                    for (Object result : results2) {
                        HmsTimeSeries series = (HmsTimeSeries) result;
                        // Only series whose descriptor equals the OUTFLOW descriptor are kept.
                        if (series.getDescriptor().equals(SeriesDescriptor.forType(SeriesType.OUTFLOW)))

                            outflowSeries.add(series);

                    }
                    flowSeries.addAll(outflowSeries);
                }

            }
        }
        return flowSeries;
    }


    /**
     * Hides the panel, detaches each listener once and drops the project and parent window; the
     * null checks let a second call pass without error.
     */
    @Override
    public void dispose() {
        this.setVisible(false);
        project = null;
        if (this.dataListener != null) {
            this.dataListener.detach();
            this.dataListener = null;
        }
        if (this.engineListener != null) {
            this.engineListener.detach();
            this.engineListener = null;
        }
        if (this.m_ConfigurationListener != null) {
            this.m_ConfigurationListener.detach();
            this.m_ConfigurationListener = null;
        }
        this.parentWindow = null;
    }

    void closeWindow () {

        //  Remember the ancestor window
        ResultsWindow resultsWin = parentWindow;
        //  Release the listeners and hide this panel
        this.dispose();
        //  Close the ancestor window
        try {
            resultsWin.close();
            resultsWin = null;
        } catch (NullPointerException err) {
        }

    }

    public ComputeType getProjectType () {
        // Dereferences project, so it fails once dispose has run or when the panel was built with
        // a null project.
        return this.project.getComputeType();
    }

    public String getProjectName () {
        return this.project.getName();
    }

    public String getForecastName () {
        return this.forecastName;
    }

    public String getDepthAreaName () {
        return this.depthAreaName;
    }

    public String getElementName () {
        return this.elementName;
    }

    /**
     * Returns true if the datastore has data for this specific element in its last execution
     */
    protected boolean hasExecutionData () {

        boolean flag = false;
        if (this.project.getComputeType().equals(ComputeType.RUN)) {
            flag = DataStore.getRunStore().hasResults(this.project.getName(),
                this.elementName);
        } else if (this.project.getComputeType().equals(ComputeType.TRIAL)) {
            flag = DataStore.getTrialStore().hasResults(this.project.getName(),
                this.elementName);

        } else if (this.project.getComputeType().equals(ComputeType.FORECAST)) {
            flag = DataStore.getForecastStore().hasResults(this.project.getName(), this.forecastName,
                this.elementName);

        } else if (this.project.getComputeType().equals(ComputeType.DEPTH_AREA)) {
            flag = DataStore.getDepthAreaStore().hasResults(
                this.project.getName(), this.depthAreaName, this.elementName);

        } else if (this.project.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            flag = DataStore.getFrequencyStore().hasResults(this.project.getName(), this.forecastName, this.depthAreaName, this.elementName);
        }
        return flag;
    }

    /**
     * This method generates the proper legend/description for present element graph
     */
    protected String buildLegend () {
        // Example: with results executed at a known time the text reads "<legend> (<execution time
        // label>: <formatted time>)"; without results, or with no execution time, the expired
        // message stands in for the time.
        String legend = Messages.getString("ElemGraph_Legend").concat(" (" + Messages.getString("ElemGraph_ExecutionTime") + ": ");
        String timeStamp = "";
        // The execution time is only fetched when hasExecutionData reports results; otherwise the
        // time is left out.
        if (this.hasExecutionData()) {
            ZonedDateTime execTime = null;
            if (this.project.getComputeType().equals(ComputeType.RUN))
                execTime = DataStore.getRunStore()
                    .getExecutionTime(this.project.getName(), this.elementName);
            else if (this.project.getComputeType().equals(ComputeType.TRIAL))
                execTime = DataStore.getTrialStore()
                    .getExecutionTime(this.project.getName(), this.elementName);
            else if (this.project.getComputeType().equals(ComputeType.FORECAST))
                execTime = DataStore.getForecastStore()
                    .getExecutionTime(this.project.getName(), this.forecastName, this.elementName);
            else if (this.project.getComputeType().equals(ComputeType.DEPTH_AREA))
                execTime = DataStore.getDepthAreaStore()
                    .getExecutionTime(this.project.getName(), this.depthAreaName, this.elementName);
            else if (this.project.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS))
                execTime = DataStore.getFrequencyStore()
                    .getExecutionTime(this.project.getName(), this.forecastName, this.depthAreaName, this.elementName);

            if (execTime != null) {
                timeStamp = DateTimes.formatZonedDateAndTime(execTime);
                // The closing parenthesis completes the text opened in the first line of this
                // method.
                legend = legend.concat(timeStamp + ")");
            } else legend = legend.concat(Messages.getString("ElemGraph_ExecutionExpired") + ")");
        } else legend = legend.concat(Messages.getString("ElemGraph_ExecutionExpired") + ")");

        return legend;
    }

    /**
     * This method is used to refresh the graph plot
     */
    @Override
    protected void refresh () {
        // The title is always rewritten, but refreshLegend only passes on to the base refresh when
        // results are not expired.
        setLegend();
        refreshLegend();
    }

    void repaintGraph () {
        // Clearing the cached interval makes the next getInterval ask the store again, so a
        // changed time step is picked up.
        interval = 0;
        // Legend and repaint run later on the Swing event thread.
        SwingUtilities.invokeLater(() -> {
            setLegend();
            graphPanel.revalidate();
            graphPanel.paintGfx();
        });
    }

    private void refreshLegend () {
        String legend = this.buildLegend();
        // Rebuilds the legend and looks for the expired message in it, so stale results are not
        // refreshed through the base class.
        if (!legend.contains(Messages.getString("ElemGraph_ExecutionExpired"))) {
            super.refresh();
        }
    }

    protected void setLegend () {
        String legend = this.buildLegend();
        this.setLegendTitle(legend);
    }

    /**
     * Draws a dashed horizontal marker at the parameter's value on axis 1 of the last viewport
     * only; nothing is added when the parameter has no value.
     */
    protected void addMarkerLine (ParameterValue pValue, String label) {
        if (pValue.hasValue()) {
            G2dMarkerProperties markerProperties = new G2dMarkerProperties();
            markerProperties.setMarkerValue(pValue.getValue());
            // A null or empty label gives an unlabelled line.
            if (label != null && label.length() > 0) {
                markerProperties.setMarkerLabel(label);
                markerProperties.setLabelColor(GraphColor.MARKER.forCurrentTheme());
                markerProperties.setDrawLabel(true);
            }
            markerProperties.setDrawOnAxis(1);
            markerProperties.setLineColor(GraphColor.MARKER.forCurrentTheme());
            markerProperties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
            markerProperties.setDrawLine(true);
            // Added to the last viewport only
            Vector viewports = graphPanel.getViewportVector();
            Viewport viewport = (Viewport) viewports.lastElement();
            viewport.addAxisMarker(markerProperties);
        }
    }

    void addForecastMarkers () {
        // Only forecast projects get markers; every other compute type leaves the viewports
        // untouched.
        if (project.getComputeType().equals(ComputeType.FORECAST)) {
            LocalDateTime date = ((ForecastAlternative) project).getForecastDate();
            for (Viewport viewport : graphPanel.getViewports()) {
                G2dMarkerProperties mark;
                // Existing marker lines are removed first so repeated updates do not stack
                // markers.
                viewport.deleteAllMarkerLines();
                // Only the last viewport carries the labelled forecast marker; the others get the
                // same line without a label.
                if (viewport == graphPanel.getViewportVector().lastElement())
                    mark = createForecastMarker(date);
                else
                    mark = createTimeMarker(date);
                viewport.addAxisMarker(mark);
            }
        }
    }

    /**
     * Places a dashed, labelled line at the forecast date on axis 0, converting the local date to
     * an HEC time value.
     */
    G2dMarkerProperties createForecastMarker (LocalDateTime date) {
        G2dMarkerProperties markerProperties = new G2dMarkerProperties();
        markerProperties.setMarkerValue(HecTimeConverter.localToHecTime(date).value());
        markerProperties.setMarkerLabel(forecastTimeLabel);
        markerProperties.setLabelColor(GraphColor.MARKER.forCurrentTheme());
        markerProperties.setLabelFont(new Font("Dialog", Font.PLAIN, 12));
        markerProperties.setDrawLabel(true);
        markerProperties.setDrawOnAxis(0);
        markerProperties.setLineColor(GraphColor.MARKER.forCurrentTheme());
        markerProperties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
        markerProperties.setDrawLine(true);
        return markerProperties;
    }

    /**
     * Same line as createForecastMarker but with the label turned off and the default font.
     */
    G2dMarkerProperties createTimeMarker (LocalDateTime date) {
        G2dMarkerProperties markerProperties = new G2dMarkerProperties();
        markerProperties.setMarkerValue(HecTimeConverter.localToHecTime(date).value());
        markerProperties.setMarkerLabel(forecastTimeLabel);
        markerProperties.setLabelColor(GraphColor.MARKER.forCurrentTheme());
        markerProperties.setDrawLabel(false);
        markerProperties.setDrawOnAxis(0);
        markerProperties.setLineColor(GraphColor.MARKER.forCurrentTheme());
        markerProperties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
        markerProperties.setDrawLine(true);
        return markerProperties;
    }

    /**
     * Searches depth first, descending into nested JPanels and into the tabs of each JTabbedPane,
     * and returns the first component whose name equals name, or null when none matches. Every
     * child is cast to JComponent, and tabs that are not JPanels are skipped.
     */
    protected JButton findButton (JPanel p, String name) {
        // Move through the components on this panel looking for the button with the given name

        JButton b = null;
        JComponent c;
        int n = p.getComponentCount();
        for (int i = 0; i < n; i++) {
            c = (JComponent) p.getComponent(i);
            if (c instanceof JPanel) {
                Object aux = findButton((JPanel) c, name);
                // found it so quit looking
                if (aux != null) {
                    b = (JButton) aux;
                    break;
                }
            } else if (c instanceof JTabbedPane) {
                JTabbedPane tabPane = (JTabbedPane) c;
                for (int j = 0; j < tabPane.getTabCount(); j++) {
                    try {
                        Object aux = findButton((JPanel) tabPane.getComponent(j), name);
                        if (aux != null) {
                            b = (JButton) aux;
                            break;
                        }
                    } catch (ClassCastException err) {
                        // The tab component is not a panel
                    }
                }
                if (b != null) break;
            } else {
                // Components without a name are passed over.
                if (c.getName() != null) {
                    if (c.getName().compareTo(name) == 0)
                        return (JButton) c;

                    // If not keep looking
                }
            }
        }

        return b;
    }

    public int getInterval () {
        // Zero means not yet known, so the store is asked again on each call until it reports a
        // non-zero interval.
        if (interval != 0) return interval;
        ResultData dat = null;
        if (this.getProjectType().equals(ComputeType.RUN)) {
            dat = DataStore.getRunStore().getResults(this.project.getName(), this.elementName, false);
        } else if (this.getProjectType().equals(ComputeType.TRIAL)) {
            dat = DataStore.getTrialStore().getResults(this.project.getName(), this.elementName, false);
        } else if (this.getProjectType().equals(ComputeType.FORECAST)) {
            dat = DataStore.getForecastStore().getResultData(this.project.getName(), this.forecastName, this.elementName, false);
        } else if (this.getProjectType().equals(ComputeType.DEPTH_AREA)) {
            dat = DataStore.getDepthAreaStore().getResults(this.project.getName(), this.depthAreaName, this.elementName, false);
        } else if (this.getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            // For the frequency store the depth-area name is passed before the element name and
            // the forecast name last.
            dat = DataStore.getFrequencyStore().getResults(this.project.getName(), this.depthAreaName, this.elementName, this.forecastName, false);
        }
        // When the store has no results the interval stays 0.
        if (dat != null) interval = dat.getInterval();
        return interval;
    }

    /**
     * Return a WMF representation of the graph.
     */
    private WMF createWmf (int scale) {
        WMF wmfData = new WMF();

        // create a WMFGraphics2D for vector graphics
        // start by updating dimensions and view ports

        Dimension d = graphPanel.getSize();
        Rectangle r = graphPanel.getBounds();
        // Kept so the finally block can put the original resolution back.
        int devRes = graphPanel.getDeviceResoultion();

        graphPanel.setDeviceResolution(devRes * scale);
        Dimension fullSize = new Dimension(d.width * scale, d.height * scale);
        graphPanel.setBounds(r.x + 1, r.y + 1, r.width * scale, r.height * scale);

        Graphics2D gfx2 = new G2dWMFGraphics2D(graphPanel, wmfData,
            fullSize.width, fullSize.height + 50,
            graphPanel.getForeground(), graphPanel.getBackground());

        //  Scale the transform
        AffineTransform transform = gfx2.getTransform();
        double dScale = scale;
        transform.scale(dScale, dScale);

        // keep double buffering on in the viewports
        Viewport viewports[] = graphPanel.getViewports();
        try {
            // Invalidating then validating lays the panel out again at its scaled bounds before it
            // is painted.
            graphPanel.invalidate();
            try {
                graphPanel.validate();
            } catch (Error error) {
                error.printStackTrace();
                System.out.println(error.getMessage());
                // If layout fails the WMF comes back unpainted, but the finally block still
                // restores the panel first.
                return wmfData;
            }
            // The null check keeps a panel with no viewports from failing here.
            for (int i = 0; viewports != null && i < viewports.length; i++) {
                viewports[i].setDoubleBuffered(true);
            }

            // use highest rendering available
            gfx2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
            gfx2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            gfx2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


            // All drawing goes into wmfData through the WMF graphics.
            graphPanel.paintGfx(gfx2);
        } finally {
            if (gfx2 != null) gfx2.dispose();
            // restore devRes, size, etc.
            graphPanel.setDeviceResolution(devRes);
            graphPanel.setBounds(r);
            for (int i = 0; viewports != null && i < viewports.length; i++) {
                viewports[i].setDoubleBuffered(true);
            }
            graphPanel.setSize(d);
            graphPanel.invalidate();
            try {
                graphPanel.validate();
            } catch (Error error) {
                error.printStackTrace();
                System.out.println(error.getMessage());
                return wmfData;
            }
        }

        return wmfData;
    }

    /**
     * Returns UNSPECIFIED when the compute type has no branch; collectFlowSeries relies on this to
     * classify side-flow entries.
     */
    protected ElementType getElementType (String elementName) {
        ElementType elemType = ElementType.UNSPECIFIED;
        if (this.getProjectType().equals(ComputeType.RUN)) {
            elemType = DataStore.getRunStore()
                .getElementType(this.project.getName(), elementName, false);
        } else if (this.getProjectType().equals(ComputeType.TRIAL)) {
            elemType = DataStore.getTrialStore()
                .getElementType(this.project.getName(), elementName, false);
        } else if (this.getProjectType().equals(ComputeType.FORECAST)) {
            elemType = DataStore.getForecastStore()
                .getElementType(this.project.getName(), this.forecastName, elementName, false);
        } else if (this.getProjectType().equals(ComputeType.DEPTH_AREA)) {
            elemType = DataStore.getDepthAreaStore()
                .getElementType(project.getName(), this.depthAreaName, elementName, false);
        } else if (this.getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            elemType = DataStore.getFrequencyStore()
                .getElementType(project.getName(), this.depthAreaName, elementName, this.forecastName, false);
        }
        return elemType;
    }

}
