package hms.gui.structure.editor;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.button.FactorButton;
import hms.gui.combo.FunctionSelector;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.hydraulics.HeadCurve;
import hms.model.basin.hydraulics.HeadCurveAdapter;
import hms.model.data.grid.DataType;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Pump editor that adds an equipment loss row and a head curve row after the rows PumpEditor
 * supplies. A listener on the head curve is registered at construction.
 */
public class HeadCurveEditor extends PumpEditor {

    private final HeadCurve element;
    private final HeadCurveAdapter model;

    private FormLabel equipLossLabel;
    private ValueField equipLossField;

    private FormLabel headCurveLabel;
    private FunctionSelector headCurveField;
    private FactorButton headCurveChooser;

    /**
     * Creates a head curve diversion editing panel
     * @param element element being edited
     */
    HeadCurveEditor(HeadCurve element) {
        // The parent constructor finishes before the fields below are assigned.
        super(element);
        this.element = element;
        this.model = createListener();
        this.initComponents();
    }

    private HeadCurveAdapter createListener() {
        return new HeadCurveListener(this, element);
    }

    /**
     * Detaches this editor's listener first, then the parent's.
     */
    @Override
    public void dispose() {
        if (model != null) {
            model.detach();
        }
        super.dispose();
    }

    private void initComponents() {
        this.initUnits();
        this.initIntakeElev();
    }

    /**
     * After creating the equipment loss field, this fills it from the model through
     * initOutletElev, so the field has to be created first.
     */
    private void initUnits() {
        equipLossLabel = new FormLabel(Messages.getString("DHD_EquipLoss_L"), true);
        equipLossLabel.setToolTipText(Messages.getString("DHD_EquipLoss_TT"));
        equipLossField = new ValueField(TextSize.DEFAULT.getPattern());
        this.initOutletElev();
    }

    private void initIntakeElev() {
        headCurveLabel = new FormLabel(Messages.getString("DHD_HeadCurve_L"), true);
        headCurveLabel.setToolTipText(Messages.getString("DHD_HeadCurve_TT"));
        headCurveField = new FunctionSelector(DataType.STAGE_FLOW_TABLE);
        this.initOnElev();
        headCurveChooser = new FactorButton(headCurveField);
        headCurveChooser.setToolTipText(Messages.getString("DHD_HeadCurve_Button_TT"));
    }

    /**
     * Refreshes the value of the equipment loss field
     */
    final void initOutletElev() {
        // A null loss gives an empty field and leaves the label's units unchanged.
        ParameterValue loss = element.getEquipmentLoss();
        String value = Optional.ofNullable(loss)
                .map(ParameterValue::toString)
                .orElse("");
        equipLossField.setValue(value);
        if (loss !=null) {
            String units = loss.getUnits();
            equipLossLabel.setUnits(units);
        }
    }

    /**
     * Refreshes the value of the head curve field
     */
    final void initOnElev() {
        // A null element and a null curve both show as an empty selection.
        String value = Optional.ofNullable(element)
                .map(HeadCurve::getHeadCurve)
                .orElse("");
        headCurveField.setSelection(value);
    }

    @Override
    public Component[] getComponents() {
        List<Component> components = new ArrayList<>();
        // The parent's rows come first, then equipment loss, then the head curve.
        components.addAll(List.of(super.getComponents()));
        components.addAll(List.of(this.initOffElev()));
        components.addAll(List.of(this.initMinRun()));
        return components.toArray(Component[]::new);
    }

    private Component[] initOffElev() {
        // The grid filler takes the third cell of the equipment loss row.
        return new Component[] {
                equipLossLabel,
                equipLossField,
                FormGridLayout.grid()
        };
    }

    private Component[] initMinRun() {
        return new Component[] {
                headCurveLabel,
                headCurveField,
                headCurveChooser
        };
    }

    /**
     * Responsible for updating the widgets in the panel when
     * the model has new data to be visualized
     */
    @Override
    public void reload() {
        this.initOutletElev();
        this.initOnElev();
    }

    /**
     * Changes the values of the model using the data
     * in the editing panel
     */
    @Override
    public void apply() {
        // The parent's fields are written first, then equipment loss, then the head curve.
        super.apply();
        this.initMinRest();
        this.loadUnits();
    }

    /**
     * Updates the model's equipment loss using the user
     * inputted loss data
     */
    private void initMinRest() {
        String text = equipLossField.getText();
        Optional.ofNullable(element).ifPresent(headCurve -> headCurve.setEquipmentLoss(text));
    }

    /**
     * Updates the model's head curve function using
     * the user input
     */
    private void loadUnits() {
        // A cleared selection is stored as an empty string, never as null.
        String table = headCurveField.getSelection();
        Optional.ofNullable(element).ifPresent(
                headCurve -> headCurve.setHeadCurve(table==null ? "" : table));
    }

    /**
     * Informs whether changes are pending in this panel.
     * @return whether the panel has changes
     */
    @Override
    public boolean isModified() {
        boolean equipLoss = equipLossField.isModified();
        boolean headChange = headCurveField.isModified();
        return super.isModified() || equipLoss || headChange;
    }

}
