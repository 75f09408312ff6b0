package hms.gui.structure.editor;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.button.FactorButton;
import hms.gui.combo.FunctionSelector;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.diverter.FlowDiverter;
import hms.model.basin.diverter.FlowDiverterListener;
import hms.model.data.grid.DataType;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Edits a constant flow diversion with a flow value row and a percent pattern row. A listener is
 * registered on the diverter at construction, and detach removes it.
 */
class ConstantFlowEditor extends HydraulicEditor {

    private final FlowDiverter element;
    private final FlowDiverterListener model;

    private FormLabel constantFlowLabel;
    private ValueField constantFlowField;

    private FormLabel patternLabel;
    private FunctionSelector patternField;
    private FactorButton patternChooser;

    /**
     * Creates a new editing panel for setting/altering constant flow data
     */
    ConstantFlowEditor(FlowDiverter element) {
        this.element = element;
        // This listener calls refreshFlow and refreshPattern, which rely on the widgets that
        // buildControls creates.
        this.model = createFallback();
        this.buildControls();
    }

    private FlowDiverterListener createFallback() {
        return new ConstantFlowListener(this, element);
    }

    @Override
    public void detach() {
        if (model != null) {
            model.detach();
        }
    }

    private void buildControls() {
        this.buildFlowRow();
        this.buildPatternRow();
    }

    private void buildFlowRow() {
        constantFlowLabel = new FormLabel(Messages.getString("DCO_ConstantFlow_L"), true);
        constantFlowLabel.setToolTipText(Messages.getString("DCO_ConstantFlow_TT"));
        constantFlowField = new ValueField(TextSize.DEFAULT.getPattern());
        // The field is filled only after it is created.
        this.refreshFlow();
    }

    private void buildPatternRow() {
        patternLabel = new FormLabel(Messages.getString("DCO_Pattern_L"), true);
        patternLabel.setToolTipText(Messages.getString("DCO_Pattern_TT"));
        patternField = new FunctionSelector(DataType.PERCENT_PATTERN);
        this.refreshPattern();
        patternChooser = new FactorButton(patternField);
        patternChooser.setToolTipText(Messages.getString("DCO_Pattern_Chooser_TT"));
    }

    /**
     * Responsible for updating the widgets in the panel when
     * the model has new data to be visualized
     */
    @Override
    public void refresh() {
        this.refreshFlow();
        this.refreshPattern();
    }

    /**
     * Refreshes the value of the flow field
     */
    final void refreshFlow() {
        // A null flow shows an empty field and leaves the label's units as they were.
        ParameterValue flow = element.getConstantFlow();
        String amount = Optional.ofNullable(flow)
                .map(ParameterValue::toString)
                .orElse("");
        constantFlowField.setValue(amount);
        if (flow!=null) {
            String units = flow.getUnits();
            constantFlowLabel.setUnits(units);
        }
    }

    /**
     * Sets the value of the pattern field
     */
    final void refreshPattern() {
        // A null element and a null pattern name both show as an empty selection.
        String text = Optional.ofNullable(element)
                .map(FlowDiverter::getPatternName)
                .orElse("");
        patternField.setSelection(text);
    }

    /**
     * Gathers the widgets this panel has and returns them as an
     * array of components for display
     * @return GUI components contained in the panel
     */
    @Override
    public Component[] getComponents() {
        // This is the on-screen order: the flow row, then the pattern row. Each row has three
        // cells, which lines them up with the three-cell header rows.
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(this.flowComponents()));
        components.addAll(List.of(this.patternComponents()));
        return components.toArray(Component[]::new);
    }

    /**
     * Gathers components that are associated with the constant flow
     * parameter
     * @return components that build a constant flow display row
     */
    private Component[] flowComponents() {
        // The grid filler takes the third cell, since this row has no chooser button.
        return new Component[] {
                constantFlowLabel,
                constantFlowField,
                FormGridLayout.grid()
        };
    }

    /**
     * Gathers components that are associated with the pattern
     * parameter
     * @return components that build a pattern display row
     */
    private Component[] patternComponents() {
        return new Component[] {
                patternLabel,
                patternField,
                patternChooser
        };
    }

    /**
     * Changes the values of the model using the data
     * in the editing panel
     */
    @Override
    public void apply() {
        this.applyFlow();
        this.applyPattern();
    }

    /**
     * Changes the value of the flow parameter
     */
    private void applyFlow() {
        // The text is passed to the model exactly as typed.
        String flow = constantFlowField.getText();
        Optional.ofNullable(element)
                .ifPresent(diverter -> diverter.setConstantFlow(flow));
    }

    /**
     * Changes the value of the pattern parameter
     */
    private void applyPattern() {
        // A cleared selection is stored as an empty name, never as null.
        String name = patternField.getSelection();
        Optional.ofNullable(element)
                .ifPresent(diverter -> diverter.setPatternName(name==null ? "" : name));
    }

    /**
     * Informs whether changes are pending in this panel.
     * @return whether the panel has changes
     */
    @Override
    public boolean hasChanges() {
        // Either field being edited counts as a pending change.
        boolean flowChange = constantFlowField.isModified();
        boolean patternChange = patternField.isModified();
        return flowChange || patternChange;
    }

}
