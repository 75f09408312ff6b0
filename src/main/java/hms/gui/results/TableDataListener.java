package hms.gui.results;

import hms.model.data.DataPaths;
import hms.model.project.ProjectBase;
import hms.results.ProjectEventSource;
import hms.results.ProjectListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Acts only on events for outer's project, matched by compute type and by project name through the
 * path comparator.
 */
class TableDataListener extends ProjectListener {
	/**
	 * outer supplies the project, variant and run id to match. panel receives the updates and is
	 * cleared by unregister.
	 */
	final SummaryPanel outer;
	private SummaryPanel panel;

	public TableDataListener(SummaryPanel r, ProjectEventSource es, SummaryPanel p) {
		super(es);
		outer = r;
		panel = p;
	}

	@Override
	public void unregister() {
		super.unregister();
		panel = null;
	}

	@Override
	public void onProjectChange(ProjectBase pb) {
		try {
			if (outer.project.getComputeType()
					.equals(pb.getComputeType())
					&& DataPaths.pathComparator()
					.equals(outer.project.getProjectName(), pb.getProjectName())) {

				// The event comes on the compute's thread, which holds the store's lock, so the
				// window closes on the event dispatch thread, as the panel's other updates do. The
				// listener leaves the store now, so that the statuses the compute sends next are
				// not queued for the panel behind its close.
				SwingUtilities.invokeLater(panel::closeWindow);
				unregister();
			}
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onTimeChange(ProjectBase pb, boolean data) {
		try {
			if (outer.project.getComputeType()
					.equals(pb.getComputeType())
					&& DataPaths.pathComparator()
					.equals(outer.project.getProjectName(), pb.getProjectName())) {

				// True relays out the panel; false only updates the last-execute display.
				if (data) {
					panel.relayout();
				} else {
					panel.updateLastExecute();
				}
			}
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onRunChange(ProjectBase pb, String c, String r, boolean data) {
		try {
			// Run events must also match outer's variant and run id.
			if (outer.project.getComputeType()
					.equals(pb.getComputeType())
					&& DataPaths.pathComparator()
					.equals(outer.project.getProjectName(), pb.getProjectName())
					&& DataPaths.pathComparator()
					.equals(outer.variant, c) && DataPaths.pathComparator()
					.equals(outer.runId, r)) {

				if (data) {
					panel.relayout();
				} else {
					panel.updateLastExecute();
				}
			}
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}
}
