package hms.gui.k.editors;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Copies a method's values into its table row when the method tells of a change: only the values
 * that changed since they were last copied, so the values typed into the row and not yet applied
 * are kept while the row writes them to the method one after another.
 */
final class ChangedValueCopier {

  private final List<Supplier<?>> getters;
  private final List<Consumer<String>> setters;

  /** The method's values when they were last copied, in the order of the getters. */
  private List<String> seen;

  /**
   * @param getters read the method's values
   * @param setters write the row's values, in the order of the getters
   */
  ChangedValueCopier(List<Supplier<?>> getters, List<Consumer<String>> setters) {
    this.getters = getters;
    this.setters = setters;
    this.seen = values();
  }

  /**
   * @return the method's values, as text
   */
  private List<String> values() {
    List<String> values = new ArrayList<>();
    getters.forEach(getter -> values.add(String.valueOf(getter.get())));
    return values;
  }

  /**
   * Copies the values that changed in the method into the row.
   */
  void copy() {
    List<String> now = values();
    for (int i = 0; i < now.size(); i++) {
      if (!now.get(i).equals(seen.get(i))) {
        setters.get(i).accept(now.get(i));
      }
    }
    seen = now;
  }
}
