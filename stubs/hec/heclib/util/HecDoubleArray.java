/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * a growable array of number holders sharing one display precision.
 */
package hec.heclib.util;

import java.util.Arrays;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * An array of {@link HecDouble} elements. {@link #element(int)} hands out the element itself, so
 * callers can set it in place.
 */
public class HecDoubleArray {

    /** The elements, never null. */
    private HecDouble[] elements;

    /** Decimal places shown for the whole array; negative when none is fixed. */
    private int precision = -1;

    /**
     * An empty array.
     */
    public HecDoubleArray() {
        this(0);
    }

    /**
     * An array of undefined elements.
     *
     * @param size the number of elements
     */
    public HecDoubleArray(int size) {
        elements = new HecDouble[Math.max(0, size)];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = new HecDouble();
        }
    }

    /**
     * An array holding the given values.
     *
     * @param values the values, null for an empty array
     */
    public HecDoubleArray(double[] values) {
        this(values == null ? 0 : values.length);
        for (int i = 0; i < elements.length; i++) {
            elements[i].set(values[i]);
        }
    }

    /**
     * A deep copy of another array.
     *
     * @param other the array to copy
     */
    public HecDoubleArray(HecDoubleArray other) {
        this(other.elements.length);
        for (int i = 0; i < elements.length; i++) {
            elements[i].set(other.elements[i]);
        }
        precision = other.precision;
    }

    /**
     * Returns the element at an index; changing it changes the array.
     *
     * @param index the index
     * @return the element
     */
    public HecDouble element(int index) {
        return elements[index];
    }

    /**
     * Copies a value into the element at an index.
     *
     * @param index the index
     * @param value the value to copy
     */
    public void set(int index, HecDouble value) {
        elements[index].set(value);
    }

    /**
     * Sets the element at an index to a plain value.
     *
     * @param index the index
     * @param value the value
     */
    public void set(int index, double value) {
        elements[index].set(value);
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
        return lastMatching(elements, HecDouble::isDefined);
    }

    /**
     * Returns the precision of the array.
     *
     * @return decimal places, negative when none is fixed
     */
    public int precision() {
        return precision;
    }

    /**
     * Sets the precision of the array and of every element.
     *
     * @param precision decimal places, negative for none fixed
     */
    public void setPrecision(int precision) {
        this.precision = precision;
        for (HecDouble element : elements) {
            element.setPrecision(precision);
        }
    }

    /**
     * Makes every element undefined.
     */
    public void setUndefined() {
        for (HecDouble element : elements) {
            element.setUndefined();
        }
    }

    /**
     * Changes the size, keeping the leading elements; new elements are undefined.
     *
     * @param size the new size
     */
    public void resize(int size) {
        resize(size, 0, 0);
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
        elements = resized(elements, new HecDouble[Math.max(0, size)], start, offset, HecDouble::new);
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
     * Returns the values as a new plain array (undefined elements give the missing-value
     * marker).
     *
     * @return the values
     */
    public double[] getDoubleArray() {
        return Arrays.stream(elements).mapToDouble(HecDouble::value).toArray();
    }

    /**
     * The index of the last element that passes a test; shared with {@link HecTimeArray}.
     *
     * @param elements the elements
     * @param test the test
     * @param <T> the element type
     * @return the index, -1 when none passes
     */
    static <T> int lastMatching(T[] elements, Predicate<T> test) {
        for (int i = elements.length - 1; i >= 0; i--) {
            if (test.test(elements[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fills a new array from an old one, moving the old elements from {@code start} on by
     * {@code offset} places and filling the other slots with fresh elements; shared with
     * {@link HecTimeArray}.
     *
     * @param old the old elements
     * @param fresh the new array, of the new size
     * @param start the first old element to move
     * @param offset how far the moved elements shift
     * @param blank makes a fresh element
     * @param <T> the element type
     * @return the new array
     */
    static <T> T[] resized(T[] old, T[] fresh, int start, int offset, Supplier<T> blank) {
        for (int i = 0; i < fresh.length; i++) {
            int from = i < start ? i : i - offset;
            boolean keep = from >= 0 && from < old.length && (i < start || from >= start);
            fresh[i] = keep ? old[from] : blank.get();
        }
        return fresh;
    }
}
