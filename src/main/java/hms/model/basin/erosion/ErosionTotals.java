package hms.model.basin.erosion;

import hec.heclib.dss.DSSPathname;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataStore;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The gradation of eroded sediment: the name of a diameter-percent finer table, which splits a
 * sediment load into the grain size classes of a soil profile. The share of a class is the
 * percent finer than its upper diameter less the percent finer than its lower one; the finest
 * class also takes what is finer than its lower bound and the coarsest what is coarser than its
 * upper bound, so the shares add up to 100.
 */
public class ErosionTotals {

    private String name = "";
    private SoilProfile profile;
    private final List<ErosionTotalsAdapter> listeners = new ArrayList<>();

    /** An empty gradation, with no table named yet. */
    public ErosionTotals() {
    }

    /** @return the name of the gradation table, empty when none is chosen */
    public String getName() {
        return name;
    }

    /**
     * Names the gradation table and tells the listeners.
     *
     * @param value the table's name; null clears it
     * @return 0
     */
    public int setName(String value) {
        String newName = value == null ? "" : value;
        if (newName.equals(name)) {
            return 0;
        }
        name = newName;
        List<ErosionTotalsAdapter> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        copy.forEach(listener -> listener.onNameChanged(newName));
        return 0;
    }

    /** @return the name of the gradation table; see getName */
    public String getCurveName() {
        return getName();
    }

    /**
     * @param value the table's name; see setName
     * @return 0
     */
    public int setCurveName(String value) {
        return setName(value);
    }

    /** @return the classes the load is split into, or null before they are set */
    public SoilProfile getProfile() {
        return profile;
    }

    /** @param classes the classes the load is split into */
    public void setProfile(SoilProfile classes) {
        profile = classes;
    }

    /** @param listener a listener to tell of a new name */
    void addListener(ErosionTotalsAdapter listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** @param listener a listener no longer told */
    void removeListener(ErosionTotalsAdapter listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** @return the named gradation table, or null when there is none of that name */
    private RatingTable findTable() {
        DataRecord record = DataStore.getDataSource().find(name, DataType.DIAMETER_PERCENT_TABLE);
        return record instanceof RatingTable table ? table : null;
    }

    /**
     * The share of a class in the sediment.
     *
     * @param index the class's position in the profile
     * @return the percent of the sediment in the class; 0 without a table or profile
     */
    public double getFraction(int index) {
        RatingTable table = findTable();
        if (table == null || profile == null) {
            return 0.0;
        }
        GrainSizeClass element = profile.getElement(index);
        double finerUpper = index == profile.getElementCount() - 1 ? 100.0 : table.interpolate(element.getUpper(), 1);
        double finerLower = index == 0 ? 0.0 : table.interpolate(element.getLower(), 1);
        return Math.max(0.0, finerUpper - finerLower);
    }

    /**
     * Checks that a table is named, that it exists and that its diameters increase.
     *
     * @param poster where the errors go
     * @return the number of errors
     */
    public int checkData(MessagePoster poster) {
        Object[] args = {name};
        if (name.isEmpty()) {
            poster.postMessage(43150, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return 1;
        }
        RatingTable table = findTable();
        if (table == null) {
            poster.postMessage(43151, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return 1;
        }
        if (!table.isIncreasing(1, 0)) {
            poster.postMessage(43153, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return 1;
        }
        return 0;
    }

    /**
     * @param writer the report
     */
    public void writeReport(PrintWriter writer) {
        if (!name.isEmpty()) {
            writer.println("     Gradation Curve: " + name);
        }
    }

    /**
     * Reads the table's name from a "Gradation Curve" line.
     *
     * @param lines the method's lines; the line read is marked done
     */
    public void assignSizes(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (!line.done && line.key.equalsIgnoreCase("GradationCurve")) {
                line.done = true;
                setName(line.value);
            }
        }
    }

    /**
     * Adds the gradation table to the data the compute depends on.
     *
     * @param event the dependencies being gathered
     */
    public void attachDataHandler(DataChangeSet event) {
        if (!name.isEmpty()) {
            event.add(new DataChange(event, name, DataType.DIAMETER_PERCENT_TABLE));
        }
    }

    /**
     * Writes the gradation table to a record of a .dss file.
     *
     * @param fullPath the record's pathname
     * @param source the paired data the table is found in
     * @return 0 when written, non-zero when the table is missing or could not be written
     */
    public int writeSeries(String fullPath, PairedDataStore source) {
        DataRecord record = source.find(name, DataType.DIAMETER_PERCENT_TABLE);
        if (record == null) {
            return 1;
        }
        record.setPathname(fullPath);
        return record.write();
    }

    /**
     * Writes the gradation table under the A and B parts and the E part given, keeping the other
     * parts of its pathname.
     *
     * @param abPath the pathname's start, "/A/B/"
     * @param ePart the E part
     * @param source the paired data the table is found in
     * @return 0 when written, non-zero when the table is missing or could not be written
     */
    public int writeSeriesWithPath(String abPath, String ePart, PairedDataStore source) {
        DataRecord record = source.find(name, DataType.DIAMETER_PERCENT_TABLE);
        if (record == null) {
            return 1;
        }
        DSSPathname prefix = new DSSPathname(abPath + "////");
        DSSPathname path = new DSSPathname(record.getPathname());
        path.setAPart(prefix.aPart());
        path.setBPart(prefix.bPart());
        path.setEPart(ePart);
        return writeSeries(path.getPathname(), source);
    }
}
