package hms.gui.k.editors;

import hms.gui.element.editors.ParameterRow;
import hms.model.basin.canopy.CapacityParameter;
import hms.model.basin.canopy.SimpleCanopyElement;
import hms.model.basin.canopy.StorageParameter;

/**
 * The row of a subbasin with the simple canopy in a global parameter table: its initial storage,
 * capacity and crop coefficient, as text, held until the table is applied.
 */
public class SimpleSubbasinElement extends ParameterRow {

  /**
   * How the canopy gives its initial storage: always as a percent of the capacity, by the name of
   * the storage parameter.
   */
  public final String parameterType = StorageParameter.INITIAL_STORAGE.getInternalName();

  /**
   * @param canopy the subbasin's canopy
   */
  public SimpleSubbasinElement(SimpleCanopyElement canopy) {
    super(canopy.getElement());
    bindAll(canopy.getParameters());
  }

  /**
   * The canopy keeps its initial storage as a percent, never as a depth, so the value is not held.
   *
   * @param value the initial storage as a depth
   */
  public void setDepth(String value) {
  }

  /** @param value the initial storage, in percent of the capacity */
  public void setInitialValue(String value) {
    setValue(StorageParameter.INITIAL_STORAGE.getDisplayName(false), value);
  }

  /** @param value the storage capacity */
  public void setDeficit(String value) {
    setValue(CapacityParameter.STORAGE_CAPACITY.getDisplayName(false), value);
  }

  /** @param value the crop coefficient */
  public void setFactor(String value) {
    setValue(CapacityParameter.CROP_COEFFICIENT.getDisplayName(false), value);
  }
}
