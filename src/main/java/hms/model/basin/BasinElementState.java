package hms.model.basin;

import hec.heclib.util.HecDouble;
import hms.ParameterValue;
import hms.model.Parameter;

/**
 * An element whose parameter a sampling run varies, seen through its parameters.
 */
public class BasinElementState {

    private final BasinElement element;

    /**
     * @param element the element varied
     */
    public BasinElementState(BasinElement element) {
        this.element = element;
    }

    /** @return the value of a parameter of the element */
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        return element.getParameterValue(parameter);
    }

    /** @return 0 when the value was set */
    public int setParameterValue(Parameter<?> parameter, HecDouble value) {
        return element.setParameterValue(parameter, value);
    }
}
