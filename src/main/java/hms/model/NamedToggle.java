package hms.model;

/**
 * Holds a name and an enabled state.
 */
public class NamedToggle {

    /**
     * The name.
     */
    public String name;

    /**
     * The enabled.
     */
    public boolean enabled;


    /**
     * Base constructor.
     */
    protected NamedToggle(InputFileParser parent) {
    }

}
