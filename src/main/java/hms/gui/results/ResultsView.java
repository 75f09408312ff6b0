package hms.gui.results;

import hms.Hms;
import hms.Messages;
import hms.gui.ResultsWindow;
import hms.gui.element.ElementView;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesGroup;
import hms.model.data.results.TableData;
import hms.model.sampling.AnalysisVariable;
import hms.model.sampling.UncertaintyAnalysis;
import hms.results.ResultData;
import hms.util.DateTimes;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * A summary shown as a header and a table. For an uncertainty analysis it lists the values
 * sampled for each variable, one row a realization, and follows the analysis as it changes and
 * computes; for the results of one element it lists the element's series.
 */
public class ResultsView extends JPanel implements ElementView, Printable {

	/** The window that shows the view; null for an element's results or once disposed. */
	private ResultsWindow window;

	/** The uncertainty analysis shown; null for an element's results or once disposed. */
	protected UncertaintyAnalysis simulation;

	/** The variable whose column is selected when the table is first shown, from 0. */
	private final int tableIndex;

	/** The element results shown; null for an uncertainty analysis. */
	protected final ResultData results;

	private ResultsViewAnalysisListener analysisListener;
	private ResultsViewProjectListener projectListener;
	private ResultsStepListener stepListener;

	/** Header labels that change with the analysis. */
	private final JLabel descriptionLabel = new JLabel();
	private final JLabel startLabel = new JLabel();
	private final JLabel endLabel = new JLabel();
	private final JLabel unitsLabel = new JLabel();

	/** The table of the view. */
	protected final JTable table = new JTable();

	/**
	 * A view of the sampled variables of an uncertainty analysis.
	 *
	 * @param window     the window that shows the view
	 * @param simulation the uncertainty analysis
	 * @param tableIndex the variable whose column is selected at first, from 0
	 */
	public ResultsView(ResultsWindow window, UncertaintyAnalysis simulation, int tableIndex) {
		super(new BorderLayout());
		this.window = window;
		this.simulation = simulation;
		this.tableIndex = tableIndex;
		this.results = null;
		analysisListener = new ResultsViewAnalysisListener(this, simulation, this);
		projectListener = new ResultsViewProjectListener(this, Hms.hmsEngine(), this);
		stepListener = new ResultsStepListener(this, DataStore.getSettings(), this);
		refreshView();
	}

	/**
	 * A view of the series of one element's results.
	 *
	 * @param results the element's results
	 */
	public ResultsView(ResultData results) {
		super(new BorderLayout());
		this.results = results;
		this.tableIndex = 0;
		setName(results.getName());
		refreshView();
	}

	/**
	 * Builds the header and the table again from the analysis or the results.
	 */
	public void refreshView() {
		removeAll();
		if (simulation != null) {
			JPanel header = new JPanel(new GridLayout(0, 2, 12, 2));
			header.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			header.add(new JLabel(simulation.getName()));
			header.add(descriptionLabel);
			header.add(startLabel);
			header.add(endLabel);
			header.add(unitsLabel);
			descriptionLabel.setText(simulation.getDescription());
			startTimeChanged(simulation.getStartDateTime());
			endTimeChanged(simulation.getEndDateTime());
			add(header, BorderLayout.NORTH);
		}
		table.setModel(new DefaultTableModel(rows(), columns()) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (simulation != null && tableIndex >= 0 && tableIndex + 1 < table.getColumnCount()) {
			// The variable's values are one column, after the realization numbers.
			table.setColumnSelectionAllowed(true);
			table.setRowSelectionAllowed(false);
			table.setColumnSelectionInterval(tableIndex + 1, tableIndex + 1);
		}
		add(new JScrollPane(table), BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	/**
	 * @return the column headings of the table
	 */
	protected Object[] columns() {
		if (simulation != null) {
			List<Object> columns = new ArrayList<>();
			columns.add(Messages.get("UncertaintyAnalysis_Realizations_L"));
			for (AnalysisVariable variable : simulation.getAnalysisVariables()) {
				String parameter = variable.hasMethod() ? variable.getMethod().getParameterName() : "";
				String units = variable.hasMethod() ? variable.getMethod().getUnits() : "";
				columns.add(variable.getTargetName() + " " + parameter + (units == null || units.isBlank() ? "" : " (" + units + ")"));
			}
			return columns.toArray();
		}
		return new Object[] {Messages.get("UncertParamSample_Parameter")};
	}

	/**
	 * @return the rows of the table: one a realization with the values sampled for it, or one a
	 *     series of the results
	 */
	protected Object[][] rows() {
		List<Object[]> rows = new ArrayList<>();
		if (simulation != null) {
			List<AnalysisVariable> variables = simulation.getAnalysisVariables();
			String[][] values = new String[variables.size()][];
			int count = 0;
			for (int i = 0; i < values.length; i++) {
				// The column formats the values by its parameter's precision and leaves missing
				// ones blank.
				TableData column = new TableData();
				column.setVariable(variables.get(i).getMethod());
				column.setValues(variables.get(i).readRealizations());
				values[i] = column.getFormattedValues();
				count = Math.max(count, values[i].length);
			}
			for (int realization = 0; realization < count; realization++) {
				Object[] row = new Object[values.length + 1];
				row[0] = realization + 1;
				for (int i = 0; i < values.length; i++) {
					row[i + 1] = realization < values[i].length ? values[i][realization] : null;
				}
				rows.add(row);
			}
		} else if (results != null) {
			for (HmsTimeSeries series : results.getSeries(SeriesGroup.ALL)) {
				rows.add(new Object[] {series.getDescriptor().getDisplayString()});
			}
		}
		return rows.toArray(new Object[0][]);
	}

	/**
	 * @param time the analysis' new start
	 */
	public void startTimeChanged(LocalDateTime time) {
		startLabel.setText(time == null ? "" : DateTimes.formatDateAndLocalHourMinute(time));
	}

	/**
	 * @param time the analysis' new start, as {@link #startTimeChanged}
	 */
	public void setStartTime(LocalDateTime time) {
		startTimeChanged(time);
	}

	/**
	 * @param time the analysis' new end
	 */
	public void endTimeChanged(LocalDateTime time) {
		endLabel.setText(time == null ? "" : DateTimes.formatDateAndLocalHourMinute(time));
	}

	/**
	 * @param time the analysis' new end, as {@link #endTimeChanged}
	 */
	public void setEndTime(LocalDateTime time) {
		endTimeChanged(time);
	}

	/**
	 * @param description the analysis' new description
	 */
	public void descriptionChanged(String description) {
		descriptionLabel.setText(description);
	}

	/**
	 * @param description the analysis' new description, as {@link #descriptionChanged}
	 */
	public void setDescription(String description) {
		descriptionChanged(description);
	}

	/**
	 * @param units the analysis' new unit system
	 */
	public void unitsChanged(String units) {
		unitsLabel.setText(units);
	}

	/**
	 * @param units the analysis' new unit system, as {@link #unitsChanged}
	 */
	public void setUnits(String units) {
		unitsChanged(units);
	}

	/**
	 * The analysis changed or computed: the view is built again on the event thread.
	 */
	public void refreshStatus() {
		SwingUtilities.invokeLater(new RefreshRunnable(this));
	}

	/**
	 * The analysis changed: the view is built again, as {@link #refreshStatus}.
	 */
	@Override
	public void refresh() {
		refreshStatus();
	}

	/**
	 * New results were computed: the view is built again, as {@link #refreshStatus}.
	 */
	public void reloadResults() {
		refreshStatus();
	}

	/**
	 * The analysis started computing: the view is built again, as {@link #refreshStatus}.
	 */
	public void showRunning() {
		refreshStatus();
	}

	/**
	 * The display settings changed: the view is built again, as {@link #refreshStatus}.
	 */
	public void refreshIndex() {
		refreshStatus();
	}

	/**
	 * The display settings changed, as {@link #refreshIndex}.
	 */
	public void timeIndexChanged() {
		refreshIndex();
	}

	/**
	 * The analysis' results are gone or another project was opened: the view is released and its
	 * window closes.
	 */
	public void resetDisplay() {
		ResultsWindow owner = window;
		dispose();
		if (owner != null) {
			owner.close();
		}
	}

	/**
	 * The analysis' results are gone, as {@link #resetDisplay}.
	 */
	public void refreshProject() {
		resetDisplay();
	}

	/**
	 * Stops following the analysis and lets go of it.
	 */
	@Override
	public void dispose() {
		setVisible(false);
		if (analysisListener != null) {
			analysisListener.detach();
			analysisListener = null;
		}
		if (projectListener != null) {
			projectListener.detach();
			projectListener = null;
		}
		if (stepListener != null) {
			stepListener.detach();
			stepListener = null;
		}
		simulation = null;
		window = null;
	}

	/**
	 * Prints the view on one page, scaled down to fit when it is larger.
	 */
	@Override
	public int print(Graphics g, PageFormat format, int pageIndex) {
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(format.getImageableX(), format.getImageableY());
		double scale = Math.min(1.0, Math.min(format.getImageableWidth() / Math.max(1, getWidth()),
				format.getImageableHeight() / Math.max(1, getHeight())));
		g2.scale(scale, scale);
		printAll(g2);
		return PAGE_EXISTS;
	}
}
