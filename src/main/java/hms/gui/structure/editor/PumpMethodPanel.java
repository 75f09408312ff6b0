/*
 * Edits a PumpDiverter through a disabled method chooser, then rating and tailwater table
 * selectors that each have a chooser button, then the rows of a nested PumpEditor for the
 * diverter's pump. A PumpMethodListener reloads the method, rating or tailwater row when the model
 * calls its setUnits, setTitle or setName. Building the panel calls saveMethod, so construction
 * itself runs model.createPump before the nested editor is made from model.notifyDemand().
 * refresh, apply, hasChanges and detach all forward to the nested editor, so the panel and its
 * pump editor load, save and release together.
 */
package hms.gui.structure.editor;

import hms.Messages;
import hms.gui.button.FactorButton;
import hms.gui.combo.FunctionSelector;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.diverter.PumpDiverter;
import hms.model.basin.diverter.SedimentTable;
import hms.model.basin.hydraulics.PumpType;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

/**
 * <p>Hydraulics editor for pump method.</p>
 */
class PumpMethodPanel extends HydraulicEditor {

  /**
   * model.
   */
  private final PumpDiverter model;
  
  /**
   * The listener.
   */
  private final SedimentTable listener;

  /*
   * Rating method.
   */
  private FormLabel methodLabel;
  
  private SelectableComboBox<String> methodChooser;
  
  // Rating Table.
  private FormLabel ratingLabel;
  
  private FunctionSelector ratingTable;
  
  private FactorButton ratingChooser;
  
  // Tailwater Table.
  private FormLabel tailwaterLabel;
  
  private FunctionSelector tailwaterTable;
  
  private FactorButton tailwaterChooser;
  
  // Pump panel.
  private PumpEditor pumpPanel;

  /**
   * Create a pump rating method panel.
   *
   * @param comp The hydraulic component.
   */
  PumpMethodPanel(final PumpDiverter comp) {
    this.model = comp;
    // The listener is created only after the model is set, since PumpMethodListener is constructed
    // with it.
    this.listener = createFallback();
    initComponents();
  }
  
  /**
   * Create a pump listener.
   *
   * @return The listener.
   */
  private SedimentTable createFallback() {
    return new PumpMethodListener(this, model);
  }

  @Override
  public void detach() {
    if (listener != null) {
      listener.detach();
    }
    // This also releases the nested pump editor's own listener. pumpPanel is set during
    // construction, so it is never null here.
    this.pumpPanel.dispose();
  }

  /**
   * Initialize components.
   */
  private void initComponents() {
    // initMethod runs before initPump because its saveMethod call passes the selected method to
    // model.createPump. initPump then builds the editor from model.notifyDemand().
    initMethod();
    initPump();
    // The rating and tailwater rows read the model on their own and do not depend on the pump
    // editor.
    initRating();
    initTailwater();
  }

  /**
   * Initialize rating method.
   */
  private void initMethod() {
    methodLabel = new FormLabel(Messages.getString("DPU_Method_L"), false);
    Vector<String> entries = new Vector<>();
    entries.add(Messages.getString("DPU_Method_HD"));
    methodChooser = new SelectableComboBox<String>(entries);
    loadMethod();
    // With the chooser disabled the user cannot pick another method, and it holds only one entry.
    methodChooser.setEnabled(false);
    // Runs at construction time, so opening this panel changes the model through createPump. apply
    // never calls it again.
    saveMethod();
  }
  
  /**
   * Initialize pump panel.
   */
  private void initPump() {
    // PumpEditor.create throws IllegalArgumentException for any pump that is not a
    // HeadDischargePump, and that aborts construction of this panel.
    pumpPanel = PumpEditor.create(model.notifyDemand());
  }

  /**
   * Initialize rating table.
   */
  private void initRating() {
    ratingLabel = new FormLabel(Messages.getString("DHD_Rating_L"), true);
    ratingLabel.setToolTipText(Messages.getString("DHD_Rating_TT"));
    ratingTable = new FunctionSelector(DataType.STAGE_FLOW_TABLE);
    loadRating();
    ratingChooser = new FactorButton(ratingTable);
    ratingChooser.setToolTipText(Messages.getString("DHD_RatingChooser"));
  }
  
  /**
   * Initialize tailwater table.
   */
  private void initTailwater() {
    tailwaterLabel = new FormLabel(Messages.getString("DHD_Tailwater_L"), false);
    tailwaterLabel.setToolTipText(Messages.getString("DHD_Tailwater_TT"));
    tailwaterTable = new FunctionSelector(DataType.STAGE_FLOW_TABLE);
    loadTailwater();
    tailwaterChooser = new FactorButton(tailwaterTable);
    tailwaterChooser.setToolTipText(Messages.getString("DHD_TailwaterChooser"));
  }
  
  @Override
  public void refresh() {
    loadMethod();
    loadRating();
    loadTailwater();
    // reload re-reads all seven pump fields: units, four elevations, and the run and rest times.
    this.pumpPanel.reload();
  }

  /**
   * Load rating method.
   */
  final void loadMethod() {
    // If the model is null or has no pump type, the chooser is given an empty name.
    String s = Optional.ofNullable(model).map(PumpDiverter::notifyVolume)
      .map(PumpType::getLabel).orElse("");
    methodChooser.setSelectedName(s);
  }
  
  /**
   * Load rating table.
   */
  final void loadRating() {
    String s = Optional.ofNullable(this.model).map(PumpDiverter::getDiverterRatingTableName).orElse("");
    ratingTable.setSelectedName(s);
  }

  /**
   * Load tailwater table.
   */
  final void loadTailwater() {
    String s = Optional.ofNullable(this.model).map(PumpDiverter::getTailwaterRatingTableName).orElse("");
    tailwaterTable.setSelectedName(s);
  }

  @Override
  public Component[] getComponents() {
    List<Component> list = new ArrayList<>();
    list.addAll(List.of(methodRow()));
    list.addAll(List.of(ratingRow()));
    list.addAll(List.of(tailwaterRow()));
    // The pump rows follow the panel's own rows. That gives 3 rows × 3 components plus 7 rows × 3,
    // for 30 components in all.
    list.addAll(List.of(pumpPanel.getComponents()));
    return list.toArray(Component[]::new);
  }

  /**
   * Get rating method row.
   *
   * @return The row components.
   */
  private Component[] methodRow() {
    return new Component[] {methodLabel, methodChooser, FormGridLayout.createFiller()};
  }

  /**
   * Get rating table row.
   *
   * @return The row components.
   */
  private Component[] ratingRow() {
    return new Component[] {ratingLabel, ratingTable, ratingChooser};
  }

  /**
   * Get tailwater table row.
   *
   * @return The row components.
   */
  private Component[] tailwaterRow() {
    return new Component[] {tailwaterLabel, tailwaterTable, tailwaterChooser};
  }

  @Override
  public void apply() {
    // The method is not saved here; it is written only once, in initMethod.
    saveRating();
    saveTailwater();
    this.pumpPanel.apply();
  }
  
  /**
   * Save rating method.
   */
  private void saveMethod() {
    PumpType method = PumpType.fromLabel(methodChooser.getSelectedName());
    Optional.ofNullable(this.model).ifPresent(h -> h.createPump(method));
  }

  /**
   * Save rating table.
   */
  private void saveRating() {
    String s = this.ratingTable.getSelectedName();
    // A null selection is stored as an empty string.
    Optional.ofNullable(this.model).ifPresent(h -> h.setDiverterRatingTable(s == null ? "" : s));
  }

  /**
   * Save tailwater table.
   */
  private void saveTailwater() {
    String s = this.tailwaterTable.getSelectedName();
    Optional.ofNullable(this.model).ifPresent(h -> h.setTailwaterRatingTable(s == null ? "" : s));
  }

  @Override
  public boolean hasChanges() {
    // The method chooser is left out because it cannot be edited and apply does not save it.
    boolean divert = ratingTable.isModified();
    boolean tail = tailwaterTable.isModified();
    boolean pump = this.pumpPanel.isModified();
    return divert || tail || pump;
  }
}
