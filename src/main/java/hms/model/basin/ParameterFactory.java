package hms.model.basin;

import hms.ParameterValue;
import hms.model.ModelOption;
import hms.model.UncertaintyParameter;

/**
 * Creates the parameters that a component offers to samplers and optimizers.
 */
public interface ParameterFactory {

    /**
     * Creates the parameter of an option, with no value until one is set.
     *
     * @param option the option the parameter stands for
     * @return the parameter
     */
    static UncertaintyParameter create(ModelOption option) {
        return new UncertaintyParameter(option, new ParameterValue());
    }
}
