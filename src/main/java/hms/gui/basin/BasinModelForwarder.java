/*
 * Relays basin-model events (basin created or deleting, grid dropped or drop finished, basin
 * loading or loaded) to a TerrainPanel by calling the matching panel method. removeForwarding()
 * detaches through the superclass and then clears the panel reference. Any event arriving after
 * that raises a NullPointerException, which each handler logs at SEVERE instead of throwing.
 */
package hms.gui.basin;

import java.util.logging.Level;

/**
 * Forward events from the basin model to the terrain panel. This forwarder will
 * assign null to the panel when a removeForwarding() message is received.
 */
class BasinModelForwarder extends hms.model.basin.BasinModelAdapter {

	private TerrainPanel panel;

	public BasinModelForwarder(TerrainPanel parent,
			hms.model.basin.BasinModel model, TerrainPanel p) {
		super(model);
		panel = p;
	}

	/** Cleanup references */
	@Override
	public void removeForwarding() {
		super.removeForwarding();

		// Clearing the reference releases the panel, so a later event only produces the logged
		// exception.
		panel = null;
	}

	@Override
	public void basinCreated(String name) {
		try {
			panel.onBasinCreated(name);
		} catch (NullPointerException e) {
			// This catches both a null panel and any NullPointerException thrown inside the
			// panel's handler, and it does not rethrow to the model.
			TerrainPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	@Override
	public void basinDeleting(String name) {
		try {
			panel.onBasinDeleting(name);
		} catch (NullPointerException e) {
			TerrainPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	@Override
	public void gridDropped(boolean userInit) {
		try {
			panel.onGridDropped(false);
		} catch (NullPointerException e) {
			TerrainPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	@Override
	public void gridDropFinished(boolean userInit) {
		try {
			panel.onGridDropFinished(false);
		} catch (NullPointerException e) {
			TerrainPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	@Override
	public void basinLoading(boolean userInit) {
		try {
			panel.onBasinLoading(false);
		} catch (NullPointerException e) {
			TerrainPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	@Override
	public void basinLoaded(boolean userInit) {
		try {
			panel.onBasinLoaded(false);
		} catch (NullPointerException e) {
			TerrainPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}
}
