package hms.model.basin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named group of saved state values: properties by name, and child groups by name.
 */
public class ParameterMap {

    private final String name;
    private String value = "";
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final Map<String, ParameterMap> children = new LinkedHashMap<>();

    /**
     * @param name the name of the group
     */
    public ParameterMap(String name) {
        this.name = name;
    }

    /**
     * @return the name of the group
     */
    public String getName() {
        return name;
    }

    /**
     * @param value the value the group stands for, such as the method that saved it
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the value the group stands for
     */
    public String getValue() {
        return value;
    }

    /**
     * Adds a value, replacing one of the same name.
     */
    public void add(DoubleProperty property) {
        properties.put(property.getName(), property);
    }

    /**
     * Adds a values array, replacing one of the same name.
     */
    public void add(ArrayProperty property) {
        properties.put(property.getName(), property);
    }

    /**
     * @return the property of the name, or null
     */
    public Object get(String name) {
        return properties.get(name);
    }

    /**
     * Adds a child group, replacing one of the same name.
     */
    public void addChild(ParameterMap child) {
        children.put(child.getName(), child);
    }

    /**
     * @return the child group of the name, or null
     */
    public ParameterMap getChild(String name) {
        return children.get(name);
    }
}
