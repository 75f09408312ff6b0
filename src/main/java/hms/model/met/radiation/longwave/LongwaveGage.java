package hms.model.met.radiation.longwave;

import hec.heclib.util.doubleArrayContainer;

import hms.model.ModelException;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesSource;
import hms.model.met.Measure;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Longwave radiation of one record read from a radiation gage, the pyrgeometer named by the gage
 * name. Before a run the gage's values over the run window are copied into the record's series.
 */
public class LongwaveGage extends LongwaveRadiationBase {

    /** Name of the radiation gage; empty until one is chosen. */
    private String gageName = "";

    /**
     * @param record the record the element belongs to
     * @param unitSystem the unit system of the model
     */
    public LongwaveGage(MetRecord record, int unitSystem) {
        super(record, unitSystem);
    }

    /**
     * The copy reads the same gage.
     *
     * @param source the element to copy
     * @param record the record of the copy
     */
    public LongwaveGage(LongwaveGage source, MetRecord record) {
        super(source, record);
        this.gageName = source.getGageName();
    }

    /**
     * @param name the name of a gage
     * @return the radiation gage of that name, or null when the data store holds none
     */
    SeriesSource findGage(String name) {
        return DataStore.getInstance().findSource(name, GageType.RADIATION);
    }

    @Override
    public LongwaveMethod getMethodType() {
        return LongwaveMethod.GAGE_LONGWAVE;
    }

    /**
     * @return the name of the radiation gage
     */
    public synchronized String getGageName() {
        return gageName;
    }

    /**
     * A new name marks the element changed.
     *
     * @param name the name of the radiation gage
     */
    public void setGageName(String name) {
        String value = name == null ? "" : name;
        synchronized (this) {
            if (DataPaths.getStringComparator().equals(gageName, value)) {
                return;
            }
            gageName = value;
        }
        touch();
    }

    @Override
    public Collection<? extends Measure> getRequiredTypes() {
        return Collections.emptySet();
    }

    /**
     * A gage is counted as an error when none is named or the named one is not in the data store.
     */
    @Override
    public int getItemCount() {
        String name = getGageName();
        if (name.isEmpty() || findGage(name) == null) {
            return 1;
        }
        return 0;
    }

    /**
     * Copies the gage's values from one interval after the run's start to its end into the series,
     * the values given in SI units.
     */
    @Override
    public void initialize(AbstractComputeRun run) {
        SeriesSource source = findGage(getGageName());
        if (source == null) {
            throw new ModelException("Radiation gage " + getGageName() + " is not found for " + getName3());
        }
        int interval = run.getInterval();
        LocalDateTime first = run.getStartTime().plusMinutes(interval);
        doubleArrayContainer container = new doubleArrayContainer();
        source.readValues(first, run.getEndTime(), interval, 2, 1, container);
        getSeries().setValues(container.array);
        getSeries().flush();
    }

    /**
     * Renames the gage when the named radiation gage is renamed.
     */
    @Override
    public int applyParameter(String name, String value, GageType type) {
        int count = super.applyParameter(name, value, type);
        if (GageType.RADIATION.equals(type) && DataPaths.getStringComparator().equals(name, getGageName())) {
            setGageName(value);
            count++;
        }
        return count;
    }

    @Override
    public void collectItems2(DataChangeSet event) {
        super.collectItems2(event);
        String name = getGageName();
        if (!name.isEmpty()) {
            event.add(new DataChange(event, name, GageType.RADIATION));
        }
    }

    /**
     * Reads the gage name; reading stops at the end of the element's block.
     */
    @Override
    public void readProperties(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("LongwaveRadiationGageName")
                    || line.key.equalsIgnoreCase("Long-WaveRadiationGageName")) {
                setGageName(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("EndLongwaveRadiation")
                    || line.key.equalsIgnoreCase("EndLong-WaveRadiation")) {
                line.done = true;
                break;
            }
        }
        // Values read are not changes.
        setModified(false);
    }

    @Override
    public synchronized int writeModifiedInfo2(PrintWriter out) {
        super.writeModifiedInfo2(out);
        if (!gageName.isEmpty()) {
            out.println("     Longwave Radiation Gage Name: " + gageName);
        }
        out.println("     End Longwave Radiation: ");
        return 0;
    }
}
