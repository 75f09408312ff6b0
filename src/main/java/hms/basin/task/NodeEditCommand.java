package hms.basin.task;

import hms.NodeType;
import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;

import java.util.Optional;

/**
 * Renames the model component an explorer node stands for, on the engine thread after the edits
 * queued before it, and tells its target the new name once the component took it. Basin models,
 * meteorologic models, control specifications and terrains are named by their own node type; gages, paired
 * data and grids by the type of the folder that holds them, which gives their kind.
 */
public class NodeEditCommand implements Runnable {

	private final NodeType type;
	private final String oldName;
	private final String newName;

	/** Told once the rename is done, or null. */
	private NodeEditTarget target;

	/**
	 * @param type    the node's type, or the folder's type for gages, paired data and grids
	 * @param oldName the name before
	 * @param newName the name after
	 * @param context what else the edit concerns; a rename concerns nothing else
	 */
	public NodeEditCommand(NodeType type, String oldName, String newName, Optional<?> context) {
		this.type = type;
		this.oldName = oldName;
		this.newName = newName;
	}

	/**
	 * @param target told once the rename is done
	 */
	public void setTarget(NodeEditTarget target) {
		this.target = target;
	}

	@Override
	public void run() {
		try {
			if (rename() && target != null) {
				target.nameChanged(oldName, newName);
			}
		} catch (Exception e) {
			ErrorProcessor.notifyError(e);
		}
	}

	/**
	 * @return true when the component took the new name
	 */
	private boolean rename() {
		Project project = DataStore.getProject();
		switch (type) {
			case BASIN:
				return project.renameBasin(oldName, newName) == 0;
			case MET:
				return project.renameMet(oldName, newName) == 0;
			case CONTROL:
				return project.renameControl(oldName, newName) == 0;
			case TERRAIN:
				return DataStore.getBasinSource().rename(oldName, newName) != null;
			default:
				break;
		}
		if (type.isGage()) {
			return DataStore.getGageManager().updateGage(oldName, newName, type.getGageType()) != null;
		}
		if (type.isGrid()) {
			return DataStore.getGridManager().renameGrid(oldName, newName, type.getGridType()) != null;
		}
		if (type.isPairedData()) {
			DataRecord record = DataStore.getPairedDataStore().find(oldName, type.getPairedDataType());
			if (record != null && DataStore.getPairedDataStore().isAvailable(type.getPairedDataType(), newName)) {
				record.setName(newName);
				return true;
			}
		}
		return false;
	}
}
