package hms.fileio;

import java.util.Objects;

/**
 * The name and the value type of an attribute, which identify a field of a layer. Two keys are
 * equal when both name and type are.
 */
public final class AttributeKey {

    private final String name;
    private final Class<?> type;

    private AttributeKey(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }

    /**
     * @param name the attribute name
     * @param type the type of its value
     * @return the key
     */
    public static AttributeKey of(String name, Class<?> type) {
        return new AttributeKey(name, type);
    }

    /**
     * @return the attribute name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the type of the value
     */
    public Class<?> getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AttributeKey other && name.equals(other.name) && type.equals(other.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }
}
