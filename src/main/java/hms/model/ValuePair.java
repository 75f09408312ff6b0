package hms.model;

/**
 * Holds a key and a string value.
 */
public class ValuePair {

    /**
     * The key.
     */
    public String key;

    /**
     * The value.
     */
    public String value;


    /**
     * Base constructor.
     */
    protected ValuePair(InputFileParser parent) {
    }

}
