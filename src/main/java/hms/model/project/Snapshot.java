package hms.model.project;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.DataPaths;
import hms.model.Project;
import hms.model.data.DataStore;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.io.File;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Vector;

/**
 *  Provides tracking for a snap shot of the basin programs in a model simulation.
 *  Tracks date, run id, description, and name for the user, and name of the
 *  state files written by the basin programs.  Snapshots have const. names 
 *  from the initiation through their life.
 *
 */

public class Snapshot {

	private String name;
	private String description;
	private String runId;
	private LocalDateTime date;
	private String basinName;
	private String version;
	private boolean modified;
	private String stateFileName;
	private boolean hasStateFile;
	private final List<SnapshotListener> listeners;


	/**
	 * Creates a new snapshot with the given name.  The states file
	 * does not exist yet
	 *
	 * @param name		snapshot name
	 */
	public Snapshot(String name) {

		description = "";
		runId = "";
		basinName = "";
		version = "";
		stateFileName = "";
		this.name = name;
		this.date = null;
		// A new snapshot starts modified; only writeTo clears the flag.
		modified = true;
		listeners = new Vector<>();
		// Without a date no state file is assumed, so later changes to run id, date or basin name
		// delete nothing.
		hasStateFile = false;
	}

	/**
	 * Creates a new snapshot with the given name and date.  The states
	 * file exists
	 *
	 * @param name		snapshot name
	 * @param date		snapshot date
	 */
	public Snapshot(String name, LocalDateTime date) {

		description = "";
		runId = "";
		basinName = "";
		version = "";
		stateFileName = "";
		this.name = name;
		this.date = date;
		modified = true;
		listeners = new Vector<>();
		// With a date a state file is assumed, so a later change to run id, date or basin name
		// deletes it.
		hasStateFile = true;
	}


	/**
	 *  Removes listeners from all attached listeners in the listeners object
	 */
	public void detachListeners() {
		if (listeners.size() > 0) {

			// Iterate over a copy, because detach calls removeListener, which edits listeners.
			// Iterating the live Vector would throw ConcurrentModificationException.
			List<SnapshotListener> listenerList = copyListeners();
			for(SnapshotListener listener : listenerList)
				listener.detach();
			listeners.clear();
		}
	}

	/**
	 * Compares this object to the given object to determine if they are equal.
	 * The given object must be a Snapshot and have the same name as this
	 * Snapshot.
	 *
	 * @param that	object to compare against this
	 * @return		return true if the two objects are equal, false otherwise
	 */
	@Override
	public boolean equals(Object that) {
		if ( that == null ) return false;
		try {
			Snapshot snap = (Snapshot) that;
			// Names are compared with DataPaths.nameComparator rather than String.equals.
			if (!DataPaths.nameComparator().equals(this.name, snap.name)) return false;
		} catch (ClassCastException e) {
			// For an object that is not a Snapshot this falls back to identity, which is false
			// here.
			return super.equals(that);
		}
		return true;
	}

	/**
	 * Returns a hash code consistent with equals.  Names are compared with
	 * DataPaths.nameComparator, so every snapshot shares one hash value.
	 *
	 * @return		hash code for this snapshot
	 */
	@Override
	public int hashCode() {
		return 0;
	}


	/**
	 * Adds the given snapshot listener to the list of listeners to be
	 * notified of snapshot changes, and attaches it to this snapshot so
	 * that its detach removes it again.
	 *
	 * @param	listener	to add
	 */
	public void addListener(SnapshotListener listener) {
		listeners.add(listener);
		listener.snapshot = this;
	}

	/**
	 * Removes the given snapshot listener from the list of listeners to be
	 * notified of snapshot changes.
	 *
	 * @param	listener	to remove
	 */
	public void removeListener(SnapshotListener listener) {
		listeners.remove(listener);
	}


	public void markHasStateFile() {
		this.hasStateFile = true;
	}

	/**
	 * Sets the description string for the snapshot
	 *
	 * @param		description string describing the snapshot
	 */
	public void setDescription(String description) {
		// If either value is null the shortcut is skipped and listeners are always notified. A
		// description change never deletes the state file.
		if (this.description != null && description != null &&
				DataPaths.nameComparator().equals(this.description,description))
			return;

		this.description = description;
		fireDescriptionChanged(this.description);
	}

	/**
	 * Sets the run id for the snapshot
	 *
	 * @param	runId		run id for the snapshot
	 */
	public void setRunId(String runId) {
		// Run ids are compared ignoring case, so a change of case only is a no-op.
		if (this.runId != null && runId != null &&
				this.runId.compareToIgnoreCase(runId) == 0) return;
		// The state file is deleted before the new value is stored, because that file no longer
		// matches the snapshot.
		if (hasStateFile)  {
			deleteStateFile();
		}
		this.runId = runId;
		fireRunIdChanged(this.runId);
	}

	/**
	 * Sets the date for the snapshot
	 *
	 * @param	date		date of the snapshot
	 */
	public void setDate(LocalDateTime date) {
		// Once a date is set, the argument must not be null, because isEqual would throw on it.
		if (this.date != null && this.date.isEqual(date)) return;
		if (hasStateFile) {
			deleteStateFile();
		}
		this.date = date;
		fireDateChanged(this.date);
	}


	/**
	 * Sets the name for the basin for the snapshot.
	 *
	 * @param	basinName		name of the basin for the snapshot state file
	 */
	public void setBasinName(String basinName) {
		if (this.basinName != null &&
				DataPaths.nameComparator().equals(this.basinName, basinName))
			return;
		if (hasStateFile) {
			deleteStateFile();
		}
		this.basinName = basinName;
		fireBasinNameChanged(this.basinName);
	}

	public void setModified(boolean value) {
		modified = value;
	}

	public String getName() {
		return name;
	}

	public String getStateFileName() {
		// The file name is derived from the snapshot name plus ".state" and cached. Snapshot names
		// never change, so the cache stays valid.
		if ((stateFileName==null) || (stateFileName.length() == 0)) {
			stateFileName = StringUtil.toFileName(getName(), ".state");
		}
		return stateFileName;
	}

	public LocalDateTime getDate() {
		return date;
	}

	public void setVersion(String value) {
		version = value;
	}

	/**
	 * Deletes the state file for the snapshot; a failed deletion is
	 * reported to the display list.
	 */
	protected void deleteStateFile() {
		// The path is rebuilt from the current states directory on every call.
		String stateFullPath = StringUtil.joinPath(DataPaths.statesDirectory(),this.getStateFileName());
		File stateFile = new File(stateFullPath);
		if (stateFile.exists()) {
			boolean stateDeleted = stateFile.delete();
			// A failed deletion is reported as a note, not thrown; the snapshot is left unchanged.
			if (stateDeleted == false) {
				Object eArg[] = {stateFullPath};
				ErrorProcessor.notifyError(14600,
						eArg, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			}
		}
	}

	/**
	 * Writes the snapshot to an output file using the given PrintWriter.
	 *
	 * @param		filewriter PrintWriter to use to write output file
	 */
	public int writeTo(PrintWriter filewriter) {
		// Description, run id and basin name lines are written only when non-empty.
		filewriter.println("Snapshot: " + name);
		if (description.length() > 0)
			filewriter.println("     Description: " + description);
		if (runId.length() > 0)
			filewriter.println("     Run ID: " + runId);
		if (date != null) {
			filewriter.println("     Snapshot Date: " + DateTimes.formatDateTimeLocal(date));
			filewriter.println("     Snapshot Time: " + DateTimes.formatHourMinute(date));
		}
		if (basinName.length() > 0)
			filewriter.println("     Basin Name: " + basinName);
		filewriter.println("End:");
		filewriter.println();
		// Writing clears the modified flag; the result is always 0.
		modified = false;
		return 0;
	}

	/**
	 *  Copies the snapshot listener list to a new list.
	 *
	 *@return    list of snapshot listeners attached to the listeners list
	 */
	private List<SnapshotListener> copyListeners() {
		List<SnapshotListener> listenersCopy = new Vector<>();
		// Locking the Vector itself keeps this copy from interleaving with Vector's own
		// synchronized add and remove.
		synchronized(listeners) {
			for(SnapshotListener l : listeners) {
				listenersCopy.add(l);
			}
		}
		return listenersCopy;
	}

	/**
	 * Notify the snapshot listeners that the date of this snapshot has changed.
	 *
	 * @param		time LocalDateTime for the snapshot
	 */
	private void fireDateChanged(LocalDateTime time) {
		// Each fire method marks the snapshot modified before listeners are notified.
		setModified(true);
		List<SnapshotListener> listenersCopy = copyListeners();
		for(SnapshotListener l : listenersCopy) {
			l.onDateChanged(time);
		}
	}

	/**
	 * Notify the snapshot listeners that the description for this
	 * snapshot has changed.
	 *
	 * @param		descr description of the snapshot
	 */
	private void fireDescriptionChanged(String descr) {
		setModified(true);
		List<SnapshotListener> listenersCopy = copyListeners();
		for(SnapshotListener l : listenersCopy) {
			l.onDescriptionChanged(descr);
		}
	}

	/**
	 * Notify the snapshot listeners that the run id for this snapshot has
	 * changed.
	 *
	 * @param		id string for the snapshot
	 */
	private void fireRunIdChanged(String id) {
		setModified(true);
		List<SnapshotListener> listenersCopy = copyListeners();
		for(SnapshotListener l : listenersCopy) {
			l.onRunIdChanged(id);
		}
	}

	/**
	 * Notify the snapshot listeners that the basin name has changed.
	 *
	 * @param		basinName	name of the basin of the snapshot
	 */
	private void fireBasinNameChanged(String basinName) {
		setModified(true);
		List<SnapshotListener> listenersCopy = copyListeners();
		for(SnapshotListener l : listenersCopy) {
			l.onBasinNameChanged(basinName);
		}
		// Only a basin name change is also forwarded to the album, and only when one is loaded;
		// that marks the album dirty.
		Project project = DataStore.getProject();
		if (project != null && project.isSnapshotAlbumLoaded()) {
			project.snapshotAlbum().fireSnapshotChanged(this);
		}
	}
}
