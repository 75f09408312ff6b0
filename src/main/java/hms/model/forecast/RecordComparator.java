package hms.model.forecast;

import java.util.Comparator;

/**
 * Orders forecast alternatives by delegating to the comparison
 * provided by the alternatives themselves.
 */
public class RecordComparator implements Comparator {

    /**
     * Compares the ForecastAlternative instances referenced by these objects
     * and returns the index position of the first object in respect to the
     * second.
     * @param piece1 source object.
     * @param piece2 target object.
     * @return zero, negative integer, or positive integer
     */
    public int compareRecords(ForecastAlternative piece1,
                               ForecastAlternative piece2) {
        // The order is exactly the one defined by compareWith on the first argument; a null first
        // argument throws.
        return piece1.compareTo(piece2);
    }

    /**
     * Compares the ForecastAlternative instances referenced by these objects
     * and returns the index position of the first object in respect to the
     * second.
     * @param piece1 source object.
     * @param piece2 target object.
     * @return zero, negative integer, or positive integer
     */
    @Override
    public int compare(Object piece1, Object piece2) {
        // Any argument that is not a ForecastAlternative throws a ClassCastException.
        return compareRecords((ForecastAlternative)piece1,
                (ForecastAlternative)piece2);
    }
}
