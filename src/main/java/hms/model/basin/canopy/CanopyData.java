package hms.model.basin.canopy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The grid from which a value of the canopy is taken, named by the grid's name. Listeners hear
 * of each change of the name.
 */
public class CanopyData {

    private String gridName = "";
    private final List<NameListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @return the grid's name; empty when none is chosen
     */
    public String getGridName() {
        return gridName;
    }

    /**
     * @param name the grid's name
     */
    public void setGridName(String name) {
        gridName = name == null ? "" : name;
        listeners.forEach(l -> l.onNameChanged(gridName));
    }

    void addListener(NameListener listener) {
        listeners.add(listener);
    }

    void removeListener(NameListener listener) {
        listeners.remove(listener);
    }
}
