package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.gui.DialogClient;
import hms.gui.ResultsWindow;
import hms.gui.table.BasinTable;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.StatisticType;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.project.ComputeType;
import hms.results.PointResultsView;
import hms.util.PrintManager;

import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The table of the statistics that an ensemble analysis keeps of one kind of series at one of its
 * analysis points: the mean, the mean plus and minus the standard deviation, the maximum and the
 * minimum of the members' series, by time.
 */
public class EnsembleTableFrame extends JFrame implements ResultsWindow, DialogClient {

    private final EnsembleAnalysis analysis;
    private final String pointName;
    private final SeriesDescriptor series;
    private BasinTable table;

    /**
     * @param analysis  the analysis
     * @param pointName the analysis point
     * @param series    the kind of series
     */
    public EnsembleTableFrame(EnsembleAnalysis analysis, String pointName, SeriesDescriptor series) {
        setIconImage(Icons.getIcon("EX_SummaryTable").getImage());
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.analysis = analysis;
        this.pointName = pointName;
        this.series = series;
    }

    /**
     * Closes the frame on the close button.
     */
    @Override
    protected void processWindowEvent(WindowEvent event) {
        if (event.getID() == WindowEvent.WINDOW_CLOSING) {
            close();
        } else {
            super.processWindowEvent(event);
        }
    }

    /**
     * Reads the statistics' records and shows them, on the event thread.
     */
    public void populate() {
        PointResultsView view = new PointResultsView(analysis.findPoint(pointName));
        List<HmsTimeSeries> statistics = new ArrayList<>();
        for (StatisticType statistic : StatisticType.values()) {
            SeriesDescriptor descriptor = SeriesDescriptor.of(series.getType(), series.getLabel());
            descriptor.setStatistic(statistic);
            if (statistic != StatisticType.UNMODIFIED) {
                statistics.addAll(view.loadTimeSeries(descriptor));
            }
        }
        SwingUtilities.invokeLater(() -> {
            setTitle(analysis.getName() + " - " + pointName);
            table = ElementTablePanel.buildTable(statistics, statistics.stream().map(HmsTimeSeries::cPart).toList());
            JScrollPane content = new JScrollPane(table);
            content.setBorder(BorderFactory.createEmptyBorder(11, 12, 11, 11));
            getContentPane().add(content);
            setSize(760, 420);
            setVisible(true);
        });
    }

    @Override
    public void close() {
        SwingUtilities.invokeLater(() -> {
            setVisible(false);
            Hms.hmsDialogManager().removeDialog(this);
            dispose();
        });
    }

    @Override
    public void print() {
        PrintManager.print(table.getPrintable(JTable.PrintMode.FIT_WIDTH, null, null), true);
    }

    @Override
    public String getDescription() {
        return pointName;
    }

    @Override
    public String getCategory() {
        return series.getDisplayString();
    }

    @Override
    public String getName() {
        return pointName;
    }

    @Override
    public String getProjectName() {
        return analysis.getName();
    }

    @Override
    public ComputeType getProjectType() {
        return ComputeType.ENSEMBLE_ANALYSIS;
    }
}
