/*
 * Holds one summary statistic: its type, a value that is either a HecDouble number or a time, and
 * a units label. A value is built in code, copied from another statistic, or read back from an XML
 * element, and is written out as a StatisticMeasure element after its units are converted in
 * place. Conversion swaps between a metric and an English label through two matching tables, with
 * temperatures passed to HecDataConversion; ordering sorts by type, then value, then units.
 */
package hms.model.data.results;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.stringContainer;

import hms.ParameterValue;
import hms.util.DateTimes;

import java.time.LocalDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Element;

public class StatisticValue implements Comparable {
    private final SummaryStatistic type;
    /**
     * A HecDouble held here is changed in place by convertUnits, so anything sharing the same
     * object sees the converted number.
     */
    private Object value;
    /**
     * The XML constructor leaves this null for time types and unknown types, as only the numeric
     * branch reads units.
     */
    private String units;

    public StatisticValue(final SummaryStatistic type, final Object value, final String units) {
        this.type = type;
        this.value = value;
        this.units = units;
        if (this.units == null) {
            this.units = "";
        }
    }

    /**
     * HecDouble values get a fresh HecDouble instance, since convertUnits changes the held
     * instance in place; times can be shared because LocalDateTime is immutable; any other value
     * becomes null.
     */
    public StatisticValue(final StatisticValue rhs) {
        this.type = rhs.getType();
        final Object rhsValue = rhs.getValue();
        if (rhsValue instanceof HecDouble) {
            this.value = new HecDouble((HecDouble) rhsValue);
        }
        else if (rhsValue instanceof LocalDateTime) {
            this.value = rhsValue;
        }
        else {
            this.value = null;
        }
        this.units = rhs.getUnits();
        if (this.units == null) {
            this.units = "";
        }
    }

    /**
     * Reads the type and value attributes: an unknown type is logged and gets an empty HecDouble,
     * a time type keeps a null value when its text does not parse, and only numeric types read
     * units.
     */
    public StatisticValue(final Element element) {
        final String typeText = element.getAttributeValue("type");
        this.type = SummaryStatistic.fromInternalName(typeText);
        final String valueText = element.getAttributeValue("value");
        if (this.type == null) {
            Logger.getAnonymousLogger().log(Level.SEVERE, "Unknown StatisticType from results: " + typeText);
            this.value = new HecDouble();
        }
        else if (this.type.isTime()) {
            final LocalDateTime time = DateTimes.parseDateTimeValue(valueText);
            if (time != null) {
                this.value = time;
            }
        }
        else {
            final ParameterValue pval = new ParameterValue();
            pval.setUnitSystem(2);
            // A parse result below -1 counts as unreadable and leaves an empty HecDouble.
            if (pval.parse(valueText, 2) < -1) {
                this.value = new HecDouble();
            }
            else {
                this.value = new HecDouble(pval.getValue());
            }
            this.units = element.getAttributeValue("units");
            if (this.units == null) {
                this.units = "";
            }
        }
    }

    /**
     * Equal only for the same type and the same kind of value: numbers need equal values and units
     * equal ignoring case, times need the same date-time; null values are never equal.
     */
    @Override
    public boolean equals(final Object t) {
        boolean equivalent = false;
        if (t instanceof StatisticValue rhs && this.type.equals(rhs.getType())) {
            if (this.value instanceof HecDouble hv && rhs.getValue() instanceof HecDouble rhv) {
                if (hv.equals(rhv) && this.units.equalsIgnoreCase(rhs.getUnits())) {
                    equivalent = true;
                }
            }
            else if (this.value instanceof LocalDateTime hv && rhs.getValue() instanceof LocalDateTime rhv && hv.isEqual(rhv)) {
                equivalent = true;
            }
        }
        return equivalent;
    }

    /**
     * Orders by type, in SummaryStatistic declaration order, then by number or time, then by
     * upper-cased units. When the two values are of different kinds the cast throws, the exception
     * is logged and the 0 from the type comparison is returned; a value of neither kind with an
     * equal type also gives 0.
     */
    public int compareMeasure(final StatisticValue rhs) {
        int value = -1;
        try {
            value = this.type.compareTo(rhs.getType());
            if (value == 0) {
                if (this.value instanceof HecDouble) {
                    value = ((HecDouble) this.value).compareTo((HecDouble) rhs.getValue());
                    if (value == 0) {
                        value = this.units.toUpperCase().compareTo(rhs.getUnits().toUpperCase());
                    }
                }
                else if (this.value instanceof LocalDateTime) {
                    value = ((LocalDateTime) this.value).compareTo((LocalDateTime) rhs.getValue());
                }
            }
        }
        catch (ClassCastException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
        return value;
    }

    /**
     * Converts this statistic to the requested unit code before writing, so the object keeps the
     * converted value and units afterwards. Numbers are written with precision set to 7 and with
     * their units; times are written as date and hour-minute with no units attribute.
     */
    public void writeTo(final Element statsElement, final int units) {
        this.convertUnits(units);
        final Element measure = new Element("StatisticMeasure");
        measure.setAttribute("type", this.type.toString());
        measure.setAttribute("displayString", this.type.getDisplayName());
        if (this.value instanceof HecDouble) {
            final ParameterValue pval = new ParameterValue();
            pval.setValue((HecDouble) this.value);
            pval.setPrecision(7);
            measure.setAttribute("value", pval.format(2));
            if (this.units != null) {
                measure.setAttribute("units", this.units);
            }
        }
        else if (this.value instanceof LocalDateTime) {
            measure.setAttribute("value", DateTimes.formatDateAndHourMinute((LocalDateTime) this.value));
        }
        statsElement.addContent(measure);
    }

    /**
     * Skips empty units, times, and values already in the requested system as HecDataConversion
     * reads it from the label. Any other label swaps to its counterpart from the two tables below:
     * a value in M3/S is multiplied by that pair's factor and relabelled CFS. MG/L keeps both
     * value and label, while a label missing from both tables keeps its value and is left empty.
     */
    public void convertUnits(final int desiredCode) {
        if (this.units == null || this.units.length() == 0) {
            return;
        }
        if (this.value instanceof LocalDateTime) {
            return;
        }
        final int originalUnitCode = HecDataConversion.getUnitSystem(this.units);
        if (originalUnitCode == desiredCode) {
            return;
        }
        // A temperature converts by an offset as well as a factor, which the tables below lack.
        if (this.units.startsWith("DEG ")) {
            // The one-element array and the string container let HecDataConversion hand back both
            // the converted value and the new label.
            final double[] converted = {((HecDouble) this.value).value()};
            final stringContainer label = new stringContainer();
            label.string = this.units;
            HecDataConversion.convertUnits(converted, 1, originalUnitCode, desiredCode, label);
            ((HecDouble) this.value).set(converted[0]);
            this.units = label.string;
            return;
        }
        final String newUnits = this.getConvertedUnits(this.units);
        final double conversionFactor = this.conversionFactor(this.units);
        ((HecDouble) this.value).multiply(conversionFactor);
        this.units = newUnits;
    }

    /**
     * Each metric label here pairs with the English label getConvertedUnits gives it, and each
     * reverse entry swaps the two codes of its forward pair, so the two tables must change
     * together. Labels not listed keep a factor of 1.
     */
    private double conversionFactor(final String originalSystem) {
        double conversionFactor = 1.0;
        if (originalSystem.equals("MM")) {
            conversionFactor = HecDataConversion.conversionFactor(101, 201);
        }
        else if (originalSystem.equals("M")) {
            conversionFactor = HecDataConversion.conversionFactor(100, 200);
        }
        else if (originalSystem.equals("M3")) {
            conversionFactor = HecDataConversion.conversionFactor(120, 222);
        }
        else if (originalSystem.equals("M3/S")) {
            conversionFactor = HecDataConversion.conversionFactor(120, 220);
        }
        else if (originalSystem.equals("TONNES")) {
            conversionFactor = HecDataConversion.conversionFactor(171, 271);
        }
        else if (originalSystem.equals("IN")) {
            conversionFactor = HecDataConversion.conversionFactor(201, 101);
        }
        else if (originalSystem.equals("FT")) {
            conversionFactor = HecDataConversion.conversionFactor(200, 100);
        }
        else if (originalSystem.equals("AC-FT")) {
            conversionFactor = HecDataConversion.conversionFactor(222, 120);
        }
        else if (originalSystem.equals("CFS")) {
            conversionFactor = HecDataConversion.conversionFactor(220, 120);
        }
        else if (originalSystem.equals("TONS")) {
            conversionFactor = HecDataConversion.conversionFactor(271, 171);
        }
        return conversionFactor;
    }

    /**
     * Returns the empty string for labels not listed; MG/L maps to itself.
     */
    private String getConvertedUnits(final String originalSystem) {
        String newUnits = "";
        if (originalSystem.equals("MM")) {
            newUnits = "IN";
        }
        else if (originalSystem.equals("M")) {
            newUnits = "FT";
        }
        else if (originalSystem.equals("M3")) {
            newUnits = "AC-FT";
        }
        else if (originalSystem.equals("M3/S")) {
            newUnits = "CFS";
        }
        else if (originalSystem.equals("TONNES")) {
            newUnits = "TONS";
        }
        else if (originalSystem.equals("IN")) {
            newUnits = "MM";
        }
        else if (originalSystem.equals("FT")) {
            newUnits = "M";
        }
        else if (originalSystem.equals("AC-FT")) {
            newUnits = "M3";
        }
        else if (originalSystem.equals("CFS")) {
            newUnits = "M3/S";
        }
        else if (originalSystem.equals("TONS")) {
            newUnits = "TONNES";
        }
        else if (originalSystem.equals("MG/L")) {
            newUnits = "MG/L";
        }
        return newUnits;
    }

    public SummaryStatistic getType() {
        return this.type;
    }

    public Object getValue() {
        return this.value;
    }

    public String getUnits() {
        return this.units;
    }

    public String getDisplayString() {
        return this.type.getDisplayName();
    }

    /**
     * Display text: numbers through ParameterValue's text form, times in the local hour-minute
     * form rather than the one writeTo stores, any other value by toString, and null as the empty
     * string.
     */
    public String getValueString() {
        String value;
        if (this.value instanceof HecDouble) {
            final ParameterValue pval = new ParameterValue();
            pval.setValue((HecDouble) this.value);
            value = pval.toString();
        }
        else if (this.value instanceof LocalDateTime) {
            value = DateTimes.formatDateAndLocalHourMinute((LocalDateTime) this.value);
        }
        else {
            value = this.value == null ? "" : this.value.toString();
        }
        return value;
    }

    /**
     * Throws ClassCastException for an object that is not a StatisticValue, because this cast runs
     * before compareMeasure's catch.
     */
    @Override
    public int compareTo(final Object rhs) {
        return this.compareMeasure((StatisticValue) rhs);
    }
}
