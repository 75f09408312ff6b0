package hms.gui.spillway;

import hms.Messages;
import hms.gui.combo.DirectionSelector;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.basin.hydraulics.AbutmentType;
import hms.model.basin.hydraulics.Bridge;
import hms.model.basin.hydraulics.BridgeObserver;
import hms.model.basin.hydraulics.ObserverUtil;
import hms.model.basin.reservoir.BranchType;
import hms.model.basin.reservoir.HydraulicElement;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Spillway editor panel with abutment, depth, loss, elevation, length and design fields.
 */
public class BridgeEditor extends SpillwayEditorBase {

    private final Bridge bridge;

    // bridge controls
    private FormLabel directionLabel;
    private DirectionSelector directionSelector;

    private FormLabel abutCountLabel;
    private SelectableComboBox<String> abutCountBox;

    private FormLabel abutTypeLabel;
    private SelectableComboBox<String> abutTypeBox;

    private FormLabel depthLabel;
    private ValueField depthField;

    private FormLabel lossLabel;
    private ValueField lossField;

    private FormLabel elevLabel;
    private ValueField elevField;

    private FormLabel lengthLabel;
    private ValueField lengthField;

    private FormLabel abutElevLabel;
    private ValueField abutElevField;

    private FormLabel abutWidthLabel;
    private ValueField abutWidthField;

    private FormLabel designLabel;
    private ValueField designField;

    // model listeners
    private final BridgeObserver modelListener;

    /**
     * Construct the panel
     *
     * @param basin               the element the spillway belongs to
     * @param spillway            the spillway being edited
     * @param spillwayIndex the index of the spillway being edited
     */
    public BridgeEditor(final HydraulicElement basin, final Bridge spillway,
                        final int spillwayIndex) {
        super(basin, spillway, spillwayIndex);

        // store the spillway
        this.bridge = spillway;

        // build our layout
        buildMethodControls();

        // create all the listeners
        this.modelListener = this.build();
    }

    /**
     * Creates and returns the model listener
     *
     * @return the model listener, or null when there is no bridge
     */
    private BridgeObserver build() {
        if (this.bridge == null) {
            return null;
        }
        return new BridgeListener(this, this.bridge);
    }

    /**
     * Builds all controls and fills them from the model
     */
    private void buildMethodControls() {
        // Each build step reads a unit from the bridge, so the bridge must already be stored. All
        // controls must exist before reload() at the end writes into them.
        this.buildGateControls();

        this.installMethodListener();

        this.refreshMethodControls();

        this.refreshGateControls();

        this.onMethodChanged();

        // build the individual parameter fields
        this.initElev();
        this.initLength();
        this.initAbutElev();
        this.initAbutWidth();
        this.initDesign();

        // fill the data
        this.reload();
    }

    /**
     * Builds the direction controls
     */
    private void buildGateControls() {
        // build the top combo with the direction selection
        this.directionLabel = new FormLabel(Messages.get("ROS_Direction_L"), false);
        this.directionLabel.setToolTipText(Messages.get("ROS_Direction_TT"));
        this.directionSelector = new DirectionSelector();
    }

    /**
     * Builds the abutment count controls
     */
    private void installMethodListener() {
        this.abutCountLabel = new FormLabel(Messages.get("ROS_AbutCount_L"), true);
        this.abutCountLabel.setToolTipText(Messages.get("ROS_AbutCount_TT"));
        // The count box offers only the strings "0", "1" and "2". updateAbutCount must produce one
        // of these exact strings to select an item.
        this.abutCountBox = new SelectableComboBox<>(new String[]{"0", "1", "2"});
    }

    /**
     * Builds the abutment type controls
     */
    private void refreshMethodControls() {
        this.abutTypeLabel = new FormLabel(Messages.get("ROS_Abut_L"), true);
        this.abutTypeLabel.setToolTipText(Messages.get("ROS_Abut_TT"));
        // Item texts are the localized labels. updateAbutType and apply() compare against the same
        // message keys, so all three must stay in step.
        this.abutTypeBox = new SelectableComboBox<>(new String[]{Messages.get("ROS_Concrete_L"), Messages.get("ROS_Earth_L")});
    }

    /**
     * Builds the depth controls
     */
    private void refreshGateControls() {
        // The unit in each label is read once at build time. Later model changes update only the
        // field text.
        this.depthLabel = new FormLabel(Messages.get("ROS_Depth_L") + " (" + this.bridge.getDepth().getUnits() + ")", true);
        this.depthLabel.setToolTipText(Messages.get("ROS_Depth_TT"));
        this.depthField = new ValueField("", TextSize.DEFAULT.format());
    }

    /**
     * Builds the loss controls
     */
    private void onMethodChanged() {
        this.lossLabel = new FormLabel(Messages.get("ROS_Loss_L") + " (" + this.bridge.getLoss().getUnits() + ")", true);
        this.lossLabel.setToolTipText(Messages.get("ROS_Loss_TT"));
        this.lossField = new ValueField("", TextSize.DEFAULT.format());
    }

    private void initElev() {
        this.elevLabel = new FormLabel(Messages.get("ROS_Elev_L") + " (" + this.bridge.getElev().getUnits() + ")", true);
        this.elevLabel.setToolTipText(Messages.get("ROS_Elev_TT"));
        this.elevField = new ValueField("", TextSize.DEFAULT.format());
    }

    private void initLength() {
        this.lengthLabel = new FormLabel(Messages.get("ROS_Length_L") + " (" + this.bridge.getLength().getUnits() + ")", true);
        this.lengthLabel.setToolTipText(Messages.get("ROS_Length_TT"));
        this.lengthField = new ValueField("", TextSize.DEFAULT.format());
    }

    private void initAbutElev() {
        this.abutElevLabel = new FormLabel(Messages.get("ROS_AElev_L") + " (" + this.bridge.getAbutElev().getUnits() + ")", true);
        this.abutElevLabel.setToolTipText(Messages.get("ROS_AElev_TT"));
        this.abutElevField = new ValueField("", TextSize.DEFAULT.format());
    }

    private void initAbutWidth() {
        this.abutWidthLabel = new FormLabel(Messages.get("ROS_AWidth_L") + " (" + this.bridge.getAbutWidth().getUnits() + ")", true);
        this.abutWidthLabel.setToolTipText(Messages.get("ROS_AWidth_TT"));
        this.abutWidthField = new ValueField("", TextSize.DEFAULT.format());
    }

    private void initDesign() {
        this.designLabel = new FormLabel(Messages.get("ROS_Design_L") + " (" + this.bridge.getDesign().getUnits() + ")", true);
        this.designLabel.setToolTipText(Messages.get("ROS_Design_TT"));
        this.designField = new ValueField("", TextSize.DEFAULT.format());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reload() {
        // The base method and gate controls are filled first, then the combo boxes, then the value
        // fields. Each update reads the bridge on its own.
        super.reload();
        updateDirection();
        updateAbutCount();
        updateAbutType();

        this.updateDepth();
        this.updateLoss();
        this.updateElev();
        this.updateLength();
        this.updateAbutElev();
        this.updateAbutWidth();
        this.updateDesign();
    }


    final void updateDirection() {
        // Every update method skips when no bridge is set, so the controls keep their built state.
        if (this.bridge != null) {
            this.directionSelector.setSelection(this.bridge.isMain() ? BranchType.MAIN.code() :
                    BranchType.AUXILIARY.code());
        }
    }

    final void updateAbutCount() {
        if (this.bridge != null) {
            // The count is truncated to int before formatting so it can match an item string. For
            // example, 2.0 becomes "2" and 1.7 becomes "1".
            final String count = String.valueOf((int)this.bridge.getAbutments().getCount().value());
            abutCountBox.setSelectedItem(count);
            // Setting the baseline to the loaded value as well marks it as the unedited state.
            abutCountBox.setBaseline(count);
        }
    }

    final void updateAbutType() {
        if (this.bridge != null) {
            final AbutmentType type = this.bridge.getAbutType();
            final String concrete = Messages.get("ROS_Concrete_L");
            final String earth = Messages.get("ROS_Earth_L");

            // Any type other than CONCRETE, null included, is shown as earth.
            String val = type == AbutmentType.CONCRETE ? concrete : earth;

            abutTypeBox.setSelectedItem(val);
            abutTypeBox.setBaseline(val);

        }
    }

    /**
     * Updates the depth field
     */
    final void updateDepth() {
        if (this.bridge != null) {
            this.depthField.setText(this.bridge.getDepth().toString());
        }
    }

    /**
     * Updates the loss field
     */
    final void updateLoss() {
        if (this.bridge != null) {
            this.lossField.setText(this.bridge.getLoss().toString());
        }
    }

    final void updateElev() {
        if (this.bridge != null) {
            this.elevField.setText(this.bridge.getElev().toString());
        }
    }

    final void updateLength() {
        if (this.bridge != null) {
            this.lengthField.setText(this.bridge.getLength().toString());
        }
    }

    final void updateAbutElev() {
        if (this.bridge != null) {
            this.abutElevField.setText(this.bridge.getAbutElev().toString());
        }
    }

    final void updateAbutWidth() {
        if (this.bridge != null) {
            this.abutWidthField.setText(this.bridge.getAbutWidth().toString());
        }
    }

    final void updateDesign() {
        if (this.bridge != null) {
            this.designField.setText(this.bridge.getDesign().toString());
        }
    }

    /**
     * Create the row of the direction selector
     *
     * @return the comps
     */
    private Component[] directionRow() {
        return new Component[]{this.directionLabel, this.directionSelector, FormGridLayout.spacer()};
    }

    /**
     * Create the row of the abut count box
     *
     * @return the comps
     */
    private Component[] abutCountRow() {
        return new Component[]{this.abutCountLabel, this.abutCountBox, FormGridLayout.spacer()};
    }

    /**
     * Create the row of the abut type box
     *
     * @return the comps
     */
    private Component[] abutTypeRow() {
        return new Component[]{this.abutTypeLabel, this.abutTypeBox, FormGridLayout.spacer()};
    }

    /**
     * Creates a row for the depth field
     *
     * @return the row
     */
    private Component[] depthRow() {
        return new Component[]{this.depthLabel, this.depthField, FormGridLayout.spacer()};
    }

    /**
     * Creates a row for the loss field
     *
     * @return the row
     */
    private Component[] lossRow() {
        return new Component[]{this.lossLabel, this.lossField, FormGridLayout.spacer()};
    }

    private Component[] elevRow() {
        return new Component[]{this.elevLabel, this.elevField, FormGridLayout.spacer()};
    }

    private Component[] lengthRow() {
        return new Component[]{this.lengthLabel, this.lengthField, FormGridLayout.spacer()};
    }

    private Component[] abutElevRow() {
        return new Component[]{this.abutElevLabel, this.abutElevField, FormGridLayout.spacer()};
    }

    private Component[] abutWidthRow() {
        return new Component[]{this.abutWidthLabel, this.abutWidthField, FormGridLayout.spacer()};
    }

    private Component[] designRow() {
        return new Component[]{this.designLabel, this.designField, FormGridLayout.spacer()};
    }

    /**
     * @return true if this editor has been modified
     */
    @Override
    public boolean isModified() {
        // True once the base's method or gate count, or any of the ten controls, has changed.
        return super.isModified() ||
                this.directionSelector.isModified() ||
                this.abutCountBox.isModified() ||
                this.abutTypeBox.isModified() ||
                this.depthField.isModified() ||
                this.lossField.isModified() ||
                this.elevField.isModified() ||
                this.lengthField.isModified() ||
                this.abutElevField.isModified() ||
                this.abutWidthField.isModified() ||
                this.designField.isModified();
    }

    @Override
    protected Component[] createExtraComponents() {
        final List<Component> parts = new ArrayList<>();
        // Rows go in display order and each adds three components, so the list ends with thirty
        // entries.
        Collections.addAll(parts, directionRow());
        Collections.addAll(parts, abutCountRow());
        Collections.addAll(parts, abutTypeRow());
        Collections.addAll(parts, depthRow());
        Collections.addAll(parts, lossRow());

        Collections.addAll(parts, elevRow());
        Collections.addAll(parts, lengthRow());
        Collections.addAll(parts, abutElevRow());
        Collections.addAll(parts, abutWidthRow());
        Collections.addAll(parts, designRow());

        return parts.toArray(value -> new Component[value]);
    }

    /**
     * Saves the data
     */
    @Override
    public void apply() {
        super.apply();
        // Only an AUXILIARY selection marks the bridge auxiliary. Anything else makes it main.
        this.bridge.setAuxiliary(this.directionSelector.getSelection() == BranchType.AUXILIARY);

        String val = abutCountBox.getSelectedValue();
        // A null or blank selection leaves the model's abutment count unchanged. Otherwise the
        // trimmed text is stored.
        if (val != null && !val.isBlank()) {
            bridge.setAbutCount(val.trim());
        }

        val = abutTypeBox.getSelectedValue();
        // The selection is matched case-insensitively against the two localized labels. A null or
        // unmatched value leaves the type as it was.
        if (val != null) {
            if (val.equalsIgnoreCase(Messages.get("ROS_Concrete_L"))) {
                bridge.setAbutType(AbutmentType.CONCRETE);
            } else if (val.equalsIgnoreCase(Messages.get("ROS_Earth_L"))) {
                bridge.setAbutType(AbutmentType.EARTH);
            }
        }

        // The remaining fields pass their text as it stands.
        this.bridge.setDepth(this.depthField.getText());
        this.bridge.setLoss(this.lossField.getText());
        this.bridge.setElev(this.elevField.getText());
        this.bridge.setLength(this.lengthField.getText());
        this.bridge.setAbutElev(this.abutElevField.getText());
        this.bridge.setAbutWidth(this.abutWidthField.getText());
        this.bridge.setDesign(this.designField.getText());
    }

    @Override
    public void dispose() {
        // The listener is null when no bridge was given, and then the detach is skipped.
        Optional.ofNullable(modelListener).ifPresent(ObserverUtil::detach);
    }
}
