package hms.gui.basin;

import hms.Messages;
import hms.model.met.depthArea.InverseDistanceSubbasinData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The editor of a subbasin's nodes under inverse distance: a table of each node's name, latitude,
 * longitude and weight, where the gages' depths are weighed by the inverse of their squared
 * distance to each node. The last row is empty: a name typed there adds a node, and a node whose
 * name is cleared is dropped.
 */
public class InverseDistancePanel {

   private final InverseDistanceSubbasinData subbasin;
   private final DefaultTableModel rows;
   private final JTable table;
   private boolean modified;

   /**
    * @param subbasin the subbasin's data of the inverse distance method
    */
   public InverseDistancePanel(InverseDistanceSubbasinData subbasin) {
      this.subbasin = subbasin;
      rows = new DefaultTableModel(new Object[] {Messages.getString("MetModel_Node_L"),
            Messages.getString("MetModel_Latitude_L"), Messages.getString("MetModel_Longitude_L"),
            Messages.getString("MetModel_NodeWeight_L")}, 0) {
         @Override
         public Class<?> getColumnClass(int column) {
            // The table's own number editor refuses text that is no number.
            return column == 0 ? String.class : Double.class;
         }
      };
      subbasin.getNodes().forEach(rows::addRow);
      rows.addRow(new Object[4]);
      rows.addTableModelListener(e -> {
         modified = true;
         if (!isEmpty(rows.getRowCount() - 1)) {
            rows.addRow(new Object[4]);
         }
      });
      table = new JTable(rows);
   }

   /**
    * @param row a row of the table
    * @return whether the row has no name
    */
   private boolean isEmpty(int row) {
      Object name = rows.getValueAt(row, 0);
      return name == null || name.toString().isBlank();
   }

   /**
    * @return the table of the nodes
    */
   public JTable getTable() {
      return table;
   }

   /**
    * @return whether a node was edited since the table was loaded, or is being edited
    */
   public boolean isModified() {
      return modified || table.isEditing();
   }

   /**
    * Gives the subbasin the named rows as its nodes; a number left empty is 0.
    */
   public void apply() {
      if (table.isEditing()) {
         table.getCellEditor().stopCellEditing();
      }
      List<Object[]> nodes = new ArrayList<>();
      for (int row = 0; row < rows.getRowCount(); row++) {
         if (!isEmpty(row)) {
            Object[] node = {rows.getValueAt(row, 0).toString().trim(), 0.0, 0.0, 0.0};
            for (int column = 1; column < 4; column++) {
               if (rows.getValueAt(row, column) instanceof Double value) {
                  node[column] = value;
               }
            }
            nodes.add(node);
         }
      }
      subbasin.setNodes(nodes);
      modified = false;
   }
}
