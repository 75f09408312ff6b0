package hms.model.project;

/**
 * A listener to the snapshots of a project's album: told when a snapshot is added, changed or
 * removed, and asked to detach when the album is cleared.
 */
public interface SnapshotAlbumListener {

    /**
     * Stops listening; the album clears its listeners after calling this.
     */
    void detach();

    /**
     * @param snapshot the snapshot added to the album
     */
    void snapshotAdded(Snapshot snapshot);

    /**
     * @param snapshot the snapshot whose values changed
     */
    void snapshotChanged(Snapshot snapshot);

    /**
     * @param snapshot the snapshot removed from the album
     */
    void snapshotRemoved(Snapshot snapshot);
}
