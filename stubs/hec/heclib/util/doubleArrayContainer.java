/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * a holder through which a method hands back an array of numbers.
 */
package hec.heclib.util;

import java.util.Arrays;

/**
 * A double array that a called method fills in, with its count of values.
 */
public class doubleArrayContainer {

    /** The values, null until set. */
    public double[] array;

    /** The number of values held. */
    public int length;

    /**
     * Whether values are held.
     *
     * @return true when the array holds at least one value
     */
    public boolean isValidValue() {
        return array != null && length > 0;
    }

    /**
     * Changes the size, keeping the leading values; new slots get the missing-value marker.
     *
     * @param size the new size
     */
    public void resize(int size) {
        int n = Math.max(0, size);
        int old = array == null ? 0 : array.length;
        array = array == null ? new double[n] : Arrays.copyOf(array, n);
        if (n > old) {
            Arrays.fill(array, old, n, HecDouble.UNDEFINED);
        }
        length = n;
    }

    /**
     * Sets the size; the same as {@link #resize(int)}.
     *
     * @param size the new size
     */
    public void setSize(int size) {
        resize(size);
    }

    /**
     * Sets the value at an index, growing the array when the index lies past its end.
     *
     * @param index the index
     * @param value the value
     */
    public void set(int index, double value) {
        if (array == null || index >= array.length) {
            resize(index + 1);
        }
        array[index] = value;
    }
}
