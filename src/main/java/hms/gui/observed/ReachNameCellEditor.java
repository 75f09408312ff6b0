/*
 * Edits an observed-data table cell with a combo of record names ordered for the row's element.
 * Records with coordinates come first by distance from the element, then the rest by name, all
 * after the default item. setDepths and setReaches supply the element points and the records, and
 * the list is rebuilt each time editing starts, so it follows the row being edited. The tooltips
 * map holds each record's part B and is read by TooltipListCellRenderer as items are drawn.
 */
package hms.gui.observed;

import hms.geo.Angle;
import hms.geo.EarthModel;
import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.BasinElement;
import hms.model.data.DataPaths;
import hms.model.data.gage.SeriesRecord;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Table cell editor showing a JComboBox of record names, those nearest to the
 * row's element first.
 */
class ReachNameCellEditor extends DefaultCellEditor {

  private final JComboBox<String> combo;
  private List<SeriesRecord> reaches = new ArrayList<>();

  /** Maps record name → part B text, shown as tooltips on each list item. */
  final java.util.Map<String, String> tooltips = new java.util.HashMap<>();

  /** Element coordinates in radians, keyed by element name. */
  private Map<String, double[]> depths = Map.of();

  ReachNameCellEditor() {
    super(new JComboBox<>());
    setClickCountToStart(1);
    // The combo given to super is read back so this class can swap its model for each edit.
    combo = (JComboBox<String>) getComponent();
    combo.setRenderer(new TooltipListCellRenderer(this));
  }

  void setDepths(Map<String, double[]> depths) {
    this.depths = depths;
  }

  void setReaches(List<SeriesRecord> list) {
    // The list is copied, so later changes to the caller's list do not alter this editor's
    // records. With duplicate names, the last record's part B is kept as the tooltip.
    this.reaches = new ArrayList<>(list);

    this.tooltips.clear();
    for (SeriesRecord r : list) {
      this.tooltips.put(r.getName(), r.getPartB());
    }
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    ObservedTableModel model = (ObservedTableModel) table.getModel();
    // The view row is converted to a model row so a sorted or filtered table still finds the right
    // element.
    BasinElement element = model.basinAt(table.convertRowIndexToModel(row));
    List<String> names = sortedNames(element);
    // The default item goes first; choosing it clears the pairing, since ObservedDataFrame maps it
    // to an empty name when edits are applied.
    names.addFirst(SelectableComboBox.DEFAULT_ITEM);
    combo.setModel(new DefaultComboBoxModel<>(new Vector<>(names)));
    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
  }

  private List<String> sortedNames(BasinElement element) {
    // A point in the depths map takes precedence over the element's own coordinates, which are
    // converted to radians in the same longitude-then-latitude order.
    double[] point = this.depths.get(element.getName());
    if (point == null) {
      Angle latitude = element.getLatitude();
      Angle longitude = element.getLongitude();
      // Without a usable element position there is nothing to measure from, so all records are
      // listed by name.
      if (latitude == null || longitude == null || !latitude.isDefined() || !longitude.isDefined()) return sortedKeys(reaches);
      point = new double[]{ Math.toRadians(longitude.getValue()), Math.toRadians(latitude.getValue()) };
    }
    double elWest = point[0];
    double elSouth = point[1];

    // partitioningBy always yields both keys, so neither list below is null even when every record
    // falls on one side.
    Map<Boolean, List<SeriesRecord>> split = reaches.stream()
        .collect(Collectors.partitioningBy(r -> r.getLongitude().isDefined() && r.getLatitude().isDefined()));
    List<SeriesRecord> withCoords = split.get(true);
    List<SeriesRecord> missingCoords = split.get(false);

    // Nearest first by EarthModel.distance. List.sort is stable, so ties keep their incoming order.
    withCoords.sort(Comparator.comparingDouble(r -> EarthModel.distance(
        elWest, elSouth,
        Math.toRadians(r.getLongitude().getValue()), Math.toRadians(r.getLatitude().getValue()))));

    List<String> result = new ArrayList<>();
    withCoords.stream().map(SeriesRecord::getName).forEach(result::add);
    // Records without coordinates follow, sorted by name. For example, A at distance 10, B at
    // distance 2 and C without coordinates give B, A, C.
    result.addAll(sortedKeys(missingCoords));
    return result;
  }

  private static List<String> sortedKeys(List<SeriesRecord> reaches) {
    return reaches.stream()
        .map(SeriesRecord::getName)
        .sorted(DataPaths.nameComparator())
        .collect(Collectors.toList());
  }
}
