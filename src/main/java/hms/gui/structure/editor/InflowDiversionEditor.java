package hms.gui.structure.editor;

import hms.Messages;
import hms.gui.button.FactorButton;
import hms.gui.combo.FunctionSelector;
import hms.gui.widgets.FormLabel;
import hms.model.basin.diverter.InflowDiverter;
import hms.model.basin.diverter.InflowDiverterListener;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Edits an inflow diversion with a single row that selects an inflow diversion table. A listener
 * is registered at construction, and detach removes it.
 */
class InflowDiversionEditor extends HydraulicEditor {

    private final InflowDiverter diversion;
    private final InflowDiverterListener model;

    private FormLabel idfLabel;
    private FunctionSelector diversionTableField;
    private FactorButton functionChooser;

    /**
     * Creates a new editing panel for setting/altering inflow data
     */
    InflowDiversionEditor(InflowDiverter diversion) {
        this.diversion = diversion;
        // This listener calls refreshTable, which relies on the widgets that buildControls
        // creates.
        this.model = createFallback();
        this.buildControls();
    }

    private InflowDiverterListener createFallback() {
        return new InflowDiversionListener(this, diversion);
    }

    @Override
    public void detach() {
        if (model != null) {
            model.detach();
        }
    }

    private void buildControls() {
        this.buildRow();
    }

    private void buildRow() {
        idfLabel = new FormLabel(Messages.getString("DIF_IDF_L"), true);
        idfLabel.setToolTipText(Messages.getString("DIF_IDF_TT"));
        diversionTableField = new FunctionSelector(DataType.INFLOW_DIVERSION_TABLE);
        // The selection is filled after the field is created and before the chooser is built.
        this.refreshTable();
        functionChooser = new FactorButton(diversionTableField);
        functionChooser.setToolTipText(Messages.getString("DIF_FunctionChooser_TT"));
    }

    /**
     * Responsible for updating the widgets in the panel when
     * the model has new data to be visualized
     */
    @Override
    public void refresh() {
        this.refreshTable();
    }

    /**
     * Sets the contents of the function field
     */
    final void refreshTable() {
        // A null diverter and a null function both show as an empty selection.
        String function = Optional.ofNullable(diversion)
                .map(InflowDiverter::getDiversionFunction)
                .orElse("");
        diversionTableField.setSelection(function);
    }

    /**
     * Gathers the widgets this panel has and returns them as an
     * array of components for display
     * @return GUI components contained in the panel
     */
    @Override
    public Component[] getComponents() {
        // A single row of three cells (label, selector, chooser) that matches the three-cell
        // header rows.
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(this.tableComponents()));
        return components.toArray(Component[]::new);
    }

    /**
     * Gathers components that are associated with the function
     * parameter
     * @return components that build a function display row
     */
    private Component[] tableComponents() {
        return new Component[] {
                idfLabel,
                diversionTableField,
                functionChooser
        };
    }

    /**
     * Changes the values of the model using the data
     * in the editing panel
     */
    @Override
    public void apply() {
        this.applyTable();
    }

    /**
     * Changes the value of the diversion function
     */
    private void applyTable() {
        // A cleared selection is stored as an empty string, never as null.
        String table  = diversionTableField.getSelection();
        Optional.ofNullable(diversion)
                .ifPresent(diverter -> diverter.setDiversionFunction(table==null ? "" : table));
    }

    /**
     * Informs whether changes are pending in this panel.
     * @return whether the panel has changes
     */
    @Override
    public boolean hasChanges() {
        return diversionTableField.isModified();
    }

}
