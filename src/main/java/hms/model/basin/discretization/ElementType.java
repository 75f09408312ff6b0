package hms.model.basin.discretization;

/**
 * The kinds of discretization, by the names the files and the explorer show.
 */
public enum ElementType {
    /** No discretization. */
    NONE("None"),
    /** The cells of a regular grid. */
    STRUCTURED("Structured"),
    /** The cells of a mesh. */
    UNSTRUCTURED("Unstructured"),
    /** The cells of a grid cell file the user gives. */
    FILE_SPECIFIED("File-Specified");

    private final String name;

    ElementType(String name) {
        this.name = name;
    }

    /**
     * @return the name of the kind
     */
    public String getName() {
        return name;
    }

    /**
     * @return the key the explorer files the kind's nodes under: its name
     */
    public String getKey() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
