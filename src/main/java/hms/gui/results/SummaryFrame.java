package hms.gui.results;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

import hms.Messages;
import hms.model.project.ProjectBase;

public class SummaryFrame extends SummaryTableFrame
{
	/** For a whole compute, true for its calibration statistics, false for its peaks and volumes; null for one element. */
	private Boolean calibration;

	/**
	 * Class constructor.
	 * 
	 * @param project
	 *            Project providing data to be summarized.
	 * @param category
	 *            Category of data.
	 * @param elementName
	 *            Name of the element for which the summary is viewed.
	 * @param runName
	 *            Name of the run to be summarized.
	 */
	public SummaryFrame(ProjectBase project, String category,
			String elementName, String runName)
	{
		super(project, category, elementName, runName);
	}

	/**
	 * Creates the frame of a whole compute's summary.
	 *
	 * @param project
	 *            Compute whose elements are summarized.
	 * @param calibration
	 *            True for the calibration statistics, false for the peaks and volumes.
	 */
	public SummaryFrame(ProjectBase project, boolean calibration)
	{
		super(project, "", "", project.getName());
		this.calibration = calibration;
	}

	/**
	 * Populates the frame with statistics for the run.
	 */
	@Override
	public void populate()
	{
		// Deferred to the event-dispatch thread so Swing components are changed there. removeAll
		// lets a repeated populate replace the summary panel instead of stacking a second one.
		SwingUtilities.invokeLater(() ->
		{
			setTitle(MessageFormat.format(Messages.get("ResSum_Title"),
					description));
			Container pane = getContentPane();
			pane.removeAll();
			panel = calibration != null ? new GlobalSummaryPanel(this, project, calibration)
					: ElementSummaryPanel.create(this, project, name, category, description);
			pane.add(panel);
			packWithMinWidth();
			setVisible(true);
			getContentPane().setVisible(true);
		});
	}
}
