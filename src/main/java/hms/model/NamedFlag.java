package hms.model;

/**
 * Holds a name and a flag.
 */
public class NamedFlag {

    /**
     * The name.
     */
    public String name;

    /**
     * The flag.
     */
    public boolean flag;


    /**
     * Base constructor.
     */
    protected NamedFlag(InputFileParser parent) {
    }

}
