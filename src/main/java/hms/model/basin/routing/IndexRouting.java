package hms.model.basin.routing;

/**
 * A routing method that takes its wave celerity from an index: an index flow, whose normal-depth
 * celerity it computes, or an index celerity given directly.
 */
public interface IndexRouting {

    /** What the index of a method is. */
    enum IndexType {
        /** An index flow. */
        FLOW("Flow"),
        /** An index celerity. */
        CELERITY("Celerity");

        private final String internalName;

        IndexType(String internalName) {
            this.internalName = internalName;
        }

        /** @return the name the .basin file writes */
        @Override
        public String toString() {
            return internalName;
        }
    }

    /** @return what the index of the method is */
    IndexType getIndexParameterType();
}
