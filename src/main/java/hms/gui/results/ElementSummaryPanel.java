package hms.gui.results;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.ResultsWindow;
import hms.gui.widgets.DynamicLabel;
import hms.model.project.ElementType;
import hms.model.project.ProjectBase;
import hms.results.ElementStatistics;
import hms.results.ResultData;
import hms.util.DateTimes;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.time.LocalDateTime;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Summary panel of an element that is not a reservoir: its computed peak outflow, the time of the
 * peak and its total outflow, followed by the comparisons with the observed data.
 */
public class ElementSummaryPanel extends SummaryPanel {

	/**
	 * @param parent  the window that shows the panel
	 * @param project the compute whose results are shown
	 * @param variant the variant of the compute, or empty
	 * @param name    the analysis point of the compute, or empty
	 * @param label   the element whose results are shown
	 */
	public ElementSummaryPanel(ResultsWindow parent, ProjectBase project, String variant, String name,
			String label) {
		super(parent, project, variant, name, label);
		rebuild();
	}

	/**
	 * Creates the summary panel that fits the element: the reservoir summary for a reservoir, this
	 * summary for any other element.
	 *
	 * @param parent  the window that shows the panel
	 * @param project the compute whose results are shown
	 * @param variant the variant of the compute, or empty
	 * @param name    the analysis point of the compute, or empty
	 * @param label   the element whose results are shown
	 * @return the panel
	 */
	public static SummaryPanel create(ResultsWindow parent, ProjectBase project, String variant, String name,
			String label) {
		ResultData results = TimeSeriesPanel.findResults(project, variant, name, label);
		if (results != null && results.getElementType() == ElementType.RESERVOIR) {
			return new ComputedSummaryPanel(parent, project, variant, name, label);
		}
		return new ElementSummaryPanel(parent, project, variant, name, label);
	}

	/**
	 * Lays the sections out top to bottom; sections without content are left out.
	 */
	@Override
	protected void rebuild() {
		headerPanel = buildProjectSummary();
		detailPanel = buildUnitSelector();
		gridPanel = buildContent();
		summaryPanel = buildObservedFlowPanel();
		stagePanel = buildObservedStagePanel();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(headerPanel);
		add(detailPanel);
		for (JPanel section : new JPanel[] {gridPanel, summaryPanel, stagePanel, buildSedimentPanel()}) {
			if (section != null) {
				add(Box.createVerticalStrut(6));
				add(section);
			}
		}
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
	}

	/**
	 * Returns the computed peak and total of the element's outflow, or null when the store holds
	 * no results for it.
	 */
	@Override
	protected JPanel buildContent() {
		ResultData results = TimeSeriesPanel.findResults(project, variant, pointName, runId);
		if (results == null) {
			return null;
		}
		ElementStatistics stats = results.getStatistics();
		boolean us = results.getUnitSystem() != 2;
		String flowUnits = Messages.get(us ? "Summary_Flow_US" : "Summary_Flow_SI");
		String depthUnits = Messages.get(us ? "Summary_Flow_Linear_US" : "Summary_Flow_Linear_SI");
		String volumeUnits = Messages.get(us ? "Summary_Flow_Volume_US" : "Summary_Flow_Volume_SI");
		ParameterValue pv = new ParameterValue();

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(Messages.get("ResSum_Computed")),
				BorderFactory.createEmptyBorder(4, 8, 4, 4)));
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridy = 0;

		pv.setValue(stats.maximum);
		addRow(panel, constraints, "ResSum_PeakOutflow", new JLabel(pv.toString() + " (" + flowUnits + ")"));
		final LocalDateTime peakTime = stats.maximumTime;
		addRow(panel, constraints, "ResSum_PeakOutflowTime",
				new DynamicLabel(() -> DateTimes.formatDateAndLocalHourMinute(peakTime)));
		String total;
		if (linearUnits && stats.depth.isDefined()) {
			pv.setValue(stats.depth);
			total = pv.toString() + " (" + depthUnits + ")";
		} else if (linearUnits) {
			total = Messages.get("ElementSum_NotApplicable");
		} else {
			pv.setValue(stats.volume);
			total = pv.toString() + " (" + volumeUnits + ")";
		}
		addRow(panel, constraints, "ResSum_TotalOutflow", new JLabel(total));
		return panel;
	}

	/**
	 * Adds a row of a caption, with its tool tip, and a value.
	 */
	private static void addRow(JPanel panel, GridBagConstraints constraints, String key, JLabel value) {
		constraints.gridx = 0;
		JLabel caption = new JLabel(Messages.get(key + "_L"));
		caption.setToolTipText(Messages.get(key + "_TT"));
		panel.add(caption, constraints);
		constraints.gridx = 1;
		panel.add(Box.createHorizontalStrut(12), constraints);
		constraints.gridx = 2;
		panel.add(value, constraints);
		constraints.gridy++;
	}
}
