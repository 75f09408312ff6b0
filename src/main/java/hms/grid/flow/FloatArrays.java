package hms.grid.flow;

import java.util.Arrays;

/**
 * Helpers for arrays of cell values.
 */
public final class FloatArrays {

    private FloatArrays() {
    }

    /**
     * @param values cell values
     * @return a sorted copy, smallest first; the input is left as it was
     */
    public static float[] sorted(float[] values) {
        float[] copy = Arrays.copyOf(values, values.length);
        Arrays.sort(copy);
        return copy;
    }
}
