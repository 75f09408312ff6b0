/*
 * Groups the storm's duration and spatial distribution rows with a precipitation method panel and
 * an area reduction panel, and presents them as one form. Reload, apply and isModified cover its
 * own rows and both child panels; dispose covers only the children. Events from either child
 * become a single Refresh event for listeners. A precipitation panel event also updates the area
 * row's label from the chosen precipitation method. getRowComponents assembles the rows in display
 * order from the choices currently in the widgets.
 */
package hms.gui.area.pattern;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.gui.combo.DistributionChooser;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.data.TextSize;
import hms.model.met.depthArea.StormPattern;
import hms.model.met.depthArea.DepthMode;
import hms.model.met.depthArea.HypotheticalStorm;
import hms.model.met.depthArea.PatternRequirement;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Combines the duration and distribution rows with the precipitation and
 * area reduction panels and coordinates refreshes between them.
 */
class StormSettingsPanel implements Applyable, PropertyChangeSource, Reloadable, Disposable {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final HypotheticalStorm storm;
    private FormLabel durationLabel;
    private ValueField durationField;
    private FormLabel distributionLabel;
    private DistributionChooser distributionChooser;
    /**
     * Its listener calls syncAreaRow, which dereferences areaPanel, so that listener relies on
     * buildAreaRow having run.
     */
    private PrecipitationMethodPanel precipPanel;
    private AreaReductionPanel areaPanel;

    private StormSettingsPanel(HypotheticalStorm storm) {
        this.storm = storm;
        buildRows();
    }

    static StormSettingsPanel create(HypotheticalStorm storm) {
        return new StormSettingsPanel(storm);
    }

    @Override
    public void dispose() {
        // Both child panels are created in the constructor, so neither is null here.
        precipPanel.dispose();
        areaPanel.dispose();
    }

    // Row construction
    // ----------------

    private void buildRows() {
        buildDurationRow();
        buildDistributionRow();
        buildPrecipRow();
        buildAreaRow();
    }

    private void buildDurationRow() {
        String labelText = Messages.get("Hypothetical_Duration_L");
        durationLabel = new FormLabel(labelText, true);
        durationLabel.setToolTipText(Messages.get("Hypothetical_Duration_TT"));

        durationField = new ValueField(TextSize.DEFAULT.getFormat());
        refreshDuration();
    }

    private void buildDistributionRow() {
        distributionLabel = new FormLabel(Messages.get("Hypothetical_Uniform_L"), false);
        distributionLabel.setToolTipText(Messages.get("Hypothetical_SpatialDistribution_TT"));
        distributionChooser = DistributionChooser.create();
        refreshDepthMode();
        // The listener is attached after the initial value is set, so refreshDepthMode during
        // construction does not fire Refresh.
        distributionChooser.addActionListener(e -> fireRefresh());
    }

    private void buildPrecipRow() {
        precipPanel = PrecipitationMethodPanel.create(storm);
        // fire refresh when precip panel changes
        precipPanel.addPropertyChangeListener(event -> {
            fireRefresh();
            // Runs after fireRefresh, so listeners see the event before the area label's active
            // state and tooltip are updated.
            syncAreaRow();
        });
    }

    private void buildAreaRow() {
        areaPanel = AreaReductionPanel.create(storm);
        areaPanel.addPropertyChangeListener(event -> fireRefresh());
    }

    // State synchronization
    // ---------------------

    /**
     * Synchronizes all rows with the storm model.
     */
    @Override
    public void reload() {
        refreshDuration();
        refreshDepthMode();
        // The child panels reload their own rows; the area label's active state is not recomputed
        // here.
        precipPanel.reload();
        areaPanel.reload();
    }

    void refreshDuration() {
        StormPattern src = storm.getStormMethod();
        String val = src.getDuration().toString();
        durationField.setValue(val);
        // A fixed duration disables the field; the value is still shown.
        boolean enabled = !src.isDurationFixed();
        durationField.setEnabled(enabled);
    }

    void refreshDepthMode() {
        String val = storm.getDepthMode().getLabel();
        distributionChooser.setValue(val);
    }

    void refreshPrecipMethod() {
        precipPanel.refreshMethodChooser();
    }

    void refreshPrecipFreqGrid() {
        precipPanel.refreshFreqChooser();
    }

    void refreshComputationPoint() {
        precipPanel.refreshPointChooser();
    }

    void refreshDepth() {
        precipPanel.refreshDepthField();
    }

    void refreshReduction() {
        areaPanel.syncReductionSelector();
        // syncModel swaps the area panel's listener adapter for one matching the storm's current
        // reduction method.
        areaPanel.syncModel();
    }

    void refreshStormArea() {
        areaPanel.syncAreaField();
    }

    private void syncAreaRow() {
        PatternRequirement method = precipPanel.getPrecipMethod();
        areaPanel.refreshAreaRow(method);
    }

    // -------------------
    // Inject into layout
    // -------------------

    Component[] getRowComponents() {
        List<Component> allComp = new ArrayList<>();
        allComp.addAll(List.of(durationRowComponents()));
        allComp.addAll(List.of(distributionRowComponents()));

        // The precipitation rows depend on the distribution chosen in the widget, which may not
        // yet be applied to the storm.
        DepthMode mode = distributionChooser.getSelected();
        allComp.addAll(List.of(precipPanel.componentsFor(mode)));

        allComp.addAll(List.of(areaPanel.getComponents()));

        // Duration and distribution give six components. The precipitation rows for the mode
        // follow, then the area panel's rows, for example 18 more for a parametric reduction.
        return allComp.toArray(i -> new Component[i]);
    }

    private Component[] durationRowComponents() {
        return new Component[]{
            durationLabel,
            durationField,
            FormGridLayout.spacer()
        };
    }

    private Component[] distributionRowComponents() {
        return new Component[]{
            distributionLabel,
            distributionChooser,
            FormGridLayout.spacer()
        };
    }

    /**
     * @return true if any child components have been modified.
     */
    public boolean isModified() {
        return durationField.isModified()
            || distributionChooser.isModified()
            || precipPanel.isModified()
            || areaPanel.isModified();
    }

    // ------------------
    // Commit edits
    // ------------------

    @Override
    public void apply() {
        applyDuration();
        applyDistribution();
        precipPanel.apply();
        areaPanel.apply();
    }

    private void applyDuration() {
        String text = durationField.getText();
        // The raw text is handed to the storm method; parsing and rejecting bad text are left to
        // setDuration.
        storm.getStormMethod().setDuration(text);
    }

    private void applyDistribution() {
        DepthMode mode = distributionChooser.getSelected();
        storm.setDepthMode(mode);
    }

    // --------------
    // Observer
    // --------------

    /**
     * Tells listeners to refresh.
     */
    private void fireRefresh() {
        // Both values are null, so PropertyChangeSupport fires on every call.
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    // -------------------------------
    // Helpers -- package visibility
    // -------------------------------

    PatternRequirement getPrecipMethod() {
        return precipPanel.getPrecipMethod();
    }

    DepthMode getDepthMode() {
        // The chooser's selection, which may differ from the storm's depth mode until apply runs.
        return distributionChooser.getSelected();
    }
}
