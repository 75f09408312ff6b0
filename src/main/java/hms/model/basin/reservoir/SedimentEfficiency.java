package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.ParameterKind;
import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.ReservoirElement;
import hms.model.basin.erosion.GrainSizeClass;
import hms.model.basin.erosion.GrainClassValues;
import hms.model.basin.erosion.SedimentSink;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.ConcentrationStore;
import hms.model.data.DataStore;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A sediment method with a user chosen efficiency (in percent) for each grain
 * class.  That share of the inflowing sediment is released downstream, the
 * remainder stays in the reservoir.
 */

public class SedimentEfficiency extends LossMethod {

    /**
     * Percent released downstream for each grain class, keyed by class. The constructors fill an
     * entry for every class they list, including UNSPECIFIED.
     */
    private final Map<GrainSizeGroup,ParameterValue> efficiencies;

     public SedimentEfficiency(ReservoirElement basin) {
        super(basin);

        int n = basin.getSampleCount();

        // Each class starts with its own percent parameter, holding one value per sample of the
        // reservoir.
        efficiencies = new EnumMap<GrainSizeGroup,ParameterValue>(GrainSizeGroup.class);
        efficiencies.put(GrainSizeGroup.CLAY, new ParameterValue(ParameterKind.PERCENT, n));
        efficiencies.put(GrainSizeGroup.SILT, new ParameterValue(ParameterKind.PERCENT, n));
        efficiencies.put(GrainSizeGroup.SAND, new ParameterValue(ParameterKind.PERCENT, n));
        efficiencies.put(GrainSizeGroup.GRAVEL, new ParameterValue(ParameterKind.PERCENT, n));
        efficiencies.put(GrainSizeGroup.COBBLE, new ParameterValue(ParameterKind.PERCENT, n));
        efficiencies.put(GrainSizeGroup.BOULDER, new ParameterValue(ParameterKind.PERCENT, n));
        efficiencies.put(GrainSizeGroup.UNSPECIFIED, new ParameterValue(ParameterKind.PERCENT, n));

    }

    public SedimentEfficiency(SedimentEfficiency that, ReservoirElement basin) {
        super(that, basin);

        // Each entry gets a new ParameterValue built from the matching source entry instead of
        // sharing the source object.
        efficiencies = new EnumMap<>(GrainSizeGroup.class);
        for (GrainSizeGroup kind : that.efficiencies.keySet()) {
            this.efficiencies.put(kind, new ParameterValue(that.efficiencies.get(kind)));
        }
    }

    @Override
    public SedimentMethodType getType() {
        return SedimentMethodType.EFFICIENCY_RELEASE;
    }

    @Override
    public void setIndex(int eventIndex) {
        // We don't use the index.
    }

    @Override
    public void copyFrom(LossMethod that) {
    }

    @Override
    public void parseInputs(List<ParameterLine> records) {

        ParameterValue result = new ParameterValue();
        
        for (ParameterLine line : records) {
            if (line.done) {
                continue;
            }

            int where;
            // Only keys with text before "efficiency" match, and that text names the grain class.
            // A key that starts with "efficiency" is not taken, and the match is case sensitive.
            if ((where = line.key.indexOf("efficiency")) > 0) {
                final String prefix = line.key.substring(0, where);

                GrainSizeGroup kind = GrainSizeGroup.fromName(prefix);
                // One scratch value parses every line with two decimals. Its number is then stored
                // into the class's own parameter.
                result.parse(line.value, 2);
                setEfficiencyValue(kind, result.getHecDouble());
                line.done = true;
            } else if (line.key.equalsIgnoreCase("EndSedimentMethod")) {
                super.parseInputs(records);
                break;
            }
        }
    }

    @Override
    public synchronized void writeInput(PrintWriter stream) {
        super.writeInput(stream);

        for (Map.Entry<GrainSizeGroup,ParameterValue> entry : efficiencies.entrySet()) {
            GrainSizeGroup kind = entry.getKey();
            ParameterValue value = entry.getValue();
            // UNSPECIFIED and undefined efficiencies are never written, so they do not come back
            // on a reload.
            if (kind != GrainSizeGroup.UNSPECIFIED && value.isDefined()) {
                stream.println("     " + kind.toString() + " Efficiency: " + value);
            }
        }

        stream.println("     End Sediment Method:");
    }

    public ParameterValue getEfficiency(GrainSizeGroup kind) {
        return new ParameterValue(efficiencies.get(kind));
    }

    private synchronized void setEfficiencyValue(GrainSizeGroup kind, HecDouble efficiency) {

        ParameterValue rate = efficiencies.get(kind);
        // An equal value leaves the parameter alone. The reservoir is not marked modified and no
        // listener is told.
        if (StringUtil.isSameValue(rate, efficiency)) {
            return;
        }
        rate.setValue(efficiency);

        notifyListeners(kind, rate);
    }

    public synchronized void setEfficiency(GrainSizeGroup kind, String efficiency) {

        ParameterValue rate = efficiencies.get(kind);
        // The input is compared as text, so input matching the current display is ignored.
        // Otherwise it is parsed at the user's precision setting.
        if (rate.toString().equals(efficiency)) {
            return;
        }

        rate.parse(efficiency, DataStore.getInstance().getPrecision());

        notifyListeners(kind, rate);
    }

    @Override
    public int readRecords(List<ParameterLine> records) {
        return 0;
    }

    @Override
    public int compute(TimeStep time, boolean controlsChanged) {

        // Each compute starts the accumulation state at this time from a cleared grid.
        GrainClassValues tempGrid = new GrainClassValues(getGradation());

        //  Start the accumulation from a cleared grid.
        tempGrid.clear();

        getAccumulationStore().setState(time, tempGrid);

        return 0;
    }

    @Override
    public int validate(MessagePoster poster) {
        // Errors found here are added to those of the base class.
        int badness = super.validate(poster);

        //  Every grain class we track needs a defined and valid efficiency.
        int n = getGradation().getElementCount();
        GrainSizeClass[] basins = getGradation().getElements();
        Object[] data = new Object[2];
        // data[0] becomes the grain class label inside the loop, while data[1] stays the reservoir
        // name.
        data[1] = getReservoir().getName();

        for (int i = 0; i < n; ++i) {
            GrainSizeGroup kind = basins[i].getKind();
            data[0] = kind.getLabel();

            ParameterValue efficiency = efficiencies.get(kind);
            // Null means the class has no entry in the map. Both cases are reported as a missing
            // value.
            if (efficiency == null || !efficiency.isDefined()) {
                poster.postMessage(50100, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                badness++;
            } else if (efficiency.getErrorCode() != 0) {
                poster.postMessage(50101, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                badness++;
            }
        }

        return badness;
    }

    /**
     *  Computes the sediment released by the efficiencies at the current time step.
     */
    @Override
    protected void computeSediment(TimeStep time) {
        ConcentrationStore inStore = getInflowStore();
        ConcentrationStore outStore = getOutflowStore();
        SedimentSink sink = getReservoir().getSedimentSink();
        // Without an outflow store nothing is written for this step, not even the erosion reset.
        if (outStore == null) {
            // Nothing to compute without an outflow store.
            return;
        }
        ConcentrationStore residueStore = getResidueStore();
        ConcentrationStore erosionStore = getErosionStore();
        ConcentrationStore accumStore = getAccumulationStore();

        //  Released fraction for each grain class, zero where no efficiency is defined.
        int n = getGradation().getElementCount();
        // Percent becomes a fraction, so 35 percent gives 0.35. A class with an undefined value
        // releases nothing and keeps all of its inflow.
        double[] efficiency = new double[n];
        GrainSizeClass[] basins = getGradation().getElements();
        for (int i = 0; i < n; ++i) {
            GrainSizeGroup kind = basins[i].getKind();
            ParameterValue percent = efficiencies.get(kind);
            if (percent.isDefined()) {
                efficiency[i] = percent.getDouble()*.01;
            } else {
                efficiency[i] = 0.0;
            }
        }

        //  Reset the erosion store.
        GrainClassValues zeroGrid = new GrainClassValues(getGradation());
        // The erosion store gets a fresh grid at every step.
        erosionStore.setValue(time, zeroGrid);

        GrainClassValues conStore = inStore.getValue(time);

        //  The material that stays in the reservoir.
        GrainClassValues accumGrid = accumStore.getState(time);

        //  Get a reference to the ReservoirElement we are relative to.
        ReservoirElement reservoir = getReservoir();
        double outFlow = reservoir.getOutflowSeries().valueAt(time);
        final double residueFlow;
        double flowTotal = outFlow;
        GrainClassValues outGrid = new GrainClassValues(getGradation());
        GrainClassValues residueGrid = new GrainClassValues(getGradation());
        if (reservoir.hasResidueFlow()) {
            residueFlow = reservoir.getResidueFlow().valueAt(time);
            flowTotal += residueFlow;
        } else {
            residueFlow = 0.0;
        }

        for (int i = 0; i < n; ++i) {
            double currentVal = conStore.get(i);
            // Released and retained always sum to the inflow. For example, 200 in at 0.35 releases
            // 70 and keeps 130, the step's share of what the pool holds.
            double eroded = currentVal * efficiency[i];
            accumGrid.set(i, currentVal - eroded); 
            // The released amount is split only for a positive residue flow. A residue flow of
            // zero sends everything to the outflow.
            if (residueFlow > 0.0) {
                //  Split the released material by the share of each flow.
                double fraction = eroded / flowTotal;
                
                residueGrid.store(i, residueFlow * fraction);
                outGrid.store(i, outFlow * fraction);
            } else {
                //  Without residue flow all released material goes to the outflow.
                outGrid.store(i, eroded);
            }
        }

        accumStore.setValue(time, accumGrid);
        outStore.setValue(time, outGrid);
        // The residue store and the sink are optional. The sink receives the same grid as the
        // outflow.
        if (residueStore != null) {
            residueStore.setValue(time, residueGrid);
        }
        if (sink != null) {
            sink.setValue(time, outGrid);
        }
        if (useMassBalance()) {
            double calculated = reservoir.getRoutingMethod().getStorageSeries().lookup(time);
            GrainClassValues change = new GrainClassValues(getGradation());
            GrainClassValues routingGrid = new GrainClassValues(getGradation());
            GrainClassValues accumulated = accumStore.getState(time);
             for (int i = 0; i < n; ++i) {
                // This compares the grid written above with the state read back now. Only gains
                // are routed, and losses are clipped to zero.
                double delta = accumGrid.get(i) - accumulated.get(i);
                change.store(i, Math.max(delta, 0.0));
            }
            reservoir.getRoutingMethod().routeSediment(change, calculated, time.getTime(), routingGrid);
        }
    }

    /**
     * Do the work of looping through our set of listeners and tell them all about a rate change.
     * 
     * @param kind The grain class for which this parameter changed.
     * @param rate The modified rate.
     */
    private void notifyListeners(GrainSizeGroup kind, ParameterValue rate) {

        ReservoirElement elem = getReservoir();
        // The reservoir is marked modified before any listener hears of the change.
        elem.markModified();

        List<?> copies;
        // Listeners are copied under the lock, so callbacks run without holding it and the list
        // may change meanwhile.
        synchronized(listeners) {
            copies = new ArrayList<>(listeners);
        }

        // Instead of forcing every listener in the system to have a function
        // to deal with changes, we simply notify the ones that really care.
        ParameterValue copy = new ParameterValue(rate);
        copies.stream()
              .filter(EpsilonSamplingMethod.class::isInstance)
              .map(EpsilonSamplingMethod.class::cast)
              .forEach(l -> l.efficiencyChanged(kind, copy));
    }
}
