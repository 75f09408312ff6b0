package hms.model;

/**
 * An option with a stable internal name, as stored in files, that may be left undefined.
 */
public interface NamedOption {

    /**
     * @return the name that files store
     */
    String getInternalName();

    /**
     * @return false only for the option that marks an unset choice
     */
    boolean isDefined();
}
