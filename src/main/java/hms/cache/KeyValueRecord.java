package hms.cache;

import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;

import java.util.Locale;

/**
 * A record of a store together with the key it is found under: its type and its name. Names are
 * keyed without regard to case or surrounding blanks, as names are compared elsewhere.
 */
public class KeyValueRecord {

	/**
	 * The key of a record: its type and its name, trimmed and in lower case.
	 *
	 * @param type the record's type
	 * @param name the record's name, normalized
	 */
	public record Key(Object type, String name) {
	}

	private final Key key;
	private final Object value;

	/**
	 * @param key the key the record is found under
	 * @param value the record
	 */
	protected KeyValueRecord(Key key, Object value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * @param type a record's type
	 * @param name a record's name
	 * @return the key of a record of that type and name
	 */
	static Key key(Object type, String name) {
		return new Key(type, name == null ? "" : name.trim().toLowerCase(Locale.ROOT));
	}

	/**
	 * @param gage a gage
	 * @return the gage, wrapped with its key
	 */
	public static KeyValueRecord of(SeriesRecord gage) {
		return new KeyValueRecord(keyOf(gage), gage);
	}

	/**
	 * @param gage a gage
	 * @return the key it is found under
	 */
	public static Key keyOf(SeriesRecord gage) {
		return key(gage.getVariableType(), gage.getName());
	}

	/**
	 * @param type a gage type
	 * @param name a gage's name
	 * @return the key of a gage of that type and name
	 */
	public static Key keyOf(GageType type, String name) {
		return key(type, name);
	}

	/** @return the key the record is found under */
	public Key getKey() {
		return key;
	}

	/** @return the record */
	public Object getValue() {
		return value;
	}
}
