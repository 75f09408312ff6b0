package hms.gui.k.editors;

import hms.Messages;
import hms.gui.element.ElementView;
import hms.gui.element.editors.ParameterRow;
import hms.gui.table.EditableTableModel;
import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.project.ElementType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The model of a global parameter table: one row for each element of a basin model that uses
 * the table's method. Each row is an {@link ElementView} that holds the values typed into the
 * table until the table is applied, when each row writes them to its element. Rows are found by
 * their element's key, so a table built of several models can join them.
 *
 * <p>The tables name the steps of this model in their own words, so a step has several names
 * here, each handing on to the next: loading is {@code reload}, {@code initColumns},
 * {@code populate} and {@code loadCells}; adding an element is {@code elementAdded},
 * {@code addElement} and {@code addCell}; a changed cell is {@code isCellModified},
 * {@code isCellMarked} and {@code isCellChanged}; the settable parameters are
 * {@code getMessages}, {@code getParameterNames} and {@code getGroupNames}; applying is
 * {@code applyChanges} and {@code refreshCells}. A table overrides the one it uses. A method
 * with no table of its own shows the element's name and then the parameters its rows list; a
 * row that keeps its values in text fields of its own, each with a public getter and setter,
 * lists those fields.
 */
public class RowMappedTableModel extends EditableTableModel implements PropertyChangeListener {

  /** What the table shows. */
  protected final BasinTypeContext context;

  /** What the table shows, under the name some tables use. */
  protected final BasinTypeContext run;

  /** What the table shows, under the name some tables use. */
  protected final BasinTypeContext basinTypeContext;

  /** The basin model whose elements are listed. */
  protected final BasinModel basinModel;

  /** SUBBASIN or REACH, the kind of element of the rows. */
  protected final ElementType elementType;

  /** The rows, in the order of the basin model. */
  protected final List<ElementView> rows = new ArrayList<>();

  /** The rows, under the name some tables use. */
  protected final List<ElementView> cells = rows;

  /** The rows, under the name some tables use. */
  protected final List<ElementView> entries = rows;

  /** The rows, under the name some tables use. */
  protected final List<ElementView> items = rows;

  /** The rows, under the name some tables use. */
  protected final List<ElementView> elements = rows;

  /** 2 when the rows show the subbasins' secondary loss, else 1. */
  protected int mode;

  /** The names of the columns, set by the table when it loads. */
  protected String[] columnNames = new String[0];

  /** The classes of the columns; String where not set. */
  protected Class<?>[] columnClasses = new Class<?>[0];

  /** The text fields of each class of row that keeps its values in fields of its own. */
  private static final Map<Class<?>, Map<String, TextField>> TEXT_FIELDS = new ConcurrentHashMap<>();

  /** The elements whose method changes are followed. */
  private final Set<BasinElement> watched = new LinkedHashSet<>();

  /** The names of the elements whose rows the table selects. */
  private final Set<String> selection = new LinkedHashSet<>();

  /** Follows the basin model while elements are watched; null before and after. */
  private BasinModelAdapter basinListener;

  /**
   * @param context what the table shows
   */
  RowMappedTableModel(BasinTypeContext context) {
    super(new Object[0][0], new String[0]);
    this.context = context;
    this.run = context;
    this.basinTypeContext = context;
    this.basinModel = context.getBasinModel();
    this.elementType = context.getElementType();
    this.mode = context.getMode();
  }

  // ---------------------------------------------------------------- loading

  /**
   * Reads the columns and rows again from the basin model.
   */
  void reload() {
    mode = context.getMode();
    initColumns();
    populate();
    if (columnNames.length == 0) {
      columnNames = columnsOfRows();
    }
    fireTableStructureChanged();
  }

  /**
   * @return the element's name, then every parameter the rows list, in the order first listed
   */
  private String[] columnsOfRows() {
    Set<String> names = new LinkedHashSet<>();
    names.add(ElementType.REACH.equals(elementType)
        ? Messages.getString("Global_SedimentMuskingumSdrReach_Reach") : ColumnTitles.SUBBASIN_COLUMN_TITLE);
    for (ElementView row : rows) {
      if (row instanceof ParameterRow parameters) {
        names.addAll(parameters.getParameterNames());
      } else {
        names.addAll(fieldsOf(row).keySet());
      }
    }
    return names.toArray(String[]::new);
  }

  /**
   * The values of a row that keeps them in text fields of its own, as the rows of the deficit
   * constant loss, of the Snyder regressions and of the energy budget snow do: each field with a
   * public getter and setter of text, titled by its name, in the order the fields are declared.
   *
   * @param row a row
   * @return its fields by column title; none for a {@link ParameterRow}
   */
  private static Map<String, TextField> fieldsOf(ElementView row) {
    return row instanceof ParameterRow ? Map.of()
        : TEXT_FIELDS.computeIfAbsent(row.getClass(), RowMappedTableModel::findFields);
  }

  /**
   * @param type a class of row
   * @return its text fields that can be read and written, by column title; the name is left
   *     out, as column 0 shows it
   */
  private static Map<String, TextField> findFields(Class<?> type) {
    Map<String, TextField> fields = new LinkedHashMap<>();
    for (Class<?> owner = type; owner != null; owner = owner.getSuperclass()) {
      for (Field field : owner.getDeclaredFields()) {
        String name = field.getName();
        String property = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        if (field.getType() != String.class || name.equals("name")) {
          continue;
        }
        try {
          Method getter = type.getMethod("get" + property);
          Method setter = type.getMethod("set" + property, String.class);
          String title = property.replaceAll("(?<=[a-z])(?=[A-Z])", " ");
          fields.put(title, new TextField(getter, setter, modifiedTest(type, property)));
        } catch (NoSuchMethodException e) {
          // A field the row does not offer is not shown.
        }
      }
    }
    return fields;
  }

  /**
   * @param type a class of row
   * @param property the name of a field, capitalized
   * @return the public test of whether the field differs from the element, named isXModified or
   *     isXChanged; null when the row has none
   */
  private static Method modifiedTest(Class<?> type, String property) {
    for (String name : List.of("is" + property + "Modified", "is" + property + "Changed")) {
      try {
        return type.getMethod(name);
      } catch (NoSuchMethodException e) {
        // The row names the test the other way, or has none.
      }
    }
    return null;
  }

  /**
   * Sets the columns; a table that sets them elsewhere leaves this empty.
   */
  void initColumns() {
  }

  /**
   * Reads the rows; see {@link #loadCells}.
   */
  void populate() {
    loadCells();
  }

  /**
   * Reads a row for each element that uses the table's method, and follows every element of the
   * kind so that one that takes up the method later gets a row.
   */
  void loadCells() {
    clearRows();
    for (BasinElement element : context.getElements(elementType)) {
      addCell(element);
    }
    context.getBasinModel().<BasinElement>getElements(elementType).forEach(this::watchElement);
  }

  /**
   * Drops the rows, releasing them.
   */
  void clearRows() {
    for (ElementView row : rows) {
      row.removePropertyListener(this);
    }
    rows.clear();
  }

  /**
   * @return the rows, in the order of the table
   */
  public List<ElementView> getRows() {
    return rows;
  }

  // ---------------------------------------------------------------- elements

  /**
   * Adds the row of an element that took up the table's method.
   *
   * @param element the element
   */
  void elementAdded(BasinElement element) {
    addElement(element);
    fireTableDataChanged();
  }

  /**
   * Adds the row of an element; see {@link #addCell}.
   *
   * @param element the element
   */
  void addElement(BasinElement element) {
    addCell(element);
  }

  /**
   * Adds the row of an element and follows it.
   *
   * @param element the element
   */
  void addCell(BasinElement element) {
    ElementView row = context.viewOf(element);
    if (row != null) {
      row.addPropertyListener(this);
      rows.add(row);
    }
    watchElement(element);
  }

  /**
   * Drops the row of an element that left the table's method.
   *
   * @param element the element
   */
  void elementRemoved(BasinElement element) {
    int index = indexOf(element.getName());
    if (index >= 0) {
      ElementView row = rows.remove(index);
      row.removePropertyListener(this);
      fireTableRowsDeleted(index, index);
    }
  }

  /**
   * @param name the name of an element
   * @return the index of its row, or -1 when it has none
   */
  public int indexOf(String name) {
    for (int i = 0; i < rows.size(); i++) {
      if (Objects.equals(rows.get(i).getName(), name)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Marks the row of an element to be selected in the table.
   *
   * @param name the name of the element
   */
  void select(String name) {
    selection.add(name);
  }

  /**
   * @param row a row
   * @return whether the table selects the row
   */
  public boolean isSelected(int row) {
    return selection.contains(rows.get(row).getName());
  }

  /**
   * Follows an element, so the table learns when it takes up or leaves the table's method.
   *
   * @param element the element
   */
  void watchElement(BasinElement element) {
    if (element == null) {
      return;
    }
    watched.add(element);
    if (basinListener == null && basinModel != null) {
      basinListener = new MethodWatcher(basinModel);
    }
  }

  /**
   * Follows a subbasin; see {@link #watchElement}.
   *
   * @param subbasin the subbasin
   */
  void addModelListener(Subbasin subbasin) {
    watchElement(subbasin);
  }

  /**
   * Follows a subbasin; see {@link #watchElement}.
   *
   * @param subbasin the subbasin
   */
  void registerRow(Subbasin subbasin) {
    watchElement(subbasin);
  }

  /**
   * Brings the rows in line with an element that changed: a row is added when it took up the
   * method and dropped when it left it.
   *
   * @param element the element
   */
  public void elementChanged(BasinElement element) {
    boolean listed = indexOf(element.getName()) >= 0;
    boolean uses = context.uses(element);
    if (uses && !listed) {
      elementAdded(element);
    } else if (!uses && listed) {
      elementRemoved(element);
    } else {
      fireTableDataChanged();
    }
  }

  /**
   * Tells the table that a row changed.
   *
   * @param event a change of a row
   */
  @Override
  public void propertyChange(PropertyChangeEvent event) {
    int index = rows.indexOf(event.getSource());
    if (index >= 0) {
      fireTableRowsUpdated(index, index);
    } else {
      fireTableDataChanged();
    }
  }

  // ---------------------------------------------------------------- cells

  @Override
  public int getRowCount() {
    return rows.size();
  }

  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public String getColumnName(int column) {
    return columnNames[column];
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return column < columnClasses.length && columnClasses[column] != null
        ? columnClasses[column] : String.class;
  }

  /**
   * Column 0 is the element's name; the others are the parameters of a row that lists them.
   */
  @Override
  public Object getValueAt(int row, int column) {
    ElementView view = rows.get(row);
    if (column == 0) {
      return view.getName();
    }
    if (view instanceof ParameterRow parameters) {
      return parameters.getValue(columnNames[column]);
    }
    TextField field = fieldsOf(view).get(columnNames[column]);
    return field == null ? null : field.call(field.getter, view);
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    ElementView view = rows.get(row);
    String text = value == null ? "" : value.toString();
    if (column > 0 && view instanceof ParameterRow parameters) {
      parameters.setValue(columnNames[column], text);
    } else if (column > 0 && fieldsOf(view).get(columnNames[column]) instanceof TextField field) {
      field.call(field.setter, view, text);
    }
  }

  /**
   * Column 0, the name, is never edited, and nothing is while the basin model can't be saved.
   */
  @Override
  public boolean isCellEditable(int row, int column) {
    if (column == 0 || !context.savePermitted()) {
      return false;
    }
    ElementView view = rows.get(row);
    if (view instanceof ParameterRow parameters) {
      return parameters.isEditable(columnNames[column]);
    }
    Map<String, TextField> fields = fieldsOf(view);
    return fields.isEmpty() || fields.containsKey(columnNames[column]);
  }

  /**
   * Whether the value of a cell differs from its element's; see {@link #isCellMarked}.
   */
  @Override
  public boolean isCellModified(int row, int column) {
    return isCellMarked(row, column);
  }

  /**
   * Whether the value of a cell differs from its element's; see {@link #isCellChanged}.
   *
   * @param row the row
   * @param column the column
   * @return true where the cell was changed and not applied
   */
  public boolean isCellMarked(int row, int column) {
    return isCellChanged(row, column);
  }

  /**
   * Whether the value of a cell differs from its element's.
   *
   * @param row the row
   * @param column the column
   * @return true where the cell was changed and not applied
   */
  public boolean isCellChanged(int row, int column) {
    ElementView view = rows.get(row);
    if (column > 0 && view instanceof ParameterRow parameters) {
      return parameters.isModified(columnNames[column]);
    }
    TextField field = column > 0 ? fieldsOf(view).get(columnNames[column]) : null;
    return field != null && field.modified != null && Boolean.TRUE.equals(field.call(field.modified, view));
  }

  @Override
  public boolean isModified() {
    for (int row = 0; row < getRowCount(); row++) {
      for (int column = 0; column < getColumnCount(); column++) {
        if (isCellModified(row, column)) {
          return true;
        }
      }
    }
    return false;
  }

  // ---------------------------------------------------------------- parameters

  /**
   * The parameters that can be set on every row at once by name; see
   * {@link #getParameterNames}.
   *
   * @return the names the rows' setParameter takes
   */
  public List<String> getMessages() {
    return getParameterNames();
  }

  /**
   * @return the settable parameters; see {@link #getGroupNames}
   */
  public List<String> getParameterNames() {
    return getGroupNames();
  }

  /**
   * @return the settable parameters; none unless a table names them
   */
  public List<String> getGroupNames() {
    return Collections.emptyList();
  }

  // ---------------------------------------------------------------- applying

  /**
   * Writes the rows' values to their elements; see {@link #refreshCells}.
   */
  public void applyChanges() {
    refreshCells();
  }

  /**
   * Writes every row's values to its element and shows the values the elements took.
   */
  public void refreshCells() {
    rows.forEach(ElementView::compute);
    fireTableDataChanged();
  }

  /**
   * Stops following the basin model and releases the rows.
   */
  public void dispose() {
    if (basinListener != null) {
      basinListener.detach();
      basinListener = null;
    }
    watched.clear();
    for (ElementView row : rows) {
      row.removePropertyListener(this);
      row.dispose();
    }
    rows.clear();
  }

  /**
   * Hands the basin model's changes of elements to the table.
   */
  private final class MethodWatcher extends BasinModelAdapter {

    MethodWatcher(BasinModel model) {
      super(model);
    }

    @Override
    public void elementsChanged() {
      basinModel.<BasinElement>getElements(elementType).forEach(RowMappedTableModel.this::watchElement);
      new ArrayList<>(watched).forEach(this::changed);
    }

    /**
     * @param element an element of the basin model; one the table does not follow is left alone
     */
    private void changed(BasinElement element) {
      if (watched.contains(element)) {
        elementChanged(element);
      }
    }

    @Override
    public void parametersChanged(BasinElement element) {
      changed(element);
    }

    @Override
    public void lossMethodChanged(BasinElement element) {
      changed(element);
    }

    @Override
    public void transformMethodChanged(BasinElement element) {
      changed(element);
    }

    @Override
    public void baseflowMethodChanged(BasinElement element) {
      changed(element);
    }

    @Override
    public void canopyMethodChanged(BasinElement element) {
      changed(element);
    }

    @Override
    public void surfaceMethodChanged(BasinElement element) {
      changed(element);
    }

    @Override
    public void erosionMethodChanged(BasinElement element) {
      changed(element);
    }
  }

  /**
   * How a text field of a row is read, written and compared with its element.
   *
   * @param getter reads the field
   * @param setter writes the field
   * @param modified tells whether the field differs from the element; null when the row can't
   *     tell
   */
  private record TextField(Method getter, Method setter, Method modified) {

    /**
     * @param method the getter, setter or test
     * @param row the row
     * @param arguments the text written, for the setter
     * @return what the method returns
     */
    Object call(Method method, ElementView row, Object... arguments) {
      try {
        return method.invoke(row, arguments);
      } catch (IllegalAccessException | InvocationTargetException e) {
        throw new IllegalStateException(method.getName(), e);
      }
    }
  }
}
