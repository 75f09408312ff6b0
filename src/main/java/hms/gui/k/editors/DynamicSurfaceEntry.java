/*
 * Holds one dynamic surface model as an editable table row of strings. The constructor copies the
 * model's initial storage and storage capacity into fields. The table edits those strings through
 * the setters, and commit writes them back to the model. Each setter fires a property change on
 * the inherited change support, so row listeners see every edit. A DynamicSurfaceListener, created
 * last in the constructor, copies later model changes into the same setters, and the is...Modified
 * checks compare the strings with the model's current values.
 */
package hms.gui.k.editors;

import hms.ParameterValue;
import hms.model.basin.surface.DynamicSurfaceModel;
import hms.model.basin.surface.DynamicSurfaceModelListener;
import hms.model.basin.surface.DynamicSurfaceParameter;
import hms.model.basin.surface.SurfaceElement;

public class DynamicSurfaceEntry extends SurfaceMethodEntry {
    /**
     * Package-visible so DynamicSurfaceListener can read the model's subbasin through it.
     */
    final DynamicSurfaceModel model;

    private final DynamicSurfaceModelListener listener;

    private String initialStorage;

    private String maximumStorage;

    public DynamicSurfaceEntry(final SurfaceElement source) {
        super(source);

        this.model = (DynamicSurfaceModel) source;

        setInitialStorage(this.model.getInitialStorage().toString());

        final ParameterValue maximum = this.model.getStorageCapacity();

        setMaximumStorage(maximum.toString());

        this.listener = new DynamicSurfaceListener(this, this.model);
    }

    @Override
    public void refresh() {
        this.listener.refresh();
    }

    @Override
    public void setParameter(final String parameter, final String value) {
        // Keys are matched in their getKey(false) form, the form
        // DynamicSurfaceTableModel.getResetParameters lists, so reset requests land here; any
        // other key throws.
        if (parameter.equals(DynamicSurfaceParameter.INITIAL_STORAGE.getKey(false))) {
            setInitialStorage(value);
        } else if (parameter.equals(DynamicSurfaceParameter.STORAGE_CAPACITY.getKey(false))) {
            setMaximumStorage(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + parameter);
        }
    }

    @Override
    public void commit() {
        this.setSubbasinName(subbasinName);
        model.setSubbasin(resolveSubbasin(subbasinName));

        // Clear a value when the model does not accept it
        if (model.setInitialStorage(initialStorage) != 0) {
            // For example, if the model rejects "abc" with a nonzero result, the field becomes ""
            // and isInitialStorageModified then reports true unless the model's value prints as
            // "".
            setInitialStorage("");
        }

        if (model.setStorageCapacity(maximumStorage) != 0) {
            setMaximumStorage("");
        }
    }

    void setInitialStorage(final String initialStorage) {
        final String oldInitialStorage = this.initialStorage;
        this.initialStorage = initialStorage;
        this.changeSupport.firePropertyChange("initialStorage", oldInitialStorage, initialStorage);
    }

    void setMaximumStorage(final String maximumStorage) {
        final String oldMaximumStorage = this.maximumStorage;
        this.maximumStorage = maximumStorage;
        this.changeSupport.firePropertyChange("maximumStorage", oldMaximumStorage, maximumStorage);
    }

    String getInitialStorage() {
        return this.initialStorage;
    }

    String getMaximumStorage() {
        return this.maximumStorage;
    }

    /**
     * True while the text differs from the model's current value printed with toString; after the
     * listener copies a model change in, both sides match and this returns false.
     */
    boolean isInitialStorageModified() {
        return !this.initialStorage.equals(this.model.getInitialStorage().toString());
    }

    boolean isMaximumStorageModified() {
        return !this.maximumStorage.equals(this.model.getStorageCapacity().toString());
    }

    @Override
    boolean isSubbasinModified() {
        return !this.subbasinName.equals(this.model.getSubbasin().getIdentifier().getName());
    }
}
