package hms.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A store of model records kept by key: each record is wrapped in a {@link KeyValueRecord} that
 * holds the key it is found under, its type and name. A record added under a key that is taken
 * replaces the one held.
 *
 * @param <T> the class of the records
 */
public abstract class RecordCache<T> {

	private final Map<Object, KeyValueRecord> entries = new LinkedHashMap<>();

	/**
	 * @param object a record
	 * @return the record wrapped with its key
	 */
	protected abstract Object wrapEntry(Object object);

	/**
	 * @param object a record
	 * @return the key the record is found under
	 */
	private Object keyOf(Object object) {
		return ((KeyValueRecord) wrapEntry(object)).getKey();
	}

	/**
	 * Adds a record, replacing the one held under its key.
	 *
	 * @param object the record
	 * @return the record replaced, or null
	 */
	public synchronized Object take(Object object) {
		KeyValueRecord entry = (KeyValueRecord) wrapEntry(object);
		KeyValueRecord replaced = entries.put(entry.getKey(), entry);
		return replaced == null ? null : replaced.getValue();
	}

	/**
	 * Adds a record, as {@link #take(Object)}.
	 *
	 * @param object the record
	 */
	public void add(Object object) {
		take(object);
	}

	/**
	 * Drops the record held under a record's key.
	 *
	 * @param object the record
	 */
	public synchronized void put(Object object) {
		entries.remove(keyOf(object));
	}

	/**
	 * Drops the record held under a record's key. Unlike {@link #put(Object)}, which a store may
	 * extend to release the record, this leaves the record as it is, to be added again.
	 *
	 * @param object the record
	 */
	public synchronized void remove(Object object) {
		entries.remove(keyOf(object));
	}

	/**
	 * @param key a key, as the records' key factories make them
	 * @return the record held under the key
	 */
	@SuppressWarnings("unchecked")
	public synchronized Optional<T> find(Object key) {
		KeyValueRecord entry = entries.get(key);
		return entry == null ? Optional.empty() : Optional.of((T) entry.getValue());
	}

	/** @return the records, in the order they were first added */
	@SuppressWarnings("unchecked")
	public synchronized Collection<T> values() {
		Collection<T> values = new ArrayList<>();
		for (KeyValueRecord entry : entries.values()) {
			values.add((T) entry.getValue());
		}
		return values;
	}
}
