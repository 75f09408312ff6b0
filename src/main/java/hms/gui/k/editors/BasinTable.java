package hms.gui.k.editors;

import hms.gui.element.ElementView;
import hms.gui.parameters.editors.EditorTable;
import hms.gui.table.BooleanCellRenderer;

import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

/**
 * The table of a global parameter editor: one row for each element that uses a method, edited as
 * text. The columns are rebuilt whenever the model's columns change, so a table sets up its
 * renderers and editors again each time, in whichever of the set-up steps it overrides.
 */
public abstract class BasinTable extends EditorTable {

  /** What the table is built on; null for a table that only sets up the columns of others. */
  protected final transient BasinTypeHolder typeHolder;

  /** What the table is built on, under the name some tables use. */
  protected final transient BasinTypeHolder context;

  /** What the table is built on, under the name some tables use. */
  protected final transient BasinTypeHolder run;

  /** What the table is built on, under the name some tables use. */
  protected final transient BasinTypeHolder model;

  /** What the table is built on, under the name some tables use. */
  protected final transient BasinTypeHolder settings;

  /**
   * @param holder the context and the model of the rows
   */
  protected BasinTable(BasinTypeHolder holder) {
    super(holder.getModel());
    this.typeHolder = holder;
    this.context = holder;
    this.run = holder;
    this.model = holder;
    this.settings = holder;
    // Columns a table does not set up itself show changed cells and shade the fixed ones.
    BooleanCellRenderer renderer = new BooleanCellRenderer();
    renderer.setHighlightModified(true);
    renderer.setEditableShading(true);
    setDefaultRenderer(Object.class, renderer);
    setDefaultRenderer(String.class, renderer);
    getModel().addTableModelListener(event -> {
      // New columns have no renderers or editors, so they are set up again once Swing has built
      // them.
      if (event.getFirstRow() == TableModelEvent.HEADER_ROW) {
        SwingUtilities.invokeLater(this::setUpColumns);
      }
    });
  }

  /**
   * A table that is never shown, whose static set-up of columns the other tables use.
   */
  protected BasinTable() {
    super(new DefaultTableModel());
    this.typeHolder = null;
    this.context = null;
    this.run = null;
    this.model = null;
    this.settings = null;
  }

  /**
   * Sets up the renderers and editors of the columns, through whichever step the table overrides,
   * and selects the rows the model marks.
   */
  public void setUpColumns() {
    configureColumns();
    configureRenderers();
    setupColumns();
    configure();
    initColumns();
    setUp();
    RowMappedTableModel rowModel = getRowModel();
    if (rowModel != null) {
      for (int row = 0; row < rowModel.getRowCount(); row++) {
        int viewRow = convertRowIndexToView(row);
        if (rowModel.isSelected(row) && viewRow >= 0) {
          addRowSelectionInterval(viewRow, viewRow);
        }
      }
    }
  }

  /** A step of setting up the columns; see {@link #setUpColumns}. */
  void configureColumns() {
  }

  /** A step of setting up the columns; see {@link #setUpColumns}. */
  void configureRenderers() {
  }

  /** A step of setting up the columns; see {@link #setUpColumns}. */
  void setupColumns() {
  }

  /** A step of setting up the columns; see {@link #setUpColumns}. */
  void configure() {
  }

  /** A step of setting up the columns; see {@link #setUpColumns}. */
  void initColumns() {
  }

  /** A step of setting up the columns; see {@link #setUpColumns}. */
  void setUp() {
  }

  /**
   * @return the model of the rows, or null for a table that only sets up columns
   */
  public RowMappedTableModel getRowModel() {
    return typeHolder == null ? null : typeHolder.getModel();
  }

  /**
   * @return the rows, one for each element, in the order of the table
   */
  @Override
  public List<ElementView> getRows() {
    RowMappedTableModel rowModel = getRowModel();
    return rowModel == null ? List.of() : rowModel.getRows();
  }

  /**
   * @return the rows, as {@link #getRows}
   */
  public List<ElementView> getElements() {
    return getRows();
  }

  /**
   * @return the rows, as {@link #getRows}
   */
  public List<ElementView> results() {
    return getRows();
  }

  /**
   * Reads the rows again from the basin model, dropping values not applied.
   */
  public void update() {
    stopEditing(false);
    RowMappedTableModel rowModel = getRowModel();
    if (rowModel != null) {
      rowModel.reload();
    }
  }

  /**
   * Reads the rows again, as {@link #update}.
   */
  public void refresh() {
    update();
  }

  /**
   * Writes the values of the rows to their elements.
   */
  public void apply() {
    stopEditing(true);
    RowMappedTableModel rowModel = getRowModel();
    if (rowModel != null) {
      rowModel.applyChanges();
    }
  }

  /**
   * Releases the rows and stops following the basin model.
   */
  public void release() {
    RowMappedTableModel rowModel = getRowModel();
    if (rowModel != null) {
      rowModel.dispose();
    }
  }

  /**
   * Releases the table, as {@link #release}.
   */
  public void dispose() {
    release();
  }
}
