package hms.gui.k.editors;

import hms.model.basin.erosion.SedimentRoutingMethod;

/**
 * What a global parameter table is built on: the context of its rows and the model that holds
 * them. The table reads the unit system and the method from it to set up its columns.
 */
public class BasinTypeHolder {

  private final BasinTypeContext context;
  private final RowMappedTableModel model;

  /**
   * @param context what the table shows
   * @param model the model of the table's rows
   */
  public BasinTypeHolder(BasinTypeContext context, RowMappedTableModel model) {
    this.context = context;
    this.model = model;
  }

  /**
   * @return what the table shows
   */
  public BasinTypeContext getContext() {
    return context;
  }

  /**
   * @return the model of the table's rows
   */
  public RowMappedTableModel getModel() {
    return model;
  }

  /**
   * @return the unit system of the basin model: 1 for U.S. customary, 2 for metric
   */
  public int getUnitSystem() {
    return context.getUnitSystem();
  }

  /**
   * @return the unit system, as {@link #getUnitSystem}
   */
  public int getUnits() {
    return context.getUnitSystem();
  }

  /**
   * @return the sediment routing type of the rows, or null for a table of another method
   */
  public SedimentRoutingMethod getReachMethod() {
    return context.getReachMethod();
  }
}
