/*
 * Builds and keeps the Swing summary for one depth-area analysis: a header of run details above a
 * read-only table that lists each result element's drainage area, peak flow and peak time. The
 * constructor attaches a run listener, a program-settings listener and a project listener. These
 * call back into the panel to refresh the execution-time label, to rebuild the layout through
 * tasks queued on the event dispatch thread, or to release the panel and close its window.
 * dispose() detaches them and clears the analysis and window references, so the getters that read
 * projectContext must not run after it. Printing does not paint the live components; it walks the
 * component tree and redraws labels and the table as plain strings and lines, with
 * paintTableHeader filling columnEdges before paintTableRows reads it.
 */
package hms.gui.results;

import hec.heclib.util.HecDouble;

import hms.Hms;
import hms.Messages;
import hms.ParameterValue;
import hms.gui.ResultsWindow;
import hms.gui.TitledView;
import hms.gui.table.BasinTable;
import hms.gui.table.LockableTableModel;
import hms.gui.table.HeaderCellRenderer;
import hms.gui.table.TableOwner;
import hms.gui.table.ValueCellRenderer;
import hms.gui.widgets.DynamicLabel;
import hms.gui.widgets.SpacedGridLayout;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.results.ElementStatistics;
import hms.results.ResultData;
import hms.results.SinkData;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p/>
 * DepthAreaSummaryPanel provides GUI results output for the depth-area analysis summary.
 */
public class DepthAreaSummaryPanel
        extends JPanel
        implements TitledView, TableOwner, Printable {
    /**
     * Owned by this panel. dispose() clears this and projectContext, and the listeners are
     * detached there.
     */
    private ResultsWindow resultsWindow;
    /**
     * Source of the element names, basin, meteorology, time window and last-executed time; it is
     * null after dispose().
     */
    private DepthAreaAnalysis projectContext;
    /**
     * Each listener is kept in a field so dispose() can detach it once and then null it, which
     * makes repeated dispose() calls harmless.
     */
    private SummaryRunListener runListener;
    private SummaryDataListener dataListener;
    private SummaryProjectListener projectListener;

    protected JPanel headerPanel;
    protected JPanel tablePanel;
    /**
     * Stays null when the result store lists no elements for the analysis; buildTablePanel() and
     * print() both read it.
     */
    protected BasinTable table;
    /**
     * Right x edge of each printed column. paintTableHeader() fills it, and paintTableRows() reads
     * it, so the header must be painted first.
     */
    protected int[] columnEdges;

    /**
     * Constructs a summary panel for a depth-area analysis.
     *
     * @param resultsWindow     Results window.
     * @param projectContext The depth-area analysis.
     */
    public DepthAreaSummaryPanel(final ResultsWindow resultsWindow, final DepthAreaAnalysis
            projectContext) {
        // Both fields are set before the listeners are built and before buildLayout(), because
        // buildLayout() reads projectContext through the header getters and through loadTable().
        this.resultsWindow = resultsWindow;
        this.projectContext = projectContext;
        // All three listeners keep this panel and call back into it. They stay attached until
        // dispose() detaches them.
        runListener =
                new SummaryRunListener(this, this.projectContext, this);
        // Observes Hms.hmsEngine() as the project manager; a change of the active project closes
        // this panel's window.
        projectListener = new SummaryProjectListener(this,
                Hms.hmsEngine(), this);
        // Observes the program settings; an index change there queues a full layout rebuild.
        dataListener = new SummaryDataListener(this,
                DataStore.getProgramSettings(), this);
        // PanelRebuildTask and PanelRefreshTask call buildLayout() again after removeAll(), so it
        // must build everything from scratch.
        buildLayout();
    }

    /**
     * Returns the DepthAreaAnalysis name associated with this panel.
     *
     * @return the DepthAreaAnalysis name
     */
    public String getProjectName() {
        return projectContext.getName();
    }

    /**
     * Builds the DepthAreaAnalysis summary display.
     */
    protected void buildLayout() {
        // The header is always shown. The table panel is null when there are no result elements.
        headerPanel = buildSummaryPanel();
        // The 10-pixel bottom gap separates the header from the table below it.
        headerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        tablePanel = buildTablePanel();

        setLayout(new BorderLayout());
        add(headerPanel, BorderLayout.NORTH);
        // With no elements, only the header appears in the panel.
        if (tablePanel != null) {
            add(tablePanel, BorderLayout.CENTER);
        }

        setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
    }

    /**
     * Constructs the header panel with project, analysis and run details.
     */
    protected JPanel buildSummaryPanel() {
        // Captions align TRAILING and values align LEADING, so each caption sits against its value
        // across the 2-pixel strut.
        JLabel projectTitle = new JLabel(Messages.get("DepthAreaSum_Project"), SwingConstants
                .TRAILING);
        // Shows the open project's name; the analysis name follows its own caption.
        JLabel projectNameLabel = new JLabel(
                DataStore.getProjectType().name(), SwingConstants.LEADING);
        JLabel analysisTitle = new JLabel(Messages.get("DepthAreaSum_Analysis"),
                SwingConstants.TRAILING);
        JLabel analysisName = new JLabel(projectContext.getName(),
                SwingConstants.LEADING);

        // Grid-bag layout used for spacing.
        JPanel titleRow = new JPanel();
        // All seven components share one default constraints object with relative grid positions,
        // so GridBagLayout places each one to the right of the last in a single row.
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        titleRow.setLayout(layout);

        titleRow.add(projectTitle, constraints);
        titleRow.add(Box.createHorizontalStrut(2), constraints);
        titleRow.add(projectNameLabel, constraints);
        // Struts are 2 pixels between a caption and its value and 16 pixels between the project
        // pair and the analysis pair.
        titleRow.add(Box.createHorizontalStrut(16), constraints);
        titleRow.add(analysisTitle, constraints);
        titleRow.add(Box.createHorizontalStrut(2), constraints);
        titleRow.add(analysisName, constraints);

        JPanel outerPanel = new JPanel();
        outerPanel.setLayout(new GridBagLayout());

        GridBagConstraints outerConstraints = new GridBagConstraints();

        // The outer panel stacks the title row in grid row 0, a 12-pixel vertical strut in row 1
        // and the details grid in row 2.
        outerConstraints.gridx = 0;
        outerConstraints.gridy = 0;
        outerPanel.add(titleRow, outerConstraints);

        JPanel detailsPanel = new JPanel(new GridBagLayout());

        GridBagConstraints detailConstraints = new GridBagConstraints();

        // The details use a five-column grid: caption, value, a 24-pixel gap, caption, value. Row
        // 0 holds start and basin, row 1 holds end and meteorology, and row 2 holds the execution
        // time. One constraints object is reused; GridBagLayout copies it on each add, so later
        // changes to gridx and gridy do not move earlier components.
        detailConstraints.gridx = 0;
        detailConstraints.gridy = 0;
        detailConstraints.anchor = GridBagConstraints.WEST;
        JLabel startRunLabel = new JLabel(Messages.get("ElementSum_StartRun"));

        startRunLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        detailsPanel.add(startRunLabel, detailConstraints);

        detailConstraints.gridx = 1;
        // The start time is supplied by a lambda that goes through getStartTime() to the analysis
        // time window, so it reads projectContext.
        JLabel startRunValue = new DynamicLabel(() ->
            DateTimes.formatDateAndLocalHourMinute(getStartTime())
        );
        startRunValue.setHorizontalTextPosition(SwingConstants.LEFT);
        detailsPanel.add(startRunValue, detailConstraints);

        detailConstraints.gridx = 2;
        detailsPanel.add(Box.createHorizontalStrut(24), detailConstraints);
        detailConstraints.gridx = 3;
        JLabel basinLabel = new JLabel(Messages.get("ElementSum_Basin"));

        basinLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        detailsPanel.add(basinLabel, detailConstraints);

        detailConstraints.gridx = 4;
        // The basin and meteorology names are fixed text set at build time; new values appear only
        // after a rebuild.
        JLabel basinValue = new JLabel(getBasin());

        basinValue.setHorizontalTextPosition(SwingConstants.LEFT);
        detailsPanel.add(basinValue, detailConstraints);

        detailConstraints.gridx = 0;
        detailConstraints.gridy = 1;
        JLabel endRunLabel = new JLabel(Messages.get("ElementSum_EndRun"));

        endRunLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        detailsPanel.add(endRunLabel, detailConstraints);

        detailConstraints.gridx = 1;
        JLabel endRunValue = new DynamicLabel(() ->
            DateTimes.formatDateAndLocalHourMinute(getEndTime())
        );
        endRunValue.setHorizontalTextPosition(SwingConstants.LEFT);
        detailsPanel.add(endRunValue, detailConstraints);

        detailConstraints.gridx = 2;
        detailsPanel.add(Box.createHorizontalStrut(24), detailConstraints);
        detailConstraints.gridx = 3;
        JLabel metLabel = new JLabel(Messages.get("ElementSum_Met"));

        metLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        detailsPanel.add(metLabel, detailConstraints);

        detailConstraints.gridx = 4;
        JLabel metValue = new JLabel(getMet());

        metValue.setHorizontalTextPosition(SwingConstants.LEFT);
        detailsPanel.add(metValue, detailConstraints);

        detailConstraints.gridx = 0;
        detailConstraints.gridy = 2;
        detailsPanel.add(new JLabel(Messages.get("ElementSum_ExecutionTime")), detailConstraints);

        detailConstraints.gridx = 1;
        // The name "last_execute" must match the one ExecutionTimeUpdateTask passes to
        // findNamedLabel(), or the update cannot find this label.
        JLabel executionTimeValue = new DynamicLabel(this::getExecutionTime);

        executionTimeValue.setName("last_execute");
        detailsPanel.add(executionTimeValue, detailConstraints);

        outerConstraints.gridy = 1;
        outerPanel.add(Box.createVerticalStrut(12), outerConstraints);
        outerConstraints.gridy = 2;
        outerPanel.add(detailsPanel, outerConstraints);

        return outerPanel;
    }

    /**
     * Builds the DepthAreaAnalysis summary table.
     */
    protected JPanel buildTablePanel() {
        // Load the summary table.
        JPanel panel = null;

        // loadTable() builds the table as a side effect. The scroll panel is created only when it
        // reports at least one element.
        if (loadTable() > 0 && table != null) {
            panel = new JPanel(new GridBagLayout());

            GridBagConstraints constraints = new GridBagConstraints();

            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.anchor = GridBagConstraints.WEST;

            // Build a "spaced" panel to hold the table.
            JScrollPane pane = new JScrollPane(table);

            pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

            // The scroll pane is added with a Rectangle at the origin sized 8 by 4, the same size
            // as the Dimension given to the layout.
            panel.setLayout(new SpacedGridLayout(new Dimension(8, 4), 0, 0));
            panel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
            panel.add(pane, new Rectangle(0, 0, 8, 4));
        }

        // Width limits in pixels: name 65 to 200 with 100 preferred; area and peak 75 to 200 with
        // 100 preferred; time 100 to 250 with 135 preferred. Because loadTable() turns auto-resize
        // off, the preferred widths set the layout. Indexes 0 to 3 must follow the header order in
        // loadTable().
        if (table != null) {
            TableColumnModel columnModel = table.getColumnModel();
            TableColumn nameColumn = columnModel.getColumn(0);

            nameColumn.setMinWidth(65);
            nameColumn.setPreferredWidth(100);
            nameColumn.setMaxWidth(200);
            TableColumn areaColumn = columnModel.getColumn(1);

            areaColumn.setMinWidth(75);
            areaColumn.setPreferredWidth(100);
            areaColumn.setMaxWidth(200);
            TableColumn peakColumn = columnModel.getColumn(2);

            peakColumn.setMinWidth(75);
            peakColumn.setPreferredWidth(100);
            peakColumn.setMaxWidth(200);
            TableColumn timeColumn = columnModel.getColumn(3);

            timeColumn.setMinWidth(100);
            timeColumn.setPreferredWidth(135);
            timeColumn.setMaxWidth(250);
        }
        return panel;
    }

    /**
     * Loads the summary table with area, peak flow and peak time for each element.
     *
     * @return The number of elements.
     */
    protected int loadTable() {
        // Retrieve a unit system.
        List names =
                DataStore.getResultStore().listElements(projectContext.getName());
        // Only the first element's result data decides the units. With an empty list, data stays
        // null and the SI captions are used, and the rows array has zero length.
        ResultData data = names.isEmpty() ? null : DataStore.getResultStore().getResultData(
                projectContext.getName(), (String) names.get(0),
                (String) names.get(0), true);
        String flow;
        String area;

        if (data != null) {
            // Unit system 1 selects the US flow and area captions; any other value selects SI.
            if (data.getUnitSystem() == 1) {
                flow = "(" + Messages.get("DepthAreaSum_Flow_US") + ")";
                area = "(" + Messages.get("DepthAreaSum_AreaUnitsUS") + ")";
            } else {
                flow = "(" + Messages.get("DepthAreaSum_Flow_SI") + ")";
                area = "(" + Messages.get("DepthAreaSum_AreaUnitsSI") + ")";
            }
            // The reference is dropped here because only the unit system was needed from it.
            data = null;
        } else {
            flow = "(" + Messages.get("DepthAreaSum_Flow_SI") + ")";
            area = "(" + Messages.get("DepthAreaSum_AreaUnitsSI") + ")";
        }

        // The area and peak headers contain a newline, so each has a second line holding its
        // units. When printing, paintTableHeader() splits header text on line breaks.
        String[] headers = new String[4];

        headers[0] = Messages.get("DepthAreaSum_Point");
        headers[1] = Messages.get("DepthAreaSum_Area") + "\n" + area;
        headers[2] = Messages.get("DepthAreaSum_Peak") + "\n" + flow;
        headers[3] = Messages.get("DepthAreaSum_Time");

        // Next, load the summary values.
        Object[][] rows = new Object[names.size()][4];
        // One ParameterValue is reused for every cell. Each setValue() is followed at once by
        // toString(), so only the string is stored in the row.
        ParameterValue value = new ParameterValue();
        // The drainage areas are read from the analysis's basin model; the results hold none.
        BasinModel basinModel = projectContext.getBasinModel();

        // Result data is fetched again for every element, including the first one that was already
        // read for the units.
        for (int i = 0; i < names.size(); i++) {
            ElementStatistics statistics = DataStore.getResultStore().getResultData(
                    projectContext.getName(), (String) names.get(i),
                    (String) names.get(i), true).getStatistics();

            // Column order is name, drainage area, peak flow, peak time. It must match the headers
            // and the per-column setup below.
            rows[i][0] = names.get(i);
            value.setValue(basinModel.findBasinElement((String) names.get(i)).getDrainageArea());
            rows[i][1] = value.toString();
            value.setValue(getPeakFlow(statistics));
            rows[i][2] = value.toString();
            rows[i][3] = DateTimes.formatDateAndLocalHourMinute(getPeakTime(statistics));
        }

        // The table is built only for a non-empty list; otherwise the table field is left
        // unchanged.
        if (names.size() > 0) {
            // All four columns are locked against editing, so the table is display-only.
            LockableTableModel model = new LockableTableModel(rows, headers);
            model.setColumnEditable(false, 0);
            model.setColumnEditable(false, 1);
            model.setColumnEditable(false, 2);
            model.setColumnEditable(false, 3);
            table = new BasinTable(model, new int[]{3});
            // Registers this panel as the table's owner, through the TableOwner interface.
            table.setListener(this);

            // Now set the table renderers and alignment.
            TableColumnModel columnModel = table.getColumnModel();
            TableColumn nameColumn = columnModel.getColumn(0);
            ValueCellRenderer nameRenderer = new ValueCellRenderer();

            nameRenderer.setHorizontalAlignment(SwingConstants.LEADING);
            nameColumn.setCellRenderer(nameRenderer);
            nameColumn.setHeaderRenderer(new HeaderCellRenderer());

            TableColumn areaColumn = columnModel.getColumn(1);
            ValueCellRenderer areaRenderer = new ValueCellRenderer();

            areaRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            areaColumn.setCellRenderer(areaRenderer);
            areaColumn.setHeaderRenderer(new HeaderCellRenderer());

            TableColumn peakColumn = columnModel.getColumn(2);
            ValueCellRenderer peakRenderer = new ValueCellRenderer();

            peakRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            peakColumn.setCellRenderer(peakRenderer);
            peakColumn.setHeaderRenderer(new HeaderCellRenderer());

            TableColumn timeColumn = columnModel.getColumn(3);
            ValueCellRenderer timeRenderer = new ValueCellRenderer();

            timeRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            timeColumn.setCellRenderer(timeRenderer);
            timeColumn.setHeaderRenderer(new HeaderCellRenderer());
            // Auto-resize off keeps the widths set in buildTablePanel(); the scroll pane then
            // shows a horizontal bar when the columns are wider than the view.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            table.setFont(getFont());
            // Cell selection is allowed, limited to one contiguous interval.
            table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            table.setCellSelectionEnabled(true);
            table.setSelectable(true);
        }

        // The count is returned even when it is zero; buildTablePanel() tests it with greater than
        // zero.
        return names.size();
    }

    /**
     * Sink elements report their peak as maximumInflow. For any other statistics type the cast
     * throws ClassCastException, and the general maximum is used instead.
     */
    private HecDouble getPeakFlow(ElementStatistics statistics) {
        try {
            return ((SinkData) statistics).maximumInflow;
        } catch (ClassCastException e) {
            return statistics.maximum;
        }
    }

    /**
     * Uses the same cast test as getPeakFlow(), so a row's peak time always belongs to the peak
     * flow shown beside it.
     */
    private LocalDateTime getPeakTime(ElementStatistics statistics) {
        try {
            return ((SinkData) statistics).maximumInflowTime;
        } catch (ClassCastException e) {
            return statistics.maximumTime;
        }
    }

    /**
     * Releases the panel and closes its results window.
     */
    public void closeWindow() {
        // The window is captured before dispose() sets resultsWindow to null.
        ResultsWindow window = resultsWindow;

        // dispose() runs first, so the listeners are detached before the window begins closing.
        dispose();

        try {
            // When the owner is DepthAreaSummaryFrame, close() only queues a FrameDisposeTask on
            // the event dispatch thread, so the frame goes away after this call returns.
            window.close();
            window = null;
        } catch (NullPointerException npe) {
            // The window was already released.
        }
    }

    /**
     * Detaches listeners and clears references.
     */
    @Override
    public void dispose() {
        // Each listener's detach() also clears its own panel reference. A late event then raises
        // NullPointerException inside the listener, which catches and logs it.
        setVisible(false);

        if (runListener != null) {
            runListener.detach();
            runListener = null;
        }

        if (dataListener != null) {
            dataListener.detach();
            dataListener = null;
        }

        if (projectListener != null) {
            projectListener.detach();
            projectListener = null;
        }

        // After this, getProjectName(), getExecutionTime() and the header getters would throw
        // NullPointerException.
        projectContext = null;
        resultsWindow = null;
    }

    /**
     * Returns the Frame title.
     *
     * @return title.
     */
    @Override
    public String getTitle() {
        // The frame title is the analysis name, capitalized by StringUtil.
        return StringUtil.capitalize(getProjectName());
    }

    /**
     * Prints the summary, scaled to fit the page.
     */
    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
            throws PrinterException {
        // The summary always prints as one page; any page index above 0 returns NO_SUCH_PAGE,
        // which ends the print job.
        if (pageIndex > 0) {
            return Printable.NO_SUCH_PAGE;
        }

        Graphics2D g2 = (Graphics2D) graphics;
        Color oldColor = g2.getColor();
        Font oldFont = g2.getFont();
        // The table font is saved here and restored at the end, so print() needs a non-null table.
        Font oldTableFont = table.getFont();
        double xScale = 1, yScale = 1;
        double pageWidth;
        double pageImageableWidth;
        double pageHeight;
        double pageImageableHeight;

        // Calculate the scale in X
        pageWidth = getWidth();

        // Scaling only shrinks the output, never enlarges it. For example, a panel 800 wide on a
        // page with 468 imageable points gives xScale 0.585, while a panel narrower than the page
        // keeps 1. X and Y are scaled separately, so the aspect ratio can change.
        if (pageWidth > (pageImageableWidth = pageFormat.getImageableWidth())) {
            xScale = pageImageableWidth / pageWidth;
        }

        // Calculate the scale in Y
        pageHeight = getHeight();

        if (pageHeight > (pageImageableHeight = pageFormat.getImageableHeight())) {
            yScale = pageImageableHeight / pageHeight;
        }

        // The translation to the imageable origin comes before the scale, so the page margins are
        // not scaled.
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        g2.scale(xScale, yScale);
        g2.setColor(Color.black);
        // Labels print in 10-point SansSerif; paintTableRows() draws the table cells 2 points
        // smaller than this.
        g2.setFont(new Font("SansSerif", Font.PLAIN, 10));
        // The walk starts at the root pane, so getRootPane() must be non-null; the panel has to
        // sit inside a window or internal frame when printed.
        paintComponents(getRootPane().getComponents(), graphics, pageFormat);
        // The caller's color and font are restored, including any font that paintTableRows()
        // changed.
        g2.setColor(oldColor);
        g2.setFont(oldFont);
        table.setFont(oldTableFont);
        return Printable.PAGE_EXISTS;
    }

    /**
     * Cruises through the panel component tree, painting each component
     * in turn.
     */
    public void paintComponents(Component[] components, Graphics g, PageFormat pageFormat) {
        // A null array ends this branch of the recursion.
        if (components == null) {
            return;
        }

        for (int i = 0; i < components.length; i++) {
            Component component = components[i];

            // Root panes, layered panes and scroll-pane viewports are only walked through. JPanels
            // add an offset, and labels, selected radio buttons and tables are drawn.
            if (component instanceof JRootPane) {
                paintComponents(((JRootPane) component).getComponents(), g, pageFormat);
            } else if (component instanceof JLayeredPane) {
                paintComponents(((JLayeredPane) component).getComponents(), g, pageFormat);
            } else if (component instanceof JScrollPane) {
                paintComponents(((JScrollPane) component).getViewport().getComponents(), g,
                        pageFormat);
            } else if (component instanceof JPanel) {
                JPanel panel = (JPanel) component;
                // Imageable X is in points, 1/72 inch, so this gives inches minus one, truncated.
                // For example, an imageable X of 72 gives 0.
                int newX = (int) (pageFormat.getImageableX() / 72.0 - 1);
                int newY = panel.getY();
                Border border = panel.getBorder();

                // A bordered panel draws its border across the full imageable width, and its
                // children are shifted 8 pixels right and 8 pixels down.
                if (border != null) {
                    border.paintBorder(panel, g, newX, newY, (int) pageFormat.getImageableWidth(),
                            panel.getHeight());
                    newX += 8;
                    newY += 8;
                }

                // The translation is undone after the children, so sibling components keep their
                // own coordinates.
                g.translate(newX, newY);
                paintComponents(panel.getComponents(), g, pageFormat);
                g.translate(-newX, -newY);
            } else if (component instanceof JLabel) {
                JLabel label = ((JLabel) component);
                String text = label.getText();
                int x = label.getX();

                // A label is shifted 8 pixels right unless its colon is the second-to-last
                // character. For example, "Start: " has its colon at index 5, which equals its
                // length 7 minus 2, so it is not shifted. The label's top y is used as the text
                // baseline.
                if (text.indexOf(':') != text.length() - 2) {
                    x += 8;
                }

                g.drawString(text, x, label.getY());
            } else if (component instanceof JRadioButton) {
                JRadioButton button = ((JRadioButton) component);

                // Only the selected radio button's text is printed, 4 pixels right of its x and a
                // quarter of its height below its y.
                if (button.isSelected()) {
                    String text = button.getText();
                    int x = (int) button.getBounds().getX();

                    // Draw radio button character.
                    x += 4;
                    g.drawString(text, x, (int) button.getBounds().getY() + button.getHeight() / 4);
                }
            } else if (component instanceof JTable) {
                // The header must be painted before the rows, because it fills columnEdges.
                paintTableHeader(g, pageFormat);

                paintTableRows(g, pageFormat);
            }
        }
    }

    //paint the table rows using hardcoded lines and strings
    private void paintTableRows(Graphics g, PageFormat pageFormat) {
        Graphics2D g2 = (Graphics2D) g;
        // Rows start at the viewport's y and are drawn directly, without the translation
        // paintTableHeader() uses.
        int y = table.getParent().getY();
        // A row is 2 pixels taller than the on-screen row; for example, a row height of 16 gives
        // 18.
        int rowHeight = table.getRowHeight() + 2;
        int rightFrameEdge = (int) pageFormat.getImageableWidth();
        Font normalFont = g.getFont();
        int normalSize = normalFont.getSize();

        // This smaller font stays on the Graphics until print() restores its saved font.
        g.setFont(new Font(normalFont.getName(), normalFont.getStyle(), normalSize - 2));

        LockableTableModel model = (LockableTableModel) table.getModel();
        int rowCount = table.getRowCount();
        int columnCount = table.getColumnCount();

        // In each row, every column draws its left line and then its text, 4 pixels in and 4
        // pixels above the row bottom; x then jumps to that column's edge.
        for (int row = 0; row < rowCount; row++) {
            int x = 0;

            for (int col = 0; col < columnCount; col++) {
                g2.drawLine(x, y, x, y + rowHeight);
                g2.drawString(model.getValueAt(row, col).toString(), x + 4, y + rowHeight - 4);
                x = columnEdges[col];
            }

            // Vertical line past the last column edge
            g2.drawLine(rightFrameEdge, y, rightFrameEdge, y + rowHeight);
            y += rowHeight;
            g2.drawLine(0, y, rightFrameEdge, y);
        }
    }

    /*
     * Draw the table column header name and divider bars using hardcoded lines and strings.
     */
    private int paintTableHeader(Graphics g, PageFormat pageFormat) {
        Graphics2D g2 = (Graphics2D) g;
        double pageImageableWidth = pageFormat.getImageableWidth();
        int columns = table.getColumnCount();

        columnEdges = new int[columns];

        int EXTRA_SPACES = 4;
        // equalize unused space
        int equalWidth = ((int) pageImageableWidth - EXTRA_SPACES * columns - table.getWidth())
                / columns;
        // Set x to leave left margin
        int xOffset = table.getX();
        int x = xOffset;

        //Use columnEdges array to store the spaces between the columns plus the normal column widths
        //also leave space for right margin
        for (int i = 0; i < columns; i++) {
            // Continuing the example with widths 100, 100, 100, 135 and xOffset 0, the edges come
            // out as 104, 212, 320 and 463, with a 4-pixel gap after each.
            int colWidth = table.getColumnModel().getColumn(i).getWidth() + equalWidth;

            columnEdges[i] = colWidth + x;
            x += colWidth + EXTRA_SPACES;
        }

        int y = table.getY();

        // Determine number of lines in a table header cell
        int tableHeight = table.getTableHeader().getHeight();
        // The header height is divided as a real number and rounded, with at least one row.
        int rows = Math.max(1, (int) ((double) tableHeight / table.getRowHeight() + 0.5));

        // The header is drawn at the viewport's position; the matching translate at the end undoes
        // this shift.
        g2.translate(0, table.getParent().getY());

        int nextY = tableHeight + EXTRA_SPACES;

        // The header box spans the full imageable width and is the header height plus 4 pixels
        // tall.
        g2.drawRect(xOffset, y, (int) pageImageableWidth, nextY);

        // First column X to draw on
        x = xOffset + EXTRA_SPACES;

        // First line to print string on
        y += tableHeight / rows;

        Vector vector = new Vector();
        TableColumnModel tcm = table.getColumnModel();

        for (int i = 0; i < tcm.getColumnCount(); i++) {
            String s = tcm.getColumn(i).getHeaderValue().toString();
            BufferedReader brs = new BufferedReader(new StringReader(s));

            vector.clear();

            try {
                // readLine() splits the header at its line breaks, so "Area" and its units print
                // on successive lines, one row height apart.
                while ((s = brs.readLine()) != null) {
                    vector.addElement(s);
                }
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }

            int lineY = y;

            for (int l = 0; l < vector.size(); l++) {
                g2.drawString((String) vector.get(l), x, lineY);
                lineY += table.getRowHeight();
            }

            // Text for the next column starts 4 pixels past the previous column's edge.
            x = columnEdges[i] + EXTRA_SPACES;
        }

        // Dividers are drawn for all columns but the last; the box edge closes the right side.
        for (int j = 0; j < columns - 1; j++) {
            g2.drawLine(columnEdges[j], y - tableHeight / rows, columnEdges[j],
                    y - tableHeight / rows + tableHeight + EXTRA_SPACES);
        }

        g2.translate(0, -table.getParent().getY());

        // print() ignores this return value, which is the header height plus 4.
        return tableHeight + EXTRA_SPACES;
    }

    //** Utilities

    /**
     * Schedules the panel for a rebuild of the variable layout.
     * The rebuild is deferred to the event dispatch thread
     * to avoid conflicts.
     */
    protected void scheduleRebuild() {
        // PanelRebuildTask and PanelRefreshTask run the same steps: removeAll(), buildLayout(),
        // then validate and repaint. The settings listener uses this method, and a true run status
        // uses scheduleRefresh().
        SwingUtilities.invokeLater(new PanelRebuildTask(this));
    }

    /**
     * Schedules the panel for a refresh of the variable layout.
     * The rebuild is deferred to the event dispatch thread
     * to avoid conflicts.
     */
    protected void scheduleRefresh() {
        SwingUtilities.invokeLater(new PanelRefreshTask(this));
    }

    /**
     * Returns a display string for ComputeRun execution time.
     *
     * @return The text string representing the ComputeRun execution time.
     */
    protected String getExecutionTime() {
        // The expired message stays unless the result store holds results under the analysis name;
        // in that case the analysis's last-executed time is shown with its zone.
        String text = Messages.get("DepthAreaSum_ExecutionExpired");

        if (DataStore.getResultStore().hasResults(projectContext.getName())) {
            String comment = "";
            text = DateTimes.formatZonedDateAndTime(projectContext.getLastExecuted());
        }

        return text;
    }

    /**
     * Updates the time label for the last execution.
     */
    protected void updateExecutionTime() {
        // The text is computed on the caller's thread, but the label is changed later on the event
        // dispatch thread, where the task looks it up by name in this panel.
        String text = getExecutionTime();

        SwingUtilities.invokeLater(new ExecutionTimeUpdateTask(this, this, text));
    }

    /**
     * Returns the basin name.
     *
     * @return The basin name.
     */
    private String getBasin() {
        return projectContext.getBasinName();
    }

    /**
     * Returns the meteorology name.
     *
     * @return The meteorology name.
     */
    private String getMet() {
        return projectContext.getMetName();
    }

    /**
     * Returns the start time for this run.
     *
     * @return the start time
     */
    private LocalDateTime getStartTime() {
        // The start and end times come from the analysis time window each time they are read, so
        // they follow any change to it.
        return projectContext.getTimeWindow().getStart();
    }

    /**
     * Returns the end time for this run.
     *
     * @return the end time
     */
    private LocalDateTime getEndTime() {
        return projectContext.getTimeWindow().getEnd();
    }

    /**
     * Recursively searches a panel to find a named label.
     *
     * @param panel Panel to search.
     * @param name  Desired name.
     * @return The identified label.
     */
    protected JLabel findNamedLabel(final JPanel panel, final String name) {
        // The search is depth-first in component order. Nested panels are searched as they are
        // met, and the first match wins. Any other child whose name matches is cast to JLabel. The
        // result is null when nothing matches.
        JLabel label = null;
        int componentCount = panel.getComponentCount();

        for (int index = 0; index < componentCount; index++) {
            JComponent component = (JComponent) panel.getComponent(index);

            if (component instanceof JPanel) {
                JLabel nested = findNamedLabel((JPanel) component, name);

                if (nested != null) {
                    return nested;
                }
            } else if (component.getName() != null) {
                if (component.getName().compareTo(name) == 0) {
                    return (JLabel) component;
                }
            }
        }

        return label;
    }
}
