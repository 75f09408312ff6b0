/*
 * Backs the output control table for one compute specification and writes the user's choices back
 * to the specification's result writer. It builds a row for each supported series of each element,
 * plus extra rows for further output intervals. Rows are built by querying pathFinder, obtained
 * from ResultsManagerFactory.copyManager, while applyChanges and the availability check use
 * catalog. Every row lives in rows, and visibleRows holds the subset passing the current filter.
 * All JTable indexes refer to visibleRows, so edits, inserts and removals must keep both lists in
 * step.
 */
package hms.gui.results.output;

import hms.Messages;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.data.SeriesDescriptor;
import hms.model.sampling.UncertaintyAnalysis;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.ComputeSpecification;
import hms.model.project.ModelPair;
import hms.model.project.OutputControl;
import hms.model.ensemble.EnsembleAnalysis;
import hms.results.cache.ResultsManagerFactory;
import hms.results.cache.TimeSeriesConfig;
import hms.results.cache.TimeSeriesResultsManager;
import hms.util.ControlIntervals;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiPredicate;

import javax.swing.table.AbstractTableModel;

public class OutputControlTableModel extends AbstractTableModel {
    private final BasinModel basin;
    /**
     * The specification's result writer: updated by applyChanges and read when the table is
     * compared against it.
     */
    final transient TimeSeriesResultsManager<?> catalog;
    /**
     * Answers which series are supported and included, and which intervals exist, while rows are
     * built.
     */
    final transient TimeSeriesResultsManager<?> pathFinder;
    final transient ComputeSpecification specification;
    /**
     * Every row in display order, each group followed by its children. visibleRows holds the same
     * objects after filtering.
     */
    final List<OutputControlRow> rows = new ArrayList<>();
    private final List<OutputControlRow> visibleRows = new ArrayList<>();

    private final String[] columnNames = {
            Messages.getString("TS_Output_Controls_Include"),
            Messages.getString("TS_Output_Controls_Element"),
            Messages.getString("TS_Output_Controls_TS"),
            Messages.getString("TS_Output_Controls_Interval")
    };

    public OutputControlTableModel(BasinModel basin,
            ComputeSpecification specification) {
        this.basin = basin;
        this.specification = specification;
        // The array belongs to this instance, so relabeling the first header affects only this
        // table.
        if (specification instanceof UncertaintyAnalysis
                || specification instanceof EnsembleAnalysis) {
            columnNames[0] = Messages.getString("TS_Output_Controls_Include_Analysis_Point");
        }

        catalog = specification.getResultWriter();
        pathFinder = ResultsManagerFactory.copyManager(catalog);

        // loadRows must run after catalog and pathFinder are set, because it and subclass
        // overrides query pathFinder. setFilter then fills visibleRows with every row.
        loadRows();
        setFilter(null, null);
    }

    public boolean allIncluded() {
        return rows.stream().allMatch(OutputControlRow::isIncluded);
    }

    /**
     * Apply a filter to the output control table. Nulls are wildcards.
     *
     * @param elementName elementName to match or null to ignore
     * @param descriptor TS Descriptor to match or null to ignore
     */
    public void setFilter(String elementName, SeriesDescriptor descriptor) {
        visibleRows.clear();
        if (elementName != null || descriptor != null) {
            rows.forEach(row -> filterRow(elementName, descriptor, row));
        } else {
            visibleRows.addAll(rows);
        }
        fireTableDataChanged();
    }

    private void filterRow(String elementName, SeriesDescriptor descriptor, OutputControlRow row) {
        boolean filterIf = true;
        // A row passes when each non-null argument equals the matching field. For example, an
        // element name with a null descriptor keeps every series of that element.
        filterIf = filterIf && (elementName == null || row.element.equals(elementName));
        filterIf = filterIf && (descriptor == null || row.timeSeries.equals(descriptor));

        if (filterIf) {
            visibleRows.add(row);
        }
    }

    protected void loadRows() {
        MetFile metProxy = DataStore.getProject().getMetProxy(specification.getMetName());
        MeteorologicModel met = metProxy.acquireModel();
        ModelPair pair = ModelPair.create(basin, met);

        try {
            List<String> elementNames = TimeSeriesResultsManager.getElementNames(basin);
            List segments = basin.getNetwork().getSegments();

            for (String element : elementNames) {
                Set<SeriesDescriptor> ungroupedResults = new LinkedHashSet<>();
                Set<SeriesDescriptor> groupedResults = new LinkedHashSet<>();
                // Grouped series get a locked TimeSeriesRequiredRow and ungrouped ones get an
                // ordinary group row. Both are followed by their interval children.
                TimeSeriesResultsManager.collectSeriesTypes(ungroupedResults, groupedResults, element, segments, met);
                addSeriesRows(element, ungroupedResults);
                addIntervalRows(element, groupedResults);
            }
        } finally {
            metProxy.release();
            pair.dispose();
        }
    }

    private void addSeriesRows(String element, Set<SeriesDescriptor> ungroupedResults) {
        for (SeriesDescriptor descriptor : ungroupedResults) {
            boolean isSupported = pathFinder.isSupportedType(descriptor.getType());
            boolean isAllowed = pathFinder.isAllowedSeries(descriptor);
            // Series failing either check get no row, so applyChanges never touches them.
            if (isSupported && isAllowed) {
                boolean included = pathFinder.isSeriesIncluded(element, descriptor, -9999, OutputControl.ALL);
                rows.addAll(createRows(element, descriptor, included));
            }
        }
    }

    private void addIntervalRows(String element, Set<SeriesDescriptor> groupedResults) {
        for (SeriesDescriptor descriptor : groupedResults) {
            if (!pathFinder.isSupportedType(descriptor.getType())) {
                continue;
            }

            GroupControlRow parent = new TimeSeriesRequiredRow(element, descriptor, currentInterval());
            rows.addAll(expandRows(parent));
        }
    }

    List<OutputControlRow> createRows(String element, SeriesDescriptor descriptor, boolean included) {
        String interval = currentInterval();
        // When pathFinder reports the series included at the simulation interval, the group is
        // built as minimum, which forces it on and locks it.
        boolean minimum = pathFinder.isIncluded(descriptor.getType(), element, interval);
        GroupControlRow parent = new GroupControlRow(included, element, descriptor, interval, minimum);
        return expandRows(parent);
    }

    private List<OutputControlRow> expandRows(GroupControlRow parent) {
        List<OutputControlRow> expanded = new ArrayList<>();
        expanded.add(parent);
        // Adds one child for each control interval other than the parent's, each copying the
        // parent's include state. Controls holding the parent's interval plus two others give the
        // parent and two children; an empty list gives the parent alone.
        List<String> controls = pathFinder.getControlsFor(parent.element, parent.timeSeries);
        for (String interval : controls) {
            if (!interval.equals(parent.getInterval())) {
                expanded.add(parent.addChild(parent.isIncluded(), interval));
            }
        }
        return expanded;
    }

    private String currentInterval() {
        // This name serves both as each group's interval and as the interval for the minimum
        // check.
        return ControlIntervals.intervalName(specification.getControlSpec().getTimeInterval());
    }

    @Override
    public int getRowCount() {
        return visibleRows.size();
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Boolean for the first column lets JTable draw and edit it as a check box.
        if (columnIndex == 0) {
            return Boolean.class;
        } else {
            return String.class;
        }
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    public void applyChanges() {
        for (TimeSeriesConfig value : this.buildUpdates()) {
            catalog.addEntry(value.getPath(), value);
        }
        // Marks the writer dirty even when nothing was added, because the removals alone change
        // it.
        catalog.setDirty(true);
    }

    /**
     * Each key in the table first has its catalog series removed. Only keys with at least one
     * included interval are written back, so excluding every interval of a series deletes it from
     * the catalog.
     */
    private Set<TimeSeriesConfig> buildUpdates() {
        Set<TimeSeriesConfig> updates = new HashSet<>();
        for (Map.Entry<RowKey, Set<String>> build : this.groupByKey().entrySet()) {
            String element = build.getKey().getElement();
            SeriesDescriptor descriptor = build.getKey().getTimeSeries();
            catalog.removeSeries(element, descriptor);
            if (build.getValue().isEmpty()) {
                continue;
            }
            updates.add(TimeSeriesConfig.builder()
                    .element(element)
                    .timeSeries(descriptor)
                    .intervals(build.getValue())
                    .build());
        }
        return updates;
    }

    /**
     * Collapses the table rows into a set of included intervals for each
     * group of element and descriptor. The set is empty when no interval
     * in the group is included.
     */
    private Map<RowKey, Set<String>> groupByKey() {
        Map<RowKey, Set<String>> grouped = new LinkedHashMap<>();
        for (OutputControlRow row : rows) {
            // The TreeSet is ordered by the ControlIntervals.intervalIndex lookup, not by name.
            // Repeated intervals within a group collapse to one.
            Set<String> intervals = grouped.computeIfAbsent(row.key(),
                    (RowKey key) -> new TreeSet<>(Comparator.comparingInt(ControlIntervals.intervalIndex::get)));
            if (row.isIncluded()) {
                intervals.add(row.getInterval());
            }
        }
        return grouped;
    }

    /**
     * Compares the table against the catalog: true when any element and
     * descriptor group in the table differs from what the given predicate
     * reports as included (included on one side only, or an interval set
     * that doesn't match the catalog's).
     */
    boolean differsFrom(BiPredicate<String, SeriesDescriptor> catalogIncludes) {
        for (Map.Entry<RowKey, Set<String>> entry : groupByKey().entrySet()) {
            String element = entry.getKey().getElement();
            SeriesDescriptor descriptor = entry.getKey().getTimeSeries();
            Set<String> tableIntervals = entry.getValue();
            boolean catalogIncluded = catalogIncludes.test(element, descriptor);
            if (tableIntervals.isEmpty()) {
                if (catalogIncluded) {
                    return true;
                }
            } else {
                if (!catalogIncluded) {
                    return true;
                }
                List<String> catalogControls = catalog.getControlsFor(element, descriptor);
                // The comparison is between sets, so order and repeats in the catalog's list don't
                // matter: table {A,B} equals catalog [B,A,A] but not [A].
                if (!new LinkedHashSet<>(catalogControls).equals(tableIntervals)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Out-of-range indexes return null instead of throwing.
        if (rowIndex < 0 || rowIndex >= visibleRows.size()) {
            return null;
        }

        Object value;
        OutputControlRow row = visibleRows.get(rowIndex);
        switch (columnIndex) {
            case 0 -> value = row.isIncluded();
            case 1 -> value = row.element;
            case 2 -> value = row.timeSeries;
            case 3 -> value = row.getInterval();
            default -> value = null;
        }
        return value;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= visibleRows.size())
            return;

        if (aValue == null)
            return;

        OutputControlRow row = visibleRows.get(rowIndex);
        switch (columnIndex) {
            case 0 -> {
                if (aValue instanceof Boolean included) {
                    row.setIncluded(included);
                    // Refreshes every visible row, because one toggle can change others: including
                    // a child includes its group and makes the group's include cell read-only.
                    fireTableRowsUpdated(0, getRowCount() - 1);
                }
            }
            case 3 -> {
                if (aValue instanceof String interval) {
                    // A ChildControlRow accepts only intervals longer than its group's, and other
                    // rows ignore the edit, so the value may stay unchanged.
                    row.setInterval(interval);
                }
            }
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= visibleRows.size())
            return false;
        OutputControlRow row = visibleRows.get(rowIndex);
        return switch (columnIndex) {
            // The include cell is editable only when the row allows toggling, and the interval
            // cell only on child rows.
            case 0 -> row.isIncludeToggleable();
            case 3 -> row.isIntervalEditable();
            default -> false;
        };
    }

    String getWarningAt(int row) {
        return visibleRows.get(row).getWarning();
    }

    String getDuplicateHint(int row) {
        OutputControlRow controlRow = visibleRows.get(row);
        // Rows with a fixed interval get the duplicate hint; child rows get null.
        if (!controlRow.isIntervalEditable()) {
            return Messages.getString("TS_Output_Controls_Duplicate_Row_Hint");
        }
        return null;
    }

    void setAllRowsIncluded(boolean included) {
        // Acts on visible rows only, so with a filter set only the filtered rows change. The event
        // is skipped for an empty view, where the range would end at -1.
        OutputControlRow.setAllIncluded(visibleRows, included);
        if (!visibleRows.isEmpty()) {
            fireTableRowsUpdated(0, getRowCount() - 1);
        }
    }

    void insertChildRow(int rowIndex, String interval) {
        OutputControlRow parent = visibleRows.get(rowIndex);
        // On a group, the new child copies the group's include state. On a child, the new row
        // becomes a sibling in the same group and copies the clicked child's state.
        ChildControlRow child = parent.createChild(interval);
        // Inserted directly after the clicked row in both lists, so the new row sits under its
        // source in the filtered and the full view.
        visibleRows.add(rowIndex + 1, child);
        rows.add(rows.indexOf(parent) + 1, child);
        fireTableDataChanged();
    }

    boolean isRemovableAt(int rowIndex) {
        return visibleRows.get(rowIndex).isRemovable();
    }

    public boolean hasUnavailableData() {
        MetFile metFile = DataStore.getProject().getMetProxy(specification.getMetName());
        // Each basin the met model names is acquired for the comparison and released afterwards
        // together with the met model.
        List<String> metBasinNames = metFile.acquireModel().getBasinNames();
        List<BasinProxy> basins = new ArrayList<>();
        for (String metBasinName : metBasinNames) {
            BasinProxy basinProxy = DataStore.getProject().getBasinProxy(metBasinName);
            basinProxy.acquire();
            basins.add(basinProxy);
        }

        try {
            return this.differsFrom((element, descriptor) -> catalog.isSeriesIncluded(
                    element, descriptor, -9999, OutputControl.ALL));
        } finally {
            metFile.release();
            basins.forEach(BasinProxy::release);
        }
    }

    public void removeRow(int rowIndex) {
        OutputControlRow controlRow = visibleRows.get(rowIndex);
        // Only child rows are removable. They are detached from their group before they leave both
        // lists.
        if (!controlRow.isRemovable())
            return;

        controlRow.remove();
        visibleRows.remove(controlRow);
        rows.remove(controlRow);
        fireTableDataChanged();
    }
}
