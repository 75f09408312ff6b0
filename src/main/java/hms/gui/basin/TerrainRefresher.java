/*
 * Rebuilds the terrain panel's combo box from the valid basins in the data store, sorted by name
 * with a localized "none" entry first. It then restores the earlier selection and stored value and
 * refreshes the panel's controls, doing nothing once the panel is disposed.
 */
package hms.gui.basin;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Reloads the basin names offered by the terrain panel's combo box while
 * keeping the previous selection where possible.
 */
class TerrainRefresher implements Runnable {
	final TerrainPanel panel;

	TerrainRefresher(TerrainPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		if (panel.disposed) {
			return;
		}

		// Both values are read before setModel replaces the combo box contents.
		String selItemBeforeUpdate = (String) panel.terrainCombo.getSelectedItem();
		String terrainBeforeUpdate = (String) panel.terrainCombo.getStoredValue();

		List<hms.geo.Terrain> basins = hms.model.data.DataStore.getInstance()
				.getBasins();
		Vector<String> basinNames = new Vector<>();
		for (hms.geo.Terrain b : basins) {
			if (b.isValid()) {
				basinNames.add(b.getName());
			}
		}

		Collections.sort(basinNames, hms.model.data.DataPaths.nameComparator());
		// The entry is inserted after sorting, so "none" stays at index 0 whatever the comparator
		// does.
		basinNames.add(0, hms.Messages.getString("Basin_Terrain_None"));
		panel.terrainCombo.setModel(new DefaultComboBoxModel<>(basinNames));

		// Restore the previous selection, falling back to "none"
		if (selItemBeforeUpdate != null && selItemBeforeUpdate.length() > 0) {
			panel.terrainCombo.setSelectedItem(selItemBeforeUpdate);
			if (panel.terrainCombo.getSelectedItem() == null) {
				panel.terrainCombo.setSelectedItem(hms.Messages.getString("Basin_Terrain_None"));
				panel.terrainCombo.setStoredValue(hms.Messages.getString("Basin_Terrain_None"));
			}
		} else {
			panel.terrainCombo.setSelectedItem(hms.Messages.getString("Basin_Terrain_None"));
			panel.terrainCombo.setStoredValue(hms.Messages.getString("Basin_Terrain_None"));
		}

		// A non-empty earlier stored value overrides the "none" written above. For example, with
		// an empty selection and a stored "Ridge", the stored value ends as "Ridge".
		if (terrainBeforeUpdate != null && terrainBeforeUpdate.length() > 0) {
			panel.terrainCombo.setStoredValue(terrainBeforeUpdate);
		}

		panel.updateControls(true);
	}
}
