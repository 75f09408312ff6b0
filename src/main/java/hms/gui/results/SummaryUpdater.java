/*
 * Runnable for the event thread that writes basin and met model names and start and end times,
 * already read from the results file by refreshSummary, into the labels named in
 * createSummaryPanel. Names are always written; a null start or end leaves that label's earlier
 * text unchanged.
 */
package hms.gui.results;

import hms.util.DateTimes;

import java.time.LocalDateTime;

import javax.swing.JLabel;
import javax.swing.JPanel;

class SummaryUpdater implements Runnable {
	final JPanel panel;
	final String basin;
	final String met;
	final LocalDateTime start;
	final LocalDateTime end;
	final ResultsPanel owner;

	SummaryUpdater(ResultsPanel owner, JPanel panel, String basin, String met, LocalDateTime start, LocalDateTime end) {
		this.owner = owner;
		this.panel = panel;
		this.basin = basin;
		this.met = met;
		this.start = start;
		this.end = end;
	}

	@Override
	public void run() {
		JLabel basinModelName = owner.findLabelByName(panel, "basin_model");
		basinModelName.setText(basin);

		JLabel meteorModel = owner.findLabelByName(panel, "met_model");
		meteorModel.setText(met);

		if (start != null) {
			JLabel startTimeDate = owner.findLabelByName(panel, "start_time");
			startTimeDate.setText(DateTimes.formatDateAndLocalHourMinute(start));
		}

		if (end != null) {
			JLabel endTimeDate = owner.findLabelByName(panel, "end_time");
			endTimeDate.setText(DateTimes.formatDateAndLocalHourMinute(end));
		}
	}
}
