/*
 * Computes subbasin baseflow by routing percolation from the loss method through a list of
 * groundwater layers. Each layer is a TransformComponent held in a Vector and addressed by a
 * 1-based index. On each step, routeBaseflow asks computeLayerFlow for each layer's inflow. That
 * method takes a kinematic-wave or generic path and turns a loss-series value into a flow using
 * basin area and pervious fraction. Layer outflows are summed into baseflow and added to direct
 * runoff to give discharge. Layers are created on demand while records are read, kept equal in
 * count to another instance by copyStateFrom, and saved through property nodes and text records.
 * Changes mark the subbasin modified and reach ProcessListener listeners through a copy of the
 * listener list.
 */
package hms.model.basin.baseflow;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.TriState;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.ParameterMap;
import hms.model.basin.PropertyContainer;
import hms.model.basin.Subbasin;
import app.model.basin.loss.LossRateMethod;
import app.model.basin.loss.DeficitConstantMethod;
import app.model.basin.loss.GriddedDeficitConstantMethod;
import app.model.basin.loss.GriddedSoilMoistureAccount;
import app.model.basin.loss.LossMethod;
import app.model.basin.loss.LayeredGreenAmptMethod;
import app.model.basin.loss.SoilMoistureAccount;
import hms.model.basin.transform.KinematicParameters;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.ManagedTimeSeries;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

@Deprecated(forRemoval = true)
public class SmaGroundwaterTransform extends Baseflow {

    private static final Logger logger = Logger.getLogger(SmaGroundwaterTransform.class.getName());
    /**
     * List of layers available.
     */
    private Vector<TransformComponent> layers;

    /**
     * @param subbasin the subbasin whose baseflow this computes; it starts with no layers
     */
    public SmaGroundwaterTransform(Subbasin subbasin) {
        super(subbasin);
        // Starts empty; layers are added by getOrCreateLayer as records or copies call for them.
        layers = new Vector<>();
    }

    @Override
    public void reset() {
        // Empties the list directly; no listener notification and no per-layer clear happen here,
        // unlike removeLayer.
        layers.clear();
    }

    /**
     * Gets the list of current layers.
     *
     * @return List of current layers
     */
    private List<TransformComponent> getLayers() {
        // Returns the live Vector, not a copy; the callers in this class only iterate it.
        return this.layers;
    }

    /**
     * Gets the layer at the given index, creating a groundwater reservoir layer when it does not exist yet.
     *
     * @param index Index of layer (based on 1 index)
     * @return Groundwater component at the given layer.
     */
    public synchronized TransformComponent getOrCreateLayer(int index, LayerType lt) {
        // The index is 1-based, so index 1 maps to element 0, and any index up to the current size
        // returns the existing layer whatever lt is. The index must be at least 1, since 0 also
        // passes this test and get(-1) then throws.
        if ((index - 1) < layers.size()) {
            return layers.get(index - 1);
        }

        // Only the reservoir type builds a new layer; any other type yields null. The new layer is
        // appended, so its stored position equals the index passed only when that index is size +
        // 1, as in copyStateFrom.
        if (lt.equals(LayerType.SMA_GW_RESERVOIR)) {
            GroundwaterLayer newLayer = new GroundwaterLayer(subbasin, index);
            newLayer.setLayerIndex(index);
            newLayer.setOwner(this);
            layers.add(newLayer);
            // Listeners are told after the layer is in the list, because notifyCountChanged reads
            // getLayerCount.
            notifyCountChanged();
            return newLayer;
        }

        return null;
    }

    @Override
    public synchronized void setTimeStep(int newIndex) {
        // Pushes the new step index into each layer before the parent updates its own, under this
        // object's lock, so synchronized layer adds and removes cannot run during the loop.
        int count = layers.size();
        TransformComponent layer;
        for (int i = 0; i < count; i++) {
            layer = layers.elementAt(i);
            layer.setStepIndex(newIndex);
        }
        super.setTimeStep(newIndex);
    }

    public synchronized int getLayerCount() {
        return layers.size();
    }

    public synchronized TransformComponent getLayerAt(int index) {
        // Same 1-based mapping as getOrCreateLayer, but returns null instead of creating a layer
        // when the index exceeds the count.
        if ((index - 1) < layers.size()) {
            return layers.elementAt(index - 1);
        }

        return null;
    }

    public LayerType getLayerType() {
        TransformComponent transform;
        // The type comes from the first layer alone; an empty list reports UNSPECIFIED.
        if (layers.size() > 0) {
            transform = layers.elementAt(0);
            return transform.getType();
        } else {
            return LayerType.UNSPECIFIED;
        }
    }

    /**
     * gets an enumerated type representing the type of model this class represents
     *
     * @return the enumerated type BaseflowMethod.SMA_GROUNDWATER
     */
    @Override
    public BaseflowMethod getType() {
        return BaseflowMethod.SMA_GROUNDWATER;
    }

    public synchronized int removeLayer(int index) {
        // Returns -1 when the 1-based index is beyond the list, -2 when the removed slot held
        // null, and 0 after clearing the layer and notifying listeners. Later layers shift down
        // one position.
        if (index > layers.size()) {
            return -1;
        }

        TransformComponent layer = layers.remove(index - 1);
        if (layer == null) {
            return -2;
        }

        layer.clear();
        notifyCountChanged();

        return 0;
    }

    @Override
    public int getParameterCount() {
        int count = 0;
        int layerCount = getLayerCount();
        TransformComponent layer;

        // Counts validation problems. An empty layer list reports one error and counts as one;
        // otherwise each layer adds its own validate total, so layers returning 0 and 2 give 2.
        if (layerCount < 1) {
            report(41860, new Object[]{subbasin.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        for (int i = 0; i < layerCount; i++) {
            layer = layers.get(i);
            count += layer.validate();
        }

        return count;
    }

    @Override
    public void initialize() {
        super.initialize();

        Subbasin sb = getSubbasin();
        LossMethod lmd = sb.getLossMethod();

        // warn when the loss method is not one of the supported ones
        switch (lmd) {
            case DEFICIT_CONSTANT:
            case SOIL_MOISTURE_ACCOUNT:
            case GRIDDED_DEFICIT_CONSTANT:
            case GRIDDED_SOIL_MOISTURE_ACCOUNT:
            case LAYERED_GREEN_AMPT:
                break;
            default:
                ErrorProcessor.notifyError(41862, new Object[]{sb.getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        // initialize all child nodes.
        TransformComponent baseflow;
        Iterator<TransformComponent> iterator = layers.iterator();
        while (iterator.hasNext()) {
            baseflow = iterator.next();
            baseflow.initialize();
        }
    }

    /**
     * Applies a state change to the given parameter.
     *
     * @param input    Parameter to update
     * @param newState New state of parameter
     */
    @Override
    public void onParameterToggled(UncertaintyParameter input, boolean newState) {
        // Only the initial baseflow and initial flow ratio entries for the first two groundwater
        // layers set the dirty flag, to the new toggle state. Other groundwater parameters and
        // other parameter types leave it unchanged.
        if (input.getParameterType() instanceof GroundwaterParameter rp) {

            switch (rp) {
                case GW1_INITIAL_BASEFLOW:
                    setDirty(newState);
                    break;
                case GW1_INITIAL_FLOW_RATIO:
                    setDirty(newState);
                    break;
                case GW2_INITIAL_BASEFLOW:
                    setDirty(newState);
                    break;
                case GW2_INITIAL_FLOW_RATIO:
                    setDirty(newState);
                    break;
            }
        }
    }

    @Override
    public void setEnabled(boolean flag) {
        // Enabling is refused with a warning when the selected baseflow method is a different one;
        // in that case every layer is disabled.
        if (flag && (!getCurrentMethod().equals(getType()))) {
            Subbasin sb = getSubbasin();
            report(41863, new Object[]{getCurrentMethod().getName(), sb.getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            flag = false;
        }

        if (flag) {
            // Even when requested, layers are enabled only if this process already reports itself
            // enabled.
            flag = isEnabled();
        }

        int count = layers.size();
        TransformComponent layer;
        for (int i = 0; i < count; i++) {
            layer = layers.elementAt(i);
            layer.setEnabled(flag);
        }
    }

    @Override
    public double computeBaseflow(TimeStep timeStep) {
        // Sums each layer's most recent outflow, so the result reflects the last routing pass
        // rather than routing again. Every layer must be a GroundwaterLayer, or the cast throws.
        double total = 0;
        GroundwaterLayer layer;

        Iterator<TransformComponent> iterator = layers.iterator();
        while (iterator.hasNext()) {
            layer = (GroundwaterLayer) iterator.next();
            total += layer.lastOutflow();
        }

        return total;
    }

    /**
     * Sets each layer's starting outflows, from the last run's saved state when asked and saved.
     *
     * @param usePreviousRun true to start from the state of the previous run
     */
    @Override
    public void updateBaseflow(boolean usePreviousRun) {
        for (TransformComponent layer : layers) {
            layer.initialize(usePreviousRun);
        }
    }

    /**
     * @return the version of the baseflow
     */
    @Override
    public int getVersion() {
        return 0;
    }

    /**
     * This is where the bulk of the baseflow computations are handled for this
     * method.
     *
     * @param timeStep time step indicator.
     */
    @Override
    public void routeBaseflow(TimeStep timeStep) {
        double total = 0;
        double layerInflow = 0.0;

        Subbasin sb = getSubbasin();
        // Direct runoff is read at the end of this step, after all layers have routed.
        ManagedTimeSeries dischargeOutflow = sb.getTransform().getDirectRunoffSeries();
        // regenerationTime holds the step length in minutes and is passed to every layer's route.
        int regenerationTime = timeStep.getIntervalMinutes();
        int layerCount = layers.size();

        for (int i = 0; i < layerCount; i++) {
            // compute the inflow to the layer from loss model
            layerInflow = computeLayerFlow(i, timeStep);

            // route layer and update total flow from all layers
            double[] rates = new double[2];
            // A fresh two-slot array per layer receives the routing results, and only slot 0 is
            // summed. For example, layers returning 3.0 and 1.5 in slot 0 give a total of 4.5.
            layers.elementAt(i).route(layerInflow, rates, regenerationTime);
            total += rates[0];
        }

        // compute Discharge ( baseflow + surface flow)
        double discharge = dischargeOutflow.getEndValue(timeStep) + total;

        // set time series to computed values.
        getFlowSeries().setValue(timeStep, total);
        // Both series are written at the same step: baseflow alone goes to this process's flow
        // series, and baseflow plus direct runoff goes to the subbasin discharge.
        sb.getDischargeSeries().setValue(timeStep, discharge);
    }

    /**
     * compute input to the layer from loss model output.
     *
     * @param layerIndex (base 0)
     * @param timeStep   current time step
     * @return value to use as input
     */
    private double computeLayerFlow(int layerIndex, TimeStep timeStep) {
        double layerInflow = 0.0;
        Subbasin sb = getSubbasin();

        // a kinematic wave transform takes flow from both loss elements.
        if (sb.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
            layerInflow = computeKinematicFlow(layerIndex, timeStep);
        } else {
            // Any other transform reads only the first loss element and applies its pervious
            // fraction over the whole basin area.
            layerInflow = computeGenericFlow(layerIndex, timeStep);
        }

        return layerInflow;
    }

    /**
     * compute flow for a kinematic wave transform.
     *
     * @param layerIndex (base 0)
     * @param timeStep   current time step
     * @return value to be sent to routing method.
     */
    private double computeKinematicFlow(int layerIndex, TimeStep timeStep) {
        Subbasin sb = getSubbasin();
        LossMethod lmd = sb.getLossMethod();
        ManagedTimeSeries lossElement1 = null;
        ManagedTimeSeries lossElement2 = null;
        // divisor stays 1.0 in the soil-moisture cases, which pick a separate series per layer. It
        // becomes 1/layerCount where one series feeds every layer, so with 4 layers each gets a
        // quarter.
        double divisor = 1.0;
        int layerCount = layers.size();

        switch (lmd) {
            case DEFICIT_CONSTANT:
                DeficitConstantMethod E1 = (DeficitConstantMethod) sb.getLossElement();
                DeficitConstantMethod E2 = (DeficitConstantMethod) sb.getSecondLossElement();
                lossElement1 = E1.getDeficitPercolationSeries();
                // The second loss element may be absent; its series then stays null and only the
                // first element can contribute.
                if (E2 != null) {
                    lossElement2 = E2.getDeficitPercolationSeries();
                }
                // for the deficit constant only one time series will be copied for 1 or more layers.
                divisor = 1.0 / layerCount;
                break;

            case SOIL_MOISTURE_ACCOUNT:
                SoilMoistureAccount smaE1 = (SoilMoistureAccount) sb.getLossElement();
                SoilMoistureAccount smaE2 = (SoilMoistureAccount) sb.getSecondLossElement();
                // layers 1 and 2 take the first and second groundwater series when present.
                if (layerIndex == 0) {
                    // Layer 0 reads the first percolation series only if the account has at least
                    // one groundwater layer, and layer 1 reads the second only if it has two.
                    // Layers past index 1 get no series and receive zero inflow.
                    if (smaE1.getGroundwaterLayerCount() > 0) {
                        lossElement1 = smaE1.getFirstLayerPercolation();
                    }
                    if (smaE2 != null) {
                        if (smaE2.getGroundwaterLayerCount() > 0) {
                            lossElement2 = smaE2.getFirstLayerPercolation();
                        }
                    }
                } else if (layerIndex == 1) {
                    if (smaE1.getGroundwaterLayerCount() > 1) {
                        lossElement1 = smaE1.getSecondLayerPercolation();
                    }
                    if (smaE2 != null) {
                        if (smaE2.getGroundwaterLayerCount() > 1) {
                            lossElement2 = smaE2.getSecondLayerPercolation();
                        }
                    }
                }

                break;

            case GRIDDED_DEFICIT_CONSTANT:
                GriddedDeficitConstantMethod dmE1 = (GriddedDeficitConstantMethod) sb.getLossElement();
                GriddedDeficitConstantMethod dmE2 = (GriddedDeficitConstantMethod) sb.getSecondLossElement();

                lossElement1 = dmE1.getGriddedPercolationSeries();
                if (dmE2 != null) {
                    lossElement2 = dmE2.getGriddedPercolationSeries();
                }
                // for the deficit constant only one time series will be copied for 1 or more layers.
                divisor = 1.0 / layerCount;
                break;

            case GRIDDED_SOIL_MOISTURE_ACCOUNT:
                GriddedSoilMoistureAccount gmdE1 = (GriddedSoilMoistureAccount) sb.getLossElement();
                GriddedSoilMoistureAccount gmdE2 = (GriddedSoilMoistureAccount) sb.getSecondLossElement();

                // layers 1 and 2 take the first and second groundwater series when present.
                if (layerIndex == 0) {
                    // Same per-layer choice as the non-gridded account, counted by grid layers.
                    if (gmdE1.getGridLayerCount() > 0) {
                        lossElement1 = gmdE1.getFirstGridPercolation();
                    }
                    if (gmdE2 != null) {
                        if (gmdE2.getGridLayerCount() > 0) {
                            lossElement2 = gmdE2.getFirstGridPercolation();
                        }
                    }
                } else if (layerIndex == 1) {
                    if (gmdE1.getGridLayerCount() > 1) {
                        lossElement1 = gmdE1.getSecondGridPercolation();
                    }
                    if (gmdE2 != null) {
                        if (gmdE2.getGridLayerCount() > 1) {
                            lossElement2 = gmdE2.getSecondGridPercolation();
                        }
                    }
                }

                break;

            case LAYERED_GREEN_AMPT:
                LayeredGreenAmptMethod l1 = (LayeredGreenAmptMethod) sb.getLossElement();
                LayeredGreenAmptMethod l2 = (LayeredGreenAmptMethod) sb.getSecondLossElement();

                lossElement1 = l1.getLayeredPercolationSeries();
                if (l2 != null) {
                    lossElement2 = l2.getLayeredPercolationSeries();
                }
                // only one time series is split over 1 or more layers.
                divisor = 1.0 / layerCount;
                break;

            default:
                // Other loss methods fall back to each element's base percolation series, split
                // evenly across layers.
                LossRateMethod gLossE1 = sb.getLossElement();
                LossRateMethod gLossE2 = sb.getSecondLossElement();
                lossElement1 = gLossE1.getPercolationSeries();
                if (gLossE2 != null) {
                    lossElement2 = gLossE2.getPercolationSeries();
                }
                // only one time series is split over 1 or more layers.
                divisor = 1.0 / layerCount;

        }
        double result = 0.0;
        // With no series from either element, the layer gets zero inflow before any plane lookup
        // or cast.
        if (lossElement1 == null && lossElement2 == null) {
            return result;
        }

        boolean useE1 = false;
        boolean useE2 = false;
        // computeLayerFlow sends only kinematic-wave subbasins here, where the transform is cast
        // to KinematicParameters.
        KinematicParameters kParms = (KinematicParameters) sb.getTransform();

        // get lz1 ratio, zero unless the first plane is used and defined
        double lz1 = kParms.getPlane(1).getPercentArea().value();
        // A plane counts only when it is marked used and its percent area is not the sentinel
        // -3.4028234663852886E38, which is treated as undefined.
        if (!kParms.isPlaneUsed(1) || lz1 == -3.4028234663852886E38) {
            lz1 = 0;
        }

        // Percent area becomes a fraction, so 60 gives 0.6. A zero or negative share leaves the
        // plane out.
        if (lz1 > 0) {
            lz1 = lz1 / 100;
            useE1 = true;
        }
        // get lz2 ratio, zero unless the second plane is used and defined
        double lz2 = kParms.getPlane(2).getPercentArea().value();
        if (!kParms.isPlaneUsed(2) || lz2 == -3.4028234663852886E38) {
            lz2 = 0;
        }

        if (lz2 > 0) {
            lz2 = lz2 / 100;
            useE2 = true;
        }

        // get pervious fraction for E1
        double pct1 = sb.getLossElement().getPercentImpervious().value() / 100.0;
        // A loss element with 25 percent impervious gives a pervious fraction of 0.75.
        pct1 = 1.0 - pct1;
        double pct2 = 0;

        // get pervious fraction for E2
        LossRateMethod gLossE = sb.getSecondLossElement();
        // Without a second loss element, pct2 stays 0, so plane 2 adds nothing even when it is
        // used.
        if (gLossE != null) {
            pct2 = gLossE.getPercentImpervious().value() / 100.0;
            pct2 = 1.0 - pct2;
        }

        // basin area with unit conversion
        double basinSize = sb.getArea().getMetricArea().value();
        double conversion = 1000;
        // The metric area is multiplied by 1000 before it scales the percolation value, so 2.5
        // becomes 2500.
        double size = basinSize * conversion;

        // With neither plane in use, any loss series found above is ignored and the inflow is 0.
        if (!useE1 && !useE2) {
            return result;
        }
        // Only plane 2 is in use. The inflow is its end-of-step value times size, area share,
        // pervious fraction and divisor; for example, 0.2 × 2500 × 0.4 × 0.75 × 0.5 = 75.
        if (!useE1) {
            new ManagedTimeSeries(lossElement2, false);
            double data = lossElement2.getEndValue(timeStep);
            if (data != -3.4028234663852886E38) {
                result += data * size * lz2 * pct2 * divisor;
            }
        } else if (!useE2) {
            new ManagedTimeSeries(lossElement1, false);
            double data = lossElement1.getEndValue(timeStep);
            if (data != -3.4028234663852886E38) {
                result += data * size * lz1 * pct1 * divisor;
            }
        } else {
            // Both planes are in use, and each element adds its own product. A null series or a
            // sentinel value adds nothing, so the result is the sum of the two plane
            // contributions.
            double elementFlow1 = lossElement1 != null ? lossElement1.getEndValue(timeStep) : -3.4028234663852886E38;
            double elementFlow2 = lossElement2 != null ? lossElement2.getEndValue(timeStep) : -3.4028234663852886E38;

            if (elementFlow1 != -3.4028234663852886E38) {
                result += elementFlow1 * size * lz1 * pct1 * divisor;
            }
            if (elementFlow2 != -3.4028234663852886E38) {
                result += elementFlow2 * size * lz2 * pct2 * divisor;
            }
        }
        return result;
    }

    /**
     * compute flow for all other transforms from the first loss element.
     *
     * @param layerIndex (base 0)
     * @param timeStep   current time step
     * @return value to be sent to routing method.
     */
    private double computeGenericFlow(int layerIndex, TimeStep timeStep) {
        Subbasin sb = getSubbasin();
        LossMethod lmd = sb.getLossMethod();
        ManagedTimeSeries myData = null;
        // divisor works as in the kinematic path: 1/layerCount where one series feeds all layers,
        // and 1.0 for the soil-moisture accounts.
        double divisor = 1.0;
        int layerCount = layers.size();

        switch (lmd) {
            case DEFICIT_CONSTANT:
                DeficitConstantMethod E1 = (DeficitConstantMethod) sb.getLossElement();
                myData = E1.getDeficitPercolationSeries();
                // for the deficit constant only one time series will be copied for 1 or more layers.
                divisor = 1.0 / layerCount;
                break;

            case SOIL_MOISTURE_ACCOUNT:
                SoilMoistureAccount smaE1 = (SoilMoistureAccount) sb.getLossElement();
                // layers 1 and 2 take the first and second groundwater series when present.
                if (layerIndex == 0) {
                    // Layer 0 uses the first groundwater series and layer 1 the second, when the
                    // account has that many; other layers get no series and return 0.
                    if (smaE1.getGroundwaterLayerCount() > 0) {
                        myData = smaE1.getFirstLayerPercolation();
                    }
                } else if (layerIndex == 1) {
                    if (smaE1.getGroundwaterLayerCount() > 1) {
                        myData = smaE1.getSecondLayerPercolation();
                    }
                }
                break;

            case GRIDDED_DEFICIT_CONSTANT:
                GriddedDeficitConstantMethod dmE1 = (GriddedDeficitConstantMethod) sb.getLossElement();
                myData = dmE1.getGriddedPercolationSeries();
                // for the deficit constant only one time series will be copied for 1 or more layers.
                divisor = 1.0 / layerCount;
                break;

            case GRIDDED_SOIL_MOISTURE_ACCOUNT:
                GriddedSoilMoistureAccount gmdE1 = (GriddedSoilMoistureAccount) sb.getLossElement();
                // layers 1 and 2 take the first and second groundwater series when present.
                if (layerIndex == 0) {
                    if (gmdE1.getGridLayerCount() > 0) {
                        myData = gmdE1.getFirstGridPercolation();
                    }
                } else if (layerIndex == 1) {
                    if (gmdE1.getGridLayerCount() > 1) {
                        myData = gmdE1.getSecondGridPercolation();
                    }
                }
                break;

            case LAYERED_GREEN_AMPT:
                LayeredGreenAmptMethod l1 = (LayeredGreenAmptMethod) sb.getLossElement();
                myData = l1.getLayeredPercolationSeries();
                // only one time series is split over 1 or more layers.
                divisor = 1.0 / layerCount;
                break;

            default:
                LossRateMethod gLossE1 = sb.getLossElement();
                myData = gLossE1.getPercolationSeries();
                // only one time series is split over 1 or more layers.
                divisor = 1.0 / layerCount;

        }
        double result = 0.0;
        // No series for this layer means zero inflow.
        if (myData == null) {
            return result;
        }

        // get pervious fraction
        double pctlandcover = 1 - (sb.getLossElement().getPercentImpervious().value() / 100.0);

        // compute total inflow for layer
        double elementFlow = myData.getEndValue(timeStep);

        double basinSize = sb.getArea().getMetricArea().value();
        double conversion = 1000;
        double size = basinSize * conversion;

        // Inflow is value × area × 1000 × pervious fraction × divisor; for example, 0.1 × 3000 ×
        // 0.8 × 1.0 = 240. A sentinel value leaves it at 0.
        if (elementFlow != -3.4028234663852886E38) {
            result = elementFlow * size * pctlandcover * divisor;
        }
        return result;
    }

    /**
     * Copies all layer variables from other layer.
     *
     * @param other Layer from which to copy.
     */
    @Override
    public synchronized void copyStateFrom(Baseflow other) {
        // Only another SMA groundwater baseflow is copied; any other type leaves this one
        // unchanged. Layer counts are matched first, then each layer copies the layer at the same
        // position.
        if (other.getType().equals(BaseflowMethod.SMA_GROUNDWATER)) {
            SmaGroundwaterTransform gwcOther = (SmaGroundwaterTransform) other;

            TransformComponent gwLayer;
            int count = layers.size();
            int layerCount = gwcOther.getLayerCount();

            // if layers need to be removed, remove all extra layers.
            if (count > layerCount) {
                int toRemove = count - layerCount;

                int counter = getLayerCount();
                for (int i = 0; i < toRemove; i++) {
                    // Removes from the end downward: with 5 layers here and 3 in other,
                    // removeLayer(5) runs and then removeLayer(4).
                    removeLayer(counter - i);
                }
            } else if (layerCount > count) {
                int toAdd = layerCount - count;

                int counter = getLayerCount();
                for (int i = counter; i < toAdd + counter; i++) {
                    // Appends layers with the next 1-based index; with 2 layers here and 4 in
                    // other, indexes 3 and 4 are created.
                    getOrCreateLayer(i + 1, LayerType.SMA_GW_RESERVOIR);
                }
            }

            count = getLayerCount();
            for (int i = 0; i < count; i++) {
                gwLayer = layers.get(i);
                // getLayerAt is 1-based, hence i + 1 against the 0-based list position.
                gwLayer.copyFrom(gwcOther.getLayerAt(i + 1));
            }
        }
    }

    @Override
    public synchronized void writeState(PrintWriter writer) {
        super.writeState(writer);

        // The type line comes from the first layer and is followed by a numbered header and
        // details for each layer.
        writer.println("     Sma Groundwater Transform: " + getLayerType().toString());

        int count = layers.size();
        for (int i = 0; i < count; i++) {
            writer.println("     Sma Groundwater Layer: " + (i + 1));
            layers.elementAt(i).writeDetails(writer);
        }
    }

    /**
     * Parses paramterline records to this object. All unknown records are
     * ignored.
     *
     * @param records List of parameter lines.
     */
    @Override
    public void applyRecords(List<ParameterLine> records) {
        LayerType type;

        type = LayerType.UNSPECIFIED;
        TransformComponent cl = null;
        ParameterLine line;
        int size = records.size();

        for (int i = 0; i < size; i++) {
            line = records.get(i);

            // Lines already consumed by an earlier reader are skipped, and each line handled here
            // is marked done.
            if (line.done) {
                continue;
            }

            if (line.key.compareToIgnoreCase("smagroundwatertransform") == 0) {
                // The transform line sets the type used for layers created by later layer lines. A
                // layer line seen before it passes UNSPECIFIED, which creates no new layer.
                type = LayerType.fromName(line.value);
                line.done = true;
            } else if (line.key.compareToIgnoreCase("smagroundwaterlayer") == 0) {
                // A non-numeric value throws NumberFormatException.
                int index = Integer.parseInt(line.value);

                if (index > 0) {
                    cl = getOrCreateLayer(index, type);
                }

                // The layer reads its own records from the shared list and is given the 1-based
                // index.
                if (cl != null) {
                    cl.readRecords(records, index);
                }

                line.done = true;
            } else if (line.key.compareToIgnoreCase("end") == 0) {
                // An end line is consumed but does not stop the loop, so later lines are still
                // examined.
                line.done = true;
            }
        }
    }

    @Override
    public void saveProperties(PropertyContainer nodeToAttach) {
        // The parent's property map is attached to nodeToAttach first, then one child node per
        // layer is added to it.
        ParameterMap options = super.getProperties();

        nodeToAttach.addNode(options);

        int count = layers.size();
        for (int i = 0; i < count; i++) {
            // Child nodes are named GroundWaterTransform1, GroundWaterTransform2 and so on by
            // 1-based position. loadProperties looks them up under the same names.
            String nodeName = "GroundWaterTransform" + (i + 1);
            ParameterMap layerOptions = new ParameterMap(nodeName);
            options.addChild(layerOptions);

            ((GroundwaterLayer) layers.get(i)).saveTo(layerOptions);
        }
    }

    @Override
    public void loadProperties(PropertyContainer parent) {

        // A missing container leaves the layers unchanged. No layers are created here: only as
        // many child nodes are read as layers already exist, so the layer list must be built
        // before loading.
        ParameterMap container = findProperties(parent);

        if (container != null) {
            int layerCount = layers.size();
            for (int i = 0; i < layerCount; i++) {
                String nodeName = "GroundWaterTransform" + (i + 1);
                ParameterMap layerOptions = (ParameterMap) container.getChild(nodeName);
                ((GroundwaterLayer) layers.get(i)).loadFrom(layerOptions);
            }
        }
    }

    @Override
    public int printSummary(PrintWriter writer) {
        super.printSummary(writer);

        int count = layers.size();

        // Writes the count, then each layer's block, then the closing line, and returns 0 in every
        // case.
        writer.println("    Number Baseflow Layers: " + count);

        TransformComponent layer;
        Iterator<TransformComponent> iterator = layers.iterator();
        while (iterator.hasNext()) {
            layer = iterator.next();
            layer.writeBlock(writer);
        }

        writer.println("  End Baseflow:");

        return 0;
    }

    @Override
    public int loadRecords(String value, List<ParameterLine> records) {
        ParameterLine line;
        // The method named in value becomes current before the check, so a mismatch still records
        // that method.
        BaseflowMethod m = BaseflowMethod.fromName(value);
        int ret = 0;

        setCurrentMethod(m);

        // On a match, records are read until EndBaseflow. NumberBaseflowLayers must equal the
        // existing layer count; otherwise -1 is returned at once, with later lines left unconsumed
        // and loaded not set.
        if (getCurrentMethod().equals(getType())) {
            int count;
            int index = 0;
            Iterator<ParameterLine> i = records.iterator();

            while (i.hasNext()) {
                line = i.next();

                if (line.done) {
                    continue;
                }

                if (line.key.compareToIgnoreCase("NumberBaseflowLayers") == 0) {
                    count = Integer.parseInt(line.value);
                    line.done = true;
                    if (count != layers.size()) {
                        return -1;
                    }
                    continue;
                }

                // Each GroundwaterTransform line hands the list to the next existing layer in
                // order. Lines beyond the layer count are consumed with no effect, and no layers
                // are created here.
                if (line.key.compareToIgnoreCase("GroundwaterTransform") == 0) {
                    line.done = true;
                    if (index < layers.size()) {
                        TransformComponent layer = layers.get(index);
                        layer.parseRecords(records);
                        index++;
                    }
                    continue;
                }

                if (line.key.compareToIgnoreCase("EndBaseflow") == 0) {
                    line.done = true;
                    break;
                }
            }
            setLoaded(true);
            return ret;
        }

        // we get here if the baseflow method does not match the SMA method.
        Iterator<ParameterLine> i = records.iterator();
        // On a mismatch, every line up to and including EndBaseflow is marked done so
        // done-checking readers skip this block, and loaded is set false.
        while (i.hasNext()) {
            line = i.next();
            if (line.done) {
                continue;
            }

            if (line.key.equalsIgnoreCase("EndBaseflow")) {
                line.done = true;
                break;
            }

            line.done = true;
        }
        setLoaded(false);
        return ret;
    }

    @Override
    protected void notifyParameterChanged(Parameter<?> changedParameter) {
        // Forwards to the parent's onParameterChanged handler.
        super.onParameterChanged(changedParameter);
    }

    /**
     * Listeners are copied under the lock and called outside it, so a listener may add or remove
     * listeners without affecting this round. Only ProcessListener listeners are called. The index
     * is 1-based and sends the layer's initial flow ratio.
     */
    protected void initialFlowRatioChanged(int index) {
        subbasin.markModified();

        List<Object> list;
        synchronized (listeners) {
            list = new ArrayList<Object>(listeners);
        }

        // The value is read once, after the listener copy, so every listener in this round gets
        // the same ParameterValue.
        TransformComponent layer = layers.get(index - 1);
        ParameterValue p = new ParameterValue(((GroundwaterLayer) layer).getInitialFlowRatioValue());
        list.stream().filter((listener) -> (listener instanceof ProcessListener)).map((listener) -> (ProcessListener) listener).forEach((mp) -> {
            mp.onPhaseStart(index, p);
        });

    }

    /**
     * Same copy-then-call pattern as the flow-ratio notice, sending the layer's initial baseflow
     * through onPhaseEnd with the 1-based index.
     */
    protected void initialBaseflowChanged(int index) {
        subbasin.markModified();

        List<Object> list;
        synchronized (listeners) {
            list = new ArrayList<Object>(listeners);
        }

        TransformComponent layer = layers.get(index - 1);
        ParameterValue p = new ParameterValue(((GroundwaterLayer) layer).getInitialBaseflowValue());
        list.stream().filter((listener) -> (listener instanceof ProcessListener)).map((listener) -> (ProcessListener) listener).forEach((mp) -> {
            mp.onPhaseEnd(index, p);
        });
    }

    /**
     * Sends the layer's reservoir-count value through onSubStepStart, with the same 1-based index
     * and copied listener list.
     */
    protected void numberReservoirsChanged(int index) {
        subbasin.markModified();

        List<Object> list;
        synchronized (listeners) {
            list = new ArrayList<Object>(listeners);
        }

        TransformComponent layer = layers.get(index - 1);
        ParameterValue p = new ParameterValue(((GroundwaterLayer) layer).getNumberReservoirsValue());
        list.stream().filter((listener) -> (listener instanceof ProcessListener)).map((listener) -> (ProcessListener) listener).forEach((mp) -> {
            mp.onSubStepStart(index, p);
        });
    }

    /**
     * Sends the layer's route coefficient through onSubStepEnd, with the same 1-based index and
     * copied listener list.
     */
    protected void routeCoefficientChanged(int index) {
        subbasin.markModified();

        List<Object> list;
        synchronized (listeners) {
            list = new ArrayList<Object>(listeners);
        }

        TransformComponent layer = layers.get(index - 1);
        ParameterValue p = new ParameterValue(((GroundwaterLayer) layer).getRouteCoefficientValue());
        list.stream().filter((listener) -> (listener instanceof ProcessListener)).map((listener) -> (ProcessListener) listener).forEach((mp) -> {
            mp.onSubStepEnd(index, p);
        });
    }

    /**
     * Tells each ProcessListener to reset, with no layer index or value.
     */
    protected void refreshParameters() {
        subbasin.markModified();

        List<Object> list;
        synchronized (listeners) {
            list = new ArrayList<Object>(listeners);
        }

        list.stream().filter((listener) -> (listener instanceof ProcessListener)).map((listener) -> (ProcessListener) listener).forEach((mp) -> {
            mp.onReset();
        });

    }

    /**
     * Each listener gets the count as read at its own call. When called from getOrCreateLayer or
     * removeLayer, listeners run while this object's lock is held.
     */
    protected void notifyCountChanged() {
        subbasin.markModified();

        List<Object> list;
        synchronized (listeners) {
            list = new ArrayList<Object>(listeners);
        }

        list.stream().filter((listener) -> (listener instanceof ProcessListener)).map((listener) -> (ProcessListener) listener).forEach((mp) -> {
            mp.onIndex(getLayerCount());
        });
    }

    @Override
    public int applyValue(Parameter<?> parameter, HecDouble value) {
        // Routes the value to the layer named by the parameter's 1-based layer index. An index of
        // 0 or less, or past the count, returns 0 with nothing set.
        int ret = 0;
        int index = parameter.getLayerIndex();

        if (index > 0) {
            TransformComponent layer = getLayerAt(index);

            if (layer != null) {
                ret += layer.setParameterValue(parameter, value);
            }
        }

        return ret;
    }

    @Override
    public ParameterValue getValue(Parameter<?> parameter) {
        // Returns an empty ParameterValue when the index does not name an existing layer.
        ParameterValue ret = new ParameterValue();
        int index = parameter.getLayerIndex();
        if (index > 0) {
            TransformComponent layer = getLayerAt(index);
            if (layer != null) {
                ret = layer.getParameterValue(parameter);
            }
        }
        return ret;
    }

    @Override
    public ParameterOwner findOwner(UncertaintyParameter input) {
        ParameterOwner layer = null;

        // Only the layer named by the input's index is searched; otherwise the result is null.
        TransformComponent layerToSearch = input.getLayerIndex() > 0 ? getLayerAt(input.getLayerIndex()) : null;
        if (layerToSearch != null) {
            layer = layerToSearch.findOwner(input);
        }

        return layer;
    }

    @Override
    public List<UncertaintyParameter> getInputParameters() {
        // Collects each layer's inputs in layer order.
        final List<UncertaintyParameter> list = new ArrayList<>();

        // these will have to be from layers
        if (getType().equals(BaseflowMethod.SMA_GROUNDWATER)) {
            getLayers().stream().forEach(layer -> {
                list.addAll(layer.getInputs());
            });
        }

        return list;
    }

    @Override
    public List<UncertaintyParameter> getRequiredParameters() {
        // Required parameters are the layers' outputs, gathered in layer order.
        final List<UncertaintyParameter> list = new ArrayList<>();

        if (getType().equals(BaseflowMethod.SMA_GROUNDWATER)) {
            getLayers().stream().forEach(layer -> {
                list.addAll(layer.getOutputs());
            });
        }

        return list;
    }

    @Override
    public List<Parameter<?>> getParameterDefinitions() {
        // Definitions are the layers' states, gathered in layer order.
        final List<Parameter<?>> list = new ArrayList<>();

        if (getType().equals(BaseflowMethod.SMA_GROUNDWATER)) {
            getLayers().stream().forEach(layer -> {
                list.addAll(layer.getStates());
            });
        }

        return list;
    }

    @Override
    public List<UncertaintyParameter> getParameters() {
        final List<UncertaintyParameter> list = new ArrayList<>();

        if (getType().equals(BaseflowMethod.SMA_GROUNDWATER)) {
            getLayers().stream().forEach(layer -> {
                list.addAll(layer.getParameters());
            });
        }

        return list;
    }

    public List<UncertaintyParameter> getDerivedInputs() {
        // Returns the shared immutable empty list, so callers cannot add to it.
        return Collections.emptyList();
    }

    @Override
    public void setScaledValue(HecDouble totalValue) {
        final List<TransformComponent> list = getLayers();

        // Spreads a subbasin total over the layers. With area scaling, the total is divided by
        // subbasin area and set as each layer's initial flow ratio; otherwise it is set as initial
        // baseflow. Shares follow the layers' current values, or are equal when those sum to 0 or
        // less.
        if (isScaledByArea()) {

            HecDouble areaValue = new HecDouble();
            // For example, a total of 50 over an area of 25 gives 2.0 per unit area.
            areaValue.set((((double) totalValue.value()) / getSubbasin().getArea().value()));

            double sum = 0;

            for (TransformComponent tc : list) {
                sum += ((GroundwaterLayer) tc).getInitialFlowRatioValue().value();
            }

            if (sum > 0) {
                for (TransformComponent tc : list) {
                    GroundwaterLayer gwl = (GroundwaterLayer) tc;
                    HecDouble hd = gwl.getInitialFlowRatioValue().toHecDouble();
                    // Each layer keeps its proportion: ratios 1 and 3 (sum 4) with 2.0 per unit
                    // area become 0.5 and 1.5.
                    double f = ((double) hd.value()) / sum;
                    gwl.setInitialFlowRatio(new HecDouble(f * areaValue.value()));
                }
            } else {
                // With no positive sum the split is equal, so 2.0 over 2 layers gives 1.0 each.
                // With no layers, size is 0 and the loop sets nothing.
                int size = list.size();

                double f = areaValue.value() / size;

                for (TransformComponent tc : list) {
                    ((GroundwaterLayer) tc).setInitialFlowRatio(new HecDouble(f));
                }
            }
        } else {

            double sum = 0;

            for (TransformComponent tc : list) {
                sum += ((GroundwaterLayer) tc).getInitialBaseflowValue().value();
            }

            if (sum > 0) {
                for (TransformComponent tc : list) {
                    GroundwaterLayer gwl = (GroundwaterLayer) tc;
                    HecDouble hd = gwl.getInitialBaseflowValue().toHecDouble();
                    // Baseflows of 10 and 30 with a total of 80 become 20 and 60.
                    double f = ((double) hd.value()) / sum;
                    gwl.setInitialBaseflow(new HecDouble(f * totalValue.value()));
                }
            } else {
                int size = list.size();

                // Equal split; for example, 80 over 4 layers gives 20 each.
                double f = ((double) totalValue.value()) / size;

                for (TransformComponent tc : list) {
                    ((GroundwaterLayer) tc).setInitialBaseflow(new HecDouble(f));
                }
            }
        }
    }

    public boolean isScaledByArea() {
        boolean scaledByArea = false;
        // Only the first layer's source mode decides, and only TriState.YES selects area scaling;
        // an empty list counts as not scaled by area.
        TransformComponent tc = getLayerAt(1);
        if (tc != null) {
            GroundwaterLayer slocLayer = (GroundwaterLayer) tc;
            TriState ts = slocLayer.getSourceMode();

            if (ts.matches(TriState.YES)) {
                scaledByArea = true;
            }
        }

        return scaledByArea;
    }

    public int getCount() {
        return getLayerCount();
    }
}
