package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.Messages;
import hms.gui.ResultsWindow;
import hms.gui.colors.GraphColor;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ResultTimeSeriesDataSet;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.StatisticType;
import hms.model.project.ElementType;
import hms.model.sampling.UncertaintyAnalysis;
import hms.results.ElementDataAccess;
import hms.results.ResultData;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Graph of the uncertainty statistics (mean, mean plus and minus standard
 * deviation, maximum and minimum) of one element's result series.
 */
public class UncertaintyGraphPanel extends ElementGraph
{
  /**
   * Set to null by dispose(); code that reads it afterwards throws NullPointerException, which
   * setLegend() and the listeners catch.
   */
  protected UncertaintyAnalysis simulation;
  protected String elementName2;
  protected SeriesDescriptor seriesKey;
  private UncertaintyGraphProjectListener projectListener;
  private UncertaintyGraphRefreshListener timeListener;
  private UncertaintyGraphManagerListener projectManagerListener;


  /**
   * @param window
   * @param simulation
   * @param elementName2
   * @param seriesKey
   */
  public UncertaintyGraphPanel(ResultsWindow window, UncertaintyAnalysis simulation, String elementName2, SeriesDescriptor seriesKey) {
    // The base graph is given no element or series; the fields below hold them for this class.
    super(window, null, null, null, "");
    this.simulation = simulation;
    this.elementName2 = elementName2;
    this.seriesKey = seriesKey;
    // Each listener calls back into this panel until dispose() detaches it.
    this.projectListener = new UncertaintyGraphProjectListener(this, this.simulation, this);
    this.timeListener = new UncertaintyGraphRefreshListener(this, DataStore.getSettings(), this);
    this.projectManagerListener = new UncertaintyGraphManagerListener(this, Hms.hmsEngine(), this);
  }


  /* (non-Javadoc)
   * @see hms.gui.results.ElementGraph#initComponents()
   */
  @Override
  public void initComponents() {
    // Created before buildLayout() because buildLayout() only replaces it when some statistic has
    // data, yet always sets its fonts and adds it.
    graphPanel = new GraphPanel();
    graphPanel.setIgnorePopupPlotEvents(true);

    this.setLayout(new BorderLayout());
    add(graphPanel, BorderLayout.CENTER);

    buildLayout();
  }


  /**
   * Not supported by this graph; results are obtained as time series.
   */
  @Override
  public ResultData getDataSet() {
    // used to return user selected data
    // in this case, there is no selection
    throw new UnsupportedOperationException("Results are obtained using getPointsResults() method");
  }
  
  /**
   * Adds the statistic series of this element to the graph.
   */
  @Override
  public void updateDisplay() {
    // Adds whatever getTimeSeries() returns; statistics without a series are left out.
    addSeries(getTimeSeries());
  }


  /* (non-Javadoc)
   * @see hms.gui.results.ElementGraph#getTimeSeries()
   */
  @Override
  protected List<HmsTimeSeries> getTimeSeries() {
    // access must not be null here: fetchSeries() calls it without a check, unlike buildLayout().
    ElementDataAccess access = findSeriesGroup();
    List<HmsTimeSeries> series = new ArrayList<>();
    series.add(fetchSeries(access, StatisticType.MEAN));
    series.add(fetchSeries(access, StatisticType.MEAN_PLUS_STD_DEV));
    series.add(fetchSeries(access, StatisticType.MEAN_MINUS_STD_DEV));
    series.add(fetchSeries(access, StatisticType.MAXIMUM));
    series.add(fetchSeries(access, StatisticType.MINIMUM));
    series.add(fetchSeries(access, StatisticType.MINIMUM));
    // Drops every null entry, so missing statistics leave no gap and the list may be empty.
    series.removeAll(Collections.singleton(null));
    return series;
  }


  /**
   * @param access the element's result data
   * @param stat the statistic to fetch
   * @return the series of the given statistic, or null if there is none
   */
  private HmsTimeSeries fetchSeries(ElementDataAccess access, StatisticType stat) {
    // Each statistic gets its own new descriptor built from seriesKey, so the statistic is set on
    // key, not on seriesKey.
    SeriesDescriptor key = SeriesDescriptor.of(seriesKey.getType(), seriesKey.getLabel());
    key.setStatistic(stat);
    HmsTimeSeries s = access.getTimeSeries(key);
    if (s != null) {
      // The series carries the descriptor with the statistic, which createDisplayInfo() reads
      // back.
      s.setSeriesDescriptor(key);
    }
    return s;
  }


  /**
   * @return the result data of this element in the simulation
   */
  private ElementDataAccess findSeriesGroup() {
    // Null when the data store has nothing for this element in the simulation.
    return DataStore.getInstance().getElementData(simulation.getName(), elementName2);
  }


  /* (non-Javadoc)
   * @see hms.gui.results.ElementGraph#createDisplayInfo(hec.io.TimeSeriesContainer, hms.model.data.HmsTimeSeries)
   */
  @Override
  DataDisplayInfo createDisplayInfo(TimeSeriesContainer tsc, HmsTimeSeries series) {
    return new DataDisplayInfo(
      simulation.getComputeType(),
      simulation.getName(),
      "",
      "",
      elementName2,
      series.getSeriesDescriptor());
  }


  /**
   * Builds the plot of all statistic series that contain data.
   */
  protected void buildLayout() {
    // Each of the five statistics is read and plotted on its own; all share one viewport and the
    // Y1 axis. Mean is a solid dark blue line, mean plus and minus standard deviation are dotted
    // dark blue, and maximum and minimum are dashed light blue.
    PlotLayout plot = new PlotLayout();
    plot.setHasToolbar(false);
    plot.setHasLegend(true);
    ViewportLayout viewport = null;

    // get the series group from the data store
    ElementDataAccess access = findSeriesGroup();
    // Returning here leaves graphPanel as it was, so a rebuild with no data keeps the last graph.
    if (access == null) {
      // no data for this element
      return;
    }

    // Retrieve the mean for this series group
    SeriesDescriptor key = SeriesDescriptor.of(seriesKey.getType(), seriesKey.getLabel());
    key.setStatistic(StatisticType.MEAN);
    HmsTimeSeries tSeries = access.getTimeSeries(key);

    TimeSeriesContainer tsc = new TimeSeriesContainer();

    // tsc stays as newly constructed when the statistic has no series.
    if (tSeries != null) {
      tSeries.read(tsc, false);
    }

    // Only plot a series that has values
    if (StringUtil.valueCount(tsc) > 0) {
      DataDisplayInfo ddi = new DataDisplayInfo(
        simulation.getComputeType(),
        simulation.getName(),
        "",
        "",
        elementName2,
        key);
      
      ResultTimeSeriesDataSet dataSet = new ResultTimeSeriesDataSet(tsc, ddi);

      // Setup line properties
      G2dLineProperties line = new G2dLineProperties();
      // Width 2.0 for every statistic; only colour and pattern tell them apart.
      line.setLineWidth(2.0f);
      line.setLineColor(GraphColor.DARK_BLUE.forCurrentTheme());
      line.setLineStepStyle(lineStepFor(seriesKey));
      line.setDrawLine(true);
      line.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
      line.setDrawPoints(false);

      // the first series with data creates the viewport
      viewport = plot.addViewport(1.0);
      // Every statistic goes on the Y1 axis of this one viewport.
      viewport.addCurve("Y1", dataSet, line);
      // Each later series sets the label again; with one axis, the last statistic plotted supplies
      // it.
      viewport.setAxisLabel("Y1", dataSet.getYAxisName() + " (" + dataSet.yunits + ")");
    }

    // Retrieve the mean plus standard deviation for this series group
    key = SeriesDescriptor.of(seriesKey.getType(), seriesKey.getLabel());
    key.setStatistic(StatisticType.MEAN_PLUS_STD_DEV);
    tSeries = access.getTimeSeries(key);

    tsc = new TimeSeriesContainer();

    if (tSeries != null) {
      tSeries.read(tsc, false);
    }

    // Only plot a series that has values
    if (StringUtil.valueCount(tsc) > 0) {
      DataDisplayInfo ddi = new DataDisplayInfo(
        simulation.getComputeType(),
        simulation.getName(),
        "",
        "",
        elementName2,
        key);
      ResultTimeSeriesDataSet dataSet = new ResultTimeSeriesDataSet(tsc, ddi);

      // Setup line properties
      G2dLineProperties line = new G2dLineProperties();
      line.setLineWidth(2.0f);
      line.setLineColor(GraphColor.DARK_BLUE.forCurrentTheme());
      line.setLineStepStyle(lineStepFor(seriesKey));
      line.setDrawLine(true);
      // Dotted, to set the standard deviation bands apart from the solid mean.
      line.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
      line.setDrawPoints(false);

      // add the viewport if no earlier series created it
      if (viewport == null) {
        viewport = plot.addViewport(1.0);
      }
      viewport.addCurve("Y1", dataSet, line);
      viewport.setAxisLabel("Y1", dataSet.getYAxisName() + " (" + dataSet.yunits + ")");
    }

    // Retrieve the mean minus standard deviation for this series group
    key = SeriesDescriptor.of(seriesKey.getType(), seriesKey.getLabel());
    key.setStatistic(StatisticType.MEAN_MINUS_STD_DEV);
    tSeries = access.getTimeSeries(key);

    tsc = new TimeSeriesContainer();

    if (tSeries != null) {
      tSeries.read(tsc, false);
    }

    // Only plot a series that has values
    if (StringUtil.valueCount(tsc) > 0) {
      DataDisplayInfo ddi = new DataDisplayInfo(
        simulation.getComputeType(),
        simulation.getName(),
        "",
        "",
        elementName2,
        key);
      ResultTimeSeriesDataSet dataSet = new ResultTimeSeriesDataSet(tsc, ddi);

      // Setup line properties
      G2dLineProperties line = new G2dLineProperties();
      line.setLineWidth(2.0f);
      line.setLineColor(GraphColor.DARK_BLUE.forCurrentTheme());
      line.setLineStepStyle(lineStepFor(seriesKey));
      line.setDrawLine(true);
      line.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
      line.setDrawPoints(false);

      // add the viewport if no earlier series created it
      if (viewport == null) {
        viewport = plot.addViewport(1.0);
      }
      viewport.addCurve("Y1", dataSet, line);
      viewport.setAxisLabel("Y1", dataSet.getYAxisName() + " (" + dataSet.yunits + ")");
    }

    // Retrieve the maximum for this series group
    key = SeriesDescriptor.of(seriesKey.getType(), seriesKey.getLabel());
    key.setStatistic(StatisticType.MAXIMUM);
    tSeries = access.getTimeSeries(key);

    tsc = new TimeSeriesContainer();

    if (tSeries != null) {
      tSeries.read(tsc, false);
    }

    // Only plot a series that has values
    if (StringUtil.valueCount(tsc) > 0) {
      DataDisplayInfo ddi = new DataDisplayInfo(
        simulation.getComputeType(),
        simulation.getName(),
        "",
        "",
        elementName2,
        key);
      ResultTimeSeriesDataSet dataSet = new ResultTimeSeriesDataSet(tsc, ddi);

      // Setup line properties
      G2dLineProperties line = new G2dLineProperties();
      line.setLineWidth(2.0f);
      // Light blue and dashed mark the extremes.
      line.setLineColor(GraphColor.LIGHT_BLUE.forCurrentTheme());
      line.setLineStepStyle(lineStepFor(seriesKey));
      line.setDrawLine(true);
      line.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
      line.setDrawPoints(false);

      // add the viewport if no earlier series created it
      if (viewport == null) {
        viewport = plot.addViewport(1.0);
      }
      viewport.addCurve("Y1", dataSet, line);
      viewport.setAxisLabel("Y1", dataSet.getYAxisName() + " (" + dataSet.yunits + ")");
    }

    // Retrieve the minimum for this series group
    key = SeriesDescriptor.of(seriesKey.getType(), seriesKey.getLabel());
    key.setStatistic(StatisticType.MINIMUM);
    tSeries = access.getTimeSeries(key);

    tsc = new TimeSeriesContainer();

    if (tSeries != null) {
      tSeries.read(tsc, false);
    }

    // Only plot a series that has values
    if (StringUtil.valueCount(tsc) > 0) {
      DataDisplayInfo ddi = new DataDisplayInfo(
        simulation.getComputeType(),
        simulation.getName(),
        "",
        "",
        elementName2,
        key);
      ResultTimeSeriesDataSet dataSet = new ResultTimeSeriesDataSet(tsc, ddi);

      // Setup line properties
      G2dLineProperties line = new G2dLineProperties();
      line.setLineWidth(2.0f);
      line.setLineColor(GraphColor.LIGHT_BLUE.forCurrentTheme());
      line.setLineStepStyle(lineStepFor(seriesKey));
      line.setDrawLine(true);
      line.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
      line.setDrawPoints(false);

      // add the viewport if no earlier series created it
      if (viewport == null) {
        viewport = plot.addViewport(1.0);
      }
      viewport.addCurve("Y1", dataSet, line);
      viewport.setAxisLabel("Y1", dataSet.getYAxisName() + " (" + dataSet.yunits + ")");
    }

    //
    // Now build the graph panel out of the plot
    //
    if (plot.getViewportCount() > 0) {
      graphPanel = new GraphPanel();
      graphPanel.setIgnorePopupPlotEvents(true);
      graphPanel.buildComponents(plot);
      
      // The legend title carries the simulation's execution time.
      setLegendTitle(buildLegend());

      // The title depends on the element type; types not listed get no title. Format argument {0}
      // is the element name and {1} is the simulation name.
      ElementType eleType = simulation.getElement(elementName2).getElementType();
      String formatString;
      if (eleType.equals(ElementType.DIVERSION)) {
        formatString = Messages.getString("UncertaintyGraph_DiversionPanelTitle");
        graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
        graphPanel.setTitle(MessageFormat.format(formatString, elementName2, simulation.getName()));

      } else if (eleType.equals(ElementType.JUNCTION)) {
        formatString = Messages.getString("UncertaintyGraph_JunctionPanelTitle");
        graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
        graphPanel.setTitle(MessageFormat.format(formatString, elementName2, simulation.getName()));

      } else if (eleType.equals(ElementType.REACH)) {
        formatString = Messages.getString("UncertaintyGraph_ReachPanelTitle");
        graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
        graphPanel.setTitle(MessageFormat.format(formatString, elementName2, simulation.getName()));

      } else if (eleType.equals(ElementType.RESERVOIR)) {
        formatString = Messages.getString("UncertaintyGraph_ReservoirPanelTitle");
        graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
        graphPanel.setTitle(MessageFormat.format(formatString, elementName2, simulation.getName()));

      } else if (eleType.equals(ElementType.SOURCE)) {
        formatString = Messages.getString("UncertaintyGraph_SourcePanelTitle");
        graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
        graphPanel.setTitle(MessageFormat.format(formatString, elementName2, simulation.getName()));

      } else if (eleType.equals(ElementType.SINK)) {
        formatString = Messages.getString("UncertaintyGraph_SinkPanelTitle");
        graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
        graphPanel.setTitle(MessageFormat.format(formatString, elementName2, simulation.getName()));

      } else if (eleType.equals(ElementType.SUBBASIN)) {
        formatString = Messages.getString("UncertaintyGraph_SubbasinPanelTitle");
        graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
        graphPanel.setTitle(MessageFormat.format(formatString, elementName2, simulation.getName()));

      }
    }

    // set up font sizes
    graphPanel.setLabelFontSizes(12, 8, 12, 16);
    graphPanel.setTicFontSizes(12, 8, 12, 16);

    // Add graph to panel
    this.setLayout(new BorderLayout());
    // Added again on each rebuild; BorderLayout lays out only the last component added at CENTER.
    add(graphPanel, BorderLayout.CENTER);

    // repaint graphics so our changes take effect
    graphPanel.paintGfx();
  }


  /**
   * @param id the series descriptor
   * @return the line step style used to draw the series
   */
  private static int lineStepFor( SeriesDescriptor id ) {
    // Compares against a descriptor made for the series type alone, so the whole of seriesKey must
    // match it. Precipitation, LWASS and the three sediment series get step style 1; all others,
    // including no match, get 0.
    if(
    id.equals( SeriesDescriptor.forType(SeriesType.OUTFLOW) ) ) {
      return 0;
    }
    else if( id.equals( SeriesDescriptor.forType(SeriesType.RESERVOIR_ELEVATION) ) ) {
      return 0;
    }
    else if( id.equals( SeriesDescriptor.forType(SeriesType.INCREMENTAL_PRECIP) ) ) {
      return 1;
    }
    else if( id.equals( SeriesDescriptor.forType(SeriesType.LWASS) ) ) {
      return 1;
    }
    else if( id.equals( SeriesDescriptor.forType(SeriesType.BULK_FLOW) ) ) {
      return 0;
    }
    else if( id.equals( SeriesDescriptor.forType(SeriesType.SEDIMENT_CONCENTRATION) ) ) {
      return 1;
    }
    else if( id.equals( SeriesDescriptor.forType(SeriesType.SEDIMENT_LOAD) ) ) {
      return 1;
    }
    else if( id.equals( SeriesDescriptor.forType(SeriesType.SEDIMENT_VOLUME) ) ) {
      return 1;
    }
    else if( id.equals( SeriesDescriptor.forType(SeriesType.SWE) ) ) {
      return 0;
    }
    else {
      return 0;
    }
  }


  /**
   * Rebuilds the graph on the event dispatch thread.
   */
  protected void refreshLegend() {
    // Rebuilds the whole layout, not only the legend. It is queued on the event thread since it is
    // called from model listeners.
    Runnable helper = () -> buildLayout();
    SwingUtilities.invokeLater(helper);
  }


  /* (non-Javadoc)
   * @see hms.gui.results.ElementGraph#setLegend()
   */
  @Override
  protected void setLegend() {
    // The text is built on the calling thread and applied later; if the panel has been disposed by
    // then, the NullPointerException is ignored.
    final String text = buildLegend();
    Runnable helper = () -> {
      try {
        ((TitledBorder)graphPanel.getLegendPanel().getBorder()).setTitle(text);
        graphPanel.revalidate();
        graphPanel.paintGfx();
      } catch (NullPointerException e) {
        // ignored: the graph may already be disposed
      }
    };
    SwingUtilities.invokeLater(helper);
  }


  /**
   * @return true if the data store holds results for the simulation
   */
  @Override
  protected boolean hasExecutionData() {
    // Throws NullPointerException after dispose(), since simulation is then null.
    return DataStore.getInstance().hasResults(simulation.getName());
  }


  /* (non-Javadoc)
   * @see hms.gui.results.ElementGraph#buildLegend()
   */
  @Override
  protected String buildLegend() {
    // Yields "<label> (<execution time label>: hh:mm)", or the expired message in place of the
    // time when the data store has no results for the simulation.
    String legend = Messages.getString("UncertaintyGraph_LegendLabel");
    legend += " (" + Messages.getString("UncertaintyGraph_ExecutionTime") + ": ";
    
    if (hasExecutionData()) {
      String time = "";
      legend += DateTimes.formatLocalHourMinute(simulation.getExecutionTime());
      legend += ")";
    } else {
      legend += Messages.getString("UncertaintyGraph_ExecutionExpired");
      legend += ")";
    }
    return legend;

  }


  /* (non-Javadoc)
   * @see hms.gui.results.ElementGraph#dispose()
   */
  @Override
  public void dispose() {
    // The panel is hidden first, then every listener is detached so no event reaches it while its
    // resources are released.
    setVisible(false);
    
    if (projectListener != null) {
      projectListener.detach();
      projectListener = null;
    }
    if (timeListener != null) {
      timeListener.detach();
      timeListener = null;
    }
    if (m_ConfigurationListener != null) {
      m_ConfigurationListener.detach();
      m_ConfigurationListener = null;
    }
    if (projectManagerListener != null) {
      projectManagerListener.detach();
      projectManagerListener = null;
    }

    simulation = null;
    super.dispose();
  }


  /**
   * Disposes this graph and closes its window.
   */
  public void closeWindow() {
    // The window is kept before dispose() and closed after it, so the graph is torn down first.
    ResultsWindow window = parentWindow;
    dispose();
    try {
      window.close();
      window = null;
    } catch (NullPointerException e) {
      // ignored: the window may already be gone
    }
  }


  /* (non-Javadoc)
   * @see hms.gui.results.ElementGraph#findButton(javax.swing.JPanel, java.lang.String)
   */
  @Override
  protected JButton findButton(JPanel panel, String name) {
    // Depth-first search by component name through nested JPanels and tab pages; returns the first
    // match, or null. Any other component whose name equals name exactly is taken to be the
    // button.
    JButton button = null;
    JComponent component;
    JPanel temp;
    int count;
    int index;
    int count2;

    count = panel.getComponentCount();
    for (index = 0; index < count; index++) {
      component = (JComponent) panel.getComponent(index);
      if (component instanceof JPanel) {
        temp = (JPanel) component;
        if ((button = findButton(temp, name)) != null) {
          break;
        }
      } else if (component instanceof JTabbedPane) {
        count2 = ((JTabbedPane) component).getTabCount();
        for (int index2 = 0; index2 < count2; index2++) {
          try {
            // Tab pages that are not JPanels are skipped. This break leaves only the tab loop; the
            // check below leaves the outer one.
            if ((button = findButton((JPanel) ((JTabbedPane) component).getComponent(index2), name)) != null) {
              break;
            }
          } catch (java.lang.ClassCastException e) {
            // we can't cast the component, we can't find the button
          }
        }
        if (button != null) {
          break;
        }
      } else if (component.getName() != null && component.getName().compareTo(name) == 0) {
        button = (JButton) component;
        break;
      }
    }
    return button;
  }


  @Override
  public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
    // Prints only the graph panel, not this container.
    return graphPanel.print(g, pageFormat, pageIndex);
  }
}
