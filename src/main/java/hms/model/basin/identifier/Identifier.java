package hms.model.basin.identifier;

/**
 * Interface for communicating element identifiers.
 */
public interface Identifier extends ElementIdentifier {

    /**
     * Serve the first index of identifiers that have more than one.
     *
     * @return first index
     */
    public int getFirstIndex();

    /**
     * Serve the second index of identifiers that have more than one.
     *
     * @return second index
     */
    public int getSecondIndex();


    /**
     * Create a twin of the specified identifier.
     *
     * @param id
     *            the identifier to be copied.
     * @return the twin of the argument Identifier
     */
    public static Identifier copy(Identifier id) {

        // CellIdentifier is tested first, so a class that is both kinds is copied as a CellIdentifier. Null
        // and any other implementation throw IllegalArgumentException.
        if (id instanceof CellIdentifier) {
            return CellIdentifier.copy((CellIdentifier) id);
        } else if (id instanceof IndexedIdentifier) {
            return IndexedIdentifier.copy((IndexedIdentifier) id);
        } else {
            throw new IllegalArgumentException("Identifier of class " + ElementIdentifier.class + " not supported");
        }
    }

}
