/*
 * Routes a subbasin's groundwater layer through a chain of linear reservoirs to produce baseflow.
 * Four parameters, copied from the layer-1 or layer-2 templates, hold the reservoir count, the
 * routing coefficient and the initial state, which is given either as a baseflow or as a
 * flow-to-area ratio depending on sourceMode. A run calls allocate, then initialize, then route
 * for each step. residualOutflow carries each reservoir's outflow from one step to the next, and
 * its last entry is the layer's outflow. readRecords fills the parameters from basin-file records,
 * writeBlock and parseRecords write and read the residual outflows for a warm start, and parameter
 * changes are forwarded to the parent.
 */
package hms.model.basin.baseflow;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.TriState;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.UncertaintyParameter;
import hms.model.basin.ArrayProperty;
import hms.model.basin.ParameterMap;
import hms.model.basin.Subbasin;
import hms.model.data.DataPaths;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class GroundwaterLayer extends TransformComponent
{
  /**
   * Layer-1 templates, which the constructor copies when its index is 1; the second argument
   * matches the layer. Baseflow ranges from 0 to 100000, the ratio from 0 to 500 and the
   * coefficient from 0.009 to 10000 hours.
   */
  private static final UncertaintyParameter gw1InitialBaseflow = new UncertaintyParameter(
      GroundwaterParameter.GW1_INITIAL_BASEFLOW, 1,
      new ParameterValue(0.0, 100000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

  private static final UncertaintyParameter gw1InitialFlowRatio = new UncertaintyParameter(
      GroundwaterParameter.GW1_INITIAL_FLOW_RATIO, 1,
      new ParameterValue(0.0, 500.0, 4, UnitDimension.VOLUME_PER_AREA, "M3/S /KM2", "CFS/MI2"));

  private static final UncertaintyParameter gw1RouteCoefficient = new UncertaintyParameter(
      GroundwaterParameter.GW1_ROUTE_COEFFICIENT, 1,
      new ParameterValue(0.009, 10000.0, 4, UnitDimension.NON_DIMENSIONAL, "HR", "HR"));

  /**
   * The reservoir count is a whole number from 1 to 100 with precision 0, and allocate uses it to
   * size residualOutflow.
   */
  private static final UncertaintyParameter gw1NumberReservoirs = new UncertaintyParameter(
      GroundwaterParameter.GW1_NUMBER_RESERVOIRS,
      1,
      new ParameterValue(1.0, 100.0, 0, UnitDimension.NON_DIMENSIONAL, "", ""),
      true);

  /**
   * Layer-2 templates differ from layer 1's only in their parameter types and layer number; every
   * constructor index other than 1 uses them.
   */
  private static final UncertaintyParameter gw2InitialBaseflow = new UncertaintyParameter(
      GroundwaterParameter.GW2_INITIAL_BASEFLOW, 2,
      new ParameterValue(0.0, 100000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

  private static final UncertaintyParameter gw2InitialFlowRatio = new UncertaintyParameter(
      GroundwaterParameter.GW2_INITIAL_FLOW_RATIO, 2,
      new ParameterValue(0.0, 500.0, 4, UnitDimension.VOLUME_PER_AREA, "M3/S /KM2", "CFS/MI2"));

  private static final UncertaintyParameter gw2RouteCoefficient = new UncertaintyParameter(
      GroundwaterParameter.GW2_ROUTE_COEFFICIENT, 2,
      new ParameterValue(0.009, 10000.0, 4, UnitDimension.NON_DIMENSIONAL, "HR", "HR"));

  private static final UncertaintyParameter gw2NumberReservoirs = new UncertaintyParameter(
      GroundwaterParameter.GW2_NUMBER_RESERVOIRS,
      2,
      new ParameterValue(1.0, 100.0, 0, UnitDimension.NON_DIMENSIONAL, "", ""),
      true);

  /**
   * Holds all eight templates, layer 1 first; the static block below fills it once.
   */
  private static List<Parameter<?>> parameterList = new ArrayList<Parameter<?>>();

  static {
    parameterList.add(gw1InitialBaseflow);
    parameterList.add(gw1InitialFlowRatio);
    parameterList.add(gw1RouteCoefficient);
    parameterList.add(gw1NumberReservoirs);
    parameterList.add(gw2InitialBaseflow);
    parameterList.add(gw2InitialFlowRatio);
    parameterList.add(gw2RouteCoefficient);
    parameterList.add(gw2NumberReservoirs);
  }

  public GroundwaterLayer(Subbasin subbasin, int index)
  {
    super.setSubbasin(subbasin);

    // Initialize other fields
    int dur = subbasin.getTimeStep();
    // Index 1 takes the layer-1 templates and any other index takes the layer-2 ones. Each copy
    // gets the subbasin's time step as its second argument, the same value that setStepIndex later
    // passes to setPrecision.
    if (index == 1) {
      this.initialBaseflowParam = new UncertaintyParameter(gw1InitialBaseflow, dur);
      this.initialFlowRatioParam = new UncertaintyParameter(gw1InitialFlowRatio, dur);
      this.numberReservoirsParam = new UncertaintyParameter(gw1NumberReservoirs, dur);
      this.routeCoefficientParam = new UncertaintyParameter(gw1RouteCoefficient, dur);
    } else {
      this.initialBaseflowParam = new UncertaintyParameter(gw2InitialBaseflow, dur);
      this.initialFlowRatioParam = new UncertaintyParameter(gw2InitialFlowRatio, dur);
      this.numberReservoirsParam = new UncertaintyParameter(gw2NumberReservoirs, dur);
      this.routeCoefficientParam = new UncertaintyParameter(gw2RouteCoefficient, dur);
    }

    // The four parameters must exist before this call, because the override below passes the index
    // on to each of them.
    setLayerIndex(index);

    // A new layer starts in baseflow mode with no residual or saved outflows; allocate and
    // parseRecords fill those later.
    sourceMode = TriState.NO;
    residualOutflow = null;
    savedSteps = 0;
    savedOutflow = null;
  }

  @Override
  public void reset() {
    // Drops the routing and warm-start arrays, so allocate must run again before initialize or
    // route.
    residualOutflow = null;
    savedOutflow = null;
  }

  protected synchronized UncertaintyParameter getInitialBaseflowParam()
  {
    return initialBaseflowParam;
  }

  protected synchronized UncertaintyParameter getInitialFlowRatioParam()
  {
    return initialFlowRatioParam;
  }

  private synchronized UncertaintyParameter getNumberReservoirsParam()
  {
    return numberReservoirsParam;
  }

  private synchronized UncertaintyParameter getRouteCoefficientParam()
  {
    return routeCoefficientParam;
  }

  @Override
  public void setLayerIndex(int index) {
    super.setLayerIndex(index);
    getInitialBaseflowParam().setLayerIndex(index);
    getInitialFlowRatioParam().setLayerIndex(index);
    getNumberReservoirsParam().setLayerIndex(index);
    getRouteCoefficientParam().setLayerIndex(index);
  }

  public synchronized int setNumberReservoirs(HecDouble v)
  {
    return updateParameter(getNumberReservoirsParam(), v);
  }

  public synchronized int setRouteCoefficient(HecDouble v)
  {
    return updateParameter(getRouteCoefficientParam(), v);
  }

  public synchronized int setInitialBaseflow(HecDouble v)
  {
    // Setting the baseflow switches to baseflow mode, and setting the ratio below switches to
    // ratio mode. The last one set is the one that validate, initialize and writeDetails use.
    int retval = updateParameter(getInitialBaseflowParam(), v);
    setSourceMode(TriState.NO);
    return retval;
  }

  public synchronized int setInitialFlowRatio(HecDouble v)
  {
    int retval = updateParameter(getInitialFlowRatioParam(), v);
    setSourceMode(TriState.YES);
    return retval;
  }

  public synchronized void setSourceMode(TriState t)
  {
    // Returning early skips the parent refresh when the mode does not change, so repeated sets of
    // the same kind cause no refresh.
    if (sourceMode == t) {
      return;    // current source already set, so can simply return
    }
    sourceMode = t;
    getParent().refreshParameters();
  }

  @Override
  public synchronized void setStepIndex(int dur)
  {
    numberReservoirsParam.setPrecision(dur);
    routeCoefficientParam.setPrecision(dur);
    initialBaseflowParam.setPrecision(dur);
    initialFlowRatioParam.setPrecision(dur);
  }

  public synchronized ParameterValue getNumberReservoirsValue()
  {
    return new ParameterValue(getNumberReservoirsParam().getValue());
  }

  public synchronized ParameterValue getRouteCoefficientValue()
  {
    return new ParameterValue(getRouteCoefficientParam().getValue());
  }

  public synchronized TriState getSourceMode()
  {
    return sourceMode;
  }

  public synchronized ParameterValue getInitialBaseflowValue()
  {
    return new ParameterValue(getInitialBaseflowParam().getValue());
  }

  public synchronized ParameterValue getInitialFlowRatioValue()
  {
    return new ParameterValue(getInitialFlowRatioParam().getValue());
  }

  @Override
  public LayerType getType()
  {
    return LayerType.SMA_GW_RESERVOIR;
  }

  @Override
  public int validate()
  {
    // Counts errors instead of stopping at the first one. Each failing parameter adds one and
    // reports a message built from the layer index and the subbasin name. An invalid value gets
    // one message and an out-of-bounds value another, never both.
    int retval = 0;

    Object[] argList = new Object[2];
    argList[0] = Integer.toString(getLayerIndex());
    argList[1] = getSubbasin().getName();

    ParameterValue pv;

    // Is number of reservoirs valid?
    pv = getNumberReservoirsParam().getValue();
    if (!pv.isValid()) {
      getParent().report(41900, argList, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      retval++;
    } else if (pv.checkBounds() != 0) {
      getParent().report(41901, argList, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      retval++;
    }

    // Is route coefficient valid?
    pv = getRouteCoefficientParam().getValue();
    if (!pv.isValid()) {
      getParent().report(41902, argList, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      retval++;
    } else if (pv.checkBounds() != 0) {
      getParent().report(41903, argList, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      retval++;
    }

    // Is initial baseflow valid?
    if (getSourceMode().matches(TriState.YES)) {
      pv = getInitialFlowRatioParam().getValue();
      if (!pv.isValid()) {
        getParent().report(41905, argList, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        retval++;
      } else if (pv.checkBounds() != 0) {
        getParent().report(41906, argList, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        retval++;
      }
    } else if (getSourceMode().matches(TriState.NO)) {
      pv = getInitialBaseflowParam().getValue();
      if (!pv.isValid()) {
        getParent().report(41907, argList, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        retval++;
      } else if (pv.checkBounds() != 0) {
        getParent().report(41908, argList, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        retval++;
      }
    } else if (getSourceMode().matches(TriState.UNSET)) {
      // With UNSET neither initial value is chosen, and that alone counts as one error.
      getParent().report(41909, argList, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      retval++;
    }

    return retval;
  }

  @Override
  public void allocate()
  {
    // One slot per reservoir. The count is read at this moment, so a later change to it needs
    // allocate again before initialize and route.
    residualOutflow = new double[getNumberReservoirsParam().getValue().intValue()];
  }

  @Override
  public void initialize(boolean warmState)
  {
    int n = getNumberReservoirsParam().getValue().intValue();
    // A warm start reuses the outflows saved by parseRecords only when their count equals the
    // current reservoir count. A warm start with a different count starts every reservoir at zero.
    if (warmState && savedSteps == n) {
      for (int i = 0; i < savedSteps; i++)
        residualOutflow[i] = savedOutflow[i];
    } else if (!warmState) {
      // A cold start gives each reservoir the same outflow. In ratio mode it is the ratio times
      // the area, so 0.5 with an area of 100 gives 50 each; in baseflow mode it is the baseflow
      // itself; an unset mode gives 0.
      for (int i = 0; i < n; i++) {
        if (getSourceMode().matches(TriState.YES))
          residualOutflow[i] = getInitialFlowRatioParam().getValue().getHecDouble().value() * getSubbasin().getArea()
              .getHecDouble().value();
        else if (getSourceMode().matches(TriState.NO))
          residualOutflow[i] = getInitialBaseflowParam().getValue().getHecDouble().value();
        else
          residualOutflow[i] = 0.0;
      }
    } else
      for (int i = 0; i < n; i++)
        residualOutflow[i] = 0.0;
  }

  protected double lastOutflow()
  {
    // The last reservoir ends the chain, so its outflow is the layer's outflow.
    int n = getNumberReservoirsParam().getValue().intValue();
    return residualOutflow[n - 1];
  }

  @Override
  protected void route(double inflow, double[] outflow, int simDur)
  {
    // simDur is in minutes, so 60 gives 1 hour here.
    double dtHours = simDur / 60.0;

    // route the water through reservoirs

    double k = getRouteCoefficientParam().getValue().doubleValue();

    boolean isZeroBaseflow = false;
    if (getSourceMode().matches(TriState.YES)) {
      if (getInitialFlowRatioValue().isValid() && getInitialFlowRatioValue().isEqualTo(0.0)) {
        isZeroBaseflow = true;
      }
    } else {
      if (getInitialBaseflowValue().isValid() && getInitialBaseflowValue().isEqualTo(0.0)) {
        isZeroBaseflow = true;
      }
    }

    // When the initial value is exactly zero or water flows in, a coefficient below half the step
    // is raised to half the step and a note reports it. For a 1-hour step, a k of 0.2 becomes 0.5.
    // At that minimum 2k equals the step, so c1 and c4 are zero instead of negative.
    if ((isZeroBaseflow || inflow > 0.0) && k < 0.5 * dtHours) {
      k = 0.5 * dtHours;
      Object[] argList = new Object[2];
      NumberFormat nf = DataPaths.getNumberFormat();
      nf.setMaximumFractionDigits(4);
      argList[0] = nf.format(k);
      argList[1] = getSubbasin().getName();
      ErrorProcessor.notifyError(41904, argList, ErrorLevel.NOTE,
          ErrorDestination.DISPLAYLIST);
    }

    // convert k, dt to seconds.
    k = k * 3600.0;
    // k and the step are now both in seconds, the units the coefficients below are formed in.
    dtHours = dtHours * 3600.0;

    // With k and the step both at 3600 s, c1, c2, c3 and c4 all come to 1/3 and c0 to 2/10800. c2
    // and c3 weight a reservoir's old and new inflow, and c4 weights its own old outflow.
    double c0 = 2.0 / (2.0 * k + dtHours), // inflow constant
    c1 = (2.0 * k - dtHours) / (2.0 * k + dtHours), // outflow at previous time constant
    c2 = (dtHours / k) / (2.0 + dtHours / k), // inflow at previous time constant
    c3 = c2, // inflow at current time constant
    c4 = (2.0 - dtHours / k) / (2.0 + dtHours / k); // outflow at previous time constant

    // Initialize
    double lastOutflow, currOutflow = residualOutflow[0];
    // The first reservoir's new outflow is c0 times the step's inflow plus c1 times its old
    // outflow. Its old outflow is kept in prevOutflow as the next reservoir's previous inflow.
    double prevOutflow = currOutflow;
    currOutflow = c0 * inflow + c1 * currOutflow;
    residualOutflow[0] = currOutflow;
    // Route through reservoir(s); each reservoir's inflow is the previous reservoir's outflow
    int n = getNumberReservoirsParam().getValue().intValue();
    // Each later reservoir takes the old outflow of the one before it as its previous inflow and
    // that reservoir's new outflow as its current inflow. Its own old value is read before it is
    // overwritten. With all coefficients at 1/3, an upstream outflow going from 3 to 5 and an own
    // old outflow of 6, the new outflow is (3+5+6)/3, about 4.67.
    for (int i = 1; i < n; i++) {
      lastOutflow = currOutflow;
      inflow = prevOutflow;
      prevOutflow = residualOutflow[i];
      currOutflow = c2 * inflow + c3 * lastOutflow + c4 * prevOutflow;
      residualOutflow[i] = currOutflow;
    }
    // Only the last reservoir's new outflow is returned, in outflow[0].
    outflow[0] = currOutflow;
  }

  @Override
  public synchronized void writeDetails(PrintWriter writer)
  {
    // Writes the count and the coefficient, then only the initial value of the current mode;
    // nothing initial is written when the mode is unset.
    getNumberReservoirsParam().printTo(writer);
    getRouteCoefficientParam().printTo(writer);

    if (getSourceMode().matches(TriState.YES))
      getInitialFlowRatioParam().printTo(writer);
    else if (getSourceMode().matches(TriState.NO))
      getInitialBaseflowParam().printTo(writer);
  }

  @JsonIgnore
  @Override
  public List<UncertaintyParameter> getInputs()
  {
		// Lists the same parameters as writeDetails, in the same order, and returns them as an
		// unmodifiable copy.
		List<UncertaintyParameter> plist = new ArrayList<>();
		plist.add(numberReservoirsParam);
		plist.add(routeCoefficientParam);
		TriState srcMode = getSourceMode();
		if (srcMode == TriState.YES){
			plist.add(initialFlowRatioParam);
		}
		else if (srcMode == TriState.NO){
			plist.add(initialBaseflowParam);
		}

		return List.copyOf(plist);
  }

  @Override
  public synchronized void copyFrom(TransformComponent srcGwTransform)
  {
    super.copyFrom(srcGwTransform);
    // Only another reservoir layer is copied; for other types only the superclass part is taken.
    // The initial value goes through the setters, so the mode follows the source: ratio for YES,
    // otherwise baseflow, which turns an unset source into baseflow mode.
    if (srcGwTransform.getType().equals(LayerType.SMA_GW_RESERVOIR)) {
      GroundwaterLayer t = (GroundwaterLayer) srcGwTransform;
      setNumberReservoirs(t.getNumberReservoirsValue().toHecDouble());
      setRouteCoefficient(t.getRouteCoefficientValue().toHecDouble());

      if (t.getSourceMode().matches(TriState.YES)) {
        setInitialFlowRatio(t.getInitialFlowRatioValue().toHecDouble());
      } else {
        setInitialBaseflow(t.getInitialBaseflowValue().toHecDouble());
      }
    }
  }

  @Override
  public void readRecords(List<ParameterLine> records, int curLayer)
  {
    ParameterValue pv;
    pv = new ParameterValue();
    int n = records.size();
    ParameterLine pc;
    pc = null;
    // Records apply only between a layer marker naming curLayer and the next marker or the end
    // record. The number starts at -1, so records before any marker are skipped.
    int layerNumber = -1;
    for (int i = 0; i < n; i++) {
      pc = records.get(i);
      if (pc.done)
        continue;
      // This check uses the layer number set by earlier records, because the marker is read only
      // below. A record marked done here is skipped by the checks below and by the readers of
      // other layers.
      if (layerNumber == curLayer) {
        switch (GroundwaterParameter.fromNoBlanksName(pc.key)) {
          case GW1_NUMBER_RESERVOIRS:
          case GW2_NUMBER_RESERVOIRS:
            setNumberReservoirs(UncertaintyParameter.parseHecDouble(pc.value));
            pc.done = true;
            break;
          case GW1_ROUTE_COEFFICIENT:
          case GW2_ROUTE_COEFFICIENT:
            setRouteCoefficient(UncertaintyParameter.parseHecDouble(pc.value));
            pc.done = true;
            break;
          case GW1_INITIAL_BASEFLOW:
          case GW2_INITIAL_BASEFLOW:
            setInitialBaseflow(UncertaintyParameter.parseHecDouble(pc.value));
            pc.done = true;
            break;
          case GW1_INITIAL_FLOW_RATIO:
          case GW2_INITIAL_FLOW_RATIO:
            setInitialFlowRatio(UncertaintyParameter.parseHecDouble(pc.value));
            pc.done = true;
            break;

        }
      }
      if (pc.done)
        continue;
      // A layer marker sets the layer number for the records that follow it. The other keys are
      // alternative names compared without regard to case; their values are read with precision 2
      // into one shared ParameterValue and applied through the same setters, which also set the
      // mode.
      if (pc.key.compareToIgnoreCase("smagroundwaterlayer") == 0) {
        layerNumber = Integer.parseInt(pc.value);
      } else if (pc.key.equalsIgnoreCase("groundwaterstoragecoefficient")
          || pc.key.equalsIgnoreCase("groundwaterroutingcoefficient")) {
        if (layerNumber == curLayer) {
          pv.setFromString(pc.value, 2);
          setRouteCoefficient(pv.toHecDouble());
          pc.done = true;
        }
      } else if (pc.key.equalsIgnoreCase("flow/arearatio")
          || pc.key.equalsIgnoreCase("InitialFlow/AreaRatio")) {
        if (layerNumber == curLayer) {
          pv.setFromString(pc.value, 2);
          setInitialFlowRatio(pv.toHecDouble());
          pc.done = true;
        }
      } else if (pc.key.compareToIgnoreCase("initialflow") == 0
          || pc.key.compareToIgnoreCase("initialbaseflow") == 0) {
        if (layerNumber == curLayer) {
          pv.setFromString(pc.value, 2);
          setInitialBaseflow(pv.toHecDouble());
          pc.done = true;
        }
      } else if (pc.key.equalsIgnoreCase("NumberGroundwaterReservoirs")) {
        if (layerNumber == curLayer) {
          pv.setFromString(pc.value, 2);
          setNumberReservoirs(pv.toHecDouble());
          pc.done = true;
        }
      } else if (pc.key.compareToIgnoreCase("end") == 0) {
        // An end record stops the scan, even if records of the current layer follow it.
        break;
      }
    }
  }

  public void saveTo(ParameterMap container) {
    // Stores the current per-reservoir outflows under "ResidualOutflow"; loadFrom keeps the
    // current array when that key is absent.
    ArrayProperty array = new ArrayProperty("ResidualOutflow");
    array.setValues(residualOutflow);
    container.add(array);
  }

  public void loadFrom(ParameterMap container) {
    ArrayProperty array = (ArrayProperty)container.get("ResidualOutflow");
    if (array != null) {
      residualOutflow = array.getValues();
    }
  }

  @Override
   public int writeBlock(PrintWriter writer)
  {
    /*
     * Groundwater Transform:
     *   Number Steps: ?
     *   Residual Outflow: ?
     * End Groundwater Transform
     */
    writer.println("    Groundwater Transform:");
    // Writes one residual outflow line per reservoir in chain order, so parseRecords fills
    // savedOutflow in the same order; the array must already be allocated.
    int n = getNumberReservoirsParam().getValue().intValue();
    writer.println("      Number Steps: " + n);
    for (int i = 0; i < n; i++)
      writer.println("      Residual Outflow: " + residualOutflow[i]);
    writer.println("    End Groundwater Transform:");

    return 0;
  }

  @Override
   public int parseRecords(List<ParameterLine> pclist)
  {
    /*
     * Groundwater Transform:
     *   Number Steps: ?
     *   Residual Outflow: ?
     * End Groundwater Transform
     */
    int n = pclist.size();
    ParameterLine pc;
    int index = 0;

    for (int i = 0; i < n; i++) {
      pc = pclist.get(i);
      if (pc.done)
        continue;
      // A NumberSteps record starts a new saved array, while a count of 0 or less leaves
      // savedOutflow as it was. Residual outflows beyond the count stay unmarked for other
      // readers.
      if (pc.key.compareToIgnoreCase("NumberSteps") == 0) {
        pc.done = true;
        this.savedSteps = Integer.parseInt(pc.value);
        if (savedSteps > 0) {
          savedOutflow = new double[savedSteps];
          index = 0;
        }
      } else if (pc.key.compareToIgnoreCase("ResidualOutflow") == 0) {
        if (index < savedSteps) {
          pc.done = true;
          savedOutflow[index++] = Double.parseDouble(pc.value);
        }
      } else if (pc.key.compareToIgnoreCase("EndGroundwaterTransform") == 0) {
        // The end record is consumed and stops the scan.
        pc.done = true;
        return 0;
      }
    }
    return 0;
  }

  /**
   * @return the number of reservoirs the layer routes through
   */
  @Override
  public int getCount()
  {
    return getNumberReservoirsValue().intValue();
  }

  /**
   * The layer routes whenever its transform routes it, so it keeps no flag of its own.
   */
  @Override
  public void setEnabled(boolean state)
  {
  }

  // ------------------------- Model Parameter Methods -- Start --------------------------//

  @Override
  protected void notifyParameterChanged(Parameter<?> param)
  {
    // The parent is told of every change first, then gets the callback for the parameter's kind
    // with this layer's index. The parameter must carry a GroundwaterParameter type, as the cast
    // requires.
    getParent().notifyParameterChanged(param);

    int layerNumber = getLayerIndex();
    GroundwaterParameter type = (GroundwaterParameter)param.getParameterType();
    switch (type) {
      case GW1_NUMBER_RESERVOIRS:
      case GW2_NUMBER_RESERVOIRS:
        getParent().numberReservoirsChanged(layerNumber);
        break;
      case GW1_ROUTE_COEFFICIENT:
      case GW2_ROUTE_COEFFICIENT:
        getParent().routeCoefficientChanged(layerNumber);
        break;
      case GW1_INITIAL_BASEFLOW:
      case GW2_INITIAL_BASEFLOW:
        getParent().initialBaseflowChanged(layerNumber);
        break;
      case GW1_INITIAL_FLOW_RATIO:
      case GW2_INITIAL_FLOW_RATIO:
        getParent().initialFlowRatioChanged(layerNumber);
        break;
    }
  }

  @Override
  public int setParameterValue(Parameter<?> param, HecDouble v)
  {
    // Keeps the superclass result and adds one for each value applied here. A type that belongs to
    // the other layer is ignored, so a layer-2 type sent to layer 1 changes nothing.
    int retval = super.setParameterValue(param, v);
    if (param.getParameterType() instanceof GroundwaterParameter) {
      GroundwaterParameter type = (GroundwaterParameter) param.getParameterType();
      int curLayer = getLayerIndex();
      switch (type) {
        case GW1_NUMBER_RESERVOIRS:
          if (curLayer == 1) {
            setNumberReservoirs(v);
            retval++;
          }
          break;
        case GW2_NUMBER_RESERVOIRS:
          if (curLayer == 2) {
            setNumberReservoirs(v);
            retval++;
          }
          break;
        case GW1_ROUTE_COEFFICIENT:
          if (curLayer == 1) {
            setRouteCoefficient(v);
            retval++;
          }
          break;
        case GW2_ROUTE_COEFFICIENT:
          if (curLayer == 2) {
            setRouteCoefficient(v);
            retval++;
          }
          break;
        case GW1_INITIAL_BASEFLOW:
          if (curLayer == 1) {
            setInitialBaseflow(v);
            retval++;
          }
          break;
        case GW2_INITIAL_BASEFLOW:
          if (curLayer == 2) {
            setInitialBaseflow(v);
            retval++;
          }
          break;
        // In baseflow mode a ratio is stored as ratio times area, so 0.2 with an area of 50 gives
        // a baseflow of 10 and the mode stays baseflow; in ratio mode the ratio is stored as
        // given.
        case GW1_INITIAL_FLOW_RATIO:
          if (curLayer == 1) {
            if (getSourceMode().matches(TriState.YES)) {
              setInitialFlowRatio(v);
            } else {
              HecDouble dq = new HecDouble();
              double area = getSubbasin().getArea().doubleValue();
              dq.set(v.value() * area, 2);
              setInitialBaseflow(dq);
            }
            retval++;
          }
          break;
        case GW2_INITIAL_FLOW_RATIO:
          if (curLayer == 2) {
            if (getSourceMode().matches(TriState.YES)) {
              setInitialFlowRatio(v);
            } else {
              HecDouble dq = new HecDouble();
              double area = getSubbasin().getArea().doubleValue();
              dq.set(v.value() * area, 2);
              setInitialBaseflow(dq);
            }
            retval++;
          }
          break;
        // Any other GroundwaterParameter throws, while other parameter types are left to the
        // superclass.
        default:
          throw new IllegalArgumentException("parameter type = " + type);
      }
    }
    return retval;
  }

  @Override
  public ParameterValue getParameterValue(Parameter<?> param)
  {
    // Starts from an empty value, which is returned when the type belongs to the other layer or is
    // not a GroundwaterParameter.
    ParameterValue retval;
    retval = new ParameterValue();
    if (param.getParameterType() instanceof GroundwaterParameter) {
      GroundwaterParameter type = (GroundwaterParameter) param.getParameterType();
      int curLayer = getLayerIndex();
      switch (type) {
        case GW1_NUMBER_RESERVOIRS:
          if (curLayer == 1)
            retval = getNumberReservoirsValue();
          break;
        case GW2_NUMBER_RESERVOIRS:
          if (curLayer == 2)
            retval = getNumberReservoirsValue();
          break;
        case GW1_ROUTE_COEFFICIENT:
          if (curLayer == 1)
            retval = getRouteCoefficientValue();
          break;
        case GW2_ROUTE_COEFFICIENT:
          if (curLayer == 2)
            retval = getRouteCoefficientValue();
          break;
        case GW1_INITIAL_BASEFLOW:
          if (curLayer == 1)
            retval = getInitialBaseflowValue();
          break;
        case GW2_INITIAL_BASEFLOW:
          if (curLayer == 2)
            retval = getInitialBaseflowValue();
          break;
        // In baseflow mode the ratio is derived as baseflow over area, so 10 over 50 gives 0.2,
        // set at precision 2 on the value fetched for the ratio parameter.
        case GW1_INITIAL_FLOW_RATIO:
          if (curLayer == 1) {
            if (getSourceMode().matches(TriState.YES)) {
              retval = getInitialFlowRatioValue();
            } else {
              retval = getInitialFlowRatioValue();
              double baseflow = getInitialBaseflowValue().doubleValue();
              double ratio = baseflow / getSubbasin().getArea().doubleValue();
              retval.setValue(ratio, 2);
            }
          }
          break;
        case GW2_INITIAL_FLOW_RATIO:
          if (curLayer == 2) {
            if (getSourceMode().matches(TriState.YES)) {
              retval = getInitialFlowRatioValue();
            } else {
              retval = getInitialFlowRatioValue();
              double baseflow = getInitialBaseflowValue().doubleValue();
              double ratio = baseflow / getSubbasin().getArea().doubleValue();
              retval.setValue(ratio, 2);
            }
          }
          break;
        default:
          throw new IllegalArgumentException("parameter type = " + type);
      }
    }
    return retval;
  }

  @Override
  public ParameterOwner findOwner(UncertaintyParameter param)
  {
    // Claims every GroundwaterParameter regardless of layer; the layer checks happen in the value
    // methods.
    GroundwaterLayer retval = null;
    if (param.getParameterType() instanceof GroundwaterParameter) {
      retval = this;
    }
    return retval;
  }

  @Override
  public List<UncertaintyParameter> getEditableParameters()
  {
    // Adds the count and the coefficient to the superclass's list, then the initial parameter of
    // the current mode, the same choice writeDetails makes.
    List<UncertaintyParameter> list = super.getEditableParameters();
    list.add(getNumberReservoirsParam());
    list.add(getRouteCoefficientParam());

    if (getSourceMode().matches(TriState.YES)) {
      list.add(getInitialFlowRatioParam());
    } else if (getSourceMode().matches(TriState.NO)) {
      list.add(getInitialBaseflowParam());
    }
    return list;
  }

  @Override
  public List<UncertaintyParameter> getFixedParameters()
  {
    List<UncertaintyParameter> list = super.getEditableParameters();
    list.add(getNumberReservoirsParam());
    list.add(getRouteCoefficientParam());
    list.add(getInitialFlowRatioParam());
    return list;
  }

  @Override
  public List<Parameter<?>> getAllParameters()
  {
    List<Parameter<?>> list = super.getAllParameters();
    list.add(getNumberReservoirsParam());
    list.add(getRouteCoefficientParam());

    if (getSourceMode().matches(TriState.YES)) {
      list.add(getInitialFlowRatioParam());
    } else if (getSourceMode().matches(TriState.NO)) {
      list.add(getInitialBaseflowParam());
    }
    return list;

  }

  @Override
  public List<UncertaintyParameter> getEnabledParameters()
  {
    List<UncertaintyParameter> list = super.getEnabledParameters();
    list.add(getNumberReservoirsParam());
    list.add(getRouteCoefficientParam());

    if (getSourceMode().matches(TriState.YES)) {
      list.add(getInitialFlowRatioParam());
    } else if (getSourceMode().matches(TriState.NO)) {
      list.add(getInitialBaseflowParam());
    }
    return list;
  }

  // ------------------------- Model Parameter Methods -- End --------------------------//

  private UncertaintyParameter numberReservoirsParam;

  private UncertaintyParameter routeCoefficientParam;

  private UncertaintyParameter initialBaseflowParam;

  private UncertaintyParameter initialFlowRatioParam;

  /**
   * YES means the initial state is the flow-to-area ratio, NO means it is the baseflow itself, and
   * UNSET means neither.
   */
  private TriState sourceMode;

  /**
   * Outflow of each reservoir at the end of the last routed step, with index 0 upstream; route
   * reads it and overwrites it in place.
   */
  private double[] residualOutflow;

  /**
   * Outflows read by parseRecords, and their count below, which initialize uses on a warm start.
   */
  private double[] savedOutflow;
  private int savedSteps;
}
