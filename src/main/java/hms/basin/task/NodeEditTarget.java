package hms.basin.task;

/**
 * Told when an edit of an explorer node has been carried out on the model, so the node can show
 * the new name.
 */
public interface NodeEditTarget {

	/**
	 * @param oldName the name before
	 * @param newName the name after
	 */
	void nameChanged(String oldName, String newName);
}
