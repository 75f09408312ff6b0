/*
 * Holds an objective target's name plus start and end date and time, all as strings. Each setter
 * reports its change to registered listeners through a PropertyChangeSupport, using the field's
 * name as the property name. isBlank checks whether every field is empty, getModel looks an
 * identifier up by the current name, and saveValues always throws.
 */
package hms.gui.basin;

import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Represents an objective target identified by the target name, which is used to look up the model
 * element upon which the target is defined.
 */
class ObjectiveTarget implements hms.gui.element.ElementView {

  /**
   * Created after the fields are assigned, so the constructor fires no events.
   */
  private final PropertyChangeSupport changes;
  private String name;
  private String startDate;
  private String startTime;
  private String endDate;
  private String endTime;

  ObjectiveTarget(String name, String startDate, String startTime, String endDate, String endTime) {
    this.name = name;
    this.startDate = startDate;
    this.startTime = startTime;
    this.endDate = endDate;
    this.endTime = endTime;
    changes = new PropertyChangeSupport(this);
  }

  @Override
  public String getName() {
    return this.name;
  }

  void setName(String value) {
    var oldValue = this.name;
    this.name = value;
    // PropertyChangeSupport fires nothing when old and new values are equal and non-null; example:
    // setName("A") on a target already named "A" notifies no one.
    changes.firePropertyChange("name", oldValue, value);
  }

  String getStartDate() {
    return this.startDate;
  }

  void setStartDate(String value) {
    var oldValue = this.startDate;
    this.startDate = value;
    changes.firePropertyChange("startDate", oldValue, value);
  }

  String getStartTime() {
    return this.startTime;
  }

  void setStartTime(String value) {
    var oldValue = this.startTime;
    this.startTime = value;
    changes.firePropertyChange("startTime", oldValue, value);
  }

  String getEndDate() {
    return this.endDate;
  }

  void setEndDate(String value) {
    var oldValue = this.endDate;
    this.endDate = value;
    changes.firePropertyChange("endDate", oldValue, value);
  }

  String getEndTime() {
    return this.endTime;
  }

  void setEndTime(String value) {
    var oldValue = this.endTime;
    this.endTime = value;
    changes.firePropertyChange("endTime", oldValue, value);
  }

  boolean isBlank() {
    // Null and whitespace-only both count as blank; example: name "  " with all other fields null
    // gives true, while any one non-blank field gives false.
    return (this.name == null || this.name.isBlank())
        && (this.startDate == null || this.startDate.isBlank())
        && (this.startTime == null || this.startTime.isBlank())
        && (this.endDate == null || this.endDate.isBlank())
        && (this.endTime == null || this.endTime.isBlank());
  }

  @Override
  public ElementIdentifier getModel() {
    // The lookup uses the name at call time, so a rename changes what is returned.
    return ReachKeys.find(name);
  }

  @Override
  public void removePropertyListener(PropertyChangeListener listener) {
    changes.removePropertyChangeListener(listener);
  }

  @Override
  public void addPropertyListener(PropertyChangeListener listener) {
    changes.addPropertyChangeListener(listener);
  }

  @Override
  public void saveValues() {
    throw new UnsupportedOperationException("saveValues() is not supported in the objective targets framework");
  }
}
