package hms.model.project;

import java.time.LocalDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  Functions reacting to a change in snapshot. It's a surrogate implementation
 *  of a snapshot change listener so that clients won't have to implements all
 *  the methods, but can instead induct this class and implement the methods
 *  they desire.
 */
public  class SnapshotListener {

	/**
	 * The snapshot this listener is attached to; set by Snapshot.addListener.
	 */
	Snapshot snapshot;

	/**
	 * Detaches the listener from the snapshot.
	 */
	public void detach() {
		// With no snapshot attached, the NullPointerException is logged as a warning instead of
		// propagated, and the field stays null.
		try {
			// Snapshot.detachListeners calls this while iterating a copy of its list, so removing
			// here is allowed.
			snapshot.removeListener(this);
			snapshot = null;
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}

	/**
	 * Implementation of the onDescriptionChanged method that does nothing.
	 * Snapshot clients should override this method to perform a action
	 * when the snapshot description changes.
	 *
	 * @param	description the new description string
	 */
	public void onDescriptionChanged(String description) {
	}

	/**
	 * Implementation of the onDateChanged method that does nothing.
	 * Snapshot clients should override this method to perform a action
	 * when the snapshot date changes.
	 *
	 * @param	date date of the snapshot
	 */
	public void onDateChanged(LocalDateTime date) {
	}

	/**
	 * Implementation of the onRunIdChanged method that does nothing.
	 * Snapshot clients should override this method to perform a action
	 * when the snapshot run id changes.
	 *
	 * @param	id run identification  of the snapshot
	 */
	public void onRunIdChanged(String id) {
	}

	/**
	 * Implementation of the onBasinNameChanged method that does nothing.
	 * Snapshot clients should override this method to perform a action
	 * when the snapshot basin name changes.
	 *
	 * @param	basinName snapshot basin name
	 */
	public void onBasinNameChanged(String basinName) {
	}
}
