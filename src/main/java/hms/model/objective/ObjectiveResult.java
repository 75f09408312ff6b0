/*
 * Holds an ordered list of named objective values. The first entry is the main result and any
 * later entries are extra values. The factory methods fill the list once, and only scaleFirst
 * changes it afterwards.
 */
package hms.model.objective;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObjectiveResult {
    private final List<ObjectiveValue> _objectiveResultList = new ArrayList<ObjectiveValue>();
    
    private ObjectiveResult(final ObjectiveValue ... items) {
        Collections.addAll(_objectiveResultList, items);
    }
    
    public static ObjectiveResult of(final ObjectiveValue ... items) {
        return new ObjectiveResult(items);
    }
    
    public static ObjectiveResult empty() {
        return ObjectiveResult.of();
    }
    
    // a single value holding the missing-value marker
    public static ObjectiveResult ofName(final String name) {
        return ObjectiveResult.of(ObjectiveValue.of(name, -3.4028234663852886E38));
    }
    
    public void scaleFirst(final double factor) {
        // Throws IndexOutOfBoundsException on an empty result. Otherwise the first entry is
        // swapped for a new value object under the same name; for example, 4.0 scaled by 0.5
        // becomes 2.0.
        final ObjectiveValue main = _objectiveResultList.get(0);
        final ObjectiveValue res = ObjectiveValue.of(main.getName(), main.getValue() * factor);
        _objectiveResultList.remove(0);
        _objectiveResultList.add(0, res);
    }
    
    public double getFirstValue() {
        return _objectiveResultList.isEmpty() ? -3.4028234663852886E38 : _objectiveResultList.get(0).getValue();
    }
    
    public List<ObjectiveValue> getTail() {
        if (_objectiveResultList.isEmpty()) {
            return Collections.emptyList();
        }
        // Works on a copy of the list, so changing the returned tail leaves this result unchanged.
        final List<ObjectiveValue> ret = new ArrayList<>(_objectiveResultList);
        ret.remove(0);
        return ret;
    }
}
