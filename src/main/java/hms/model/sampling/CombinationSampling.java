package hms.model.sampling;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.Displayable;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.ComponentFactory;
import hms.model.ElementType;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinElement;
import hms.model.data.DataStore;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Sample variable from combination of parameter and PDF
 *
 */
public class CombinationSampling extends SamplingMethod {
    
    private ParameterValue alpha;
    private ParameterValue beta;
    private SamplingTarget independent;
    private ProbabilityDistribution distribution;
    private boolean logarithmic;

    /**
     * Constructor
     * 
     * @param context AnalysisVariable
     */
    public CombinationSampling(AnalysisVariable context) {
        super(context);
        // Alpha and beta accept values from -1.0E6 to 1.0E6 with precision 3 and start from a
        // default HecDouble. Validation reports them while they are not defined.
        alpha = new ParameterValue(-1.0E+6, 1.0E+6, 3, 
                UnitDimension.NON_DIMENSIONAL, "", "");
        alpha.setHecDouble(new HecDouble());
        beta = new ParameterValue(-1.0E+6, 1.0E+6, 3, 
                UnitDimension.NON_DIMENSIONAL, "", "");
        beta.setHecDouble(new HecDouble());
        distribution = null;
        logarithmic = false;
        
        // The independent target is created with this sampler as its owner.
        independent = new SamplingTarget(this);
    }
    
    /**
     * Copy Constructor
     * 
     * @param original User-entered combination parameters
     * @param context AnalysisVariable
     */
    public CombinationSampling(CombinationSampling original, AnalysisVariable context) {
        super(context);
        this.alpha = new ParameterValue(original.getAlpha());
        this.beta = new ParameterValue(original.getBeta());
        // The copied distribution is bound to this object's context.
        this.distribution = copyDistribution(original.getDistribution());
        this.logarithmic = original.isLogarithmic();
        // The independent target is rebuilt from the original with this object as its owner.
        independent = new SamplingTarget(original.getIndependent(), this);
    }
    
    /**
     * Get the type of sampling method for this instance.
     * 
     * @return SamplingMethodType
     */
    @Override
    public SamplingMethodType getType() {
        return SamplingMethodType.COMBINATION;
    }
    
    /**
     * Get the value of the alpha regression parameter.
     * 
     * @return ParameterValue
     */
    public synchronized ParameterValue getAlpha() {
        return alpha;
    }
    
    /**
     * Set the value of the alpha regression parameter.  Notify if changed.
     * 
     * @param val HecDouble value
     * @return error status
     */
    public synchronized int setAlphaValue(HecDouble val) {
        // Only a changed value is stored and announced. Setting the same value returns 0 without
        // notification, and otherwise the status comes from setHecDouble.
        if (!(alpha.getHecDouble().equals(val))) {
            int retval = alpha.setHecDouble(val);
            notifyAlpha(alpha);
            return retval;
        }
        
        return 0;
    }
    
    /**
     * Set the value of the alpha regression parameter.  Notify if changed.
     * 
     * @param val String representative of a HecDouble value
     * @return error status
     */
    public synchronized int setAlphaText(String val) {
        // The text is compared, ignoring case, with the current text form. A differing string is
        // parsed at the data store precision, and observers are notified even when parsing returns
        // a nonzero status.
        if (!(alpha.toString().equalsIgnoreCase(val))) {
            int prec = DataStore.getInstance().getPrecision();
            int retval = alpha.setFromString(val, prec);
            notifyAlpha(alpha);
            return retval;
        }
        
        return 0;
    }
    
    /**
     * Get the value of the beta regression parameter.
     * 
     * @return ParameterValue
     */
    public synchronized ParameterValue getBeta() {
        return beta;
    }
    
    /**
     * Set the value of the beta regression parameter.  Notify if the beta value changed.
     * 
     * @param val HecDouble value
     * @return error status
     */
    public synchronized int setBetaValue(HecDouble val) {
        if (!(beta.getHecDouble().equals(val))) {
            int retval = beta.setHecDouble(val);
            notifyBeta(beta);
            return retval;
        }
        
        return 0;
    }
    
    /**
     * Set the value of the beta regression parameter.  Notify if the beta value changed.
     * 
     * @param val String representative of a HecDouble value
     * @return error status
     */
    public synchronized int setBetaText(String val) {
        // Same rule as setAlphaText, applied to beta.
        if (!(beta.toString().equalsIgnoreCase(val))) {
            int prec = DataStore.getInstance().getPrecision();
            int retval = beta.setFromString(val, prec);
            notifyBeta(beta);
            return retval;
        }
        
        return 0;
    }
    
    /**
     * Is this parameter evaluated in log-space?
     * 
     * @return if this parameter is evaluated in log-space
     */
    public synchronized boolean isLogarithmic() {
        return logarithmic;
    }
    
    /**
     * Set if this parameter is evaluated in log-space.
     * 
     * @param logarithmic boolean indicating if this parameter is evaluated in log-space
     */
    public synchronized void setLogarithmic(boolean logarithmic) {
        // An unchanged flag returns without touching the context or notifying.
        if (this.logarithmic == logarithmic) {
            return;
        }
        this.logarithmic = logarithmic;
        notifyLogarithmic(this.logarithmic);
    }
    
    /**
     * Get the target name of the model element being sampled
     * 
     * @return String
     */
    public synchronized String getTargetName() {
        return getIndependent().getName();
    }
    
    /**
     * Set the target element name.
     *
     * @param targetName
     */
    public synchronized void setTargetName(String targetName) {
        SamplingTarget independent = getIndependent();
        // The same name is a no-op. A new name also clears the independent source through
        // notifyTargetName.
        if (independent.getName().equals(targetName)) {
            return;
        }
        
        // set and notify independent source
        independent.setName(targetName);
        notifyTargetName(targetName);
    }
    
     /**
     * Get the source parameter used for performing a regression.
     *
     * @return Parameter
     */
    public synchronized Parameter<?> getIndependentSource() {
        return getIndependent().getTarget();
    }
    
    /**
     * Set the source parameter for dependent sampling of this variable
     *
     * @param independentSource Parameter
     */
    public synchronized void setIndependentSource(Parameter<?> independentSource) {
        SamplingTarget independent = getIndependent();
        Parameter<?> target = independent.getTarget();
        // The early return needs a non-null current target, so setting null while already null
        // still stores and notifies.
        if ((target != null) && target.equals(independentSource)) {
            return;
        }
        
        // set and notify independent source
        independent.setTarget(independentSource);
        notifyIndependent(independentSource);
    }
    
    /**
     * Get the associated distribution and identify which type the user has selected.
     *
     * @return ProbabilityDistribution
     */
    public ProbabilityDistribution getDistribution() {
        return distribution;
    }
    
    /**
     * get or create a ProbabilityDistribution based on specified type
     * 
     * @param distType type of distribution
     * @return ProbabilityDistribution
     */
    public ProbabilityDistribution distributionFor(DistributionType distType) {
        if (distribution != null) {
            // Same rule as PdfSampling: the same type returns the existing object, and a new type
            // refreshes the old distribution's listeners and replaces it.
            if (distribution.getType().equals(distType)) {
                return distribution;
            } 
            distribution.refreshListeners();
            distribution = null;
        }
        
        distribution = ProbabilityDistribution.create(distType, getContext(), true);
        notifyDistribution(distribution);
        return distribution;
    }
    
    /**
     * copy a ProbabilityDistribution for use in a new CombinationSampling object
     * 
     * @param original ProbabilityDistribution for the specified AnalysisVariable
     * @return ProbabilityDistribution
     */
    private ProbabilityDistribution copyDistribution(ProbabilityDistribution original) {
        return ProbabilityDistribution.copy(original, getContext());
    }
    
    /**
     * Sample a value from this generator for the specified run
     * 
     * @param n The value number to be generated
     * @param run ComputeRun
     *
     * @return String containing the sampled value
     */
    @Override
    public String sampleValue(int n, AbstractComputeRun run) {
        double value = -3.4028234663852886E38;
        RandomValueGenerator generator = getInputData();
        double probability = 0.0;
        int errors = 0;
        AnalysisVariable context = getContext();
        double min = context.getMinimumValue().value();
        double max = context.getMaximumValue().value();
        int iterations = 0;
        double parameterAlpha = getAlpha().value();
        double parameterBeta = getBeta().value();
        // The coefficients and the independent value are read once. Retries redraw only the
        // residual from the distribution.
        double independentValue = independentValue(run);
        ProbabilityDistribution distribution = getDistribution();
       
        do {
            probability = generator.sampleValue(n, distribution);
            
            // generate a value based on the linear or logarithmic method
            if (probability == -3.4028234663852886E38) {
                value = -3.4028234663852886E38;
            }
            else if (isLogarithmic()) {
                // Log form: exp(alpha + beta * ln(x) + residual). Example: alpha 1, beta 2, x 3
                // and residual 0.5 give exp(1.5) * 9, about 40.3. A negative x gives NaN, which
                // the range test rejects.
                value = Math.exp(parameterAlpha + parameterBeta * Math.log(independentValue) + probability);
            } 
            else {
                // Linear form: alpha + beta * x + residual. The same numbers give 1 + 6 + 0.5 =
                // 7.5.
                value = parameterAlpha + parameterBeta * independentValue + probability;
            }

            // determine if the generated value is within the user-specified limits
            errors = 0;
            // The negated test also rejects NaN.
            if (!(value >= min && value <= max) || value == -3.4028234663852886E38) {
                errors++;
            }

            // count the number of attempts to generate a valid value
            iterations++;
        } while (errors > 0 && iterations < 100);
        
        // After 100 failed draws the last value is still returned, with a warning and, unless it
        // is the special value, a note showing the value.
        if (errors > 0) {
            Parameter parameter = context.getMethod();
            Object[] o = {
                context.getMinimumValue().getFormattedValue(1),
                context.getMaximumValue().getFormattedValue(1),
                parameter.getCategory().getInternalName(),
                parameter.getDisplayName(false),
                context.getTargetName()
            };
            ErrorProcessor.notifyError(16308, o, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

            if (value != -3.4028234663852886E38) {
                Object[] o2 = {
                    parameter.getDisplayName(true),
                    new HecDouble(value),
                    Integer.toString(n)
                };
                ErrorProcessor.notifyError(16309, o2, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }
        }

        return String.valueOf(value);
    }
    
    /**
     * Get the value of the independent variable for the specified run.
     * 
     * @param run ComputeRun
     * @return double the value of the independent variable
     */
    private double independentValue(AbstractComputeRun run) {
        return getIndependent().computeValue(run);
    }
    
    private SamplingTarget getIndependent() {
        return independent;
    }

    /**
     * Parse the key/value pairs.
     * 
     * @param records List of ParameterLines
     */
    @Override
    public void parseRecords(List<ParameterLine> records) {
        // Alpha and beta are both parsed at precision 2 into this one ParameterValue, and each
        // setter receives its HecDouble right away.
        ParameterValue data = new ParameterValue();
        ElementType category = ElementType.UNDEFINED;
        String methodName = "";
        String parameterName = "";
        int instance = 0;
        List<ParameterLine> distRecords = new ArrayList<>();
        boolean inDist = false;
        DistributionType distType = DistributionType.UNDEFINED;

        for (ParameterLine nextLine: records) {
            // skip already parsed records
            if (nextLine.done) {
                continue;
            }
            
            // check keys for properties of this sampling method
            if (nextLine.key.equalsIgnoreCase("CombinationAlpha")) {
                nextLine.done = true;
                data.setFromString(nextLine.value, 2);
                setAlphaValue(data.getHecDouble());
            }
            else if (nextLine.key.equalsIgnoreCase("CombinationBeta")) {
                nextLine.done = true;
                data.setFromString(nextLine.value, 2);
                setBetaValue(data.getHecDouble());
            }
            else if (nextLine.key.equalsIgnoreCase("CombinationLogarithmic")) {
                nextLine.done = true;
                // Only "yes", in any case, turns on log space. Any other value, including empty,
                // turns it off.
                if (nextLine.value.equalsIgnoreCase("yes")) {
                    setLogarithmic(true);
                }
                else {
                    setLogarithmic(false);
                }
            }
            else if (nextLine.key.equalsIgnoreCase("IndependentTargetName")) {
                nextLine.done = true;
                // setTargetName clears the independent source. The source is set only after the
                // loop, so the order of keys in the file does not matter.
                setTargetName(nextLine.value);
            }
            else if (nextLine.key.equalsIgnoreCase("IndependentMethodCategory")) {
                nextLine.done = true;
                category = ElementType.fromLabel(nextLine.value);
            }
            else if (nextLine.key.equalsIgnoreCase("IndependentMethod")) {
                nextLine.done = true;
                methodName = nextLine.value;
            }
            else if (nextLine.key.equalsIgnoreCase("IndependentParameterName")) {
                nextLine.done = true;
                parameterName = nextLine.value;
            }
            else if (nextLine.key.equalsIgnoreCase("IndependentInstance")) {
                nextLine.done = true;
                // A non-integer instance throws NumberFormatException, which is not caught here.
                instance = Integer.parseInt(nextLine.value);
            }
            else if (nextLine.key.equalsIgnoreCase("EndSamplingMethod")) {
                nextLine.done = true;
                // Lines after the end of this block are left for other readers.
                break;
            }
            else if (nextLine.key.equalsIgnoreCase("ProbabilityDistribution")) {
                nextLine.done = true;
                distType = DistributionType.fromString(nextLine.value);
                distRecords.clear();
                inDist = true;
            } 
            else if (nextLine.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                distRecords.add(nextLine);
                inDist = false;
            } 
            else if (inDist) {
                distRecords.add(nextLine);
            }
            
        }
        
        // create the independent variable parameter and add to object
        if (!category.equals(ElementType.UNDEFINED)) {
            // Need to find the method and associated parameter that will be used for the
            // independent source values
            var newMethod = ComponentFactory.createMethod(category, methodName);

            // The cast requires the created parameter to be an UncertaintyParameter.
            var param = ComponentFactory.createParameter(newMethod, parameterName, getContext().getUnitSystem2(category));
            UncertaintyParameter parameter = (UncertaintyParameter)param;

            // set the instance of this parameter
            parameter.setInstance(instance);
            // Only parameters with OTHER_DIMENSION get a sampler. It is the owner found on the
            // basin element named by the independent target, and it is used only when that owner
            // is Displayable.
            if (parameter.getValue().getDimension().equals(UnitDimension.OTHER_DIMENSION)) {
                BasinElement element = getContext().findBasinElement(getTargetName());
                if (element != null) {
                    ParameterOwner<?> owner = element.findOwner(parameter);
                    if (owner instanceof Displayable) {
                        parameter.setSampler((Displayable)owner);
                    }
                }
            }
            
            setIndependentSource(parameter);
        }
        
        // create the distribution and add to object if any records were kept
        if (distType != DistributionType.UNDEFINED) {
            ProbabilityDistribution probDist = null;
            // Same rule as in PdfSampling: an existing distribution of the same type is reused and
            // its properties are overwritten from the records.
            probDist = distributionFor(distType);
            probDist.readProperties(distRecords);
        }
    }
    
    /**
     * Write the key/value pairs.
     *
     * @param out PrintWriter
     */
    @Override
    public void write(PrintWriter out) {
        out.println();
        
        out.println("     Sampling Method: " + getType().toString());
        
        // combination alpha
        ParameterValue param = getAlpha();
        // Alpha and beta are written only when defined, while the logarithmic flag is always
        // written as Yes or No.
        if (param.isDefined()) {
            out.println("     Combination Alpha: " + param.getFormattedValue(2));
        }
        // combination beta
        param = getBeta();
        if (param.isDefined()) {
            out.println("     Combination Beta: " + param.getFormattedValue(2));
        }
        // combination logarithmic
        if (isLogarithmic()) {
            out.println("     Combination Logarithmic: Yes");
        }
        else {
            out.println("     Combination Logarithmic: No");
        }

        // independent source name and parameter info
        out.println("     Independent Target Name: " + getTargetName());
        Parameter parameter = getIndependentSource();
        if (parameter != null) {
            out.println("     Independent Method Category: " + parameter.getCategory().getDisplayName());
            out.println("     Independent Method: " + parameter.getCategory().toString());
            out.println("     Independent Parameter Name: " + parameter.getParameterName());
            out.println("     Independent Instance: " + Integer.toString(parameter.getInstance()));
        }

        // distribution
        ProbabilityDistribution dist = getDistribution();
        if (dist != null) {
            dist.writeSummary(out);
        }
        
        out.println("     End Sampling Method:");
    }
    
    /**
     * set the distribution count based on precision value
     *
     * @param precision int value for Distribution precision
     */
    @Override
    public void setCount(int precision) {
        ProbabilityDistribution pdf = getDistribution();
        if (pdf != null) {
            pdf.setPrecision(precision);
        }
    }
    
    /**
     * Validate the sampling data for this variable.
     *
     * @return int number of errors
     */
    @Override
    public int validate() {
        int errors = 0;

        // verify that target name is set
        String source = getTargetName();
        if (source == null || source.length() == 0) {
            Object[] o = {};
            ErrorProcessor.notifyError(16304, o, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }

        // verify that a source parameter has been selected
        Parameter parameter = getIndependentSource();
        if (parameter == null) {
            Object[] o = {};
            ErrorProcessor.notifyError(16305, o, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }

        // bail after these errors.
        if (errors > 0) {
            return errors;
        }

        // verify ALPHA data
        ParameterValue param = getAlpha();
        if (!param.isDefined()) {
            Object[] o = {};
            ErrorProcessor.notifyError(16300, o, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } 
        else if (param.getStatus() != 0) {
            Object[] o = {param.toString()};
            ErrorProcessor.notifyError(16301, o, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }

        // verify BETA data
        param = getBeta();
        if (!param.isDefined()) {
            Object[] o = {};
            ErrorProcessor.notifyError(16302, o, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } 
        else if (param.getStatus() != 0) {
            Object[] o = {param.toString()};
            ErrorProcessor.notifyError(16303, o, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }

        // verify Distribution data
        ProbabilityDistribution dist = getDistribution();
        if (dist == null) {
            Object[] o = {};
            ErrorProcessor.notifyError(16306, o, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } 
        else {
            errors += dist.validate();
        }

        // check for existing combinations with this independent variable
        AnalysisVariable context = getContext();
        // A true result from checkCombination adds one error. Any message comes from that call.
        if (context.checkCombination()) {
            errors++;
        }

        return errors;
    }
    
    /**
     * Get the observers.
     *
     * @return List of SampleObservers 
     */
    private List<SampleObserver> getListeners() {
        List<SampleObserver> listeners = new ArrayList<>();
        // Same snapshot rule as PdfSampling: observers are copied under the lock and notified
        // after it is released.
        synchronized (observers) {
            for (SamplingMethodObserver observer: observers) {
                if (observer instanceof SampleObserver) {
                    listeners.add((SampleObserver) observer);
                }
            }
        }
        return listeners; 
    }
    
    /**
     * Notify the observers that the alpha has changed.
     *
     * @param val ParameterValue
     */
    private void notifyAlpha(ParameterValue val) {
        // mark the object as modified.
        getContext().touch();
                
        // look for observers to notify 
        List<SampleObserver> listeners = getListeners();
        for (SampleObserver listener: listeners) {
            listener.onChange(val);
        }
    }
    
    /**
     * Notify the observers that the beta has changed.
     *
     * @param val ParameterValue
     */
    private void notifyBeta(ParameterValue val) {
        // mark the object as modified
        getContext().touch();
                
        // look for observers to notify 
        List<SampleObserver> listeners = getListeners();
        for (SampleObserver listener: listeners) {
            listener.onChange(val);
        }
    }
    
    /**
     * Notify the observers that the distribution has changed.
     *
     * @param dist ProbabilityDistribution
     */
    private void notifyDistribution(ProbabilityDistribution dist) {
        // mark the object as modified. 
        getContext().touch();

        // look for observers to notify
        List<SampleObserver> listeners = getListeners();
        for (SampleObserver listener: listeners) {
            listener.onDataUpdate(dist);
        }
    }
    
    /**
    * Notify the observers that the logarithmic has changed.
    *
    * @param active boolean
    */
    private void notifyLogarithmic(boolean active) {
        // mark the object as modified. 
        getContext().touch();
                
        // look for observers to notify  
        List<SampleObserver> listeners = getListeners();
        for (SampleObserver listener: listeners) {
            // Observers receive the new logarithmic flag through setActive.
            listener.setActive(active);
        }
    }
    
    /**
     * Notify the observers that the target name has changed.
     *
     * @param targetName String
     */  
    private void notifyTargetName(String targetName) {
        // mark the object as modified. 
        getContext().touch();
        // Changing the target drops the independent source. Observers get setSource(null) before
        // the label update below.
        setIndependentSource((Parameter<?>) null);

        // look for observers to notify  
        List<SampleObserver> listeners = getListeners();
        for (SampleObserver listener: listeners) {
            listener.setLabel(targetName);
        }
    }
    
    /**
     * Notify the observers that the combination independent has changed.
     *
     * @param parameter Parameter
     */
    private void notifyIndependent(Parameter<?> parameter) {
        // mark the object as modified. 
        getContext().touch();
        
        // look for observers to notify
        List<SampleObserver> listeners = getListeners();
        for (SampleObserver listener: listeners) {
            listener.setSource(parameter);
        }
    }

}
