/*
 * Computes a parametric depth-area reduction factor for each mean precipitation depth from four
 * dimensionless parameters and the area, and keeps those parameters editable. Parameter values
 * come from parsed parameter lines, HecDouble setters or text setters, and each accepted change is
 * dispatched by parameter id to the ReductionObserver listeners before the precipitation method is
 * marked hidden. Getters hand out new ParameterValue objects rather than the stored ones. validate
 * counts undefined or erroneous parameters plus a failed base validation, and applyReduction reads
 * all parameters and the area once per call before scaling each value.
 */
package hms.model.met.depthArea;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.ValidationResult;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.data.DataPaths;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ParametricReduction implementation using HecDouble parameters.
 */
public class ParametricReduction extends ReductionMethod {
    private static final Logger LOGGER = Logger.getLogger(ParametricReduction.class.getName());
    
    /**
     * Shared defaults; each constructor wraps them in a new UncertaintyParameter instead of
     * storing them directly.
     */
    private static final UncertaintyParameter NORMALIZATION_DEFAULT =
            new UncertaintyParameter(ParamId.NORMALIZATION_FACTOR,
                    new ParameterValue(0.0, 1.0, 2,
                            UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final UncertaintyParameter CONSTANT_DEFAULT =
            new UncertaintyParameter(ParamId.CONSTANT_EXPONENT,
                    new ParameterValue(0.0, 1.0, 2,
                            UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final UncertaintyParameter DYNAMIC_DEFAULT =
            new UncertaintyParameter(ParamId.DYNAMIC_EXPONENT,
                    new ParameterValue(0.0, 3.0, 2,
                            UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final UncertaintyParameter HOLDER_DEFAULT =
            new UncertaintyParameter(ParamId.HOLDER_EXPONENT,
                    new ParameterValue(0.0, 1.0, 2,
                            UnitDimension.NON_DIMENSIONAL, "", ""));

    private final UncertaintyParameter normalizationFactor;
    private final UncertaintyParameter constantExponent;
    private final UncertaintyParameter dynamicExponent;
    private final UncertaintyParameter holderExponent;

    ParametricReduction(PrecipitationMethod opr) {
        super(opr);
        normalizationFactor = new UncertaintyParameter(NORMALIZATION_DEFAULT);
        constantExponent = new UncertaintyParameter(CONSTANT_DEFAULT);
        dynamicExponent = new UncertaintyParameter(DYNAMIC_DEFAULT);
        holderExponent = new UncertaintyParameter(HOLDER_DEFAULT);
    }

    /**
     * Builds new parameters from those of deq but attaches them to opr, so the new instance
     * reports to a different precipitation method.
     */
    ParametricReduction(ParametricReduction deq, PrecipitationMethod opr) {
        super(opr);
        normalizationFactor = new UncertaintyParameter(deq.normalizationFactor);
        constantExponent = new UncertaintyParameter(deq.constantExponent);
        dynamicExponent = new UncertaintyParameter(deq.dynamicExponent);
        holderExponent = new UncertaintyParameter(deq.holderExponent);
    }

    @Override
    public ReductionType getType() {
        return ReductionType.PARAMETRIC;
    }

    /**
     * Apply depth-area and depth-duration reductions.
     *
     * @param durations mean depth durations in minutes
     * @param values    mean depth values to apply reduction
     * @return reduced values
     */
    @Override
    public double[] applyReduction(double[] durations, double[] values) {
        // The loop length comes from values, so durations must have at least as many entries.
        double[] reducedValues = new double[values.length];
        // Area and all four parameters are read once, before the loop, so every duration in one
        // call uses the same set.
        double areaKM = getArea().value();
        double n = getNormalizationFactor().value();
        double D = getConstantExponent().value();
        double r = getDynamicExponent().value();
        double e = getHolderExponent().value();
        // Slots are factor, duration in hours, model name and formatted area with units; slots 0
        // and 1 are overwritten for each duration before the note is sent.
        Object[] messageArgs = {0, 0, getPrecipMethod().getModel().name(), "0"};
        NumberFormat nf = DataPaths.getNumberFormat();
        nf.setMaximumFractionDigits(4);
        messageArgs[3] = nf.format(areaKM) + " " + getArea().getUnits();
        // This equation is used to reduce the hypothetical rainfall event so that
        // a reduced precipitation can be derived for the given area.
        for (int i = 0; i < values.length; ++i) {
            // Durations arrive in minutes; dividing by 60 as a double gives hours, so 90 minutes
            // becomes 1.5.
            double durationInHours = durations[i] / 60;
            // Factor is (1 + n·(A^r / t)^D)^(−e/D). With A = 100, r = 0.5, t = 1, n = 1, D = 1, e
            // = 1: 100^0.5 = 10, 10/1 = 10, 1 + 10 = 11, 11^−1 ≈ 0.0909, so the depth is cut to
            // about 9 percent. Larger areas or shorter durations give smaller factors when n, D
            // and e are positive.
            double rf = Math.pow(1 + n * Math.pow(Math.pow(areaKM, r) / (durationInHours), D), -e / D);
            reducedValues[i] = rf * values[i];
            messageArgs[0] = rf;
            messageArgs[1] = durationInHours;
            // For a FreqHypotheticalPrecip the note is posted only for durations at or beyond its
            // maximum duration; for any other method it is posted for every duration.
            if (getPrecipMethod() instanceof FreqHypotheticalPrecip) {
                double furthestDIfType = ((FreqHypotheticalPrecip) getPrecipMethod()).getMaxDuration().value();
                if (durations[i] >= furthestDIfType)
                    ErrorProcessor.notifyError(23518, messageArgs,
                            ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            } else
                ErrorProcessor.notifyError(23518, messageArgs,
                        ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }
        return reducedValues;
    }

    /**
     * Print the current state of this event to writer
     *
     * @param writer PrintWriter to print string out
     */
    @Override
    public void writeReport(PrintWriter writer) {
        // Writes one line per parameter in a fixed order after the method type.
        writer.println("     Depth-Area Reduction Method: " + getType());
        writer.println("     Normalization Factor: " + normalizationFactor.getParameterValue().toString());
        writer.println("     Constant Exponent: " + constantExponent.getParameterValue().toString());
        writer.println("     Dynamic Exponent: " + dynamicExponent.getParameterValue().toString());
        writer.println("     Holder Exponent: " + holderExponent.getParameterValue().toString());
    }

    @Override
    public void loadParameters(List<ParameterLine> parameterList) {
        // Lines already marked done are skipped, and each line matching one of the four parameter
        // ids is parsed and marked done.
        ParamId id;
        for (ParameterLine pl : parameterList) {
            if (pl.done)
                continue;
            id = ParamId.fromKey(pl.key);
            switch (id) {
                case NORMALIZATION_FACTOR -> {
                    setNormalizationFactor(UncertaintyParameter.parseHecDouble(pl.value));  
                    pl.done = true;
                }
                case CONSTANT_EXPONENT-> {
                    setConstantExponent(UncertaintyParameter.parseHecDouble(pl.value));
                    pl.done = true;
                }
                case DYNAMIC_EXPONENT-> {
                    setDynamicExponent(UncertaintyParameter.parseHecDouble(pl.value));
                    pl.done = true;
                }
                case HOLDER_EXPONENT-> {
                    setHolderExponent(UncertaintyParameter.parseHecDouble(pl.value));
                    pl.done = true;
                }
            }
            // Only an End line not consumed above stops the scan; it is marked done and any lines
            // after it are left untouched for later readers.
            if (!pl.done && pl.key.equalsIgnoreCase("End")) {
                pl.done = true;
                break;
            }
        }
    }

    /**
     * @return number of problems found
     */
    @Override
    public int validate(MessagePoster poster) {
        // Each parameter adds at most one message: a warning if undefined, otherwise an error if
        // its error code is nonzero.
        int numberOfMessages = 0;
        // The model name is the only message argument for all eight parameter messages.
        Object[] stringBuilder = {getPrecipMethod().getModel().name()};
        ParameterValue value = getNormalizationFactor();
        if (!value.isDefined()) {
            poster.postMessage(23510, stringBuilder,
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            numberOfMessages++;
        } else if (value.getErrorCode() != 0) {
            poster.postMessage(23511, stringBuilder,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numberOfMessages++;
        }
        value = getConstantExponent();
        if (!value.isDefined()) {
            poster.postMessage(23512, stringBuilder,
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            numberOfMessages++;
        } else if (value.getErrorCode() != 0) {
            poster.postMessage(23513, stringBuilder,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numberOfMessages++;
        }
        value = getDynamicExponent();
        if (!value.isDefined()) {
            poster.postMessage(23514, stringBuilder,
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            numberOfMessages++;
        } else if (value.getErrorCode() != 0) {
            poster.postMessage(23515, stringBuilder,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numberOfMessages++;
        }
        value = getHolderExponent();
        if (!value.isDefined()) {
            poster.postMessage(23516, stringBuilder,
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            numberOfMessages++;
        } else if (value.getErrorCode() != 0) {
            poster.postMessage(23517, stringBuilder,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numberOfMessages++;
        }
        // A failed base validation posts all its messages but adds just one to the count, so the
        // result ranges from 0 to 5.
        ValidationResult vr = getValidation();
        if (!vr.isValid()) {
            for (String message : vr.getMessages()) {
                ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST);
            }              
            numberOfMessages++;
        }
        return numberOfMessages;
    }

    /**
     * The HecDouble setters are synchronized, while the text setters are not.
     */
    synchronized void setNormalizationFactor(HecDouble extent) {
        updateParameter(normalizationFactor, extent);
    }

    public void setNormalizationFactor(String text) {
        updateParameterFromText(normalizationFactor, text);
    }

    /**
     * A new ParameterValue is built from the stored one on each call.
     */
    public ParameterValue getNormalizationFactor() {
        return new ParameterValue(normalizationFactor.getParameterValue());
    }

    public synchronized void setConstantExponent(HecDouble extent) {
        updateParameter(constantExponent, extent);
    }

    public void setConstantExponent(String text) {
        updateParameterFromText(constantExponent, text);
    }

    public ParameterValue getConstantExponent() {
        return new ParameterValue(constantExponent.getParameterValue());
    }

    public synchronized void setDynamicExponent(HecDouble extent) {
        updateParameter(dynamicExponent, extent);
    }

    public void setDynamicExponent(String text) {
        updateParameterFromText(dynamicExponent, text);
    }

    public ParameterValue getDynamicExponent() {
        return new ParameterValue(dynamicExponent.getParameterValue());
    }

    public synchronized void setHolderExponent(HecDouble extent) {
        updateParameter(holderExponent, extent);
    }

    public void setHolderExponent(String text) {
        updateParameterFromText(holderExponent, text);
    }

    public ParameterValue getHolderExponent() {
        return new ParameterValue(holderExponent.getParameterValue());
    }

    @SuppressWarnings("unchecked")
    void notifyChanged(Parameter<?> source) {
        // One new value is built and handed to every observer, and the id selects which callback
        // each observer receives.
        ParameterValue value = new ParameterValue((ParameterValue) source.getValue());
        ParamId key = (ParamId) source.getId();
        for (ReductionObserver ps : getObservers())  {
            switch (key) {
                case NORMALIZATION_FACTOR -> ps.onNormalizationChanged(value);
                case CONSTANT_EXPONENT -> ps.onConstantExponentChanged(value);
                case DYNAMIC_EXPONENT -> ps.onDynamicExponentChanged(value);
                case HOLDER_EXPONENT -> ps.onHolderExponentChanged(value);
            }
        }
        // The method is marked hidden after every dispatched change, even when no observer is
        // registered.
        getPrecipMethod().setHidden(true);
    }

    @SuppressWarnings("unchecked")
    private List<ReductionObserver> getObservers() {
        // Keeps only the listeners that are ReductionObserver instances, in their original order.
        return getListeners().stream()
                .filter(ReductionObserver.class::isInstance)
                .map(ReductionObserver.class::cast)
                .toList();
    }

    /**
     * Only an equal value with the same precision counts as unchanged; the same number at a
     * different precision is stored and triggers a notification.
     */
    private void updateParameter(Parameter<ParameterValue> parameter, HecDouble value) {
        HecDouble v1 = parameter.getValue().getHecDouble();
        if (v1.precision() == value.precision() && v1.equals(value)) {
            return;
        }
        parameter.getValue().setValue(value);
        notifyChanged(parameter);
    }

    private void updateParameterFromText(Parameter<?> parameter, String text) {
        try {
            // A false return from the parse leaves the parameter as it was and sends no
            // notification.
            if (!parameter.setValueFromString(text)) {
                return;
            }
        } catch ( NumberFormatException e) {
            // Unparsable text is logged at warning level and swallowed, so callers see no
            // exception and observers are not notified.
            LOGGER.log(Level.WARNING, e, e::getMessage);
            return;
        }
        notifyChanged(parameter);
    }

    @Override
    List<Parameter<?>> getParameters() {
        // Returns the four parameters in a fixed order as an unmodifiable list.
        return List.of(normalizationFactor,
                constantExponent,
                dynamicExponent,
                holderExponent);
    }
}
