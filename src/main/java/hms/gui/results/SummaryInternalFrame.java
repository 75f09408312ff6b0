package hms.gui.results;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

import hms.Messages;
import hms.model.project.ProjectBase;

public class SummaryInternalFrame extends SummaryTableInternalFrame
{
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
	public SummaryInternalFrame(ProjectBase project, String category,
			String elementName, String runName)
	{
		super(project, category, elementName, runName);
	}

	/**
	 * Populates the internal frame with statistics for the run.
	 */
	@Override
	public void populate()
	{
		// Deferred to the event-dispatch thread so Swing components are changed there. removeAll
		// lets a repeated populate replace the summary panel, and packWithinParent sizes it to the
		// parent.
		SwingUtilities.invokeLater(() ->
		{
			setTitle(MessageFormat.format(Messages.get("ResSum_Title"),
					description));
			Container pane = getContentPane();
			pane.removeAll();
			panel = ElementSummaryPanel.create(this, project, name,
					category, description);
			pane.add(panel);
			packWithinParent();
			setVisible(true);
			getContentPane().setVisible(true);
		});
	}
}
