/*
 * Combines a flow-method editor and an area-method editor under the basin and element header rows.
 * The constructor picks both editors from the element and subscribes one listener to each. It then
 * builds the headers and lays out all rows. refresh, apply and hasChanges fan out to both editors,
 * and dispose unhooks everything the constructor attached.
 */
package hms.gui.structure.editor;

import hms.model.basin.BasinModel;
import hms.model.basin.Diversion;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class CompositeEditorPanel extends BasinElementPanel {

    /**
     * Transient because Swing components are serializable and these editors are not meant to be
     * written with the panel.
     */
    private final transient HydraulicEditor hydraulicEditor;
    private final transient ComponentEditor componentEditor;

    private final transient PropertyChangeListener listener;

    public CompositeEditorPanel(Diversion basin, BasinModel model) {
        super(basin, model);
        this.hydraulicEditor = HydraulicEditor.create(basin);
        this.componentEditor = ComponentEditor.create(basin);
        // Any property change from either editor rebuilds the whole panel, so a changed row set
        // shows up at once.
        this.listener = event -> this.replaceComponents(this.getComponents());
        hydraulicEditor.addPropertyChangeListener(listener);
        componentEditor.addPropertyChangeListener(listener);
        // buildPanel must run before replaceComponents, because it creates the header labels that
        // replaceComponents adds first.
        this.buildPanel();
        this.replaceComponents(getComponents());
    }

    @Override
    public Component[] getComponents() {
        List<Component> components = new ArrayList<>();
        // Hydraulic rows come before area rows; the header rows are not included here, since
        // replaceComponents adds them.
        components.addAll(List.of(hydraulicEditor.getComponents()));
        components.addAll(List.of(componentEditor.getComponents()));
        return components.toArray(Component[]::new);
    }

    @Override
    public void refresh() {
        hydraulicEditor.refresh();
        componentEditor.refresh();
    }

    @Override
    public boolean apply() {
        hydraulicEditor.apply();
        componentEditor.apply();
        // Always reports success; neither editor's apply returns a result.
        return true;
    }

    @Override
    public boolean hasChanges() {
        return hydraulicEditor.hasChanges() ||
                componentEditor.hasChanges();
    }

    @Override
    public void dispose() {
        // The superclass detaches the name listeners first. Each editor then drops the rebuild
        // listener before it detaches from its model.
        super.dispose();
        if (hydraulicEditor != null) {
            hydraulicEditor.removePropertyChangeListener(listener);
            hydraulicEditor.detach();
        }
        if (componentEditor != null) {
            componentEditor.removePropertyChangeListener(listener);
            componentEditor.detach();
        }
    }
}
