package hms.model.data.event;

import hms.model.data.grid.DataReference;

/**
 * A change of a grid that its listeners are told of: which grid changed.
 */
public class DataEvent {

	private final DataReference source;

	/**
	 * @param source the grid that changed
	 */
	public DataEvent(DataReference source) {
		this.source = source;
	}

	/** @return the grid that changed */
	public DataReference getSource() {
		return source;
	}
}
