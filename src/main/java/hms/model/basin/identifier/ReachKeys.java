package hms.model.basin.identifier;

/**
 * Makes the identifiers of table rows from element names.
 */
public final class ReachKeys {

    private ReachKeys() {
    }

    /**
     * @return the identifier of an element name
     */
    public static ReachKey forName(String name) {
        return new Key(name);
    }

    /** @return the identifier of an element name */
    public static ReachKey of(String name) { return forName(name); }
    /** @return the identifier of an element name */
    public static ReachKey fromName(String name) { return forName(name); }
    /** @return the identifier of an element name */
    public static ReachKey find(String name) { return forName(name); }
    /** @return the identifier of an element name */
    public static ReachKey lookup(String name) { return forName(name); }
    /** @return the identifier of an element name */
    public static ReachKey create(String name) { return forName(name); }
    /** @return the identifier of an element name */
    public static ReachKey identifierOf(String name) { return forName(name); }

    /**
     * The identifier of a name: an indexed identifier that is also a row key.
     */
    private static final class Key extends IndexedIdentifier implements ReachKey {
        Key(String name) {
            super(name);
        }
    }
}
