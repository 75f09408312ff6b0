package hms.gui.structure.editor;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.Reloadable;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SpinnerField;
import hms.gui.widgets.ValueField;
import hms.model.basin.hydraulics.HeadDischargePump;
import hms.model.basin.hydraulics.Pump;
import hms.model.basin.hydraulics.PumpListener;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * <p>Base class for pump editor panels.</p>
 */
public abstract class PumpEditor implements ComponentEditor, Applyable, Reloadable, Disposable {

  /**
   * The pump.
   */
  private final Pump pump;

  /**
   * The listener.
   */
  private final PumpListener listener;

  // Number of Units.

  private FormLabel unitsLabel;

  private SpinnerField unitsSpinner;

  // Intake Elevation.

  private FormLabel intakeElevLabel;

  private ValueField intakeElevField;

  // Outlet Elevation.

  private FormLabel outletElevLabel;

  private ValueField outletElevField;

  // Turn On Elevation.

  private FormLabel onElevLabel;

  private ValueField onElevField;

  // Turn Off Elevation.

  private FormLabel offElevLabel;

  private ValueField offElevField;

  // Minimum Run Time.

  private FormLabel minRunLabel;

  private ValueField minRunField;

  // Minimum Rest Time.

  private FormLabel minRestLabel;

  private ValueField minRestField;

  /**
   * Create a pump editor.
   *
   * @param comp The pump.
   */
  PumpEditor(final Pump comp) {
    // The pump is assigned first because createListener and every load method read it.
    this.pump = comp;
    listener = createListener();
    // Each init step builds its widgets and then loads them, so the fields show the pump's values
    // as soon as construction ends.
    initComponents();
  }

  /**
   * Factory method to create the appropriate pump editor.
   *
   * @param pump The pump.
   * @return The pump editor.
   * @throws IllegalArgumentException if the pump type is not supported.
   */
  public static PumpEditor create(Pump pump) {
    // Head-curve pumps are the only supported type. A null pump fails the instanceof test and is
    // reported by name as "null" instead of raising a NullPointerException here.
    if (pump instanceof HeadDischargePump hcp) {
      return new HeadCurveEditor(hcp);
    }
    throw new IllegalArgumentException(
        "Unsupported pump type: " + (pump == null ? "null" : pump.getClass().getSimpleName()));
  }

  /**
   * Create a pump listener.
   *
   * @return The listener.
   */
  private PumpListener createListener() {
    return new PumpSettingsListener(this, pump);
  }

  /**
   * Releases the listener made in the constructor. PumpMethodPanel calls this from its own detach.
   */
  @Override
  public void dispose() {
    if (listener != null) {
      listener.unregister();
    }
  }

  /**
   * Initialize components.
   */
  private void initComponents() {
    // This order only sets construction order. Display order comes from getComponents.
    initUnits();
    initIntakeElev();
    initOutletElev();
    initOnElev();
    initOffElev();
    initMinRun();
    initMinRest();
  }

  /**
   * Initialize number of units.
   */
  private void initUnits() {

    unitsLabel = new FormLabel(Messages.getString("DHD_NumberUnits_L"), true);
    unitsLabel.setToolTipText(Messages.getString("DHD_NumberUnits_TT"));

    unitsSpinner = new SpinnerField();
    // The range is set before loadUnits, so the loaded count goes into a bounded spinner. apply
    // can only write a count from 1 through 20.
    unitsSpinner.setRange(1, 20);
    loadUnits();
  }

  /**
   * Initialize intake elevation.
   */
  private void initIntakeElev() {
    intakeElevLabel = new FormLabel(Messages.getString("DHD_IntakeElev_L"), true);
    intakeElevLabel.setToolTipText(Messages.getString("DHD_IntakeElev_TT"));
    // All six value fields share the default number format.
    intakeElevField = new ValueField(TextSize.DEFAULT.getFormat());
    loadIntakeElev();
  }

  /**
   * Initialize outlet elevation.
   */
  private void initOutletElev() {
    outletElevLabel = new FormLabel(Messages.getString("DHD_OutletElev_L"), true);
    outletElevLabel.setToolTipText(Messages.getString("DHD_OutletElev_TT"));
    outletElevField = new ValueField(TextSize.DEFAULT.getFormat());
    loadOutletElev();
  }

  /**
   * Initialize turn on elevation.
   */
  private void initOnElev() {
    onElevLabel = new FormLabel(Messages.getString("DHD_OnElev_L"), true);
    onElevLabel.setToolTipText(Messages.getString("DHD_OnElev_TT"));
    onElevField = new ValueField(TextSize.DEFAULT.getFormat());
    loadOnElev();
  }

  /**
   * Initialize turn off elevation.
   */
  private void initOffElev() {
    offElevLabel = new FormLabel(Messages.getString("DHD_OffElev_L"), true);
    offElevLabel.setToolTipText(Messages.getString("DHD_OffElev_TT"));
    offElevField = new ValueField(TextSize.DEFAULT.getFormat());
    loadOffElev();
  }

  /**
   * Initialize minimum run time.
   */
  private void initMinRun() {
    minRunLabel = new FormLabel(Messages.getString("DHD_MinRun_L"), false);
    minRunLabel.setToolTipText(Messages.getString("DHD_MinRun_TT"));
    minRunField = new ValueField(TextSize.DEFAULT.getFormat());
    loadMinRun();
  }

  /**
   * Initialize minimum rest time.
   */
  private void initMinRest() {
    minRestLabel = new FormLabel(Messages.getString("DHD_MinRest_L"), false);
    minRestLabel.setToolTipText(Messages.getString("DHD_MinRest_TT"));
    minRestField = new ValueField(TextSize.DEFAULT.getFormat());
    loadMinRest();
  }

  @Override
  public void reload() {
    loadUnits();
    loadIntakeElev();
    loadOutletElev();
    loadOnElev();
    loadOffElev();
    loadMinRun();
    loadMinRest();
  }

  /**
   * Load number of units.
   */
  private void loadUnits() {
    // A missing pump or unit count falls back to one unit, which is the spinner minimum. The same
    // count is stored as both current and original value.
    int units = Optional.ofNullable(pump).map(Pump::getNumberOfUnits)
        .map(ParameterValue::getIntValue).orElse(1);
    unitsSpinner.setValue(units);
    unitsSpinner.setOriginalValue(units);
  }

  /**
   * Load intake elevation.
   */
  final void loadIntakeElev() {
    // Unlike loadUnits, this dereferences pump directly, so it requires a non-null pump. create
    // already turns a null pump away.
    ParameterValue value = pump.getIntakeElevation();
    String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    intakeElevField.setOriginalText(text);
    // A null value shows as an empty field and leaves the label's previous units in place. The
    // other load methods below follow the same pattern.
    if (value != null) {
      String unit = value.getUnits();
      intakeElevLabel.setUnits(unit);
    }
  }

  /**
   * Load outlet elevation.
   */
  final void loadOutletElev() {
    ParameterValue value = pump.getOutletElevation();
    String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    outletElevField.setOriginalText(text);
    if (value != null) {
      String unit = value.getUnits();
      outletElevLabel.setUnits(unit);
    }
  }

  /**
   * Load turn on elevation.
   */
  final void loadOnElev() {
    ParameterValue value = pump.getOnElevation();
    String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    onElevField.setOriginalText(text);
    if (value != null) {
      String unit = value.getUnits();
      onElevLabel.setUnits(unit);
    }
  }

  /**
   * Load turn off elevation.
   */
  final void loadOffElev() {
    ParameterValue value = pump.getOffElevation();
    String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    offElevField.setOriginalText(text);
    if (value != null) {
      String unit = value.getUnits();
      offElevLabel.setUnits(unit);
    }
  }

  /**
   * Load minimum run time.
   */
  final void loadMinRun() {
    ParameterValue value = pump.getMinRunTime();
    String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    minRunField.setOriginalText(text);
    if (value != null) {
      String unit = value.getUnits();
      minRunLabel.setUnits(unit);
    }
  }

  /**
   * Load minimum rest time.
   */
  final void loadMinRest() {
    ParameterValue value = pump.getMinRestTime();
    String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    minRestField.setOriginalText(text);
    if (value != null) {
      String unit = value.getUnits();
      minRestLabel.setUnits(unit);
    }
  }

  @Override
  public Component[] getComponents() {
    // Each row adds three entries: label, editor and filler. The seven rows give 21 components, in
    // the order units, intake, outlet, on, off, run time and rest time.
    List<Component> list = new ArrayList<>();
    list.addAll(List.of(unitsRow()));
    list.addAll(List.of(intakeElevRow()));
    list.addAll(List.of(outletElevRow()));
    list.addAll(List.of(onElevRow()));
    list.addAll(List.of(offElevRow()));
    list.addAll(List.of(minRunRow()));
    list.addAll(List.of(minRestRow()));
    return list.toArray(Component[]::new);
  }

  /**
   * Get number of units row.
   *
   * @return The row components.
   */
  private Component[] unitsRow() {
    return new Component[] {unitsLabel, unitsSpinner, FormGridLayout.createFiller()};
  }

  /**
   * Get intake elevation row.
   *
   * @return The row components.
   */
  private Component[] intakeElevRow() {
    return new Component[] {intakeElevLabel, intakeElevField, FormGridLayout.createFiller()};
  }

  /**
   * Get outlet elevation row.
   *
   * @return The row components.
   */
  private Component[] outletElevRow() {
    return new Component[] {outletElevLabel, outletElevField, FormGridLayout.createFiller()};
  }

  /**
   * Get turn on elevation row.
   *
   * @return The row components.
   */
  private Component[] onElevRow() {
    return new Component[] {onElevLabel, onElevField, FormGridLayout.createFiller()};
  }

  /**
   * Get turn off elevation row.
   *
   * @return The row components.
   */
  private Component[] offElevRow() {
    return new Component[] {offElevLabel, offElevField, FormGridLayout.createFiller()};
  }

  /**
   * Get minimum run time row.
   *
   * @return The row components.
   */
  private Component[] minRunRow() {
    return new Component[] {minRunLabel, minRunField, FormGridLayout.createFiller()};
  }

  /**
   * Get minimum rest time row.
   *
   * @return The row components.
   */
  private Component[] minRestRow() {
    return new Component[] {minRestLabel, minRestField, FormGridLayout.createFiller()};
  }

  @Override
  public void apply() {
    // Every field is written back whether or not it changed.
    saveUnits();
    saveIntakeElev();
    saveOutletElev();
    saveOnElev();
    saveOffElev();
    saveMinRun();
    saveMinRest();
  }

  /**
   * Save number of units.
   */
  private void saveUnits() {
    // The setter takes text, so the count is passed as its decimal string; for example, 3 becomes
    // "3".
    String units = String.valueOf(unitsSpinner.getIntValue());
    Optional.ofNullable(pump).ifPresent(p -> p.setNumberOfUnits(units));
  }

  /**
   * Save intake elevation.
   */
  private void saveIntakeElev() {
    // The raw text is passed on unparsed. An empty field sends an empty string.
    String text = intakeElevField.getText();
    Optional.ofNullable(pump).ifPresent(p -> p.setIntakeElevation(text));
  }

  /**
   * Save outlet elevation.
   */
  private void saveOutletElev() {
    String text = outletElevField.getText();
    Optional.ofNullable(pump).ifPresent(p -> p.setOutletElevation(text));
  }

  /**
   * Save turn on elevation.
   */
  private void saveOnElev() {
    String text = onElevField.getText();
    Optional.ofNullable(pump).ifPresent(p -> p.setOnElevation(text));
  }

  /**
   * Save turn off elevation.
   */
  private void saveOffElev() {
    String text = offElevField.getText();
    Optional.ofNullable(pump).ifPresent(p -> p.setOffElevation(text));
  }

  /**
   * Save minimum run time.
   */
  private void saveMinRun() {
    String text = minRunField.getText();
    Optional.ofNullable(pump).ifPresent(p -> p.setMinRunTime(text));
  }

  /**
   * Save minimum rest time.
   */
  private void saveMinRest() {
    String text = minRestField.getText();
    Optional.ofNullable(pump).ifPresent(p -> p.setMinRestTime(text));
  }

  @Override
  public boolean isModified() {
    // All seven flags are evaluated before they are combined, so every widget is queried even when
    // an earlier one already reports a change.
    boolean units = unitsSpinner.isModified();
    boolean intake = intakeElevField.isModified();
    boolean outlet = outletElevField.isModified();
    boolean on = onElevField.isModified();
    boolean off = offElevField.isModified();
    boolean run = minRunField.isModified();
    boolean rest = minRestField.isModified();
    return units || intake || outlet || on || off || run || rest;
  }
}
