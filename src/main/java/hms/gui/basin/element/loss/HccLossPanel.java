/*
 * Editor for the constant channel loss method, with two rows: a flow rate with units and a ratio.
 * The fields are filled from the model when built and again on reload, and an HccRecordListener
 * refreshes a single row when the model reports that value changed. apply writes each field's text
 * back through the model's text setters, isModified reports whether either field was edited, and
 * dispose detaches the listener.
 */
package hms.gui.basin.element.loss;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.channelloss.ChannelLossListener;
import hms.model.basin.channelloss.ConstantChannelLoss;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class HccLossPanel extends ChannelLossPanel {

    private final ConstantChannelLoss model;

    private final ChannelLossListener listener;

    private FormLabel flowRateLabel;
    private ValueField flowRateInput;

    private FormLabel ratioLabel;
    private ValueField ratioInput;

    public HccLossPanel(ConstantChannelLoss model) {
        this.model = model;
        // The listener is created before the fields; initFields runs after it because the refresh
        // methods need the labels and inputs to exist.
        this.listener = createListener();
        initFields();
    }

    @Override
    public void dispose() {
        listener.detach();
    }

    private ChannelLossListener createListener() {
        return new HccRecordListener(this, model);
    }

    private void initFields() {
        buildFlowRateFields();
        buildRatioFields();
    }

    private void buildFlowRateFields() {
        // The label and input are created before refreshFlowRate, which writes into both.
        flowRateLabel = new FormLabel(Messages.getString("HCC_FlowRate_L"), true);
        flowRateLabel.setToolTipText(Messages.getString("HCC_FlowRate_TT"));
        flowRateInput = new ValueField(TextSize.DEFAULT.getFormat());
        refreshFlowRate();
    }

    private void buildRatioFields() {
        ratioLabel = new FormLabel(Messages.getString("HCC_Ratio_L"), true);
        ratioLabel.setToolTipText(Messages.getString("HCC_Ratio_TT"));
        ratioInput = new ValueField(TextSize.DEFAULT.getFormat());
        refreshRatio();
    }

    @Override
    public void reload() {
        refreshFlowRate();
        refreshRatio();
    }

    final void refreshFlowRate() {
        // Units go on the label and the value text into the input, so a unit change in the model
        // shows up on the next refresh.
        ParameterValue rate = model.copyRate();
        String units = rate.getUnits();
        String text = rate.toString();
        flowRateLabel.setUnits(units);
        flowRateInput.setValueText(text);
    }

    final void refreshRatio() {
        // The ratio has no units, so only the input is updated.
        String value = model.copyFraction().toString();
        ratioInput.setValueText(value);
    }

    @Override
    public Component[] getComponents() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(flowRateComponents()));
        components.addAll(List.of(ratioComponents()));
        // Yields six components: the flow rate row, then the ratio row, three each.
        return components.toArray(n -> new Component[n]);
    }

    private Component[] flowRateComponents() {
        return new Component[] { flowRateLabel, flowRateInput, FormGridLayout.filler() };
    }

    private Component[] ratioComponents() {
        return new Component[] { ratioLabel, ratioInput, FormGridLayout.filler() };
    }

    @Override
    public void apply() {
        applyFlowRate();
        applyRatio();
    }

    private void applyFlowRate() {
        String text = flowRateInput.getText();
        // The text is handed over as typed; any parsing is left to the model.
        model.setRateFromText(text);
    }

    private void applyRatio() {
        String text = ratioInput.getText();
        model.setFractionFromText(text);
    }

    @Override
    public boolean isModified() {
        // Both fields are queried before the results are combined, and the result is true if
        // either holds an edit.
        boolean flowRateModified = flowRateInput.isModified();
        boolean ratioModified = ratioInput.isModified();
        return flowRateModified || ratioModified;
    }
}
