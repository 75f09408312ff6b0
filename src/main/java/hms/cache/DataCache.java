/*
 * Caches SeriesRecord entries on top of RecordCache. Every record is detached from all its
 * observers before it is stored, and entries are wrapped as KeyValueRecord. values, find and take
 * only pass through to RecordCache.
 */
package hms.cache;

import hms.model.data.gage.SeriesRecord;

import java.util.Collection;
import java.util.Optional;

public final class DataCache extends RecordCache<SeriesRecord> {
  protected KeyValueRecord wrap(SeriesRecord e) {
    return KeyValueRecord.of(e);
  }

  public void store(SeriesRecord record) {
    record.detachAllObservers();
    // Calls RecordCache's put directly; calling this.put would send the record back into store.
    super.put(record);
  }

  @Override
  public void put(Object object) {
    // The argument must be a SeriesRecord; any other type fails the cast with a
    // ClassCastException.
    this.store((SeriesRecord) object);
  }

  @Override
  public Collection<SeriesRecord> values() {
    return super.values();
  }

  @Override
  public Optional<SeriesRecord> find(Object object) {
    return super.find(object);
  }

  @Override
  public Object take(Object object) {
    return super.take(object);
  }

  @Override
  @SuppressWarnings("rawtypes")
  protected Object wrapEntry(Object object) {
    // Same cast rule as put: only a SeriesRecord can be wrapped here.
    return wrap((SeriesRecord) object);
  }

}
