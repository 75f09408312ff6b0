package hms.model.basin.identifier;

/**
 * Identifies an element of a model by its name; identifiers order by name.
 */
public interface ElementIdentifier extends Comparable<ElementIdentifier> {

    /**
     * @return the name of the element
     */
    String getName();

    /**
     * @return the key the element's data are filed under: its name
     */
    default String getId() {
        return getName();
    }

    /**
     * @return the name the program keeps the element under: its name
     */
    default String getInternalName() {
        return getName();
    }

    @Override
    default int compareTo(ElementIdentifier other) {
        return getName().compareTo(other.getName());
    }
}
