/*
 * Splits sediment passing a diversion between the main path and the diverted path, using one
 * efficiency percent per grain-size group. The efficiency array is sized from the soil profile
 * version: six slots for AGU_20 and four for SIMPLE_4. applyInputs fills it, computeCount
 * validates it, and applyUnits applies it at each step. Each setter and resize first compares with
 * the current state. On a change it calls notifyListeners, then any SedimentDiverterListener,
 * using a listener snapshot taken under the listeners lock.
 */
package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.ParameterKind;
import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.basin.erosion.AguVersion;
import hms.model.basin.erosion.GrainSizeClass;
import hms.model.basin.erosion.GrainClassValues;
import hms.model.basin.erosion.SedimentSink;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.ConcentrationStore;
import hms.model.basin.erosion.SoilProfile;
import hms.model.data.DataStore;
import hms.model.data.ManagedTimeSeries;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SedimentDiverter extends SedimentDiversionMethod {

    /**
     * Efficiency percents indexed by grain-size group ordinal; applyUnits multiplies each by 0.01.
     */
    private ParameterValue[] efficiencies;

    public SedimentDiverter(Diversion owner) {
        super(owner);

        int precision = owner.getPrecision();

        SoilProfile profile = this.model.getSedimentModel().getSoilProfile();
        if (profile.getVersion().equals(AguVersion.AGU_20)) {
            efficiencies = new ParameterValue[6];
        } else if (profile.getVersion().equals(AguVersion.SIMPLE_4)) {
            efficiencies = new ParameterValue[4];
        }

        for (int i = 0; i < efficiencies.length; ++i) {
            efficiencies[i] = new ParameterValue(
                    ParameterKind.EFFICIENCY, precision);
        }
    }

    /**
     * Copies each efficiency, so the copy and the source can be edited separately.
     */
    public SedimentDiverter(SedimentDiverter source, Diversion owner) {
        super(source, owner);
        int count = source.efficiencies.length;
        efficiencies = new ParameterValue[count];
        for (int i = 0; i < count; ++i) {
            efficiencies[i] = new ParameterValue(source.efficiencies[i]);
        }
    }

    @Override
    public SedimentMethod getType() {
        return SedimentMethod.EFFICIENCY;
    }

    @Override
    public synchronized void setIterations(int numiter) {
        // Applies numiter as the precision of every efficiency.
        for (int i = 0; i < efficiencies.length; ++i) {
            efficiencies[i].setPrecision(numiter);
        }
    }

    @Override
    public int computeCount(MessagePoster messageCollector) {
        int errors = 0;
        GrainSizeClass[] keys = getSoilProfile().getElements();

        Object[] args = new Object[2];
        args[1] = getModel().getName();

        // Marks groups already checked, so a group shared by several grain classes is validated
        // and reported once. Example: classes whose groups have ordinals 0, 0 and 1 check slot 0
        // once and slot 1 once.
        boolean[] needToEdit = new boolean[efficiencies.length];
        Arrays.fill(needToEdit, false);

        for (int i = 0; i < keys.length; ++i) {
            GrainSizeGroup key = keys[i].getKind();
            int kindIndex = key.ordinal();

            if (!needToEdit[kindIndex]) {
                args[0] = key.getDisplayName();
                // Undefined and invalid efficiencies post different message keys; each adds one
                // error.
                if (!getEfficiency(kindIndex).isDefined()) {
                    getModel().postMessage(44480, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++errors;
                } else if (getEfficiency(kindIndex).validate() != 0) {
                    getModel().postMessage(44481, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++errors;
                }

                needToEdit[kindIndex] = true;
            }
        }

        return errors;
    }

    @Override
    public void applyUnits(TimeStep timeStep) {
        ConcentrationStore input = getConcentrationStore();
        ConcentrationStore sourceTable = getPrimaryStore();
        // With no primary store there is nothing to split, so the step is left untouched.
        if (sourceTable == null) {
            return;
        }
        ConcentrationStore diversionTable = getSecondaryStore();

        ManagedTimeSeries flowIn = getModel().getInflow();
        ManagedTimeSeries flowOut = getModel().getOutflowSeries();

        // The class count comes from the input store; the profile's element array must have at
        // least that many entries, since both are indexed by i.
        int countHUA = input.getCount();

        GrainSizeClass[] keys = getSoilProfile().getElements();

        double[] efficiency_values = new double[countHUA];
        for (int i = 0; i < countHUA; ++i) {
            int kindIndex = keys[i].getKind().ordinal();
            // The percent is converted to a fraction; an undefined efficiency diverts nothing.
            if (efficiencies[kindIndex].isDefined()) {
                efficiency_values[i] = 0.01d * efficiencies[kindIndex].doubleValue();
            } else {
                efficiency_values[i] = 0d;
            }
        }

        GrainClassValues divertedVolume = new GrainClassValues(getSoilProfile());
        GrainClassValues residualVolume = new GrainClassValues(getSoilProfile());

        // Flows are averaged over the step from their start and end values.
        double averageFlowIn = 0.5d * (flowIn.getStartValue(timeStep) + flowIn.getEndValue(timeStep));
        double averageFlowOut = 0.5d * (flowOut.getStartValue(timeStep) + flowOut.getEndValue(timeStep));

        GrainClassValues inputConcentration = input.getValues(timeStep);

        for (int i = 0; i < countHUA; ++i) {
            double outputConcentration = inputConcentration.get(i);

            double percentFlowOut = 0d;
            // Zero or negative inflow leaves the ratio at zero, which avoids dividing by it and
            // diverts nothing.
            if (averageFlowIn > 0d) {
                percentFlowOut = outputConcentration / averageFlowIn;
            }

            double efficiency_value = efficiency_values[i];
            // The diverted amount is the ratio times the efficiency times the average outflow.
            // Example: concentration 10, average inflow 5, efficiency 50 percent and average
            // outflow 4 give 10 / 5 * 0.5 * 4 = 4 diverted and 6 residual.
            double thisDivertedVolume = percentFlowOut * efficiency_value * averageFlowOut;

            divertedVolume.set(i, thisDivertedVolume);
            residualVolume.set(i, outputConcentration - thisDivertedVolume);
        }

        // The residual goes to the primary store, and also to the sink when there is one; the
        // diverted part goes to the secondary store.
        sourceTable.setValues(timeStep, residualVolume);
        diversionTable.setValues(timeStep, divertedVolume);

        SedimentSink sink = model.getSedimentSink();
        if (sink != null) {
            sink.setValues(timeStep, residualVolume);
        }
    }

    @Override
    public void copyFrom(SedimentDiversionMethod sourceType) {
        // Only another SedimentDiverter is copied. The array is resized to its length, and each
        // slot is set through setEfficiency, which notifies for each changed slot.
        if (sourceType instanceof SedimentDiverter) {
            SedimentDiverter source = (SedimentDiverter)sourceType;
            int count = source.efficiencies.length;
            resize(count);
            for (int i = 0; i < count; ++i) {
                setEfficiency(i, source.getEfficiency(i).getValue());
            }
        }
    }

    @Override
    public void applyInputs(List<ParameterLine> properties) {
        int totalLines = properties.size();
        int currentRow = 0;
        ParameterValue value = new ParameterValue();
        HecDoubleArray values = new HecDoubleArray(efficiencies.length);

        // Each SedimentDiversionEfficiency line fills the next row in file order, parsed with
        // precision 2. EndSedimentMethod is consumed and ends the scan, and lines already marked
        // done are skipped.
        for (int i = 0; i < totalLines; ++i) {
            ParameterLine line = properties.get(i);
            if (!line.done) {
                if (line.key.equalsIgnoreCase("SedimentDiversionEfficiency")) {
                    line.done = true;
                    value.setValue(line.value, 2);
                    values.set(currentRow, value.getValue());
                    ++currentRow;
                } else if (line.key.equalsIgnoreCase("EndSedimentMethod")) {
                    line.done = true;
                    break;
                }
            }
        }

        // All rows are applied at once, with a single notification if anything changed.
        setEfficiencies(values);
    }

    @Override
    public synchronized void writeSummary(PrintWriter out) {
        super.writeSummary(out);
        for (int i = 0; i < efficiencies.length; ++i) {
            out.println("     Sediment Diversion Efficiency: " + efficiencies[i].format(2));
        }
        out.println("     End Sediment Method:");
    }

    public void resize(int newCount) {
        // Growing keeps existing entries and fills new slots with new efficiency values; shrinking
        // drops the tail. An unchanged length notifies no one.
        if (newCount > efficiencies.length) {
            ParameterValue[] oldEfficiencies = efficiencies;
            efficiencies = new ParameterValue[newCount];
            for (int i = 0; i < oldEfficiencies.length; ++i) {
                efficiencies[i] = oldEfficiencies[i];
            }
            for (int i = oldEfficiencies.length; i < newCount; ++i) {
                // New slots take the data store's precision.
                efficiencies[i] = new ParameterValue(
                        ParameterKind.EFFICIENCY, DataStore.getInstance().getPrecision());
            }
            oldEfficiencies = null;
            notifyResized();
        } else if (newCount < efficiencies.length) {
            ParameterValue[] oldEfficiencies = efficiencies;
            efficiencies = new ParameterValue[newCount];
            for (int i = 0; i < newCount; ++i) {
                efficiencies[i] = oldEfficiencies[i];
            }
            oldEfficiencies = null;
            notifyResized();
        }
    }

    public synchronized ParameterValue getEfficiency(GrainSizeGroup key) {
        return getEfficiency(key.getIndex());
    }

    public synchronized ParameterValue getEfficiency(int index) {
        // Returns a copy, or null for an index outside the array, so callers must check for null.
        if (index < 0 || index > efficiencies.length - 1) {
            return null;
        }

        return new ParameterValue(efficiencies[index]);
    }

    public int setEfficiency(int index, HecDouble source) {
        // The index must lie within the array. An equal value returns 0 without notifying;
        // otherwise listeners are told of the slot and the error count from setValue is returned.
        if (efficiencies[index].getValue().equals(source)) {
            return 0;
        }

        int errors = efficiencies[index].setValue(source);
        notifyEfficiencyChanged(index);
        return errors;
    }

    public void setEfficiency(GrainSizeGroup key, String source) {
        setEfficiency(key.getIndex(), source);
    }

    public int setEfficiency(int index, String source) {
        // Compares the text ignoring case before parsing it with the data store's precision.
        if (efficiencies[index].toString().compareToIgnoreCase(source)
                == 0) {
            return 0;
        }

        int precision = DataStore.getInstance().getPrecision();
        int errors = efficiencies[index].setValue(source, precision);
        notifyEfficiencyChanged(index);
        return errors;
    }

    public int setEfficiencies(HecDoubleArray sourceList) {
        // Stays true only when every compared value already matches, which returns 0 without
        // notifying; the first difference clears it.
        boolean needToEdit = true;
        // Only the overlap of the two lengths is compared and written; extra slots or source
        // values are left alone.
        int count = Math.min(efficiencies.length, sourceList.numberElements());

        for (int i = 0; i < count; ++i) {
            if (!efficiencies[i].getValue().equals(sourceList.element(i))) {
                needToEdit = false;
                break;
            }
        }

        if (needToEdit) {
            return 0;
        }

        int errors = 0;
        // Writes every overlapping slot and returns the error count of the last row that reported
        // one, not a sum. Example: current values 10 and 20 with source values 10 and 25 differ at
        // row 1, so both rows are written and listeners are notified once.
        for (int i = 0; i < count; ++i) {
            int rowErrors = efficiencies[i].setValue(sourceList.element(i));
            if (rowErrors != 0) {
                errors = rowErrors;
            }
        }

        notifyEfficienciesChanged();
        return errors;
    }

    private void notifyEfficiencyChanged(int index) {
        notifyListeners();
        List<?> list;
        // Listeners are copied under the lock and called outside it, so a callback can add or
        // remove listeners without disturbing the loop.
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        list.stream()
                .filter(SedimentDiverterListener.class::isInstance)
                .map(SedimentDiverterListener.class::cast)
                .forEach(l -> l.onEfficiencyChanged(index,
                new ParameterValue(efficiencies[index])));
    }

    private void notifyEfficienciesChanged() {
        notifyListeners();
        List<?> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }

        // Only the array is copied; its elements are the same ParameterValue objects the diverter
        // holds.
        ParameterValue[] copy = new ParameterValue[efficiencies.length];
        System.arraycopy(efficiencies, 0, copy, 0, copy.length);

        list.stream()
                .filter(SedimentDiverterListener.class::isInstance)
                .map(SedimentDiverterListener.class::cast)
                .forEach(l -> l.onEfficienciesChanged(copy));
    }

    private void notifyResized() {
        notifyListeners();
        List<?> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        // Listeners receive the new length after the array has already been replaced.
        list.stream()
                .filter(SedimentDiverterListener.class::isInstance)
                .map(SedimentDiverterListener.class::cast)
                .forEach(l -> l.onResized(efficiencies.length));
    }
}
