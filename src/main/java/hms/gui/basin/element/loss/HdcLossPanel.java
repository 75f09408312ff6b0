/*
 * Editor for the deficit-and-constant channel loss method, with three rows: initial deficit,
 * maximum deficit and percolation rate, each showing a value and its units. The fields are filled
 * from the model when built and again on reload, and an HdcRecordListener refreshes one row at a
 * time as the model reports changes. apply writes all three field texts back through the model's
 * setters in row order, isModified is true if any field was edited, and dispose detaches the
 * listener.
 */
package hms.gui.basin.element.loss;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.channelloss.DeficitConstantChannelLoss;
import hms.model.basin.channelloss.DeficitConstantChannelLossListener;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class HdcLossPanel extends ChannelLossPanel {

    /**
     * Loss record that the rows read from and write to; it stays the same for the life of the
     * editor.
     */
    private final DeficitConstantChannelLoss model;

    /**
     * Held so dispose can detach it from the model.
     */
    private final DeficitConstantChannelLossListener listener;

    private FormLabel initialDeficitLabel;
    private ValueField initialDeficitInput;

    private FormLabel maximumDeficitLabel;
    private ValueField maximumDeficitInput;

    private FormLabel percolationRateLabel;
    private ValueField percolationRateInput;

    public HdcLossPanel(DeficitConstantChannelLoss model) {
        this.model = model;
        // Created before the fields; initFields then builds each row and fills it from the model.
        this.listener = createListener();
        initFields();
    }

    @Override
    public void dispose() {
        listener.detach();
    }

    private DeficitConstantChannelLossListener createListener() {
        return new HdcRecordListener(this, model);
    }

    private void initFields() {
        buildInitialDeficitFields();
        buildMaximumDeficitFields();
        buildPercolationFields();
    }

    /**
     * Each build method creates its label and input before calling the matching refresh, which
     * writes into both.
     */
    private void buildInitialDeficitFields() {
        initialDeficitLabel = new FormLabel(Messages.getString("HDC_InitialDeficit_L"), true);
        initialDeficitLabel.setToolTipText(Messages.getString("HDC_InitialDeficit_TT"));
        initialDeficitInput = new ValueField(TextSize.DEFAULT.getFormat());
        refreshInitialDeficit();
    }

    private void buildMaximumDeficitFields() {
        maximumDeficitLabel = new FormLabel(Messages.getString("HDC_MaximumDeficit_L"), true);
        maximumDeficitLabel.setToolTipText(Messages.getString("HDC_MaximumDeficit_TT"));
        maximumDeficitInput = new ValueField(TextSize.DEFAULT.getFormat());
        refreshMaximumDeficit();
    }

    private void buildPercolationFields() {
        percolationRateLabel = new FormLabel(Messages.getString("HDC_PercolationRate_L"), true);
        percolationRateLabel.setToolTipText(Messages.getString("HDC_PercolationRate_TT"));
        percolationRateInput = new ValueField(TextSize.DEFAULT.getFormat());
        refreshPercolation();
    }

    @Override
    public void reload() {
        // Rereads all three values, for example after refresh on the element panel; the listener
        // path updates only a single row.
        refreshInitialDeficit();
        refreshMaximumDeficit();
        refreshPercolation();
    }

    final void refreshInitialDeficit() {
        // Units go to the label and the value text to the input, so a unit change in the model is
        // shown on the next refresh.
        ParameterValue deficit = model.getInitialDeficit();
        String units = deficit.getUnits();
        String text = deficit.toString();
        initialDeficitLabel.setUnits(units);
        initialDeficitInput.setValueText(text);
    }

    final void refreshMaximumDeficit() {
        ParameterValue deficit = model.getMaximumDeficit();
        String units = deficit.getUnits();
        String text = deficit.toString();
        maximumDeficitLabel.setUnits(units);
        maximumDeficitInput.setValueText(text);
    }

    final void refreshPercolation() {
        ParameterValue rate = model.getPercolationRate();
        String units = rate.getUnits();
        String text = rate.toString();
        percolationRateLabel.setUnits(units);
        percolationRateInput.setValueText(text);
    }

    @Override
    public Component[] getComponents() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(initialDeficitComponents()));
        components.addAll(List.of(maximumDeficitComponents()));
        components.addAll(List.of(percolationComponents()));
        // Nine components in row order: initial deficit, maximum deficit and percolation rate,
        // each row ending with a filler.
        return components.toArray(n -> new Component[n]);
    }

    private Component[] initialDeficitComponents() {
        return new Component[] { initialDeficitLabel, initialDeficitInput, FormGridLayout.filler() };
    }

    private Component[] maximumDeficitComponents() {
        return new Component[] { maximumDeficitLabel, maximumDeficitInput, FormGridLayout.filler() };
    }

    private Component[] percolationComponents() {
        return new Component[] { percolationRateLabel, percolationRateInput, FormGridLayout.filler() };
    }

    @Override
    public void apply() {
        // All three fields are written each time, whether or not they were edited.
        applyInitialDeficit();
        applyMaximumDeficit();
        applyPercolation();
    }

    private void applyInitialDeficit() {
        String text = initialDeficitInput.getText();
        // Passes the raw text from the input; the model's setter does any parsing.
        model.setInitialDeficit(text);
    }

    private void applyMaximumDeficit() {
        String text = maximumDeficitInput.getText();
        model.setMaximumDeficit(text);
    }

    private void applyPercolation() {
        String text = percolationRateInput.getText();
        model.setPercolationRate(text);
    }

    @Override
    public boolean isModified() {
        // Every field is queried before the results are combined, so all three isModified calls
        // always run.
        boolean initialDeficitModified = initialDeficitInput.isModified();
        boolean maximumDeficitModified = maximumDeficitInput.isModified();
        boolean percolationModified = percolationRateInput.isModified();
        return initialDeficitModified || maximumDeficitModified || percolationModified;
    }
}
