/*
 * Gives each kind of grid parameter a set of accepted units and a default unit, and matches or
 * converts units read from data against that set. forParameter picks the implementation for a data
 * type; the static and default methods then work only through its units() and defaultUnit(). Unit
 * strings are compared ignoring case, in some cases after every character that is not a letter has
 * been removed.
 */
package hms.model.data;

import hms.model.data.grid.DataType;
import hms.model.data.units.AlbedoUnits;
import hms.model.data.units.AspectUnits;
import hms.model.data.units.ColdContentAtiUnits;
import hms.model.data.units.ColdContentUnits;
import hms.model.data.units.CropCoefficientUnits;
import hms.model.data.units.DefaultUnits;
import hms.model.data.units.DimensionlessUnits;
import hms.model.data.units.ElevationUnits;
import hms.model.data.units.EnergyUnits;
import hms.model.data.units.FlowLengthUnits;
import hms.model.data.units.ImperviousAreaUnits;
import hms.model.data.units.InchAndMillimetre;
import hms.model.data.units.InchMillimetre;
import hms.model.data.units.Inch;
import hms.model.data.units.Foot;
import hms.model.data.units.Percentage;
import hms.model.data.units.Scalar;
import hms.model.data.units.Count;
import hms.model.data.units.Unitless;
import hms.model.data.units.Minute;
import hms.model.data.units.MillimetreAndInch;
import hms.model.data.units.WaterPotentialUnits;
import hms.model.data.units.WaterContentUnits;
import hms.model.data.units.StorageCoefficientUnits;
import hms.model.data.units.PercolationRateUnits;
import hms.model.data.units.MoistureDeficitUnits;
import hms.model.data.units.MeltRateAtiUnits;
import hms.model.data.units.LiquidWaterContentUnits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.IncommensurableException;
import javax.measure.Unit;

import mil.army.usace.hec.vortex.util.DssUtil;

import tech.units.indriya.format.SimpleUnitFormat;

public interface ParameterUnits {

    /**
     * The unit matchUnit returns when a given unit matches none of units().
     */
    Unit<?> defaultUnit();

    Set<Unit<?>> units();

    /**
     * Returns a new instance on each call; several types share one class, such as storm duration
     * and time to peak both taking Minute, and any type not listed takes DefaultUnits.
     */
    static ParameterUnits forParameter(DataType type) {

        ParameterUnits parameterUnits;

        switch (type) {
            case ALBEDO:
                parameterUnits = new AlbedoUnits();
                break;
            case ASPECT:
                parameterUnits = new AspectUnits();
                break;
            case COLD_CONTENT:
                parameterUnits = new ColdContentUnits();
                break;
            case COLD_CONTENT_ATI:
                parameterUnits = new ColdContentAtiUnits();
                break;
            case CROP_COEFFICIENT:
                parameterUnits = new CropCoefficientUnits();
                break;
            case ENERGY:
                parameterUnits = new EnergyUnits();
                break;
            case ELEVATION:
                parameterUnits = new ElevationUnits();
                break;
            case FLOW_LENGTH:
                parameterUnits = new FlowLengthUnits();
                break;
            case IMPERVIOUS_AREA:
                parameterUnits = new ImperviousAreaUnits();
                break;
            case LIQUID_WATER_CONTENT:
                parameterUnits = new LiquidWaterContentUnits();
                break;
            case MELT_RATE_ATI:
                parameterUnits = new MeltRateAtiUnits();
                break;
            case MOISTURE_DEFICIT:
                parameterUnits = new MoistureDeficitUnits();
                break;
            case POROSITY:
                parameterUnits = new DimensionlessUnits();
                break;
            case PERCOLATION_RATE:
                parameterUnits = new PercolationRateUnits();
                break;
            case PRECIPITATION_FREQUENCY:
                parameterUnits = new InchAndMillimetre();
                break;
            case PRECIPITATION_NORMAL:
                parameterUnits = new MillimetreAndInch();
                break;
            case PRECIPITATION_STORM_DURATION:
            case PRECIPITATION_STORM_TIME_TO_PEAK:
                parameterUnits = new Minute();
                break;
            case ROUGHNESS:
                parameterUnits = new Unitless();
                break;
            case SATURATION:
                parameterUnits = new Count();
                break;
            case SCS_CURVE_NUMBER:
                parameterUnits = new Scalar();
                break;
            case SLOPE:
                parameterUnits = new Percentage();
                break;
            case SNOW_DEPTH:
                parameterUnits = new Foot();
                break;
            case SNOW_WATER_EQUIVALENT:
                parameterUnits = new Inch();
                break;
            case STORAGE_CAPACITY:
                parameterUnits = new InchMillimetre();
                break;
            case STORAGE_COEFFICIENT:
                parameterUnits = new StorageCoefficientUnits();
                break;
            case WATER_CONTENT:
                parameterUnits = new WaterContentUnits();
                break;
            case WATER_POTENTIAL:
                parameterUnits = new WaterPotentialUnits();
                break;
            default:
                parameterUnits = new DefaultUnits();
        }

        return parameterUnits;
    }

    /**
     * Names come in the iteration order of the implementation's set, each as the unit's toString.
     */
    static List<String> unitNamesFor(DataType dataType) {
        ParameterUnits enumUnitComponent = forParameter(dataType);
        List<String> result = new ArrayList<>();

        for (Unit<?> unit : enumUnitComponent.units()) {
            result.add(unit.toString());
        }

        return result;
    }

    /**
     * Gives the value of one matching listed unit expressed in fromUnit, or 1.0 when no listed
     * unit matches.
     */
    default double conversionFactor(Unit<?> fromUnit) {
        List<String> result = new ArrayList<>();

        for (Unit<?> unit : this.units()) {
            result.add(unit.toString());
        }

        // Non-letters are removed from the given unit only, so m^2 is compared as m, while listed
        // names keep theirs, so a listed name holding a digit or symbol never matches.
        String strFromUnitStr = fromUnit.toString().replaceAll("[^A-Za-z]+","");
        double convertedRatio = 1.0;

        // Every listed name is checked, so when several match, the last one sets the ratio.
        for(String item : result) {
            if (strFromUnitStr.equalsIgnoreCase(item)) {
                // The matched name is parsed back into a unit with the library's simple format
                // before converting.
                SimpleUnitFormat TUF = SimpleUnitFormat.getInstance();
                Unit toUnit = TUF.parse(item);
                try {
                    if (fromUnit.getConverterToAny(toUnit).isIdentity()) {
                        convertedRatio = 1.0;
                    } else {
                        convertedRatio = toUnit.getConverterToAny(fromUnit).convert(1.0);
                    }
                } catch (IncommensurableException e) {
                    e.printStackTrace();
                }
            }
        }

        return convertedRatio;
    }

    /**
     * Returns the listed unit whose DSS units string equals the given unit's, ignoring case, or
     * the default unit with a logged warning.
     */
    default Unit<?> matchUnit(Unit<?> unit, DataType paraName) {
        String unitStr = DssUtil.getUnitsString(unit);

        String unitStrFilter = "";

        // For types that take letter-only units, the given unit's string loses its non-letters
        // before the comparison; the listed strings are compared as they are.
        if (paraName.usesLetterOnlyUnits()) {
            unitStrFilter = unitStr.replaceAll("[^A-Za-z]+","");
        } else {
            unitStrFilter = unitStr;
        }

        // Keyed by DSS units string, so two listed units with the same string leave only the one
        // put later.
        Map<String, Unit<?>> unitMap = new HashMap<>();

        for (Unit<?> iUnit : this.units()) {
            unitMap.put(DssUtil.getUnitsString(iUnit), iUnit);
        }

        for(String key : unitMap.keySet()) {
            if (unitStrFilter.equalsIgnoreCase(key)) {
                return unitMap.get(key);
            }
        }

        Logger logger =  Logger.getLogger(ParameterUnits.class.getName());

        String logMessage = unitStr + " is not a valid unit for this parameter grid. Default unit of " + this.defaultUnit() + " is returned";

        logger.log(Level.WARNING, logMessage);
        return this.defaultUnit();
    }
}
