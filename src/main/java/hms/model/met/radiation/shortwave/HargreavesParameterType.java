/*
 * Names the Hargreaves parameters for file lookup, display and unit conversion. COEFFICIENT is the
 * one real parameter, and UNDEFINED is what forName returns for unknown keys. Each constant keeps
 * an internal name, its blank-free form used to match file keys, a message key for display and an
 * order index. Both constants belong to the HARGREAVES category. The conversion methods rescale
 * only the coefficient between the two unit systems.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.util.HecDouble;

import hms.Displayable;
import hms.Messages;
import hms.ParameterValue;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.NumberUtils;
import hms.util.StringUtil;

public enum HargreavesParameterType
implements ModelOption, Displayable {
    
    COEFFICIENT("Adjustment Coefficient", "", 1),
    /**
     * Returned by forName when no blank-free name matches the key.
     */
    UNDEFINED("Undefined","UndefinedParameterKey",-1);
    
    private final String _internalName;
    private final String _noBlanksName;
    private final String _displayStringKey;
    private final int _orderIndex;
    
    HargreavesParameterType(String internal, String key, int index) {
       _internalName = internal;
       _displayStringKey= key;
       _orderIndex = index;
       // The blank-free name is computed once at construction, so forName does not recompute it on
       // every lookup.
       _noBlanksName = StringUtil.removeBlanks(internal);
    }
    
    @Override
    public String getInternalName() {
        return _internalName;
    }

    public String getNoBlanksName() {
        return _noBlanksName;
    }
    
    @Override
    public int getIndex() {
        return _orderIndex;
    }
    
    @Override
    public String getDisplayName(boolean includePrefix) {
        // With the prefix, the result is the Hargreaves name message, " - ", and then the
        // parameter's display message; without it, only the display message.
        String prefix = "";
        if (includePrefix) {
            prefix = Messages.getMessage("Hargreaves_Name") + " - ";
        }
        return prefix.concat(Messages.getMessage(_displayStringKey));
    }

    @Override
    public CategoryType getCategory() {
        // Both constants report the HARGREAVES category, including for the gridded method.
        return ShortwaveMethodType.HARGREAVES;
    }

    /**
     * Returns the type whose name without blanks matches the key, ignoring case.
     * If not found, returns UNDEFINED.
     * @param testKey
     * @return 
     */
    public static HargreavesParameterType forName(String testKey) {
        // Linear scan in declaration order where the first match wins. A null key matches nothing,
        // because equalsIgnoreCase(null) returns false.
        for (HargreavesParameterType p : HargreavesParameterType.values()) {
            if (p.getNoBlanksName().equalsIgnoreCase(testKey)) {
                return p;
            }
        }
        return UNDEFINED;
    }
    @Override
    public HecDouble convertToEnglish(ParameterValue parameterValue) {
        HecDouble txtValue = new HecDouble(parameterValue.getHecDouble());
       
        // Only a COEFFICIENT whose unit system is not already 2 is scaled. Other values come back
        // unchanged in a new HecDouble.
        if (parameterValue.getParameterType()
                .equals(HargreavesParameterType.COEFFICIENT) && parameterValue.getUnitSystem()
                                                                              != 2) {
            // scale the coefficient by sqrt(1.8)
            double convertedValue = parameterValue.getHecDouble().value() * Math.sqrt(1.8);
            // Example: 0.17 times sqrt(1.8), about 1.342, gives about 0.228. The precision is
            // adjusted from the original value to the converted one.
            txtValue.set(convertedValue, NumberUtils.adjustPrecision(parameterValue.getHecDouble(),
                                                                      convertedValue));
        }
        return txtValue;
    }
    @Override
    public HecDouble convertToMetric(ParameterValue parameterValue) {
        HecDouble txtValue = new HecDouble(parameterValue.getHecDouble());
        // Only a COEFFICIENT whose unit system is not already 1 is scaled.
        if (parameterValue.getParameterType()
                .equals(HargreavesParameterType.COEFFICIENT) && parameterValue.getUnitSystem()
                                                                              != 1) {
            // scale the coefficient by sqrt(5/9)
            double convertedValue = parameterValue.getHecDouble().value() * Math.sqrt(5 / 9.0);
            // 5 / 9.0 forces floating-point division, since 5 / 9 in integers would be 0. Example:
            // 0.228 times sqrt(5/9), about 0.745, gives back about 0.17.
            txtValue.set(convertedValue, NumberUtils.adjustPrecision(parameterValue.getHecDouble(),
                                                                      convertedValue));
        }
        return txtValue;
    }
}
