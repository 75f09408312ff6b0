package hms.model.basin.erosion;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.Displayable;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.basin.Subbasin;
import hms.model.data.BlockSet;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.ValueBlock;
import hms.util.NumberUtils;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The modified universal soil loss equation (MUSLE). Each runoff event above the threshold flow
 * yields a sediment mass Y = 11.8·(Q·qp)^0.56·K·LS·C·P, in tonnes, from the event's runoff volume
 * Q in m³ and peak flow qp in m³/s, the soil erodibility K, the topographic factor LS, the cover
 * factor C and the practice factor P. The mass is then spread over the event's steps with a
 * concentration that rises with the flow to the concentration exponent.
 */
public class MusleErosionModel extends ErosionModel implements Displayable {

    /** Converts an erodibility in US customary units to SI: t·ha·h/(ha·MJ·mm). */
    private static final double ERODIBILITY_TO_SI = 0.1317;

    private final ParameterValue erodibility;
    private final ParameterValue topography;
    private final ParameterValue cover;
    private final ParameterValue practice;
    private final ParameterValue flowRateThreshold;
    private final ParameterValue concentrationExponent;

    /**
     * The threshold starts at 0.03 m³/s; the other parameters start unset.
     *
     * @param subbasin the subbasin the method computes for
     */
    public MusleErosionModel(Subbasin subbasin) {
        super(subbasin);
        erodibility = new ParameterValue(0.0, 1.0, 3, UnitDimension.OTHER_DIMENSION, "T*HR/MJ/MM", "TON*HR/FT-TONF/IN");
        erodibility.setDisplayable(this);
        topography = new ParameterValue(0.0, 100.0, 3, UnitDimension.NON_DIMENSIONAL, "", "");
        cover = new ParameterValue(0.0, 1.0, 3, UnitDimension.NON_DIMENSIONAL, "", "");
        practice = new ParameterValue(0.0, 1.0, 3, UnitDimension.NON_DIMENSIONAL, "", "");
        flowRateThreshold = new ParameterValue(0.001, 1000.0, 2, UnitDimension.VOLUME_SMALL, "M3/S", "CFS");
        flowRateThreshold.setHecValue(new HecDouble(0.03, 3));
        concentrationExponent = new ParameterValue(0.1, 10.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
    }

    /**
     * @param other the method whose parameters are copied
     * @param subbasin the subbasin the copy computes for
     */
    public MusleErosionModel(MusleErosionModel other, Subbasin subbasin) {
        super(other, subbasin);
        erodibility = new ParameterValue(other.erodibility);
        erodibility.setDisplayable(this);
        topography = new ParameterValue(other.topography);
        cover = new ParameterValue(other.cover);
        practice = new ParameterValue(other.practice);
        flowRateThreshold = new ParameterValue(other.flowRateThreshold);
        concentrationExponent = new ParameterValue(other.concentrationExponent);
    }

    /** @return every parameter, in the order reports write them */
    private List<ParameterValue> parameters() {
        return List.of(erodibility, topography, cover, practice, flowRateThreshold, concentrationExponent);
    }

    /** @return the keys the basin file stores the parameters under, in the order of parameters() */
    private static List<String> keys() {
        return List.of("Erodibility", "Topographic Factor", "Cover Factor", "Practice Factor",
                "Erosion Flow Rate Threshold", "Sediment Concentration Exponent");
    }

    /**
     * @return each parameter under the key the basin file stores it under, in the order reports
     *     write them, so a table can show them
     */
    public Map<String, ParameterValue> getParameterValues() {
        Map<String, ParameterValue> values = new LinkedHashMap<>();
        for (int i = 0; i < keys().size(); i++) {
            values.put(keys().get(i), parameters().get(i));
        }
        return values;
    }

    /**
     * Sets a parameter from text and tells the listeners; text that is no number or out of the
     * parameter's range is refused, and the value stays as it was.
     *
     * @param key the key the basin file stores the parameter under
     * @param text the new value; blank unsets it
     * @return 0 on success, else -3 for no number, -1 or 1 for out of range
     */
    public synchronized int setParameterText(String key, String text) {
        ParameterValue value = parameters().get(keys().indexOf(key));
        ParameterValue parsed = new ParameterValue(value);
        int status = parsed.parse(text, 2);
        if (status == 0) {
            value.setValue(parsed);
            notifyListenersReset();
        }
        return status;
    }

    @Override
    public ErosionMethod getErosionMethod() {
        return ErosionMethod.MUSLE;
    }

    @Override
    public void setTimeStep(int precision) {
        flowRateThreshold.setPrecision(precision);
    }

    @Override
    public int assignSizeClasses(List<ParameterLine> lines) {
        return 0;
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public void initialize() {
        tally = new SedimentLoadTally();
    }

    /** Another MUSLE method's values are copied; any other method is ignored. */
    @Override
    public synchronized void copyFrom(ErosionModel original) {
        if (original instanceof MusleErosionModel that) {
            List<ParameterValue> mine = parameters();
            List<ParameterValue> theirs = that.parameters();
            for (int i = 0; i < mine.size(); i++) {
                mine.get(i).setValue(theirs.get(i).getHecValue());
            }
            notifyListenersReset();
        }
    }

    /** @return the concentration exponent */
    @Override
    ParameterValue getRate() {
        return new ParameterValue(concentrationExponent);
    }

    /** A changed parameter resets the listeners, which read the values again. */
    @Override
    void registerSeries(Parameter<?> parameter) {
        notifyListenersReset();
    }

    /**
     * Adds one error for each parameter that is unset or out of its range.
     */
    @Override
    public int addTotals(MessagePoster poster) {
        int errors = super.addTotals(poster);
        List<ParameterValue> values = parameters();
        for (int i = 0; i < values.size(); i++) {
            Object[] args = {getModel().getName(), keys().get(i)};
            if (!values.get(i).isSet()) {
                poster.postMessage(46700, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errors;
            } else if (values.get(i).checkRange() != 0) {
                poster.postMessage(46701, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errors;
            }
        }
        return errors;
    }

    @Override
    public synchronized void writeReport(PrintWriter writer) {
        super.writeReport(writer);
        List<ParameterValue> values = parameters();
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).isSet()) {
                writer.println("     " + keys().get(i) + ": " + values.get(i).formatValue(2));
            }
        }
        writer.println("     End Erosion:");
    }

    /**
     * Reads the parameters from their lines, keyed by their names without blanks, up to the end
     * of the erosion block.
     */
    @Override
    public void assignSizes(List<ParameterLine> lines) {
        super.assignSizes(lines);
        List<ParameterValue> values = parameters();
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            for (int i = 0; i < values.size(); i++) {
                if (keys().get(i).replace(" ", "").equalsIgnoreCase(line.key)) {
                    line.done = true;
                    values.get(i).parse(line.value, 2);
                }
            }
            if (!line.done && line.key.equalsIgnoreCase("EndErosion")) {
                line.done = true;
                break;
            }
        }
        notifyListenersReset();
    }

    /**
     * The MUSLE sediment yield of one event.
     *
     * @param runoffVolume the event's runoff volume Q, m³
     * @param peakFlow the event's peak flow qp, m³/s
     * @param k the soil erodibility, SI
     * @param ls the topographic factor
     * @param c the cover factor
     * @param p the practice factor
     * @return the sediment yield, tonnes
     */
    static double sedimentYield(double runoffVolume, double peakFlow, double k, double ls, double c, double p) {
        return 11.8 * Math.pow(runoffVolume * peakFlow, 0.56) * k * ls * c * p;
    }

    /**
     * Computes the yield of each runoff event and spreads it over the event's steps, filling the
     * subbasin's sediment series and stores.
     *
     * @return the number of events
     */
    @Override
    public int getSegmentCount() {
        Subbasin subbasin = getModel();
        List<RunoffEvent> events = RunoffEvent.create(subbasin, flowRateThreshold);
        ManagedTimeSeries runoff = subbasin.getTransform().getDirectRunoffSeries();
        double k = erodibility.getSiValue().value();
        double ls = topography.getSiValue().value();
        double c = cover.getSiValue().value();
        double p = practice.getSiValue().value();

        segments = new ArrayList<>();
        List<ValueBlock> blocks = new ArrayList<>();
        for (RunoffEvent event : events) {
            segments.add(new ErosionSegment(sedimentYield(event.volume, event.flow, k, ls, c, p)));
            blocks.add(event.toBlock(runoff, getProject()));
        }
        computeBlockErosion(new BlockSet(blocks));
        return events.size();
    }

    /** Converts the erodibility from SI; the other parameters need no conversion here. */
    @Override
    public HecDouble convertToEnglish(ParameterValue value) {
        HecDouble result = new HecDouble(value.getHecValue());
        double converted = value.getNumericValue() / ERODIBILITY_TO_SI;
        result.set(converted, NumberUtils.adjustPrecision(value.getHecValue(), converted));
        return result;
    }

    /** Converts the erodibility to SI; the other parameters need no conversion here. */
    @Override
    public HecDouble convertToMetric(ParameterValue value) {
        HecDouble result = new HecDouble(value.getHecValue());
        double converted = value.getNumericValue() * ERODIBILITY_TO_SI;
        result.set(converted, NumberUtils.adjustPrecision(value.getHecValue(), converted));
        return result;
    }
}
