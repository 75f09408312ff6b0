package hms.model.forecast;

import hec.heclib.util.HecDouble;
import hms.ParameterValue;
import hms.model.BasinType;
import hms.model.Parameter;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.ReservoirElement;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneElement;
import app.model.basin.loss.LossMethod;
import hms.model.basin.routing.InitialConditionType;
import hms.model.basin.snow.SnowParameter;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.project.ElementType;
import hms.model.project.ProjectBase;
import hms.model.project.SaveStateSettings;
import hms.results.ElementStore;
import hms.results.ForecastResults;
import java.text.Collator;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * Holds modified parameter values, model options, and compute list
 */
public class ForecastAlternative extends ProjectBase implements Comparable {

  /** Logger */
  static final Logger LOG = Logger.getLogger(ForecastAlternative.class.getName());
  
  private final ReentrantLock lock = new ReentrantLock();
  /**
   * Held around every insertion into and removal from the state, baseflow, routing and reservoir
   * maps, so observers are notified while the change is in progress. Because the lock is
   * reentrant, a lazy getter called inside it may still rebuild its map.
   */
  private final ReentrantLock elementLock;

  private final SaveStateSettings project;
  private String name;
  private LocalDateTime timestamp;
  private String currentName;
  private String runName;
  private String alternativeId;
  private String snowZone;
  /**
   * The adjustment maps are keyed by element name, parameter and qualifier. A rename replaces the
   * key rather than editing it in place.
   */
  private Map<CacheKey, ParameterAdjustment> adjustmentsPrimary;
  private Map<CacheKey, ParameterAdjustment> adjustmentsSecondary;
  private Map<CacheKey, ParameterAdjustment> adjustmentsTertiary;
  private Map<CacheKey, ParameterAdjustment> adjustmentsQuaternary;
  /**
   * Holds the snow PX and base temperature adjustments that the temperature lookups below read,
   * matched by zone name.
   */
  private Map<CacheKey, ParameterAdjustment> reservoirAdjustments;
  private Map<CacheKey, ParameterAdjustment> adjustmentsSixth;
  private Map<CacheKey, ParameterAdjustment> adjustmentsSeventh;
  private Map<CacheKey, ParameterAdjustment> adjustmentsEighth;
  private Map<CacheKey, ParameterAdjustment> adjustmentsNinth;
  private Map<CacheKey, ParameterAdjustment> adjustmentsTenth;
  /**
   * The five maps below are built lazily, and an empty map means not yet built. Each must be
   * non-null before its getter is called. A basin with nothing to put in one is rebuilt on every
   * call.
   */
  private Map<String, ReservoirGroup> modelListeners;
  private Map<String, BaseflowModel> baseflowModels;
  private Map<String, RouteGroup> fileListeners;
  private Map<EntryKey, SoilMoistureAdjustment> componentListeners;
  private Map<EntryKey, SoilMoistureAdjustment> legacyComponents;
  private boolean hasStates;
  private ComputeState storageMode;
  private boolean autoRouting;
  private List<ElementOverride> overrides;
  private List<BasinElement> elements;
  @Deprecated
  private String legacyName;
  private boolean modified;
  private BasinModel basinManager;
  private BasinModel basinCopy;
  private ComputeListener forecastData;
  /**
   * Tracker lists are emptied and refilled whenever the matching map is rebuilt. They hold one
   * entry per element of the type, even for elements that get no map entry.
   */
  final List<OutflowTracker> blendingElements;
  final List<ReservoirTracker> reservoirList;
  final List<BaseflowTracker> baseflowList;
  private ReachObserver reachListeners;
  private TerrainPanel junctionListeners;
  private HashMap<String, ForecastResults> cache;
  
  /**
   * Remove all entries
   * @param entries to clear
   */
  private void clearEntries(Map<CacheKey, ParameterAdjustment> entries) {
    entries.clear();
  }

  private Map<CacheKey, ParameterAdjustment> getAdjustmentsPrimary() {
    return adjustmentsPrimary;
  }

  private Map<CacheKey, ParameterAdjustment> getAdjustmentsSecondary() {
    return adjustmentsSecondary;
  }

  private Map<CacheKey, ParameterAdjustment> getAdjustmentsTertiary() {
    return adjustmentsTertiary;
  }

  private Map<CacheKey, ParameterAdjustment> getAdjustmentsQuaternary() {
    return adjustmentsQuaternary;
  }

  private Map<CacheKey, ParameterAdjustment> getReservoirAdjustments() {
    return reservoirAdjustments;
  }

  private Map<CacheKey, ParameterAdjustment> getResultsMap() {
    return adjustmentsSixth;
  }

  private Map<CacheKey, ParameterAdjustment> getAdjustmentsSeventh() {
    return adjustmentsSeventh;
  }

  private Map<CacheKey, ParameterAdjustment> getAdjustmentsEighth() {
    return adjustmentsEighth;
  }

  private Map<CacheKey, ParameterAdjustment> getAdjustmentsNinth() {
    return adjustmentsNinth;
  }

  private Map<CacheKey, ParameterAdjustment> getAdjustmentsTenth() {
    return adjustmentsTenth;
  }
  
  /** 
   * Return PX temperature adjustment for an element.
   * The element is matched to an adjustment through the zones of the snow
   * zone set.
   * @param elementName
   * @return adjusted value; its state is left unset if no adjustment is found
   */
  public HecDouble getPxTemperatureAdjustment(String elementName) {
    // Get the adjustments that could adjust elementsName's PX temperature
    // There are none if the name of the snow zone is null
    BasinElement e = getBasinCopy().findElement(elementName);
    // The element is looked up before this check, so the basin copy must exist even when there is
    // no snow zone.
    if (snowZone == null || snowZone.isEmpty()) {
      return new HecDouble();
    }
    String zoneName = null;
    List<ZoneElement> lossSubs = getBasinCopy()
        .getBasin(snowZone).getZones();
    // If several zones contain the element, the last one listed wins.
    for (ZoneElement z : lossSubs) {
      if (z.contains(elementName)) {
        zoneName = z.getName();
      }
    }

    if (zoneName == null) {
      return new HecDouble();
    }
    CacheKey key = null;
    Set<CacheKey> fkeys = reservoirAdjustments.keySet();
    // Likewise the last matching key wins when keys differ only in qualifier.
    for (CacheKey sk : fkeys) {
      if (sk.getElementName().equals(zoneName)
          && sk.getParameter().equals(SnowParameter.PX_TEMPERATURE)) {
        key = sk;
      }
    }
    if (key == null) {
      return new HecDouble();
    }
    // Tricky - we use this to capture the unknown/valid state
    HecDouble px = new HecDouble();
    for (CacheKey fkey : fkeys) {
      ParameterAdjustment pa = reservoirAdjustments.get(fkey);

      if (reservoirAdjustments.get(key).getAdjustmentValue().isDefined() && pa.getAdjustmentValue().isDefined() && fkey.getParameter().equals(SnowParameter.PX_TEMPERATURE) ) {
        // Note the original value of px
        px = e.getParameterValue((Parameter) pa.getParameter()).getValue();
        ParameterValue pv = reservoirAdjustments.get(key).getAdjustmentValue();
        // Adjustments start from the element's own value: VALUE replaces it, INCREMENT adds to it,
        // FACTOR multiplies it. For example, an original 32 becomes 5 with VALUE 5, 34 with
        // INCREMENT 2, and 35.2 with FACTOR 1.1. NONE keeps 32.
        switch (pa.getAdjustmentType()) {
          case VALUE:
            px.set(pv.getValue().value());
            break;
          case INCREMENT:
            px.add(pv.getValue().value());
            break;
          case FACTOR:
            px.multiply(pv.getValue().value());
            break;
          case NONE:
            break;
          // A new adjustment type must be handled here, or the lookup throws.
          default:
            throw new IllegalArgumentException("adjustment type =  " + pa.getAdjustmentType());
        }
      }
    }
    // Unset when no defined adjustment applied, so callers should test the state rather than the
    // number.
    return px;
  }

  /**
   * Return base temperature adjustment for an element.
   * @param element
   * @return adjusted value; its state is left unset if no adjustment is found
   */
  public HecDouble getBaseTemperatureAdjustment(String element) {
    // Get the adjustments that could adjust elementsName's base temperature
    // There are none if the name of the snow zone is null
    BasinElement e = getBasinCopy().findElement(element);
    // Same rules as the PX temperature lookup: no snow zone, no containing zone or no matching key
    // all return an unset value.
    if (snowZone == null || snowZone.isEmpty()) {
      return new HecDouble();
    }
    String zoneName = null;
    List<ZoneElement> lossSubs = getBasinCopy()
        .getBasin(snowZone).getZones();
    for (ZoneElement z : lossSubs) {
      if (z.contains(element)) {
        zoneName = z.getName();
      }
    }

    if (zoneName == null) {
      return new HecDouble();
    }
    CacheKey key = null;
    Set<CacheKey> fkeys = reservoirAdjustments.keySet();
    for (CacheKey sk : fkeys) {
      if (sk.getElementName().equals(zoneName)
          && sk.getParameter().equals(SnowParameter.BASE_TEMPERATURE)) {
        key = sk;
      }
    }
    if (key == null) {
      return new HecDouble();
    }
    HecDouble bt = new HecDouble();
    for (CacheKey fkey : fkeys) {
      ParameterAdjustment pa = reservoirAdjustments.get(fkey);
      if (reservoirAdjustments.get(key).getAdjustmentValue().isDefined() && pa.getAdjustmentValue().isDefined() && fkey.getParameter().equals(SnowParameter.BASE_TEMPERATURE) ) {
        // Note the original value of bt
        bt = e.getParameterValue((Parameter) pa.getParameter()).getValue();
        ParameterValue pv = reservoirAdjustments.get(key).getAdjustmentValue();
        // VALUE replaces, INCREMENT adds and FACTOR multiplies the element's base temperature. For
        // example, 0 with INCREMENT 1.5 becomes 1.5.
        switch (pa.getAdjustmentType()) {
          case VALUE:
            bt.set(pv.getValue().value());
            break;
          case INCREMENT:
            bt.add(pv.getValue().value());
            break;
          case FACTOR:
            bt.multiply(pv.getValue().value());
            break;
          case NONE:
            break;
          default:
            throw new IllegalArgumentException("adjustment type =  " + pa.getAdjustmentType());
        }
      }
    }
    return bt;
  }
  
  /**
   * @return loss rate adjustments and initial conditions
   */
  public Map<EntryKey, SoilMoistureAdjustment> getLossStates() {
    // An empty map is treated as not built, so a basin without loss-rate zones rebuilds on every
    // call.
    if (componentListeners.size() == 0) {
      rebuildLossStates();
    }
    return componentListeners;
  }

  /**
   * Remove all entries from list of loss state adjustments
   */
  private void clearLossStates() {
    if (componentListeners != null) {
      componentListeners.clear();
    }
  }

  /**
   * Create list of loss rate states for basin
   */
  private void rebuildLossStates() {
    // clear existing context
    clearLossStates();

    // find the loss rate sub-basin
    if (getBasinLinkName().length() > 0) {
      // Loss states exist only when a basin link name is set and a loss-rate basin is found.
      // Otherwise the map stays empty.
      Basin lossBasin = findBasinOfType(BasinType.LOSS_RATE);
      if (lossBasin != null) {
        // add an input for each of the loss rate elements in the sub-basin
        List<ZoneElement> lossRateElements = lossBasin.getZones();
        for (ZoneElement zone : lossRateElements) {
          addLossElement(zone);
        }
      }
    }
  }

  /**
   * Add soil moisture account states for loss method
   *
   * @param zone
   */
  private void addLossElement(ZoneElement zone) {
    // A zone can mix methods. Each flag is set if any element uses that method, so a zone may get
    // both the deficit state and the three soil moisture account states.
    boolean dc = false;
    boolean sma = false;
    final List<String> targets = zone.getElementNames();
    BasinModel basin = getBasinCopy();
    for (String name : targets) {
      // check for soil moisture account and deficit and constant loss methods
      BasinElement e = basin.getElement(name);
      try {
        Subbasin s = (Subbasin) e;
        LossMethod lm = s.getLossMethod();
        // Other loss methods add no state.
        switch (lm) {
          case DEFICIT_CONSTANT:
          case GRIDDED_DEFICIT_CONSTANT:
            dc = true;
            break;
          case SOIL_MOISTURE_ACCOUNT:
          case GRIDDED_SOIL_MOISTURE_ACCOUNT:
            sma = true;
            break;
        }
      } catch (ClassCastException ex) {
        LOG.warning(() -> ex.getMessage() + " \nBasin name: " + e.getBasinModel().name() + ", Element name: " + e.getName());
      }
    }

    if (dc) {
      addLossState(createLossState(zone, SoilStateVariable.DC_MOISTURE_DEFICIT));
    }

    // Soil moisture accounting tracks three storages: soil, first groundwater and second
    // groundwater layer.
    if (sma) {
      addLossState(createLossState(zone, SoilStateVariable.SMA_SOIL_STORAGE));
      addLossState(createLossState(zone, SoilStateVariable.SMA_GW1_STORAGE));
      addLossState(createLossState(zone, SoilStateVariable.SMA_GW2_STORAGE));
    }
  }

  private SoilMoistureAdjustment createLossState(ZoneElement zone, SoilStateVariable state) {
    String name = zone.getName();
    SoilMoistureAdjustment loss = new SoilMoistureAdjustment(this);
    loss.setTargetName(name);
    // Zone-level states are flagged for zone adjustment. Per-sub-basin storage states are not,
    // which keeps the two kinds apart.
    loss.setZoneAdjustmentEnabled(true);
    loss.setStateVariable(state);
    return loss;
  }

  /**
   * Copy loss rate adjustments and initial states
   *
   * @param model to copy from
   */
  private void copyLossStates(ForecastAlternative model) {
    // Keys are reused and each state goes through the copy constructor with this alternative as
    // owner. The new map replaces the field without notifying observers. Reading the source map
    // may trigger its own rebuild.
    Map<EntryKey, SoilMoistureAdjustment> newMap = new HashMap<>();
    Map<EntryKey, SoilMoistureAdjustment> oldMap = model.getLossStates();
    Set<EntryKey> keys = oldMap.keySet();
    for (EntryKey key : keys) {
      SoilMoistureAdjustment newObject = copyLossState(oldMap.get(key));
      newMap.put(key, newObject);
    }
    componentListeners = newMap;
  }

  /**
   * Copy loss rate metrics
   * @param original to copy
   * @return copy
   */
  private SoilMoistureAdjustment copyLossState(SoilMoistureAdjustment original) {
    SoilMoistureAdjustment loss = new SoilMoistureAdjustment(original, this);
    return loss;
  }

  /**
   * Add new loss state adjustment and notify observers
   * @param state
   * @return true if listener list changed
   */
  private boolean addLossState(SoilMoistureAdjustment state) {
    boolean changed = false;
    // Null is ignored and reported as no change. A state with an equal key replaces the existing
    // one.
    if (state == null) {
      return changed;
    }
    elementLock.lock();
    try {
      EntryKey key = new EntryKey(state);
      componentListeners.put(key, state);
      changed = true;
      notifyListAdded(state);
    } finally {
      elementLock.unlock();
    }
    return changed;
  }

  /**
   * Remove a loss rate state
   * @param key to identify
   * @return true if list changed
   */
  private boolean removeLossState(EntryKey key) {
    boolean changed = false;
    elementLock.lock();
    try {
      // Observers hear of the removal before the entry goes and of the change after it.
      if (componentListeners.containsKey(key)) {
        SoilMoistureAdjustment state = componentListeners.get(key);
        notifyListRemoved(state);
        componentListeners.remove(key);
        changed = true;
        notifyListChanged(state);
      }
    } finally {
      elementLock.unlock();
    }
    return changed;
  }
  
  /**
   * Add missing, remove orphaned elements
   * @param basin
   */
  private void syncLossStates(Basin basin) {
    final Map<EntryKey, SoilMoistureAdjustment> oldStates = getLossStates();
    List<String> elements = new ArrayList<>(basin.getZoneNames());
    
    // add states for missing elements
    for (String element : elements) {
      // Only zones with no state yet are filled in, so existing adjustments keep their values.
      SoilMoistureAdjustment rate = findSeries(oldStates, element);
      if (rate == null) {
        addLossElement(basin.getZone(element));
      }
    }
    
    // remove orphans; iterate a copy of the keys since removal changes the map
    for (EntryKey key : new ArrayList<>(oldStates.keySet())) {
      // States whose zone is no longer in the basin are removed.
      if (!elements.contains(key.getTargetName())) {
        removeLossState(key);
      }
    }
  }

  private void clearCache() {
    hasStates = true;
  }
  
  /**
   * Get soil moisture states for all zones with defined soil accounting methods
   * @return soil moisture account storage states
   */
  public Map<EntryKey, SoilMoistureAdjustment> getStorageStates() {
    // Lazy like the loss states: an empty map triggers a rebuild.
    if (legacyComponents.size() == 0) {
      rebuildStorageStates();
    }
    return legacyComponents;
  }

  /**
   * Get storage state adjustment for an element
   * @param name of element
   * @return storage state or null
   */
  public SoilMoistureAdjustment getStorageState(String name) {
    Map<EntryKey, SoilMoistureAdjustment> states = getStorageStates();
    return findSeries(states, name);
  }
  
  /**
   * Remove storage states
   */
  private void clearStorageStates() {
    if (legacyComponents != null) {
      legacyComponents.clear();
    }
  }

  /**
   * Rebuilds list or soil accounting state variables
   */
  private void rebuildStorageStates() {
    // Clear stored results
    clearStorageStates();

    // build list of elements
    BasinModel basin = getBasinCopy();
    if (basin != null) {
      // One set of states per sub-basin, chosen by its loss method. Other loss methods get none.
      final List<BasinElement> subbasins = basin.getElements(ElementType.SUBBASIN);
      for (BasinElement e : subbasins) {
        // add state variables for all zones with defined soil accounting methods
        Subbasin s = (Subbasin) e;
        addStorageElement(s);
      }
    }
  }

  /**
   * Add soil moisture account adjustments for sub-basin
   * @param sub to use
   */
  private void addStorageElement(Subbasin sub) {
    switch(sub.getLossMethod()) {
      case DEFICIT_CONSTANT:
      case GRIDDED_DEFICIT_CONSTANT:
        // add deficit and constant loss states
        addStorageState(createStorageState(sub, SoilStateVariable.DC_MOISTURE_DEFICIT));
        break;
      case SOIL_MOISTURE_ACCOUNT:
      case GRIDDED_SOIL_MOISTURE_ACCOUNT:
        // add soil moisture account states
        addStorageState(createStorageState(sub, SoilStateVariable.SMA_SOIL_STORAGE));
        addStorageState(createStorageState(sub, SoilStateVariable.SMA_GW1_STORAGE));
        addStorageState(createStorageState(sub, SoilStateVariable.SMA_GW2_STORAGE));
        break;
    }
  }

  /**
   * Create storage state from sub-basin
   * @param sub to use
   * @param type of state variable
   * @return storage state adjustment
   */
  private SoilMoistureAdjustment createStorageState(Subbasin sub,
                                         SoilStateVariable type) {
    String name = sub.getName();
    final SoilMoistureAdjustment loss = new SoilMoistureAdjustment(this);
    loss.setTargetName(name);
    loss.setZoneAdjustmentEnabled(false);
    loss.setStateVariable(type);
    return loss;
  }

  /**
   * Copy storage state adjustments
   *
   * @param model factory model to copy from
   */
  private void copyStorageStates(ForecastAlternative model) {
    Map<EntryKey, SoilMoistureAdjustment> newMap = new HashMap<>();
    Map<EntryKey, SoilMoistureAdjustment> oldMap = model.getStorageStates();
    Set<EntryKey> keys = oldMap.keySet();
    for (EntryKey key : keys) {
      // Storage states reuse the loss state copy, since both are SoilMoistureAdjustment.
      SoilMoistureAdjustment newObject = copyLossState(oldMap.get(key));
      newMap.put(key, newObject);
    }
    legacyComponents = newMap;
  }

  /**
   * Add storage state adjustment to list
   * @param state to add
   * @return true if list changed
   */
  private boolean addStorageState(SoilMoistureAdjustment state) {
    boolean changed = false;
    if (state == null) {
      return changed;
    }
    elementLock.lock();
    try {
      EntryKey key = new EntryKey(state);
      legacyComponents.put(key, state);
      changed = true;
      notifyListAdded(state);
    } finally {
      elementLock.unlock();
    }
    return changed;
  }

  /**
   * Remove all storage state variables associated with sub-basin
   * @param name of sub-basin
   * @return true if list changed
   */
  private boolean removeStorageStates(String name) {
    boolean changed = false;
    elementLock.lock();
    try {
      // Removing through the iterator lets several state variables of one sub-basin go in one pass
      // without a ConcurrentModificationException. Up to three soil moisture account storages can
      // match.
      Iterator<EntryKey> iter = legacyComponents.keySet().iterator();
      while (iter.hasNext()) {
        EntryKey key = iter.next();
        // Names are compared with the shared collator, so its rules decide which spellings match.
        if (DataPaths.getCollator().equals(name, key.getTargetName())) {
          SoilMoistureAdjustment state = legacyComponents.get(key);
          notifyListRemoved(state);
          iter.remove();
          changed = true;
          notifyListChanged(state);
        }
      }
    } finally {
      elementLock.unlock();
    }
    return changed;
  }
  
  /**
   * Propagate a renamed data series
   * @param oldName
   * @param newName
   * @param type of data
   */
  private void propagateDataChange(String oldName, String newName, GageType type) {
    // Each getter may build its map first, so a rename also fills empty containers before renaming
    // their data.
    Map<String, BaseflowModel> models = getBaseflowModels();
    Set<String> keys = models.keySet();
    for (String key : keys) {
      BaseflowModel model = models.get(key);
      model.renameData(oldName, newName, type);
    }
    
    Map<String, RouteGroup> files = getRoutingModels();
    Set<String> names = files.keySet();
    for (String key : names) {
      RouteGroup ref = files.get(key);
      ref.renameData(oldName, newName, type);
    }
    
    Collection<ReservoirGroup> reservoirs = getReservoirModels().values();
    for (ReservoirGroup reservoir : reservoirs) {
      reservoir.renameData(oldName, newName, type);
    }    
  }
  
  /**
   * Receive a renamed grid data set
   * @param oldName
   * @param newName
   * @param type of data
   */
  private void onDocumentChange(String oldName, String newName, DataType type) {
    
  }
  
  /**
   * Rename data elements
   * @param oldName
   * @param newName
   * @param type of data set
   */
  private void onRecordChange(String oldName, String newName, DataRecord type) {
    
  }

  /**
   * Get all models for which baseflow is computed
   *
   * @return model container
   */
  public Map<String, BaseflowModel> getBaseflowModels() {
    if (baseflowModels.size() == 0) {
      rebuildBaseflowModels();
    }
    return baseflowModels;
  }

  /**
   * Get baseflow model
   *
   * @param name of basin element
   * @return container
   */
  public BaseflowModel getBaseflowModel(String name) {
    final Map<String, BaseflowModel> models = getBaseflowModels();
    return models.get(name);
  }

  /**
   * Remove baseflow model container
   */
  private void clearBaseflowModels() {
    if (baseflowModels != null) {
      baseflowModels.clear();
    }
  }

  /**
   * Add containers for baseflow outflow parameters
   */
  private void rebuildBaseflowModels() {
    // clear the old contents
    clearBaseflowModels();
    // Trackers are rebuilt together with the models so the two stay in step.
    clearBaseflowTrackers();

    // add a container for each sub-basin
    BasinModel basin = getBasinCopy();
    if (basin != null) {
      final List<BasinElement> subbasins = basin.getElements(ElementType.SUBBASIN);
      for (BasinElement e : subbasins) {
        Subbasin s = (Subbasin) e;
        BaseflowModel model = createBaseflowModel(s);
        if (model != null) {
          baseflowModels.put(s.getName(), model);
        }
        // Every sub-basin gets a tracker, including those without a baseflow model.
        BaseflowTracker tracker = new BaseflowTracker(s, this);
        baseflowList.add(tracker);
      }
    }
  }

  /**
   * Create model for sub-basin baseflow outflow
   *
   * @param sub for which to create model
   * @return container or null
   */
  private BaseflowModel createBaseflowModel(Subbasin sub) {
    BaseflowModel model = null;
    // Only the recession-type methods get an adjustable model. Monthly constant, none and
    // unspecified yield null and are left out of the map. Any other method throws, so new methods
    // must be listed here.
    switch (sub.getBaseflowMethod()) {
      case BOUNDED_RECESSION:
      case LINEAR_RESERVOIR:
      case NL_BOUSSINESQ:
      case RECESSION: {
        String name = sub.getName();
        model = new BaseflowModel(name, this);
      }
      break;
      case MONTHLY_CONSTANT:
      case BASEFLOW_NONE:
        break;
      case UNSPECIFIED_BASEFLOW:
        break;
      default:
        throw new IllegalArgumentException("Unknown baseflow method: " + sub.getBaseflowMethod());
    }
    return model;
  }

  /**
   * Copy models
   *
   * @param model instance from which to copy
   */
  private void copyBaseflowModels(ForecastAlternative model) {
    Map<String, BaseflowModel> newMap = new HashMap<>();
    Map<String, BaseflowModel> oldMap = model.getBaseflowModels();
    Set<String> keys = oldMap.keySet();
    for (String key : keys) {
      BaseflowModel original = oldMap.get(key);
      BaseflowModel copy = copyBaseflowModel(original);
      newMap.put(key, copy);
    }
    baseflowModels = newMap;
  }

  /**
   * Copy baseflow model
   *
   * @param model to copy
   * @return copy
   */
  private BaseflowModel copyBaseflowModel(BaseflowModel model) {
    return new BaseflowModel(model, this);
  }

  /**
   * Add or replace baseflow model
   * @param baseflowModel
   * @return true if list changed
   */
  private boolean addBaseflowModel(BaseflowModel baseflowModel) {
    boolean changed = false;
    if (baseflowModel == null) {
      return changed;
    }
    elementLock.lock();
    try {
      final Map<String, BaseflowModel> baseflowModels = getBaseflowModels();
      // Keyed by element name, so this replaces any model already stored there.
      baseflowModels.put(baseflowModel.getElementName(), baseflowModel);
      changed = true;
      notifyResultAdded(baseflowModel);
    } finally {
      elementLock.unlock();
    }

    return changed;
  }

  /**
   * Remove baseflow model
   * @param name of element
   * @return always false
   */
  private boolean removeBaseflowModel(String name) {
    // Returns false even when a model was removed, so callers cannot detect removal from the
    // result.
    boolean changed = false;
    elementLock.lock();
    try {
      final Map<String, BaseflowModel> model = getBaseflowModels();
      if (model.containsKey(name)) {
        // Observers are notified before and after the entry is removed.
        notifyLabelChanged(name);
        model.remove(name);
        notifyUnitsChanged(name);
      }
    } finally {
      elementLock.unlock();
    }
    return changed;
  }

  /**
   * Reset all baseflow model states
   */
  private void resetBaseflowStates() {
    // get a list of all the baseflow models
    final Map<String, BaseflowModel> baseflowModels = getBaseflowModels();
    Collection<BaseflowModel> models = baseflowModels.values();

    // reset the state for all models
    for (BaseflowModel model : models) {
      // An empty HecDouble marks each state as unset.
      model.setState(new HecDouble());
    }
  }

  /**
   * Get models that route specified flow
   * @return routing models by reach name
   */
  public Map<String, RouteGroup> getRoutingModels() {
    if (fileListeners.size() == 0) {
      rebuildRoutingModels();
    }
    return fileListeners;
  }

  /**
   * Get routing model for a reach
   * @param name of reach
   * @return model or null
   */
  public RouteGroup getRoutingModel(String name) {
    // get collection of all routing models
    final Map<String, RouteGroup> allRouters = getRoutingModels();
    return allRouters.get(name);
  }

  /**
   * Remove all routing model parameter groups
   */
  private void clearRoutingModels() {
    if (fileListeners != null) {
      final Set<String> set = fileListeners.keySet();
      for (String key : set) {
        RouteGroup grp = fileListeners.get(key);
        // Each group is disposed before the map is cleared.
        grp.dispose();
      }
      fileListeners.clear();
    }
  }

  /**
   * Create model parameter containers for all reach elements that use
   * a method of specified outflow
   */
  private void rebuildRoutingModels() {
  
    // clear existing models
    clearRoutingModels();
    clearReachTrackers();

    // add a container for each model that uses specified outflow
    BasinModel basin = getBasinCopy();
    if (basin != null) {
      final List<BasinElement> reaches = basin.getElements(ElementType.REACH);

      // create a map of routers
      for (BasinElement e : reaches) {
        ReachElement reach = (ReachElement) e;
        // Only reaches with specified outflow get a routing group, but every reach gets a tracker.
        if (reach.getRoutingSettings().getOutflowType().equals(InitialConditionType.SPECIFIED_OUTFLOW)) {
          switch (reach.getRouteMethod()) {
            case KINEMATIC_WAVE_ROUTE:
            case LAG:
            case LAG_AND_K:
            case MODIFIED_PULS:
            case MUSK_CUNGE_8PT:
            case MUSK_CUNGE_STD:
            case MUSKINGUM:
            case MUSKINGUM_CUNGE:
            case NORMAL_DEPTH:
            case ROUTE_NONE:
            case STRADDLE_STAGGER: {
              RouteGroup routing = createRoutingModel(reach);
              fileListeners.put(reach.getName(), routing);
              break;
            }
            case UNSPECIFIED_ROUTE:
              break;
            // Unknown route methods throw, so new methods must be listed here.
            default:
              throw new IllegalArgumentException("Unknown route method: "
                  + reach.getRouteMethod());
          }
        }
        OutflowTracker tracker = new OutflowTracker(reach, this);
        blendingElements.add(tracker);
      }
    }
  }

  private RouteGroup createRoutingModel(ReachElement reach) {
    String name = reach.getName();
    RouteGroup routing = new RouteGroup(name, this);
    return routing;
  }

  /**
   * Copy inflow routing parameter groups
   *
   * @param model to copy
   */
  private void copyRoutingModels(ForecastAlternative model) {
    Map<String, RouteGroup> newMap = new HashMap<>();
    Map<String, RouteGroup> oldMap = model.getRoutingModels();
    Set<String> keys = oldMap.keySet();
    for (String key : keys) {
      RouteGroup old = oldMap.get(key);
      RouteGroup group = copyRoutingModel(old);
      newMap.put(key, group);
    }
    fileListeners = newMap;
  }

  /**
   * Copy inflow routing model
   *
   * @param source group to copy
   * @return new group
   */
  private RouteGroup copyRoutingModel(RouteGroup source) {
    return new RouteGroup(source, this);
  }

  /**
   * Add or replace routing model
   * @param fileGroup
   * @return true if list changed
   */
  private boolean addRoutingModel(RouteGroup fileGroup) {
    boolean changed = false;
    if (fileGroup == null) {
      return changed;
    }

    elementLock.lock();
    try {
      final Map<String, RouteGroup> allRouters = getRoutingModels();
      allRouters.put(fileGroup.getElementName(), fileGroup);
      changed = true;
      notifySubbasinAdded(fileGroup);
    } finally {
      elementLock.unlock();
    }
    return changed;
  }

  /**
   * Remove parameter model for a reach
   * @param name of the reach
   * @return always false
   */
  final boolean removeRoutingModel(String name) {
    // Like the baseflow removal, this returns false whether or not a group was removed.
    boolean changed = false;
    elementLock.lock();
    try {
      final Map<String, RouteGroup> allRouters = getRoutingModels();
      if (allRouters.containsKey(name)) {
        notifyTypeChanged(name);
        allRouters.remove(name);
        notifyOwnerChanged(name);
      }
    } finally {
      elementLock.unlock();
    }
    return changed;
  }

  /**
   * @return the storageMode
   */
  public synchronized ComputeState getStorageMode() {
    return storageMode;
  }

  /**
   * @param storageMode the storageMode to set
   */
  public void setStorageMode(ComputeState storageMode) {
    // Observers are told only of a real change. The current mode must already be non-null, since
    // equals is called on it.
    if (!this.storageMode.equals(storageMode)) {
      this.storageMode = storageMode;
      notifyComponentChanged(this.storageMode);
    }
  }

  /**
   * Get reservoir model
   * @param name of element or gate
   * @return reservoir model or null
   */
  public ReservoirGroup getReservoirModel(String name) {
    final Map<String, ReservoirGroup> allModels = getReservoirModels();
    return allModels.get(name);
  }

  /**
   * Get model parameter containers for all reservoirs
   * @return list of models
   */
  public Map<String, ReservoirGroup> getReservoirModels() {
    if (modelListeners.size() == 0) {
      rebuildReservoirModels();
    }

    return modelListeners;
  }

  /**
   * Create a model for each reservoir with an outlet structure and a tracker
   * for every reservoir
   */
  private void rebuildReservoirModels() {
    clearReservoirModels();
    clearReservoirTrackers();
    BasinModel basin = getBasinCopy();
    if (basin != null) {
      final List<BasinElement> reservoirs = basin.getElements(ElementType.RESERVOIR);

      // create list of reservoirs models
      for (BasinElement e : reservoirs) {
        final ReservoirElement res = (ReservoirElement) e;
 
        // Only reservoirs with an outlet structure get a model, but every reservoir gets a
        // tracker.
        if (res.hasOutletStructure()) {
          ReservoirGroup model = createReservoirModel(res);
          if (model != null) {
            modelListeners.put(res.getName(), model);
          }
        }
        ReservoirTracker tracker = new ReservoirTracker(res, this);
        reservoirList.add(tracker);
      }
    }
  }

  /**
   * Create adjustment model for outlet structure
   *
   * @param res container for outlet structure
   * @return model container
   */
  private ReservoirGroup createReservoirModel(ReservoirElement res) {
    ReservoirGroup mlg = null;
    if (res.hasOutletStructure()) {
      String name = res.getName();
      mlg = new ReservoirGroup(name, this);
    }
    return mlg;
  }

  /**
   * Create a reservoir outlet structure model based on an existing model,
   * named after the matching reservoir of the basin copy.
   *
   * @param model to copy rating values from (old location)
   * @return copy of the model
   */
  private ReservoirGroup copyReservoirModel(ReservoirGroup model) {
    // get the target
    String oldName = model.getElementName();
    // The element under the model's name must exist in this basin copy and be a reservoir, or the
    // lookup or cast fails. The copy takes the element's name.
    BasinModel basin = getBasinCopy();
    BasinElement reservoir = basin.getElement(oldName);
    ReservoirElement r = (ReservoirElement) reservoir;

    // create a new model
    String name = r.getName();
    ReservoirGroup copy = new ReservoirGroup(model, name, this);
    
    return copy;
  }

  /**
   * Clear the list of models
   */
  private void clearReservoirModels() {
    if (modelListeners != null) {
      // Each model is disposed before the map is cleared.
      final Set<String> set = modelListeners.keySet();
      for (String key : set) {
        ReservoirGroup model = modelListeners.get(key);
        model.dispose();
      }
      modelListeners.clear();
    }
  }

  /**
   * Create a copy of the map of outlet structure models
   *
   * @param model to copy reservoir models from
   */
  private void copyReservoirModels(ForecastAlternative model) {
    Map<String, ReservoirGroup> oldMap = model.getReservoirModels();
    Map<String, ReservoirGroup> newMap = new HashMap<>();
    Set<String> keys = oldMap.keySet();
    for (String key : keys) {
      ReservoirGroup old = oldMap.get(key);
      ReservoirGroup copy = copyReservoirModel(old);
      if (copy != null) {
        newMap.put(key, copy);
      }
    }
    modelListeners = newMap;
  }

  /**
   * Add reservoir model to list
   * @param curve outlet structure model to add
   * @return true if list changed
   */
  private boolean addReservoirModel(ReservoirGroup curve) {
    boolean changed = false;
    if (curve == null) {
      return changed;
    }
    elementLock.lock();
    try {
      final Map<String, ReservoirGroup> models = getReservoirModels();
      String key = curve.getElementName();
      // Any model already under the name is removed first, so the new one replaces it.
      ReservoirGroup previous = models.get(key);
      if (previous != null) {
        models.remove(key);
      }
      models.put(key, curve);
      changed = true;
      notifyGageAdded(curve);
    } finally {
      elementLock.unlock();
    }
    return changed;
  }

  /**
   * Remove model for specified reservoir
   * @param reservoirName name of reservoir
   * @return true if list changed
   */
  final boolean removeReservoirModel(String reservoirName) {
    boolean changed = false;
    elementLock.lock();
    try {
      final Map<String, ReservoirGroup> models = getReservoirModels();
      // This notice goes out even when nothing is stored under the name. The result is true only
      // when a model was removed.
      notifyNoteChanged(reservoirName);
      ReservoirGroup model = models.remove(reservoirName);
      changed = (model != null);
      if (changed) {
        notifyIdChanged(reservoirName);
      }
    } finally {
      elementLock.unlock();
    }
    return changed;
  }

  /**
   * Update any place where the specified element is used and change its name
   * @param oldName
   * @param newName
   */
  public void renameElement(String oldName, String newName) {
    
    // remove element from store
    ElementStore dataStore = getElementStore();
    // The element's stored results are dropped first. The store is flushed only if that left it
    // dirty, and then caches and maps are updated.
    dataStore.removeElement(oldName);
    if (dataStore.isDirty()) {
      dataStore.afterUpdate();
    }
    
    notifyFinished();
    clearBasinCache();
    
    // update maps that reference element name
    renameEntries(getResultsMap(), oldName, newName);
    renameEntries(getAdjustmentsSeventh(), oldName, newName);
    renameEntries(getAdjustmentsEighth(), oldName, newName);
    renameEntries(getAdjustmentsNinth(), oldName, newName);
    renameEntries(getAdjustmentsTenth(), oldName, newName);    
    
    // baseflow containers  
    final BaseflowModel baseflow = getBaseflowModel(oldName);
    // Each container is removed under the old name and copied under the new one. An empty new name
    // leaves it removed, so this path also deletes.
    if (baseflow != null) {
      removeBaseflowModel(oldName);
      if (newName.length() > 0) {
        final BaseflowModel b = new BaseflowModel(baseflow, newName, this);
        addBaseflowModel(b);
      }
    }
    
    // routing states
    final RouteGroup routing = getRoutingModel(oldName);
    if (routing != null) {
      removeRoutingModel(oldName);
      if (newName.length() > 0) {
        final RouteGroup r = new RouteGroup(routing, newName, this);
        addRoutingModel(r);
      }
    }
    
    // reservoirs
    final ReservoirGroup reservoir = getReservoirModel(oldName);
    if (reservoir != null) {
      removeReservoirModel(oldName);
      if (newName.length() > 0) {
        final ReservoirGroup r = new ReservoirGroup(reservoir, newName, this);
        addReservoirModel(r);
      }
    }
    
    // storage states
    final SoilMoistureAdjustment storage = getStorageState(oldName);
    if (storage != null) {
      removeStorageStates(oldName);
      if (newName.length() > 0) {
        SoilMoistureAdjustment adj = new SoilMoistureAdjustment(storage, newName, this);
        addStorageState(adj);
      }
    }
  }
  
  /**
   * Replace occurences of old element name with new one
   * @param entries map to update
   * @param oldName old name
   * @param newName to use in place of old name
   */
  private void renameEntries(Map<CacheKey, ParameterAdjustment> entries, 
          String oldName, String newName) {
    // Null or empty names leave the map untouched.
    if (oldName == null || oldName.length() < 1 || newName == null
            || newName.length() < 1) {
      return;
    }
    Map<CacheKey,ParameterAdjustment> renamed = new HashMap<>();
    // Keys carry the element name, so matches are removed in a first pass and reinserted in a
    // second. Putting while iterating the key set would throw ConcurrentModificationException.
    // Example: key (A, PX_TEMPERATURE, q) becomes (B, PX_TEMPERATURE, q).
    Iterator<CacheKey> iter = entries.keySet().iterator();
    while (iter.hasNext()) {
      CacheKey key = iter.next();
      if (DataPaths.getCollator().equals(oldName, key.getElementName())) {
        renamed.put(key, entries.get(key));
        iter.remove();
      }
    }
    // second pass - modify and add all changed elements back in
    for (CacheKey key : renamed.keySet()) {
      ParameterAdjustment p = renamed.get(key);
      // create a new key with the new origin element
      CacheKey altered = new CacheKey(newName, key.getParameter(),
              key.getQualifier());
      
      // store the new parameter value using the altered key
      p.setElementName(newName);
      entries.put(altered, p);
    }
  }

  /**
   * @return the autoRouting
   */
  public boolean isAutoRouting() {
    return autoRouting;
  }

  /**
   * Get list of overrides used for compute
   * @return ordered list of overrides
   */
  public List<ElementOverride> getOverrides() {
    // Rebuilt when null or empty, so an empty list never reaches the caller without a rebuild
    // attempt.
    if (overrides == null || overrides.size() < 1) {
      rebuildComputeList();
    }
    return overrides;
  }

  /**
   * Add an override - assume list is in process of being constructed during
   * a run and consistent (e.g. order is correct and no duplicates)
   * @param result to add
   * @return true if item was added
   */
  public boolean addOverride(ElementOverride result) {
    boolean changed = false;
    List<ElementOverride> list = getOverrides();
    Collator col = DataPaths.getCollator();
    
    // iterate the current computed items
    for (ElementOverride r : list) {
      // if the name is found, replace
      if (col.equals(r.getElementName(), result.getElementName())) {
        // An identical override counts as no change and returns false.
        if (r.isSameAs(result)) {
          return changed;
        } else {
          // Leaving the loop right after removing keeps the for-each iterator from throwing. The
          // replacement is appended, so it moves to the end of the list.
          list.remove(r);
          break;
        }
      }
    }
    
    // name was not found - add
    changed = list.add(result);
    return changed;
  }

  /**
   * Find overrides for specified element
   * @param name of element
   * @return overrides or null
   */
  public ElementOverride findResultsFor(String name) {
    List<ElementOverride> ov = getOverrides();
    Collator c = DataPaths.getCollator();
    // The first collator match wins. Returns null when there is none.
    for (ElementOverride r : ov) {
      if (c.equals(r.getElementName(), name)) {
        return r;
      }
    }
    return null;
  }

}
