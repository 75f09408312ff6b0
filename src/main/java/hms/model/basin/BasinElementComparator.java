package hms.model.basin;

import java.util.Comparator;
import java.util.List;

/**
 * Orders basin elements: in hydrologic order when made with a model, by name otherwise.
 */
public class BasinElementComparator implements Comparator<BasinElement> {

    private final List<BasinElement> order;

    /**
     * Orders by name.
     */
    public BasinElementComparator() {
        order = null;
    }

    /**
     * Orders upstream elements first, as the model computes them; elements of the same rank, or
     * not in the model, by name.
     *
     * @param model the model whose order is used
     */
    public BasinElementComparator(BasinModel model) {
        order = model.getHydrologicOrder();
    }

    @Override
    public int compare(BasinElement a, BasinElement b) {
        if (order != null) {
            int ia = order.indexOf(a);
            int ib = order.indexOf(b);
            if (ia >= 0 && ib >= 0 && ia != ib) {
                return Integer.compare(ia, ib);
            }
        }
        return a.getName().compareTo(b.getName());
    }
}
