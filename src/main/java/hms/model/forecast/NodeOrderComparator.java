package hms.model.forecast;

import java.util.Comparator;

/**
 * Orders parameter adjustments by the index of the data set
 * of their parameter.
 */
class NodeOrderComparator implements Comparator {

    /**
     * Constructs an instance of this class.
     * @param context indicates the cache that holds the data
     */
    NodeOrderComparator(ForecastAlternative context) {
    }

    /**
     * Compares the data set indices of the parameters of these adjustments.
     * @param first source data item
     * @param second target data item
     * @return zero, negative integer, or positive integer
     */
    public int compareNodes(ParameterAdjustment first, ParameterAdjustment second) {
        // The order is ascending by data set index. The context passed to the constructor is not
        // kept or used.
        int x = first.getParameter().getDataSet().getIndex();
        int y = second.getParameter().getDataSet().getIndex();
        // Explicit comparisons avoid the overflow that x - y would cause, e.g. Integer.MIN_VALUE -
        // 1 wraps to a positive number.
        if (x < y) {
            return -1;
        } else if (x > y) {
            return 1;
        }
        // Equal indices compare as equal, so a stable sort keeps their input order.
        return 0;
    }

    /**
     * Compares two parameter adjustments and returns the position of
     * the first object in respect to the second.
     * @param piece1 source record.
     * @param piece2 target record.
     * @return zero, negative integer, or positive integer
     */
    @Override
    public int compare(Object piece1, Object piece2) {
        // Any element that is not a ParameterAdjustment makes this throw a ClassCastException.
        return compareNodes((ParameterAdjustment)piece1, (ParameterAdjustment)piece2);
    }
}
