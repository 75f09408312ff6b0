package hms.util.edit;

import hms.util.task.NodeEditListener;

import java.util.Optional;

/**
 * Renames an explorer node that stands for nothing but its label: no model needs to change, so
 * the task only tells its target the new name. It runs on the engine thread, after the edits
 * queued before it.
 */
public class NodeRenameTask implements Runnable {

    /** The name before. */
    private final String oldName;

    /** The name after. */
    private final String newName;

    /** Told once the rename is done, or null. */
    private NodeEditListener target;

    /**
     * @param oldName the name before
     * @param newName the name after
     * @param context what else the edit concerns; a label rename concerns nothing else
     */
    public NodeRenameTask(String oldName, String newName, Optional<?> context) {
        this.oldName = oldName;
        this.newName = newName;
    }

    /**
     * @param target told once the rename is done
     */
    public void setTarget(NodeEditListener target) {
        this.target = target;
    }

    @Override
    public void run() {
        if (target != null) {
            target.nameChanged(oldName, newName);
        }
    }
}
