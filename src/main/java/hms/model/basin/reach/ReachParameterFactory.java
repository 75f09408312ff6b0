package hms.model.basin.reach;

import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;

/**
 * Creates the storage parameters of a reach by their keys.
 */
public final class ReachParameterFactory {

    private ReachParameterFactory() {
    }

    /**
     * @param key the key of the parameter
     * @param method the method whose parameter it is
     * @return the parameter, with no value until one is set; null for an unknown key
     */
    public static Parameter<?> create(String key, Object method) {
        ReachParameter parameter = ReachParameter.fromKey(key);
        return parameter == null ? null : new UncertaintyParameter(parameter, new ParameterValue());
    }
}
