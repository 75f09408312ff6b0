/*
 * Reloads the terrain panel's basin list whenever the basin source reports a basin added, renamed
 * or updated, and ignores the event's arguments. removeForwarding() detaches from the source and
 * drops the panel; afterwards events only log a NullPointerException.
 */
package hms.gui.basin;

import java.util.logging.Level;

/**
 * Listen to the basin source and reload the terrain panel's basin list
 * upon receiving events.
 */
class BasinSourceForwarder extends hms.geo.TerrainSourceAdapter {

	private TerrainPanel panel;

	public BasinSourceForwarder(TerrainPanel parent,
			hms.geo.TerrainSource basinSource, TerrainPanel p) {

		super(basinSource);
		panel = p;
	}

	/** Cleanup references */
	@Override
	public void removeForwarding() {
		super.removeForwarding();
		panel = null;
	}

	@Override
	public void basinAdded(hms.geo.Terrain basin) {
		try {
			// A full reload serves all three events, so the list follows whatever the data store
			// now holds.
			panel.reloadBasins();
		} catch (NullPointerException e) {
			TerrainPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	@Override
	public void basinRenamed(hms.geo.Terrain basin, String oldName) {
		try {
			panel.reloadBasins();
		} catch (NullPointerException e) {
			TerrainPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	@Override
	public void basinUpdated(hms.geo.Terrain basin) {
		try {
			panel.reloadBasins();
		} catch (NullPointerException e) {
			TerrainPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}
}
