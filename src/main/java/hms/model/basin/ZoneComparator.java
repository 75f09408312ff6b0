/*
 * Compares zones by their names with case ignored, giving a case-blind alphabetical order.
 */
package hms.model.basin;

import java.util.Comparator;

/**
 * Orders zones by name.
 */
public class ZoneComparator implements Comparator<ZoneElement> {

    @Override
    public int compare(ZoneElement a, ZoneElement b) {
        // Names differing only in case, such as "Upper" and "upper", give zero.
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
