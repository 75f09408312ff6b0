package hms.gui.basin;

import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ModelParameter;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Panel of a lag element: its basin and element names, description and downstream element, how
 * its lag is found, the percent table it uses, and the names of the chart, gage, map, plot, report
 * and table it is shown in. The listeners hand it model changes; each shows on the event dispatch
 * thread.
 */
public class BasinSettingsPanel extends BasinElementPanel {

    ValueField nameField;
    SelectableComboBox<String> methodCombo;
    SelectableComboBox<String> list;
    JButton listButton;
    ValueField chart;
    ValueField gauge;
    ValueField map;
    ValueField plot;
    ValueField report;
    ValueField table;
    JButton exportButton;

    private transient PercentTableListener tableListener;

    /**
     * @param element the element edited
     * @param model   the basin model that holds it
     */
    public BasinSettingsPanel(BasinElement element, BasinModel model) {
        super(element, model);
        init();
        tableListener = new PercentTableListener(this, this, DataStore.pairedData());
    }

    @Override
    public void init() {
        super.initComponents(false);
        nameField = new ValueField(element.getName(), 20);
        nameField.setEditable(false);
        methodCombo = new SelectableComboBox<>(new Vector<>(List.of(
                Messages.get("TSG_LagMethod_Standard"), Messages.get("TSG_LagMethod_Regression"))));
        list = new SelectableComboBox<>();
        listButton = new JButton();
        chart = new ValueField(20);
        gauge = new ValueField(20);
        map = new ValueField(20);
        plot = new ValueField(20);
        report = new ValueField(20);
        table = new ValueField(20);
        exportButton = new JButton(Messages.get("Lag_Export_L"));
        loadPercentTables();

        setLayout(FormGridLayout.create(ModelParameter.THREE));
        add(basinNameCaptionLabel);
        add(basinNameLabel);
        add(basinNameButton);
        add(nameCaptionLabel);
        add(nameField);
        add(nameButton);
        add(descriptionCaptionLabel);
        add(descriptionField);
        add(descriptionButton);
        add(downstreamCaptionLabel);
        add(downstreamCombo);
        add(downstreamButton);
        addRow("Lag_Method_L", methodCombo, FormGridLayout.filler());
        addRow("Lag_PercentTable_L", list, listButton);
        addRow("Lag_Chart_L", chart, FormGridLayout.filler());
        addRow("Lag_Gage_L", gauge, FormGridLayout.filler());
        addRow("Lag_Map_L", map, FormGridLayout.filler());
        addRow("Lag_Plot_L", plot, FormGridLayout.filler());
        addRow("Lag_Report_L", report, FormGridLayout.filler());
        addRow("Lag_Table_L", table, exportButton);
        setControlsEnabled(true);
    }

    private void addRow(String key, java.awt.Component field, java.awt.Component button) {
        add(new FormLabel(Messages.get(key), false));
        add(field);
        add(button);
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

    /** The percent tables changed in the data store. */
    void updatePercentTable() {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                Object selected = list.getSelectedItem();
                loadPercentTables();
                list.setSelectedItem(selected);
                new ControlsEnabler(this, getBasin().savePermitted()).run();
            }
        });
    }

    /** The element's description changed. */
    void refreshDescription() {
        setDescriptionText(element.getDescription());
    }

    /** The element's downstream element changed. */
    void refreshDownstream() {
        selectDownstream(false);
    }

    /** The element's name changed. */
    void refreshName() {
        SwingUtilities.invokeLater(new TextUpdater5(this, element.getName()));
    }

    /** The element's lag method changed; the panel lists the methods, not the element's. */
    void refreshMethod() {
        refreshState();
    }

    /** The element's map changed. */
    void refreshMap() {
        refreshState();
    }

    /** The element's plot changed. */
    void refreshPlot() {
        refreshState();
    }

    /** Enables the fields when the basin model may be saved. */
    void refreshState() {
        SwingUtilities.invokeLater(new ControlsEnabler(this, getBasin().savePermitted()));
    }

    /**
     * @param enabled whether the downstream element may be chosen
     */
    void setDownstreamEnabled(boolean enabled) {
        downstreamCombo.setEnabled(enabled);
        downstreamButton.setEnabled(enabled);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (tableListener != null) {
            tableListener.detach();
            tableListener = null;
        }
        disposed = true;
    }
}
