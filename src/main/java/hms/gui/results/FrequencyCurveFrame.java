/*
 * Shows the frequency curve of a computed analysis in its own frame, as a graph or as a view-only
 * two-column table. The constructor sets only the icon and the graph-or-table choice. populate
 * builds the paired data on the calling thread, then on the event thread lays out the content and
 * keeps the printable that print uses later. Both the close button and close hide the frame,
 * remove it from the dialog manager and dispose of it, on the event thread.
 */
package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.ParameterValue;
import hms.gui.DialogClient;
import hms.gui.ResultsWindow;
import hms.gui.table.BasinTable;
import hms.gui.table.LockableTableModel;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import hec.gfx2d.G2dPanel;
import hec.gfx2d.PairedDataSet;
import hec.heclib.util.HecDouble;
import hec.io.PairedDataContainer;

import java.awt.event.WindowEvent;
import java.awt.print.Printable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The frequency curve of a computed frequency analysis: the peak of its element under each
 * ordinate's storm against the ordinate's annual exceedance probability, as a graph or as a table.
 */
public class FrequencyCurveFrame extends JFrame implements ResultsWindow, DialogClient {

    private final FrequencyAnalysis analysis;
    private final boolean graph;
    /**
     * Set by populate's event-thread task and null until that task has run, so print depends on
     * populate having run first.
     */
    private Printable printable;

    /**
     * @param analysis the analysis
     * @param graph    true for the graph, false for the table
     */
    public FrequencyCurveFrame(FrequencyAnalysis analysis, boolean graph) {
        setIconImage(Icons.getIcon(graph ? "EX_Graph" : "EX_SummaryTable").getImage());
        // The close button is routed through processWindowEvent to close, so the dialog manager is
        // told the frame is gone.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.analysis = analysis;
        this.graph = graph;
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
     * Builds the curve from the analysis's results and shows it, on the event thread.
     */
    public void populate() {
        // The curve is built on the calling thread, and only the Swing work is deferred to the
        // event thread.
        PairedDataContainer curve = analysis.buildPairedData();
        SwingUtilities.invokeLater(() -> {
            setTitle(analysis.getName());
            JComponent content;
            if (graph) {
                G2dPanel plot = new G2dPanel();
                plot.buildComponents(List.of(new PairedDataSet(curve)), null, false, true);
                printable = plot;
                content = plot;
            } else {
                // One row per ordinate: the x ordinate as it stands, then the first y curve (index
                // 0) formatted through ParameterValue.
                Object[][] rows = new Object[curve.numberOrdinates][];
                ParameterValue value = new ParameterValue();
                for (int i = 0; i < curve.numberOrdinates; i++) {
                    value.setValue(new HecDouble(curve.yOrdinates[0][i]));
                    rows[i] = new Object[] {curve.xOrdinates[i], value.toString()};
                }
                // The second heading puts the units on a line of their own below the label, as
                // buildTable does.
                LockableTableModel model = new LockableTableModel(rows,
                        new Object[] {curve.xunits, curve.labels[0] + "\n(" + curve.yunits + ")"});
                model.setEditable(false, 0);
                model.setEditable(false, 1);
                BasinTable table = new BasinTable(model);
                printable = table.getPrintable(JTable.PrintMode.FIT_WIDTH, null, null);
                content = new JScrollPane(table);
            }
            content.setBorder(BorderFactory.createEmptyBorder(11, 12, 11, 11));
            getContentPane().add(content);
            // The graph opens at 640 by 480 and the table at 360 by 300.
            setSize(graph ? 640 : 360, graph ? 480 : 300);
            setVisible(true);
        });
    }

    @Override
    public void close() {
        // Deferred to the event thread, so close can be called from any thread.
        SwingUtilities.invokeLater(() -> {
            setVisible(false);
            Hms.hmsDialogManager().removeDialog(this);
            dispose();
        });
    }

    @Override
    public void print() {
        PrintManager.print(printable, true);
    }

    @Override
    public String getDescription() {
        return analysis.getName();
    }

    @Override
    public String getCategory() {
        return "";
    }

    @Override
    public String getName() {
        return analysis.getName();
    }

    @Override
    public String getProjectName() {
        return analysis.getName();
    }

    @Override
    public ComputeType getProjectType() {
        return ComputeType.FREQUENCY_ANALYSIS;
    }
}
