package hms.model.basin;

import hms.util.ParameterLine;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A soil moisture unit: named soil values that subbasins share, read from its block of the basin
 * file.
 */
public class SoilMoistureUnit {

    private final String name;
    private final Map<String, String> values = new LinkedHashMap<>();

    /**
     * @param name the name of the unit
     */
    public SoilMoistureUnit(String name) {
        this.name = name;
    }

    /** @return the name of the unit */
    public String getName() { return name; }

    /** @return the value of a record, or null */
    public String getValue(String key) { return values.get(key.toLowerCase()); }

    /**
     * Reads the unit's records, all but its header and end.
     */
    public void applyRecords(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done || line.key == null || line.value == null) {
                continue;
            }
            if (!line.key.equalsIgnoreCase("SoilMoistureUnit") && !line.key.equalsIgnoreCase("End")) {
                values.put(line.key.toLowerCase(), line.value);
            }
            line.done = true;
        }
    }
}
