package hms.gui.basin;

/**
 * Applies a changed name to the selected node of the panel's basin model,
 * together with the name of the basin it belongs to.
 */
class BasinNameUpdater implements hms.gui.NameChangeListener {

	final TerrainPanel panel;
	private String basinName;

	BasinNameUpdater(TerrainPanel terrainPanel, String name) {
		this.panel = terrainPanel;
		basinName = name;
	}

	/** Update the name in the model, using the basin's own name when none is given */
	@Override
	public void nameChanged(String newName) {

		// The basin is looked up by name on each change. If it no longer exists, nothing is
		// updated.
		hms.geo.Terrain holder = hms.model.data.DataStore.findBasin(basinName);
		if (holder == null) {
			return;
		}

		// A null new name falls back to the basin's display name.
		String name = newName != null ? newName : holder.getDisplayName();

		hms.model.basin.network.BasinNodeSource nodeSource = panel.basinModel.getNodeSource();
		// Without a selected node there is nothing to rename, so the change is dropped.
		if (nodeSource == null) {
			return;
		}

		nodeSource.setDisplayName(name);
		nodeSource.setBasinName(basinName);
	}
}
