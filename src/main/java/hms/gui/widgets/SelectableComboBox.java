package hms.gui.widgets;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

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

   /** The item a chooser selects when it has nothing else to select. */
   protected static final String defaultSelection = NONE;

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
      setRenderer(new DisplayTextRenderer());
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
      setRenderer(new DisplayTextRenderer());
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
      setRenderer(new DisplayTextRenderer());
   }

   /**
    * Load the box with other items: the item the new model selects is the one it was loaded
    * with, so a box filled after its creation doesn't count as changed.
    *
    * @param model the items
    */
   @Override
   public void setModel(ComboBoxModel<E> model) {
      super.setModel(model);
      originalItem = getSelectedItem();
   }

   /**
    * Select an item and remember it as the item the box was loaded with.
    *
    * @param item the item
    */
   public void applySelection(Object item) {
      setSelectedItem(find(item));
      // The item actually selected is remembered, so a box loaded with an item it doesn't hold
      // doesn't count as changed.
      originalItem = getSelectedItem();
   }

   /**
    * Find the item of the box that a value stands for: the item itself, or else the item that
    * {@link #matches(Object, Object)} the value, such as the item whose text is the value.
    *
    * @param value the value
    * @return the item, or the value where no item matches
    */
   private Object find(Object value) {
      if (value == null) {
         return null;
      }
      for (int i = 0; i < getItemCount(); i++) {
         if (value.equals(getItemAt(i))) {
            return getItemAt(i);
         }
      }
      for (int i = 0; i < getItemCount(); i++) {
         if (matches(getItemAt(i), value)) {
            return getItemAt(i);
         }
      }
      return value;
   }

   /**
    * Whether an item of the box stands for a value given to select it: by default, whether the
    * value is the item's text.
    *
    * @param item the item
    * @param value the value
    * @return true where the item stands for the value
    */
   protected boolean matches(E item, Object value) {
      return displayText(item).equals(value.toString());
   }

   /**
    * The text the box shows for an item: by default the item's own text. A box of choices that
    * are not text shows their display names.
    *
    * @param item the item
    * @return the text
    */
   protected String displayText(E item) {
      return item == null ? "" : item.toString();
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
    * Select an item and remember it; the same as {@link #applySelection(Object)}.
    *
    * @param item the item
    */
   public void setDisplayedValue(Object item) {
      applySelection(item);
   }

   /**
    * Select an item and remember it; the same as {@link #applySelection(Object)}.
    *
    * @param item the item
    */
   public void setStoredItem(Object item) {
      applySelection(item);
   }

   /**
    * Select an item and remember it; the same as {@link #applySelection(Object)}.
    *
    * @param item the item
    */
   public void setStoredValue(Object item) {
      applySelection(item);
   }

   /**
    * Select an item and remember it; the same as {@link #applySelection(Object)}.
    *
    * @param item the item
    */
   public void setValue(Object item) {
      applySelection(item);
   }

   /**
    * The item the box was loaded with; the same as {@link #getInitialItem()}.
    *
    * @return the remembered item, or null
    */
   public Object getOriginalValue() {
      return originalItem;
   }

   /**
    * The item the box was loaded with; the same as {@link #getInitialItem()}.
    *
    * @return the remembered item, or null
    */
   public Object getStoredItem() {
      return originalItem;
   }

   /**
    * The item the box was loaded with; the same as {@link #getInitialItem()}.
    *
    * @return the remembered item, or null
    */
   public Object getStoredValue() {
      return originalItem;
   }

   /**
    * The text of the selected item; the same as {@link #getSelectedText()}.
    *
    * @return the text, or null where nothing is selected
    */
   public String selectedText() {
      return getSelectedText();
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
    * The text shown for the selected item.
    *
    * @return the text, or null where nothing is selected
    */
   @SuppressWarnings("unchecked")
   public String getSelectedText() {
      Object item = getSelectedItem();
      return item == null ? null : displayText((E) item);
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

   /**
    * Shows each item by its {@link SelectableComboBox#displayText(Object) display text}.
    */
   private final class DisplayTextRenderer extends DefaultListCellRenderer {

      @Override
      @SuppressWarnings("unchecked")
      public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
         return super.getListCellRendererComponent(list, displayText((E) value), index, isSelected,
               cellHasFocus);
      }
   }
}
