package hms.model.basin.identifier;

/**
 * Identifies an element of a model by its name; identifiers order by name.
 */
public interface Basin extends Comparable<Basin> {

    /**
     * @return the name of the element
     */
    String getName();

    @Override
    default int compareTo(Basin other) {
        return getName().compareTo(other.getName());
    }
}
