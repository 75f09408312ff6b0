package hms.model.basin.network;

import hms.model.basin.BasinElement;
import hms.model.basin.ElementRegistry;
import hms.model.project.ElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * The network of a basin model seen as network elements, as the schematic and the importers see
 * it.
 */
public class NetworkModel {

    private final ElementRegistry registry;

    /**
     * @param registry the elements of the model
     */
    public NetworkModel(ElementRegistry registry) {
        this.registry = registry;
    }

    /**
     * @return the elements of a type
     */
    public List<NetworkElement> getElements(ElementType type) {
        List<NetworkElement> list = new ArrayList<>();
        for (BasinElement element : registry.<BasinElement>ofType(type)) {
            list.add(new NetworkElement(element));
        }
        return list;
    }

    /**
     * @return the number of elements in the network
     */
    public int getNodeCount() {
        return registry.size();
    }

    /**
     * @return true when every element's downstream element is an element of the model, so the
     *     schematic describes a whole network
     */
    public boolean isValid() {
        for (BasinElement element : registry.getAll()) {
            BasinElement downstream = element.getDownstream();
            if (downstream != null && registry.getElement(downstream.getName()) != downstream) {
                return false;
            }
        }
        return true;
    }
}
