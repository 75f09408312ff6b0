package hms.model.sampling;

import java.util.Comparator;

public class ItemComparator implements Comparator {

    public int compareItems(FlowTableEvent source, FlowTableEvent target) {

        return source.compareTo(target);
    }

    @Override
    public int compare(Object object1, Object object2) {
        // Any argument that is not a FlowTableEvent throws ClassCastException; the order is that
        // of FlowTableEvent.compareTo.
        FlowTableEvent source = (FlowTableEvent) object1;
        FlowTableEvent target = (FlowTableEvent) object2;
        return compareItems(source, target);
    }
}
