package hms.model.basin.sourcesediment;

import hms.model.basin.SourceSedimentType;

/**
 * The sediment method of a source element: how the source gets the sediment it sends.
 */
public class SourceSedimentMethod {

    private final SourceSedimentType type;

    /**
     * @param type how the source gets its sediment
     */
    public SourceSedimentMethod(SourceSedimentType type) {
        this.type = type;
    }

    /** @return how the source gets its sediment */
    public SourceSedimentType getType() {
        return type;
    }
}
