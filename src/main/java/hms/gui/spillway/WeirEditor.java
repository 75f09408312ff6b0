package hms.gui.spillway;

import hms.Messages;
import hms.gui.combo.DirectionSelector;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.hydraulics.ObserverUtil;
import hms.model.basin.hydraulics.Weir;
import hms.model.basin.hydraulics.WeirObserver;
import hms.model.basin.reservoir.BranchType;
import hms.model.basin.reservoir.HydraulicElement;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Spillway editor panel with direction, crest, length and coefficient fields
 */
public class WeirEditor extends SpillwayEditorBase {

    private final Weir weir;

    // weir controls
    private FormLabel directionField;
    private DirectionSelector directionSelector;

    private FormLabel crestLabel;
    private ValueField crestField;

    private FormLabel lengthLabel;
    private ValueField lengthField;

    private FormLabel coefLabel;
    private ValueField coefField;

    // model listeners
    private final WeirObserver modelListener;

    /**
     * Construct the panel
     *
     * @param basin               the element the spillway belongs to
     * @param spillway            the spillway being edited
     * @param spillwayIndex the index of the spillway being edited
     */
    public WeirEditor(final HydraulicElement basin, final Weir spillway,
                      final int spillwayIndex) {
        super(basin, spillway, spillwayIndex);
        // The weir must be stored before the controls are built, because every build step reads
        // units and values from it.
        this.weir = spillway;

        // build our layout
        buildMethodControls();

        // create all the listeners
        this.modelListener = build();
    }

    /**
     * Creates the model listener.
     *
     * @return the model listener, or null when there is no weir
     */
    private WeirObserver build() {
        // Without a weir there is nothing to observe, so the listener field stays null and
        // dispose() skips the detach.
        if (weir == null) {
            return null;
        }
        return new WeirListener(this, weir);
    }

    /**
     * Builds all controls and fills them from the model
     */
    private void buildMethodControls() {
        // Every control must exist before reload() runs at the end, since reload() writes into
        // all four of them.
        buildGateControls();

        installMethodListener();

        refreshMethodControls();
        refreshGateControls();
        // Runs last, so once building is done every control holds the current model value.
        reload();
    }

    /**
     * Builds the direction controls
     */
    private void buildGateControls() {
        // build the top combo with the direction selection
        this.directionField = new FormLabel(Messages.get("RBS_Direction_L"), false);
        this.directionField.setToolTipText(Messages.get("RBS_Direction_TT"));
        this.directionSelector = new DirectionSelector();
        // Must come after the selector is created above, because it writes the direction into it.
        this.onMethodChanged();
    }

    /**
     * Builds the crest controls
     */
    private void installMethodListener() {
        // The unit is read once here. Later model notifications change only the field text, never
        // this label.
        final String label = Messages.get("RBS_Crest_L") + " (" + this.weir.getCrest().getUnits() + ")";
        this.crestLabel = new FormLabel(label, true);
        this.crestLabel.setToolTipText(Messages.get("RBS_Crest_TT"));
        this.crestField = new ValueField("",
                TextSize.DEFAULT.format());
        this.crestField.setText(this.weir.getCrest().toString());
        this.updateCrest();

    }

    /**
     * Builds the length controls
     */
    private void refreshMethodControls() {
        {
            final String label = Messages.get("RBS_Length_L") + " (" + this.weir.getLength().getUnits() + ")";
            this.lengthLabel = new FormLabel(label, true);
            this.lengthLabel.setToolTipText(Messages.get("RBS_Length_TT"));
            this.lengthField = new ValueField("",
                    TextSize.DEFAULT.format());
            // Fills the field as soon as it exists. As with the crest, the label's unit stays
            // fixed from build time.
            this.updateLength();
        }
    }

    /**
     * Builds the coefficient controls
     */
    private void refreshGateControls() {
        final String label = Messages.get("RBS_Coef_L") + " (" + this.weir.getCoef().getUnits() + ")";
        this.coefLabel = new FormLabel(label, true);
        this.coefLabel.setToolTipText(Messages.get("RBS_Coef_TT"));
        this.coefField = new ValueField("",
                TextSize.DEFAULT.format());
        this.updateCoef();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reload() {
        super.reload();
        this.onMethodChanged();
        this.updateCrest();
        this.updateLength();
        this.updateCoef();
    }

    /**
     * Updates the direction selector
     */
    final void onMethodChanged() {
        // Every update method has this guard, so with no weir the controls keep their built state.
        if (this.weir != null) {
            // A main weir selects the MAIN code. Any non-main weir shows as AUXILIARY.
            this.directionSelector.setSelection(this.weir.isMain() ? BranchType.MAIN.code() : BranchType.AUXILIARY.code());
        }
    }

    /**
     * Updates the crest field
     */
    final void updateCrest() {
        if (this.weir != null) {
            this.crestField.setText(this.weir.getCrest().toString());
        }
    }

    /**
     * Updates the length field
     */
    final void updateLength() {
        if (this.weir != null) {
            this.lengthField.setText(this.weir.getLength().toString());
        }
    }

    /**
     * Updates the coef field
     */
    final void updateCoef() {
        if (this.weir != null) {
            this.coefField.setText(this.weir.getCoef().toString());
        }
    }

    /**
     * Create the row of the direction selector
     *
     * @return the comps
     */
    private Component[] directionRow() {
        // Each row holds exactly three entries: label, control and spacer.
        return new Component[]{directionField, directionSelector, FormGridLayout.spacer()};
    }

    /**
     * Creates a row for the crest field
     *
     * @return the row
     */
    private Component[] crestRow() {
        return new Component[]{crestLabel, crestField, FormGridLayout.spacer()};
    }

    /**
     * Creates a row for the length field
     *
     * @return the row
     */
    private Component[] lengthRow() {
        return new Component[]{lengthLabel, lengthField, FormGridLayout.spacer()};
    }

    /**
     * Creates a row for the coef field
     *
     * @return the row
     */
    private Component[] coefRow() {
        return new Component[]{coefLabel, coefField, FormGridLayout.spacer()};
    }

    /**
     * @return true if this editor has been modified
     */
    @Override
    public boolean isModified() {
        // True as soon as the base's method or gate count, or any one of the four controls, has
        // changed.
        return super.isModified() ||
                directionSelector.isModified() ||
                crestField.isModified() ||
                lengthField.isModified() ||
                coefField.isModified();
    }

    @Override
    protected Component[] createExtraComponents() {
        final List<Component> comps = new ArrayList<>();
        // Rows are added in display order: direction, crest, length, coef.
        Collections.addAll(comps, directionRow());
        Collections.addAll(comps, crestRow());
        Collections.addAll(comps, lengthRow());
        Collections.addAll(comps, coefRow());
        return comps.toArray(new Component[0]);
    }

    /**
     * Saves the data
     */
    @Override
    public void apply() {
        // Base-class values are saved before the weir's own fields.
        super.apply();
        // Only an AUXILIARY selection marks the weir auxiliary. Any other selection, none
        // included, makes it main.
        this.weir.setAuxiliary(directionSelector.getSelection() == BranchType.AUXILIARY);
        // The setters receive the field text exactly as it stands.
        this.weir.setCrest(this.crestField.getText());
        this.weir.setLength(this.lengthField.getText());
        this.weir.setCoef(this.coefField.getText());
    }

    /**
     * Only the model listener needs releasing, and it is null when no weir was given.
     */
    @Override
    public void dispose() {
        // detach the model listener
        Optional.ofNullable(modelListener).ifPresent(ObserverUtil::detach);
    }
}
