package hms.model.met.evapotranspiration;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * Enumeration of annual ET parameter types.
 */

public enum EtParameterType implements ModelOption {

    /** Constant Et. */
    CONSTANT_RATE("Constant Et", "AnnualEt_ConstantEt_L", 0), //$NON-NLS-1$ //$NON-NLS-2$

    /** Undefined parameter. */
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);  //$NON-NLS-1$ //$NON-NLS-2$

    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;

    /**
     * Constructor.
     */
    
    EtParameterType(String name, String displayNameKey, int index) {
        this._internalName = name;
        this._displayStringKey = displayNameKey;
        this._orderIndex = index;
        // The internal name with blanks removed, for example "Constant Et" becomes "ConstantEt".
        this._noBlanksName = StringUtil.removeBlanks(name);
    }

    /**
     * Returns the internal name.
     * @return The string name.
     */
    
        @Override
        public String getInternalName() {
            return this._internalName;
        }

    /**
     * Return an order for display in the ET parameter drop down.
     * @return The order index.
     */
    
        @Override
        public int getIndex() {
            // Display-order index. UNDEFINED uses -1.
            return this._orderIndex;
        }

    /**
     * Returns the localized display name, optionally prefixed by the category.
     *
     * @return The display string
     */
    
        @Override
        public String getDisplayName(boolean includeCategory) {
            String rVal = ""; //$NON-NLS-1$

            if (includeCategory) {
                // With the category, the result reads as the AnnualEt_Name text, then " - ", then
                // the parameter's own text.
                rVal = Messages.getString("AnnualEt_Name") + " - "; //$NON-NLS-1$ //$NON-NLS-2$
            }

            return rVal.concat(Messages.getString(this._displayStringKey));
        }

    /**
     * Return the Evapotranspiration Category
     * @return The Evapotranspiration Category
     */
    
        @Override
        public CategoryType getCategory() {
            // Every constant belongs to the ANNUAL_EVAP category.
            return EvapotranspirationKind.ANNUAL_EVAP;
        }

}
