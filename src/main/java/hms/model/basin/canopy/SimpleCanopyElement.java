package hms.model.basin.canopy;

import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;

/**
 * The simple canopy: a constant capacity and crop coefficient.
 */
public class SimpleCanopyElement extends EvapotranspirationElement {

    /**
     * @param subbasin the subbasin the canopy belongs to
     */
    public SimpleCanopyElement(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public CanopyMethod getCanopyMethod() {
        return CanopyMethod.SIMPLE;
    }

    /**
     * Creates a canopy parameter.
     *
     * @param name the parameter's internal name
     * @param precision the precision
     * @return the parameter
     */
    static Parameter<?> createParameter(String name, int precision) {
        for (StorageParameter key : StorageParameter.values()) {
            if (key.getInternalName().equalsIgnoreCase(name)) {
                return new UncertaintyParameter(key, precision, new hms.ParameterValue());
            }
        }
        for (CapacityParameter key : CapacityParameter.values()) {
            if (key.getInternalName().equalsIgnoreCase(name)) {
                return new UncertaintyParameter(key, precision, new hms.ParameterValue());
            }
        }
        throw new IllegalArgumentException(name + " is not a valid canopy parameter");
    }
}
