/*
 * Holds the fall velocity choice of one reach's sediment data as an editable string row. The
 * constructor reads the component type name from the basin data reached through the sediment
 * routing source. The table edits that name through setFallVelocity, and commit converts it back
 * with ComponentType.fromName and stores it in the model. A FallVelocityListener copies model
 * changes into the setter, and each setter call fires a "fallVelocity" property change to the
 * row's listeners.
 */
package hms.gui.k.editors;

import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class FallVelocityEntry implements ElementView, ParameterSettable {

    private final hms.model.basin.erosion.ElementSedimentData model;

    /** The reach whose sediment settings this row shows. */
    private final hms.model.basin.ReachElement reach;

    private final PropertyChangeSupport changeSupport;

    private String fallVelocity;

    private final hms.model.basin.erosion.FallVelocityModelListener listener;

    public FallVelocityEntry(final hms.model.basin.erosion.SedimentRouting source) {
        this.model = source.getBasinModel().getSedimentSettings().getBasinData();
        this.reach = source.getBasinModel();
        this.changeSupport = new PropertyChangeSupport(this);

        final hms.model.basin.erosion.ComponentType componentType = this.model.getFallVelocity();

        // The field is assigned directly rather than through the setter, so construction fires no
        // property change.
        this.fallVelocity = componentType.getName();

        this.listener = createListener();
    }

    private hms.model.basin.erosion.FallVelocityModelListener createListener() {
        return new FallVelocityListener(this, this.model);
    }

    public String getFallVelocity() {
        return this.fallVelocity;
    }

    public void setFallVelocity(final String fallVelocity) {
        final String oldFallVelocity = this.fallVelocity;

        this.fallVelocity = fallVelocity;

        this.changeSupport.firePropertyChange("fallVelocity", oldFallVelocity, fallVelocity);
    }

    /**
     * Compares names as strings; for example, an edited "B" against a model type named "A" counts
     * as modified until commit or a listener update aligns them.
     */
    public boolean isFallVelocityModified() {
        return !this.fallVelocity.equals(this.model.getFallVelocity().getName());
    }

    @Override
    public String getName() {
        // The row name is the fall velocity name; getBasin keys the row by its reach instead.
        return this.fallVelocity;
    }

    @Override
    public void setParameter(final String parameter, final String value) {
        // This row has no resettable parameters, which matches the empty list from
        // FallVelocityTableModel.getResetParameters, so every key throws.
        throw new IllegalArgumentException("Invalid parameter = " + parameter);
    }

    @Override
    public hms.model.basin.identifier.ElementIdentifier getBasin() {
        // Resolved by the reach's current name, so a rename changes the returned key.
        return hms.model.basin.identifier.ReachKeys.forName(this.reach.getName());
    }

    @Override
    public void removePropertyListener(final PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyListener(final PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void refresh() {
        this.listener.refresh();
    }

    @Override
    public void commit() {
        // fromName turns the edited text back into a component type; ComponentType decides what
        // happens for a name it does not know.
        this.model.setFallVelocity(hms.model.basin.erosion.ComponentType.fromName(this.fallVelocity));
    }
}
