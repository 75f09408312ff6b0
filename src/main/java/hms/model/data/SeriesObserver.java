package hms.model.data;

import hms.model.met.MetGroupMember;

/**
 * Code that wishes to be notified of changes in a PrecipGageGroup should extend this class to
 * receive changes through the methods below.
 **/

public class SeriesObserver extends MetGroupMember {
	/**
	 * Creates a new SeriesObserver attached to the specified PrecipGageGroup
	 * @param mg The PrecipGageGroup to attach to
	 */
	public SeriesObserver(PrecipGageGroup mg){
		// Joins the group's members. Only members that are SeriesObservers receive series events.
		// Every callback does nothing by default, so subclasses override only the ones they need.
		// seriesRemoved arrives before the gage is disposed, while the gage is still readable.
		super(mg);
	}

	/** {@inheritDoc} */
	@Override
	public void detach() {
		// Leaving the group stops all further callbacks.
		super.detach();
	}

	/**
	 * Something was removed from the PrecipGageGroup
	 * This method should ONLY be called by the PrecipGageGroup to which this observes
	 * @param g The PrecipGage that was removed
	 */
	public void seriesRemoved(PrecipGage g) {
		//unimplemented
	}
	/**
	 * Something was added to the PrecipGageGroup
	 * This method should ONLY be called by the PrecipGageGroup to which this observes
	 * @param g The PrecipGage that was added
	 */
	public void seriesAdded(PrecipGage g) {
		//unimplemented
	}
	/**
	 * Something was renamed in the PrecipGageGroup
	 * This method should ONLY be called by the PrecipGageGroup to which this observes
	 * @param oldName The name that the PrecipGage was changed from
	 * @param newName The name that the PrecipGage was changed to
	 */
	public void seriesRenamed(String oldName, String newName) {
		//unimplemented
	}

	/**
	 * The data of a series was removed
	 * This method should ONLY be called by the PrecipGageGroup to which this observes
	 * @param g The gage whose data was removed
	 */
	public void seriesDataRemoved(PrecipGage g) {
		//unimplemented
	}
	
	/**
	 * A series was changed
	 * This method should ONLY be called by the PrecipGageGroup to which this observes
	 * @param g The gage that was changed
	 */
	public void seriesChanged(PrecipGage g) {
		//unimplemented
	}

	/**
	 * A series was updated
	 * This method should ONLY be called by the PrecipGageGroup to which this observes
	 * @param g The gage that was updated
	 */
	public void seriesUpdated(PrecipGage g) {
		//unimplemented
	}

	/**
	 * A series was cleared
	 * This method should ONLY be called by the PrecipGageGroup to which this observes
	 * @param g The gage that was cleared
	 */
	public void seriesCleared(PrecipGage g) {
		//unimplemented
	}

}
