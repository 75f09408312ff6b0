package hms.model.basin.channelloss;

import hec.heclib.util.HecDouble;

import hms.Displayable;
import hms.Messages;
import hms.ParameterValue;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.NumberUtils;
import hms.util.StringUtil;

/**
 * The parameters of the percolation channel loss method.
 * 
 */
public enum PercolationLossParameter implements ModelOption, Displayable {
    /**
     * UNDEFINED, index -1, is what fromName returns when no name matches.
     */
    PERC_RATE("Channel Loss Percolation Rate", "ChannelLossPercRateKey", 0),
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    private String _internalName;
    private String _displayStringKey;
    private int _orderIndex;
    private String _noBlanksName;

    /**
     * Constructs an Channel Loss parameter.
     * 
     * @param name
     *            The internal name of the parameter, used in model files and xml storage.
     * @param displayStringKey
     *            The key of the display name of the parameter, used in view and graphics.
     * @param orderIndex
     *            The order index of the parameter in list of fill options.
     */
    private PercolationLossParameter(String name, String displayStringKey, int orderIndex) {
        _internalName = name;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        _noBlanksName = StringUtil.removeBlanks(name);

    }

    /**
     * Returns the internal name of the parameter.
     * 
     * @return The internal name of the parameter, this name is used in model files and xml storage.
     */
    @Override
    public String getInternalName() {
        return _internalName;
    }

    /**
     * Returns the internal name without spaces.
     *
     * @return Equivalent to the internal name except that spaces have been removed.
     */
    public String getNoBlanksName() {
        return _noBlanksName;
    }

    /**
     * Returns the index of the parameter(order in list of fill options).
     * 
     * @return The index of the parameter.
     */
    @Override
    public int getIndex() {
        return _orderIndex;
    }

    /**
     * Returns the display title of the parameter.
     * 
     * @return The display title of the parameter. It is used in view and graphics.
     */
    @Override
    public String getDisplayName(boolean inMessage) {
        String prefix = "";
        if (inMessage) {
            // With the prefix, the display name reads as the HPL_Name text, then " - ", then the
            // parameter's own name.
            prefix = Messages.getString("HPL_Name") + " - ";
        }
        return prefix.concat(Messages.getString(_displayStringKey));
    }

    @Override
    public CategoryType getCategory() {
        return ChannelLossType.PERCOLATION;
    }

    /**
     * Returns the parameter associated with this name.
     *
     * @param name
     *            the name of the parameter type
     * @return parameter from name if found, UNDEFINED if not.
     */
    public static PercolationLossParameter fromName(String name) {
        PercolationLossParameter[] values = PercolationLossParameter.values();
        for (PercolationLossParameter param : values) {
            // Only the blank-free internal name is compared, so "ChannelLossPercolationRate"
            // matches but "Channel Loss Percolation Rate" does not.
            if (param.getNoBlanksName().equalsIgnoreCase(name)) {
                return param;
            }
        }

        return UNDEFINED;
    }

    private static final double METERS_PER_FOOT = 0.3048;
    private static final double SQ_FT_PER_ACRE = 43560.0;

    @Override
    public HecDouble convertToEnglish(ParameterValue pv) {
        final HecDouble scaled = new HecDouble(pv.getHecDouble());
        // Scales only PERC_RATE values in unit system 2; anything else comes back as an unchanged
        // new HecDouble. An undefined value keeps its raw number. For example, 1.0 becomes
        // 142.9134.
        if (pv.getUnitSystem() == 2 && pv.getParameterType().equals(PERC_RATE)) {
            double value = pv.getHecDouble().value();
            if (pv.isDefined()) {
                // SQ_FT_PER_ACRE / (1000 * METERS_PER_FOOT)
                value *= 142.91338582677164;
            }
            // Precision is recomputed to suit the new magnitude.
            scaled.set(value, NumberUtils.adjustPrecision(pv.getHecDouble(), value));
        }
        return scaled;
    }

    @Override
    public HecDouble convertToMetric(ParameterValue pv) {
        final HecDouble unscaled = new HecDouble(pv.getHecDouble());
        // The inverse of scaleUp, applied for unit system 1. For example, 142.9134 becomes 1.0.
        if (pv.getUnitSystem() == 1 && pv.getParameterType().equals(PERC_RATE)) {
            double value = pv.getHecDouble().value();
            if (pv.isDefined()) {
                // SQ_FT_PER_ACRE / (1000 * METERS_PER_FOOT)
                value /= 142.91338582677164;
            }
            unscaled.set(value, NumberUtils.adjustPrecision(pv.getHecDouble(), value));
        }
        return unscaled;
    }
}
