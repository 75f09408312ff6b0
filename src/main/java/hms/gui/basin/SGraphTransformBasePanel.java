package hms.gui.basin;

import hms.NodeType;
import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.lag.LagMethod;
import hms.model.basin.transform.SGraphTransform;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Tab of a subbasin's S-graph transform: how its lag is found (specified, or by regression), the
 * S-graph it uses (a percent table of the project's paired data), and the lag. The listeners hand
 * it the transform's and the data store's changes; each shows on the event dispatch thread.
 * The name, chart, gage, map, plot, report and table fields and the export button are kept for
 * the updaters and the enabler of this package; the S-graph transform holds no values for them,
 * so the tab does not lay them out.
 */
public class SGraphTransformBasePanel extends TransformBasePanel {

    ValueField nameField = new ValueField(20);
    SelectableComboBox<String> methodCombo;
    SelectableComboBox<String> list = new SelectableComboBox<>();
    JButton listButton = new JButton();
    ValueField chart = new ValueField(20);
    ValueField gauge = new ValueField(20);
    ValueField map = new ValueField(20);
    ValueField plot = new ValueField(20);
    ValueField report = new ValueField(20);
    ValueField table = new ValueField(20);
    JButton exportButton = new JButton();

    private final transient ParameterRows rows;
    private transient BasinEventListener transformListener;
    private transient PercentTableListener tableListener;

    /**
     * @param element the subbasin whose S-graph transform is edited
     * @param model   the basin model that holds it
     */
    public SGraphTransformBasePanel(Subbasin element, BasinModel model) {
        super(element, model);
        initComponents();
        methodCombo = new SelectableComboBox<>(new Vector<>(List.of(
                Messages.get("TSG_LagMethod_Standard"), Messages.get("TSG_LagMethod_Regression"))));
        // The button has no dialog to open; the list holds every percent table.
        listButton.setVisible(false);
        rows = new ParameterRows(() -> Optional.ofNullable(element.getTransform())
                .map(transform -> (List<?>) transform.getParameters())
                .orElse(List.of()), element);
        if (element.getTransform() instanceof SGraphTransform transform) {
            transformListener = new BasinEventListener(this, this, transform);
        }
        tableListener = new PercentTableListener(this, this, DataStore.pairedData());
        loadPercentTables();
        refresh();
    }

    /** @return the transform edited, or null when the subbasin's transform is another one */
    private SGraphTransform transform() {
        return subbasin != null && subbasin.getTransform() instanceof SGraphTransform transform
                ? transform : null;
    }

    /** Fills the list of percent tables, the none entry first. */
    private void loadPercentTables() {
        Vector<String> names = new Vector<>();
        for (DataRecord record : DataStore.pairedData().getRecords(DataType.PERCENT_TABLE)) {
            names.add(record.getName());
        }
        Collections.sort(names, DataPaths.nameComparator());
        names.add(0, SelectableComboBox.NONE);
        list.setModel(new DefaultComboBoxModel<>(names));
    }

    /** Selects the transform's S-graph in the list, or the none entry when it has none. */
    private void selectPercentTable() {
        SGraphTransform transform = transform();
        String name = transform == null || transform.getSGraph().isEmpty()
                ? SelectableComboBox.NONE : transform.getSGraph();
        list.setSelectedItem(name);
        if (list.getSelectedItem() == null) {
            list.setSelectedItem(SelectableComboBox.NONE);
        }
        list.setCurrentItem(list.getSelectedItem());
    }

    /** Lays out the header, the method and S-graph rows, then the lag. */
    @Override
    protected void displayComponents(Saveable editor) {
        super.displayComponents(null);
        List<Component> cells = new ArrayList<>();
        Collections.addAll(cells, new FormLabel(Messages.get("TSG_LagMethod_L"), true), methodCombo,
                FormGridLayout.filler());
        Collections.addAll(cells, new FormLabel(Messages.get("TSG_SGraph_L"), true), list, listButton);
        Collections.addAll(cells, editor.getComponents());
        for (Component cell : cells) {
            add(cell);
        }
        revalidate();
        repaint();
    }

    @Override
    public Saveable getEditorComponents() {
        return rows;
    }

    @Override
    public boolean hasChanges(NodeType event) {
        return super.hasChanges(event)
                || NodeType.BASIN.equals(event) && (methodCombo.isModified() || list.isModified());
    }

    /**
     * Writes the lag method, the S-graph and the lag to the transform.
     */
    @Override
    public boolean apply() {
        SGraphTransform transform = transform();
        if (transform != null && methodCombo.isModified()) {
            transform.setLagMethod(methodCombo.getSelectedIndex() == 1 ? LagMethod.MARICOPA : LagMethod.SPECIFIED);
        }
        if (transform != null && list.isModified()) {
            Object selected = list.getSelectedItem();
            transform.setSGraph(selected == null || SelectableComboBox.NONE.equals(selected) ? "" : selected.toString());
        }
        boolean stored = super.apply();
        refresh();
        return stored;
    }

    /** Shows the transform's lag method, S-graph and lag again. */
    @Override
    public void refresh() {
        SGraphTransform transform = transform();
        if (transform != null) {
            new LagMethodSetter(this, transform.getLagMethod()).run();
        }
        selectPercentTable();
        update();
        new ControlsEnabler(this, getBasinModel().savePermitted()).run();
    }

    /** The percent tables changed in the data store. */
    void updatePercentTable() {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                loadPercentTables();
                selectPercentTable();
                new ControlsEnabler(this, getBasinModel().savePermitted()).run();
            }
        });
    }

    /** The subbasin's description changed; the tab does not show it. */
    void refreshDescription() {
    }

    /** The subbasin's downstream element changed; the tab does not show it. */
    void refreshDownstream() {
    }

    /** The subbasin was renamed. */
    void refreshName() {
        nameChanged(subbasin.getName());
    }

    /** The transform's lag method changed. */
    void refreshMethod() {
        SGraphTransform transform = transform();
        if (transform != null) {
            SwingUtilities.invokeLater(new LagMethodSetter(this, transform.getLagMethod()));
        }
    }

    /** The transform's map changed; the tab does not show it. */
    void refreshMap() {
    }

    /** The transform's plot changed; the tab does not show it. */
    void refreshPlot() {
    }

    /** The transform's S-graph changed: selects it, and enables the fields when the basin model may be saved. */
    void refreshState() {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                selectPercentTable();
            }
        });
        setControlsEnabled(true);
    }

    /**
     * @param enabled whether the fields may be edited; they are only when the basin model may be
     *                saved too
     */
    void setControlsEnabled(boolean enabled) {
        SwingUtilities.invokeLater(new ControlsEnabler(this, enabled && getBasinModel().savePermitted()));
    }

    /**
     * Called when the lag method was read anew; the tab has no downstream element, so it shows
     * the method again.
     *
     * @param enabled not used
     */
    void setDownstreamEnabled(boolean enabled) {
        refreshMethod();
    }

    @Override
    public void dispose() {
        if (transformListener != null) {
            transformListener.detach();
            transformListener = null;
        }
        if (tableListener != null) {
            tableListener.detach();
            tableListener = null;
        }
        super.dispose();
    }
}
