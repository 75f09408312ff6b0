package hms.model.met.evapotranspiration;

import hec.heclib.util.HecDouble;

import hms.Displayable;
import hms.Messages;
import hms.ParameterValue;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.model.data.DataUnits;
import hms.util.NumberUtils;
import hms.util.StringUtil;

/**
 * Parameters used in the Hamon ET method.
 */
public enum HamonParameter implements ModelOption, Displayable {

    /**
     * The only real parameter has order index 0; UNDEFINED uses -1.
     */
    COEFFICIENT("Hamon Coefficient", "HamonET_Coef_L", 0),
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;


    /**
     * Constructor for parameter type entries.
     * 
     * @param internalName Name used in input/output files.
     * @param displayStringKey Key of the display name.
     * @param orderIndex An index value used to organize options for user selection.
     */
    private HamonParameter(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        // The blank-free name is derived once from the internal name.
        _noBlanksName = StringUtil.removeBlanks(internalName);
    }


    /**
     * Accessor for immutable name of the hamon parameter.
     * 
     * @return Name used for input and output. Never null.
     */
    @Override
    public String getInternalName() {

        return _internalName;
    }


    /**
     * Order value for user selection.
     * 
     * @return Value relative to other compatible attributes.
     */
    @Override
    public int getIndex() {

        return _orderIndex;
    }


    /**
     * Translated display name.
     * 
     * @param usePrefix Whether to prefix the method name.
     * @return Display name.
     */
    @Override
    public String getDisplayName(boolean usePrefix) {
        final String prefix;
        if (usePrefix) {
            // The prefix joins the method name to the parameter name with " - ".
            prefix = Messages.getString("HamonET_Name") + " - ";
        } else {
            prefix = "";
        }
        return prefix.concat(Messages.getString(_displayStringKey));
    }


    /**
     * Hamon parameter category designation.
     * 
     * @return The Hamon method kind.
     */
    @Override
    public CategoryType getCategory() {
        // Groups this parameter under the Hamon method.
        return EvapotranspirationKind.HAMON;
    }


    /**
     * Get the value of this parameter in default metric units.
     * 
     * @param input Value of this parameter.
     * @return Equivalent value in metric units.
     */
    @Override
    public HecDouble convertToMetric(ParameterValue input) {
        // Clone the existing argument.
        HecDouble result = new HecDouble(input.getValue());

        // Convert the coefficient if it is not already metric.
        if (input.getParameter().equals(HamonParameter.COEFFICIENT) && input.getUnitSystem() != 2) {
            // Only COEFFICIENT is converted. Other parameters, and values already in unit system
            // 2, come back as an unchanged copy.
            final double u = DataUnits.getConversionFactor(201, 101);
            final double value = input.getValue().value() * u;
            // The precision is adjusted from the input's to suit the converted value.
            result.set(value, NumberUtils.adjustPrecision(input.getValue(), value));
        }

        return result;
    }


    /**
     * Get the value of this parameter in default english units.
     * 
     * @param input Value of this parameter.
     * @return Equivalent value in english units.
     */
    @Override
    public HecDouble convertToEnglish(ParameterValue input) {

        // Clone the existing argument.
        HecDouble result = new HecDouble(input.getValue());

        // Convert the coefficient if it is not already english.
        if (input.getParameter().equals(HamonParameter.COEFFICIENT) && input.getUnitSystem() != 1) {
            // The factor arguments are the reverse of convertToMetric, and values already in unit
            // system 1 are left unchanged.
            final double u = DataUnits.getConversionFactor(101, 201);
            final double value = input.getValue().value() * u;
            result.set(value, NumberUtils.adjustPrecision(input.getValue(), value));
        }

        return result;
    }

}
