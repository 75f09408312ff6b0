package hms.model.basin.hydraulics;

import java.util.Comparator;

/**
 * Orders rule-controlled gates by their priority, lowest first: the order the rules move them in.
 */
public class LinkComparator implements Comparator<ControlledLink> {

    @Override
    public int compare(ControlledLink a, ControlledLink b) {
        return Integer.compare(a.getPriority(), b.getPriority());
    }
}
