package hms.model.basin;

import hms.model.data.grid.DataReference;

/**
 * An entry for a reference grid that a basin model reads.
 */
public class ReferenceEntry extends BasinEntry {

    private final DataReference reference;

    /**
     * @param basin the holder of the model
     * @param reference the reference
     */
    public ReferenceEntry(BasinProxy basin, DataReference reference) {
        super(basin);
        this.reference = reference;
    }

    @Override
    public String getName() {
        return reference.getName();
    }
}
