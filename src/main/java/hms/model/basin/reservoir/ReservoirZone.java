package hms.model.basin.reservoir;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.data.AnnualPattern;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;
import hms.util.HecTimeConverter;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A storage zone of a rule-based reservoir: the pool up to the zone's top elevation, which a daily
 * elevation pattern gives, with the release rules that hold while the pool lies in it and an
 * optional guide curve of storage that the release aims at.
 */
public class ReservoirZone {

    /** The year patterns are kept in. */
    private static final int PATTERN_YEAR = 2000;

    private final RuleBasedOutflow owner;
    private final String name;
    private String description = "";
    private String elevationName = "";
    private String storageName = "";
    private final List<ZoneControl> controls = new ArrayList<>();

    /**
     * @param owner the route the zone belongs to
     * @param name the zone's name
     */
    public ReservoirZone(RuleBasedOutflow owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    /**
     * Copies a zone for another route.
     */
    public ReservoirZone(ReservoirZone source, RuleBasedOutflow owner) {
        this(owner, source.name);
        description = source.description;
        elevationName = source.elevationName;
        storageName = source.storageName;
        for (ZoneControl control : source.controls) {
            controls.add(new ZoneControl(control));
        }
    }

    /** @return the zone's name */
    public String getName() {
        return name;
    }

    /** @return the zone's description */
    public String getDescription() {
        return description;
    }

    /** @return the name of the daily elevation pattern of the zone's top */
    public String getElevationName() {
        return elevationName;
    }

    /** @return the name of the daily elevation pattern of the zone's top */
    public String getTopElevationCurveName() {
        return elevationName;
    }

    /** @param value the name of the daily elevation pattern of the zone's top */
    public void setElevationName(String value) {
        elevationName = value == null ? "" : value;
    }

    /** @return the name of the storage pattern the release aims at */
    public String getStorageName() {
        return storageName;
    }

    /** @return the name of the storage pattern the release aims at */
    public String getStorageGuideCurveName() {
        return storageName;
    }

    /** @param value the name of the storage pattern the release aims at */
    public void setStorageName(String value) {
        storageName = value == null ? "" : value;
    }

    /**
     * @return the kind of guide curve: a storage pattern, or none
     */
    public DataType getGuideCurveType() {
        return storageName.isEmpty() ? DataType.UNKNOWN : DataType.STORAGE_PATTERN;
    }

    /** @return the zone's release rules; the list itself */
    public List<ZoneControl> getControls() {
        return controls;
    }

    /** @return the zone's release rules */
    public List<ZoneControl> getRules() {
        return controls;
    }

    /** @return the zone's release rules */
    public List<ZoneControl> getReleaseRules() {
        return controls;
    }

    /**
     * @return the zone's first rule of a kind, or null
     */
    public ZoneControl getControl(ControlType type) {
        for (ZoneControl control : controls) {
            if (control.getType() == type) {
                return control;
            }
        }
        return null;
    }

    private static double patternAt(String patternName, DataType type, LocalDateTime time) {
        AnnualPattern pattern = patternName.isEmpty() ? null : DataStore.getTable(patternName, type);
        if (pattern == null) {
            return -Float.MAX_VALUE;
        }
        return pattern.interpolate(HecTimeConverter.localToHecTime(time.withYear(PATTERN_YEAR)), AnnualPattern.LINEAR);
    }

    /**
     * @param time a time
     * @return the zone's top elevation then, or -Float.MAX_VALUE without a pattern
     */
    public double getValueAt(LocalDateTime time) {
        return patternAt(elevationName, DataType.DAILY_ELEVATION_PATTERN, time);
    }

    /**
     * @param time a time
     * @return the storage the guide curve aims at then, in cubic meters, or 0 without a curve
     */
    public double getFlowAt(LocalDateTime time) {
        double storage = patternAt(storageName, DataType.STORAGE_PATTERN, time);
        return storage == -Float.MAX_VALUE ? 0.0 : 1000.0 * storage;
    }

    /**
     * @param index the sample the rules' values use
     */
    public void setInterval(int index) {
        for (ZoneControl control : controls) {
            control.setInterval(index);
        }
    }

    /**
     * @return the number of problems: a missing top elevation pattern and each rule's
     */
    public int countProblems() {
        int count = 0;
        if (elevationName.isEmpty()) {
            owner.getElement().postMessage(46311, new Object[]{name, owner.getElement().getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        for (ZoneControl control : controls) {
            count += control.countProblems();
        }
        return count;
    }

    /**
     * Reads the zone's records up to its end line, which is marked read; each "Release Rule" line
     * starts a rule's records.
     */
    public void readProperties(List<ParameterLine> lines) {
        for (int i = 0; i < lines.size(); i++) {
            ParameterLine line = lines.get(i);
            if (line.done || line.key == null || line.value == null) {
                continue;
            }
            String key = line.key.replace(" ", "");
            if (key.equalsIgnoreCase("EndStorageZone")) {
                line.done = true;
                break;
            }
            boolean read = true;
            if (key.equalsIgnoreCase("Description")) {
                description = line.value;
            } else if (key.equalsIgnoreCase("TopElevationCurve")) {
                elevationName = line.value;
            } else if (key.equalsIgnoreCase("StorageGuideCurve")) {
                storageName = line.value;
            } else if (key.equalsIgnoreCase("ReleaseRule")) {
                ControlType type = ControlType.fromName(line.value);
                if (type != null) {
                    line.done = true;
                    ZoneControl control = new ZoneControl(type, owner.getElement().getUnitSystem());
                    control.readProperties(lines.subList(i + 1, lines.size()));
                    controls.add(control);
                }
            } else {
                read = false;
            }
            line.done |= read;
        }
    }

    /**
     * Writes the zone's records in the form {@link #readProperties} reads.
     */
    public void writeSummary(PrintWriter pw) {
        pw.println("     Storage Zone: " + name);
        if (!description.isEmpty()) {
            pw.println("     Description: " + description);
        }
        pw.println("     Top Elevation Curve: " + elevationName);
        if (!storageName.isEmpty()) {
            pw.println("     Storage Guide Curve: " + storageName);
        }
        for (ZoneControl control : controls) {
            control.writeSummary(pw);
        }
        pw.println("     End Storage Zone:");
    }
}
