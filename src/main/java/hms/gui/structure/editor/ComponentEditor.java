/*
 * Base for editors of a diversion element's area method. It keeps a property-change listener
 * registry that CompositeEditorPanel subscribes to, makes dispose the same as detach, and create
 * picks the concrete editor.
 */
package hms.gui.structure.editor;

import hms.gui.basin.Displayable;
import hms.gui.basin.Enableable;
import hms.gui.basin.Revertable;
import hms.gui.basin.Saveable;
import hms.gui.Disposable;
import hms.model.basin.Diversion;
import hms.model.basin.diverter.AreaDiverter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class ComponentEditor implements Saveable, Revertable, Enableable, Displayable, Disposable {

    /**
     * Registry for listeners added through this editor, with the editor itself as the event
     * source.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Closing the editor detaches it from its model.
     */
    @Override
    public void dispose() {
        detach();
    }

    /**
     * Creates the editor matching the area method of the element,
     * or an empty editor when there is none
     */
    public static ComponentEditor create(Diversion basin) {
        // A null area method, or any type other than AreaDiverter, fails this pattern match and
        // falls through to the empty editor.
        if (basin.getAreaMethod() instanceof AreaDiverter diverter) {
            return new DivisionAreaPanel(diverter);
        } else {
            return createFallback();
        }
    }

    private static ComponentEditor createFallback() {
        return new EmptyComponentEditor();
    }
}
