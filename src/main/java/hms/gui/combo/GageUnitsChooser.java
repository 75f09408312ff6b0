/*
 * Presents the unit choices for one gage type as localized labels and converts between those
 * labels and measurement units. One static table gives the labels per gage type in display order,
 * and a second maps each label to a unit built from the Indriya, SI and US customary unit systems.
 * selectUnit picks a label by comparing a unit with fixed unit expressions for the chooser's gage
 * type, falling back to the invalid-units label. selectedUnit maps the current label back, falling
 * back to the dimensionless unit ONE. onDataSourceChanged adds or removes the invalid-units option
 * depending on how data is entered.
 */
package hms.gui.combo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import si.uom.NonSI;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

import hms.Messages;
import hms.model.data.grid2.EntryType;
import hms.model.data.gage.GageType;
import hms.model.met.depthArea.PrecipAccumulation;
import hms.gui.widgets.SelectableComboBox;

/**
 * Chooser for the units of a time series of one gage type. See {@link GageType} for the
 * list of gage types.
 */
public class GageUnitsChooser extends SelectableComboBox<String> {
    /**
     * Appears in no per-type list, so it becomes an item only after onDataSourceChanged adds it,
     * yet the constructor and every label helper fall back to it.
     */
    private static final String invalidUnitName = Messages.get("Gage_Units_Invalid");
    private static final String cfsUnitName = Messages.get("Gage_Units_CFS");
    private static final String cmsUnitName = Messages.get("Gage_Units_CMS");
    private static final String acftUnitName = Messages.get("Gage_Units_ACFT");
    private static final String m3Thousand = Messages.get("Gage_Units_1000M3");
    /**
     * Precipitation has separate incremental and cumulative labels that map to the same length
     * unit; only the accumulation argument of selectUnit tells them apart.
     */
    private static final String incInUnitName = Messages.get("Gage_Units_IncIN");
    private static final String incMmUnitName = Messages.get("Gage_Units_IncMM");
    private static final String cumInUnitName = Messages.get("Gage_Units_CumIN");
    private static final String cumMmUnitName = Messages.get("Gage_Units_CumMM");
    private static final String inUnitName = Messages.get("Gage_Units_IN");
    private static final String mmUnitName = Messages.get("Gage_Units_MM");
    private static final String cUnitName = Messages.get("Gage_Units_C");
    private static final String fUnitName = Messages.get("Gage_Units_F");
    private static final String ftUnitName = Messages.get("Gage_Units_FT");
    private static final String mUnitName = Messages.get("Gage_Units_M");
    private static final String langUnitName = Messages.get("Gage_Units_Lang");
    private static final String wm2UnitName = Messages.get("Gage_Units_WM2");
    private static final String mphUnitName = Messages.get("Gage_Units_MPH");
    private static final String ftsUnitName = Messages.get("Gage_Units_FTS");
    private static final String kphUnitName = Messages.get("Gage_Units_KPH");
    private static final String msUnitName = Messages.get("Gage_Units_MS");
    private static final String inhgUnitName = Messages.get("Gage_Units_INHG");
    private static final String kpaUnitName = Messages.get("Gage_Units_KPA");
    private static final String kilometerUnitName = Messages.get("Gage_Units_Kilometer");
    private static final String mileUnitName = Messages.get("Gage_Units_Mile");
    private static final String percentUnitName = Messages.get("Gage_Units_Percent");
    private static final String metricTonUnitName = Messages.get("Gage_Units_MetricTon");
    private static final String tonUnitName = Messages.get("Gage_Units_Ton");
    private static final String dimUnitName = Messages.get("Gage_Units_Dim");
    private static final String concUnitName = Messages.get("Gage_Units_Conc");
    private static final String sunshineUnitName = Messages.get("Gage_Units_Sunshine");

    /**
     * Labels offered per gage type, the first shown first. A type with no entry here, such as
     * UNKNOWN, makes the constructor throw. SWE and ET share the inch and millimetre labels, and
     * HUMIDITY and PERCENT share the percent label.
     */
    private static final Map<GageType, List<String>> unitNamesByGageType = Map.ofEntries(
            Map.entry(GageType.PRECIP_GAGE, List.of(incMmUnitName, cumMmUnitName, incInUnitName, cumInUnitName)),
            Map.entry(GageType.FLOW_GAGE, List.of(cmsUnitName, cfsUnitName)),
            Map.entry(GageType.STORAGE_GAGE, List.of(m3Thousand, acftUnitName)),
            Map.entry(GageType.TEMPERATURE_GAGE, List.of(cUnitName, fUnitName)),
            Map.entry(GageType.SWE_GAGE, List.of(inUnitName, mmUnitName)),
            Map.entry(GageType.ET_GAGE, List.of(inUnitName, mmUnitName)),
            Map.entry(GageType.STAGE_GAGE, List.of(mUnitName, ftUnitName)),
            Map.entry(GageType.RADIATION, List.of(langUnitName, wm2UnitName)),
            Map.entry(GageType.WINDSPEED, List.of(msUnitName, kphUnitName, ftsUnitName, mphUnitName)),
            Map.entry(GageType.AIR_PRESSURE, List.of(inhgUnitName, kpaUnitName)),
            Map.entry(GageType.ALTITUDE, List.of(kilometerUnitName, mileUnitName)),
            Map.entry(GageType.HUMIDITY, List.of(percentUnitName)),
            Map.entry(GageType.PERCENT, List.of(percentUnitName)),
            Map.entry(GageType.SEDIMENT_LOAD, List.of(tonUnitName, metricTonUnitName)),
            Map.entry(GageType.CROP_COEFFICIENT, List.of(dimUnitName)),
            Map.entry(GageType.CONCENTRATION, List.of(concUnitName)),
            Map.entry(GageType.SUNSHINE_HOURS, List.of(sunshineUnitName))
    );

    /**
     * Reverse table for selectedUnit. Several labels share one unit; for example the cumulative,
     * incremental and plain inch labels all map to INCH. Map.ofEntries throws at class load if two
     * keys are equal, so the message keys must resolve to distinct text. The invalid label has no
     * entry here.
     */
    private static final Map<String, Unit<?>> unitsByName = Map.ofEntries(
            Map.entry(cumInUnitName, USCustomary.INCH),
            Map.entry(incInUnitName, USCustomary.INCH),
            Map.entry(inUnitName, USCustomary.INCH),
            Map.entry(cumMmUnitName, MetricPrefix.MILLI(Units.METRE)),
            Map.entry(incMmUnitName, MetricPrefix.MILLI(Units.METRE)),
            Map.entry(mmUnitName, MetricPrefix.MILLI(Units.METRE)),
            Map.entry(cfsUnitName, USCustomary.CUBIC_FOOT.divide(Units.SECOND)),
            Map.entry(cmsUnitName, Units.CUBIC_METRE.divide(Units.SECOND)),
            Map.entry(acftUnitName, USCustomary.ACRE_FOOT),
            Map.entry(m3Thousand, Units.CUBIC_METRE.multiply(1000)),
            Map.entry(mUnitName, Units.METRE),
            Map.entry(ftUnitName, USCustomary.FOOT),
            Map.entry(fUnitName, USCustomary.FAHRENHEIT),
            Map.entry(cUnitName, Units.CELSIUS),
            Map.entry(langUnitName, Units.JOULE.divide(Units.SQUARE_METRE).multiply(41840).divide(Units.MINUTE)),
            Map.entry(wm2UnitName, Units.WATT.divide(Units.SQUARE_METRE)),
            Map.entry(dimUnitName, AbstractUnit.ONE),
            Map.entry(concUnitName, MetricPrefix.MILLI(Units.GRAM).divide(Units.LITRE)),
            Map.entry(percentUnitName, Units.PERCENT),
            Map.entry(sunshineUnitName, Units.HOUR),
            Map.entry(kphUnitName, MetricPrefix.KILO(Units.METRE).divide(Units.HOUR)),
            Map.entry(mphUnitName, USCustomary.MILE.divide(Units.HOUR)),
            Map.entry(ftsUnitName, USCustomary.FOOT.divide(Units.SECOND)),
            Map.entry(msUnitName, Units.METRE.divide(Units.SECOND)),
            Map.entry(tonUnitName, USCustomary.TON),
            Map.entry(metricTonUnitName, Units.KILOGRAM.multiply(1000)),
            Map.entry(mileUnitName, USCustomary.MILE),
            Map.entry(kilometerUnitName, MetricPrefix.KILO(Units.METRE)),
            Map.entry(kpaUnitName, MetricPrefix.KILO(Units.PASCAL)),
            Map.entry(inhgUnitName, NonSI.INCH_OF_MERCURY)
    );

    /**
     * Fixed at construction; selectUnit switches on it to choose which label helper applies.
     */
    private final GageType gageType;

    private GageUnitsChooser(GageType gageType) {
        this.gageType = gageType;
        // getOrDefault turns a missing type into an empty list, so a single emptiness check
        // rejects it with IllegalArgumentException.
        List<String> items = unitNamesByGageType.getOrDefault(gageType, Collections.emptyList());
        if (items.isEmpty()) {
            throw new IllegalArgumentException("Unknown time series gage type: " + gageType);
        }
        setItems(items);
        // Requests the invalid-units label as the initial value, although that label is not yet
        // one of the items; only onDataSourceChanged adds it to the list.
        setValue(invalidUnitName);
    }

    /**
     * Obtains an instance for the specified gage type.
     * @param gageType the gage type
     * @return the combo box
     */
    public static GageUnitsChooser forGageType(GageType gageType) {
        return new GageUnitsChooser(gageType);
    }

    /**
     * Hides/shows the invalid-units option based on the data source; it is hidden for manual entry.
     * @param dataSource the data source selection
     */
    public void onDataSourceChanged(EntryType dataSource) {
        // Removing first means repeated calls with a non-manual source leave one copy rather than
        // appending another each time; when added back, the label goes to the end of the list.
        removeItem(invalidUnitName);
        if (dataSource != EntryType.MANUAL_ENTRY) {
            addItem(invalidUnitName);
        }
    }

    /**
     * Selects the option matching the unit for this chooser's gage type.
     * @param unit requested unit
     * @param accumulation accumulation option for precipitation
     */
    public void selectUnit(Unit<?> unit, PrecipAccumulation accumulation) {
        // The constructor only admits types that have a case here, so the default branch exists to
        // make the switch complete. Each helper compares with equals against a freshly built
        // expression; for example cubic feet per second gives the CFS label for FLOW_GAGE but the
        // invalid label for STAGE_GAGE.
        String name = switch (gageType) {
            case FLOW_GAGE -> flowUnitName(unit);
            case STORAGE_GAGE -> storageUnitName(unit);
            case PRECIP_GAGE -> precipUnitName(unit, accumulation);
            case SWE_GAGE, ET_GAGE -> sweUnitName(unit);
            case TEMPERATURE_GAGE -> temperatureUnitName(unit);
            case STAGE_GAGE -> stageUnitName(unit);
            case RADIATION -> radiationUnitName(unit);
            case WINDSPEED -> windspeedUnitName(unit);
            case AIR_PRESSURE -> airPressureUnitName(unit);
            case ALTITUDE -> altitudeUnitName(unit);
            case HUMIDITY -> percentUnitName(unit);
            case PERCENT -> percentUnitName(unit);
            case SEDIMENT_LOAD -> sedimentUnitName(unit);
            case CROP_COEFFICIENT -> cropUnitName(unit);
            case CONCENTRATION -> concentrationUnitName(unit);
            case SUNSHINE_HOURS -> sunshineUnitName(unit);
            default -> invalidUnitName;
        };
        setValue(name);
    }

    /**
     * Each helper's expressions mirror the entries in unitsByName, so a unit read from
     * selectedUnit maps back to the same label; changing one side without the other breaks that
     * round trip.
     */
    private static String flowUnitName(Unit<?> unit) {
        if (USCustomary.CUBIC_FOOT.divide(Units.SECOND).equals(unit)) {
            return cfsUnitName;
        }
        if (Units.CUBIC_METRE.divide(Units.SECOND).equals(unit)) {
            return cmsUnitName;
        }
        return invalidUnitName;
    }

    private static String storageUnitName(Unit<?> unit) {
        if (USCustomary.ACRE_FOOT.equals(unit)) {
            return acftUnitName;
        }
        if (Units.CUBIC_METRE.multiply(1000).equals(unit)) {
            return m3Thousand;
        }
        return invalidUnitName;
    }

    /**
     * Both unit and accumulation must match: INCH with CUMULATIVE_PRECIP gives the cumulative-inch
     * label, while INCH with any other accumulation, or null, gives the invalid label.
     */
    private static String precipUnitName(Unit<?> unit, PrecipAccumulation accumulation) {
        boolean isCumulative = accumulation == PrecipAccumulation.CUMULATIVE_PRECIP;
        boolean isIncremental = accumulation == PrecipAccumulation.INCREMENTAL_PRECIP;
        boolean isInches = USCustomary.INCH.equals(unit);
        boolean isMillimetres = MetricPrefix.MILLI(Units.METRE).equals(unit);
        if (isCumulative && isInches) {
            return cumInUnitName;
        }
        if (isCumulative && isMillimetres) {
            return cumMmUnitName;
        }
        if (isIncremental && isInches) {
            return incInUnitName;
        }
        if (isIncremental && isMillimetres) {
            return incMmUnitName;
        }
        return invalidUnitName;
    }

    /**
     * Shared by SWE and ET, which offer the same plain inch and millimetre labels.
     */
    private static String sweUnitName(Unit<?> unit) {
        if (USCustomary.INCH.equals(unit)) {
            return inUnitName;
        }
        if (MetricPrefix.MILLI(Units.METRE).equals(unit)) {
            return mmUnitName;
        }
        return invalidUnitName;
    }

    private static String temperatureUnitName(Unit<?> unit) {
        if (USCustomary.FAHRENHEIT.equals(unit)) {
            return fUnitName;
        }
        if (Units.CELSIUS.equals(unit)) {
            return cUnitName;
        }
        return invalidUnitName;
    }

    private static String stageUnitName(Unit<?> unit) {
        if (USCustomary.FOOT.equals(unit)) {
            return ftUnitName;
        }
        if (Units.METRE.equals(unit)) {
            return mUnitName;
        }
        return invalidUnitName;
    }

    /**
     * Must build exactly the same expression as the langley entry in unitsByName to be recognized.
     */
    private static String radiationUnitName(Unit<?> unit) {
        if (Units.JOULE.divide(Units.SQUARE_METRE).multiply(41840).divide(Units.MINUTE).equals(unit)) {
            return langUnitName;
        }
        if (Units.WATT.divide(Units.SQUARE_METRE).equals(unit)) {
            return wm2UnitName;
        }
        return invalidUnitName;
    }

    private static String windspeedUnitName(Unit<?> unit) {
        if (USCustomary.MILE.divide(Units.HOUR).equals(unit)) {
            return mphUnitName;
        }
        if (USCustomary.FOOT.divide(Units.SECOND).equals(unit)) {
            return ftsUnitName;
        }
        if (MetricPrefix.KILO(Units.METRE).divide(Units.HOUR).equals(unit)) {
            return kphUnitName;
        }
        if (Units.METRE.divide(Units.SECOND).equals(unit)) {
            return msUnitName;
        }
        return invalidUnitName;
    }

    private static String airPressureUnitName(Unit<?> unit) {
        if (NonSI.INCH_OF_MERCURY.equals(unit)) {
            return inhgUnitName;
        }
        if (MetricPrefix.KILO(Units.PASCAL).equals(unit)) {
            return kpaUnitName;
        }
        return invalidUnitName;
    }

    private static String altitudeUnitName(Unit<?> unit) {
        if (USCustomary.MILE.equals(unit)) {
            return mileUnitName;
        }
        if (MetricPrefix.KILO(Units.METRE).equals(unit)) {
            return kilometerUnitName;
        }
        return invalidUnitName;
    }

    /**
     * Serves both HUMIDITY and PERCENT.
     */
    private static String percentUnitName(Unit<?> unit) {
        if (Units.PERCENT.equals(unit)) {
            return percentUnitName;
        }
        return invalidUnitName;
    }

    /**
     * Metric ton is expressed as 1000 kilograms, matching its unitsByName entry.
     */
    private static String sedimentUnitName(Unit<?> unit) {
        if (USCustomary.TON.equals(unit)) {
            return tonUnitName;
        }
        if (Units.KILOGRAM.multiply(1000).equals(unit)) {
            return metricTonUnitName;
        }
        return invalidUnitName;
    }

    /**
     * The dimensionless unit ONE is also the fallback of selectedUnit, so an unrecognized label
     * under any gage type reads back as the very unit this helper accepts.
     */
    private static String cropUnitName(Unit<?> unit) {
        if (AbstractUnit.ONE.equals(unit)) {
            return dimUnitName;
        }
        return invalidUnitName;
    }

    private static String concentrationUnitName(Unit<?> unit) {
        if (MetricPrefix.MILLI(Units.GRAM).divide(Units.LITRE).equals(unit)) {
            return concUnitName;
        }
        return invalidUnitName;
    }

    private static String sunshineUnitName(Unit<?> unit) {
        if (Units.HOUR.equals(unit)) {
            return sunshineUnitName;
        }
        return invalidUnitName;
    }

    /**
     * Queries the selected unit of measurement.
     * @return the unit for the time series, or {@link AbstractUnit#ONE} if none or unknown
     */
    public Unit<?> selectedUnit() {
        // The null check covers an empty selection; the invalid-units label has no entry in
        // unitsByName, so it also yields ONE.
        String text = selectedText();
        if (text == null) {
            return AbstractUnit.ONE;
        }
        return unitsByName.getOrDefault(text, AbstractUnit.ONE);
    }
}
