/*
 * Shows the header of an element editor: two read-only rows naming the basin and the element,
 * followed by whatever rows the subclass's editor supplies. The constructor creates two watchers
 * that push name changes from the basin and the element into the header labels. buildLayout must
 * run before replaceContent, because it creates the labels that collectComponents places. refresh
 * reloads the editor and rebuilds the whole child list, header first, and dispose detaches both
 * watchers.
 */
package hms.gui.basin.element;

import hms.NodeType;
import hms.Messages;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ElementPanel;
import hms.gui.basin.PanelActions;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.FormColumns;
import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinElementListener;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.ElementAdapter;
import hms.model.basin.ReachElement;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;


/**
 * Panel which allows manipulating a basin element
 */
public abstract class BasinElementPanel extends ElementPanel implements PanelActions {

    /**
     * Basin the element belongs to; its name fills the first header row.
     */
    private final BasinModel basin;

    /**
     * Element being shown; getBasinModel also returns it, under a wider type.
     */
    private final ReachElement model;

    private FormLabel basinNameLabel;
    /**
     * Package-private so BasinNameWatcher can set its text when the basin is renamed.
     */
    FormLabel basinNameField;

    private FormLabel nameLabel;
    /**
     * Package-private so ElementNameWatcher can set its text when the element is renamed.
     */
    FormLabel nameField;

    private BasinModelAdapter basinListener;
    private ElementAdapter elementListener;

    protected BasinElementPanel(ReachElement model, BasinModel basin) {
        this.basin = basin;
        this.model = model;
        initBasinListener();
        initElementListener();
    }

    private void initBasinListener() {
        basinListener = new BasinNameWatcher(this, basin);
    }

    private void initElementListener() {
        elementListener = new ElementNameWatcher(this, model);
    }

    /**
     * Only sets the layout and creates the header labels; nothing is added to the panel until
     * replaceContent runs.
     */
    public void buildLayout() {
        setLayout(FormGridLayout.create(FormColumns.THREE));
        buildBasinFields();
        buildNameFields();
    }

    private void buildBasinFields() {
        basinNameLabel = new FormLabel(Messages.getString("Element_BasinName_L"));
        basinNameLabel.setToolTipText(Messages.getString("Element_BasinName_TT"));
        basinNameLabel.setBold(true);

        basinNameField = new FormLabel(basin.name());
        basinNameField.setBold(true);
    }

    private void buildNameFields() {
        nameLabel = new FormLabel(Messages.getString("Element_Name_L"));
        nameLabel.setToolTipText(Messages.getString("Element_Name_TT"));
        nameLabel.setBold(true);

        nameField = new FormLabel(model.getName());
        nameField.setBold(true);
    }

    @Override
    public boolean hasChanges(NodeType event) {
        // The header rows are labels only, so this base panel never reports pending edits.
        return false;
    }

    @Override
    public void dispose() {
        // Optional lets dispose skip a watcher that was never created.
        Optional.ofNullable(basinListener).ifPresent(BasinModelAdapter::detach);
        Optional.ofNullable(elementListener).ifPresent(BasinElementListener::detach);
    }

    @Override
    public void refresh() {
        // getEditor comes from elsewhere in the type hierarchy and may return null, in which case
        // nothing is reloaded or laid out again.
        ComponentEditor editor = getEditor();
        if (editor != null) {
            editor.reload();
            replaceContent(editor);
        }
    }

    public String getBasinName() {
        return basin.name();
    }

    protected ReachElement getModel() {
        return model;
    }

    /**
     * Returns the same element as getModel, exposed as BasinElement.
     */
    public BasinElement getBasinModel() {
        return model;
    }

    protected void replaceContent(ComponentEditor editor) {
        // Clearing first keeps repeated calls from adding the same components twice. Rows go
        // header first, then the editor's components; for example, the six header components plus
        // six from a two-row editor give four rows of three.
        removeAll();
        addComponents(collectComponents());
        addComponents(editor.getComponents());
        // revalidate lays out the new children and repaint draws them; both are needed after the
        // child list changes.
        revalidate();
        repaint();
    }

    private void addComponents(Component... components) {
        for (Component component : components) {
            add(component);
        }
    }

    private Component[] collectComponents() {
        List<Component> components = new ArrayList<>();
        // Each row is a label, a value and a filler, so every row has three components, matching
        // the layout created with FormColumns.THREE.
        Component[] basinRow = new Component[]{
            basinNameLabel,
            basinNameField,
            FormGridLayout.filler()
        };
        Collections.addAll(components, basinRow);
        Component[] nameRow = new Component[]{
            nameLabel,
            nameField,
            FormGridLayout.filler()
        };
        Collections.addAll(components, nameRow);
        return components.toArray(new Component[0]);
    }
}
