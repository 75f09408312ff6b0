package hms.gui.results;

/**
 * Immutable row and column pair; the accessors are visible only inside this package.
 */
public final class IntPair
{
    private final int row;
    private final int column;

    /**
     * @param row the row
     * @param column the column
     */
    public IntPair(int row, int column)
    {
        this.row = row;
        this.column = column;
    }

    int row()
    {
        return row;
    }

    int column()
    {
        return column;
    }
}
