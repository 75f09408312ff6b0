package hms.util;

import java.util.function.Predicate;

/**
 * Makes names that are not yet taken, by adding a number to a base name.
 */
public final class UniqueNames {

    private UniqueNames() {
    }

    /**
     * @param base        the wanted name
     * @param isAvailable tells whether a name is free
     * @return the base name when it is free, else the base followed by the lowest number from 1
     *         that gives a free name ("Outlet 2")
     */
    public static String fromBase(String base, Predicate<String> isAvailable) {
        return isAvailable.test(base) ? base : numbered(base, isAvailable);
    }

    /**
     * @param base        the stem of the name
     * @param isAvailable tells whether a name is free
     * @return the base followed by the lowest number from 1 that gives a free name ("Gage 1")
     */
    public static String numbered(String base, Predicate<String> isAvailable) {
        for (int number = 1; ; number++) {
            String candidate = base + " " + number;
            if (isAvailable.test(candidate)) {
                return candidate;
            }
        }
    }
}
