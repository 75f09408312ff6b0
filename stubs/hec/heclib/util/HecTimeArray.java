/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * a growable array of date and time holders.
 */
package hec.heclib.util;

/**
 * An array of {@link HecTime} elements. {@link #set(int, HecTime)} copies the time, so one
 * holder can be stepped and stored again and again.
 */
public class HecTimeArray {

    /** The elements, never null. */
    private HecTime[] elements;

    /**
     * An empty array.
     */
    public HecTimeArray() {
        this(0);
    }

    /**
     * An array of undefined times.
     *
     * @param size the number of elements
     */
    public HecTimeArray(int size) {
        elements = new HecTime[Math.max(0, size)];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = new HecTime();
        }
    }

    /**
     * A deep copy of another array.
     *
     * @param other the array to copy
     */
    public HecTimeArray(HecTimeArray other) {
        this(other.elements.length);
        for (int i = 0; i < elements.length; i++) {
            elements[i].set(other.elements[i]);
        }
    }

    /**
     * Returns the element at an index; changing it changes the array.
     *
     * @param index the index
     * @return the element
     */
    public HecTime element(int index) {
        return elements[index];
    }

    /**
     * Copies a time into the element at an index.
     *
     * @param index the index
     * @param time the time to copy
     */
    public void set(int index, HecTime time) {
        elements[index].set(time);
    }

    /**
     * Returns the number of elements.
     *
     * @return the size
     */
    public int numberElements() {
        return elements.length;
    }

    /**
     * Returns the index of the last defined element.
     *
     * @return the index, -1 when none is defined
     */
    public int lastDefined() {
        return HecDoubleArray.lastMatching(elements, HecTime::isDefined);
    }

    /**
     * Changes the size and moves the old elements from index {@code start} on by
     * {@code offset} places, so that {@code resize(n + 1, 0, 1)} frees slot 0. Freed and new
     * slots are undefined; elements pushed past the end are dropped.
     *
     * @param size the new size
     * @param start the first old element to move
     * @param offset how far the moved elements shift
     */
    public void resize(int size, int start, int offset) {
        elements = HecDoubleArray.resized(elements, new HecTime[Math.max(0, size)], start, offset, HecTime::new);
    }

    /**
     * Returns the times as {@link HecTime#value()} of each element, minutes by default.
     *
     * @return the values
     */
    public int[] getIntArray() {
        int[] values = new int[elements.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = elements[i].value();
        }
        return values;
    }
}
