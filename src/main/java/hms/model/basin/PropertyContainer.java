package hms.model.basin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The saved states of a component: groups and value arrays by name.
 */
public class PropertyContainer {

    private final Map<String, Object> entries = new LinkedHashMap<>();

    /**
     * Adds a group, replacing one of the same name.
     */
    public void add(ParameterMap map) {
        entries.put(map.getName(), map);
    }

    /**
     * Adds a group, replacing one of the same name.
     */
    public void addNode(ParameterMap map) {
        add(map);
    }

    /**
     * Adds a group, replacing one of the same name.
     */
    public void setProperties(ParameterMap map) {
        add(map);
    }

    /**
     * Adds a values array, replacing one of the same name.
     */
    public void addProperty(ArrayProperty property) {
        entries.put(property.getName(), property);
    }

    /**
     * @return the entry of the name, or null
     */
    public Object get(String name) {
        return entries.get(name);
    }

    /**
     * @return the entry of the name, or null
     */
    public Object getProperty(String name) {
        return entries.get(name);
    }

    /**
     * @return the group of the name, or null
     */
    public Object getChild(String name) {
        return entries.get(name);
    }
}
