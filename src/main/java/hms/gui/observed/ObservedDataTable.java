/*
 * Shows one row per basin element with its flow, stage and SWE gage, and edits each gage column
 * through its own combo-box editor. The constructor builds the model, renderers and editors and
 * fills the editors' gage lists before it creates the four listeners. Those listeners call back
 * into refreshGages and refreshOutlets. A RefreshWorker computes outlets off the event thread and
 * then hands the map to all three editors. The refreshing, refreshPending and refreshCount fields
 * are shared with BusyStateListener and RefreshWorker, which hold back requests during a basin
 * update and drop results from superseded runs.
 */
package hms.gui.observed;

import hms.Hms;
import hms.geo.TerrainSourceAdapter;
import hms.gui.table.BasinTable;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.HeaderCellRenderer;
import hms.model.ModelObserver;
import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinGeoReference;
import hms.model.basin.BasinModel;
import hms.model.basin.network.BasinNodeListenerBase;
import hms.model.data.DataStore;
import hms.model.data.gage.GageManager;
import hms.model.data.gage.GageObserver;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;

import java.awt.Cursor;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

/**
 * Table assigning observed flow, stage and SWE gages to basin elements:
 * one row per element with a combo-box column for each gage type.
 */
class ObservedDataTable extends BasinTable {
    static final Logger LOGGER = Logger.getLogger(ObservedDataTable.class.getName());
    /**
     * These are the gage types the table shows, and ObservedGageListener ignores events for gages
     * of any other type.
     */
    static final Set<GageType> OBSERVED_TYPES = Set.of(
            GageType.FLOW_GAGE, GageType.STAGE_GAGE, GageType.SWE_GAGE);

    private final ObservedTableModel tableModel;
    final ReachNameCellEditor flowEditor;
    final ReachNameCellEditor stageEditor;
    final ReachNameCellEditor sweEditor;
    private final GageObserver gageListener;
    private final BasinModelAdapter busyListener;
    private final BasinNodeListenerBase nodeListener;
    private final TerrainSourceAdapter sourceAdapter;
    final BasinModel model;
    final BasinGeoReference geo;
    /**
     * Holds the id of the latest outlet refresh; it is incremented in refreshOutlets and compared
     * in RefreshWorker.done, both on the event thread.
     */
    int refreshCount;
    /**
     * Volatile so that writes from BusyStateListener, from whichever thread calls it, are seen by
     * refreshOutlets.
     */
    volatile boolean refreshing;
    volatile boolean refreshPending;

    ObservedDataTable(BasinModel basinModel) {
        this.model = basinModel;
        this.tableModel = new ObservedTableModel();
        setModel(tableModel);
        getTableHeader().setDefaultRenderer(new HeaderCellRenderer());

        var columnModel = getColumnModel();
        for (int col = 0; col < columnModel.getColumnCount(); col++) {
            var column = columnModel.getColumn(col);
            var renderer = new BooleanCellRenderer();
            // Columns 0 (element name) and 3 (SWE) get the shaded renderer; columns 1 and 2 do
            // not.
            renderer.setShaded(col == 0 || col == 3);
            column.setCellRenderer(renderer);
        }

        this.geo = basinModel.getGeoReference();

        flowEditor = new ReachNameCellEditor();
        stageEditor = new ReachNameCellEditor();
        sweEditor = new ReachNameCellEditor();
        // Must run after the three editors are created because it fills their gage lists; an
        // earlier call would reach null editors.
        refreshGages();
        columnModel.getColumn(1).setCellEditor(flowEditor);
        columnModel.getColumn(2).setCellEditor(stageEditor);
        columnModel.getColumn(3).setCellEditor(sweEditor);

        // Resize all columns proportionally
        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        setCellSelectionEnabled(true);
        setSortable(false);

        GageManager gages = DataStore.getGageManager();
        gageListener = new ObservedGageListener(this, gages);
        busyListener = new BusyStateListener(this, basinModel);
        nodeListener = new NodeRefreshListener(this, basinModel.getNodeSource());
        sourceAdapter = new ObservedSourceAdapter(this, DataStore.getBasinSource());
    }

    void refreshOutlets() {
        // Any thread may request a refresh, but the work is re-posted to the event thread, so
        // refreshCount and the cursor are changed only there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::refreshOutlets);
            return;
        }
        if (refreshing) {
            // Record that a pending change arrived so we can refresh again
            // when the current run finishes
            refreshPending = true;
            // Any number of requests made during an update collapse into the single refreshOutlets
            // call that updateFinished makes.
            return;
        }
        var frame = Hms.hmsFrame();
        if (frame != null) {
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        // RefreshWorker.done applies its map only while its id still equals refreshCount. If runs
        // 1 and 2 overlap and run 1 ends last, its result is dropped, though it still resets the
        // cursor.
        int callId = ++refreshCount;
        new RefreshWorker(this, frame, callId).execute();
    }

    @Override
    public void changeSelection(int rowIndex, int columnIndex, boolean control, boolean shift) {
        // Ignore selection of non-editable cells
        if (!isCellEditable(rowIndex, columnIndex)) return;
        super.changeSelection(rowIndex, columnIndex, control, shift);
        // Start editing unless extending a multi-row selection
        if (!control && !shift) {
            editCellAt(rowIndex, columnIndex);
            // Open the dropdown immediately — one click to edit
            if (getEditorComponent() instanceof javax.swing.JComboBox<?> cb) {
                // Deferred so that the popup opens after editCellAt has returned and the editor is
                // in place.
                javax.swing.SwingUtilities.invokeLater(cb::showPopup);
            }
        }
    }

    ObservedTableModel getTableModel() {
        return tableModel;
    }

    void setBasins(List<BasinElement> basins) {
        GageManager gages = DataStore.getGageManager();
        // The name sets let each ObservedRow blank a stored gage name that is not currently a gage
        // of that type.
        tableModel.setBasins(basins,
                namesOf(gages, GageType.FLOW_GAGE),
                namesOf(gages, GageType.STAGE_GAGE),
                namesOf(gages, GageType.SWE_GAGE));
    }

    private static Set<String> namesOf(GageManager gages, GageType type) {
        return gages.findGagesOfType(type).stream()
                .map(SeriesRecord::getName)
                .collect(Collectors.toSet());
    }

    void detachListeners() {
        // Detaches the four listeners created in the constructor, each of which holds a reference
        // to this table.
        Optional.ofNullable(gageListener).ifPresent(GageObserver::detach);
        Optional.ofNullable(busyListener).ifPresent(BasinModelAdapter::detach);
        Optional.ofNullable(nodeListener).ifPresent(BasinNodeListenerBase::detach);
        Optional.ofNullable(sourceAdapter).ifPresent(ModelObserver::detach);
    }

    /** Reload all three gage editors' gage lists from the gage manager. */
    final void refreshGages() {
        GageManager gages = DataStore.getGageManager();
        flowEditor.setReaches(gages.findGagesOfType(GageType.FLOW_GAGE));
        stageEditor.setReaches(gages.findGagesOfType(GageType.STAGE_GAGE));
        sweEditor.setReaches(gages.findGagesOfType(GageType.SWE_GAGE));
    }

}
