package hms.model.forecast;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.Basin2;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.ReservoirElement;
import hms.model.basin.Subbasin;
import hms.model.basin.routing.InitialConditionType;
import hms.model.data.DataPaths;
import hms.model.data.SeriesType;
import hms.model.project.ElementType;
import hms.model.project.OutputControl;
import hms.model.project.ProgressTracker;
import hms.model.project.ProjectBase;
import hms.results.ComputeFileWriter;
import hms.results.ForecastResults;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * This class represents a run-able forecast alternative.
 */
public class ForecastAlternative extends ProjectBase
                                 implements Comparable
{
  /**
   * Class logger
   */
  static final Logger LOG   = Logger.getLogger(ForecastAlternative.class.getName());

  private String description;

  private final ReentrantLock lock2 = new ReentrantLock();

  private String directoryName;

  private Map<CacheKey, ParameterAdjustment> linkAdjustments;

  private Map<CacheKey, ParameterAdjustment> elementAdjustments;

  private List<BasinElement> elements;

  private String basinName;

  private int routeCount;

  private Basin2 basinCopy;

  final List<OutflowTracker> blendingElements;

  private ProgressTracker progressTracker;

  private HashMap<String, ComputeFileWriter> writers;

  /**
   * Lock guarding access to the results.
   */
  private final ReentrantLock resultsLock;

  private ForecastResults results;

  private OutputControl alternative;

  private boolean modified;

  /**
   * Return the number of output routes.
   * @return An integer number of output routes.
   */
  @Override
  public int getRouteCount()
  {
    return routeCount;
  }

  /**
   * Get the results while holding the results lock.
   *
   * @return The results.
   */
  @Override
  public ForecastResults getResults()
  {
    resultsLock.lock();
    try
    {
      return results;
    }
    finally
    {
      resultsLock.unlock();
    }
  }

  /**
   * Check the internal links of the forecast alternative for
   * proper basin elements.
   * <p>Missing link elements and missing adjusted elements are
   * reported, and the element tables are rebuilt from the basin model.</p>
   *
   */
  final void checkLinks()
  {
    // Runs the link checks before the rebuilds because the checks may clear adjustments that name
    // missing elements. A null or empty basin model name skips everything and reports 15007. A
    // model name whose basin copy cannot be found reports 15008 and returns before any check or
    // rebuild.
    String modelName = getBasinModelName();
    if ((modelName != null) && (modelName.length() != 0))
    {
      BasinModel model = getBasinCopy();
      if (model == null)
      {
        Object[] args = { modelName, getModelDirectory() };
        ErrorProcessor.notifyError(15008, args, ErrorLevel.WARNING,
                                   ErrorDestination.DISPLAYLIST);
        return;
      }
      checkUpstreamLinks(model);
      checkDownstreamLinks(model);
      checkDiversionLinks(model);
      checkFlowLinks(model);
      checkStorageLinks(model);
      // Subbasins, reaches and reservoirs are rebuilt independently of each other. Each rebuild
      // adds entries for new elements and purges entries whose element is gone.
      rebuildSubbasins(model);
      rebuildReaches(model);
      rebuildReservoirs(model);
      return;
    }
    Object[] args = { getModelDirectory() };
    ErrorProcessor.notifyError(15007, args, ErrorLevel.WARNING,
                               ErrorDestination.DISPLAYLIST);
  }

  /**
   * Check for links to non-existing upstream elements.
   *
   * @param model Basin model to check.
   */
  private void checkUpstreamLinks(BasinModel model)
  {
    // An empty link name means no upstream link, so none of its adjustments are checked.
    String upName = getBasinLinkName();
    if (upName.length() > 0)
    {
      Basin upstream = model.findBasin(upName);
      if (upstream == null)
      {
        // When the linked basin is missing, only 15017 is reported, and the link and element
        // adjustments are left untouched.
        Object[] args = { upName, model.name() };
        ErrorProcessor.notifyError(15017, args, ErrorLevel.WARNING,
                                   ErrorDestination.DISPLAYLIST);
      }
      else
      {
        Map<CacheKey, ParameterAdjustment> zUp = basinLinkParameters();
        for (CacheKey key: zUp.keySet())
        {
          ParameterAdjustment Zparam = zUp.get(key);
          String sShare = Zparam.getElementName();
          // Link adjustments are checked against the linked basin. Element adjustments below are
          // checked against the whole model.
          if (upstream.getElement(sShare) == null)
          {
            Object[] args = { sShare, upName };
            ErrorProcessor.notifyError(15018, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
            clearLinkAdjustment(sShare, Zparam.getParameter());
            // The same array is refilled for the second message, so 15019 receives the parameter
            // description and the element name instead of the element and basin names.
            args[0] = Zparam.getParameter().getDescription(true);
            args[1] = sShare;
            ErrorProcessor.notifyError(15019, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
          }
        }
        Map<CacheKey, ParameterAdjustment> zAdjx = basinElementParameters();
        for (CacheKey key: zAdjx.keySet())
        {
          ParameterAdjustment Zparam =zAdjx.get(key);
          String sShare = Zparam.getElementName();
          // Element adjustments are checked only when the linked basin was found.
          if (model.findElement(sShare) == null)
          {
            Object[] args = { sShare, model.name() };
            ErrorProcessor.notifyError(15020, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
            clearElementAdjustment(sShare, Zparam.getParameter());
            args[0] = Zparam.getParameter().getDescription(true);
            args[1] = sShare;
            ErrorProcessor.notifyError(15021, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
          }
        }
      }
    }
  }

  /**
   * Check for links to non-existing downstream elements.
   *
   * @param model Basin model to check.
   */
  private void checkDownstreamLinks(BasinModel model)
  {
    // Same pattern as the upstream check, applied to the meteorology link and its adjustment
    // tables.
    String downName = getMeteorologyLinkName();
    if (downName.length() > 0)
    {
      Basin downstream = model.findBasin(downName);
      if (downstream == null)
      {
        Object[] args = { downName, model.name() };
        ErrorProcessor.notifyError(15017, args, ErrorLevel.WARNING,
                                   ErrorDestination.DISPLAYLIST);
      }
      else
      {
        Map<CacheKey, ParameterAdjustment> zDown = meteorologyLinkParameters();
        for (CacheKey key: zDown.keySet())
        {
          ParameterAdjustment Zparam = zDown.get(key);
          String sShare = Zparam.getElementName();
          if (downstream.getElement(sShare) == null)
          {
            Object[] args = { sShare, downName };
            ErrorProcessor.notifyError(15018, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
            clearLinkAdjustment(sShare, Zparam.getParameter());
            args[0] = Zparam.getParameter().getDescription(true);
            args[1] = sShare;
            ErrorProcessor.notifyError(15019, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
          }
        }
        Map<CacheKey, ParameterAdjustment> zAdjx = meteorologyElementParameters();
        for (CacheKey key: zAdjx.keySet())
        {
          ParameterAdjustment Zparam =zAdjx.get(key);
          String sShare = Zparam.getElementName();
          if (model.findElement(sShare) == null)
          {
            Object[] args = { sShare, model.name() };
            ErrorProcessor.notifyError(15020, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
            clearElementAdjustment(sShare, Zparam.getParameter());
            args[0] = Zparam.getParameter().getDescription(true);
            args[1] = sShare;
            ErrorProcessor.notifyError(15021, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
          }
        }
      }
    }
  }

  /**
   * Check for links to non-existing diversion elements.
   *
   * @param model Basin model to check.
   */
  private void checkDiversionLinks(BasinModel model)
  {
    // Same pattern as the upstream check, applied to the baseflow zone and its adjustment tables.
    String divertTo = getBaseflowZone();
    if (divertTo.length() > 0)
    {
      Basin diversion = model.findBasin(divertTo);
      if (diversion == null)
      {
        Object[] args = { divertTo, model.name() };
        ErrorProcessor.notifyError(15017, args, ErrorLevel.WARNING,
                                   ErrorDestination.DISPLAYLIST);
      }
      else
      {
        Map<CacheKey, ParameterAdjustment> zDiv = baseflowLinkParameters();
        for (CacheKey key: zDiv.keySet())
        {
          ParameterAdjustment Zparam = zDiv.get(key);
          String sShare = Zparam.getElementName();
          if (diversion.getElement(sShare) == null)
          {
            Object[] args = { sShare, divertTo };
            ErrorProcessor.notifyError(15018, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
            clearLinkAdjustment(sShare, Zparam.getParameter());
            args[0] = Zparam.getParameter().getDescription(true);
            args[1] = sShare;
            ErrorProcessor.notifyError(15019, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
          }
        }
        Map<CacheKey, ParameterAdjustment> zAdjx = baseflowElementParameters();
        for (CacheKey key: zAdjx.keySet())
        {
          ParameterAdjustment Zparam =zAdjx.get(key);
          String sShare = Zparam.getElementName();
          if (model.findElement(sShare) == null)
          {
            Object[] args = { sShare, model.name() };
            ErrorProcessor.notifyError(15020, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
            clearElementAdjustment(sShare, Zparam.getParameter());
            args[0] = Zparam.getParameter().getDescription(true);
            args[1] = sShare;
            ErrorProcessor.notifyError(15021, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
          }
        }
      }
    }
  }

  /**
   * Check for links to non-existing flow elements.
   *
   * @param model Basin model to check.
   */
  private void checkFlowLinks(BasinModel model)
  {
    // Same pattern as the upstream check, but missing element adjustments report 15022 and 15023
    // instead of 15020 and 15021.
    String flowName = getGridLinkName();
    if (flowName.length() > 0)
    {
      Basin flow = model.findBasin(flowName);
      if (flow == null)
      {
        Object[] args = { flowName, model.name() };
        ErrorProcessor.notifyError(15017, args, ErrorLevel.WARNING,
                                   ErrorDestination.DISPLAYLIST);
      }
      else
      {
        Map<CacheKey, ParameterAdjustment> zFlow = gridLinkParameters();
        for (CacheKey key: zFlow.keySet())
        {
          ParameterAdjustment Zparam = zFlow.get(key);
          String sShare = Zparam.getElementName();
          if (flow.getElement(sShare) == null)
          {
            Object[] args = { sShare, flowName };
            ErrorProcessor.notifyError(15018, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
            clearLinkAdjustment(sShare, Zparam.getParameter());
            args[0] = Zparam.getParameter().getDescription(true);
            args[1] = sShare;
            ErrorProcessor.notifyError(15019, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
          }
        }
        Map<CacheKey, ParameterAdjustment> zAdjx = gridElementParameters();
        for (CacheKey key: zAdjx.keySet())
        {
          ParameterAdjustment Zparam =zAdjx.get(key);
          String sShare = Zparam.getElementName();
          if (model.findElement(sShare) == null)
          {
            Object[] args = { sShare, model.name() };
            ErrorProcessor.notifyError(15022, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
            clearElementAdjustment(sShare, Zparam.getParameter());
            args[0] = Zparam.getParameter().getDescription(true);
            args[1] = sShare;
            ErrorProcessor.notifyError(15023, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
          }
        }
      }
    }
  }

  /**
   * Check for links to non-existing storage elements.
   *
   * @param model Basin model to check.
   */
  private void checkStorageLinks(BasinModel model)
  {
    // Same pattern as the flow check, including the 15022 and 15023 codes for element adjustments.
    String storeName = getOutputLinkName();
    if (storeName.length() > 0)
    {
      Basin store = model.findBasin(storeName);
      if (store == null)
      {
        Object[] args = { storeName, model.name() };
        ErrorProcessor.notifyError(15017, args, ErrorLevel.WARNING,
                                   ErrorDestination.DISPLAYLIST);
      }
      else
      {
        Map<CacheKey, ParameterAdjustment> zStor = outputLinkParameters();
        for (CacheKey key: zStor.keySet())
        {
          ParameterAdjustment Zparam = zStor.get(key);
          String sShare = Zparam.getElementName();
          if (store.getElement(sShare) == null)
          {
            Object[] args = { sShare, storeName };
            ErrorProcessor.notifyError(15018, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
            clearLinkAdjustment(sShare, Zparam.getParameter());
            args[0] = Zparam.getParameter().getDescription(true);
            args[1] = sShare;
            ErrorProcessor.notifyError(15019, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
          }
        }
        Map<CacheKey, ParameterAdjustment> zAdjx = outputElementParameters();
        for (CacheKey key: zAdjx.keySet())
        {
          ParameterAdjustment Zparam =zAdjx.get(key);
          String sShare = Zparam.getElementName();
          if (model.findElement(sShare) == null)
          {
            Object[] args = { sShare, model.name() };
            ErrorProcessor.notifyError(15022, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
            clearElementAdjustment(sShare, Zparam.getParameter());
            args[0] = Zparam.getParameter().getDescription(true);
            args[1] = sShare;
            ErrorProcessor.notifyError(15023, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
          }
        }
      }
    }
  }

  /**
   * Rebuild the reaches from a reference basin model.
   *
   * @param model Basin model to use
   */
  private void rebuildReaches(BasinModel model)
  {
    // Existing trackers are released before the list is cleared, so each rebuild starts from a
    // fresh set.
    for (OutflowTracker mon : blendingElements)
    {
      mon.release();
    }
    blendingElements.clear();
    Map<String, RouteGroup> reaches = getRoutingModels();
    List<BasinElement> elements = model.getElementsOfType(ElementType.REACH);
    for (BasinElement elem : elements)
    {
      ReachElement reach = (ReachElement) elem;
      InitialConditionType route = reach.getRouteSettings().getSpecification();
      // Every reach gets a tracker, but only reaches with a specified outflow join a route group.
      if (route.equals(InitialConditionType.SPECIFIED_OUTFLOW))
      {
        switch (reach.getRouteMethod())
        {
          // A reach with no route method joins no group, yet it still gets a tracker below.
          case UNSPECIFIED_ROUTE:
            break;
          case ROUTE_NONE:
          case KINEMATIC_WAVE_ROUTE:
          case LAG:
          case LAG_AND_K:
          case MODIFIED_PULS:
          case MUSK_CUNGE_8PT:
          case MUSK_CUNGE_STD:
          case MUSKINGUM:
          case MUSKINGUM_CUNGE:
          case NORMAL_DEPTH:
          case STRADDLE_STAGGER:
            // Groups are keyed by reach name. An existing group is reused, and the reach is added
            // to it again on each rebuild.
            RouteGroup group = reaches.get(reach.getName());
            if (group == null)
            {
              group = createRoutingModel(reach);
              reaches.put(reach.getName(), group);
            }
            group.addReach(reach);
            break;
          default:
            // Any route method outside the listed set aborts the rebuild with an
            // IllegalArgumentException.
            throw new IllegalArgumentException("Unknown route method: " + reach.getRouteMethod());
        }
      }
      OutflowTracker mon = new OutflowTracker(reach, this);
      blendingElements.add(mon);
    }
    // Purge reaches that were deleted or no longer use a specified outflow
    for (String testName: reaches.keySet())
    {
      // A reach is kept only if it still exists and still uses a specified outflow.
      ReachElement reach = (ReachElement) model.findElement(testName);
      if (reach == null)
      {
        reaches.remove(testName);
      }
      else
      {
        if (!reach.getRouteSettings().getSpecification().equals(InitialConditionType.SPECIFIED_OUTFLOW))
        {
          reaches.remove(testName);
        }
      }
    }
  }

  /**
   * Rebuild the basin data from a reference model.
   *
   * @param model Basin model to use
   */
  private void rebuildSubbasins(BasinModel model)
  {
    Map<String, BaseflowModel> basins = getBaseflowModels();
    List<BasinElement> elements = model.getElementsOfType(ElementType.SUBBASIN);
    for (BasinElement elem : elements)
    {
      Subbasin sub = (Subbasin) elem;
      // An existing baseflow model is reused. A new one is stored only when createBaseflowModel
      // returns non-null, so such subbasins have no entry.
      BaseflowModel mod = basins.get(sub.getName());
      if (mod == null)
      {
        mod = createBaseflowModel(sub);
        if (mod != null)
        {
          basins.put(sub.getName(), mod);
        }
      }
    }
    // First purge deleted elements
    for (String testName: basins.keySet())
    {
      Subbasin sub = (Subbasin) model.findElement(testName);
      if (sub == null)
      {
        basins.remove(testName);
      }
      else
      {
        // Second update any unaffected elements
        BaseflowModel mod = basins.get(testName);
        if (mod != null)
        {
            // Every surviving entry, including one created just above, is refreshed from the
            // current subbasin.
            mod.updateFrom(sub);
        }
      }
    }
  }

  /**
   * Rebuild the reservoir data from a reference model.
   *
   * @param model Basin model to use
   */
  private void rebuildReservoirs(BasinModel model)
  {
    Map<String, ReservoirGroup> reaches = getReservoirModels();
    List<BasinElement> elements = model.getElementsOfType(ElementType.RESERVOIR);
    for (BasinElement elem : elements)
    {
      ReservoirElement reach = (ReservoirElement) elem;
      // Only enabled reservoirs get a group. A disabled reservoir is treated like a deleted one in
      // the purge below.
      if (reach.isEnabled())
      {
        ReservoirGroup group = reaches.get(reach.getName());
        if (group == null)
        {
          group = createReservoirModel(reach);
          reaches.put(reach.getName(), group);
        }
      }
    }
    // Purge reservoirs that were deleted or disabled, update the rest
    for (String testName : reaches.keySet())
    {
      ReservoirElement reach = (ReservoirElement) model.findElement(testName);
      if (reach == null || !reach.isEnabled())
      {
        reaches.remove(testName);
      }
      else
      {
        ReservoirGroup group = reaches.get(testName);
        // Every kept group, whether new or reused, has its reservoir added here rather than in the
        // creation loop.
        group.addReservoir(reach);
      }
    }
  }

  /**
   * Find the entry whose key name matches a series path.
   *
   * @param parameters Set of parameters.
   * @param series Desired series path.
   * @return The matching entry, or <tt>null</tt> if unavailable.
   */
  private static SoilMoistureAdjustment findSeries(Map<EntryKey, SoilMoistureAdjustment> parameters, String series)
  {
    // Linear scan that returns the first entry whose key name matches. Matching goes through
    // DataPaths comparison rather than map lookup, so two keys can both match one path and
    // iteration order decides which is returned.
    for (EntryKey k : parameters.keySet())
    {
      String name = k.getName();
      if (DataPaths.dataI().equals(name, series))
      {
        return parameters.get(k);
      }
    }
    // Also returned for an empty map.
    return null;
  }

  /**
   * Get the report control.
   *
   * @return An output gather object.
   */
  @Override
  public OutputControl getAlternative()
  {
    return alternative;
  }

  /**
   * Set the report control.
   *
   * @param value The report control.
   */
  public void setAlternative(OutputControl value)
  {
    // An equal control is a no-op, so the writer is not reset and no change notification fires.
    if (alternative.equals(value))
    {
      return;
    }
    // The field is set before the writer and listeners are told, so both see the new control.
    alternative = value;
    getResultWriter().setOutputControl(value);
    notifyResultChanged(alternative);
  }

  /**
   * Check whether a time series can be written for a forecast.
   *
   * @param series Time series type
   * @param where Target project data
   * @return True if valid output series.
   */
  @Override
  public boolean validateEntry(SeriesType series, String where)
  {
    // Only observed flow can be written, and only when auto routing is on. The target location is
    // not consulted.
    if (isAutoRouting())
    {
      return (SeriesType.OBSERVED_FLOW.equals(series));
    }
    else
    {
      return false;
    }
  }

  /**
   * Compare two forecast project objects for ordering.
   *
   * @param obj Object to compare.
   * @return Negative integer, zero, or a positive integer as this object is less than, equal to,
   * or greater than the specified object.
   */
  @Override
  public int compareTo(Object obj)
  {
    // Any argument that is not a ForecastAlternative fails here with a ClassCastException.
    return compareTo((ForecastAlternative) obj);
  }

}
