/*
 * Edits a spillway described by a stage-flow rating curve. It adds a direction selector and a
 * curve selector with a factor button after the base editor's components. The constructor builds
 * both controls, fills them through reload, and only then attaches the model listener; the
 * listener's callbacks re-run the two refresh methods. apply writes the direction and curve name
 * back to the structure, and dispose detaches the listener and releases the selector.
 */
package hms.gui.spillway;

import hms.Messages;
import hms.gui.button.FactorButton;
import hms.gui.combo.DirectionSelector;
import hms.gui.combo.FunctionSelector;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.model.basin.hydraulics.ObserverUtil;
import hms.model.basin.hydraulics.RatingCurve;
import hms.model.basin.hydraulics.RatingCurveObserver;
import hms.model.basin.reservoir.BranchType;
import hms.model.basin.reservoir.HydraulicElement;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class RatingCurveEditor extends SpillwayEditorBase {

    private final RatingCurve structure;

    private FormLabel directionLabel;
    private DirectionSelector directionSelector;

    private FormLabel curveLabel;
    private FunctionSelector curveSelector;
    private FactorButton curveButton;

    /**
     * Not final because installMethodListener assigns it after build has run. dispose checks it
     * for null before detaching.
     */
    private RatingCurveObserver listener;

    public RatingCurveEditor(final HydraulicElement basin, final RatingCurve structure, final int index) {
        super(basin, structure, index);

        this.structure = structure;

        build();
        installMethodListener();
    }

    private void build() {
        buildMethodControls();
        buildGateControls();
        // Both controls are created before this call, because reload writes into each of them.
        reload();
    }

    private void buildMethodControls() {
        directionLabel = new FormLabel(Messages.get("RSS_Direction_L"), false);
        directionLabel.setToolTipText(Messages.get("RSS_Direction_TT"));
        directionSelector = new DirectionSelector();
    }

    private void buildGateControls() {
        // build the curve selector and its button
        curveLabel = new FormLabel(Messages.get("RSS_Curve_L"), true);
        curveLabel.setToolTipText(Messages.get("RSS_Curve_TT"));
        curveSelector = new FunctionSelector(DataType.STAGE_FLOW_TABLE);
        // The selector is filled here and filled again from the same table when reload runs
        // refreshGateControls.
        curveSelector.setFunction(this.structure.getTable());
        curveButton = new FactorButton(curveSelector);
        curveButton.setToolTipText(Messages.get("RSS_Curve_Button_TT"));
    }

    private void installMethodListener() {
        listener = new RatingCurveListener(this, this.structure);
    }

    @Override
    public void reload() {
        // The base editor's fields are filled first, then the direction selector, then the curve
        // selector.
        super.reload();
        refreshMethodControls();
        refreshGateControls();
    }

    final void refreshMethodControls() {
        if (this.structure != null) {
            directionSelector.setSelection(structure.isMain() ? BranchType.MAIN.code() :
                    BranchType.AUXILIARY.code());
        }
    }

    final void refreshGateControls() {
        Optional.ofNullable(this.structure).ifPresent(structure -> {
            curveSelector.setFunction(structure.getTable());
        });
    }

    private Component[] onMethodChanged() {
        return new Component[]{directionLabel, directionSelector, FormGridLayout.spacer()};
    }

    private Component[] curveRow() {
        // Unlike the direction row, the curve row ends with the factor button instead of a spacer.
        return new Component[]{curveLabel, curveSelector, curveButton};
    }

    @Override
    public boolean isModified() {
        return super.isModified() ||
                this.directionSelector.isModified() ||
                this.curveSelector.isModified();
    }

    @Override
    protected Component[] createExtraComponents() {
        final List<Component> comps = new ArrayList<>();

        Collections.addAll(comps, onMethodChanged());
        Collections.addAll(comps, curveRow());

        return comps.toArray(new Component[0]);
    }

    @Override
    public void apply() {
        super.apply();
        this.structure.setAuxiliary(directionSelector.getSelection() == BranchType.AUXILIARY);
        final String name = curveSelector.getSelectedValue();
        // The selector's localized "none" entry is stored as an empty curve name. Any other value,
        // including null, is passed through unchanged; a table named "Outlet" is stored as
        // "Outlet".
        this.structure.setCurveName(Messages.get("RSS_Curve_None").equals(name) ? "" : name);
    }

    @Override
    public void dispose() {
        // Each of the two resources is released only when it is non-null.
        Optional.ofNullable(listener).ifPresent(ObserverUtil::detach);
        Optional.ofNullable(curveSelector).ifPresent(FunctionSelector::dispose);
    }
}
