package hms.model.basin.routing;

/**
 * An index routing method that divides the reach in space, and solves each step by iteration.
 */
public interface SpaceTimeRouting extends IndexRouting {

    /** How the reach is divided. */
    enum SpaceTimeMethod {
        /** Subreaches as long as the index celerity travels in one step. */
        AUTOMATIC("Automatic DX"),
        /** The number of subreaches that the parameter gives. */
        SPECIFIED("Specified Subreaches");

        private final String internalName;

        SpaceTimeMethod(String internalName) {
            this.internalName = internalName;
        }

        /** @return the name the .basin file writes */
        @Override
        public String toString() {
            return internalName;
        }
    }

    /** @return how the reach is divided */
    SpaceTimeMethod getSpaceTimeMethod();

    /** @return the most iterations of the normal-depth solution for a flow */
    Integer getMaximumDepthIterations();

    /** @return the most iterations of a subreach's step on its reference flow */
    Integer getMaximumRouteStepIterations();
}
