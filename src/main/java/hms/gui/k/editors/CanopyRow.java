/*
 * Holds one subbasin's canopy values as editable copies, so a table can change them without
 * touching the canopy until compute is called. The constructor fills the copies from the canopy's
 * parameters and, for a dynamic canopy, from its interception capacity record. Each setter stores
 * the new value and fires a property change to the table's listeners. The is...Modified checks
 * compare each copy with the canopy's current value, and compute writes only the copies that
 * differ, marking the element modified; dispose detaches the gage and grid listeners made in the
 * constructor.
 */
package hms.gui.k.editors;

import hms.gui.Disposable;
import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.model.basin.canopy.CanopyRecord;
import hms.model.basin.canopy.CapacityParameter;
import hms.model.basin.canopy.DataMethod;
import hms.model.basin.canopy.DynamicCanopyElement;
import hms.model.basin.canopy.StorageParameter;
import hms.model.basin.canopy.SimpleCanopyElement;
import hms.model.UncertaintyParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * The row of a subbasin in the table of dynamic canopies: the initial storage and the capacity as
 * text, where the capacity's values come from (a gage or a grid), and whether evaporation runs
 * during precipitation. Values are held until the row is applied.
 */
public abstract class CanopyRow implements Disposable, ElementView, ParameterSettable {

  /** The canopy shown. */
  protected final SimpleCanopyElement canopy;

  /** Tells the table of changed values. */
  protected final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  private String initialStorage;
  private String storageCapacity;
  private DataMethod dataMethod;
  private String gageName;
  private String gridName;
  private boolean simultaneous;
  private String uptake;

  private final CanopyNameListener gridListener;
  private final CanopyValueListener gageListener;

  /**
   * @param canopy the canopy of the subbasin
   */
  protected CanopyRow(SimpleCanopyElement canopy) {
    this.canopy = canopy;
    // Both parameters are looked up by internal name, so a canopy lacking either one makes the
    // constructor throw IllegalStateException.
    this.initialStorage = initialParameter().getValue().toString();
    this.storageCapacity = capacityParameter().getValue().toString();
    this.simultaneous = canopy.isSimultaneousPrecipEt();
    this.uptake = "";
    // Only a dynamic canopy has a record; a simple canopy takes the else branch with TIME_SERIES,
    // empty names and no listeners, so its data method, gage and grid cells never count as
    // modified.
    CanopyRecord record = record();
    if (record != null) {
      this.dataMethod = record.getMethod();
      this.gageName = Objects.toString(record.getGageName(), "");
      // A missing grid or grid name becomes "", the same text isGridNameModified compares against.
      this.gridName = record.getGrid() == null ? "" : Objects.toString(record.getGrid().getGridName(), "");
      this.gageListener = new CanopyValueListener(this, record);
      // No grid listener is made without a grid, which is why dispose checks for null.
      this.gridListener = record.getGrid() == null ? null : new CanopyNameListener(this, record.getGrid());
    } else {
      this.dataMethod = DataMethod.TIME_SERIES;
      this.gageName = "";
      this.gridName = "";
      this.gageListener = null;
      this.gridListener = null;
    }
  }

  /**
   * @return the record of the capacity's values, or null for a canopy with a constant capacity
   */
  private CanopyRecord record() {
    return canopy instanceof DynamicCanopyElement dynamic ? dynamic.getInterceptionCapacity() : null;
  }

  private UncertaintyParameter initialParameter() {
    return parameter(StorageParameter.INITIAL_STORAGE.getInternalName());
  }

  private UncertaintyParameter capacityParameter() {
    return parameter(CapacityParameter.STORAGE_CAPACITY.getInternalName());
  }

  /**
   * Searches the canopy's parameters in order, and the first whose option has the internal name is
   * returned.
   */
  private UncertaintyParameter parameter(String internalName) {
    for (UncertaintyParameter parameter : canopy.getParameters()) {
      if (parameter.getOption().getInternalName().equals(internalName)) {
        return parameter;
      }
    }
    throw new IllegalStateException("Canopy has no parameter " + internalName);
  }

  /**
   * PropertyChangeSupport sends no event when the old and new values are equal and non-null, so
   * setting the same text twice notifies the table once.
   */
  private void fire(String name, Object oldValue, Object newValue) {
    changeSupport.firePropertyChange(name, oldValue, newValue);
  }

  @Override
  public String getName() {
    return canopy.getElement().getName();
  }

  String getInitialStorage() {
    return initialStorage;
  }

  void setInitialStorage(String value) {
    String old = initialStorage;
    initialStorage = value;
    fire("initialStorage", old, value);
  }

  boolean isInitialStorageModified() {
    // The comparison is on text, so a number written differently from the parameter value's
    // toString, such as with an extra trailing zero, counts as modified.
    return !Objects.equals(initialStorage, initialParameter().getValue().toString());
  }

  String getStorageCapacity() {
    return storageCapacity;
  }

  void setStorageCapacity(String value) {
    String old = storageCapacity;
    storageCapacity = value;
    fire("storageCapacity", old, value);
  }

  boolean isStorageCapacityModified() {
    return !Objects.equals(storageCapacity, capacityParameter().getValue().toString());
  }

  DataMethod getDataMethod() {
    return dataMethod;
  }

  String getDataMethodName() {
    return dataMethod == null ? "" : dataMethod.name();
  }

  void setDataMethod(String name) {
    DataMethod old = dataMethod;
    // A null or blank name clears the method; any other name must match a DataMethod constant
    // exactly, or valueOf throws IllegalArgumentException.
    dataMethod = name == null || name.isBlank() ? null : DataMethod.valueOf(name);
    fire("dataMethod", old, dataMethod);
  }

  boolean isDataMethodModified() {
    CanopyRecord record = record();
    // Without a record this is false even when a method has been chosen in the row.
    return record != null && dataMethod != record.getMethod();
  }

  String getGageName() {
    return gageName;
  }

  void setGageName(String value) {
    String old = gageName;
    // Null is stored as "", so it compares equal to a record with no gage name.
    gageName = value == null ? "" : value;
    fire("gageName", old, gageName);
  }

  boolean isGageNameModified() {
    CanopyRecord record = record();
    return record != null && !Objects.equals(gageName, Objects.toString(record.getGageName(), ""));
  }

  String getGridName() {
    return gridName;
  }

  void setGridName(String value) {
    String old = gridName;
    gridName = value == null ? "" : value;
    fire("gridName", old, gridName);
  }

  boolean isGridNameModified() {
    CanopyRecord record = record();
    // Grid name edits count only when the record has a grid, which also lets compute call
    // record.getGrid() without a null check.
    return record != null && record.getGrid() != null
        && !Objects.equals(gridName, Objects.toString(record.getGrid().getGridName(), ""));
  }

  String getSimultaneousMethod() {
    return String.valueOf(simultaneous);
  }

  void setSimultaneousMethod(String value) {
    // Boolean.parseBoolean gives true only for "true" in any case; "TRUE" gives true, while "yes"
    // or null gives false.
    setSimultaneous(Boolean.parseBoolean(value));
  }

  void setSimultaneous(boolean value) {
    boolean old = simultaneous;
    simultaneous = value;
    fire("simultaneous", old, value);
  }

  boolean isSimultaneousModified() {
    return simultaneous != canopy.isSimultaneousPrecipEt();
  }

  /**
   * @return the uptake as typed; the canopy keeps no uptake, so it is only shown
   */
  String getUptake() {
    return uptake;
  }

  void setUptake(String value) {
    String old = uptake;
    uptake = value == null ? "" : value;
    fire("uptake", old, uptake);
  }

  /**
   * @return false: the canopy keeps no uptake to differ from
   */
  boolean isUptakeModified() {
    return false;
  }

  @Override
  public void setParameter(String name, String value) {
    // Names are matched against getDisplayName(false), not the internal names the parameter lookup
    // uses; any other name throws IllegalArgumentException.
    if (name.equals(StorageParameter.INITIAL_STORAGE.getDisplayName(false))) {
      setInitialStorage(value);
    } else if (name.equals(CapacityParameter.STORAGE_CAPACITY.getDisplayName(false))) {
      setStorageCapacity(value);
    } else {
      throw new IllegalArgumentException("Invalid parameter = " + name);
    }
  }

  /**
   * Writes the changed values to the canopy. A storage the canopy refuses is cleared in the row.
   */
  @Override
  public void compute() {
    // If the canopy throws NumberFormatException on the text, the row's text is replaced by "" and
    // compared with the stored value again on the next check.
    if (isInitialStorageModified() && !write(initialParameter(), initialStorage)) {
      setInitialStorage("");
    }
    if (isStorageCapacityModified() && !write(capacityParameter(), storageCapacity)) {
      setStorageCapacity("");
    }
    if (isSimultaneousModified()) {
      canopy.setSimultaneousPrecipEt(simultaneous);
      canopy.getElement().setModified();
    }
    CanopyRecord record = record();
    if (record != null) {
      // A null method is not written, so clearing the data method cell leaves the record's method
      // unchanged.
      if (isDataMethodModified() && dataMethod != null) {
        record.setMethod(dataMethod);
        canopy.getElement().setModified();
      }
      if (isGageNameModified()) {
        record.setGageName(gageName);
        canopy.getElement().setModified();
      }
      if (isGridNameModified()) {
        record.getGrid().setGridName(gridName);
        canopy.getElement().setModified();
      }
    }
  }

  /**
   * @return false when the canopy refused the text
   */
  private boolean write(UncertaintyParameter parameter, String text) {
    try {
      // setFromString returning false leaves the element unmarked but still counts as accepted;
      // only a NumberFormatException makes write return false.
      if (parameter.setFromString(text)) {
        canopy.getElement().setModified();
      }
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  @Override
  public void addPropertyListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  /**
   * Stops following the canopy's gage and grid.
   */
  @Override
  public void dispose() {
    // Either listener is null when the canopy had no record or no grid.
    if (gageListener != null) {
      gageListener.detach();
    }
    if (gridListener != null) {
      gridListener.detach();
    }
  }
}
