/*
 * Swing panel that shows one optimization trial: a summary block (project, trial, start and end
 * times, basin and met model names, last execution state) read from the trial's results file,
 * above a read-only table of parameters with their initial and optimal values. The constructor
 * registers settings, engine and trial listeners whose events reach the on* and refresh* methods,
 * which queue Runnable updaters on the event thread; the updaters locate labels by the names set
 * in createSummaryPanel through findLabelByName. The panel also prints itself onto one page,
 * drawing labels, borders and the table by hand.
 */
package hms.gui.results;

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
import hms.model.data.DataStore;
import hms.model.optimization.OptimizationAnalysis;
import hms.results.FrequencyParameters;
import hms.results.OptimizationResultsFile;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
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
 * Optimization JPanel to view results.
 */
public class ResultsPanel extends JPanel implements TitledView, TableOwner, Printable {

	//Model objects
	protected hms.gui.ResultsWindow owner;

	/**
	 * Trial whose name keys the lookup of the results file in every refresh; dispose sets it to
	 * null.
	 */
	protected OptimizationAnalysis trialModel;
	protected JPanel summaryPanel;
    protected JPanel tablePanel;

    /**
     * Built once by createTablePanel; later updates change its model's rows and cells in place
     * rather than replacing it.
     */
    protected BasinTable table;

	/**
	 * For printing purposes
	 */
	protected int[] columnEdges;

	/**
	 * The three listeners are detached and cleared by dispose; the null checks there keep a second
	 * dispose from detaching twice.
	 */
	private TrialListener trialListener;
	private ResultsPanelSettingsListener settingsListener;
	private ResultsPanelProjectListener projectListener;

	/**
	 * Listeners are attached before buildLayout, so an event may queue an updater before the
	 * labels exist; the updaters run later on the event thread.
	 */
	public ResultsPanel(hms.gui.ResultsWindow owner, OptimizationAnalysis trialModel) {
		super();

		this.owner = owner;
		this.trialModel = trialModel;

		settingsListener = new ResultsPanelSettingsListener(this, DataStore.getSettings(), this);
		projectListener = new ResultsPanelProjectListener(this, Hms.hmsEngine(), this);
		trialListener = new TrialListener(this, this.trialModel, this);

		buildLayout();
	}

	/**
	 * Summary sits in grid row 0 and stretches only horizontally; the table panel in row 1 takes
	 * all extra width and height because it alone has weighty 1.
	 */
	public void buildLayout() {
		summaryPanel = createSummaryPanel();
		tablePanel = createTablePanel();

		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;gbc.gridy = 0;
		gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTH;
		add(summaryPanel, gbc);

		if (tablePanel != null) {
			gbc = new GridBagConstraints();
			gbc.gridx = 0;gbc.gridy = 1;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.fill = GridBagConstraints.BOTH;
			add(tablePanel, gbc);
		}
	}

    /**
     * Builds a header row (project and trial names) above a label grid of three rows and five
     * columns: caption at column 0, value at 1, a 24 pixel gap at 2, caption at 3, value at 4.
     * Value labels get component names so updaters can find them later.
     */
    private JPanel createSummaryPanel() {
    	JLabel projectLabel = new JLabel(Messages.getString("OptParmSum_Project"),SwingConstants.TRAILING);
    	JLabel projectName = new JLabel(DataStore.getCurrentProject().name(),SwingConstants.LEADING);

		JLabel optTrialLabel = new JLabel(Messages.getString("OptParmSum_OptTrial"),SwingConstants.TRAILING);
		JLabel optTrialName = new JLabel(trialModel.getName(),SwingConstants.LEADING);

		// The same results-file lookup is repeated in refreshExecution, refreshSummary,
		// createTablePanel and TableRowsUpdater; all key it by the trial name.
		final OptimizationResultsFile execution = DataStore.getResultsFiles().get(trialModel.getName(), false);

		JPanel headers = new JPanel();
		GridBagLayout gblHeader = new GridBagLayout();
		GridBagConstraints gbcHeader = new GridBagConstraints();
		headers.setLayout(gblHeader);

		headers.add(Box.createVerticalStrut(8), gbcHeader);
		headers.add(projectLabel, gbcHeader);
		headers.add(projectName, gbcHeader);
		headers.add(Box.createHorizontalStrut(24), gbcHeader);
		headers.add(optTrialLabel, gbcHeader);
		headers.add(optTrialName, gbcHeader);
		headers.add(Box.createVerticalStrut(4), gbcHeader);

		JPanel summaryHeaderPanel = new JPanel();
		summaryHeaderPanel.setLayout(new GridBagLayout());
		summaryHeaderPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		GridBagConstraints gbcSumHead = new GridBagConstraints();
		gbcSumHead.gridx = 0;
		gbcSumHead.gridy = 0;
		summaryHeaderPanel.add(headers, gbcSumHead);

		// Summary Info
		JPanel summaryPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbcSumInfo = new GridBagConstraints();
		gbcSumInfo.gridx = 0;
		gbcSumInfo.gridy = 0;
		gbcSumInfo.anchor = GridBagConstraints.WEST;

		// start time
		JLabel startTimeLabel = new JLabel(Messages.getString("OptParmSum_Start"));
		startTimeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		summaryPanel.add(startTimeLabel,gbcSumInfo);

		gbcSumInfo.gridx = 1;
		// Its text comes from a supplier that reads the captured execution object rather than a
		// fixed string.
		JLabel startTimeDate = new DynamicLabel(() -> DateTimes.formatDateAndLocalHourMinute(execution.getStartDateTime()));
		startTimeDate.setHorizontalTextPosition(SwingConstants.LEFT);
		// These names ("start_time", "end_time", "basin_model", "met_model", "last_execute") must
		// match the strings that SummaryUpdater and ExecutionLabelUpdater pass to findLabelByName,
		// or those lookups return null.
		startTimeDate.setName("start_time");
		summaryPanel.add(startTimeDate,gbcSumInfo);

		gbcSumInfo.gridx = 2;
		summaryPanel.add(Box.createHorizontalStrut(24), gbcSumInfo);

		gbcSumInfo.gridx = 3;
		JLabel basinLabel = new JLabel(Messages.getString("OptParmBasin"));
		basinLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		summaryPanel.add(basinLabel,gbcSumInfo);

		gbcSumInfo.gridx = 4;
		JLabel basinModelName = new JLabel(execution.getBasinModelName());
		basinModelName.setHorizontalTextPosition(SwingConstants.LEFT);
		basinModelName.setName("basin_model");
		summaryPanel.add(basinModelName,gbcSumInfo);

		//end time
		gbcSumInfo.gridx = 0;
		gbcSumInfo.gridy = 1;
		JLabel endTimeLabel = new JLabel(Messages.getString("OptParmSum_End"));
		endTimeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		summaryPanel.add(endTimeLabel,gbcSumInfo);

		gbcSumInfo.gridx = 1;
		JLabel endTimeDate = new DynamicLabel(() -> DateTimes.formatDateAndLocalHourMinute(execution.getEndTime()));
		endTimeDate.setHorizontalTextPosition(SwingConstants.LEFT);
		endTimeDate.setName("end_time");
		summaryPanel.add(endTimeDate,gbcSumInfo);

		gbcSumInfo.gridx = 2;
		summaryPanel.add(Box.createHorizontalStrut(24), gbcSumInfo);

		gbcSumInfo.gridx = 3;
		JLabel meteorModel = new JLabel(Messages.getString("OptParmMet"));
		meteorModel.setHorizontalTextPosition(SwingConstants.LEFT);
		summaryPanel.add(meteorModel,gbcSumInfo);

		gbcSumInfo.gridx = 4;
		JLabel meteorModelName = new JLabel(execution.getMetModelName());
		meteorModelName.setHorizontalTextPosition(SwingConstants.LEFT);
		meteorModelName.setName("met_model");
		summaryPanel.add(meteorModelName,gbcSumInfo);


		gbcSumInfo.gridx = 0;
		gbcSumInfo.gridy = 2;
		JLabel lastExecuteTime = new JLabel(Messages.getString("OptParmTime"));
		summaryPanel.add(lastExecuteTime,gbcSumInfo);

		gbcSumInfo.gridx = 1;
		JLabel lastExecuteDate = new DynamicLabel(() -> describeExecution(execution));
		lastExecuteDate.setName("last_execute");
		summaryPanel.add(lastExecuteDate,gbcSumInfo);

		gbcSumInfo.gridx = 2;
		summaryPanel.add(Box.createHorizontalStrut(24), gbcSumInfo);

		// A 12 pixel vertical strut in row 1 separates the header row (row 0) from the info grid
		// (row 2).
		gbcSumHead.gridy = 1;
		summaryHeaderPanel.add(Box.createVerticalStrut(12), gbcSumHead);

		gbcSumHead.gridy = 2;
		summaryHeaderPanel.add(summaryPanel, gbcSumHead);
		return summaryHeaderPanel;
	}

    /**
     * Checks run in a fixed order: no current results gives the expired message, then
     * non-convergence gives the failure message, and only a converged current run with a non-null
     * execution time shows that time formatted with its zone.
     */
    private String describeExecution(OptimizationResultsFile execution) {
        if (!trialModel.hasCurrentResults()) {
            return Messages.getString("ObjFunSum_ExecutionExpired");
        } else if (!execution.isConverged()) {
            return Messages.getString("OptParamSum_ConvergenceFailed");
        } else {
            ZonedDateTime endTime = execution.getExecutionTime();
            if (endTime != null) {
                return DateTimes.formatZonedDateAndTime(endTime);
            }
            return Messages.getString("ObjFunSum_ExecutionExpired");
        }
    }

	// read the results to look for convergence
	protected void refreshExecution() {
		// The results file is read on the calling thread and only the extracted flag and time are
		// passed to the event thread; this panel is both the owner and the root searched for the
		// label.
		OptimizationResultsFile execution = DataStore.getResultsFiles().get(trialModel.getName(), false);
		boolean didConverge = execution.isConverged();
		ZonedDateTime execTime = execution.getExecutionTime();

		SwingUtilities.invokeLater(new ExecutionLabelUpdater(this, this,didConverge,execTime));
	}


	/**
	 * Snapshots the model names and start and end times here, then hands them to SummaryUpdater to
	 * write on the event thread.
	 */
	protected void refreshSummary() {
		OptimizationResultsFile execution = DataStore.getResultsFiles().get(trialModel.getName(), false);
		final String meteorModelName = execution.getMetModelName();
		final String basinModelName = execution.getBasinModelName();
		final LocalDateTime start = execution.getStartDateTime();
		final LocalDateTime end = execution.getEndTime();
		SwingUtilities.invokeLater(new SummaryUpdater(this, this, basinModelName, meteorModelName, start, end));
	}

    /**
     * Table contents are reread inside TableRowsUpdater when it runs, not when this is called.
     */
    protected void refreshTableRows() {
        SwingUtilities.invokeLater(new TableRowsUpdater(this));
    }

	/**
	 * Create the panel with the table of optimized parameters.
	 */
	private JPanel createTablePanel() {

		// Each parameter becomes one row of five string cells: element name, path, units label,
		// formatted initial value, formatted optimal value.
		JPanel parametersPanel = new JPanel();
		parametersPanel.setLayout(new BorderLayout());
		parametersPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		// Declare column headers
		String[] columnNames = {
				Messages.getString("OptParmElement"),
				Messages.getString("OptParmParm"),
				Messages.getString("OptParamUnits"),
				Messages.getString("OptParmInitVal"),
				Messages.getString("OptParmOptVal"),
		};

		OptimizationResultsFile optimizationPoint = DataStore.getResultsFiles().get(trialModel.getName(), false);

		// The list is raw; every entry is cast to FrequencyParameters below, so any other element
		// type would fail there with a ClassCastException.
		List parameters = optimizationPoint.getVariables();

		int totalParameters = parameters.size();

		Object[][] rowData = new Object[totalParameters][];
		for (int i=0; i<totalParameters; i++) {
			rowData[i] = new Object[5];
		}

		// One ParameterValue is reused for every cell; this works because its text is copied out
		// with toString right after each setValue.
		ParameterValue parameterValue = new ParameterValue();

		for (int i=0; i<totalParameters; i++) {
			FrequencyParameters parameter = (FrequencyParameters)parameters.get(i);

			rowData[i][0] = parameter.getName();
			rowData[i][1] = parameter.getPathString();
			rowData[i][2] = parameter.getLabel();

			parameterValue.setValue(parameter.getInitialValue());
			rowData[i][3] = parameterValue.toString();

			parameterValue.setValue(parameter.getOptimalValue());
			rowData[i][4] = parameterValue.toString();

		}

		// All five columns are marked non-editable, so the table is display only.
		LockableTableModel model = new LockableTableModel(rowData, columnNames);
		model.setColumnEditable(false, 0);
		model.setColumnEditable(false, 1);
		model.setColumnEditable(false, 2);
		model.setColumnEditable(false, 3);
		model.setColumnEditable(false, 4);
		table = new BasinTable(model);
		table.addTableListener(this);
		TableColumnModel columnModel = table.getColumnModel();

		// get the Element column
		TableColumn column = columnModel.getColumn(0);
		// Text columns (element, parameter) align leading; units and both value columns are
		// centered.
		ValueCellRenderer renderer = new ValueCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.LEADING);
		column.setCellRenderer(renderer);
		HeaderCellRenderer headingRenderer = new HeaderCellRenderer();
		column.setHeaderRenderer(headingRenderer);
		column.setMinWidth(50);
		column.setPreferredWidth(100);
		column.setMaxWidth(150);

		// get the Parm column
		column = columnModel.getColumn(1);
		renderer = new ValueCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.LEADING);
		column.setCellRenderer(renderer);
		headingRenderer = new HeaderCellRenderer();
		column.setHeaderRenderer(headingRenderer);
		column.setMinWidth(50);
		column.setPreferredWidth(150);
		column.setMaxWidth(350);

		// get the Units column
		column = columnModel.getColumn(2);
		renderer = new ValueCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		column.setCellRenderer(renderer);
		headingRenderer = new HeaderCellRenderer();
		column.setHeaderRenderer(headingRenderer);
		column.setMinWidth(50);
		column.setPreferredWidth(75);
		column.setMaxWidth(200);

		// get the Initial Val Column
		column = columnModel.getColumn(3);
		renderer = new ValueCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		column.setCellRenderer(renderer);
		headingRenderer = new HeaderCellRenderer();
		column.setHeaderRenderer(headingRenderer);
		column.setMinWidth(50);
		column.setPreferredWidth(90);
		column.setMaxWidth(200);

		// get the Optimal Val Column
		column = columnModel.getColumn(4);
		renderer = new ValueCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		column.setCellRenderer(renderer);
		headingRenderer = new HeaderCellRenderer();
		column.setHeaderRenderer(headingRenderer);
		column.setMinWidth(50);
		column.setPreferredWidth(90);
		column.setMaxWidth(200);

		// Only the last column is resized
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.setFont(this.getFont());

		// Set the selection mode to be Range Selection
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

		// Set the Cell selection to be enabled
		table.setCellSelectionEnabled(true);

		JScrollPane scrollpaneFolders = new JScrollPane(table);
		parametersPanel.add(scrollpaneFolders, BorderLayout.CENTER);

		scrollpaneFolders.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollpaneFolders.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		return parametersPanel;
	}

	/**
	 * Hides the panel, detaches each listener once and drops the model and window references;
	 * getTitle and the refresh methods read trialModel, so they must not run after this.
	 */
	@Override
	public void dispose() {
		setVisible(false);
		if (trialListener != null) {
			trialListener.detach();
			trialListener = null;
		}
		if (projectListener != null) {
			projectListener.detach();
			projectListener = null;
		}
		if (settingsListener != null) {
			settingsListener.detach();
			settingsListener = null;
		}
		trialModel = null;
		owner = null;
	}

	public void closeOwner() {
		// The window reference is kept in a local because dispose clears the owner field before
		// close is called.
		hms.gui.ResultsWindow optProgressDlg = owner;
		dispose();
		// If the owner was already null, as after an earlier dispose, the NullPointerException
		// from close is caught and ignored.
		try {
			optProgressDlg.close();
			optProgressDlg = null;
		} catch (NullPointerException ex) {
		}
	}

	/**
	 * Perform printing of Panel.
	 */
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {

		// Everything prints on a single page; any later page index reports NO_SUCH_PAGE.
		if (pageIndex > 0) {
			return(Printable.NO_SUCH_PAGE);
		}
		else {
			Graphics2D g2d = (Graphics2D) g;
			Color saveColor = g2d.getColor();
			Font saveFont = g2d.getFont();

			Font tableFont = table.getFont();

			//calculate horizontal and vertical scale factors to fit the panel on the page
			double scaleX = 1.0;
			// Scale factors only shrink, never enlarge, and are set per axis: a panel 800 wide on
			// a 468 wide imageable area gives scaleX 0.585, while a panel narrower than the page
			// keeps 1.0.
			double w = getWidth();
			double iw = pf.getImageableWidth();

			if (w > iw) scaleX = iw / w;
			double scaleY = 1.0;
			double h = getHeight();
			double ih = pf.getImageableHeight();
			if (h > ih) scaleY = ih / h;

			// Move the origin to the imageable area's corner before scaling, so the scaled drawing
			// starts inside the page margins.
			g2d.translate(pf.getImageableX(), pf.getImageableY());
			g2d.scale(scaleX,scaleY);

			g2d.setColor(Color.black);
			g2d.setFont(new Font("SansSerif", Font.PLAIN, 10));

			// g is the same object as g2d, so the translation, scale, color and font set above
			// apply to everything drawn during the walk.
			printComponents(getRootPane().getComponents(), g, pf);

			g2d.setColor(saveColor);
			g2d.setFont(saveFont);

			// The table's own font is put back along with the graphics color and font.
			table.setFont(tableFont);
			return(Printable.PAGE_EXISTS);
		}
	}

	// Print components of the Panel.
	public void printComponents(Component[] c, Graphics g, PageFormat pf){
		// Walks components depth first: root, layered and scroll panes are only descended into,
		// panels, labels, selected radio buttons and the table are drawn, and any other component
		// is skipped.
		if (c == null) return;
		for(int i = 0; i < c.length; i++) {
			if(c[i] instanceof JRootPane) {
				JRootPane rootPane = (JRootPane)c[i];
				printComponents(rootPane.getComponents(), g, pf);

			}
			else {
				if(c[i] instanceof JLayeredPane) {
					JLayeredPane layeredPane = (JLayeredPane)c[i];
					printComponents(layeredPane.getComponents(), g, pf);
				} else if(c[i] instanceof JScrollPane) {
					JScrollPane scrollPane = (JScrollPane)c[i];
					printComponents(scrollPane.
							getViewport().getComponents(),
							g, pf);
				} else if(c[i] instanceof JPanel) {
					JPanel panel = (JPanel)c[i];
					// imageableX is in units of 1/72 inch, so a one inch margin of 72 gives x = 0.
					int x = (int)(pf.getImageableX() /72.0 - 1);
					int y = panel.getY();
					Border border = panel.getBorder();
					// A panel's border is stretched to the full imageable width, then x and y move
					// 8 inward so children start inside it.
					if(border != null) {
						border.paintBorder(panel, g,
								// need to adjust the rectangle x and y coordinates as well
								// as the width, set them to accurately reflect my page layout
								x, y, (int)pf.getImageableWidth(), panel.getHeight());
						x = x + 8;
						y = y + 8;
					}

					// now translate the graphics context so that the origin is just
					// inside the Panel's border
					g.translate(x,y);
					// The translation is undone after the children, so siblings are drawn in
					// unshifted coordinates.
					printComponents(panel.getComponents(), g, pf);
					g.translate(-x,-y);
				} else if(c[i] instanceof JLabel) {
					JLabel label = (JLabel)c[i];
					String text = label.getText();

					int x = label.getX();
					// Labels whose first colon is not the second-to-last character are moved 8
					// right; "Basin:" has length 6 and its colon at index 5, not 4, so it shifts.
					if (text.indexOf(':') != text.length() - 2) {
						x = x + 8;
					}
					g.drawString(text,x,label.getY());
				} else if(c[i] instanceof JRadioButton) {
					JRadioButton radioButton = (JRadioButton)c[i];
					// Only the selected radio button's text is printed; unselected buttons draw
					// nothing.
					if(radioButton.isSelected()) {
						String text = radioButton.getText();

						int x = (int)radioButton.getBounds().getX();
						x = x + 4;
						g.drawString(text, x,
								(int)radioButton.getBounds().getY() + radioButton.getHeight()/4);
					}
				} else if (c[i] instanceof JTable) {
					// printHeader must run first because it fills columnEdges, which printRows
					// reads for every cell.
					printHeader(g,pf);
					printRows(g, pf);
				} else
					continue;
			}
		}
	}

	// Print table rows.
	private void printRows(Graphics g, PageFormat pf) {

		// Rows start at the y of the table's parent (the scroll pane viewport) and are row height
		// plus 2 tall.
		Graphics2D g2D = (Graphics2D)g;
		// set start position of rows below all of the text on the page
		int y = table.getParent().getY();
		int rowHeight = table.getRowHeight() + 2;
		int tableWidth = (int)pf.getImageableWidth();

		Font originalFont = g.getFont();
		int fontSize = originalFont.getSize();
		// Cell text uses the current font two points smaller; after print sets 10 point SansSerif
		// this is 8.
		Font tableFont = new Font(originalFont.getName(), originalFont.getStyle(), fontSize-2);

		g.setFont(tableFont);

		LockableTableModel model = (LockableTableModel)table.getModel();

		int numRows = table.getRowCount();
		int numCols = table.getColumnCount();

		// For each cell a left line is drawn at x and the value is written 4 in and 4 above the
		// row's bottom; x then jumps to that column's right edge.
		for (int i=0; i<numRows; i++) {
			int x = 0;

			for (int j=0; j<numCols; j++) {
				// Draw rectangles for each cell
				g2D.drawLine(x,y,x,y+rowHeight);
				g2D.drawString(
						model.getValueAt(i,j).toString(),
						x + 4, y + rowHeight - 4);
				x = columnEdges[j];
			}

			//draw the last rectangle
			g2D.drawLine(tableWidth, y, tableWidth, y + rowHeight);
			// After the right border at the page width, a line under the row closes it, so row i's
			// bottom line is row i+1's top.
			y += rowHeight;
			g2D.drawLine(0, y, tableWidth, y) ;
		}
	}

	// Print table header.
	private int printHeader (Graphics g, PageFormat pf) {

		// Spreads the page's spare width evenly over the columns and records each column's right
		// edge in columnEdges.
		Graphics2D g2D = (Graphics2D)g;

		int maxWidth = (int)pf.getImageableWidth();  // print no more than this

		int numcols 	= table.getColumnCount();
		columnEdges = new int[numcols];

		int colAdjust = 4;
		int adjust = 0;
		// Extra width per column, by integer division: a 468 wide page, 5 columns and a 400 wide
		// table give (468 - 20 - 400) / 5 = 9. A table wider than the page makes this negative and
		// narrows every column.
		int k = (maxWidth-colAdjust*numcols - table.getWidth())/numcols;

		int start = table.getX();  // take parent offset into account
		int left 		= start;  // offset to keep in from left edge

		// set column widths depending on the number of columns
		for (int i=0; i<numcols; i++) {
			int cols = table.getColumnModel().getColumn(i).getWidth();

			// Each right edge is the column's screen width plus the adjustment plus the running
			// left; the next column starts 4 past it.
			adjust = k;
			int right = (int)(cols + adjust + left);

			// put the edge location between columns into an array
			columnEdges[i] = right;
			left = right + colAdjust;
		}


		// set start position of header cells
		int top = table.getY();
		int height = table.getTableHeader().getHeight();
		// Header height in table rows, rounded and at least 1: a 20 pixel header with 16 pixel
		// rows gives (int)(1.25 + 0.5) = 1.
		int numRows = Math.max(1, (int)(((double)height/table.getRowHeight())+.5));

		// translate graphics so that the origin is at top-left of table
		g2D.translate(0,table.getParent().getY());
		// make one rectangle around whole table header

		int x = maxWidth;
		// One rectangle spans the full imageable width around the header, 4 taller than the header
		// itself.
		g2D.drawRect(start, top, x, height+colAdjust);

		int x1 = start + colAdjust;
		int y1 = top + height/numRows;

		Vector<String> v = new Vector<>();
		String nextLine;
		String columnName;
		BufferedReader rd;

		TableColumnModel tcm = table.getColumnModel();
		for (int i=0;i<tcm.getColumnCount();i++) {
			columnName = (tcm.getColumn(i).getHeaderValue()).toString();
			// A header value is split on line breaks, and each line is drawn one table row below
			// the previous one.
			rd = new BufferedReader(new StringReader(columnName));
			v.clear();

			try {
				while ((nextLine = rd.readLine()) != null)
					v.addElement(nextLine);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// set start position and draw header
			int y = y1;
			for (int j=0; j<v.size(); j++) {
				g2D.drawString((String)v.get(j),x1,y);
				y += table.getRowHeight();
			}

			// make the start position the next edge location
			x1 = columnEdges[i] + colAdjust;

		}

		// draw the vertical lines down the length of the header
		for (int i=0; i<numcols-1; i++) {
			// Only the numcols - 1 inner edges get dividers; the outer sides come from the
			// rectangle drawn above.
			g2D.drawLine(columnEdges[i],top,columnEdges[i],top+height+colAdjust);
		}

		// re-translate the origin
		g2D.translate(0,-table.getParent().getY());

		// return the height used by the header
		return height + 4;
	}

	/**
	 * Title is the trial name capitalized through StringUtil.
	 */
	@Override
	public String getTitle() {
		return StringUtil.capitalize(trialModel.getName());
	}

	/**
	 * The index changed. Reset the panel.
	 */
	protected void onTrialsChanged() {
		// Queues a PanelRefresher on the event thread.
		SwingUtilities.invokeLater( new PanelRefresher(this));
		return;
	}

	/**
	 * Updates the panel after an execution, depending on whether the results are current.
	 */
	protected void onExecutionFinished() {
		// Which updater is queued depends on whether the trial's results are current at the moment
		// of the call.
		if (trialModel.hasCurrentResults()) {
			SwingUtilities.invokeLater( new ExecutionFinishedUpdater(this));
		} else {
			SwingUtilities.invokeLater( new ExecutionExpiredUpdater(this, this));
		}
	}

	/**
	 * Updates the panel when the results are no longer current.
	 */
	protected void onExecutionStopped() {
		// onExecutionStopped and onTimeChanged both queue the same ExecutionExpiredUpdater.
		SwingUtilities.invokeLater( new ExecutionExpiredUpdater(this, this));
	}


	/**
	 * Updates the panel when the trial was modified.
	 */
	protected void onTimeChanged() {
		SwingUtilities.invokeLater( new ExecutionExpiredUpdater(this, this));
		return;
	}


	/**
	 * Looks recursively for a JLabel with the given name.
	 */
	protected JLabel findLabelByName(JPanel viewPanel, String name) {
		// Depth first and returns the first match, so a label inside an earlier nested panel wins
		// over a later sibling with the same name; returns null when nothing matches.
		JLabel found = null;
		int componentThunk = viewPanel.getComponentCount();

		for (int i=0; i<componentThunk; i++) {
			// Every child is cast to JComponent, and a child that is a JPanel is searched into but
			// never matched by its own name.
			JComponent component = (JComponent)viewPanel.getComponent(i);
			if (component instanceof JPanel) {
				// RECURSIVE SEARCH
				found = findLabelByName((JPanel)component, name);
				if (found != null) {
					return (JLabel)found;
				}
			} else {
				// is the name the same as what we want
				if ((component.getName() != null) && (component.getName().compareTo(name) == 0)) {
					// The name must match exactly, and the matching component is cast to JLabel.
					found = (JLabel)component;
					return found;
				}
			}
		}
		return found;
	}
}
