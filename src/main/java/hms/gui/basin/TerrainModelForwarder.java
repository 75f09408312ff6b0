package hms.gui.basin;

import java.util.logging.Level;

/**
 * Forward events from the basin node model to the terrain panel.
 */
class TerrainModelForwarder extends
		hms.model.basin.network.BasinNodeListenerBase {

	private TerrainPanel panel;

	public TerrainModelForwarder(TerrainPanel parent,
			hms.model.basin.network.BasinNodeSource model,
			TerrainPanel p) {
		super(model);
		panel = p;
	}

	/** Cleanup references */
	@Override
	public void removeForwarding() {
		// Detach from the node source before clearing the panel reference.
		super.removeForwarding();

		panel = null;
	}

	/** Forward to panel. */
	@Override
	public void nodeHasChanged(String terrainElementName) {
		// The changed element name is not passed on. A null panel after removal is logged, not
		// thrown.
		try {
			panel.nodeHasChanged(false);
		} catch (NullPointerException e) {
			TerrainPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}
}
