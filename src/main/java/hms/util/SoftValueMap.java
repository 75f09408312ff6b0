package hms.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Map whose values are held by soft references. Entries whose values were
 * collected are purged when the map is accessed.
 */
public class SoftValueMap<K, V> extends AbstractMap<K, V>
	implements Serializable
{

	/**
	 * A reference queue which tracks all values which are already freed.
	 */
	protected transient ReferenceQueue<V>	queue	= new ReferenceQueue<>();

	/**
	 * A map which stores (key, valueReference).
	 */
	protected transient Map<K, SoftReference<V>>	valueRefs	=
	new HashMap<>();

	/**
	 * A map which stores (valueReference, key).
	 */
	protected transient Map<SoftReference<V>, K>	keys	=
	new HashMap<>();

	/**
	 * Constructs a new instance of this class.
	 */
	public SoftValueMap()
	{
	}

	/**
	 * @see Map#clear()
	 */
	@Override
	public void clear()
	{
		valueRefs.clear();
		keys.clear();
	}

	/**
	 * @see Map#entrySet()
	 */
	@Override
	public Set<Map.Entry<K, V>> entrySet()
	{
		// Purge first so collected values are neither counted nor returned.
		purgeCleared();
		final Set<Map.Entry<K, V>> entries = new LinkedHashSet<>();
		for (final Map.Entry<K, SoftReference<V>> entry : valueRefs.entrySet())
		{
			// A value can be cleared after the purge, so each reference is read once and nulls are
			// skipped.
			final V value = entry.getValue()
				.get();

			if (value != null)
			{
				// The entry holds the value strongly, keeping it alive while the caller has the
				// entry. The returned set is a new copy.
				entries.add(new SoftValueEntry<>(this, entry, value));
			}
		}

		return entries;
	}

	/**
	 * @see AbstractMap#get(Object)
	 */
	@Override
	public V get(Object k)
	{
		this.purgeCleared();
		V value = null;

		// get reference
		@SuppressWarnings("unchecked") final SoftReference<V> ref = this.valueRefs.get(k);
		if (ref != null)
		{
			value = ref.get();
			// Cleared but not yet queued: both index entries are dropped here, and the later queue
			// poll then finds no key.
			if (value == null)
			{
				// If the reference is not null and it points to null this
				// indicates that the value itself was freed. Thus we need to
				// cleanup the stale references.
				valueRefs.remove(k);
				this.keys.remove(ref);
			}
		}
		return value;
	}

	/**
	 * @see Map#put(java.lang.Object, java.lang.Object)
	 */
	@Override
	public V put(K k, V v)
	{
		this.purgeCleared();
		final SoftReference<V> value = new SoftReference<>(v, this.queue);
		this.keys.put(value, k);
		final SoftReference<V> ref = this.valueRefs.put(k, value);
		if (ref == null)
		{
			return null;
		} else
		{
			// Unregister the replaced reference, so that when its value is collected later the
			// purge does not remove this key's new mapping.
			this.keys.remove(ref);
			// Null if the old value was already collected.
			return ref.get();
		}
	}

	/**
	 * @see Map#remove(java.lang.Object)
	 */
	@Override
	public V remove(Object key)
	{
		this.purgeCleared();
		// clear both references stored among (key, value)
		final SoftReference<V> valueRef = this.valueRefs.remove(key);
		if (valueRef == null)
		{
			// no mapping for the key
			return null;
		} else
		{
			this.keys.remove(valueRef);
			return valueRef.get();
		}
	}

	/**
	 * @see Map#size()
	 */
	@Override
	public int size()
	{
		this.purgeCleared();
		// Can shrink between calls with no removal, as the collector clears values.
		return this.valueRefs.size();
	}

	protected void purgeCleared()
	{
		// get all stale references
		Reference<?> ref;
		// Each queued reference leads to its key through the reverse index. References already
		// unregistered give a null key and remove nothing, unless null is itself a key.
		while ((ref = this.queue.poll()) != null)
		{
			// clear both references stored among (key, value),
			// namely key -> valueRef and valueRef -> key
			this.valueRefs.remove(this.keys.remove(ref));
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		out.writeObject(new HashMap<>(this));
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		this.queue = new ReferenceQueue<>();
		this.valueRefs = new HashMap<>();
		this.keys = new HashMap<>();
		@SuppressWarnings("unchecked") final Map<K, V> snapshot = (Map<K, V>) in.readObject();
		for (final Map.Entry<K, V> entry : snapshot.entrySet())
		{
			put(entry.getKey(), entry.getValue());
		}
	}
}
