package hms.model.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The data that models depend on, gathered before a compute: each gage, paired data record and
 * grid that a meteorologic model or basin element reads is added as a {@link DataChange}. A
 * record named twice with the same type is kept once.
 */
public class DataChangeSet implements Iterable<DataChange> {

	private final List<DataChange> changes = new ArrayList<>();

	/**
	 * Creates an empty collection.
	 */
	public DataChangeSet() {
	}

	/**
	 * Adds a dependency, unless one of the same name and type is held already.
	 *
	 * @param change the dependency
	 */
	public void add(DataChange change) {
		if (change == null) {
			return;
		}
		for (DataChange held : changes) {
			if (held.getType() == change.getType() && DataPaths.namesMatch(held.getName(), change.getName())) {
				return;
			}
		}
		changes.add(change);
	}

	/**
	 * Adds a dependency, as {@link #add(DataChange)}.
	 *
	 * @param change the dependency
	 */
	public void addChange(DataChange change) {
		add(change);
	}

	/**
	 * Adds a dependency, as {@link #add(DataChange)}.
	 *
	 * @param change the dependency
	 */
	public void register(DataChange change) {
		add(change);
	}

	/**
	 * Adds every dependency of another collection.
	 *
	 * @param other the other collection
	 */
	public void addAll(DataChangeSet other) {
		if (other != null) {
			for (DataChange change : other.changes) {
				add(change);
			}
		}
	}

	/** @return the number of dependencies */
	public int size() {
		return changes.size();
	}

	/** @return true when no dependency was added */
	public boolean isEmpty() {
		return changes.isEmpty();
	}

	/** @return the dependencies in the order they were added */
	@Override
	public Iterator<DataChange> iterator() {
		return changes.iterator();
	}
}
