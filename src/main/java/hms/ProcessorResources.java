package hms;

/**
 * What a SimulationMessageProcessor holds while it is open. The processor releases it first when
 * it closes, so nothing reached through it keeps the processor alive.
 */
class ProcessorResources {

    /** The processor that owns these resources, until they are released. */
    private SimulationMessageProcessor owner;

    /**
     * @param owner the processor that owns these resources
     */
    ProcessorResources(SimulationMessageProcessor owner) {
        this.owner = owner;
    }

    /**
     * Drops every reference held here.
     */
    void releaseReferences() {
        owner = null;
    }
}
