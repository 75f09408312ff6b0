package hms.util.task;

/**
 * Told when a rename that it asked for has been carried out, so it can show the new name.
 */
public interface NodeEditListener {

    /**
     * @param oldName the name before
     * @param newName the name after
     */
    void nameChanged(String oldName, String newName);
}
