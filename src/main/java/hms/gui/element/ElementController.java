package hms.gui.element;

import app.model.basin.loss.LossMethod;
import hms.gui.ResultsWindow;
import hms.gui.k.editors.BasinElementQuery;
import hms.gui.k.editors.BasinTable;
import hms.gui.k.editors.BasinTypeContext;
import hms.gui.k.editors.RowMappedTableModel;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneElement;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.erosion.SedimentRoutingMethod;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.WindowConstants;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * The global parameter editor of one method: a table of every element of a basin model that
 * uses the method, whose values are edited as text and written to the elements when applied. It
 * follows the basin model, so an element that takes up the method gets a row and one that leaves
 * it loses its row.
 *
 * <p>The component type numbers the kind of method, as the report panels do: 1 routing, 2 loss,
 * 3 transform, 4 baseflow, 5 erosion, 6 the other subbasin methods, 7 sediment routing of reaches,
 * 9 canopy and 10 surface.
 */
public class ElementController extends ReportPanel {

  private final BasinTypeContext context;
  private final BasinTable elementTable;
  /** The table of the grid cells of a gridded method, or null for a method without one. */
  private final BasinTable cellsTable;
  private final int componentType;
  private final TableRowSorter<TableModel> sorter;
  private ChildChangeListener childListener;
  private final Map<String, ElementUpdateListener> updateListeners = new HashMap<>();

  /**
   * @param basin the basin whose model is edited
   * @param context the method and the elements selected when the editor opened
   */
  public ElementController(BasinProxy basin, BasinTypeContext context) {
    super(DataStore.getProject(), basin, context.getSelection());
    this.context = context;
    this.componentType = typeOf(context.getMethodType());
    this.elementTable = BasinElementQuery.tableFor(context);
    this.cellsTable = BasinElementQuery.cellsTableFor(context);
    this.table = elementTable;
    this.sorter = new TableRowSorter<>(elementTable.getModel());
    elementTable.setRowSorter(sorter);
    if (cellsTable == null) {
      buildUi(new JScrollPane(elementTable), true);
    } else {
      // A gridded method's subbasins and their grid cells are edited on tabs named by the tables.
      JTabbedPane tabs = new JTabbedPane();
      tabs.addTab(elementTable.getName(), new JScrollPane(elementTable));
      tabs.addTab(cellsTable.getName(), new JScrollPane(cellsTable));
      buildUi(tabs, true);
    }
    if (selectionMode == SelectionMode.INITIAL_SELECTION) {
      showInitialElements();
    }
    BasinModel model = basin.getModel();
    childListener = new ChildChangeListener(this, this, model);
    for (Subbasin subbasin : context.getBasins()) {
      updateListeners.put(subbasin.getName(), new ElementUpdateListener(this, this, subbasin));
    }
    registerPanel();
  }

  /**
   * Opens the editor of a method in its own window.
   *
   * @param basin the basin whose model is edited
   * @param context the method and the elements selected when the editor opened
   * @return the editor
   */
  public static ElementController open(BasinProxy basin, BasinTypeContext context) {
    ElementController controller = new ElementController(basin, context);
    Window window = new Window(controller);
    controller.setDialog(window);
    window.setVisible(true);
    return controller;
  }

  /**
   * @param method a method
   * @return the number of its kind; see the class comment
   */
  private static int typeOf(Object method) {
    if (method instanceof RouteMethod) {
      return 1;
    }
    if (method instanceof LossMethod) {
      return 2;
    }
    if (method instanceof TransformMethod) {
      return 3;
    }
    if (method instanceof BaseflowMethod) {
      return 4;
    }
    if (method instanceof ErosionMethod) {
      return 5;
    }
    if (method instanceof SedimentRoutingMethod) {
      return 7;
    }
    if (method instanceof CanopyMethod) {
      return 9;
    }
    if (method instanceof SurfaceMethod) {
      return 10;
    }
    return 6;
  }

  /**
   * @return the table of the elements
   */
  public BasinTable getElementTable() {
    return elementTable;
  }

  private RowMappedTableModel rowModel() {
    return elementTable.getRowModel();
  }

  // ---------------------------------------------------------------- the method compared

  /** @return the kind of method; see the class comment */
  public int getComponentType() {
    return componentType;
  }

  /** @return the canopy method of the table, or null for another kind */
  public CanopyMethod getCanopyMethod() {
    return context.getMethodType() instanceof CanopyMethod method ? method : null;
  }

  /** @return the surface method of the table, or null for another kind */
  public SurfaceMethod getSurfaceMethod() {
    return context.getMethodType() instanceof SurfaceMethod method ? method : null;
  }

  /** @return the loss method of the table, or null for another kind */
  public LossMethod getLossMethod() {
    return context.getMethodType() instanceof LossMethod method ? method : null;
  }

  /** @return the transform method of the table, or null for another kind */
  public TransformMethod getTransformMethod() {
    return context.getMethodType() instanceof TransformMethod method ? method : null;
  }

  /** @return the baseflow method of the table, or null for another kind */
  public BaseflowMethod getBaseflowMethod() {
    return context.getMethodType() instanceof BaseflowMethod method ? method : null;
  }

  /** @return the erosion method of the table, or null for another kind */
  public ErosionMethod getErosionMethod() {
    return context.getMethodType() instanceof ErosionMethod method ? method : null;
  }

  // ---------------------------------------------------------------- rows

  /**
   * @param name the name of an element
   * @return whether the element has a row
   */
  public boolean containsElement(String name) {
    return rowModel().indexOf(name) >= 0;
  }

  /**
   * Gives an element a row when it took up the table's method.
   *
   * @param element the element
   */
  public void addElement(BasinElement element) {
    rowModel().elementChanged(element);
  }

  /**
   * Drops the row of an element that left the table's method.
   *
   * @param element the element
   */
  public void removeElement(BasinElement element) {
    rowModel().elementChanged(element);
  }

  /**
   * Shows the values of an element's row again.
   *
   * @param name the name of the element
   */
  public void showElement(String name) {
    int index = rowModel().indexOf(name);
    if (index >= 0) {
      rowModel().fireTableRowsUpdated(index, index);
    }
  }

  /**
   * Shows every row's values again.
   */
  public void updateView() {
    rowModel().fireTableDataChanged();
  }

  // ---------------------------------------------------------------- report panel

  /**
   * Writes the rows' values to their elements. A value an element refuses stays marked as
   * changed in its row.
   */
  @Override
  protected boolean saveChanges(boolean warnOnMismatch) {
    if (!basin.savePermitted()) {
      return false;
    }
    elementTable.apply();
    if (cellsTable != null) {
      cellsTable.apply();
    }
    return true;
  }

  @Override
  public int getElementType() {
    return componentType;
  }

  @Override
  protected String getTableTitle() {
    return String.valueOf(context.getMethodType());
  }

  @Override
  public String getTableName() {
    return getTableTitle();
  }

  @Override
  protected Object[][] getRowData() {
    TableModel model = elementTable.getModel();
    Object[][] data = new Object[model.getRowCount()][model.getColumnCount()];
    for (int row = 0; row < data.length; row++) {
      for (int column = 0; column < data[row].length; column++) {
        data[row][column] = model.getValueAt(row, column);
      }
    }
    return data;
  }

  /**
   * With reloadData the rows keep their values and are sorted again; without, they are read
   * again from the elements, dropping values not applied.
   */
  @Override
  protected void refreshTable(boolean reloadData) {
    if (suspended) {
      return;
    }
    if (reloadData) {
      sorter.setSortKeys(getSortMode() == 0 ? List.of(new RowSorter.SortKey(0, SortOrder.ASCENDING)) : null);
      rowModel().fireTableDataChanged();
    } else {
      elementTable.update();
    }
  }

  private int viewIndex(String name) {
    int index = rowModel().indexOf(name);
    if (index < 0) {
      return -1;
    }
    return elementTable.convertRowIndexToView(index);
  }

  @Override
  protected void selectElement(String name) {
    int row = viewIndex(name);
    if (row >= 0) {
      elementTable.addRowSelectionInterval(row, row);
    }
  }

  @Override
  protected void focusElement(String name) {
    int row = viewIndex(name);
    if (row >= 0) {
      elementTable.scrollRectToVisible(elementTable.getCellRect(row, 0, true));
    }
  }

  @Override
  protected void clearElement(String name) {
    int row = viewIndex(name);
    if (row >= 0) {
      elementTable.removeRowSelectionInterval(row, row);
    }
  }

  @Override
  protected void selectRow(int number) {
    if (number >= 0 && number < elementTable.getRowCount()) {
      elementTable.setRowSelectionInterval(number, number);
    }
  }

  @Override
  protected void showAllElements() {
    selectionMode = SelectionMode.ALL_ELEMENTS;
    sorter.setRowFilter(null);
  }

  @Override
  protected void showInitialElements() {
    selectionMode = SelectionMode.INITIAL_SELECTION;
    showOnly(initialSelection == null ? Set.of() : new HashSet<>(initialSelection));
  }

  @Override
  protected void showZone(String name) {
    selectionMode = SelectionMode.ZONE;
    zoneName = name;
    ZoneElement zone = basin.getZoneSet() == null ? null : basin.getZoneSet().getZone(name);
    showOnly(zone == null ? Set.of() : new HashSet<>(zone.getElementNames()));
  }

  @Override
  protected void showComputationPoint(String pointName) {
    selectionMode = SelectionMode.COMPUTATION_POINT;
    computationPointName = pointName;
    Set<String> names = new HashSet<>();
    BasinElement point = basin.getElement(pointName);
    if (point != null) {
      for (BasinElement element : basin.getUpstreamElements(point)) {
        names.add(element.getName());
      }
    }
    showOnly(names);
  }

  /**
   * @param names the names of the elements whose rows are shown
   */
  private void showOnly(Set<String> names) {
    sorter.setRowFilter(new RowFilter<TableModel, Integer>() {
      @Override
      public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
        return names.contains(String.valueOf(entry.getValue(0)));
      }
    });
  }

  /**
   * Stops following the basin model and releases the table.
   */
  @Override
  public void dispose() {
    if (childListener != null) {
      childListener.disconnect();
      childListener = null;
    }
    new ArrayList<>(updateListeners.values()).forEach(ElementUpdateListener::disconnect);
    updateListeners.clear();
    elementTable.dispose();
    if (cellsTable != null) {
      cellsTable.dispose();
    }
    super.dispose();
  }

  /**
   * The window of an editor.
   */
  private static final class Window extends JFrame implements ResultsWindow {

    private final ElementController controller;

    Window(ElementController controller) {
      super(controller.getTableTitle());
      this.controller = controller;
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      getContentPane().add(controller);
      addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          controller.onClose(null);
        }
      });
      pack();
      setLocationByPlatform(true);
    }

    @Override
    public void close() {
      setVisible(false);
      dispose();
    }

    @Override
    public void print() {
      controller.onPrint(null);
    }
  }
}
