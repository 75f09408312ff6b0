package hms.model.data.grid;

import hms.model.ModelBase;
import hms.model.ModelObserver;

/**
 * ModelObserver that receives notifications from the grid data store
 * anytime a grid is added, removed, renamed, or replaced.
 *
 */
public class GridModelObserver extends ModelObserver {

	public GridModelObserver(ModelBase observedModel) {
		super(observedModel);
	}

	/**
	 * Handlers do nothing by default, so subclasses override only the events they care about.
	 */
	public void onGridAdded(DataReference grid) {}

	public void onGridRemoved(DataReference grid) {}

	public void onGridRenamed(String oldName, DataReference grid) {}

	public void onGridReplaced(DataReference oldRef, DataReference newRef) {}

	/** Stops following the grids, as {@link #detach()}. */
	public void unregister() {
		detach();
	}

}
