/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * the unit system a units label belongs to.
 */
package hec.data;

import hec.heclib.dss.HecDataConversion;

/**
 * Unit names and their systems.
 */
public final class Units {

    private Units() {
    }

    /**
     * The unit system of a units label, as {@link HecDataConversion#getUnitSystem(String)}.
     *
     * @param units the label, such as "CFS"
     * @return 1 for English, 2 for SI, 0 when the label is not known
     */
    public static int getUnitSystemForUnits(String units) {
        return HecDataConversion.getUnitSystem(units);
    }
}
