package hms.gui.widgets;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * DescriptionCellRenderer is a rendering component which uses JLabels for its
 * view components. The DescriptionCellRenderer supports, in addition, optional
 * item descriptions in the component's tooltips. The tooltips are most useful
 * when the DescriptionCellRenderer is used with a combo box component.
 * 
 */
public class DescriptionCellRenderer extends JLabel implements ListCellRenderer<Object> {

   /**
    * Indexed like the list items; may be shorter or null.
    */
   private List<String> descriptions;

   /**
    * As with JLabels, the default DescriptionCellRenderer does not display an
    * Icon or any text but is opaque
    */
   public DescriptionCellRenderer() {
      // A JLabel is not opaque by default, so without this the selection background would not
      // paint.
      setOpaque(true); // List renderers are normally opaque
      setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
   }

   /**
    * Sets the list of descriptions, one for each item index.
    * 
    * @param newDescriptions is the new list of descriptions; this might corres-
    *           pond to a new list of combo box items
    */
   public void setDescriptions(Vector<String> newDescriptions) {
      // Copied, so later changes to the caller's vector do not affect tooltips.
      descriptions = new Vector<>(newDescriptions);
   }

   /**
    * This method is required by the ListCellRenderer interface.
    * 
    * @param list the jlist which uses a ListCellRenderer
    * @param value the value retureed by list.getModel().getElementAt(index)
    * @param index the cell index
    * @param isSelected true if the specified cell was selected
    * @param cellHasFocus true if the specified cell has the focus
    */
   @Override
   public Component getListCellRendererComponent( //
         JList<?> list, //
         Object value, //
         int index, //
         boolean isSelected, //
         boolean cellHasFocus //
   ) {
      // Icons are shown as such, other values as their string. The tooltip
      // shows the description for the given index if one has been provided
      // through setDescriptions.

      if (isSelected) {
         setBackground(list.getSelectionBackground());
         setForeground(list.getSelectionForeground());
      } else {
         setBackground(list.getBackground());
         setForeground(list.getForeground());
      }
      setFont(list.getFont());

      if (value instanceof Icon) {
         setIcon((Icon)value);
         setText("");
      } else {
         setIcon(null);
         setText((value == null) ? "" : value.toString());
      }

      if (descriptions != null && descriptions.size() > 0) {

         Object obj = null;

         // Index -1, which Swing uses for the closed combo's own display, or any index past the
         // list gets no tooltip.
         if (index >= 0 && index < descriptions.size()) {
            obj = descriptions.get(index);
         }

         if (obj != null) {
            String tip = obj.toString();
            setToolTipText(tip);
         } else {
            setToolTipText(null);
         }
      } else {
         setToolTipText(null);
      }

      // One label is reused for every cell, so every property is reset on each call.
      return this;
   }

}
