package hms.model.basin;

import java.util.Comparator;

/**
 * Orders basin elements by name, ignoring case.
 */
public class BasinElementNameComparator implements Comparator<BasinElement> {

    @Override
    public int compare(BasinElement a, BasinElement b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
