package hms.model.basin.loss;

import app.model.basin.loss.LossRateMethod;
import app.model.basin.loss.LossMethod;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.BuiltElement;
import hms.model.Parameter;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.model.met.MeteorologicModel;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The Smith Parlange loss method: infiltration through a wetting front in a soil described by its
 * residual, saturated and initial water contents, bubbling pressure, pore size distribution and
 * saturated conductivity, the conductivity adjusted for the temperature of a gage.
 * <p>
 * The infiltration capacity after F millimetres have infiltrated is
 * Ks (1 + γ / (exp(γ F / (G Δθ)) - 1)), with γ = 0.85, Δθ the saturated less the initial
 * content and G the capillary drive of a Brooks and Corey soil, the bubbling pressure times
 * (2 + 3 λ) / (1 + 3 λ) for the pore size distribution index λ. With a temperature gage, the
 * conductivity follows the viscosity of water and the bubbling pressure the temperature through
 * (β0 + T) / (β0 + 293.15 K), against 20 °C.
 */
public class SmithParlangeLoss extends LossRateMethod implements app.model.basin.loss.AccountState {

    /** The weighting of the Smith Parlange equation. */
    private static final double GAMMA = 0.85;
    /** The temperature the parameters are given at, in kelvins. */
    private static final double REFERENCE_TEMPERATURE = 293.15;
    /** The number of parts a step's infiltration is computed in. */
    private static final int SUBSTEPS = 10;

    private static final UncertaintyParameter INITIAL_TEMPLATE = template(LossParameter.INITIAL_CONTENT, 1.0, "", "", UnitDimension.NON_DIMENSIONAL);
    private static final UncertaintyParameter RESIDUAL_TEMPLATE = template(LossParameter.RESIDUAL_CONTENT, 1.0, "", "", UnitDimension.NON_DIMENSIONAL);
    private static final UncertaintyParameter SATURATED_TEMPLATE = template(LossParameter.SATURATED_CONTENT, 1.0, "", "", UnitDimension.NON_DIMENSIONAL);
    private static final UncertaintyParameter BUBBLING_TEMPLATE = template(LossParameter.BUBBLING_PRESSURE, 100000.0, "MM", "IN", UnitDimension.LENGTH_SHORT);
    private static final UncertaintyParameter PORE_TEMPLATE = template(LossParameter.PORE_DISTRIBUTION, 100.0, "", "", UnitDimension.NON_DIMENSIONAL);
    private static final UncertaintyParameter CONDUCTIVITY_TEMPLATE = template(LossParameter.SATURATED_CONDUCTIVITY, 1000.0, "MM/HR", "IN/HR", UnitDimension.LENGTH_SHORT);
    private static final UncertaintyParameter BETA_TEMPLATE = template(LossParameter.BETA_ZERO, 10000.0, "K", "K", UnitDimension.NON_DIMENSIONAL);

    private final UncertaintyParameter initialContent;
    private final UncertaintyParameter residualContent;
    private final UncertaintyParameter saturatedContent;
    private final UncertaintyParameter bubblingPressure;
    private final UncertaintyParameter poreDistribution;
    private final UncertaintyParameter saturatedConductivity;
    private final UncertaintyParameter betaZero;
    private String temperatureGage = "";

    /** The water infiltrated since the compute began, in millimetres. */
    private double cumulative;
    /** Where the subbasin's temperature is read, made at the first step that needs it. */
    private SpatialElement place;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public SmithParlangeLoss(Subbasin subbasin) {
        super(subbasin);
        initialContent = copyOf(INITIAL_TEMPLATE, subbasin);
        residualContent = copyOf(RESIDUAL_TEMPLATE, subbasin);
        saturatedContent = copyOf(SATURATED_TEMPLATE, subbasin);
        bubblingPressure = copyOf(BUBBLING_TEMPLATE, subbasin);
        poreDistribution = copyOf(PORE_TEMPLATE, subbasin);
        saturatedConductivity = copyOf(CONDUCTIVITY_TEMPLATE, subbasin);
        betaZero = copyOf(BETA_TEMPLATE, subbasin);
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public SmithParlangeLoss(SmithParlangeLoss source, Subbasin subbasin) {
        super(source, subbasin);
        initialContent = new UncertaintyParameter(source.initialContent);
        residualContent = new UncertaintyParameter(source.residualContent);
        saturatedContent = new UncertaintyParameter(source.saturatedContent);
        bubblingPressure = new UncertaintyParameter(source.bubblingPressure);
        poreDistribution = new UncertaintyParameter(source.poreDistribution);
        saturatedConductivity = new UncertaintyParameter(source.saturatedConductivity);
        betaZero = new UncertaintyParameter(source.betaZero);
        temperatureGage = source.temperatureGage;
    }

    private static UncertaintyParameter template(LossParameter option, double maximum, String si, String us, UnitDimension dimension) {
        return new UncertaintyParameter(option, new ParameterValue(0.0, maximum, 3, dimension, si, us));
    }

    @Override
    public app.model.basin.loss.LossMethod getLossMethod() {
        return app.model.basin.loss.LossMethod.SMITH_PARLANGE;
    }

    // ------------------------------------------------------------------ parameters

    /** @return a copy of the initial water content */
    public ParameterValue getInitialContent() { return new ParameterValue(initialContent.getValue()); }
    /** @return a copy of the residual water content */
    public ParameterValue getResidualContent() { return new ParameterValue(residualContent.getValue()); }
    /** @return a copy of the saturated water content */
    public ParameterValue getSaturatedContent() { return new ParameterValue(saturatedContent.getValue()); }
    /** @return a copy of the bubbling pressure */
    public ParameterValue getBubblingPressure() { return new ParameterValue(bubblingPressure.getValue()); }
    /** @return a copy of the pore size distribution index */
    public ParameterValue getPoreDistribution() { return new ParameterValue(poreDistribution.getValue()); }
    /** @return a copy of the saturated hydraulic conductivity */
    public ParameterValue getSaturatedConductivity() { return new ParameterValue(saturatedConductivity.getValue()); }
    /** @return a copy of beta zero, in kelvins */
    public ParameterValue getBetaZero() { return new ParameterValue(betaZero.getValue()); }
    /** @return the name of the temperature gage, empty for none */
    public String getTemperatureGage() { return temperatureGage; }

    /** @param text the initial water content @return 0, or -3 for text that is not a number */
    public int setInitialContent(String text) { return assignParameterString(initialContent, text); }
    /** @param text the residual water content @return 0, or -3 for text that is not a number */
    public int setResidualContent(String text) { return assignParameterString(residualContent, text); }
    /** @param text the saturated water content @return 0, or -3 for text that is not a number */
    public int setSaturatedContent(String text) { return assignParameterString(saturatedContent, text); }
    /** @param text the bubbling pressure @return 0, or -3 for text that is not a number */
    public int setBubblingPressure(String text) { return assignParameterString(bubblingPressure, text); }
    /** @param text the pore size distribution index @return 0, or -3 for text that is not a number */
    public int setPoreDistribution(String text) { return assignParameterString(poreDistribution, text); }
    /** @param text the saturated hydraulic conductivity @return 0, or -3 for text that is not a number */
    public int setSaturatedConductivity(String text) { return assignParameterString(saturatedConductivity, text); }
    /** @param text beta zero @return 0, or -3 for text that is not a number */
    public int setBetaZero(String text) { return assignParameterString(betaZero, text); }

    /**
     * @param name the name of the temperature gage, empty for none
     */
    public void setTemperatureGage(String name) {
        String text = name == null ? "" : name;
        if (text.equals(temperatureGage)) {
            return;
        }
        temperatureGage = text;
        markChanged();
        for (Object listener : listenersCopy()) {
            if (listener instanceof GreenAmptParameterListener l) {
                l.temperatureGageChanged(text);
            }
        }
    }

    @Override
    public List<UncertaintyParameter> getParameters() {
        List<UncertaintyParameter> result = new ArrayList<>(List.of(initialContent, residualContent, saturatedContent,
                bubblingPressure, poreDistribution, saturatedConductivity, betaZero));
        result.add(percentImpervious);
        return result;
    }

    private List<Object> listenersCopy() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Tells the Smith Parlange listeners which parameter changed.
     */
    @Override
    protected void onParameterChanged(Parameter<?> parameter) {
        super.onParameterChanged(parameter);
        if (!(parameter instanceof UncertaintyParameter changed)) {
            return;
        }
        ParameterValue value = new ParameterValue(changed.getValue());
        for (Object listener : listenersCopy()) {
            if (!(listener instanceof GreenAmptParameterListener l)) {
                continue;
            }
            if (changed == initialContent) {
                l.initialContentChanged(value);
            } else if (changed == residualContent) {
                l.residualContentChanged(value);
            } else if (changed == saturatedContent) {
                l.saturatedContentChanged(value);
            } else if (changed == bubblingPressure) {
                l.bubblingPressureChanged(value);
            } else if (changed == poreDistribution) {
                l.poreDistributionChanged(value);
            } else if (changed == saturatedConductivity) {
                l.saturatedConductivityChanged(value);
            } else if (changed == betaZero) {
                l.betaZeroChanged(value);
            } else if (changed == percentImpervious) {
                l.percentImperviousChanged(value);
            }
        }
    }

    @Override
    public synchronized void copyFrom(LossRateMethod source) {
        if (source instanceof SmithParlangeLoss model && source != this) {
            List<UncertaintyParameter> mine = getParameters();
            List<UncertaintyParameter> theirs = model.getParameters();
            for (int i = 0; i < mine.size() - 1; i++) {
                assignParameterValue(mine.get(i), theirs.get(i).getValue().getHecDouble());
            }
            setTemperatureGage(model.temperatureGage);
            super.copyFrom(source);
        }
    }

    @Override
    public boolean applyRecords(List<ParameterLine> records) {
        for (ParameterLine record : records) {
            if (!record.done && record.key.equalsIgnoreCase("TemperatureGage")) {
                temperatureGage = record.value.trim();
                record.done = true;
            }
        }
        readParameterRecords(records, getParameters());
        return false;
    }

    @Override
    public synchronized int writeParameters(PrintWriter out) {
        for (UncertaintyParameter parameter : getParameters()) {
            if (parameter != percentImpervious) {
                parameter.printTo(out);
            }
        }
        if (!temperatureGage.isEmpty()) {
            out.println("     Temperature Gage: " + temperatureGage);
        }
        return super.writeParameters(out);
    }

    @Override
    public int validate() {
        int errors = super.validate();
        Object[] args = { getName() };
        for (UncertaintyParameter parameter : List.of(initialContent, residualContent, saturatedContent,
                bubblingPressure, poreDistribution, saturatedConductivity)) {
            ParameterValue value = parameter.getValue();
            if (!value.isDefined() || value.getStatus() != 0) {
                reportMessage(40430, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }
        if (errors == 0 && !(valueOf(residualContent) <= valueOf(initialContent)
                && valueOf(initialContent) <= valueOf(saturatedContent))) {
            reportMessage(40431, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        return errors;
    }

    /**
     * @param name a parameter's name
     * @param precision the precision of the parameter
     * @return a new parameter of the method
     */
    public static Parameter<?> findParameter(String name, int precision) {
        return findParameter(List.of(INITIAL_TEMPLATE, RESIDUAL_TEMPLATE, SATURATED_TEMPLATE, BUBBLING_TEMPLATE,
                PORE_TEMPLATE, CONDUCTIVITY_TEMPLATE, BETA_TEMPLATE, imperviousTemplate(LossMethod.SMITH_PARLANGE)),
                name, precision);
    }

    // ------------------------------------------------------------------ compute

    @Override
    public void initialize() {
        cumulative = 0.0;
    }

    /**
     * @param celsius a temperature, in degrees Celsius
     * @return the kinematic viscosity of water at it, relative to that at 20 °C
     */
    private static double relativeViscosity(double celsius) {
        double at20 = 1.0 / (1.0 + 0.0337 * 20.0 + 0.000221 * 400.0);
        return 1.0 / (1.0 + 0.0337 * celsius + 0.000221 * celsius * celsius) / at20;
    }

    /**
     * @param step the step
     * @return the temperature of the step at the subbasin, in degrees Celsius, or NaN without a
     *         temperature gage or a temperature
     */
    private double temperature(TimeStep step) {
        if (temperatureGage.isEmpty() || context == null) {
            return Double.NaN;
        }
        MeteorologicModel met = context.getMetModel();
        if (met == null || met.getTemperatureModel() == null) {
            return Double.NaN;
        }
        if (place == null) {
            place = BuiltElement.fromBasinElement(context);
        }
        return met.temperatureAt(place, step);
    }

    @Override
    protected double computePerviousExcess(TimeStep step, double precip, double hours) {
        double conductivity = Math.max(0.0, valueOf(saturatedConductivity));
        double pressure = Math.max(0.0, valueOf(bubblingPressure));
        double celsius = temperature(step);
        double beta = valueOf(betaZero);
        if (!Double.isNaN(celsius)) {
            conductivity /= relativeViscosity(celsius);
            if (!Double.isNaN(beta) && beta + REFERENCE_TEMPERATURE != 0.0) {
                pressure *= Math.max(0.0, (beta + celsius + 273.15) / (beta + REFERENCE_TEMPERATURE));
            }
        }
        double lambda = Math.max(0.0, valueOf(poreDistribution));
        double drive = pressure * (2.0 + 3.0 * lambda) / (1.0 + 3.0 * lambda);
        double deficit = Math.max(valueOf(saturatedContent) - valueOf(initialContent), 1.0e-6);

        double infiltration = 0.0;
        double supply = precip / SUBSTEPS;
        double h = hours / SUBSTEPS;
        for (int i = 0; i < SUBSTEPS; i++) {
            double f = cumulative + infiltration;
            double capacity;
            if (f <= 0.0 || drive <= 0.0) {
                capacity = f <= 0.0 ? supply : conductivity * h;
            } else {
                double growth = Math.exp(Math.min(700.0, GAMMA * f / (drive * deficit))) - 1.0;
                capacity = conductivity * (1.0 + GAMMA / growth) * h;
            }
            infiltration += Math.max(0.0, Math.min(supply, capacity));
        }
        cumulative += infiltration;
        return precip - infiltration;
    }
}
