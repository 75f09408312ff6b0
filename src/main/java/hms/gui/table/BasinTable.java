package hms.gui.table;

import hms.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.Printable;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.DefaultRowSorter;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * The editable table of the editors and results views. Its rows can be inserted, deleted and
 * appended from the keyboard (Insert, Delete, Alt+Insert) where the owner allows it; the action
 * commands "insert_row", "delete_row" and "append_row" reach {@link #actionPerformed} so a
 * subclass can handle them for its own model. Typing into a cell replaces its text, numeric
 * columns are right-aligned, and a finished edit of a row can be handed on to a
 * {@link RowValueSetter}. A right click opens a pop-up menu with the row commands allowed, copy and
 * paste where enabled, and a fill down of the selected cells. Row numbers and frozen columns stand
 * in the row header of the scroll pane that holds the table.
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
   private TableOwner listener;

   /** Receives the values of a row when its edit is finished, or null. */
   private RowValueSetter rowValueSetter;

   /** Whether the row value setter is told of edits. */
   private boolean rowValueSetterEnabled = true;

   /** Receives the row commands instead of {@link #actionPerformed}, or null. */
   private ActionListener tableAction;

   /** Whether the row commands run even while no cell may be edited. */
   private boolean actionsEnabled;

   /** Whether a right click opens the pop-up menu. */
   private boolean popupMenuEnabled = true;

   /** Whether the pop-up menu fills the selected cells down. */
   private boolean fillEnabled = true;

   /** Whether the selected cells may be copied and a copied block pasted. */
   private boolean copyPasteEnabled;

   /** Whether every other row is shaded. */
   private boolean striped;

   /** Whether long cell texts break over lines, the rows growing to hold them. */
   private boolean wrapText;

   /** Whether the row header shows the row numbers. */
   private boolean rowHeaderEnabled;

   /** What is added to the one-based row numbers of the row header. */
   private int rowHeaderOffset;

   /** The number of columns at the left that stay in place as the table scrolls sideways. */
   private int frozenColumnCount;

   /** Whether the row header of the scroll pane holding the table is the table's own. */
   private boolean headerInstalled;

   /** The table in the row header that shows the frozen columns, or null. */
   private JTable frozenTable;

   /** The row numbers of the row header; their count follows the table's rows. */
   private final RowNumbers rowNumbers = new RowNumbers();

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
      getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), "paste_cells");
      getActionMap().put("paste_cells", new AbstractAction("paste_cells") {
         @Override
         public void actionPerformed(ActionEvent e) {
            if (copyPasteEnabled) {
               pasteCells();
            }
         }
      });
      addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            BasinTable.this.mouseClicked(e);
         }
      });
      // The row value setter hears that its table was shown, as the wizard step holding it opens.
      addHierarchyListener(e -> {
         if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()
               && rowValueSetter != null) {
            rowValueSetter.onStepShown();
         }
      });
   }

   /**
    * Follow a change of the model: the row header counts the rows again, and the row value setter
    * hears of changed values, or of all rows gone.
    */
   @Override
   public void tableChanged(TableModelEvent event) {
      super.tableChanged(event);
      // The superclass constructor sends the first change before the fields are set.
      if (rowNumbers == null) {
         return;
      }
      rowNumbers.update();
      if (rowValueSetter != null) {
         if (getModel().getRowCount() == 0) {
            rowValueSetter.clearValues();
         } else {
            rowValueSetter.onDocumentChanged();
         }
      }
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
               runCommand(command);
            }
         }
      });
   }

   /**
    * Hand a row command to the table action where one is set, else to {@link #actionPerformed}.
    *
    * @param command the command
    */
   private void runCommand(String command) {
      ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
      if (tableAction != null) {
         tableAction.actionPerformed(event);
      } else {
         actionPerformed(event);
      }
   }

   /**
    * Whether a row command is allowed now.
    *
    * @param command the command
    * @return true where allowed
    */
   private boolean isAllowed(String command) {
      if ((readOnly && !actionsEnabled) || isEditing()) {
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
   public void setListener(TableOwner listener) {
      this.listener = listener;
   }

   /**
    * Set the panel that owns the table; the same as {@link #setListener(TableOwner)}.
    *
    * @param listener the panel
    */
   public void addTableListener(TableOwner listener) {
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
      if (frozenTable != null) {
         // The columns frozen before are gone with the old ones; the new ones are frozen anew.
         frozenTable = null;
         installRowHeader();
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

   /**
    * Send the row commands to another listener instead of {@link #actionPerformed}, for a table
    * whose owner handles its rows.
    *
    * @param action the listener, or null for the table itself
    */
   public void setTableAction(ActionListener action) {
      this.tableAction = action;
   }

   /**
    * Let rows be inserted, deleted and appended, even while no cell may be edited, or none of
    * these.
    *
    * @param enabled true to let the row commands run
    */
   public void setActionsEnabled(boolean enabled) {
      this.actionsEnabled = enabled;
      setRowInsertEnabled(enabled);
      setRowDeleteEnabled(enabled);
      setRowAppendEnabled(enabled);
   }

   /**
    * Let rows be moved by dragging their cells, or not. The table moves no rows of itself, so
    * forbidding it turns off the dragging of cells.
    *
    * @param allowed true to let rows be dragged
    */
   public void setRowMovingAllowed(boolean allowed) {
      setDragEnabled(allowed);
   }

   /**
    * Open the pop-up menu on a right click, or never.
    *
    * @param enabled true to open it
    */
   public void setPopupMenuEnabled(boolean enabled) {
      this.popupMenuEnabled = enabled;
   }

   /**
    * Let the pop-up menu fill the selected cells down, or not.
    *
    * @param enabled true to let it fill
    */
   public void setFillDownEnabled(boolean enabled) {
      this.fillEnabled = enabled;
   }

   /**
    * Let the selected cells be filled down; the same as {@link #setFillDownEnabled(boolean)}.
    *
    * @param allowed true to let them be filled
    */
   public void setFillAllowed(boolean allowed) {
      setFillDownEnabled(allowed);
   }

   /**
    * Let the selected cells be copied, and a copied block be pasted (Ctrl+V and the pop-up menu),
    * or not.
    *
    * @param enabled true to let them be copied and pasted
    */
   public void setCopyPasteEnabled(boolean enabled) {
      this.copyPasteEnabled = enabled;
   }

   /**
    * Let whole columns be selected, or not.
    *
    * @param enabled true to let them be selected
    */
   public void setColumnSelection(boolean enabled) {
      setColumnSelectionAllowed(enabled);
   }

   /**
    * Let whole rows be selected, or not.
    *
    * @param enabled true to let them be selected
    */
   public void setRowSelection(boolean enabled) {
      setRowSelectionAllowed(enabled);
   }

   /**
    * Let the table fill the height of its viewport, so a click below the last row still reaches
    * the table.
    *
    * @param fill true to fill the height
    */
   public void setFillVerticalSpace(boolean fill) {
      setFillsViewportHeight(fill);
   }

   /**
    * Show the lines between the cells, or not.
    *
    * @param visible true to show them
    */
   public void setGridVisible(boolean visible) {
      setShowGrid(visible);
   }

   /**
    * Shade every other row, or none.
    *
    * @param striped true to shade them
    */
   public void setStriped(boolean striped) {
      this.striped = striped;
      repaint();
   }

   /**
    * Shade every other row; the same as {@link #setStriped(boolean)}.
    *
    * @param striped true to shade them
    */
   public void setStripedRows(boolean striped) {
      setStriped(striped);
   }

   /**
    * Break long cell texts over lines, the rows growing to hold them, or cut them at the cell's
    * edge.
    *
    * @param wrap true to break them
    */
   public void setWrapText(boolean wrap) {
      this.wrapText = wrap;
      repaint();
   }

   /**
    * Let a filter of the row sorter hide rows, or show every row whatever filter was set.
    *
    * @param enabled false to drop the filter
    */
   public void setRowFilterEnabled(boolean enabled) {
      if (!enabled && getRowSorter() instanceof DefaultRowSorter<?, ?> sorter) {
         sorter.setRowFilter(null);
      }
   }

   /**
    * Show the row numbers in the row header, from 1 on and each raised by an offset.
    *
    * @param offset what is added to each row number
    */
   public void initRowHeader(int offset) {
      this.rowHeaderOffset = offset;
      setRowHeaderEnabled(true);
   }

   /**
    * Show the row numbers in the row header, or not.
    *
    * @param enabled true to show them
    */
   public void setRowHeaderEnabled(boolean enabled) {
      this.rowHeaderEnabled = enabled;
      installRowHeader();
   }

   /**
    * Keep a number of columns at the left in place as the table scrolls sideways: they move into
    * the row header.
    *
    * @param count the number of columns; 0 lets all of them scroll
    */
   public void setFrozenColumnCount(int count) {
      this.frozenColumnCount = Math.max(0, count);
      installRowHeader();
   }

   /**
    * Sort or filter the rows anew, and show the frozen columns in the new order too.
    *
    * @param event the change of the row sorter
    */
   @Override
   public void sorterChanged(RowSorterEvent event) {
      super.sorterChanged(event);
      if (frozenTable != null) {
         frozenTable.revalidate();
         frozenTable.repaint();
      }
   }

   @Override
   protected void configureEnclosingScrollPane() {
      super.configureEnclosingScrollPane();
      installRowHeader();
   }

   /**
    * Put the row numbers and the frozen columns into the row header of the scroll pane that holds
    * the table, or clear it when neither is shown.
    */
   private void installRowHeader() {
      if (frozenTable != null) {
         // The columns frozen before go back to the front, so they can be frozen anew.
         List<TableColumn> columns = new ArrayList<>();
         for (int i = 0; i < frozenTable.getColumnCount(); i++) {
            columns.add(frozenTable.getColumnModel().getColumn(i));
         }
         for (int i = 0; i < columns.size(); i++) {
            addColumn(columns.get(i));
            moveColumn(getColumnCount() - 1, i);
         }
         frozenTable = null;
      }
      JPanel header = new JPanel(new BorderLayout());
      if (rowHeaderEnabled) {
         JList<Integer> numbers = new JList<>(rowNumbers);
         numbers.setFixedCellHeight(getRowHeight());
         HeaderCellRenderer renderer = new HeaderCellRenderer();
         numbers.setCellRenderer((list, value, index, selected, focus) ->
               renderer.getTableCellRendererComponent(this, value, false, false, index, -1));
         header.add(numbers, BorderLayout.WEST);
      }
      int frozen = Math.min(frozenColumnCount, getColumnCount());
      if (frozen > 0) {
         // The frozen columns show the rows this table shows, in its sorted order, and take no edit
         // where it takes none.
         frozenTable = new JTable(getModel(), new DefaultTableColumnModel(), getSelectionModel()) {
            @Override
            public int getRowCount() {
               return BasinTable.this.getRowCount();
            }

            @Override
            public int convertRowIndexToModel(int viewRow) {
               return BasinTable.this.convertRowIndexToModel(viewRow);
            }

            @Override
            public boolean isCellEditable(int row, int column) {
               return !readOnly && super.isCellEditable(row, column);
            }
         };
         for (int i = 0; i < frozen; i++) {
            TableColumn column = getColumnModel().getColumn(0);
            removeColumn(column);
            frozenTable.addColumn(column);
         }
         frozenTable.setRowHeight(getRowHeight());
         frozenTable.setPreferredScrollableViewportSize(frozenTable.getPreferredSize());
         header.add(frozenTable, BorderLayout.CENTER);
      }
      // A scroll pane's row header is only touched where this table shows one, or showed one.
      if (SwingUtilities.getUnwrappedParent(this) instanceof JViewport viewport
            && viewport.getParent() instanceof JScrollPane scrollPane
            && scrollPane.getViewport() == viewport
            && (header.getComponentCount() > 0 || headerInstalled)) {
         headerInstalled = header.getComponentCount() > 0;
         scrollPane.setRowHeaderView(headerInstalled ? header : null);
         scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER,
               frozenTable != null ? frozenTable.getTableHeader() : null);
      }
   }

   /**
    * The row numbers of the row header: as many as the table has rows.
    */
   private final class RowNumbers extends AbstractListModel<Integer> {

      /** The number of rows last counted. */
      private int size;

      @Override
      public int getSize() {
         return size;
      }

      @Override
      public Integer getElementAt(int index) {
         return index + 1 + rowHeaderOffset;
      }

      /**
       * Count the table's rows again.
       */
      void update() {
         int old = size;
         size = getRowCount();
         if (old > 0) {
            fireIntervalRemoved(this, 0, old - 1);
         }
         if (size > 0) {
            fireIntervalAdded(this, 0, size - 1);
         }
      }
   }

   /**
    * Open the pop-up menu at a right click, selecting the cell clicked when it isn't selected.
    * Other clicks do nothing here.
    *
    * @param event the click
    */
   public void mouseClicked(MouseEvent event) {
      if (!popupMenuEnabled || !SwingUtilities.isRightMouseButton(event)) {
         return;
      }
      int row = rowAtPoint(event.getPoint());
      int column = columnAtPoint(event.getPoint());
      if (row >= 0 && column >= 0 && !isCellSelected(row, column)) {
         changeSelection(row, column, false, false);
      }
      JPopupMenu menu = new JPopupMenu();
      addCommandItem(menu, "HmsTable_InsertRows", INSERT_ROW, insertEnabled);
      addCommandItem(menu, "HmsTable_DeleteRows", DELETE_ROW, deleteEnabled);
      addCommandItem(menu, "HmsTable_AppendRow", APPEND_ROW, appendEnabled);
      if (copyPasteEnabled) {
         if (menu.getComponentCount() > 0) {
            menu.addSeparator();
         }
         JMenuItem copy = new JMenuItem(Messages.getString("HmsTable_Copy"));
         copy.setEnabled(getSelectedRowCount() > 0);
         copy.addActionListener(e -> TransferHandler.getCopyAction().actionPerformed(
               new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "copy")));
         menu.add(copy);
         JMenuItem paste = new JMenuItem(Messages.getString("HmsTable_Paste"));
         paste.setEnabled(!readOnly && getSelectedRowCount() > 0);
         paste.addActionListener(e -> pasteCells());
         menu.add(paste);
      }
      if (fillEnabled) {
         if (menu.getComponentCount() > 0) {
            menu.addSeparator();
         }
         JMenuItem fill = new JMenuItem(Messages.getString("HmsTable_FillDown"));
         fill.setEnabled(!readOnly && getSelectedRowCount() > 1);
         fill.addActionListener(e -> fillDown());
         menu.add(fill);
      }
      if (menu.getComponentCount() > 0) {
         menu.show(this, event.getX(), event.getY());
      }
   }

   /**
    * Add the item of a row command to the pop-up menu, where the command may be given.
    */
   private void addCommandItem(JPopupMenu menu, String key, String command, boolean shown) {
      if (shown) {
         JMenuItem item = new JMenuItem(Messages.getString(key));
         item.setEnabled(isAllowed(command));
         item.addActionListener(e -> runCommand(command));
         menu.add(item);
      }
   }

   /**
    * Copy the value of the first selected row of each selected column into the other selected
    * rows, where their cells may be edited.
    */
   void fillDown() {
      stopEditing(true);
      int[] rows = getSelectedRows();
      if (rows.length < 2) {
         return;
      }
      for (int column : getSelectedColumns()) {
         Object value = getValueAt(rows[0], column);
         for (int i = 1; i < rows.length; i++) {
            if (isCellEditable(rows[i], column)) {
               setValueAt(value, rows[i], column);
            }
         }
      }
   }

   /**
    * Paste the text of the clipboard, its lines as rows and its tabs between columns, into the
    * cells from the first selected one on. Cells past the table's end or that can't be edited are
    * left alone.
    */
   void pasteCells() {
      if (readOnly || getSelectedRowCount() == 0) {
         return;
      }
      stopEditing(true);
      String text;
      try {
         text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
      } catch (UnsupportedFlavorException | IOException | IllegalStateException e) {
         // Nothing that reads as text is on the clipboard.
         return;
      }
      int firstRow = getSelectedRows()[0];
      int firstColumn = Math.max(0, getSelectedColumns().length > 0 ? getSelectedColumns()[0] : 0);
      String[] lines = text.split("\\r?\\n");
      for (int i = 0; i < lines.length && firstRow + i < getRowCount(); i++) {
         String[] cells = lines[i].split("\t", -1);
         for (int j = 0; j < cells.length && firstColumn + j < getColumnCount(); j++) {
            if (isCellEditable(firstRow + i, firstColumn + j)) {
               setValueAt(cells[j], firstRow + i, firstColumn + j);
            }
         }
      }
   }

   /**
    * Shade every other row where the table is striped, and break long texts where it wraps them.
    */
   @Override
   public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
      Component component = super.prepareRenderer(renderer, row, column);
      if (striped && row % 2 == 1 && !isCellSelected(row, column)) {
         Color background = component.getBackground() != null ? component.getBackground() : getBackground();
         component.setBackground(new Color(Math.max(0, background.getRed() - 16),
               Math.max(0, background.getGreen() - 16), Math.max(0, background.getBlue() - 8)));
      }
      if (wrapText && component instanceof JLabel label && label.getText() != null
            && !label.getText().isEmpty() && !label.getText().startsWith("<html>")) {
         int width = Math.max(1, getColumnModel().getColumn(column).getWidth() - 4);
         label.setText("<html><body style='width:" + width + "px'>" + label.getText()
               .replace("&", "&amp;").replace("<", "&lt;") + "</body></html>");
         int height = label.getPreferredSize().height;
         // Rows only grow, so the repaint this starts settles.
         if (height > getRowHeight(row)) {
            setRowHeight(row, height);
         }
      }
      return component;
   }
}
