package hms.gui.results;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.ResultsWindow;
import hms.gui.table.BasinTable;
import hms.gui.table.LockableTableModel;
import hms.gui.table.HeaderCellRenderer;
import hms.model.analysis.AnalysisPoint;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.project.ProjectBase;
import hms.results.CalibrationStatistic;
import hms.results.CalibrationStatistics;
import hms.results.ElementStatistics;
import hms.results.ResultData;
import hms.util.DateTimes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Summary of a whole compute: the compute's header, then a table with a row for each element of
 * its results. The global view gives each element's computed peak outflow, its time and the
 * outflow volume; the calibration view gives, for each element compared with an observed flow,
 * the statistics of that comparison. A depth-area analysis's global view gives a row for each of
 * its analysis points.
 */
public class GlobalSummaryPanel extends SummaryPanel {

	/** True for the calibration view, false for the global view. */
	private final boolean calibration;
	/** The table of the elements, or null when the compute holds no results. */
	BasinTable table;

	/**
	 * @param parent      the window that shows the panel
	 * @param project     the compute whose results are shown
	 * @param calibration true for the calibration statistics, false for the peaks and volumes
	 */
	public GlobalSummaryPanel(ResultsWindow parent, ProjectBase project, boolean calibration) {
		// The compute has no element of its own: the header's element row stays empty.
		super(parent, project, "", "", "");
		this.calibration = calibration;
		rebuild();
	}

	/**
	 * Lays out the header, the choice of volume units for the global view, and the table.
	 */
	@Override
	protected void rebuild() {
		headerPanel = buildProjectSummary();
		detailPanel = calibration ? null : buildUnitSelector();
		gridPanel = buildContent();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(headerPanel);
		for (JPanel section : new JPanel[] {detailPanel, gridPanel}) {
			if (section != null) {
				add(Box.createVerticalStrut(6));
				add(section);
			}
		}
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
	}

	/**
	 * Returns the table of the elements, or null when the compute holds no results.
	 */
	@Override
	protected JPanel buildContent() {
		List<ResultData> elements = elementResults();
		if (elements.isEmpty()) {
			return null;
		}
		List<String> headers = new ArrayList<>();
		List<Object[]> rows = new ArrayList<>();
		if (calibration) {
			fillCalibration(elements, headers, rows);
		} else {
			fillGlobal(elements, headers, rows);
		}
		LockableTableModel model = new LockableTableModel(rows.toArray(new Object[0][]), headers.toArray());
		for (int column = 0; column < headers.size(); column++) {
			model.setColumnEditable(false, column);
		}
		table = new BasinTable(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		for (int column = 0; column < headers.size(); column++) {
			table.getColumnModel().getColumn(column).setHeaderRenderer(new HeaderCellRenderer());
			table.getColumnModel().getColumn(column).setPreferredWidth(column == 0 ? 110 : 130);
		}
		table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width,
				Math.min(rows.size(), 20) * table.getRowHeight()));
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * The results the table lists: a compute's elements, or for a depth-area analysis the element
	 * of each analysis point under the storm centred on that point.
	 */
	private List<ResultData> elementResults() {
		if (!(project instanceof DepthAreaAnalysis analysis)) {
			return project.getElementStore().getElementsCopy();
		}
		List<ResultData> elements = new ArrayList<>();
		for (AnalysisPoint point : analysis.getPoints()) {
			ResultData result = analysis.getDssStore().getElementResult(point.getName(), point.getName());
			if (result != null) {
				elements.add(result);
			}
		}
		return elements;
	}

	/**
	 * One row for each element: its name, peak outflow, time of the peak and total outflow, as a
	 * depth or a volume as the units chosen above say.
	 */
	private void fillGlobal(List<ResultData> elements, List<String> headers, List<Object[]> rows) {
		boolean us = elements.get(0).getUnitSystem() != 2;
		headers.add(Messages.get("Element_Name_L"));
		headers.add(Messages.get("ResSum_PeakOutflow_L") + "\n(" + Messages.get(us ? "Summary_Flow_US" : "Summary_Flow_SI") + ")");
		headers.add(Messages.get("ResSum_PeakOutflowTime_L"));
		String totalUnits = linearUnits ? (us ? "Summary_Flow_Linear_US" : "Summary_Flow_Linear_SI")
				: (us ? "Summary_Flow_Volume_US" : "Summary_Flow_Volume_SI");
		headers.add(Messages.get("ResSum_TotalOutflow_L") + "\n(" + Messages.get(totalUnits) + ")");
		ParameterValue value = new ParameterValue();
		for (ResultData element : elements) {
			ElementStatistics stats = element.getStatistics();
			value.setValue(stats.maximum);
			String peak = value.toString();
			String total;
			if (linearUnits && !stats.depth.isDefined()) {
				total = Messages.get("ElementSum_NotApplicable");
			} else {
				value.setValue(linearUnits ? stats.depth : stats.volume);
				total = value.toString();
			}
			rows.add(new Object[] {element.getName(), peak,
					DateTimes.formatDateAndLocalHourMinute(stats.maximumTime), total});
		}
	}

	/**
	 * One row for each element that has calibration statistics, one column for each statistic
	 * that any of them has.
	 */
	private void fillCalibration(List<ResultData> elements, List<String> headers, List<Object[]> rows) {
		List<CalibrationStatistic> columns = new ArrayList<>();
		for (CalibrationStatistic statistic : CalibrationStatistic.values()) {
			if (elements.stream().anyMatch(element -> element.getStatistic(statistic.getKey()) != null)) {
				columns.add(statistic);
			}
		}
		headers.add(Messages.get("Element_Name_L"));
		columns.forEach(statistic -> headers.add(statistic.getLabel()));
		for (ResultData element : elements) {
			CalibrationStatistics statistics = CalibrationStatistics.fromElementResult(element);
			if (statistics == null) {
				continue;
			}
			Object[] row = new Object[columns.size() + 1];
			row[0] = element.getName();
			for (int column = 0; column < columns.size(); column++) {
				// Asked only for what the element has, as the statistics warn of a missing one.
				boolean has = element.getStatistic(columns.get(column).getKey()) != null;
				row[column + 1] = has ? statistics.getStatistic(columns.get(column)).getValueString() : "";
			}
			rows.add(row);
		}
	}

	/**
	 * The units of the first element's results: the compute's own.
	 */
	@Override
	protected int getUnitSystem() {
		List<ResultData> elements = elementResults();
		return elements.isEmpty() ? 0 : elements.get(0).getUnitSystem();
	}

	/**
	 * The time the compute last ran, as the compute itself keeps it.
	 */
	@Override
	protected String getLastExecuteText() {
		ZonedDateTime then = project.isExecuted() ? project.getLastExecuted() : null;
		return then == null ? Messages.get("ElementSum_ExecutionExpired") : DateTimes.formatZonedDateAndTime(then);
	}
}
