package hms.model.sampling;

import java.util.Comparator;

public class ItemComparator implements Comparator {

    public int compareItems(UncertaintyAnalysis source, UncertaintyAnalysis target) {

        return source.compareTo(target);
    }

    @Override
    public int compare(Object object1, Object object2) {
        // Any argument that is not an UncertaintyAnalysis throws ClassCastException; the order is that
        // of UncertaintyAnalysis.compareTo.
        UncertaintyAnalysis source = (UncertaintyAnalysis) object1;
        UncertaintyAnalysis target = (UncertaintyAnalysis) object2;
        return compareItems(source, target);
    }
}
