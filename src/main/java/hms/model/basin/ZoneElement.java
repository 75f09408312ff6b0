package hms.model.basin;

import hms.model.basin.identifier.Basin;

import java.util.ArrayList;
import java.util.List;

/**
 * A zone configuration of a basin model: named zones, each with the names of its elements. A
 * zone is itself a zone element holding its element names.
 */
public class ZoneElement implements Basin {

    private final String name;
    private final List<String> elementNames = new ArrayList<>();
    private final List<ZoneElement> zones = new ArrayList<>();
    private BasinModel model;

    /**
     * @param name the name of the configuration or zone
     */
    public ZoneElement(String name) {
        this.name = name;
    }

    /**
     * Copies a configuration under a new name.
     */
    public ZoneElement(ZoneElement source, String name) {
        this(name);
        elementNames.addAll(source.elementNames);
        for (ZoneElement zone : source.zones) {
            zones.add(new ZoneElement(zone, zone.name));
        }
        model = source.model;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Adds a zone; the elements read after it belong to it.
     */
    void addZone(String zoneName) {
        zones.add(new ZoneElement(zoneName));
    }

    /**
     * Adds an element to the last zone added, or to this zone when it has none.
     */
    void addElement(String elementName) {
        (zones.isEmpty() ? this : zones.get(zones.size() - 1)).elementNames.add(elementName);
    }

    /**
     * @param model the model whose elements the names refer to
     */
    void setModel(BasinModel model) {
        this.model = model;
        for (ZoneElement zone : zones) {
            zone.setModel(model);
        }
    }

    /** @return the zones of the configuration */
    public List<ZoneElement> getZoneList() { return new ArrayList<>(zones); }

    /**
     * @return the zone of the name, or null
     */
    public ZoneElement findZone(String zoneName) {
        for (ZoneElement zone : zones) {
            if (zone.name.equals(zoneName)) {
                return zone;
            }
        }
        return null;
    }

    /**
     * @return the zone of the name, or null
     */
    public ZoneElement getZone(String zoneName) {
        return findZone(zoneName);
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
     * @return the parameters of the zone's elements
     */
    public List<hms.model.UncertaintyParameter> getParameters() {
        List<hms.model.UncertaintyParameter> list = new ArrayList<>();
        for (BasinElement element : getElements()) {
            list.addAll(element.getParameters());
        }
        return list;
    }
}
