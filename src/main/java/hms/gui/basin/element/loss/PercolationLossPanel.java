/*
 * Editor for the percolation channel loss method. It shows one row, the percolation rate with its
 * units, filled from the model when built and again on reload. A PercolationRecordListener
 * refreshes that row when the model calls update. apply hands the field text to the model,
 * isModified follows the single field, and dispose detaches the listener.
 */
package hms.gui.basin.element.loss;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.channelloss.PercolationChannelLoss;
import hms.model.basin.channelloss.PercolationUpdater;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Editor for PercolationChannelLoss, with a single percolation rate row.
 */
public class PercolationLossPanel extends ChannelLossPanel {

    private final PercolationChannelLoss model;

    /**
     * Kept so dispose can detach it from the model.
     */
    private final PercolationUpdater listener;

    private FormLabel percRateLabel;
    private ValueField percRateInput;

    public PercolationLossPanel(PercolationChannelLoss model) {
        this.model = model;
        // Created before the fields; buildPercRateFields then creates the row and fills it.
        this.listener = createListener();
        initFields();
    }

    @Override
    public void dispose() {
        listener.detach();
    }

    private PercolationUpdater createListener() {
        return new PercolationRecordListener(this, model);
    }

    private void initFields() {
        buildPercRateFields();
    }

    private void buildPercRateFields() {
        percRateLabel = new FormLabel(Messages.getString("HPL_PercRate_L"), true);
        percRateLabel.setToolTipText(Messages.getString("HPL_PercRate_TT"));
        percRateInput = new ValueField(TextSize.DEFAULT.getFormat());
        refreshPercRate();
    }

    @Override
    public void reload() {
        refreshPercRate();
    }

    final void refreshPercRate() {
        // Units go on the label and the value text into the input, so a unit change in the model
        // is shown on the next refresh.
        ParameterValue pv = model.copyParameter();
        String units = pv.getUnits();
        String text = pv.toString();
        percRateLabel.setUnits(units);
        percRateInput.setValueText(text);
    }

    @Override
    public Component[] getComponents() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(percRateComponents()));
        // Always three components: a label, an input and a filler.
        return components.toArray(n -> new Component[n]);
    }

    private Component[] percRateComponents() {
        return new Component[] { percRateLabel, percRateInput, FormGridLayout.filler() };
    }

    @Override
    public void apply() {
        applyPercRate();
    }

    private void applyPercRate() {
        String text = percRateInput.getText();
        // Optional guards the call, so a null model leaves apply doing nothing.
        Optional.ofNullable(model).ifPresent(m -> m.setFromString(text));
    }

    @Override
    public boolean isModified() {
        return percRateInput.isModified();
    }
}
