/*
 * Editor for the Green-Ampt channel loss method, with three rows: initial moisture deficit,
 * wetting front suction and hydraulic conductivity. The fields are filled from the model when
 * built and again on reload, and an HgaRecordListener refreshes a single row when the model
 * reports that value changed. apply writes the three field texts back through the model's setters,
 * isModified is true if any field holds an edit, and dispose detaches the listener.
 */
package hms.gui.basin.element.loss;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.channelloss.GreenAmptChannelLoss;
import hms.model.basin.channelloss.GreenAmptChannelLossListener;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class HgaLossPanel extends ChannelLossPanel {

    /**
     * Loss record that the rows read from and write to; it stays the same for the life of the
     * editor.
     */
    private final GreenAmptChannelLoss model;

    /**
     * Kept so dispose can detach it.
     */
    private final GreenAmptChannelLossListener listener;

    private FormLabel initialDeficitLabel;
    private ValueField initialDeficitInput;

    private FormLabel suctionLabel;
    private ValueField suctionInput;

    private FormLabel conductivityLabel;
    private ValueField conductivityInput;

    public HgaLossPanel(GreenAmptChannelLoss model) {
        this.model = model;
        // Created before the fields exist; initFields then builds and fills each row.
        this.listener = createListener();
        initFields();
    }

    @Override
    public void dispose() {
        listener.detach();
    }

    private GreenAmptChannelLossListener createListener() {
        return new HgaRecordListener(this, model);
    }

    private void initFields() {
        buildInitialDeficitFields();
        buildSuctionFields();
        buildConductivityFields();
    }

    /**
     * Each build method creates the label and input first, because the refresh it then calls
     * writes into them.
     */
    private void buildInitialDeficitFields() {
        initialDeficitLabel = new FormLabel(Messages.getString("HGA_InitialDeficit_L"), true);
        initialDeficitLabel.setToolTipText(Messages.getString("HGA_InitialDeficit_TT"));
        initialDeficitInput = new ValueField(TextSize.DEFAULT.getFormat());
        refreshInitialDeficit();
    }

    private void buildSuctionFields() {
        suctionLabel = new FormLabel(Messages.getString("HGA_Suction_L"), true);
        suctionLabel.setToolTipText(Messages.getString("HGA_Suction_TT"));
        suctionInput = new ValueField(TextSize.DEFAULT.getFormat());
        refreshSuction();
    }

    private void buildConductivityFields() {
        conductivityLabel = new FormLabel(Messages.getString("HGA_Conductivity_L"), true);
        conductivityLabel.setToolTipText(Messages.getString("HGA_Conductivity_TT"));
        conductivityInput = new ValueField(TextSize.DEFAULT.getFormat());
        refreshConductivity();
    }

    @Override
    public void reload() {
        // Rereads every row; the listener path refreshes only the row that changed.
        refreshInitialDeficit();
        refreshSuction();
        refreshConductivity();
    }

    final void refreshInitialDeficit() {
        // This row writes only the value text; unlike the suction and conductivity rows, it sets
        // no units on its label.
        String value = model.getMoistureDeficit().toString();
        initialDeficitInput.setValueText(value);
    }

    final void refreshSuction() {
        // Units go to the label and the value text to the input, so a unit change in the model
        // shows on the next refresh.
        ParameterValue suction = model.getWettingFrontSuction();
        String units = suction.getUnits();
        String text = suction.toString();
        suctionLabel.setUnits(units);
        suctionInput.setValueText(text);
    }

    final void refreshConductivity() {
        ParameterValue conductivity = model.getHydraulicConductivity();
        String units = conductivity.getUnits();
        String text = conductivity.toString();
        conductivityLabel.setUnits(units);
        conductivityInput.setValueText(text);
    }

    @Override
    public Component[] getComponents() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(initialDeficitComponents()));
        components.addAll(List.of(suctionComponents()));
        components.addAll(List.of(conductivityComponents()));
        // Nine components in row order, each row made of a label, an input and a filler.
        return components.toArray(n -> new Component[n]);
    }

    private Component[] initialDeficitComponents() {
        return new Component[] { initialDeficitLabel, initialDeficitInput, FormGridLayout.filler() };
    }

    private Component[] suctionComponents() {
        return new Component[] { suctionLabel, suctionInput, FormGridLayout.filler() };
    }

    private Component[] conductivityComponents() {
        return new Component[] { conductivityLabel, conductivityInput, FormGridLayout.filler() };
    }

    @Override
    public void apply() {
        // All three setters run on every apply, whether or not the field was edited.
        applyInitialDeficit();
        applySuction();
        applyConductivity();
    }

    private void applyInitialDeficit() {
        String text = initialDeficitInput.getText();
        // The initial deficit field feeds the model's moisture deficit; the text is passed
        // unparsed.
        model.setMoistureDeficit(text);
    }

    private void applySuction() {
        String text = suctionInput.getText();
        model.setWettingFrontSuction(text);
    }

    private void applyConductivity() {
        String text = conductivityInput.getText();
        model.setHydraulicConductivity(text);
    }

    @Override
    public boolean isModified() {
        // All three fields are queried before the result is combined.
        boolean initialDeficitModified = initialDeficitInput.isModified();
        boolean suctionModified = suctionInput.isModified();
        boolean conductivityModified = conductivityInput.isModified();
        return initialDeficitModified || suctionModified || conductivityModified;
    }
}
