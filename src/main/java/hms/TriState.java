/*
 * Three shared constants, NO, YES and UNSET, are compared by ordinal through matches; toString
 * gives "No", "Yes" or "Unset", and fromBoolean maps true to YES and false to NO.
 */
package hms;

/**
 * A wrapper to include Tri-State enumeration (True, False, Undefined)
 *
 */
public class TriState {
    /**
     * The constants are created in declaration order, so NO gets 0, YES gets 1 and UNSET gets 2.
     */
    private static int nextOrdinal = 0;

    /**
     * NO Value
     */
    public static final TriState NO = new TriState(nextOrdinal++);

    /**
     * Yes Value
     */
    public static final TriState YES = new TriState(nextOrdinal++);

    /**
     * Unset Value
     */
    public static final TriState UNSET = new TriState(nextOrdinal++);

    /**
     * Ordinal
     */
    protected int ordinal;

    public TriState(int ordinal) {
        this.ordinal = ordinal;
    }

    /**
     * Compares ordinals, not identity, so an instance built with ordinal 1 matches YES.
     */
    public boolean matches(TriState that) {
        return that.ordinal == ordinal;
    }

    @Override
    public String toString() {
        // Every ordinal other than 0 or 1 prints as Unset.
        String stringRepresentation = new String("Unset");
        if (NO.matches(this)) {
            stringRepresentation = new String("No");
        } else if (YES.matches(this)) {
            stringRepresentation = new String("Yes");
        }
        return stringRepresentation;
    }

    public static TriState fromBoolean(boolean booleanVal) {
        return booleanVal ? YES : NO;
    }
}
