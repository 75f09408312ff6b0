package hms.gui.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.Printable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * The editable table of the editors and results views. Its rows can be inserted, deleted and
 * appended from the keyboard (Insert, Delete, Alt+Insert) where the owner allows it; the action
 * commands "insert_row", "delete_row" and "append_row" reach {@link #actionPerformed} so a
 * subclass can handle them for its own model. Typing into a cell replaces its text, numeric
 * columns are right-aligned, and a finished edit of a row can be handed on to a
 * {@link RowValueSetter}.
 */
public class BasinTable extends JTable implements ActionListener {

   /** The command that inserts rows above the selected ones. */
   private static final String INSERT_ROW = "insert_row";

   /** The command that deletes the selected rows. */
   private static final String DELETE_ROW = "delete_row";

   /** The command that adds a row at the end. */
   private static final String APPEND_ROW = "append_row";

   /** The columns that hold numbers, in model order. */
   private final int[] numericColumns;

   /** Whether rows may be inserted. */
   private boolean insertEnabled;

   /** Whether rows may be deleted. */
   private boolean deleteEnabled;

   /** Whether rows may be appended. */
   private boolean appendEnabled;

   /** Whether no cell may be edited, whatever the model allows. */
   private boolean readOnly;

   /** Whether the table is as wide as the viewport it sits in. */
   private boolean fitToViewport;

   /** The panel that owns the table, or null. */
   private TableListener listener;

   /** Receives the values of a row when its edit is finished, or null. */
   private RowValueSetter rowValueSetter;

   /** Whether the row value setter is told of edits. */
   private boolean rowValueSetterEnabled = true;

   /**
    * Create a table with no model yet.
    */
   public BasinTable() {
      this(new DefaultTableModel(), new int[0]);
   }

   /**
    * Create a table whose model is set later.
    *
    * @param numericColumns the columns that hold numbers
    */
   public BasinTable(int[] numericColumns) {
      this(new DefaultTableModel(), numericColumns);
   }

   /**
    * Create a table of a model.
    *
    * @param model the model
    */
   public BasinTable(TableModel model) {
      this(model, new int[0]);
   }

   /**
    * Create a table of values.
    *
    * @param data the values, by row
    * @param columnNames the names of the columns
    */
   public BasinTable(Object[][] data, Object[] columnNames) {
      this(new DefaultTableModel(data, columnNames), new int[0]);
   }

   /**
    * Create a table of a model.
    *
    * @param model the model
    * @param numericColumns the columns that hold numbers
    */
   public BasinTable(TableModel model, int[] numericColumns) {
      super(model);
      this.numericColumns = numericColumns.clone();
      createDefaultColumnsFromModel();
      getTableHeader().setDefaultRenderer(new HeaderCellRenderer());
      getTableHeader().setReorderingAllowed(false);
      setSurrendersFocusOnKeystroke(true);
      putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
      bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), INSERT_ROW);
      bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), DELETE_ROW);
      bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.ALT_DOWN_MASK), APPEND_ROW);
   }

   /**
    * Let a key send a row command to {@link #actionPerformed}, where the command is allowed.
    *
    * @param key the key
    * @param command the command
    */
   private void bindKey(KeyStroke key, String command) {
      getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key, command);
      getActionMap().put(command, new AbstractAction(command) {
         @Override
         public void actionPerformed(ActionEvent e) {
            if (isAllowed(command)) {
               BasinTable.this.actionPerformed(new ActionEvent(BasinTable.this,
                     ActionEvent.ACTION_PERFORMED, command));
            }
         }
      });
   }

   /**
    * Whether a row command is allowed now.
    *
    * @param command the command
    * @return true where allowed
    */
   private boolean isAllowed(String command) {
      if (readOnly || isEditing()) {
         return false;
      }
      return switch (command) {
         case INSERT_ROW -> insertEnabled && getSelectedRowCount() > 0;
         case DELETE_ROW -> deleteEnabled && getSelectedRowCount() > 0;
         case APPEND_ROW -> appendEnabled;
         default -> false;
      };
   }

   /**
    * Carry out a row command on a model of plain rows; a subclass with its own model handles the
    * commands itself.
    *
    * @param event the command
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      if (!(getModel() instanceof DefaultTableModel model)) {
         return;
      }
      int[] rows = getSelectedRows();
      switch (event.getActionCommand()) {
         case INSERT_ROW -> {
            // Inserted from the bottom up, so the earlier indices stay valid.
            for (int i = rows.length - 1; i >= 0; i--) {
               model.insertRow(convertRowIndexToModel(rows[i]), new Object[model.getColumnCount()]);
            }
         }
         case DELETE_ROW -> {
            int[] modelRows = Arrays.stream(rows).map(this::convertRowIndexToModel).sorted().toArray();
            for (int i = modelRows.length - 1; i >= 0; i--) {
               model.removeRow(modelRows[i]);
            }
         }
         case APPEND_ROW -> model.addRow(new Object[model.getColumnCount()]);
         default -> {
            // Other commands belong to subclasses.
         }
      }
   }

   /**
    * Add empty rows at the end.
    *
    * @param count the number of rows
    */
   public void addRows(int count) {
      if (getModel() instanceof EditableTableModel model) {
         model.addRows(count);
      } else if (getModel() instanceof DefaultTableModel model) {
         for (int i = 0; i < count; i++) {
            model.addRow(new Object[model.getColumnCount()]);
         }
      }
   }

   /**
    * Remove rows from the end.
    *
    * @param count the number of rows
    */
   public void removeRows(int count) {
      if (getModel() instanceof EditableTableModel model) {
         model.removeRows(count);
      } else if (getModel() instanceof DefaultTableModel model) {
         for (int i = 0; i < count && model.getRowCount() > 0; i++) {
            model.removeRow(model.getRowCount() - 1);
         }
      }
   }

   /**
    * Let rows be inserted, or not.
    *
    * @param enabled true to let them be inserted
    */
   public void setRowInsertEnabled(boolean enabled) {
      this.insertEnabled = enabled;
   }

   /**
    * Let rows be inserted; the same as {@link #setRowInsertEnabled(boolean)}.
    *
    * @param enabled true to let them be inserted
    */
   public void setInsertRowsAllowed(boolean enabled) {
      setRowInsertEnabled(enabled);
   }

   /**
    * Let rows be deleted, or not.
    *
    * @param enabled true to let them be deleted
    */
   public void setRowDeleteEnabled(boolean enabled) {
      this.deleteEnabled = enabled;
   }

   /**
    * Let rows be deleted; the same as {@link #setRowDeleteEnabled(boolean)}.
    *
    * @param enabled true to let them be deleted
    */
   public void setDeleteRowsAllowed(boolean enabled) {
      setRowDeleteEnabled(enabled);
   }

   /**
    * Let rows be appended, or not.
    *
    * @param enabled true to let them be appended
    */
   public void setRowAppendEnabled(boolean enabled) {
      this.appendEnabled = enabled;
   }

   /**
    * Let the rows be sorted by a click on a column header, or not.
    *
    * @param sortable true to let them be sorted
    */
   public void setSortable(boolean sortable) {
      setAutoCreateRowSorter(sortable);
      if (!sortable) {
         setRowSorter(null);
      }
   }

   /**
    * Let the rows be sorted; the same as {@link #setSortable(boolean)}.
    *
    * @param sortable true to let them be sorted
    */
   public void setSortingEnabled(boolean sortable) {
      setSortable(sortable);
   }

   /**
    * Let the rows be sorted; the same as {@link #setSortable(boolean)}.
    *
    * @param sortable true to let them be sorted
    */
   public void setSortingAllowed(boolean sortable) {
      setSortable(sortable);
   }

   /**
    * Set how rows may be selected, one of the {@link javax.swing.ListSelectionModel} modes.
    *
    * @param mode the mode
    */
   public void setSelectionPolicy(int mode) {
      setSelectionMode(mode);
   }

   /**
    * Let rows be selected, or not.
    *
    * @param selectable true to let them be selected
    */
   public void setSelectable(boolean selectable) {
      setRowSelectionAllowed(selectable);
      setColumnSelectionAllowed(false);
      if (!selectable) {
         clearSelection();
      }
   }

   /**
    * Set how the columns are sized, one of the JTable auto-resize modes.
    *
    * @param mode the mode
    */
   public void setColumnMode(int mode) {
      setAutoResizeMode(mode);
   }

   /**
    * Keep the table as wide as its viewport, or let it be wider and scroll.
    *
    * @param fit true to keep it as wide as the viewport
    */
   public void setFitToViewport(boolean fit) {
      this.fitToViewport = fit;
   }

   @Override
   public boolean getScrollableTracksViewportWidth() {
      return fitToViewport || super.getScrollableTracksViewportWidth();
   }

   /**
    * Forbid all edits, or allow those the model allows.
    *
    * @param readOnly true to forbid them
    */
   public void setReadOnly(boolean readOnly) {
      this.readOnly = readOnly;
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      return !readOnly && super.isCellEditable(row, column);
   }

   /**
    * Shade the cells that can't be edited, so the user sees where input goes.
    *
    * @param enabled true to shade them
    */
   public void setHighlightEnabled(boolean enabled) {
      BooleanCellRenderer renderer = new BooleanCellRenderer();
      renderer.setEditableShading(enabled);
      setDefaultRenderer(Object.class, renderer);
      setDefaultRenderer(String.class, renderer);
      setDefaultRenderer(Number.class, renderer);
      setDefaultRenderer(Double.class, renderer);
      repaint();
   }

   /**
    * Shade the cells that can't be edited; the same as {@link #setHighlightEnabled(boolean)}.
    *
    * @param enabled true to shade them
    */
   public void setHighlightEditable(boolean enabled) {
      setHighlightEnabled(enabled);
   }

   /**
    * Set the panel that owns the table; its title heads a printed copy.
    *
    * @param listener the panel
    */
   public void setListener(TableListener listener) {
      this.listener = listener;
   }

   /**
    * Set the panel that owns the table; the same as {@link #setListener(TableListener)}.
    *
    * @param listener the panel
    */
   public void addTableListener(TableListener listener) {
      setListener(listener);
   }

   @Override
   public Printable getPrintable(PrintMode printMode, MessageFormat headerFormat,
         MessageFormat footerFormat) {
      MessageFormat header = headerFormat;
      if (header == null && listener != null && listener.getTitle() != null) {
         // The title is quoted, so braces or apostrophes in it print as they are.
         header = new MessageFormat("'" + listener.getTitle().replace("'", "''") + "'");
      }
      return super.getPrintable(printMode, header, footerFormat);
   }

   /**
    * Hand the values of each row whose edit is finished to a setter.
    *
    * @param setter the setter
    */
   public void setRowValueSetter(RowValueSetter setter) {
      this.rowValueSetter = setter;
   }

   /**
    * Hand the values of each edited row to a setter; the same as
    * {@link #setRowValueSetter(RowValueSetter)}.
    *
    * @param setter the setter
    */
   public void setValueSetter(RowValueSetter setter) {
      setRowValueSetter(setter);
   }

   /**
    * Tell the row value setter of edits, or not.
    *
    * @param enabled true to tell it
    */
   public void setRowValueSetterEnabled(boolean enabled) {
      this.rowValueSetterEnabled = enabled;
   }

   @Override
   public void editingStopped(ChangeEvent event) {
      int row = getEditingRow();
      super.editingStopped(event);
      if (rowValueSetter != null && rowValueSetterEnabled && row >= 0 && row < getRowCount()) {
         int modelRow = convertRowIndexToModel(row);
         List<Object> values = new ArrayList<>();
         for (int column = 0; column < getModel().getColumnCount(); column++) {
            values.add(getModel().getValueAt(modelRow, column));
         }
         rowValueSetter.setValuesAt(values, modelRow);
      }
   }

   /**
    * Finish an edit in progress.
    *
    * @param save true to keep the value typed, false to drop it
    */
   public void stopEditing(boolean save) {
      TableCellEditor editor = getCellEditor();
      if (editor != null) {
         if (save) {
            editor.stopCellEditing();
         } else {
            editor.cancelCellEditing();
         }
      }
   }

   /**
    * Finish an edit in progress, keeping the value typed.
    */
   public void stopEditing() {
      stopEditing(true);
   }

   /**
    * Finish an edit in progress; the same as {@link #stopEditing(boolean)}.
    *
    * @param save true to keep the value typed, false to drop it
    */
   public void finishEditing(boolean save) {
      stopEditing(save);
   }

   /**
    * Start an edit. An edit started by typing clears a placeholder text, so the key typed
    * replaces the cell's text.
    */
   @Override
   public boolean editCellAt(int row, int column, EventObject event) {
      boolean editing = super.editCellAt(row, column, event);
      if (editing && event instanceof KeyEvent && getEditorComponent() instanceof Placeholder placeholder) {
         placeholder.clearPlaceholder();
      }
      return editing;
   }

   /**
    * Build the columns of the model, and right-align the numeric ones.
    */
   @Override
   public void createDefaultColumnsFromModel() {
      super.createDefaultColumnsFromModel();
      // The superclass constructor builds the columns before the numeric columns are known.
      if (numericColumns == null) {
         return;
      }
      for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
         javax.swing.table.TableColumn column = getColumnModel().getColumn(i);
         if (isNumeric(column.getModelIndex())) {
            BooleanCellRenderer renderer = new BooleanCellRenderer();
            renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
            column.setCellRenderer(renderer);
         }
      }
   }

   /**
    * Whether a column holds numbers.
    *
    * @param modelColumn the column, in model order
    * @return true where it holds numbers
    */
   private boolean isNumeric(int modelColumn) {
      for (int column : numericColumns) {
         if (column == modelColumn) {
            return true;
         }
      }
      return false;
   }
}
