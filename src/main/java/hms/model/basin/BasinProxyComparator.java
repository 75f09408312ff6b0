/*
 * Sorts basin holders by handing each comparison to the first holder's compareBasins method.
 */
package hms.model.basin;

import java.util.Comparator;

/**
 * Orders basin holders by name.
 */
public class BasinProxyComparator implements Comparator<BasinProxy> {

    @Override
    public int compare(BasinProxy a, BasinProxy b) {
        return a.compareBasins(b);
    }
}
