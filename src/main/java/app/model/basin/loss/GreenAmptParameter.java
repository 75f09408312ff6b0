/*
 * Lists the Green-Ampt parameters with their internal names, message keys and display order. Each
 * constant maps to a description string, metric and US units, and the grid data type it is read
 * as. Scale factors also map to their base parameter. fromName accepts any of four spellings and
 * falls back to UNDEFINED.
 */
package app.model.basin.loss;

import hms.Messages;

import hms.model.CategoryType;

import hms.model.ModelOption;

import hms.model.data.grid.DataType;

import hms.util.StringUtil;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

public enum GreenAmptParameter implements ModelOption {

    MOISTURE_DEFICIT("Moisture Deficit", "GAMoistureDeficitKey", 0), // general order is 0
    MOISTURE_DEFICIT_SF("Moisture Deficit Scale Factor", "GAMoistureDeficit_SFKey", 1), // general order is 1
    INITIAL_CONTENT("Initial Content", "GAInitialContentKey", 2), // general order is 2
    INITIAL_CONTENT_SF("Initial Content Scale Factor", "GAInitialContent_SFKey", 3), // general order is 3
    SATURATED_CONTENT("Saturated Content", "GASaturatedContentKey", 4), // general order is 4
    SATURATED_CONTENT_SF("Saturated Content Scale Factor", "GASaturatedContent_SFKey", 5), // general order is 5
    /**
     * Suction and sorptivity share index 6, and their scale factors share index 7, so the order
     * index alone does not separate them.
     */
    WETTING_FRONT_SUCTION("Wetting Front Suction", "GAWettingFrontSuctionKey", 6), // general order is 6
    SOIL_SORPTIVITY("Soil Sorptivity", "GASoilSorptivityKey", 6), // general order is 6
    WETTING_FRONT_SUCTION_SF("Wetting Front Suction Scale Factor", "GAWettingFrontSuction_SFKey", 7), // general order is 7
    SOIL_SORPTIVITY_SF("Soil Sorptivity Scale Factor", "GASoilSorptivity_SFKey", 7), // general order is 7
    HYDRAULIC_CONDUCTIVITY("Hydraulic Conductivity", "GAHydraulicConductivityKey", 8), // general order is 8
    HYDRAULIC_CONDUCTIVITY_SF("Hydraulic Conductivity Scale Factor", "GAHydraulicConductivity_SFKey", 9), // general order is 9
    PERCENT_IMPERVIOUS("Percent Impervious Area", "GAPercentImperviousKey", 10), // general order is 10
    UNDEFINED("Undefined", "UndefinedParameterKey", -1); // general order is -1

    private String _internalName;
    private String _displayStringKey;
    private String _noBlanksName;
    private int _orderIndex;

    GreenAmptParameter(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        // Computed once here from the internal name, so fromName compares against a stored value
        // instead of recomputing it per lookup.
        _noBlanksName = StringUtil.removeBlanks(internalName);
    }

    @Override
    public String getInternalName() {
        return _internalName;
    }

    @Override
    public int getIndex() {
        return _orderIndex;
    }

    /**
     * With abbreviated true, the LAM_Name message and " - " are put before the parameter's own
     * localized label.
     */
    @Override
    public String getDisplayName(boolean abbreviated) {
        String prefix = abbreviated ? Messages.getString("LAM_Name") + " - " : "";
        return prefix.concat(Messages.getString(_displayStringKey));
    }

    /**
     * LossMethod.GREEN_AMPT serves as the category, so LossMethod implements CategoryType.
     */
    @Override
    public CategoryType getCategory() {
        return LossMethod.GREEN_AMPT;
    }

    /**
     * Tries the internal name, the blank-free name and both localized labels, ignoring case. It
     * returns the first constant in declaration order that matches, reading messages twice per
     * constant checked. Because equalsIgnoreCase is called on name, a null argument throws
     * NullPointerException rather than returning UNDEFINED.
     */
    public static GreenAmptParameter fromName(String name) {
        for (GreenAmptParameter param : GreenAmptParameter.values()) {
            if (name.equalsIgnoreCase(param._internalName) ||
                    name.equalsIgnoreCase(param._noBlanksName) ||
                    name.equalsIgnoreCase(param.getDisplayName(false)) ||
                    name.equalsIgnoreCase(param.getDisplayName(true)))
                return param;
        }
        return GreenAmptParameter.UNDEFINED;
    }

    /**
     * Only six constants have their own snake-case description. Scale factors, sorptivity and
     * UNDEFINED all give undefined.
     */
    @Override
    public String getDescription() {
        String description;
        switch (this) {
            case MOISTURE_DEFICIT:
                description = "moisture_deficit";
                break;
            case INITIAL_CONTENT:
                description = "initial_content";
                break;
            case SATURATED_CONTENT:
                description = "saturated_content";
                break;
            case WETTING_FRONT_SUCTION:
                description = "wetting_front_suction";
                break;
            case HYDRAULIC_CONDUCTIVITY:
                description = "hydraulic_conductivity";
                break;
            case PERCENT_IMPERVIOUS:
                description = "percent_impervious";
                break;
            default:
                description = "undefined";
        }
        return description;
    }

    /**
     * Suction is in millimetres, conductivity in millimetres per hour and impervious area in
     * percent. Every other constant, including the contents, the deficit and the scale factors, is
     * dimensionless.
     */
    public Unit<?> getMetricUnit() {
        Unit unit;
        switch (this) {
            case WETTING_FRONT_SUCTION:
                unit = MetricPrefix.MILLI(Units.METRE);
                break;
            case HYDRAULIC_CONDUCTIVITY:
                unit = MetricPrefix.MILLI(Units.METRE).divide(Units.HOUR);
                break;
            case PERCENT_IMPERVIOUS:
                unit = Units.PERCENT;
                break;
            default:
                unit = AbstractUnit.ONE;
        }
        return unit;
    }

    /**
     * US counterpart of getMetricUnit, using inches and inches per hour. The percent and
     * dimensionless cases are the same in both systems.
     */
    public Unit<?> getUsUnit() {
        Unit unit;
        switch (this) {
            case WETTING_FRONT_SUCTION:
                unit = USCustomary.INCH;
                break;
            case HYDRAULIC_CONDUCTIVITY:
                unit = USCustomary.INCH.divide(Units.HOUR);
                break;
            case PERCENT_IMPERVIOUS:
                unit = Units.PERCENT;
                break;
            default:
                unit = AbstractUnit.ONE;
        }
        return unit;
    }

    /**
     * The deficit and both contents share the water content type. Constants not listed, including
     * every scale factor, map to UNKNOWN.
     */
    @Override
    public DataType getDataSet() {
        DataType dataSet;
        switch (this) {
            case MOISTURE_DEFICIT:
            case INITIAL_CONTENT:
            case SATURATED_CONTENT:
                dataSet = DataType.WATER_CONTENT;
                break;
            case WETTING_FRONT_SUCTION:
                dataSet = DataType.WATER_POTENTIAL;
                break;
            case HYDRAULIC_CONDUCTIVITY:
                dataSet = DataType.PERCOLATION_RATE;
                break;
            case PERCENT_IMPERVIOUS:
                dataSet = DataType.IMPERVIOUS_AREA;
                break;
            default:
                dataSet = DataType.UNKNOWN;
        }
        return dataSet;
    }

    /**
     * Five scale factors map to their base parameter; any constant not listed returns null.
     */
    @Override
    public ModelOption getParent() {
        ModelOption parent = null;

        switch (this) {
            case MOISTURE_DEFICIT_SF:
                parent = GreenAmptParameter.MOISTURE_DEFICIT;
                break;
            case INITIAL_CONTENT_SF:
                parent = GreenAmptParameter.INITIAL_CONTENT;
                break;
            case SATURATED_CONTENT_SF:
                parent = GreenAmptParameter.SATURATED_CONTENT;
                break;
            case WETTING_FRONT_SUCTION_SF:
                parent = GreenAmptParameter.WETTING_FRONT_SUCTION;
                break;
            case HYDRAULIC_CONDUCTIVITY_SF:
                parent = GreenAmptParameter.HYDRAULIC_CONDUCTIVITY;
                break;
        }

        return parent;
    }
}
