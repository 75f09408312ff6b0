package hms.model.basin;

import hms.model.project.ElementType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A zone configuration of a basin model: named zones, each holding the names of its elements.
 */
public class Basin implements hms.model.basin.identifier.ElementIdentifier {

    private final String name;
    private final BasinModel model;
    private final List<ZoneElement> zones = new ArrayList<>();

    /**
     * @param name the name of the configuration
     * @param model the model whose elements the zones hold
     */
    public Basin(String name, BasinModel model) {
        this.name = name;
        this.model = model;
    }

    /**
     * Copies a configuration under a new name.
     */
    public Basin(Basin source, String name) {
        this(name, source.model);
        for (ZoneElement zone : source.zones) {
            zones.add(new ZoneElement(zone, zone.getName()));
        }
    }

    /**
     * @return the name of the configuration
     */
    public String getName() {
        return name;
    }

    /**
     * Adds a zone.
     */
    void addZone(ZoneElement zone) {
        zones.add(zone);
    }

    /**
     * @return the zones of the configuration
     */
    public List<ZoneElement> getZoneElements() {
        return new ArrayList<>(zones);
    }

    /**
     * @return the zone that holds an element, or empty when no zone holds it
     */
    public Optional<ZoneElement> findZone(String elementName) {
        for (ZoneElement zone : zones) {
            if (zone.contains(elementName)) {
                return Optional.of(zone);
            }
        }
        return Optional.empty();
    }

    /**
     * @return the zone of the name, or null
     */
    public ZoneElement getZone(String zoneName) {
        for (ZoneElement zone : zones) {
            if (zone.getName().equals(zoneName)) {
                return zone;
            }
        }
        return null;
    }

    /**
     * @return the zone of the name, or null
     */
    public ZoneElement getElement(String zoneName) {
        return getZone(zoneName);
    }

    /**
     * @return the zones of the configuration
     */
    public List<ZoneElement> getZones() {
        return getZoneElements();
    }

    /**
     * @return the elements of the model the configuration belongs to
     */
    public ElementRegistry getNetwork() {
        return model.getNetwork();
    }

    /**
     * The kind of element the zones group: the type of the first of their elements found in the
     * model, as a configuration zones elements of one kind.
     *
     * @return the element type, or UNSPECIFIED when no zone holds a known element
     */
    public ElementType getElementType() {
        for (ZoneElement zone : zones) {
            for (BasinElement element : zone.getElements()) {
                return element.getElementType();
            }
        }
        return ElementType.UNSPECIFIED;
    }

    /**
     * @return the kind of element the zones group, as {@link #getElementType()}
     */
    public ElementType getElementGroup() {
        return getElementType();
    }
}
