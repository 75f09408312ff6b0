package hms.gui.widgets;

import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;

/**
 * DescribedComboBox extends JComboBox to support option descriptions. In
 * addition, specialized behavior solves issues associated with tooltips in
 * combo boxes.
 * 
 * <h3>Combo Box Tooltips</h3>
 * 
 * The JComboBox is complicated in that it has tooltips on both the item in the
 * drop down as well as the selected one in its editor. The getToolTipText()
 * methods in this class override the JComponent implementations and return the
 * description of the selected item, or none while the popup is visible.
 * 
 */
public class DescribedComboBox<E> extends JComboBox<E> {

   /**
    * One description per model item, matched by index.
    */
   private Vector<String> descriptions;
   private DescriptionSource descriptionSource;

   /**
    * Construct a combo box which displays tooltips as item descriptions.
    */
   public DescribedComboBox() {
      super();
      // A non-null tooltip registers the combo with the tooltip manager, so the getToolTipText
      // overrides below are consulted.
      setToolTipText("");      // "" means enable tooltips, null means disable

      // JComboBox's constructor installs its model through the overridden setModel, so this has
      // already run once; with no source it yields empty descriptions.
      refreshDescriptions();
   }

   /*
    * Reload the descriptions from the description source. Without a source,
    * the descriptions are filled with an empty string for each item of the
    * current model.
    * <p>
    * If there exists a DescriptionCellRenderer then it is notified of any
    * relevant changes
    */
   private void refreshDescriptions() {
      // Read before clearing so the fallback can add one entry per item.
      int size = getModel().getSize();
      if (descriptions == null) {
         descriptions = new Vector<>(size);
      } else {
         descriptions.clear();
      }
      
      // A null source makes getDescriptions throw NullPointerException, which is handled below. A
      // size mismatch still throws IllegalArgumentException from setDescriptions.
      try {
         setDescriptions(descriptionSource.getDescriptions());
         if (getRenderer() instanceof DescriptionCellRenderer) {
            DescriptionCellRenderer dcr = (DescriptionCellRenderer)getRenderer();
            dcr.setDescriptions(descriptionSource.getDescriptions());
         }
      } catch (NullPointerException ex) {

         for (int i = 0; i < size; i++) {
            descriptions.add("");
         }
         // Uses the protected renderer field, which may still be null during construction.
         if (renderer instanceof DescriptionCellRenderer) {
            DescriptionCellRenderer dcr = (DescriptionCellRenderer)renderer;
            // An empty list stops the renderer from showing per-item tooltips.
            dcr.setDescriptions(new Vector<>());
         }

      }
   }

   public void setDescriptionSource(DescriptionSource ds) {
      this.descriptionSource = ds;
      this.refreshDescriptions();
   }

   /**
    * Sets the data model that the combo box uses to obtain the list of items
    * and then refreshes the descriptions.
    * 
    * @param model DefaultComboBoxModel
    */
   @Override
   public void setModel(ComboBoxModel<E> model) {
      super.setModel(model);
      refreshDescriptions();
   }

   /**
    * Sets the list of descriptions. The new list's size must match the current
    * number of items in the combo box or an exception is thrown. If there
    * exists a DescriptionCellRenderer then it is notified of any relevant
    * changes
    */
   public void setDescriptions(Vector<String> newDescriptions) {
      int modelSize = getModel().getSize();
      // An empty model accepts a list of any size; three items with two descriptions throws.
      if (modelSize > 0 && modelSize != newDescriptions.size()) {
         throw new IllegalArgumentException("Number of descriptions not equal to number of entries");
      }

      if (descriptions == null) {
         descriptions = new Vector<>(modelSize);
      } else {
         descriptions.clear();
      }

      descriptions.addAll(newDescriptions);
      // The renderer takes its own copy, so later edits here must be pushed to it again.
      if (getRenderer() instanceof DescriptionCellRenderer) {
         DescriptionCellRenderer dcr = (DescriptionCellRenderer)getRenderer();
         dcr.setDescriptions(descriptions);
      }
   }

   /**
    * Replaces the description associated with the first entry in the list which
    * matches the 'oldItem'. If there exists a DescriptionCellRenderer then it
    * is notified of any relevant changes
    * 
    * @param oldItem corresponds to the item who's description this method
    *           replaces.
    * @param newDescription is the description which replaces the old description
    *           for the oldItem.
    */
   public void replaceDescription(String oldItem, String newDescription) {
      // Replace an item's tooltip. Since there may be more than one entry
      // with the given name, it searches for the first instance and
      // replaces that. If there is no instance with the item's name, an
      // index out of bounds exception is thrown.

      int index = -1;
      ComboBoxModel model = getModel();
      for (int i = 0; i < model.getSize(); i += 1) {
         // Only the first matching item is updated; later duplicates keep their descriptions.
         if (model.getElementAt(i).equals(oldItem)) {
            index = i;
            break;
         }
      }
      // Remove followed by add at the same index keeps the list aligned with the items.
      descriptions.remove(index);
      descriptions.add(index, newDescription);

      if (getRenderer() instanceof DescriptionCellRenderer) {
         DescriptionCellRenderer dcr = (DescriptionCellRenderer)getRenderer();
         dcr.setDescriptions(descriptions);
      }
   }

   /**
    * This method is called when the contents of the list change in some manner.
    * The refreshDescriptions() method is called to (re)compute the set of
    * tooltip text. This is inefficient behavior that could be made much more
    * efficient.
    */
   @Override
   public void contentsChanged(ListDataEvent evt) {
      // TODO: make this less inefficient.
      super.contentsChanged(evt);
      // The superclass handles the event first; then every description is rebuilt from the source.
      refreshDescriptions();
   }

   /**
    * This method is called when an interval of elements is added to the model.
    * The refreshDescriptions() method is called to (re)compute the set of
    * tooltip text. This is inefficient behavior that could be made much more
    * efficient.
    */
   @Override
   public void intervalAdded(ListDataEvent evt) {
      // TODO: make this less inefficient.
      super.intervalAdded(evt);
      refreshDescriptions();
   }

   /**
    * This method is called when an interval of elements is removed from the
    * model. The refreshDescriptions() method is called to (re)compute the set
    * of tooltip text. This is inefficient behavior that could be made much more
    * efficient.
    */
   @Override
   public void intervalRemoved(ListDataEvent evt) {
      // TODO: make this less inefficient.
      super.intervalRemoved(evt);
      refreshDescriptions();
   }

   /**
    * Returns the description of the selected element, or null while the popup
    * is visible or when there is no non-empty description. This method
    * overrides JComponent.getToolTipText.
    */
   @Override
   public String getToolTipText() {
      if (descriptions == null || descriptions.size() < 1) {
         return null;
      }

      // While the popup is open, the list renderer supplies per-item tooltips instead.
      if (isPopupVisible()) {
         return null;
      }

      String tip = null;

      if (tip == null) {
         ComboBoxModel model = getModel();
         String currentItem = (String)model.getSelectedItem();
         int index = -1;
         for (int i = 0; i < model.getSize(); i += 1) {
            // Typed text that is not an item finds no index and gives no tooltip.
            if (model.getElementAt(i).equals(currentItem)) {
               index = i;
               break;
            }
         }
         if (index < 0) {
            return null;
         }
         tip = descriptions.get(index);
         // An empty description becomes null so no empty tooltip box appears.
         if (tip.equals("")) {
            tip = null;
         }
      }

      return tip;
   }

   /**
    * Returns the string to be used as the tooltip for the event. This method
    * overrides JComponent.getToolTipText yet ignores the MouseEvent parameter,
    * returning the description of the selected element.
    * 
    * @param evt the mouse event, ignored
    */
   @Override
   public String getToolTipText(MouseEvent evt) {
      // The tooltip manager calls this form; it gives the same answer as the no-argument form.
      if (descriptions == null || descriptions.size() < 1) {
         return null;
      }

      if (isPopupVisible()) {
         return null;
      }

      String tip = null;

      if (tip == null) {
         ComboBoxModel model = getModel();
         String currentItem = (String)model.getSelectedItem();
         int index = -1;
         for (int i = 0; i < model.getSize(); i += 1) {
            if (model.getElementAt(i).equals(currentItem)) {
               index = i;
               break;
            }
         }
         if (index < 0) {
            return null;
         }
         tip = descriptions.get(index);
         if (tip.equals("")) {
            tip = null;
         }
      }
      return tip;
   }

}
