/*
 * Builds the label and editor for each area reduction row: reduction type, user factor, four
 * parametric values and storm area. The sync methods copy storm values into the widgets, and apply
 * writes the widget text back. getComponents picks the rows to lay out from the reduction type
 * selected in the widget, not the stored one. An adapter matching the storm's current reduction
 * method calls the sync methods when that method changes; it is released before being replaced and
 * on dispose. Changing the reduction selector fires a Refresh event, which the enclosing settings
 * panel relays.
 */
package hms.gui.area.pattern;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.button.FactorButton;
import hms.gui.basin.Applyable;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.gui.combo.FunctionSelector;
import hms.gui.combo.ReductionSelector;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.data.TextSize;
import hms.model.data.grid.DataType;
import hms.model.met.depthArea.ReductionListener;
import hms.model.met.depthArea.ParametricReduction;
import hms.model.met.depthArea.HypotheticalStorm;
import hms.model.met.depthArea.ParametricArea;
import hms.model.met.depthArea.PatternKind;
import hms.model.met.depthArea.ReductionMethod;
import hms.model.met.depthArea.ReductionType;
import hms.model.met.depthArea.PatternRequirement;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the area reduction configuration rows.
 */
class AreaReductionPanel
        implements Applyable, PropertyChangeSource, Reloadable, Disposable {

    private final PropertyChangeSupport changeSupport =
            new PropertyChangeSupport(this);

    private final HypotheticalStorm storm;
    /**
     * Null when the storm's method is neither a ParametricArea nor a ParametricReduction; dispose
     * and createAreaModel check for that.
     */
    private ReductionListener areaModel;
    private FormLabel reductionLabel;
    private ReductionSelector reductionSelector;
    private FormLabel userFactorLabel;
    private FunctionSelector userFactorSelector;
    private FactorButton userFactorButton;
    private FormLabel normalizationLabel;
    private ValueField normalizationField;
    private FormLabel dynamicLabel;
    private ValueField dynamicField;
    private FormLabel constantLabel;
    private ValueField constantField;
    private FormLabel holderLabel;
    private ValueField holderField;
    private FormLabel areaLabel;
    private ValueField areaField;

    private AreaReductionPanel(HypotheticalStorm storm) {
        this.storm = storm;
        // areaModel is still null here, so the release inside createAreaModel is skipped on first
        // use.
        this.areaModel = createAreaModel();
        buildRows();
    }

    static AreaReductionPanel create(HypotheticalStorm storm) {
        return new AreaReductionPanel(storm);
    }

    @Override
    public void dispose() {
        if (areaModel != null) {
            areaModel.release();
        }
        if (userFactorSelector != null) {
            userFactorSelector.dispose();
        }
    }

    private ReductionListener createAreaModel() {
        // The previous adapter is released before a new one replaces it in the field, so only the
        // newest one is held.
        if (areaModel != null) {
            areaModel.release();
        }

        // The reduction method is matched by class, and ParametricArea is checked first, so an
        // object that is both would get the parametric-area adapter.
        ReductionMethod method = storm.getReductionMethod();

        if (method instanceof ParametricArea parametric) {
            return createParametricModel(parametric);
        }
        if (method instanceof ParametricReduction reduction) {
            return createReductionModel(reduction);
        }
        return null;
    }

    private ReductionListener createParametricModel(ParametricArea area) {
        return new ParametricAreaAdapter(this, area);
    }

    private ReductionListener createReductionModel(ParametricReduction red) {
        return new ReductionObserverAdapter(this, red);
    }

    private void buildRows() {
        buildReductionRow();
        buildUserFactorRow();
        buildNormalizationRow();
        buildConstantRow();
        buildDynamicRow();
        buildHolderRow();
        buildAreaRow();
    }

    private void buildReductionRow() {
        String labelText = Messages.get("Hypothetical_AreaReduction_L");
        reductionLabel = new FormLabel(labelText, false);
        reductionLabel.setToolTipText(Messages.get("Hypothetical_AreaReduction_TT"));

        reductionSelector = ReductionSelector.create();
        // The action listener is added after the initial value is synced, so setting that value
        // cannot call fireRefresh.
        syncReductionSelector();
        reductionSelector.addActionListener(e -> fireRefresh());
    }

    private void buildUserFactorRow() {
        String labelText = Messages.get("Hypothetical_ARUser_L");
        userFactorLabel = new FormLabel(labelText, true);
        userFactorLabel.setToolTipText(Messages.get("Hypothetical_ARUser_TT"));

        // This selector lists functions of DataType.AREA_REDUCTION_FACTOR, and its selected item
        // is what applyUserFactor stores.
        userFactorSelector = new FunctionSelector(DataType.AREA_REDUCTION_FACTOR);
        userFactorButton = new FactorButton(userFactorSelector);
        userFactorButton.setToolTipText(Messages.get("Hypothetical_ARUser_Button_TT"));
        // Leaves the selector empty when the storm's method is not a ParametricArea.
        syncUserFactor();
    }

    private void buildNormalizationRow() {
        String labelText = Messages.get("Hypothetical_ARw_L");
        normalizationLabel = new FormLabel(labelText, true);
        normalizationLabel.setToolTipText(Messages.get("Hypothetical_ARw_TT"));

        normalizationField = new ValueField(TextSize.DEFAULT.getFormat());
        syncNormalization();
    }

    private void buildConstantRow() {
        String labelText = Messages.get("Hypothetical_ARb_L");
        constantLabel = new FormLabel(labelText, true);
        constantLabel.setToolTipText(Messages.get("Hypothetical_ARb_TT"));

        constantField = new ValueField(TextSize.DEFAULT.getFormat());
        syncConstant();
    }

    private void buildDynamicRow() {
        String labelText = Messages.get("Hypothetical_ARz_L");
        dynamicLabel = new FormLabel(labelText, true);
        dynamicLabel.setToolTipText(Messages.get("Hypothetical_ARz_TT"));

        dynamicField = new ValueField(TextSize.DEFAULT.getFormat());
        syncDynamic();
    }

    private void buildHolderRow() {
        String labelText = Messages.get("Hypothetical_ARv_L");
        holderLabel = new FormLabel(labelText, true);
        holderLabel.setToolTipText(Messages.get("Hypothetical_ARv_TT"));

        holderField = new ValueField(TextSize.DEFAULT.getFormat());
        syncHolder();
    }

    private void buildAreaRow() {
        // The unit label is read from the storm's area value once, when the row is built; reload
        // refreshes the field value but not this label text.
        String labelText = Messages.get("Hypothetical_Area_L")
            + " (" + storm.getAreaValue().getUnitLabel() + ")";
        areaLabel = new FormLabel(labelText, true);

        areaField = new ValueField(TextSize.DEFAULT.getFormat());
        syncAreaField();

        // At construction, the label's active state and tooltip come from the storm's stored
        // precipitation method. Later updates come through refreshAreaRow from the settings panel.
        refreshAreaRow(storm.getPrecipMethod());
    }

    // State synchronization
    // ---------------------

    @Override
    public void reload() {
        // reload does not rerun refreshAreaRow, so the area label's active state and tooltip keep
        // their last values.
        syncReductionSelector();
        syncUserFactor();
        // Rebuilds the adapter, so a reduction method replaced in the storm since the last sync
        // gets a matching listener.
        syncModel();
        syncAreaField();
        syncNormalization();
        syncConstant();
        syncDynamic();
        syncHolder();
    }

    void syncModel() {
        // The field takes whatever createAreaModel returns, including null when the method type
        // has no adapter.
        areaModel = createAreaModel();
    }

    void syncReductionSelector() {
        ReductionType type = storm.getReductionType();
        // The selector is set by the type's label text, not by the enum constant.
        String val = type.getLabel();
        reductionSelector.setValue(val);
    }

    final void syncUserFactor() {
        String factor = "";
        ReductionMethod method = storm.getReductionMethod();
        if (method instanceof ParametricArea parametric) {
            factor = parametric.getFactor();
        }
        userFactorSelector.setValue(factor);
    }

    void syncAreaField() {
        areaField.setValue(storm.getAreaValue().toString());
    }

    void syncNormalization() {
        // Each of the four parametric sync methods writes an empty string when the method is not a
        // ParametricReduction, clearing text left from an earlier method.
        String val = "";
        ReductionMethod method = storm.getReductionMethod();
        if (method instanceof ParametricReduction reduction) {
            val = reduction.getNormalizationFactor().toString();
        }
        normalizationField.setValue(val);
    }

    void syncConstant() {
        String val = "";
        ReductionMethod method = storm.getReductionMethod();
        if (method instanceof ParametricReduction reduction) {
            val = reduction.getConstantExponent().toString();
        }
        constantField.setValue(val);
    }

    void syncDynamic() {
        String val = "";
        ReductionMethod method = storm.getReductionMethod();
        if (method instanceof ParametricReduction reduction) {
            val = reduction.getDynamicExponent().toString();
        }
        dynamicField.setValue(val);
    }

    void syncHolder() {
        String val = "";
        ReductionMethod method = storm.getReductionMethod();
        if (method instanceof ParametricReduction reduction) {
            val = reduction.getHolderExponent().toString();
        }
        holderField.setValue(val);
    }

    void refreshAreaRow(PatternRequirement method) {
        // the area label is inactive for precipitation frequency grids
        areaLabel.setActive(method != PatternRequirement.PRECIP_FREQ_GRID);

        // Runs after setActive because areaTooltip chooses its text from the label's active state.
        final String tooltip = areaTooltip();
        areaLabel.setToolTipText(tooltip);
    }

    // ---------------------
    // Layout configuration
    // ---------------------

    Component[] getComponents() {
        List<Component> allComp = new ArrayList<>(
            List.of(reductionRowComponents()));

        // Rows follow the selector's current, possibly unapplied choice, and each row adds three
        // components. So PARAMETRIC yields 18 with the area row, USER_SPECIFIED 9, and NONE on a
        // storm that is not area-dependent 3.
        ReductionType type = reductionSelector.getSelected();

        if (type.equals(ReductionType.USER_SPECIFIED)) {
            allComp.addAll(List.of(userFactorRowComponents()));
        }

        if (hasAreaRow()) {
            allComp.addAll(List.of(areaRowComponents()));
        }

        if (type.equals(ReductionType.PARAMETRIC)) {
            allComp.addAll(List.of(normalizationRowComponents()));
            allComp.addAll(List.of(constantRowComponents()));
            allComp.addAll(List.of(dynamicRowComponents()));
            allComp.addAll(List.of(holderRowComponents()));
        }

        return allComp.toArray(Component[]::new);
    }

    private Component[] reductionRowComponents() {
        return new Component[] {
            reductionLabel,
            reductionSelector,
            FormGridLayout.spacer()
        };
    }

    private Component[] userFactorRowComponents() {
        return new Component[] {
            userFactorLabel,
            userFactorSelector,
            userFactorButton
        };
    }

    private Component[] normalizationRowComponents() {
        return new Component[] {
            normalizationLabel,
            normalizationField,
            FormGridLayout.spacer()
        };
    }

    private Component[] constantRowComponents() {
        return new Component[] {
            constantLabel,
            constantField,
            FormGridLayout.spacer()
        };
    }

    private Component[] dynamicRowComponents() {
        return new Component[] {
            dynamicLabel,
            dynamicField,
            FormGridLayout.spacer()
        };
    }

    private Component[] holderRowComponents() {
        return new Component[] {
            holderLabel,
            holderField,
            FormGridLayout.spacer()
        };
    }

    private Component[] areaRowComponents() {
        return new Component[] {
            areaLabel,
            areaField,
            FormGridLayout.spacer()
        };
    }

    private String areaTooltip() {
        if (areaLabel.isActive()) {
            return Messages.get("Hypothetical_Area_TT");
        }
        return Messages.get("Hypothetical_PrecipFreqGridArea_TT");
    }

    // -------------------
    // Commit pending
    // -------------------

    @Override
    public void apply() {
        // The type is applied first, and each later step reads storm.getReductionMethod() afresh.
        // So the factor and parameters go to the method in place after the type change.
        applyReductionType();
        applyUserFactor();
        applyArea();
        applyReductionParams();
    }

    private void applyReductionType() {
        ReductionType type = reductionSelector.getSelected();
        storm.setReductionMethod(type);
    }

    private void applyUserFactor() {
        ReductionMethod method = storm.getReductionMethod();
        if (method instanceof ParametricArea parametric) {
            // String.valueOf turns a null selection into the text "null".
            String factor = String.valueOf(userFactorSelector.getSelectedItem());
            parametric.setFactor(factor);
        }
    }

    private void applyArea() {
        // When the area row is hidden, the storm's area is set to an empty string rather than left
        // as it was.
        String areaText = "";
        if (hasAreaRow()) {
            // With the row shown, the field's raw text is passed on; parsing is left to
            // storm.setAreaText.
            areaText = areaField.getText();
        }
        storm.setAreaText(areaText);
    }

    private void applyReductionParams() {
        applyNormalization();
        applyConstant();
        applyDynamic();
        applyHolder();
    }

    private void applyNormalization() {
        ReductionMethod method = storm.getReductionMethod();
        // Parameters are written only when the method in place after applyReductionType is a
        // ParametricReduction; otherwise the field text is dropped.
        if (method instanceof ParametricReduction reduction) {
            String val = normalizationField.getText();
            reduction.setNormalizationFactor(val);
        }
    }

    private void applyConstant() {
        ReductionMethod method = storm.getReductionMethod();
        if (method instanceof ParametricReduction reduction) {
            String val = constantField.getText();
            reduction.setConstantExponent(val);
        }
    }

    private void applyDynamic() {
        ReductionMethod method = storm.getReductionMethod();
        if (method instanceof ParametricReduction reduction) {
            String val = dynamicField.getText();
            reduction.setDynamicExponent(val);
        }
    }

    private void applyHolder() {
        ReductionMethod method = storm.getReductionMethod();
        if (method instanceof ParametricReduction reduction) {
            String val = holderField.getText();
            reduction.setHolderExponent(val);
        }
    }

    public boolean isModified() {
        // Hidden rows count too, so an edit in a row that is no longer shown still marks the panel
        // modified.
        return reductionSelector.isModified()
            || normalizationField.isModified()
            || constantField.isModified()
            || dynamicField.isModified()
            || holderField.isModified()
            || userFactorSelector.isModified()
            || areaField.isModified();
    }

    // ------------------
    // Helpers -- private
    // ------------------

    private ReductionType selectedReduction() {
        return reductionSelector.getSelected();
    }

    // --------------
    // Observer
    // --------------

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    private void fireRefresh() {
        // The old value is null and the new value is this panel, so every call notifies listeners.
        changeSupport.firePropertyChange("Refresh", null, this);
    }

    // -------------------------------
    // Helpers
    // -------------------------------

    private boolean hasAreaRow() {
        PatternKind kind = storm.getStormType();
        // The reduction type comes from the selector, while the pattern kind comes from the stored
        // storm. For example, a storm with an area-dependent pattern shows the area row even with
        // NONE selected.
        return (selectedReduction() != ReductionType.NONE)
            || (kind == PatternKind.AREA_DEPENDENT_PATTERN);
    }
}
