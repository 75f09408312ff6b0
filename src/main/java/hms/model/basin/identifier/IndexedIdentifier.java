package hms.model.basin.identifier;

import java.util.Objects;

/**
 * Identifies an element by its name alone; both indices are zero.
 */
public class IndexedIdentifier implements Identifier {

    private final String name;

    /**
     * @param name the element name
     */
    public IndexedIdentifier(String name) {
        this.name = name;
    }

    /**
     * @return a twin of an identifier
     */
    public static IndexedIdentifier copy(IndexedIdentifier id) {
        return new IndexedIdentifier(id.name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getFirstIndex() {
        return 0;
    }

    @Override
    public int getSecondIndex() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IndexedIdentifier i && Objects.equals(name, i.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
