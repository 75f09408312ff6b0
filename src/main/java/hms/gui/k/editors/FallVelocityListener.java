/*
 * Copies each fall velocity change of the sediment model into the entry by name, which makes the
 * entry fire its "fallVelocity" property change.
 */
package hms.gui.k.editors;

class FallVelocityListener extends hms.model.basin.erosion.FallVelocityModelListener {
    final FallVelocityEntry entry;

    FallVelocityListener(final FallVelocityEntry entry, final hms.model.basin.erosion.ElementSedimentData model) {
        super(model);

        this.entry = entry;
    }

    @Override
    public void onFallVelocityChanged(final hms.model.basin.erosion.ComponentType componentType) {
        this.entry.setFallVelocity(componentType.getName());
    }
}
