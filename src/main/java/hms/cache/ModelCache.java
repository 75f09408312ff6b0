/*
 * Caches DataReference grids on top of RecordCache. Every grid is detached from all its observers
 * before it is stored, and entries are wrapped as ModelRecord. values, find and take only pass
 * through to RecordCache.
 */
package hms.cache;

import hms.model.data.grid.DataReference;

import java.util.Collection;
import java.util.Optional;

public final class ModelCache extends RecordCache<DataReference> {

  protected ModelRecord wrap(DataReference d) {
    return ModelRecord.of(d);
  }

  public void store(DataReference grid) {
    grid.detachAllObservers();
    // Calls RecordCache's put directly; calling this.put would send the grid back into store.
    super.put(grid);
  }

  @Override
  public void put(Object object) {
    // The argument must be a DataReference; any other type fails the cast with a
    // ClassCastException.
    this.store((DataReference) object);
  }

  @Override
  public Collection<DataReference> values() {
    return super.values();
  }

  @Override
  public Optional<DataReference> find(Object object) {
    return super.find(object);
  }

  @Override
  public Object take(Object object) {
    return super.take(object);
  }

  @Override
  @SuppressWarnings("rawtypes")
  protected Object wrapEntry(Object object) {
    // Same cast rule as put: only a DataReference can be wrapped here.
    return wrap((DataReference) object);
  }
}
