/*
 * Keeps an editable copy of one gridded Green-Ampt loss's settings (the initial method, plus a
 * source type and grid name for each of six parameters) so table edits are staged before being
 * written to the loss. The constructor snapshots the loss, setters parse display strings and fire
 * property changes through changes, and the is...Changed methods compare the copy with the loss to
 * flag edits. compute writes back only differing values: the group the initial method uses, plus
 * suction, conductivity and percent impervious. Two listeners feed name and parameter updates into
 * the setters until refresh detaches them.
 */
package hms.gui.k.editors;

import hms.gui.Disposable;
import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.SourceType;
import hms.model.basin.identifier.ElementIdentifier;
import app.model.basin.loss.GreenAmptParameter;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import app.model.basin.loss.InitialMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class GriddedGreenAmptCell implements Disposable, ElementView, ParameterSettable {
  private final GriddedGreenAmptLoss element;
  /**
   * Package-private so CellNameListener can fire on it; it must exist before the listeners are
   * built at the end of the constructor, since their callbacks reach the setters that fire here.
   */
  final PropertyChangeSupport changes;
  private InitialMethod initialMethod;
  private SourceType initialContentInitType;
  /**
   * Grid names are stored with "" meaning no grid; the matching getters show that as
   * SelectableComboBox.NONE_SELECTION.
   */
  private String initialContentGridName;
  private SourceType saturatedContentInitType;
  private String saturatedContentGridName;
  private SourceType initialDeficitInitType;
  private String initialDeficitGridName;
  private SourceType suctionInitType;
  private String suctionGridName;
  private SourceType conductivityInitType;
  private String conductivityGridName;
  private SourceType percentImperviousInitType;
  private String percentImperviousGridName;
  /**
   * Kept so refresh can detach them; they push later changes of the element's name and of the
   * loss's parameters into this copy.
   */
  private final CellNameListener nameListener;
  private final CellModelListener modelListener;

  /**
   * Fields start equal to the loss's values, so every is...Changed check is false until a setter
   * or the loss itself changes.
   */
  public GriddedGreenAmptCell(GriddedGreenAmptLoss element) {
    this.element = element;
    this.initialMethod = InitialMethod.fromDisplayString(element.getInitialMethodName());
    this.initialContentInitType = element.getSourceType(GreenAmptParameter.INITIAL_CONTENT);
    this.initialContentGridName = element.getInitialContentGrid();
    this.saturatedContentInitType = element.getSourceType(GreenAmptParameter.SATURATED_CONTENT);
    this.saturatedContentGridName = element.getSaturatedContentGrid();
    this.initialDeficitInitType = element.getSourceType(GreenAmptParameter.MOISTURE_DEFICIT);
    this.initialDeficitGridName = element.getInitialDeficitGrid();
    this.suctionInitType = element.getSourceType(GreenAmptParameter.WETTING_FRONT_SUCTION);
    this.suctionGridName = element.getSuctionGrid();
    this.conductivityInitType = element.getSourceType(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY);
    this.conductivityGridName = element.getConductivityGrid();
    this.percentImperviousInitType = element.getSourceType(GreenAmptParameter.PERCENT_IMPERVIOUS);
    this.percentImperviousGridName = element.getPercentImperviousGrid();
    this.changes = new PropertyChangeSupport(this);
    // The name listener watches the loss's parent element, the same element whose name getName
    // returns and whose identifier getModel returns.
    this.nameListener = new CellNameListener(this, element.getParent());
    this.modelListener = new CellModelListener(this, element);
  }

  @Override
  public String getName() {
    return this.element.getParent()
      .getName();
  }

  @Override
  public void handleChange(String oldValue, String newValue) {}

  @Override
  public ElementIdentifier getModel() {
    return this.element.getParent()
      .getIdentifier();
  }

  /**
   * These getters return display strings; the table model shows them and parses them back with
   * fromDisplayString to decide what to show and allow.
   */
  String getInitialMethodName() {
    return this.initialMethod.getDisplayString();
  }

  String getInitialContentTypeName() {
    return this.initialContentInitType.getDisplayString();
  }

  String getSaturatedContentTypeName() {
    return this.saturatedContentInitType.getDisplayString();
  }

  String getInitialDeficitTypeName() {
    return this.initialDeficitInitType.getDisplayString();
  }

  String getSuctionTypeName() {
    return this.suctionInitType.getDisplayString();
  }

  String getConductivityTypeName() {
    return this.conductivityInitType.getDisplayString();
  }

  String getPercentImperviousTypeName() {
    return this.percentImperviousInitType.getDisplayString();
  }

  /**
   * The old value is read before replacing it so the event carries both; PropertyChangeSupport
   * fires nothing when old and new are equal and non-null, so choosing the current method again
   * sends no event.
   */
  void setInitialMethod(String value) {
    InitialMethod oldMethod = this.initialMethod;
    this.initialMethod = InitialMethod.fromDisplayString(value);
    this.changes.firePropertyChange("initialMethod", oldMethod, this.initialMethod);
  }

  void setInitialContentInitType(String value) {
    SourceType oldType = this.initialContentInitType;
    this.initialContentInitType = SourceType.fromDisplayString(value);
    this.changes.firePropertyChange("initialContentInitType", oldType, this.initialContentInitType);
  }

  void setSaturatedContentInitType(String value) {
    SourceType oldType = this.saturatedContentInitType;
    this.saturatedContentInitType = SourceType.fromDisplayString(value);
    this.changes.firePropertyChange("saturatedContentInitType", oldType, this.saturatedContentInitType);
  }

  void setInitialDeficitInitType(String value) {
    SourceType oldType = this.initialDeficitInitType;
    this.initialDeficitInitType = SourceType.fromDisplayString(value);
    this.changes.firePropertyChange("initialDeficitInitType", oldType, this.initialDeficitInitType);
  }

  void setSuctionInitType(String value) {
    SourceType oldType = this.suctionInitType;
    this.suctionInitType = SourceType.fromDisplayString(value);
    this.changes.firePropertyChange("suctionInitType", oldType, this.suctionInitType);
  }

  void setConductivityInitType(String value) {
    SourceType oldType = this.conductivityInitType;
    this.conductivityInitType = SourceType.fromDisplayString(value);
    this.changes.firePropertyChange("conductivityInitType", oldType, this.conductivityInitType);
  }

  void setPercentImperviousInitType(String value) {
    SourceType oldType = this.percentImperviousInitType;
    this.percentImperviousInitType = SourceType.fromDisplayString(value);
    this.changes.firePropertyChange("percentImperviousInitType", oldType, this.percentImperviousInitType);
  }

  /**
   * Uses == because InitialMethod is an enum; the loss's method name is parsed on every call, so
   * the result follows the loss's current value, not the constructor snapshot.
   */
  boolean isInitialMethodChanged() {
    return (this.initialMethod != InitialMethod.fromDisplayString(this.element.getInitialMethodName()));
  }

  boolean isInitialContentChanged() {
    return (this.initialContentInitType != this.element.getSourceType(GreenAmptParameter.INITIAL_CONTENT));
  }

  boolean isSaturatedContentChanged() {
    return (this.saturatedContentInitType != this.element.getSourceType(GreenAmptParameter.SATURATED_CONTENT));
  }

  boolean isInitialDeficitChanged() {
    return (this.initialDeficitInitType != this.element.getSourceType(GreenAmptParameter.MOISTURE_DEFICIT));
  }

  boolean isSuctionChanged() {
    return (this.suctionInitType != this.element.getSourceType(GreenAmptParameter.WETTING_FRONT_SUCTION));
  }

  boolean isConductivityChanged() {
    return (this.conductivityInitType != this.element.getSourceType(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY));
  }

  boolean isPercentImperviousChanged() {
    return (this.percentImperviousInitType != this.element.getSourceType(GreenAmptParameter.PERCENT_IMPERVIOUS));
  }

  /**
   * A parameter counts as gridded only when its type is SourceType.STATE_GRID; any other type
   * hides its grid name and keeps compute from writing it.
   */
  private boolean isInitialContentGrid() {
    return (this.initialContentInitType == SourceType.STATE_GRID);
  }

  boolean isSaturatedContentGrid() {
    return (this.saturatedContentInitType == SourceType.STATE_GRID);
  }

  boolean isInitialDeficitGrid() {
    return (this.initialDeficitInitType == SourceType.STATE_GRID);
  }

  boolean isSuctionGrid() {
    return (this.suctionInitType == SourceType.STATE_GRID);
  }

  boolean isConductivityGrid() {
    return (this.conductivityInitType == SourceType.STATE_GRID);
  }

  boolean isPercentImperviousGrid() {
    return (this.percentImperviousInitType == SourceType.STATE_GRID);
  }

  /**
   * Returns "" while the type is not a grid, so the grid column shows blank; a blank stored name
   * under a grid type returns NONE_SELECTION, so the combo shows its none item. Example: type
   * STATE_GRID with stored "" gives NONE_SELECTION, while a non-grid type gives "" even if a name
   * is stored.
   */
  String getInitialContentGridName() {
    if (!isInitialContentGrid()) {
      return "";
    }
    return this.initialContentGridName.isBlank() ? SelectableComboBox.NONE_SELECTION : this.initialContentGridName;
  }

  String getSaturatedContentGridName() {
    if (!isSaturatedContentGrid()) {
      return "";
    }
    return this.saturatedContentGridName.isBlank() ? SelectableComboBox.NONE_SELECTION : this.saturatedContentGridName;
  }

  String getInitialDeficitGridName() {
    if (!isInitialDeficitGrid()) {
      return "";
    }
    return this.initialDeficitGridName.isBlank() ? SelectableComboBox.NONE_SELECTION : this.initialDeficitGridName;
  }

  String getSuctionGridName() {
    if (!isSuctionGrid()) {
      return "";
    }
    return this.suctionGridName.isBlank() ? SelectableComboBox.NONE_SELECTION : this.suctionGridName;
  }

  String getConductivityGridName() {
    if (!isConductivityGrid()) {
      return "";
    }
    return this.conductivityGridName.isBlank() ? SelectableComboBox.NONE_SELECTION : this.conductivityGridName;
  }

  String getPercentImperviousGridName() {
    if (!isPercentImperviousGrid()) {
      return "";
    }
    return this.percentImperviousGridName.isBlank() ? SelectableComboBox.NONE_SELECTION : this.percentImperviousGridName;
  }

  /**
   * Stores "" for null or the NONE_SELECTION item, the inverse of the getter, but the event
   * carries the raw value; choosing the none item while "" is stored still fires, with old "" and
   * new NONE_SELECTION.
   */
  void setInitialContentGridName(String value) {
    String previous = this.initialContentGridName;
    this.initialContentGridName = (value == null || SelectableComboBox.NONE_SELECTION.equals(value)) ? "" : value;
    this.changes.firePropertyChange("initialContentGridName", previous, value);
  }

  void setSaturatedContentGridName(String value) {
    String previous = this.saturatedContentGridName;
    this.saturatedContentGridName = (value == null || SelectableComboBox.NONE_SELECTION.equals(value)) ? "" : value;
    this.changes.firePropertyChange("saturatedContentGridName", previous, value);
  }

  void setInitialDeficitGridName(String value) {
    String previous = this.initialDeficitGridName;
    this.initialDeficitGridName = (value == null || SelectableComboBox.NONE_SELECTION.equals(value)) ? "" : value;
    this.changes.firePropertyChange("initialDeficitGridName", previous, value);
  }

  void setSuctionGridName(String value) {
    String previous = this.suctionGridName;
    this.suctionGridName = (value == null || SelectableComboBox.NONE_SELECTION.equals(value)) ? "" : value;
    this.changes.firePropertyChange("suctionGridName", previous, value);
  }

  void setConductivityGridName(String value) {
    String previous = this.conductivityGridName;
    this.conductivityGridName = (value == null || SelectableComboBox.NONE_SELECTION.equals(value)) ? "" : value;
    this.changes.firePropertyChange("conductivityGridName", previous, value);
  }

  void setPercentImperviousGridName(String value) {
    String previous = this.percentImperviousGridName;
    this.percentImperviousGridName = (value == null || SelectableComboBox.NONE_SELECTION.equals(value)) ? "" : value;
    this.changes.firePropertyChange("percentImperviousGridName", previous, value);
  }

  /**
   * Compares strings with the loss's current grid name; a stored "" against a loss grid name of ""
   * counts as unchanged, so picking the none item on an empty grid is not flagged.
   */
  boolean isInitialContentGridChanged() {
    return !this.initialContentGridName.equals(this.element
        .getInitialContentGrid());
  }

  boolean isSaturatedContentGridChanged() {
    return !this.saturatedContentGridName.equals(this.element
        .getSaturatedContentGrid());
  }

  boolean isInitialDeficitGridChanged() {
    return !this.initialDeficitGridName.equals(this.element
        .getInitialDeficitGrid());
  }

  boolean isSuctionGridChanged() {
    return !this.suctionGridName.equals(this.element
        .getSuctionGrid());
  }

  boolean isConductivityGridChanged() {
    return !this.conductivityGridName.equals(this.element
        .getConductivityGrid());
  }

  boolean isPercentImperviousGridChanged() {
    return !this.percentImperviousGridName.equals(this.element
        .getPercentImperviousGrid());
  }

  /**
   * The table model registers itself here for each cell, so every setter's event reaches it.
   */
  @Override
  public void addPropertyListener(PropertyChangeListener listener) {
    this.changes.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyListener(PropertyChangeListener listener) {
    this.changes.removePropertyChangeListener(listener);
  }

  /**
   * Only detaches the two listeners; afterwards this copy no longer follows the loss's name or
   * parameter updates, and staged values are left as they are.
   */
  @Override
  public void refresh() {
    this.nameListener.detach();
    this.modelListener.detach();
  }

  /**
   * The initial variable is always written; then only the group the method selects, content or
   * deficit, is applied, and the transmission group is applied for every method. Example: with
   * DEFICIT chosen, staged initial-content edits are not written and isInitialContentChanged still
   * reports them.
   */
  @Override
  public void compute() {
    InitialMethod method = this.initialMethod;
    this.element.setInitialVariable(method.getVariable());
    switch (method) {
      case CONTENT:
        applyContent();
        break;
      case DEFICIT:
        applyDeficit();
        break;
      default:
        break;
    }
    applyTransmission();
  }

  /**
   * Each source type is written before its grid name, and a grid name is written only while the
   * type is STATE_GRID and the name differs from the loss, so a name left from an earlier grid
   * choice is not written under another type.
   */
  private void applyContent() {
    if (isInitialContentChanged()) {
      this.element
        .setSourceType(GreenAmptParameter.INITIAL_CONTENT, this.initialContentInitType);
    }

    if (isInitialContentGrid() && isInitialContentGridChanged()) {
      this.element.setInitialContentGrid(this.initialContentGridName);
    }

    if (isSaturatedContentChanged()) {
      this.element
        .setSourceType(GreenAmptParameter.SATURATED_CONTENT, this.saturatedContentInitType);
    }

    if (isSaturatedContentGrid() && isSaturatedContentGridChanged()) {
      this.element.setSaturatedContentGrid(this.saturatedContentGridName);
    }
  }

  private void applyDeficit() {
    if (isInitialDeficitChanged()) {
      this.element
        .setSourceType(GreenAmptParameter.MOISTURE_DEFICIT, this.initialDeficitInitType);
    }

    if (isInitialDeficitGrid() && isInitialDeficitGridChanged()) {
      this.element.setInitialDeficitGrid(this.initialDeficitGridName);
    }
  }

  /**
   * Runs for every initial method, using the same type-then-grid order as applyContent for
   * suction, conductivity and percent impervious.
   */
  private void applyTransmission() {
    if (isSuctionChanged()) {
      this.element
        .setSourceType(GreenAmptParameter.WETTING_FRONT_SUCTION, this.suctionInitType);
    }

    if (isSuctionGrid() && isSuctionGridChanged()) {
      this.element.setSuctionGrid(this.suctionGridName);
    }

    if (isConductivityChanged()) {
      this.element
        .setSourceType(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY, this.conductivityInitType);
    }

    if (isConductivityGrid() && isConductivityGridChanged()) {
      this.element.setConductivityGrid(this.conductivityGridName);
    }

    if (isPercentImperviousChanged()) {
      this.element
        .setSourceType(GreenAmptParameter.PERCENT_IMPERVIOUS, this.percentImperviousInitType);
    }

    if (isPercentImperviousGrid() && isPercentImperviousGridChanged())
      this.element.setPercentImperviousGrid(this.percentImperviousGridName);
  }
}
