package hms.model.basin.diverter;

import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.basin.erosion.GrainClassValues;
import hms.model.basin.erosion.ConcentrationStore;
import hms.model.basin.erosion.ErosionTotals;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Diverts the sediment load that a sediment load gage gives for each step. The load is taken from
 * the grain classes in proportion to the inflow's load of each, and no class gives more than flows
 * in; the rest passes on downstream. A step without a gage value diverts nothing.
 */
public class SpecifiedLoadSedimentMethod extends SedimentDiversionMethod {

    /** Posted when no gage is named: the diversion. */
    private static final int NO_GAGE = 44482;
    /** Posted when the named gage cannot be found: the gage and the diversion. */
    private static final int GAGE_NOT_FOUND = 44483;

    private String gageName = "";
    /** Resets the method when its gage's record is renamed or reset; null without a gage. */
    private BasinModelListener gageListener;
    private final ErosionTotals gradationCurve = new ErosionTotals();

    /**
     * @param diversion the diversion that owns the method
     */
    public SpecifiedLoadSedimentMethod(Diversion diversion) {
        super(diversion);
    }

    /**
     * @param source the method copied
     * @param diversion the diversion that owns the copy
     */
    public SpecifiedLoadSedimentMethod(SpecifiedLoadSedimentMethod source, Diversion diversion) {
        super(source, diversion);
        gageName = source.gageName;
        watchGage();
    }

    @Override
    public SedimentMethod getType() {
        return SedimentMethod.SPECIFIED_LOAD;
    }

    /** @return the name of the sediment load gage */
    public String getGageName() {
        return gageName;
    }

    /**
     * Sets the gage and tells the diversion and the listeners when it changed.
     *
     * @param name the name of the sediment load gage
     */
    public void setGageName(String name) {
        if (!gageName.equals(name)) {
            gageName = name == null ? "" : name;
            watchGage();
            notifyListeners();
            synchronized (listeners) {
                List.copyOf(listeners).stream()
                        .filter(SedimentMethodListener.class::isInstance)
                        .map(SedimentMethodListener.class::cast)
                        .forEach(listener -> listener.onSedimentChanged(gageName));
            }
        }
    }

    /** @return the grain-size distribution of the specified load */
    public ErosionTotals getGradationCurve() {
        return gradationCurve;
    }

    private SeriesRecord findGage() {
        return gageName.isEmpty() ? null : DataStore.getGageStore().findGage(gageName, GageType.SEDIMENT_LOAD);
    }

    /**
     * Listens to the record of the method's gage, in place of the one listened to before, so that
     * the diversion computes afresh when the record changes.
     */
    private void watchGage() {
        if (gageListener != null) {
            gageListener.detach();
            gageListener = null;
        }
        SeriesRecord record = findGage();
        if (record != null) {
            gageListener = new BasinModelListener(this, this, record);
        }
    }

    @Override
    public void dispose() {
        if (gageListener != null) {
            gageListener.detach();
            gageListener = null;
        }
        super.dispose();
    }

    /** The method has no values to show. */
    @Override
    public void setIterations(int precision) {
    }

    @Override
    public int computeCount(MessagePoster poster) {
        if (gageName.isEmpty()) {
            poster.postMessage(NO_GAGE, new Object[] { getModel().getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return 1;
        }
        if (findGage() == null) {
            poster.postMessage(GAGE_NOT_FOUND, new Object[] { gageName, getModel().getName() }, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return 1;
        }
        return 0;
    }

    /**
     * Example: inflow loads of 6 and 2 in two classes and a gage load of 4 divert 3 and 1.
     */
    @Override
    public void applyUnits(TimeStep step) {
        ConcentrationStore outflow = getPrimaryStore();
        if (outflow == null) {
            return;
        }
        ConcentrationStore input = getConcentrationStore();
        GrainClassValues inflow = input.getValues(step);
        GrainClassValues diverted = new GrainClassValues(getSoilProfile());
        GrainClassValues residual = new GrainClassValues(getSoilProfile());
        int count = input.getCount();
        double total = 0.0;
        for (int i = 0; i < count; i++) {
            total += inflow.get(i);
        }
        double load = gageLoad(step);
        for (int i = 0; i < count; i++) {
            double share = total > 0.0 ? inflow.get(i) / total : 0.0;
            double taken = Math.min(inflow.get(i), load * share);
            diverted.set(i, taken);
            residual.set(i, inflow.get(i) - taken);
        }
        outflow.setValues(step, residual);
        getSecondaryStore().setValues(step, diverted);
    }

    /** @return the gage's load over the step, zero when it has none */
    private double gageLoad(TimeStep step) {
        SeriesRecord gage = findGage();
        if (gage == null) {
            return 0.0;
        }
        doubleContainer value = new doubleContainer();
        int read = gage.getSource().readValue(step.getStart(), step.getEnd(), 2, 0, value);
        return read < 1 || value.value < 0.0 ? 0.0 : value.value;
    }

    @Override
    public void copyFrom(SedimentDiversionMethod that) {
        if (that instanceof SpecifiedLoadSedimentMethod source) {
            setGageName(source.gageName);
        }
    }

    /** A renamed sediment load gage is followed. */
    @Override
    public int getValue(String oldName, String newName, GageType type) {
        if (type == GageType.SEDIMENT_LOAD && gageName.equalsIgnoreCase(oldName)) {
            setGageName(newName);
            return 1;
        }
        return 0;
    }

    /** A removed sediment load gage is dropped. */
    @Override
    public int getIndex(String name, GageType type) {
        if (type == GageType.SEDIMENT_LOAD && gageName.equalsIgnoreCase(name)) {
            setGageName("");
            return 1;
        }
        return 0;
    }

    /**
     * Reads the gage up to the end of the method's block.
     */
    @Override
    public void applyInputs(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("SedimentLoadGage")) {
                gageName = line.value;
                watchGage();
                line.done = true;
            } else if (line.key.equalsIgnoreCase("EndSedimentMethod")) {
                line.done = true;
                break;
            }
        }
    }

    @Override
    public synchronized void writeSummary(PrintWriter out) {
        super.writeSummary(out);
        out.println("     Sediment Load Gage: " + gageName);
        out.println("     End Sediment Method:");
    }
}
