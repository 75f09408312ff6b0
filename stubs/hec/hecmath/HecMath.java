/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * arithmetic on the data of a record.
 */
package hec.hecmath;

/**
 * Arithmetic on the data of one record; each operation gives a new object and leaves this one
 * as it was.
 */
public abstract class HecMath {

    /**
     * The data this object holds.
     *
     * @return the data container
     */
    public abstract Object getData();

    /**
     * The differences between each value and the one before it, stamped at the later time.
     *
     * @return the differences, one fewer than the values
     * @throws HecMathException when there is no data
     */
    public abstract HecMath successiveDifferences() throws HecMathException;
}
