/*
 * Presents sediment transport rows as a table, where each row is either a SedimentMethodItem or a
 * ReachComponents that holds one. Column 0 is the transport method, and columns 1 to 6 are the
 * clay, silt, sand, gravel, cobble and boulder ratios. getValueAt, setValueAt and isCellChanged
 * each resolve the row's item and then delegate to its getter, setter or changed flag.
 * isCellEditable locks the ratio columns unless SDR is selected, and the cobble and boulder
 * columns also require AGU 2.0.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.model.basin.erosion.SedimentTransportMethod;

import java.util.Arrays;
import java.util.List;

/**
 * This model class represents over Sediment Transport and Proportion data
 *
 */
public class SedimentTableModel extends EntityTableBase {
   
   /**
    * Localized labels serve as the column names; SedimentTableView finds columns by these same
    * strings.
    */
   private static final String potentialKey = Messages.getString("BasinSed_Potential_L");
   private static final String clayKey = Messages.getString("BasinSed_Ratio_Clay_L");
   private static final String siltKey = Messages.getString("BasinSed_Ratio_Silt_L");
   private static final String sandKey = Messages.getString("BasinSed_Ratio_Sand_L");
   private static final String gravelKey = Messages.getString("BasinSed_Ratio_Gravel_L");
   private static final String cobbleKey = Messages.getString("BasinSed_Ratio_Cobble_L");
   private static final String boulderKey = Messages.getString("BasinSed_Ratio_Boulder_L");

   SedimentTableModel(BasinTypeContext context) {
     super(context);
     columnNames = allColumnNames(); 
  }

  /**
   * The order fixes the column indices that the switches below rely on: 0 is potential, then 1 to
   * 6 are clay, silt, sand, gravel, cobble and boulder. Each call returns a new array.
   */
  static String[] allColumnNames() { 
    return new String[] {potentialKey, clayKey, siltKey, sandKey, gravelKey, cobbleKey, boulderKey}; 
  }


   @Override
  public List<String> getDependentColumnNames() {
   // Lists every column except the potential column, that is, the six ratio columns.
   return Arrays.asList(clayKey, siltKey, sandKey, gravelKey, cobbleKey, boulderKey);
  }

  /**
   * A ReachComponents row is unwrapped to its SedimentMethodItem component. A row of any other
   * type, or a composite without that component, throws IllegalStateException.
   */
  private SedimentMethodItem getItem(int rowIndex) {
    Object o = items.get(rowIndex);
    if (o instanceof SedimentMethodItem) {
      return (SedimentMethodItem) o;
    } else if (o instanceof ReachComponents) {
      var tpi = ((ReachComponents) o).getComponent(SedimentMethodItem.class);
      if (tpi != null) {
        return tpi;
      }
    }
    throw new IllegalStateException("Row " + rowIndex
        + " is not a TransportPotentialMethodEntity or composite with a Transport child");
  }

   /**
    * Get the value of the indicated row/column of the table
    */
   @Override
   public Object getValueAt(int rowIndex, int columnIndex) {

     SedimentMethodItem item = getItem(rowIndex);
      // Columns outside 0 to 6 yield null.
      Object value = null;
      switch (columnIndex) {
         case 0:
           value = item.getTransportMethod();
           break;
         case 1:
           value = item.getClayRatio();
           break;
         case 2:
           value = item.getSiltRatio();
           break;
         case 3:
           value = item.getSandRatio();
           break;
         case 4:
           value = item.getGravelRatio();
           break;
         case 5:
           value = item.getCobbleRatio();
           break;
         case 6:
           value = item.getBoulderRatio();
           break;
      }
      return value;
   }

   @Override
   public void setValueAt(Object value, int rowIndex, int columnIndex) {
    SedimentMethodItem item = getItem(rowIndex);
    // String.valueOf turns a null value into the text "null".
    String svalue = String.valueOf(value);
      switch (columnIndex) {
         case 0:
           item.setTransportMethod(svalue);
           break;
         case 1:
           item.setClayRatio(svalue);
           break;
         case 2:
           item.setSiltRatio(svalue);
           break;
         case 3:
           item.setSandRatio(svalue);
           break;
         case 4:
           item.setGravelRatio(svalue);
           break;
         case 5:
           item.setCobbleRatio(svalue);
           break;
         case 6:
           item.setBoulderRatio(svalue);
           break;
         default:
            // no column found
      }
   }


   @Override
   public boolean isCellChanged(int rowIndex, int columnIndex) {
    SedimentMethodItem item = getItem(rowIndex);
      // Columns outside 0 to 6 report no change.
      boolean value = false;
       switch (columnIndex) {
          case 0:
            value = item.isTransportMethodChanged();
            break;
          case 1:
            value = item.isClayRatioChanged();
            break;
          case 2:
            value = item.isSiltRatioChanged();
            break;
          case 3:
            value = item.isSandRatioChanged();
            break;
          case 4:
            value = item.isGravelRatioChanged();
            break;
          case 5:
            value = item.isCobbleRatioChanged();
            break;
          case 6:
            value = item.isBoulderRatioChanged();
            break;
       }
       return value;
   }

  /**
   * Determine if the cell is editable.
   * @param rowIndex to edit
   * @param columnIndex to edit
   * @return true if editable false otherwise.
   */
  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {

    // The method column is always editable, even when no method is set.
    if (columnIndex == 0) return true;

    SedimentMethodItem item = getItem(rowIndex);
    String method = item.getTransportMethod();
    // With no method, a blank method or NONE, every ratio column is locked.
    if (method == null || method.isBlank() || 
      method.equals(SedimentTransportMethod.NONE.getName())) return false;

    // Example: with method SDR and an AGU version other than 2.0, clay (column 1) is editable but
    // cobble (column 5) is not.
    if (columnIndex == 5 || columnIndex == 6) {
      // only enable for AGU2.0
      return method.equals(SedimentTransportMethod.SDR.getName()) && SedimentMethodItem.usesAgu20();
    }

    // Any method other than SDR locks columns 1 to 4.
    return method.equals(SedimentTransportMethod.SDR.getName());
  }

}
