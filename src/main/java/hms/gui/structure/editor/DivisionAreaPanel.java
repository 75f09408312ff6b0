/*
 * Edits one area value of an AreaDiverter as a single form row made of a label, a value field and
 * a filler. The constructor stores the model, creates a DivisionAreaListener whose onAreaChanged
 * calls back into loadArea, and then builds the widgets. loadArea copies the model's parameter
 * text and units into the row. apply writes the field text back through setAreaText, hasChanges
 * asks the field whether it was modified, and detach releases the listener.
 */
package hms.gui.structure.editor;

import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.ParameterValue;
import hms.model.basin.diverter.AreaDependent;
import hms.model.basin.diverter.AreaDiverter;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * <p>Editor for contributing area.</p>
 */
class DivisionAreaPanel extends DiverterEditor {

  /**
   * The model.
   */
  private final AreaDiverter model;

  /**
   * The listener.
   */
  private final AreaDependent listener;

  /*
   * Area.
   */
  private FormLabel areaLabel;

  private ValueField areaField;

  /**
   * Create an area panel.
   *
   * @param m The model.
   */
  DivisionAreaPanel(AreaDiverter m) {
    // The model is assigned first because the listener and loadArea both read it.
    model = m;
    // DivisionAreaListener is built with the model, so it cannot be created before the assignment
    // above.
    listener = createFallback();
    initComponents();
  }

  /**
   * Create a listener.
   *
   * @return The listener.
   */
  private AreaDependent createFallback() {
    return new DivisionAreaListener(this, model);
  }

  @Override
  public void detach() {
    if (listener != null) {
      listener.release();
    }
  }

  /**
   * Initialize components.
   */
  private void initComponents() {
    initArea();
  }

  /**
   * Initialize the area field.
   */
  private void initArea() {
    areaLabel = new FormLabel(Messages.getString("DivAreaSpec_Area_L"), true);
    areaLabel.setToolTipText(Messages.getString("DivAreaSpec_Area_TT"));
    areaField = new ValueField(TextSize.DEFAULT.getFormat());
    // Called last, because it writes to both the label and the field.
    loadArea();
  }

  @Override
  public void refresh() {
    loadArea();
  }

  /**
   * Load the area field.
   */
  final void loadArea() {
    ParameterValue value = model.getParams();
    String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    areaField.setOriginalText(text);
    // With no parameter value the field shows empty text and the label keeps whatever units it
    // already had.
    if (value != null) {
      String units = value.getUnits();
      areaLabel.setUnits(units);
    }
  }

  @Override
  public Component[] getComponents() {
    // The single row becomes an array of three components: label, field, filler.
    return new ArrayList<Component>(List.of(areaRow())).toArray(Component[]::new);
  }

  /**
   * Get the area row.
   *
   * @return The row components.
   */
  private Component[] areaRow() {
    return new Component[] {areaLabel, areaField, FormGridLayout.createFiller()};
  }

  @Override
  public void apply() {
    saveArea();
  }

  /**
   * Apply the area field.
   */
  private void saveArea() {
    String text = areaField.getText();
    // With a null model the text is dropped and nothing is saved.
    Optional.ofNullable(model).ifPresent(m -> m.setAreaText(text));
  }

  @Override
  public boolean hasChanges() {
    return areaField.isModified();
  }
}
