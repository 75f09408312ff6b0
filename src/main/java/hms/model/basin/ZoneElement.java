package hms.model.basin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A zone of a zone configuration: a name and the names of its elements.
 */
public class ZoneElement {

    private final String name;
    private final List<String> elementNames = new ArrayList<>();
    private BasinModel model;

    /**
     * @param name the name of the zone
     * @param model the model whose elements the names refer to
     */
    public ZoneElement(String name, BasinModel model) {
        this.name = name;
        this.model = model;
    }

    /**
     * Copies a zone under a name.
     */
    public ZoneElement(ZoneElement source, String name) {
        this(name, source.model);
        elementNames.addAll(source.elementNames);
    }

    /**
     * @return the name of the zone
     */
    public String getName() {
        return name;
    }

    /**
     * Adds an element to the zone.
     */
    void addElement(String elementName) {
        elementNames.add(elementName);
    }

    /**
     * @return true when an element of the name is in the zone
     */
    public boolean contains(String elementName) {
        return elementNames.contains(elementName);
    }

    /** @return the names of the zone's elements */
    public List<String> getElementNames() { return new ArrayList<>(elementNames); }
    /** @return the names of the zone's elements */
    public List<String> getZoneElements() { return getElementNames(); }
    /** @return the names of the zone's subbasins */
    public List<String> getSubbasinNames() { return getElementNames(); }

    /**
     * @return the zone's elements found in the model
     */
    public List<BasinElement> getElements() {
        List<BasinElement> list = new ArrayList<>();
        if (model != null) {
            for (String elementName : elementNames) {
                BasinElement element = model.getElement(elementName);
                if (element != null) {
                    list.add(element);
                }
            }
        }
        return list;
    }

    /**
     * @return the scale factors of the zone's subbasins, one of each name, which a zonal
     *         optimization trial's parameter sets for all of them
     */
    public List<hms.model.UncertaintyParameter> getParameters() {
        Map<String, hms.model.UncertaintyParameter> byName = new LinkedHashMap<>();
        for (BasinElement element : getElements()) {
            if (element instanceof Subbasin subbasin) {
                for (hms.model.UncertaintyParameter factor : subbasin.getSubbasinElements()) {
                    byName.putIfAbsent(factor.getName(true), factor);
                }
            }
        }
        return new ArrayList<>(byName.values());
    }
}
