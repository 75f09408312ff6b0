package hms.gui.widgets;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * The combo box of an editor form. It remembers the item it was loaded with, so the form can
 * tell whether the user chose another one and needs saving.
 *
 * @param <E> the type of the items
 */
public class SelectableComboBox<E> extends JComboBox<E> {

   /** The entry that stands for no choice. */
   public static final String NONE = "--None--";

   /** The entry that stands for no choice; the same as {@link #NONE}. */
   public static final String NONE_ITEM = NONE;

   /** The entry that stands for no choice; the same as {@link #NONE}. */
   public static final String NONE_SELECTED = NONE;

   /** The entry that stands for no choice; the same as {@link #NONE}. */
   public static final String NONE_SELECTION = NONE;

   /** The entry that stands for no choice; the same as {@link #NONE}. */
   public static final String NO_SELECTION = NONE;

   /** The entry that stands for no choice; the same as {@link #NONE}. */
   public static final String EMPTY_SELECTION = NONE;

   /** The entry that stands for no choice; the same as {@link #NONE}. */
   public static final String DEFAULT_ITEM = NONE;

   /** The item the box was loaded with; a selection of another item is a change. */
   private Object originalItem;

   /** The width of the box in characters, or 0 for the width of its items. */
   private final int columns;

   /**
    * Create an empty box as wide as its items.
    */
   public SelectableComboBox() {
      this(0);
   }

   /**
    * Create an empty box.
    *
    * @param columns the width of the box in characters, or 0 for the width of its items
    */
   public SelectableComboBox(int columns) {
      super();
      this.columns = columns;
   }

   /**
    * Create a box holding the items.
    *
    * @param items the items
    */
   public SelectableComboBox(E[] items) {
      super(items);
      this.columns = 0;
      this.originalItem = getSelectedItem();
   }

   /**
    * Create a box holding the items.
    *
    * @param items the items
    */
   public SelectableComboBox(Vector<E> items) {
      super(items);
      this.columns = 0;
      this.originalItem = getSelectedItem();
   }

   /**
    * Select an item and remember it as the item the box was loaded with.
    *
    * @param item the item
    */
   public void applySelection(Object item) {
      setSelectedItem(item);
      originalItem = item;
   }

   /**
    * Select an item and remember it; the same as {@link #applySelection(Object)}.
    *
    * @param item the item
    */
   public void setOriginalValue(Object item) {
      applySelection(item);
   }

   /**
    * Select an item and remember it; the same as {@link #applySelection(Object)}.
    *
    * @param item the item
    */
   public void setOriginalItem(Object item) {
      applySelection(item);
   }

   /**
    * Select an item and remember it; the same as {@link #applySelection(Object)}.
    *
    * @param item the item
    */
   public void setInitialItem(Object item) {
      applySelection(item);
   }

   /**
    * Select an item and remember it; the same as {@link #applySelection(Object)}.
    *
    * @param item the item
    */
   public void setInitialValue(Object item) {
      applySelection(item);
   }

   /**
    * Select an item and remember it; the same as {@link #applySelection(Object)}.
    *
    * @param item the item
    */
   public void setInitialSelection(Object item) {
      applySelection(item);
   }

   /**
    * Select an item and remember it; the same as {@link #applySelection(Object)}.
    *
    * @param item the item
    */
   public void setSavedValue(Object item) {
      applySelection(item);
   }

   /**
    * Select an item and remember it; the same as {@link #applySelection(Object)}.
    *
    * @param item the item
    */
   public void setDefaultValue(Object item) {
      applySelection(item);
   }

   /**
    * Select an item and remember it; the same as {@link #applySelection(Object)}.
    *
    * @param item the item
    */
   public void selectValue(Object item) {
      applySelection(item);
   }

   /**
    * Select an item and remember it; the same as {@link #applySelection(Object)}.
    *
    * @param item the item
    */
   public void setCurrentItem(Object item) {
      applySelection(item);
   }

   /**
    * Select an item and remember it; the same as {@link #applySelection(Object)}.
    *
    * @param item the item
    */
   public void setSelectedName(Object item) {
      applySelection(item);
   }

   /**
    * Select an item and remember it; the same as {@link #applySelection(Object)}.
    *
    * @param item the item
    */
   public void setBaseline(Object item) {
      applySelection(item);
   }

   /**
    * Select an item and remember it; the same as {@link #applySelection(Object)}.
    *
    * @param item the item
    */
   public void setSelection(Object item) {
      applySelection(item);
   }

   /**
    * The item the box was loaded with.
    *
    * @return the remembered item, or null
    */
   public Object getInitialItem() {
      return originalItem;
   }

   /**
    * Tell whether the user chose another item than the one the box was loaded with.
    *
    * @return true where the selection differs from the remembered item
    */
   public boolean isModified() {
      return !Objects.equals(getSelectedItem(), originalItem);
   }

   /**
    * The selected item.
    *
    * @return the selected item, or null
    */
   @SuppressWarnings("unchecked")
   public E getSelectedValue() {
      return (E) getSelectedItem();
   }

   /**
    * The selected item; the same as {@link #getSelectedValue()}.
    *
    * @return the selected item, or null
    */
   public E getSelection() {
      return getSelectedValue();
   }

   /**
    * The text of the selected item.
    *
    * @return the text, or null where nothing is selected
    */
   public String getSelectedText() {
      Object item = getSelectedItem();
      return item == null ? null : item.toString();
   }

   /**
    * The text of the selected item; the same as {@link #getSelectedText()}.
    *
    * @return the text, or null where nothing is selected
    */
   public String getSelectedName() {
      return getSelectedText();
   }

   /**
    * The items of the box, in their order.
    *
    * @return a copy of the items
    */
   public List<E> getItems() {
      List<E> items = new ArrayList<>();
      for (int i = 0; i < getItemCount(); i++) {
         items.add(getItemAt(i));
      }
      return items;
   }

   /**
    * Replace the items of the box.
    *
    * @param items the new items
    */
   public void setItems(List<E> items) {
      setModel(new DefaultComboBoxModel<>(new Vector<>(items)));
   }

   /**
    * The preferred size, at least as wide as the set number of characters.
    *
    * @return the preferred size
    */
   @Override
   public Dimension getPreferredSize() {
      Dimension size = super.getPreferredSize();
      if (columns > 0 && getFont() != null) {
         int width = columns * getFontMetrics(getFont()).charWidth('m');
         size.width = Math.max(size.width, width);
      }
      return size;
   }
}
