/*
 * Joins several table models column by column into one table. Its rows are the reaches that the
 * context selects and that have a sediment routing source. A model for the routing method is added
 * first, then five common ones, and columnOffsets records where each model's columns start. Each
 * composite cell is resolved in two steps: the column picks the owning model, then the row's
 * ElementIdentifier is looked up in that model's row map. Events from sub-models either become a
 * full structure change or are translated into composite row and column coordinates and fired
 * again.
 */
package hms.gui.k.editors;

import hms.gui.element.ElementView;
import hms.model.basin.BasinElement;
import hms.model.basin.ReachElement;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.erosion.ReachSedimentSettings;
import hms.model.basin.erosion.SedimentRoutingMethod;
import hms.model.basin.erosion.SedimentRouting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Places the columns of several sub-models side by side. Rows are reaches, and each sub-model row
 * is found by matching its ElementIdentifier key, so sub-models may order or omit rows differently.
 */
public class CompositeTableModel extends RowMappedTableModel {

    /**
     * Sub-models in left-to-right column order; their indices line up with columnOffsets.
     */
    private final List<TableModel> models = new ArrayList<>();

    /**
     * For each row-mapped sub-model, the row index of each reach key in that sub-model. Other
     * models get no entry, so their cells read as null and are never editable.
     */
    private final Map<TableModel, Map<ElementIdentifier, Integer>>
        modelRowMaps =
        new java.util.HashMap<>();

    /**
     * Start column of each sub-model; for example, column counts 3, 4 and 2 give {0, 3, 7}.
     * Recomputed after each add, on reload and on structure changes, since column counts may
     * change.
     */
    private int[] columnOffsets = new int[0];

    public CompositeTableModel(BasinTypeContext context) {
        super(context);
        // The method-specific model is added before the common ones, so its columns come leftmost.
        initModels(context);
    }

    private void initModels(BasinTypeContext context) {
        addBasinTypeModel(context);
        addCommonModels(context);
    }

    /**
     * Ajout de la table correspondant au type de méthode du tronçon.
     */
    private void addBasinTypeModel(BasinTypeContext context) {
        // Any method other than MUSKINGUM, LINEAR_RESERVOIR and FISCHER gets
        // DefaultCompositeTable.
        SedimentRoutingMethod type = (SedimentRoutingMethod) context.getMethodType();
        switch (type) {
            case MUSKINGUM:
                addModel(new MuskingumSedimentTableModel(context));
                break;
            case LINEAR_RESERVOIR:
                addModel(new LinearReservoirSedimentTableModel(context));
                break;
            case FISCHER:
                addModel(new FischersSedimentTableModel(context));
                break;
            default:
                addModel(new DefaultCompositeTable(context));
                break;
        }
    }

    /**
     * The order of these adds is the left-to-right order of their columns.
     */
    private void addCommonModels(final BasinTypeContext context) {
        addModel(new SedimentTableModel(context));
        addModel(new KroneTableModel(context));
        addModel(new FallVelocityTableModel(context));
        addModel(new HinderedSettlingTableModel(context));
        addModel(new SedimentReachTableModel(context));
    }

    /**
     * Order matters here. Sub-models reload first so their rows exist when the row maps are
     * rebuilt. Offsets are then recomputed, because reloading may change column counts, and only
     * after that are listeners told the whole structure changed.
     */
    @Override
    void reload() {
        refreshSubModels();
        rebuildRows();
        rebuildRowMaps();
        recomputeColumnOffsets();
        fireTableStructureChanged();
    }

    private void refreshSubModels() {
        models.stream()
              .filter(RowMappedTableModel.class::isInstance)
              .map(RowMappedTableModel.class::cast)
              .forEach(RowMappedTableModel::reload);
    }

    private void rebuildRows() {
        // Rows are rebuilt from scratch; a reach whose view can't be made gets no row.
        this.rows.clear();

        for (ReachElement s : selectedBasins()) {
            ElementView element = viewFor(s);
            if (element != null) {
                this.rows.add(element);
                watchElement((BasinElement) s);
                // Ensure the element view notifies this model
                element.addPropertyListener(this);
            }
        }
    }

    /**
     * LinkedHashSet keeps the basin model's order and drops repeated elements, which fixes the
     * composite row order.
     */
    private Set<ReachElement> selectedBasins() {
        return this.basinModel.getElements(this.elementType)
                                      .stream()
                                      .map(ReachElement.class::cast)
                                      .filter(this.context::uses)
                                      .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Returns null when the reach has no sediment settings or no type source, and callers treat
     * that as no row.
     */
    private ElementView viewFor(final ReachElement reach) {
        ReachSedimentSettings settings = reach.getSedimentSettings();
        if (settings == null) {
            return null;
        }
        SedimentRouting source = settings.getTypeSource();
        return source != null ? ElementView.createSedimentView(source) : null;
    }

    @Override
    void elementAdded(final BasinElement element) {
        // Sub-models learn of the element first, so their rows already include it when the row
        // maps are rebuilt below.
        notifyModelsChanged(element);

        if (element instanceof ReachElement) {
            ReachElement reach = (ReachElement) element;
            addBasinRow(reach);
        } else {
            // A non-reach element adds no composite row, but sub-model rows may have shifted, so
            // the maps are rebuilt and all data is refreshed.
            rebuildRowMaps();
            fireTableDataChanged();
        }
    }

    private void notifyModelsChanged(final BasinElement element) {
        models.stream()
              .filter(RowMappedTableModel.class::isInstance)
              .map(RowMappedTableModel.class::cast)
              .forEach(model -> model.elementAdded(element));
    }

    private void addBasinRow(final ReachElement reach) {
        ElementView element = viewFor(reach);
        if (element != null) {
            // The new row is appended, so with 4 rows before the call the insert event covers row
            // 4 only.
            this.rows.add(element);
            element.addPropertyListener(this);
            watchElement((BasinElement) reach);
            rebuildRowMaps();
            fireTableRowsInserted(
                this.rows.size() - 1,
                this.rows.size() - 1);
        } else {
            // No row is added without a view, but the sub-models have already changed, so the maps
            // are still rebuilt.
            rebuildRowMaps();
            fireTableDataChanged();
        }
    }

    @Override
    public int getColumnCount() {
        // Sums the current sub-model counts instead of reading columnOffsets, so the total
        // reflects any count change at once.
        return models.stream()
                     .mapToInt(TableModel::getColumnCount)
                     .sum();
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        TableModel model = modelAt(column);
        int modelRow = rowInModel(model, row);
        // A reach missing from this sub-model, or a mapped index beyond its row count, shows as an
        // empty cell.
        if (!isValidRow(model, modelRow)) {
            return null;
        }
        return model.getValueAt(modelRow, columnInModel(column));
    }

    @Override
    public void setValueAt(
            final Object value, final int row, final int column) {
        TableModel model = modelAt(column);
        int modelRow = rowInModel(model, row);
        // A write to a reach that the sub-model lacks is ignored.
        if (isValidRow(model, modelRow)) {
            model.setValueAt(value, modelRow, columnInModel(column));
        }
    }

    @Override
    public String getColumnName(final int column) {
        return modelAt(column)
            .getColumnName(columnInModel(column));
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        // A failure while resolving the column, such as an out-of-range index, and a null class
        // both fall back to Object.class.
        try {
            Class<?> columnClass = modelAt(column)
                .getColumnClass(columnInModel(column));
            return columnClass != null ? columnClass : Object.class;
        } catch (Exception e) {
            return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        TableModel model = modelAt(column);
        int modelRow = rowInModel(model, row);
        return isValidRow(model, modelRow) &&
            model.isCellEditable(modelRow, columnInModel(column));
    }

    @Override
    public boolean isCellMarked(final int row, final int column) {
        TableModel model = modelAt(column);
        int modelRow = rowInModel(model, row);
        if (!isValidRow(model, modelRow)) {
            return false;
        }
        // Only row-mapped sub-models track modified cells; other models never mark a cell.
        if (model instanceof RowMappedTableModel) {
            RowMappedTableModel rmModel = (RowMappedTableModel) model;
            return rmModel.isCellModified(modelRow, columnInModel(column));
        }
        return false;
    }

    @Override
    public List<String> getMessages() {
        // Messages are joined in sub-model order, and models that return null are skipped; the
        // list that toList returns cannot be modified.
        return models.stream()
                     .filter(RowMappedTableModel.class::isInstance)
                     .map(RowMappedTableModel.class::cast)
                     .map(RowMappedTableModel::getMessages)
                     .filter(Objects::nonNull)
                     .flatMap(Collection::stream)
                     .toList();
    }

    /* ----- Internes ----- */
    private void addModel(TableModel model) {
        // Ajout d'un modèle et surveillance de ses changements
        models.add(model);
        // Each sub-model gets its own listener bound to it, so a forwarded event knows which
        // column offset to add.
        model.addTableModelListener(createListener(model));
        // Offsets are recomputed on each add so they stay valid throughout construction.
        recomputeColumnOffsets();
    }

    private void recomputeColumnOffsets() {
        columnOffsets = new int[models.size()];
        int offset = 0;
        for (int i = 0; i < models.size(); i++) {
            columnOffsets[i] = offset;
            offset += models.get(i).getColumnCount();
        }
    }

    private TableModel modelAt(int compositeColumn) {
        int modelIndex = modelIndexForColumn(compositeColumn);
        return models.get(modelIndex);
    }

    private int modelIndexForColumn(int compositeColumn) {
        // Scans from the last model down and returns the first model whose offset is not above the
        // column. With offsets {0, 3, 7}, column 8 gives model 2 and column 5 gives model 1. A
        // model with zero columns shares its offset with the next model, so it is passed over for
        // any column below the total count. A negative column throws.
        for (int i = models.size() - 1; i >= 0; i--) {
            if (compositeColumn >= columnOffsets[i]) {
                return i;
            }
        }
        throw new IndexOutOfBoundsException(
            "Invalid composite column: " + compositeColumn);
    }

    /**
     * With offsets {0, 3, 7}, composite column 8 becomes column 1 of the third model.
     */
    private int columnInModel(int compositeColumn) {
        int modelIndex = modelIndexForColumn(compositeColumn);
        return compositeColumn - columnOffsets[modelIndex];
    }

    private int columnOffsetOf(TableModel model) {
        // indexOf matches by equals; a model not in the list is treated as starting at column 0.
        int idx = models.indexOf(model);
        return idx >= 0 ? columnOffsets[idx] : 0;
    }

    private void rebuildRowMaps() {
        // The maps of all row-mapped sub-models are rebuilt together from their current rows.
        modelRowMaps.clear();
        for (TableModel model : models) {
            if (model instanceof RowMappedTableModel) {
                RowMappedTableModel rmm = (RowMappedTableModel) model;
                Map<ElementIdentifier, Integer> map =
                    buildRowMap(rmm);
                modelRowMaps.put(model, map);
            }
        }
    }

    private Map<ElementIdentifier, Integer> buildRowMap(RowMappedTableModel model) {
        Map<ElementIdentifier, Integer> map = new HashMap<>();
        List<ElementView> rows = model.getRows();
        for (int i = 0; i < rows.size(); i++) {
            ElementView row = rows.get(i);
            // Rows without a view or a key are left out of the map, so no composite row can reach
            // them.
            if (row != null && row.getModel() != null) {
                // If two rows share an ElementIdentifier key, the later index overwrites the earlier one.
                map.put(row.getModel(), i);
            }
        }
        return map;
    }

    private int rowInModel(TableModel model, int row) {
        // Returns -1 when the composite row is out of range, the row has no key, the model has no
        // map, or the model lacks the key; callers check the result with isValidRow.
        if ((row < 0) || (row >= this.rows.size())) {
            return -1;
        }
        ElementView r = this.rows.get(row);
        if (r == null || r.getModel() == null) {
            return -1;
        }
        Map<ElementIdentifier, Integer> map = modelRowMaps.get(model);
        return map != null
               ? map.getOrDefault(r.getModel(), -1)
               : -1;
    }

    private boolean isValidRow(TableModel model, int modelRow) {
        // This also catches a mapped index that is no longer below the sub-model's row count.
        return modelRow >= 0 && modelRow < model.getRowCount();
    }

    private TableModelListener createListener(final TableModel source) {
        return event -> {
            // Insert, delete and header events from any sub-model become a full structure change,
            // so only ordinary row updates reach forwardEvent.
            if (isStructural(event)) {
                handleStructureChange();
            } else {
                forwardEvent(source, event);
            }
        };
    }

    private boolean isStructural(final TableModelEvent event) {
        return event.getFirstRow() == TableModelEvent.HEADER_ROW ||
            event.getType() == TableModelEvent.INSERT ||
            event.getType() == TableModelEvent.DELETE;
    }

    private void handleStructureChange() {
        // Offsets and maps are both refreshed before listeners are told, so their queries see the
        // new layout.
        recomputeColumnOffsets();
        rebuildRowMaps();
        fireTableStructureChanged();
    }

    private void forwardEvent(
            final TableModel source,
            final TableModelEvent event) {
        // Column 1 of a sub-model starting at 7 becomes composite column 8; ALL_COLUMNS is kept as
        // it is.
        int compositeColumn = translateColumn(source, event.getColumn());
        // A single row is found by its reach, as a sub-model may order its rows otherwise; a range,
        // or a row that no composite row maps to, refreshes every row.
        int row = event.getFirstRow() == event.getLastRow() ? compositeRowOf(source, event.getFirstRow()) : -1;
        // A first row of 0 and a last row of Integer.MAX_VALUE mark every row as changed.
        fireTableChanged(
            new TableModelEvent(
                this,
                row >= 0 ? row : 0,
                row >= 0 ? row : Integer.MAX_VALUE,
                compositeColumn,
                event.getType()));
    }

    /**
     * Finds the composite row that shows a sub-model's row.
     *
     * @param source the sub-model
     * @param modelRow the row in the sub-model
     * @return the composite row, or -1 when none maps to it
     */
    private int compositeRowOf(final TableModel source, final int modelRow) {
        // A linear scan that looks each composite row up in the source's map; the first match
        // wins.
        for (int row = 0; row < this.rows.size(); row++) {
            if (rowInModel(source, row) == modelRow) {
                return row;
            }
        }
        return -1;
    }

    private int translateColumn(final TableModel source, final int column) {
        return column == TableModelEvent.ALL_COLUMNS ?
               TableModelEvent.ALL_COLUMNS :
               columnOffsetOf(source) + column;
    }

    @Override
    public void dispose() {
        // Sub-models are disposed before this model's own cleanup in super.dispose.
        models.stream()
              .filter(RowMappedTableModel.class::isInstance)
              .map(RowMappedTableModel.class::cast)
              .forEach(RowMappedTableModel::dispose);
        super.dispose();
    }

}
