package hms.gui.results;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.GuiUtils;
import hms.gui.ResultsWindow;
import hms.gui.table.BasinTable;
import hms.gui.table.LockableTableModel;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesGroup;
import hms.model.project.ProjectBase;
import hms.results.ResultData;
import hms.util.DateTimes;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * The time-series table of an element that is not a reservoir: a row for every time step and a
 * column for every computed series of the element, such as the precipitation, losses and flows of
 * a subbasin or the inflows and outflow of a junction.
 */
public class ElementTablePanel extends TimeSeriesPanel {

	/**
	 * @param window    the window that shows the panel
	 * @param project   the compute whose results are shown
	 * @param variant   the variant of the compute, or empty
	 * @param pointName the analysis point of the compute, or empty
	 * @param element   the element whose results are shown
	 */
	public ElementTablePanel(ResultsWindow window, ProjectBase project, String variant, String pointName,
			String element) {
		super(window, project, variant, pointName, element);
	}

	/**
	 * Returns a panel holding the table, or a centered no-results message when the store holds no
	 * results for the element.
	 */
	@Override
	protected JPanel createTablePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		ResultData results = findResults(project, variant, pointName, runId);
		if (results == null) {
			panel.add(new JLabel(Messages.get("ResTS_NoResults"), SwingConstants.CENTER), BorderLayout.CENTER);
			resultsAvailable = false;
			return panel;
		}

		List<HmsTimeSeries> series = results.getSeries(SeriesGroup.ALL);
		table = buildTable(series, series.stream().map(s -> s.getDescriptor().getDisplayString()).toList());
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createEmptyBorder(0, 12, 11, 11));
		return panel;
	}

	/**
	 * A view-only table of the values of several series by time, a column each after the date and
	 * time; a series without values is left out, and a series that lacks a time leaves an empty
	 * cell.
	 *
	 * @param seriesList the series
	 * @param labels     the heading of each series, its units added below
	 * @return the table
	 */
	static BasinTable buildTable(List<HmsTimeSeries> seriesList, List<String> labels) {
		List<String> names = new ArrayList<>();
		names.add(Messages.get("ResTS_Date"));
		names.add(Messages.get("ResTS_Time"));
		List<TimeSeriesContainer> containers = new ArrayList<>();
		for (int k = 0; k < seriesList.size(); k++) {
			TimeSeriesContainer container = new TimeSeriesContainer();
			seriesList.get(k).read(container, false);
			if (container.numberValues > 0) {
				containers.add(container);
				names.add(labels.get(k) + "\n(" + container.units + ")");
			}
		}
		Map<Integer, String[]> rows = new TreeMap<>();
		ParameterValue value = new ParameterValue();
		for (int c = 0; c < containers.size(); c++) {
			TimeSeriesContainer container = containers.get(c);
			for (int i = 0; i < container.numberValues; i++) {
				String[] row = rows.computeIfAbsent(container.times[i], time -> new String[names.size()]);
				value.setValue(new HecDouble(container.values[i]));
				row[c + 2] = value.toString();
			}
		}
		HecTime start = containers.isEmpty() ? null : containers.get(0).startHecTime;
		Object[][] values = new Object[rows.size()][];
		int r = 0;
		for (Map.Entry<Integer, String[]> entry : rows.entrySet()) {
			// The times are minutes on the same scale as the first series' start.
			HecTime time = new HecTime(start);
			time.addMinutes(entry.getKey() - start.value());
			String[] row = entry.getValue();
			row[0] = DateTimes.formatDatePart(time.getLocalDateTime());
			row[1] = DateTimes.formatLocalHourMinute(time.getLocalDateTime());
			values[r++] = row;
		}

		LockableTableModel model = new LockableTableModel(values, names.toArray(new String[0]));
		// A view-only table.
		for (int k = 0; k < names.size(); k++) {
			model.setEditable(false, k);
		}
		BasinTable table = new BasinTable(model);
		GuiUtils.configureTable(table);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		return table;
	}
}
