package hms.gui.basin;

import hec.gfx2d.G2dPanel;
import hec.io.PairedDataContainer;

import hms.model.data.UnitHydrographTable;
import hms.model.data.RatingTable;
import hms.model.data.ParameterValueTable;
import hms.model.data.TableSeriesBase;
import hms.model.data.TimeSeriesSource;
import hms.model.data.grid.DataType;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Plot of one data record: a paired-data curve, a time series or a rating table. The data
 * adapters of this package redraw it when the record changes; the refresher builds the plot.
 */
public class ChartPanel extends ElementPanel {

    /**
     * Parameters whose curves are plotted with the axes switched, the elevation upward: the
     * elevation-storage, elevation-area and elevation-discharge tables.
     */
    static final Set<String> SWITCH_XY_NAMES = Set.of(DataType.ELEVATION_STORAGE_TABLE.getDisplayName(),
            DataType.ELEVATION_AREA_TABLE.getDisplayName(), DataType.STAGE_FLOW_TABLE.getDisplayName());

    /** The plot. */
    final G2dPanel graph = new G2dPanel();

    /** The record plotted. */
    final transient Object dataSource;

    /** The name of the record's parameter, as the plot shows it. */
    final String parameter;

    private final String xUnits;
    private final String yUnits;

    /** Follows the record, so the plot is drawn again when it changes; null for other sources. */
    private transient TableSeriesBase adapter;

    /**
     * @param dataSource the record plotted
     * @param parameter  the record's parameter
     * @param xUnits     the units of the independent values
     * @param yUnits     the units of the dependent values
     */
    public ChartPanel(Object dataSource, String parameter, String xUnits, String yUnits) {
        setLayout(new BorderLayout());
        this.dataSource = dataSource;
        this.parameter = parameter;
        this.xUnits = xUnits;
        this.yUnits = yUnits;
        add(graph, BorderLayout.CENTER);
        // Each kind of record has its own adapter, which hands the record's changes to the plot.
        adapter = switch (dataSource) {
            case UnitHydrographTable series -> new DoubleArrayDataAdapter(this, this, series);
            case ParameterValueTable strings -> new ArrayDataAdapter(this, this, strings);
            case RatingTable table -> new SeriesDataAdapter(this, this, table);
            case TimeSeriesSource pattern -> new SeriesDataAdapter(this, this, pattern);
            default -> null;
        };
        refresh();
    }

    /**
     * @return the units of the independent values
     */
    String xUnits() {
        return xUnits;
    }

    /**
     * @return the units of the dependent values
     */
    String yUnits() {
        return yUnits;
    }

    /**
     * Puts the ordinates of one curve into a paired-data record.
     *
     * @param x   the independent values
     * @param y   the dependent values, one array for each curve
     * @param pdc the record filled
     */
    void fillPairedData(double[] x, double[][] y, PairedDataContainer pdc) {
        pdc.xOrdinates = x;
        pdc.yOrdinates = y;
        pdc.numberOrdinates = x.length;
        pdc.numberCurves = y.length;
    }

    /**
     * @param enabled whether the plot takes input
     */
    void setEnabledState(boolean enabled) {
        graph.setEnabled(enabled);
    }

    /**
     * Draws the record again on the event dispatch thread.
     */
    @Override
    public void refresh() {
        SwingUtilities.invokeLater(new ChartRefresher(this));
    }

    @Override
    public void dispose() {
        disposed = true;
        if (adapter != null) {
            adapter.dispose();
            adapter = null;
        }
    }
}
