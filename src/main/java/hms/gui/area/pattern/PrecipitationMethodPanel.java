/*
 * Holds the widgets for how a HypotheticalStorm gets its precipitation: a method chooser, a
 * frequency grid with a computation point, and a fixed depth field. The refresh methods copy model
 * values into the widgets, and apply writes them back, with the chosen method deciding which
 * values are stored and which are cleared. componentsFor returns only the rows the chooser's
 * method and the given depth mode need. A method change fires a "Refresh" property change, so
 * listeners learn that this layout input moved.
 */
package hms.gui.area.pattern;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.gui.button.ChooserButton;
import hms.gui.combo.ComputationPointChooser;
import hms.gui.combo.GridCombo;
import hms.gui.combo.PrecipMethodComboBox;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.basin.BasinElement;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.met.depthArea.DepthMode;
import hms.model.met.depthArea.HypotheticalStorm;
import hms.model.met.depthArea.PatternRequirement;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Panel for editing {@link HypotheticalStorm} precipitation method.
 */
class PrecipitationMethodPanel implements Applyable, PropertyChangeSource,
        Reloadable, Disposable {
    /**
     * Listeners receive events with this panel as their source.
     */
    private final PropertyChangeSupport changeSupport =
            new PropertyChangeSupport(this);
    private final HypotheticalStorm model;

    private FormLabel methodLabel;
    private PrecipMethodComboBox methodChooser;

    private FormLabel freqLabel;
    private GridCombo freqChooser;
    private ChooserButton freqPicker;

    private FormLabel pointLabel;
    private ComputationPointChooser pointChooser;

    private FormLabel depthLabel;
    private ValueField depthField;


    private PrecipitationMethodPanel(HypotheticalStorm model) {
        this.model = model;
        initialize();
    }


    /**
     * Construction goes only through create, which builds and fills every widget at once.
     */
    static PrecipitationMethodPanel create(HypotheticalStorm model) {
        return new PrecipitationMethodPanel(model);
    }


    @Override
    public void dispose() {
        if (freqChooser != null) {
            freqChooser.dispose();
        }
        if (pointChooser != null) {
            pointChooser.dispose();
        }
    }


    private void initialize() {
        initMethodRow();
        initFreqRow();
        initPointRow();
        initDepthRow();
    }


    private void initMethodRow() {
        methodLabel = new FormLabel(Messages.getString("Hypothetical_Precip_Method_L"), true);
        methodLabel.setToolTipText(Messages.getString("Hypothetical_Precip_Method_TT"));
        methodChooser = PrecipMethodComboBox.create();
        refreshMethodChooser();
        // componentsFor depends on the selected method, so each change is announced through
        // fireRefresh.
        methodChooser.addActionListener(event -> fireRefresh());
    }


    private void initFreqRow() {
        freqLabel = new FormLabel(Messages.getString("Hypothetical_PrecipFreq_L"), true);
        freqLabel.setToolTipText(Messages.getString("Hypothetical_PrecipFreq_TT"));
        freqChooser = new GridCombo(DataType.PRECIPITATION_FREQUENCY);
        freqPicker = new ChooserButton(freqChooser);
        freqPicker.setToolTipText(Messages.getString("Hypothetical_PrecipFreqChooser_TT"));
        refreshFreqChooser();
    }


    private void initPointRow() {
        pointLabel = new FormLabel(Messages.getString("Hypothetical_ComputationPoint_L"), true);
        pointLabel.setToolTipText(Messages.getString("Hypothetical_ComputationPoint_TT"));
        pointChooser = ComputationPointChooser.create(model.getBasinModel());
        refreshPointChooser();
    }


    private void initDepthRow() {
        // The units label is read from the model's depth once, when the row is built.
        String text = Messages.getString("Hypothetical_Depth_L") + " (" + model.getDepth().getUnitsLabel() + "):";
        depthLabel = new FormLabel(text, true);
        depthLabel.setToolTipText(Messages.getString("Hypothetical_Depth_TT"));
        depthField = new ValueField(TextSize.DEPTH.getFormat());
        refreshDepthField();
    }


    @Override
    public void reload() {
        refreshMethodChooser();
        refreshFreqChooser();
        refreshPointChooser();
        refreshDepthField();
    }


    void refreshMethodChooser() {
        PatternRequirement defaultSampling = PatternRequirement.POINT_DEPTH;
        // A point-depth-only pattern forces POINT_DEPTH and disables the chooser; otherwise the
        // model's method is shown, falling back to POINT_DEPTH when it is null. Example: with a
        // null model method and a pattern that is not point-depth-only, POINT_DEPTH is selected
        // and the chooser stays enabled.
        boolean enabled = !model.getStormMethod().isPointDepthOnly();
        PatternRequirement method;
        if (enabled) {
            method = Optional.ofNullable(model.getPrecipMethod())
                    .orElse(defaultSampling);
        } else {
            method = defaultSampling;
        }
        String text = method.getDisplayName();
        methodChooser.select(text);
        methodChooser.setEnabled(enabled);
    }


    void refreshFreqChooser() {
        String text;
        // A storm with no frequency grid shows SelectableComboBox.NONE instead of a name.
        if (model.getPrecipFreqGrid() != null) {
            text = model.getPrecipFreqGrid().getName();
        } else {
            text = SelectableComboBox.NONE;
        }
        freqChooser.select(text);
    }


    void refreshPointChooser() {
        BasinElement basinElement = model.getComputationPoint();
        pointChooser.select(basinElement);
    }


    void refreshDepthField() {
        String text = model.getDepth().toString();
        depthField.setValue(text);
    }


    /**
     * Layout follows the chooser's unapplied method. PRECIP_FREQ_GRID adds the grid and point rows
     * and ignores depthMode, while any other method adds the depth row only for UNIFORM_DEPTH. For
     * example, POINT_DEPTH with VARIABLE_DEPTH yields just the three method components.
     */
    Component[] componentsFor(DepthMode depthMode) {
        List<Component> list = new ArrayList<>(List.of(methodComponents()));
        if (getPrecipMethod() == PatternRequirement.PRECIP_FREQ_GRID) {
            list.addAll(List.of(freqComponents()));
            list.addAll(List.of(pointComponents()));
        } else {
            if (depthMode == DepthMode.UNIFORM_DEPTH) {
                list.addAll(List.of(depthComponents()));
            }
        }
        return list.toArray(i -> new Component[i]);
    }


    private Component[] methodComponents() {
        return new Component[]{methodLabel, methodChooser, FormGridLayout.createFiller()};
    }


    private Component[] depthComponents() {
        return new Component[]{depthLabel, depthField, FormGridLayout.createFiller()};
    }


    private Component[] freqComponents() {
        return new Component[]{freqLabel, freqChooser, freqPicker};
    }


    private Component[] pointComponents() {
        return new Component[]{pointLabel, pointChooser, FormGridLayout.createFiller()};
    }


    public boolean isModified() {
        boolean modified = methodChooser.isModified();
        // Only the widgets of the chosen method are checked; outside PRECIP_FREQ_GRID the depth
        // field counts whatever the depth mode.
        if (getPrecipMethod().equals(PatternRequirement.PRECIP_FREQ_GRID)) {
            modified = modified || isFreqGridModified();
        } else {
            modified = modified || isDepthModified();
        }
        return modified;
    }


    private boolean isFreqGridModified() {
        return freqChooser.isModified() || pointChooser.isModified();
    }


    private boolean isDepthModified() {
        return depthField.isModified();
    }


    @Override
    public void apply() {
        applyMethod();
        // applyMethod runs first, so this branch reads the method just stored rather than the
        // earlier one.
        if (model.getPrecipMethod() == PatternRequirement.PRECIP_FREQ_GRID) {
            applyFreqGrid();
        } else {
            applyDepth();
        }
    }


    private void applyMethod() {
        PatternRequirement method = getPrecipMethod();
        model.setPrecipMethod(method);
    }


    private void applyFreqGrid() {
        String text = freqChooser.getSelection();
        // The chooser's name is resolved to a grid through the shared DataStore, restricted to
        // precipitation frequency data.
        DataReference grid = DataStore.getInstance().getGrid(text,
                DataType.PRECIPITATION_FREQUENCY);
        model.setPrecipFreqGrid(grid);
        BasinElement basinElement = pointChooser.getSelection();
        model.setComputationPoint(basinElement);
        // Depth text is emptied whenever the grid method is applied.
        model.setDepthText("");
    }


    private void applyDepth() {
        // Leaving the grid method clears the grid and sets the computation point to
        // BasinElement.none().
        model.setPrecipFreqGrid((DataReference) null);
        model.setComputationPoint(BasinElement.none());
        // The model's depth mode, not the layout's, decides whether the typed depth is kept; a
        // non-uniform mode stores empty text.
        if (model.getDepthMode() == DepthMode.UNIFORM_DEPTH) {
            var text = depthField.getText();
            model.setDepthText(text);
        } else {
            model.setDepthText("");
        }
    }


    PatternRequirement getPrecipMethod() {
        // Reads the chooser, so the result reflects a selection not yet applied.
        return methodChooser.getPrecipMethod();
    }


    /** {@inheritDoc} */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }


    /** {@inheritDoc} */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }


    private void fireRefresh() {
        // With a null old value the event always fires, since PropertyChangeSupport suppresses
        // only events whose old and new values are equal and non-null.
        changeSupport.firePropertyChange("Refresh", null, this);
    }
}
