/*
 * Edits the parameters of a radial gate: a spinner for the number of identical gates, seven value
 * fields, and a gate sub-editor whose components follow them. Each parameter has an init method
 * that builds its label and control and then fills the control through the matching update method.
 * reload and the gate listener call those same update methods, so all three paths fill the
 * controls the same way. apply writes each control's text back through the gate's string setters
 * and then applies the sub-editor. The listener is attached in the constructor and detached in
 * dispose.
 */
package hms.gui.spillway;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.editor.reservoir.gate.GateSubEditor;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SpinnerField;
import hms.gui.widgets.ValueField;
import hms.model.basin.hydraulics.GateObserver;
import hms.model.basin.hydraulics.RadialGate;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SpinnerNumberModel;

public class RadialGateEditor extends ElementEditorPanel {

    /**
     * The gate being edited. Every update method reads from it and every save method writes to it,
     * so it is assigned before any component is built.
     */
    private final RadialGate gate;
    private final GateObserver listener;
    private FormLabel identicalCheck;
    private SpinnerField gateCountSpinner;
    private FormLabel widthLabel;
    private ValueField widthField;
    private FormLabel gateCoefLabel;
    private ValueField gateCoefField;
    private FormLabel orificeCoefLabel;
    private ValueField orificeCoefField;
    private FormLabel trunnionHeightLabel;
    private ValueField trunnionHeightField;
    private FormLabel trunnionExpLabel;
    private ValueField trunnionExpField;
    private FormLabel openExpLabel;
    private ValueField openExpField;
    private FormLabel headExpLabel;
    private ValueField headExpField;
    private GateSubEditor subEditor;

    public RadialGateEditor(final RadialGate gate) {
        this.gate = gate;
        this.listener = createDefault();

        // Each init step fills its control by reading the gate, so this runs only after the gate
        // field is set.
        initComponents();
    }

    @Override
    public void dispose() {
        // Both the listener and the sub-editor are created in the constructor, so neither is null
        // here.
        this.listener.detach();
        this.subEditor.dispose();
    }

    private GateObserver createDefault() {
        return new RadialGateListener(this, this.gate);
    }

    @Override
    public Component[] getComponents() {
        final List<Component> comps = new ArrayList<>();

        // Each row adds three components (label, control, spacer). The layout therefore receives
        // eight rows of three, followed by the sub-editor's own components.
        comps.addAll(List.of(identicalRow()));
        comps.addAll(List.of(widthRow()));
        comps.addAll(List.of(gateCoefRow()));
        comps.addAll(List.of(orificeCoefRow()));
        comps.addAll(List.of(trunnionHeightRow()));
        comps.addAll(List.of(trunnionExpRow()));
        comps.addAll(List.of(openExpRow()));
        comps.addAll(List.of(headExpRow()));

        comps.addAll(List.of(subEditor.getComponents()));

        return comps.toArray(len -> new Component[len]);
    }

    @Override
    public boolean isModified() {
        // All eight flags are read into locals before the combined test, so every field is queried
        // even when an earlier one is already modified. Only the sub-editor check stays inside the
        // short-circuit chain.
        final boolean identicalModified = gateCountSpinner.isModified();
        final boolean widthModified = widthField.isModified();
        final boolean gateCoefModified = gateCoefField.isModified();
        final boolean orificeCoefModified = orificeCoefField.isModified();
        final boolean trunnionHeightModified = trunnionHeightField.isModified();
        final boolean trunnionExpModified = trunnionExpField.isModified();
        final boolean openExpModified = openExpField.isModified();
        final boolean headExpModified = headExpField.isModified();

        return identicalModified ||
                widthModified ||
                gateCoefModified ||
                orificeCoefModified ||
                trunnionHeightModified ||
                trunnionExpModified ||
                openExpModified ||
                headExpModified ||
                subEditor.isModified();
    }

    @Override
    public void apply() {
        // The gate's own parameters are written first, and the sub-editor applies its part last.
        saveGateCount();
        saveWidth();
        saveGateCoef();
        saveOrificeCoef();
        saveTrunnionHeight();
        saveTrunnionExp();
        saveOpenExp();
        saveHeadExp();

        saveSubEditor();
    }

    private void saveGateCount() {
        // The spinner's count is turned into decimal text because the gate setter takes strings;
        // for example, a count of 3 is passed as "3".
        final String count = String.valueOf(gateCountSpinner.getCount());
        this.gate.setGateCount(count);
    }

    private void saveWidth() {
        // The field text goes to the gate exactly as typed. This editor does no parsing, so
        // handling of non-numeric text is left to the gate's setter.
        final String width = widthField.getText();
        this.gate.setWidth(width);
    }

    private void saveGateCoef() {
        final String gateCoef = gateCoefField.getText();
        this.gate.setGateCoef(gateCoef);
    }

    private void saveOrificeCoef() {
        final String orificeCoef = orificeCoefField.getText();
        this.gate.setOrificeCoef(orificeCoef);
    }

    private void saveTrunnionHeight() {
        final String trunnionHeight = trunnionHeightField.getText();
        this.gate.setTrunnionHeight(trunnionHeight);
    }

    private void saveTrunnionExp() {
        final String trunnionExp = trunnionExpField.getText();
        this.gate.setTrunnionExp(trunnionExp);
    }

    private void saveOpenExp() {
        final String openExp = openExpField.getText();
        this.gate.setOpenExp(openExp);
    }

    private void saveHeadExp() {
        final String headExp = headExpField.getText();
        this.gate.setHeadExp(headExp);
    }

    private void saveSubEditor() {
        this.subEditor.apply();
    }

    private void initComponents() {
        initIdentical();
        initWidth();
        initGateCoef();

        initOrificeCoef();
        initTrunnionHeight();

        initTrunnionExp();
        initOpenExp();
        initHeadExp();

        initSubEditor();
    }

    private void initIdentical() {
        identicalCheck = new FormLabel(Messages.get("RXS_RAD_Identical_L"));
        identicalCheck.setToolTipText(Messages.get("RXS_RAD_Identical_TT"));

        // The spinner starts at 1 with a range of 1 to 10 in steps of 1. updateGateCount then
        // replaces the value from the model and raises the upper bound when the count exceeds 10.
        gateCountSpinner = new SpinnerField(new SpinnerNumberModel(1, 1, 10, 1));
        updateGateCount();
    }


    private void initWidth() {
        widthLabel = new FormLabel(Messages.get("RXS_RAD_Width_L"), true);
        widthLabel.setToolTipText(Messages.get("RXS_RAD_Width_TT"));
        widthField = new ValueField(TextSize.DEFAULT.format());

        updateWidth();
    }

    private void initGateCoef() {
        gateCoefLabel = new FormLabel(Messages.get("RXS_RAD_GateCoef_L"), true);
        gateCoefLabel.setToolTipText(Messages.get("RXS_RAD_GateCoef_TT"));
        gateCoefField = new ValueField(TextSize.DEFAULT.format());

        updateGateCoef();
    }

    private void initOrificeCoef() {
        orificeCoefLabel = new FormLabel(Messages.get("RXS_RAD_OrificeCoef_L"), true);
        orificeCoefLabel.setToolTipText(Messages.get("RXS_RAD_OrificeCoef_TT"));
        orificeCoefField = new ValueField(TextSize.DEFAULT.format());

        updateOrificeCoef();
    }

    private void initTrunnionHeight() {
        trunnionHeightLabel = new FormLabel(Messages.get("RXS_RAD_TrunnHeight_L"), true);
        trunnionHeightLabel.setToolTipText(Messages.get("RXS_RAD_TrunnHeight_TT"));
        trunnionHeightField = new ValueField(TextSize.DEFAULT.format());

        updateTrunnionHeight();
    }

    private void initTrunnionExp() {
        trunnionExpLabel = new FormLabel(Messages.get("RXS_RAD_TrunnExp_L"), true);
        trunnionExpLabel.setToolTipText(Messages.get("RXS_RAD_TrunnExp_TT"));
        trunnionExpField = new ValueField(TextSize.DEFAULT.format());

        updateTrunnionExp();
    }

    private void initOpenExp() {
        openExpLabel = new FormLabel(Messages.get("RXS_RAD_OpenExp_L"), true);
        openExpLabel.setToolTipText(Messages.get("RXS_RAD_OpenExp_TT"));
        openExpField = new ValueField(TextSize.DEFAULT.format());

        updateOpenExp();
    }

    private void initHeadExp() {
        headExpLabel = new FormLabel(Messages.get("RXS_RAD_HeadExp_L"), true);
        headExpLabel.setToolTipText(Messages.get("RXS_RAD_HeadExp_TT"));
        headExpField = new ValueField(TextSize.DEFAULT.format());

        updateHeadExp();
    }

    private void initSubEditor() {
        subEditor = new GateSubEditor(this.gate);
        // Any property change fired by the sub-editor triggers refreshAll, whatever the property
        // name.
        subEditor.addPropertyChangeListener(v -> {
            refreshAll();
        });
    }

    @Override
    public void reload() {
        // Runs the same update methods used during construction, then has the sub-editor refresh
        // its own controls.
        updateGateCount();
        updateWidth();
        updateGateCoef();
        updateOrificeCoef();
        updateTrunnionHeight();
        updateTrunnionExp();
        updateOpenExp();
        updateHeadExp();

        subEditor.refresh();
    }


    final void updateGateCount() {
        // A model count below 1 is shown as 1, matching the spinner's minimum. For example, a
        // count of 0 shows 1 with a maximum of 10, while a count of 14 raises the maximum to 14
        // and shows 14.
        final int count = Math.max(1, gate.getGateCount().getIntValue());
        // The maximum is raised before the value is set, so the new value always lies within the
        // spinner's bounds.
        gateCountSpinner.setMaximum(Math.max(10, count));
        gateCountSpinner.setValue(count);
    }

    final void updateWidth() {
        ParameterValue width = this.gate.getWidth();
        final String unit = width.getUnits();
        final String text = width.toString();

        // Only width and trunnion height update their label's unit here. The coefficient and
        // exponent updates change only the field text.
        widthLabel.setUnit(unit);
        widthField.setText(text);
    }

    final void updateGateCoef() {
        final String text = gate.getGateCoef().toString();
        gateCoefField.setText(text);
    }

    final void updateOrificeCoef() {
        final String text = gate.getOrificeCoef().toString();
        orificeCoefField.setText(text);
    }

    final void updateTrunnionHeight() {
        ParameterValue height = this.gate.getTrunnionHeight();
        final String unit = height.getUnits();
        final String text = height.toString();

        trunnionHeightLabel.setUnit(unit);
        trunnionHeightField.setText(text);
    }

    final void updateTrunnionExp() {
        final String text = gate.getTrunnionExp().toString();
        trunnionExpField.setText(text);
    }

    final void updateOpenExp() {
        final String text = gate.getOpenExp().toString();
        openExpField.setText(text);
    }

    final void updateHeadExp() {
        final String text = gate.getHeadExp().toString();
        headExpField.setText(text);
    }

    private Component[] identicalRow() {
        // The first row pairs the identical-gates label with the gate-count spinner rather than
        // with a text field.
        return new Component[]{identicalCheck, gateCountSpinner, FormGridLayout.spacer()};
    }

    private Component[] widthRow() {
        return new Component[]{widthLabel, widthField, FormGridLayout.spacer()};
    }

    private Component[] gateCoefRow() {
        return new Component[]{gateCoefLabel, gateCoefField, FormGridLayout.spacer()};
    }

    private Component[] orificeCoefRow() {
        return new Component[]{orificeCoefLabel, orificeCoefField, FormGridLayout.spacer()};
    }

    private Component[] trunnionHeightRow() {
        return new Component[]{trunnionHeightLabel, trunnionHeightField, FormGridLayout.spacer()};
    }

    private Component[] trunnionExpRow() {
        return new Component[]{trunnionExpLabel, trunnionExpField, FormGridLayout.spacer()};
    }

    private Component[] openExpRow() {
        return new Component[]{openExpLabel, openExpField, FormGridLayout.spacer()};
    }

    private Component[] headExpRow() {
        return new Component[]{headExpLabel, headExpField, FormGridLayout.spacer()};
    }
}
