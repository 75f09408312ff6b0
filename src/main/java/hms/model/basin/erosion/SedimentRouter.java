package hms.model.basin.erosion;

import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterKind;
import hms.ParameterValue;
import hms.model.basin.routing.ElementProperties;
import hms.model.data.DataStore;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Sediment Router - linear-reservoir sediment routing.
 *
 */
public class SedimentRouter extends SedimentRouting {
  /** Logging object for this class */
  private static final Logger logger = Logger.getLogger(SedimentRouter.class.getName());

  // sediment retention times organized by classes.
  ParameterValue[] retentionTimes;

  // Sediment information from previous time step
  // two updated values are recorded for each cell: 1. initial state 2. outflow state.
  GrainClassValues[] initialStates;
  /**
   * Both arrays are indexed by storm run and are null until initialize runs. The copy constructor
   * leaves them null.
   */
  GrainClassValues[] outflowStates;

  /**
   * Constructor.
   *
   * @param basinSettings The settings for the Basin with which this source is associated.
   */
  public SedimentRouter(ReachSedimentSettings basinSettings) {
    super(basinSettings);

    int unitSystem = basinSettings.getBasinModel().getUnitSystem();
    // Indexed by GrainSizeGroup ordinal. The length is one less than the number of table kinds.
    int retentionTimeCount = GrainSizeGroup.values().length - 1; // the last table kind gets no retention time
    retentionTimes = new ParameterValue[retentionTimeCount];

    for (int i = 0; i < retentionTimeCount; i++) {
      retentionTimes[i] = new ParameterValue(ParameterKind.RETENTION_TIME, unitSystem);
    }
  }

  public SedimentRouter(SedimentRouter source, ReachSedimentSettings settings) {
    super(settings);

    int n = source.retentionTimes.length;
    retentionTimes = new ParameterValue[n];
    // Copies each ParameterValue, so source and copy hold separate objects, and an edit through
    // one does not show in the other.
    for (int i = 0; i < n; i++) {
      retentionTimes[i] = new ParameterValue(source.retentionTimes[i]);
    }
  }

  /** Returns the basin routing method. */
  @Override
  public SedimentRoutingMethod getType() {
    return SedimentRoutingMethod.LINEAR_RESERVOIR;
  }

  /** Sets the unit system index. */
  @Override
  public void setIndex(int unitIndex) {
    // no units associated with this router
  }

  /** Validates this source's data before running the simulation. */
  @Override
  public int validate() {
    int errCount = 0;
    GrainSizeClass[] elements = getBasin().getElements();
    Object[] values = new Object[2];
    // Message arguments: the table-kind name goes in slot 0, the basin model name in slot 1.
    values[1] = getSettings().getBasinModel().getName();

    // One flag per table kind, so elements sharing a kind are checked once.
    boolean[] verified = new boolean[retentionTimes.length];
    Arrays.fill(verified, false);

    // For each element, make sure that its retention value is legal --
    // all elements in an element sub-set need only be tested once.
    for (int i = 0; i < elements.length; i++) {
      GrainSizeGroup tableKind = elements[i].getTableKind();
      int classNum = tableKind.ordinal();

      if (verified[classNum]) {
        continue;
      }

      values[0] = tableKind.getName();

      if (!retentionTimes[classNum].hasValue()) {
        getPoster().postMessage(43800, values, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errCount++;
      } else if (retentionTimes[classNum].checkRange() != 0) {
        getPoster().postMessage(43801, values, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errCount++;
      }

      verified[classNum] = true;
    }

    return errCount;
  }

  /**
   * Prepares the sediment states for the given number of storm runs.
   *
   * @param numberStormRuns An integer specifying the number of runs in this run-time sequence.
   * @param inputData The data the initial and outflow states are taken from.
   */
  @Override
  public void initialize(int numberStormRuns, InflowData inputData) {
    // Fresh grids are built for each storm run and filled from inputData.
    initialStates = new GrainClassValues[numberStormRuns];
    outflowStates = new GrainClassValues[numberStormRuns];

    for (int i = 0; i < numberStormRuns; ++i) {
      initialStates[i] = new GrainClassValues(getBasin());
      initialStates[i].copyFrom(inputData.getInitialState(i));

      outflowStates[i] = new GrainClassValues(getBasin());
      outflowStates[i].copyFrom(inputData.getOutflowState(i));
    }
  }

  /**
   * Routes the sediment through the linear reservoir of each element.
   *
   * @param step Index of the storm run
   * @param stepLength Length of the time step
   * @param inflow Inflow grid, replaced by the remaining inflow
   * @param outflow Outflow grid
   *
   * @return zero for success, and non-zero for failure
   */
  @Override
  public int route(int step, double stepLength, GrainClassValues inflow, GrainClassValues outflow) {
    // step selects the storm run whose states are read and updated.
    GrainClassValues initialState = initialStates[step];
    GrainClassValues outflowState = outflowStates[step];

    for (int id = 0, numEls = inflow.size(); id < numEls; id++) {
      double prev_sf = initialState.get(id);
      double coeff_f = 0.0;
      double sf = 0.0;
      double s2f = 0.0;
      double sfnew = 0.0;
      double in_f = inflow.get(id);

      // Without positive inflow, sf stays 0.
      if (in_f > 0) {
        double positive_in_f = Math.max(0, in_f);
        coeff_f = computeRoutingCoefficient(id, stepLength);
        sf = coeff_f * positive_in_f + (1.0 - coeff_f) * prev_sf;
      }

      // Outflow is the mean of new and previous storage, capped at the inflow. Example: coeff 0.2,
      // inflow 10, prev 5 gives sf 6, s2f 5.5, sfnew 6.
      s2f = Math.min(0.5 * (sf + prev_sf), in_f);
      // The next storage is clamped so it never goes negative.
      sfnew = Math.max(0, 2 * s2f - prev_sf);

      // Updating the outflow at the end of this time period
      outflow.set(id, s2f);

      // Updating the initial sediment mass for the next time period
      initialState.set(id, sfnew);

      // apply the outflow state additions to the inflow.
      double overflow = Math.max(0, in_f + outflowState.get(id) - s2f);
      // Inflow becomes inflow plus the stored outflow state minus the routed outflow, floored at
      // 0. With the numbers above and a state of 0, it is 4.5.
      inflow.set(id, overflow);
    }

    // Keep the remaining inflow as the outflow state of this storm run.
    outflowStates[step].copyFrom(inflow);

    // Always returns 0.
    return 0;
  }

  /**
   * Computes the routing coefficient for routing a sediment retention.
   *
   * @param k_Elem1 Element index
   * @param deltaT Time step
   *
   * @return the routing coefficient
   */
  private double computeRoutingCoefficient(int k_Elem1, double deltaT) {
    // Retention times are dependant on that tables used for that element.
    int classNum = getBasin().getElement(k_Elem1).getTableKind().ordinal();

    ElementProperties props = getSettings().getProperties();

    double total_area = props.getTotalArea();
    double av_width = props.getAverageWidth();

    // s0f is total area divided by average width.
    double s0f = total_area / av_width;
    // Retention time is scaled by 3600. Example: retention 1, s0f 2, deltaT 3600 gives 3600 /
    // (7200 + 1800) = 0.4.
    double coeff_f = deltaT / (retentionTimes[classNum].doubleValue() * s0f * 3600.0 + 0.5 * deltaT);

    return coeff_f;
  }

  @Override
  public void print(PrintWriter pw) {
    super.print(pw);
    for (int i = 0; i < retentionTimes.length; i++) {
      pw.println("     Sediment Retention Time: " + retentionTimes[i].format(2));
    }
    pw.println("     " + "End Sediment Router: " + this.getType());
  }

  @Override
  public void readLines(List<ParameterLine> lines) {
    int numberLines = lines.size();
    ParameterValue pw = new ParameterValue();
    HecDoubleArray values = new HecDoubleArray(retentionTimes.length);
    int nRetention = 0;

    for (int i = 0; i < numberLines; i++) {

      ParameterLine line = lines.get(i);
      if (line.done) {
        continue;
      }

      if (line.key.equalsIgnoreCase("SedimentRetentionTime")) {
        line.done = true;
        // Parsed with unit index 2. Values fill the array in file order.
        pw.setValue(line.value, 2);
        values.set(nRetention++, pw.getValue());
      } else if (line.key.equalsIgnoreCase("EndSedimentRouter")) {
        line.done = true;
        break;
      }
    }

    // Applied even when no retention line was read.
    setRetentionTimes(values);
  }

  public synchronized ParameterValue getRetentionTime(int index) {
    // Returns a copy, or null when index is out of range.
    return (index >= 0 && index <= retentionTimes.length - 1) ? new ParameterValue(retentionTimes[index]) : null;
  }

  public synchronized int setRetentionTime(int index, String value) {
    int retval = 0;

    if (retentionTimes[index].toString().compareToIgnoreCase(value) == 0) {
      return retval;
    }

    int unitsIndex = DataStore.getInstance().getUnitSystem();
    retval = retentionTimes[index].setValue(value, unitsIndex);

    notifyRetentionTimeChanged(index);
    return retval;
  }

  public synchronized int setRetentionTimes(HecDoubleArray values) {
    int retval = 0;

    // Only the first n entries are compared and set. Entries beyond the supplied values keep their
    // current settings.
    int n = Math.min(retentionTimes.length, values.numberElements());
    boolean noChange = true;
    for (int i = 0; i < n; i++) {
      if (!retentionTimes[i].getValue().equals(values.element(i))) {
        noChange = false;
        break;
      }
    }
    // Equal values, or no values at all, return 0 without marking the model modified.
    if (noChange) {
      return 0;
    }

    for (int i = 0; i < n; i++) {
      retval = retentionTimes[i].setValue(values.element(i));
      // Stops at the first failure. Entries set before it stay set, and listeners are still
      // notified.
      if (retval != 0) {
        break;
      }
    }

    notifyRetentionTimesChanged();
    return retval;
  }

  private void notifyRetentionTimeChanged(int index) {
    // Marks the whole basin model modified rather than a flag on this router.
    settings.getBasinModel().markModified();
    List<RouterListener> listeners = getListeners();
    listeners.stream().filter(SedimentRouterListener.class::isInstance).map(SedimentRouterListener.class::cast)
        .forEach(listener -> listener.onRetentionTimeChanged(index, new ParameterValue(retentionTimes[index])));
  }

  private void notifyRetentionTimesChanged() {
    settings.getBasinModel().markModified();
    List<RouterListener> listeners = getListeners();
    ParameterValue[] params = new ParameterValue[retentionTimes.length];
    // Copies references only, so listeners receive the router's live ParameterValue objects.
    System.arraycopy(retentionTimes, 0, params, 0, params.length);
    listeners.stream().filter(SedimentRouterListener.class::isInstance).map(SedimentRouterListener.class::cast)
        .forEach(listener -> listener.onRetentionTimesChanged(params));
  }
}
