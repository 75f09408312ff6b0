package hms.model.met.evapotranspiration;

import hec.heclib.util.HecDouble;

import hms.Displayable;
import hms.Messages;
import hms.ParameterValue;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.NumberUtils;

/**
 * Parameters used in the Hargreaves ET method.
 */
public enum HargreavesParameter implements ModelOption, Displayable {
    /**
     * The only real parameter has order index 0; UNDEFINED uses -1.
     */
    COEFFICIENT("Hargreaves Coefficient", "HargreavesET_Coef_L", 0),
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    private final String internalName;
    private final String displayStringKey;
    private final int orderIndex;

    /**
     * @param internalName Name used in input/output files.
     * @param displayStringKey Key of the display name.
     * @param orderIndex An index value used to organize options for user selection.
     */
    HargreavesParameter(String internalName, String displayStringKey, int orderIndex) {
        this.internalName = internalName;
        this.displayStringKey = displayStringKey;
        this.orderIndex = orderIndex;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public int getIndex() {
        return orderIndex;
    }

    @Override
    public String getDisplayName(boolean usePrefix) {
        String prefix = usePrefix ? Messages.getString("HargreavesET_Name") + " - " : "";
        return prefix.concat(Messages.getString(displayStringKey));
    }

    @Override
    public CategoryType getCategory() {
        return EvapotranspirationKind.HARGREAVES;
    }

    /**
     * The coefficient is per degree: a value per degree Fahrenheit is 9/5 of the value per degree
     * Celsius.
     *
     * @param input Value of this parameter.
     * @return Equivalent value in metric units.
     */
    @Override
    public HecDouble convertToMetric(ParameterValue input) {
        HecDouble result = new HecDouble(input.getValue());
        if (input.getParameter().equals(COEFFICIENT) && input.getUnitSystem() != 2) {
            double value = input.getValue().value() * 9.0 / 5.0;
            result.set(value, NumberUtils.adjustPrecision(input.getValue(), value));
        }
        return result;
    }

    /**
     * @param input Value of this parameter.
     * @return Equivalent value in english units.
     */
    @Override
    public HecDouble convertToEnglish(ParameterValue input) {
        HecDouble result = new HecDouble(input.getValue());
        if (input.getParameter().equals(COEFFICIENT) && input.getUnitSystem() != 1) {
            double value = input.getValue().value() * 5.0 / 9.0;
            result.set(value, NumberUtils.adjustPrecision(input.getValue(), value));
        }
        return result;
    }
}
