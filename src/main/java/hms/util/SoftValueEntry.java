package hms.util;

import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * The entry for the {@link SoftValueMap}.
 *
 * @see SoftValueMap
 */
class SoftValueEntry<K, V> implements Map.Entry<K, V>
{

	/**
	 * Strong reference to the entry's current value, so the value cannot be collected while this
	 * entry is reachable, even though the map holds it only softly.
	 */
	Object							value;
	/**
	 * The entry the real map returned.
	 */
	final Map.Entry<K, SoftReference<V>>	entry;
	/**
	 * The map this entry belongs to.
	 */
	final SoftValueMap<K, V>				owner;

	/**
	 * @param owner	The SoftValueMap we belong to.
	 * @param entry	The entry of the real map.
	 * @param value	The value the reference was holding.
	 */
	SoftValueEntry(final SoftValueMap<K, V> owner, final Map.Entry<K, SoftReference<V>> entry, final V value)
	{
		this.owner = owner;
		this.entry = entry;
		this.value = value;
	}

	/**
	 * @see Map.Entry#getKey()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public K getKey()
	{
		return this.entry.getKey();
	}

	/**
	 * @see Map.Entry#getValue()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public V getValue()
	{
		return (V) this.value;
	}

	/**
	 * @see Map.Entry#setValue(java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public V setValue(V v)
	{
		// The new reference replaces the old one in the map's reverse index too, as put does, so
		// a later purge of the old value leaves the new mapping in place.
		final SoftReference<V> ref = new SoftReference<>(v, this.owner.queue);
		this.owner.keys.remove(this.entry.setValue(ref));
		this.owner.keys.put(ref, getKey());
		final V old = (V) this.value;
		this.value = v;
		return old;
	}

}
