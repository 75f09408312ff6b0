/*
 * Lists the three parameters of the precipitation index humidity method plus an undefined entry.
 * Each has an internal name, a message key for its display name and an order index, and all of
 * them belong to that method's category.
 */
package hms.model.met.dewpoint;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/** Parameters of the precipitation index humidity method. */
public enum PrecipIndexParameter implements ModelOption
{

    /** The rate threshold. */
    PRECIPITATION_RATE_THRESHOLD( "Precipitation Rate Threshold",
        "PIHPrecipitationRateThreshold", 0 ),

    /** The wet humidity. */
    WET_HUMIDITY( "Wet Humidity", "PIHWetHumidity", 1 ),

    /** The dry humidity. */
    DRY_HUMIDITY( "Dry Humidity", "PIHDryHumidity", 2 ),

    /** Undefined parameter. */
    UNDEFINED( "Undefined", "UndefinedParameterKey", -1 );

    private final String internalName;

    private final String noBlanksName;

    private final String displayStringKey;

    private final int orderIndex;

    private PrecipIndexParameter( String name, String key, int index )
    {
        this.internalName = name;
        this.displayStringKey = key;
        this.orderIndex = index;
        this.noBlanksName = StringUtil.removeBlanks( name );
    }

    @Override
    public String getInternalName()
    {
        return this.internalName;
    }

    @Override
    public int getIndex()
    {
        // The order is 0, 1 and 2 for the real parameters and -1 for UNDEFINED.
        return this.orderIndex;
    }

    @Override
    public String getDisplayName( boolean qualified )
    {
        // A qualified name puts the method's own display name and a dash before the parameter's
        // name.
        String prefix = qualified
            ? Messages.getString( "PIH_Name" ) + " - "
            : "";
        return prefix.concat( Messages.getString( this.displayStringKey ) );
    }

    @Override
    public CategoryType getCategory()
    {
        // Every constant, UNDEFINED included, reports the precipitation index humidity method as
        // its category.
        return DewPointMethod.PRECIPTATION_INDEX_HUMIDITY;
    }

}
