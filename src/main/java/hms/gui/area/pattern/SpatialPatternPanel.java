/*
 * Edits a HypotheticalStorm's spatial pattern: a pattern type chooser and, for PATTERN_GRID, a
 * grid chooser with a picker button. The refresh methods copy the model into the choosers. apply
 * stores the choices only while the model uses a precipitation frequency grid with variable depth;
 * otherwise it resets the type to UNKNOWN and the grid to null. Choosing a pattern type fires a
 * "Refresh" property change, because getComponents depends on it.
 */
package hms.gui.area.pattern;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.gui.button.ChooserButton;
import hms.gui.combo.GridCombo;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.model.data.DataStore;
import hms.model.data.grid.DataReference;
import hms.model.met.depthArea.DepthMode;
import hms.model.met.depthArea.HypotheticalStorm;
import hms.model.met.depthArea.PatternType;
import hms.model.met.depthArea.PatternRequirement;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Panel for editing {@link HypotheticalStorm} spatial pattern.
 */
public class SpatialPatternPanel implements Applyable, PropertyChangeSource, Reloadable, Disposable {
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final HypotheticalStorm model;

    private FormLabel methodLabel;
    private PatternTypeComboBox methodChooser;

    private FormLabel gridLabel;
    private GridCombo gridChooser;
    private ChooserButton gridPicker;


    private SpatialPatternPanel(HypotheticalStorm model) {
        this.model = model;
        initialize();
    }


    static SpatialPatternPanel create(HypotheticalStorm model) {
        return new SpatialPatternPanel(model);
    }


    @Override
    public void dispose() {
        if (gridChooser != null) {
            gridChooser.dispose();
        }
    }


    private void initialize() {
        initMethodRow();
        initGridRow();
    }


    private void initMethodRow() {
        methodLabel = new FormLabel(Messages.getString("Hypothetical_SpatialPatternMethod_L"), true);
        methodLabel.setToolTipText(Messages.getString("Hypothetical_SpatialPatternMethod_TT"));
        methodChooser = PatternTypeComboBox.create();
        refreshMethodChooser();
        methodChooser.addActionListener(event -> fireRefresh());
    }


    private void initGridRow() {
        gridLabel = new FormLabel(Messages.getString("Hypothetical_SpatialPatternGrid_L"), true);
        gridLabel.setToolTipText(Messages.getString("Hypothetical_SpatialPatternGrid_TT"));
        // Lists grids of HypotheticalStorm.GRID_TYPE, the same type apply uses to look the
        // selection up.
        gridChooser = new GridCombo(HypotheticalStorm.GRID_TYPE);
        gridPicker = new ChooserButton(gridChooser);
        gridPicker.setToolTipText(Messages.getString("Hypothetical_SpatialPatternGridChooser_TT"));
        refreshGridChooser();
    }


    Component[] getComponents() {
        List<Component> list = new ArrayList<>(List.of(methodComponents()));
        // The grid row follows the chooser's current, unapplied pattern type.
        if (methodChooser.getPatternType() == PatternType.PATTERN_GRID) {
            list.addAll(List.of(gridComponents()));
        }
        return list.toArray(i -> new Component[i]);
    }


    private Component[] methodComponents() {
        return new Component[]{methodLabel, methodChooser, FormGridLayout.createFiller()};
    }


    private Component[] gridComponents() {
        return new Component[]{gridLabel, gridChooser, gridPicker};
    }


    public boolean isModified() {
        // Both choosers count, even when the grid row is hidden.
        return (methodChooser.isModified()) ||
                (gridChooser.isModified());
    }


    /**
     * Shows the storm's spatial pattern method and grid again, dropping unapplied edits.
     */
    @Override
    public void reload() {
        refreshMethodChooser();
        refreshGridChooser();
    }

    void refreshMethodChooser() {
        PatternType patternType = model.getPatternType();
        // An UNKNOWN type is displayed as PRECIP_FREQUENCY_GRID, so the chooser, whose list omits
        // UNKNOWN, always has an entry to select.
        if (PatternType.UNKNOWN == patternType) {
            patternType = PatternType.PRECIP_FREQUENCY_GRID;
        }
        String text = patternType.getDisplayName();
        methodChooser.applySelection(text);
    }


    void refreshGridChooser() {
        DataReference grid = model.getSpatialPatternGrid();
        // A null grid shows as SelectableComboBox.NONE.
        var text = (grid != null ? grid.getName() : SelectableComboBox.NONE);
        gridChooser.select(text);
    }


    @Override
    public void apply() {
        // The type is stored before the grid, and both setters test the same model condition.
        applyPatternType();
        applyPatternGrid();
    }


    private void applyPatternType() {
        // Reads the model's precipitation method and depth mode rather than any widget, so these
        // must already be applied; under any other combination UNKNOWN is stored.
        if ((model.getPrecipMethod() == PatternRequirement.PRECIP_FREQ_GRID) &&
                (model.getDepthMode() == DepthMode.VARIABLE_DEPTH)) {
            PatternType patternType = methodChooser.getPatternType();
            model.setPatternType(patternType);
        } else {
            model.setPatternType(PatternType.UNKNOWN);
        }
    }


    private void applyPatternGrid() {
        // Same condition as applyPatternType; otherwise the grid reference is cleared.
        if ((model.getPrecipMethod() == PatternRequirement.PRECIP_FREQ_GRID) &&
                (model.getDepthMode() == DepthMode.VARIABLE_DEPTH)) {
            String text = gridChooser.getSelection();
            // The selected name is resolved to a grid through the shared DataStore.
            DataReference grid = DataStore.getInstance().getGrid(text, HypotheticalStorm.GRID_TYPE);
            model.setSpatialPatternGrid(grid);
        } else {
            model.setSpatialPatternGrid((DataReference)null);
        }
    }


    private void fireRefresh() {
        // Both values are null, which PropertyChangeSupport still delivers because it suppresses
        // only equal non-null pairs.
        changeSupport.firePropertyChange("Refresh", null, null);
    }


    /** {@inheritDoc} */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }


    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
