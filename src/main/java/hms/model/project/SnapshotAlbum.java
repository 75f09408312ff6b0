package hms.model.project;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.DataPaths;
import hms.model.text.HmsTextFiles;
import hms.util.DateFields;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *  Functions to provide a "collection" of Snapshots. Keeps track of the number
 *  of Snapshots and manages the state files containing the saved snapshots.
 *
 */

public class SnapshotAlbum {

	private String filePath;
	private Vector<Snapshot> snapshots = new Vector<>();
	private boolean dirty;
	private Vector<SnapshotAlbumListener> listeners;


	/**
	 *  Creates a snapshot album from the given data file. Opens and reads the
	 *  datafile, creating the snapshot collection.
	 *
	 * @param	filepath pathname for datafile
	 */
	public SnapshotAlbum(String filepath) {
		this.filePath = filepath;
		dirty = false;
		listeners = new Vector<>();
		// Loading happens during construction. Load errors are reported, not thrown, so a new
		// album may be empty.
		load();
	}

	/**
	 *  Empties all snapshots from the album.
	 */
	public void clear() {
		// Iterate over a copy, since detach may remove the listener from listeners.
		Vector<SnapshotAlbumListener> listenerCopy = new Vector<>();
		listenerCopy.addAll(listeners);
		for(SnapshotAlbumListener l : listenerCopy) {
			l.detach();
		}
		listeners.clear();

		for(Snapshot s : snapshots) {
			s.detachListeners();
		}

		// Clearing neither marks the album dirty nor deletes any state file.
		snapshots.clear();

	}

	/**
	 * Returns the collection of snapshots associated with this album, or
	 * an empty list if there are no snapshots.
	 *
	 * @return		all snapshots
	 */
	public List<Snapshot> getSnapshots()  {
		// This returns the live Vector, not a copy. Changes made through it bypass the dirty flag
		// and listener notification.
		return snapshots;
	}

	/**
	 * Determines if the given snapshot name is unique in the album.  Snapshot
	 * names cannot be repeated for multiple snapshots.
	 *
	 * @param	name		name for snapshot
	 * @return		returns true if the name is unique, false otherwise
	 */
	public boolean isNameAvailable(String name) {
		for (Snapshot s : snapshots) {
			if (DataPaths.nameComparator().equals(name, s.getName())) {
				return false;
			}
		}
		return true;
	}

	public void setDirty(boolean value) {
		this.dirty = value;
	}
	/**
	 * Returns the snapshot with the same name as the given name, or
	 * null if no such snapshot exists.
	 *
	 * @param	snapName	Snapshot name to search for
	 * @return		actual snapshot for the given name
	 */
	public Snapshot findSnapshot(String snapName) {
		for (Snapshot s : snapshots) {
			if (DataPaths.nameComparator().equals(snapName, s.getName()))
				return s;
		}
		return null;
	}

	/**
	 * Returns the snapshot with the same name as the given name
	 * and the same date.  If no such snapshot exists, creates a
	 * new snapshot and returns that snapshot.
	 *
	 * @param	snapName		snapshot name to search for
	 * @param	date		run date of state file
	 * @param	create		if true, a new snapshot with the given name
	 *						and date will be created and returned; if
	 *						false and no snapshot exists null is returned
	 * @return A snapshot based on the find or create request.
	 */
	public Snapshot getOrCreateSnapshot(String snapName, LocalDateTime date,boolean create) {
		Snapshot s = null;
		for (Snapshot s_i : snapshots) {
			// date must not be null. A match needs both an equal name and an equal date.
			if (DataPaths.nameComparator().equals(snapName, s_i.getName()) && date.isEqual(s_i.getDate())) {
				s = s_i;
				break;
			}
		}
		if (s==null && create) {
			// If the name exists with a different date, null is returned rather than creating a
			// second snapshot with the same name.
			if (isNameAvailable(snapName)) {
				s = new Snapshot(snapName, date);
				snapshots.add(s);
				fireSnapshotAdded(s);
			} else {
				s=null;
			}
		}
		return s;
	}

	/**
	 * Removes the Snapshot with the given name from the album. Notifies
	 * listeners that the snapshot has been removed.
	 *
	 * @param	snapName		snapshot name of snapshot to remove
	 * @return		0 on success, -1 if snapshot not found
	 */
	public int removeSnapshot(String snapName) {
		// Remove Snapshot from album.
		for (int i = 0; i < snapshots.size(); i++) {
			Snapshot s_i = snapshots.get(i);
			if (DataPaths.nameComparator().equals(snapName, s_i.getName())) {
				// Names are unique, so at most one entry is removed. fireSnapshotRemoved then
				// marks the album dirty.
				snapshots.removeElement(s_i);
				s_i.deleteStateFile();
				fireSnapshotRemoved(s_i);
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Saves the albums snapshotCollection to the albums collection file.
	 *
	 * @param	force	if true will save data regardless of dirty state
	 */
	public int save(boolean force) {
		// Without force, a clean album is not written.
		if (!force && !dirty)
			return 0;

		PrintWriter filewriter = null;

		// Checks if collection file exists & tries to create it if it doesn't
		File f = new File(filePath);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException ioe) {
				Object eArg[] = {filePath};
				ErrorProcessor.notifyError(10660,
						eArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return (-1);
			}
		}

		// Checks if collection file is writable.
		if (!f.canWrite()) {
			Object eArg[] = {filePath};
			ErrorProcessor.notifyError(12407,
					eArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return (-1);
		}

		// Save Snapshot Collection to file.
		try {
			// FileWriter truncates the file, then snapshots are written in list order.
			filewriter = new PrintWriter(new FileWriter(filePath));
			for (Snapshot s : snapshots) {
				if (s.writeTo(filewriter) != 0) {
					ErrorProcessor.notifyError(12408,
							null, ErrorLevel.ERROR ,ErrorDestination.DISPLAYLIST);
					return (-1);
				}
			}
			// PrintWriter keeps its write errors, such as a full disk, to itself.
			if (filewriter.checkError())
				throw new IOException("Error writing " + filePath);
		} catch (IOException ioe) {
				System.out.println("File IO Exception: " + filePath);
				System.out.println(ioe.getMessage());
				ioe.printStackTrace();
				return (-1);
		} finally {
				if (filewriter != null) filewriter.close();
		}
		dirty = false;
		return 0;
	}

	/**
	 * Copies the snapshot state files for this snapshot collection to the given
	 * directory.
	 *
	 * @param	basicName	basic name for the state file
	 * @param	directoryPath path to target directory
	 * @return				returns the number of copy errors on success, -1 on failure
	 */
	public int copyStateFiles(String basicName, String directoryPath) {

		// An empty album copies nothing, not even the album file, and returns 0.
		if (snapshots.size() == 0)
			return 0;

		int retval = 0;
		// The list ends with the album file itself, so it is copied too.
		List<String> snapFiles = getFilePaths();

		// create target directory
		File targetDir;
		String dirName = StringUtil.joinPath(directoryPath, "basinStates");
		try {
			targetDir = new File(dirName);
			targetDir.mkdirs();
		} catch (SecurityException se) {
			Object eArg[] = {dirName};
			ErrorProcessor.notifyError(12409,
					eArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return (-1);
		}

		// copy each state file to target directory
		for (String fromPath : snapFiles) {
			File f = new File(fromPath);

			// Missing source files are skipped and are not counted as errors.
			if (f.exists() == false) continue;

			// set the copy to file name. If file name is .stateIndex then it
			// is renamed to basicName.stateIndex.
			String tmpName = StringUtil.getFileName(fromPath);
			// Any file name containing ".stateindex", in any case, is renamed to basicName with a
			// .stateIndex extension.
			if (tmpName.toLowerCase().indexOf(".stateindex") > -1) {
				tmpName = StringUtil.toFileName(basicName, ".stateIndex");
			}

			String toPath =  StringUtil.joinPath(dirName,tmpName);
			try {
				StringUtil.copyFile(fromPath, toPath);
			} catch (FileNotFoundException e1) {
				retval++;
				Object eArg[] = {fromPath, toPath};
				ErrorProcessor.notifyError(12406,
						eArg, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			} catch (IOException e2) {
				retval++;
				Object eArg[] = {fromPath, toPath};
				ErrorProcessor.notifyError(12406,
						eArg, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			}
			// Copying stops after the 11th failed copy. For example, 11 failures report 12410 and
			// return 11.
			if (retval > 10) {
				Object eArg[] = {dirName};
				ErrorProcessor.notifyError(12410,
						eArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				break;
			}
		}
		snapFiles.clear();
		return retval;
	}

	/**
	 * Deletes the snapshot state files associated with this snapshot collection
	 *
	 * @return		returns the number of deletion errors
	 */
	public int deleteStateFiles() {
        int retval = 0;
        List<String> snapFiles = getFilePaths();

		int fileNumber = 0;
 		for (String stateFileName: snapFiles)
 		{	File stateFile = new File(stateFileName);
        	// Files that do not exist are not counted as errors. The album file is in the list, so
        	// it is deleted too.
        	if (stateFile.exists())
    		{	if (!stateFile.delete())
    			{	++retval;
    				Object eArg[] = {stateFileName};
    				ErrorProcessor.notifyError(12400,
    						eArg, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
    			}
    		}
    	}
        snapFiles.clear();
        dirty=false;
        // Now delete the directory
        String dirname = DataPaths.statesDirectory();
        // File.delete removes a directory only when it is empty, so any leftover file keeps it.
        new File(dirname).delete();
        return retval;
	}

	/**
	 * Associates a listener with this Snapshot collection.
	 *
	 * @param b		listener to attach to listeners vector
	 */
	public void addListener(SnapshotAlbumListener b) 		{ listeners.add(b); }

	/**
	 * Removes the specified SnapshotAlbumListener from this Snapshot collection.
	 *
	 * @param	b		listener to remove from listeners
	 */
	public void removeListener(SnapshotAlbumListener b) 	{ listeners.removeElement(b); }

	/**
	 * Reads the snapshots from the album file.
	 *
	 * @return		zero on success, -1 on errors, each error writes to the display list
	 */
	protected int load() {

		// Check for already loaded
		if (snapshots.size() != 0) snapshots.clear();

		// check for file and it's readable
		File albumFile = new File(filePath);
		// A missing album file is not an error; the album stays empty.
		if (!albumFile.exists()) return 0;
		if (!albumFile.canRead()) {
			Object eArg[] = {filePath};
			ErrorProcessor.notifyError(12411,
					eArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return (-1);
		}

		// Open File
		BufferedReader inBuf;
		try {
			inBuf = HmsTextFiles.openReader(filePath);
		} catch (IOException e) {
			// A failure to open the file returns 0 without a report.
			return 0;
		}

		List<ParameterLine> plList = new ArrayList<>(20);
		// Every block must start with a "snapshot" key. Any other block aborts the load with -1
		// and keeps the snapshots read so far.
		while(StringUtil.readParameterBlock(inBuf,plList,false,false)!=0) {

			if (plList.get(0).key.equalsIgnoreCase("snapshot") ) {
				Snapshot s = new Snapshot(plList.get(0).value);
				plList.get(0).done = true;
				DateFields df = DateFields.create();
				// The loop includes the first line; "StateName" lines are accepted and ignored.
				for(ParameterLine pl : plList) {
					if (pl.key.equalsIgnoreCase("Description") ) {
						s.setDescription(pl.value);
						pl.done = true;
					} else if (pl.key.equalsIgnoreCase("RunID") ) {
						s.setRunId(pl.value);
						pl.done = true;
					} else if (pl.key.equalsIgnoreCase("StateName") ) {
						pl.done = true;
					} else if (pl.key.equalsIgnoreCase("SnapshotDate") ) {
						df.setDate(pl.value);
						pl.done = true;
					} else if (pl.key.equalsIgnoreCase("SnapshotTime") ) {
						df.setTime(pl.value);
						pl.done = true;
					} else if (pl.key.equalsIgnoreCase("BasinName") ) {
						s.setBasinName(pl.value);
						pl.done = true;
					} else if (pl.key.equalsIgnoreCase("Version") ) {
						s.setVersion(pl.value);
						pl.done = true;
					} else if (pl.key.equalsIgnoreCase("End") ) {
						pl.done = true;
					}
				}
				// The date is set only when both date and time were read. All setters run before
				// markHasStateFile, so while hasStateFile is still false no state file is deleted
				// during loading.
				if(df.isComplete())
					s.setDate(df.toLocalDateTime());
				// The setters marked the snapshot modified; a freshly loaded snapshot is reset to
				// unmodified.
				s.setModified(false);
				s.markHasStateFile();

				for(ParameterLine pl : plList) {
					// Unrecognized lines are reported as notes, but the snapshot is still kept.
					if (!pl.done) {
						Object eArg[] = {plList.get(0).value, pl.key + ":" + pl.value};
						ErrorProcessor.notifyError(12413,
								eArg, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
					}
				}

				snapshots.add(s);
				// Listeners are notified directly rather than through fireSnapshotAdded, so
				// loading does not mark the album dirty.
				Vector<SnapshotAlbumListener> listenersCopy = new Vector<>();
				listenersCopy.addAll(listeners);
				for(SnapshotAlbumListener b : listenersCopy) {
					b.snapshotAdded(s);
				}
			} else {
				Object eArg[] = {filePath};
				ErrorProcessor.notifyError(12412,
						eArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				try {
					inBuf.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
				return (-1);
			}
		}

		try {
			inBuf.close();
		} catch(IOException e) {
			System.out.println("File IO Exception: " + filePath);
			System.out.println(e.getMessage());
			e.printStackTrace();
			return (-1);
		}

		// Validate Snapshots
		if (snapshots.size() > 0) {
			Iterator<Snapshot> ki = snapshots.iterator();
			String projpath = DataPaths.statesDirectory();
			List<String> missingNames = new ArrayList<>();
			while (ki.hasNext()) {
				Snapshot s = ki.next();
				// Check for .state file
				String stateFile = StringUtil.joinPath(projpath, s.getStateFileName());
				if (!(new File(stateFile)).exists()) {
					Object eArg[] = {s.getName()};
					ErrorProcessor.notifyError(12416,
							eArg, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					// Names are collected first, because removing from snapshots during this
					// iteration would throw ConcurrentModificationException.
					missingNames.add(s.getName());
				}
			}

			// delete snapshots without a state file
			Iterator<String> ity = missingNames.iterator();
			while (ity.hasNext()) {
				String nullname = ity.next();
				// removeSnapshot marks the album dirty, so the next save writes the file without
				// these entries.
				this.removeSnapshot(nullname);
			}
		}
		return 0 ;
	}

	/**
	 * Create a ArrayList of all filepaths of this object. Including state and stateIndex files.
	 * Does not check for files existence.
	 *
	 * @return 		returns a list of the state file path strings
	 */
	public List<String> getFilePaths() {
		List<String> retval = new ArrayList<>(10);
		String pdz = DataPaths.statesDirectory();
		List<Snapshot> slist = this.getSnapshots();
		for(Snapshot s : slist) {
			String fn = StringUtil.joinPath(pdz, s.getStateFileName());
			retval.add(fn);
		}
		// The album file is always the last entry, even when there are no snapshots.
		retval.add(filePath);
		return retval;
	}

	/**
	 * Notify listener that a snapshot was removed from the collection
	 */
	private void fireSnapshotRemoved(Snapshot s) {
		// The album is marked dirty before listeners run.
		setDirty(true);
		Vector<SnapshotAlbumListener> listenersCopy = new Vector<>();
		listenersCopy.addAll(listeners);
		for(SnapshotAlbumListener b : listenersCopy) {
			b.snapshotRemoved(s);
		}
	}

	/**
	 * Notify listener that a snapshot was added to the collection
	 */
	private void fireSnapshotAdded(Snapshot s) {
		setDirty(true);
		Vector<SnapshotAlbumListener> listenersCopy = new Vector<>();
		listenersCopy.addAll(listeners);
		for(SnapshotAlbumListener b : listenersCopy) {
			b.snapshotAdded(s);
		}
	}

	/**
	 * Notify listener that a snapshot changed, should only be called from Snapshot class
	 */
	protected void fireSnapshotChanged(Snapshot s) {
		setDirty(true);
		Vector<SnapshotAlbumListener> listenersCopy = new Vector<>();
		listenersCopy.addAll(listeners);
		for(SnapshotAlbumListener b : listenersCopy) {
			b.snapshotChanged(s);
		}
	}

}
