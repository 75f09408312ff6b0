package hms.model.basin;

import java.util.Comparator;

/**
 * Orders basin holders by name.
 */
public class BasinProxyComparator implements Comparator<Basin2> {

    @Override
    public int compare(Basin2 a, Basin2 b) {
        return a.compareBasins(b);
    }
}
