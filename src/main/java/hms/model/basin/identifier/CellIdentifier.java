package hms.model.basin.identifier;

import java.util.Objects;

/**
 * Identifies a grid cell of an element by the element's name and the cell's two indices.
 */
public class CellIdentifier implements Identifier {

    private final String name;
    private final int firstIndex;
    private final int secondIndex;

    /**
     * @param name the element name
     * @param firstIndex the column of the cell
     * @param secondIndex the row of the cell
     */
    public CellIdentifier(String name, int firstIndex, int secondIndex) {
        this.name = name;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    /**
     * @return a builder of a cell identifier
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * @return a twin of an identifier
     */
    public static CellIdentifier copy(CellIdentifier id) {
        return new CellIdentifier(id.name, id.firstIndex, id.secondIndex);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getFirstIndex() {
        return firstIndex;
    }

    @Override
    public int getSecondIndex() {
        return secondIndex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CellIdentifier g && Objects.equals(name, g.name) && firstIndex == g.firstIndex && secondIndex == g.secondIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, firstIndex, secondIndex);
    }

    /**
     * Collects the parts of a cell identifier.
     */
    public static class Builder {
        private String name = "";
        private int firstIndex;
        private int secondIndex;

        /** @return this builder, with the element name */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /** @return this builder, with the column */
        public Builder firstIndex(int index) {
            firstIndex = index;
            return this;
        }

        /** @return this builder, with the row */
        public Builder secondIndex(int index) {
            secondIndex = index;
            return this;
        }

        /** @return the identifier */
        public CellIdentifier build() {
            return new CellIdentifier(name, firstIndex, secondIndex);
        }
    }
}
