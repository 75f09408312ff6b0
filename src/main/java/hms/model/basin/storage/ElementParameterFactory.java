package hms.model.basin.storage;

import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;

/**
 * Creates the storage parameters of a element by their keys.
 */
public final class ElementParameterFactory {

    private ElementParameterFactory() {
    }

    /**
     * @param key the key of the parameter
     * @param method the method whose parameter it is
     * @return the parameter, with no value until one is set; null for an unknown key
     */
    public static Parameter<?> create(String key, Object method) {
        ElementParameter parameter = ElementParameter.fromKey(key);
        return parameter == null ? null : new UncertaintyParameter(parameter, new ParameterValue());
    }
}
