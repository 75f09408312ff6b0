package hms.model.sampling;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.UncertaintyParameter;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Sample variable from a PDF
 *
 */
public class PdfSampling extends SamplingMethod implements DistributionProvider {
    
    /** distribution */
    private ProbabilityDistribution distribution;
    
    /**
     * Constructor
     * 
     * @param context AnalysisVariable
     */
    public PdfSampling(AnalysisVariable context) {
        // No distribution exists until distributionFor or parseRecords creates one.
        // getDistribution, validate, setCount, write and dispose all accept null.
        super(context);
        distribution = null;
    }

    /**
     * Copy Constructor
     * 
     * @param original User-entered PDF parameters
     * @param context AnalysisVariable
     */
    public PdfSampling(PdfSampling original, AnalysisVariable context) {
        super(context);
        // The copied distribution is bound to this object's context, not to the original's
        // variable.
        this.distribution = copyDistribution(original.getDistribution());
    }
    
    /**
     * Gets the distribution for this generator.
     *
     * @return ProbabilityDistribution
     */	
    @Override
    public ProbabilityDistribution getDistribution() {
        return distribution;
    }
    
    @Override
    public SamplingMethodType getType() {
        return SamplingMethodType.PDF;
    }
    
    /**
     * get or create distribution based on specified type
     * 
     * @param distType type of distribution
     * @return ProbabilityDistribution
     */
    @Override
    public ProbabilityDistribution distributionFor(DistributionType distType) {
        
        //    check for existing distribution
        if (distribution != null) {
            // Asking for the type already held returns the same object, keeps its entered
            // parameters, and fires no notification.
            if (distribution.getType().equals(distType)) {
                return distribution;
            } 
            // A type change discards the old distribution. Its listeners are refreshed before the
            // reference is dropped, and a fresh one is then created and announced.
            distribution.refreshListeners();
            distribution = null;
        }
        
        // create new distribution of specified type
        distribution = ProbabilityDistribution.create(distType, getContext(), false); 
        // Notification also touches the context, so the variable is marked modified whenever a new
        // distribution is created.
        notifyDistribution(distribution);
        return distribution;
    }
    
    
    /**
     * copy a ProbabilityDistribution for use in a new PdfSampling object
     * 
     * @param other ProbabilityDistribution for the specified AnalysisVariable
     * @return ProbabilityDistribution
     */
    private ProbabilityDistribution copyDistribution(ProbabilityDistribution other) {
        return ProbabilityDistribution.copy(other, getContext());
    }
    
    @Override
    public void dispose() {
        // Releases the distribution the same way a type change does.
        super.dispose();
        if (distribution != null) {
            distribution.refreshListeners();
            distribution = null;
        }
    }
    
    /**
     * validate data for this variable
     *
     * @return int  number of errors
     */
    @Override
    public int validate() {
        int errors = 0;
        
        // A missing distribution counts as one error. Otherwise the count is whatever the
        // distribution's own validation reports.
        if (getDistribution() == null) {
            AnalysisVariable variable = getContext();
            Object[] o = {
                variable.getMethod().getDisplayName(true),
                variable.getTargetName()
            };
            ErrorProcessor.notifyError(16250, o, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        else {
            errors += getDistribution().validate();
        }
        return errors;
    }
    
        /**
     * set the distribution count based on precision value
     *
     * @param precision int value representing the user-specified precision
     */
    @Override
    public void setCount(int precision) {
        ProbabilityDistribution pdf = getDistribution();
        // Without a distribution the precision is not kept anywhere.
        if (pdf != null) {
            pdf.setPrecision(precision);
        }
    }

    /**
     * sample a value from this generator for the specified run
     * 
     * @param n The value number to be generated
     * @param run ComputeRun
     *
     * @return String representing the sampled value
     */
    @Override
    public String sampleValue(int n, AbstractComputeRun run) {
        RandomValueGenerator generator = getInputData();
        double probability = 0.0;
        int errors = 0;
        int iterations = 0;
        AnalysisVariable context = getContext();
        double min = context.getMinimumValue().value();
        double max = context.getMaximumValue().value();
        ProbabilityDistribution distribution = getDistribution();

        // Redraws until the value lies within the variable's minimum and maximum, at most 100
        // times. The negated test also rejects NaN. Example: with min 0 and max 10, a draw of 12
        // is rejected and drawn again.
        do {
            probability = generator.sampleValue(n, distribution);
            errors = 0;
            // The special value -3.4028234663852886E38 always fails, even when the limits would
            // include it.
            if (!(probability >= min && probability <= max) || 
                    probability == -3.4028234663852886E38)
            {
                errors++;
            }
            iterations++;
        } while (errors > 0 && iterations < 100);

        // After 100 failed draws the last one is still returned. The warning reports the limits,
        // the parameter and the target.
        if (errors > 0) {
            UncertaintyParameter parameter = (UncertaintyParameter)context.getMethod();
            Object[] o = {
                context.getMinimumValue().getFormattedValue(1),
                context.getMaximumValue().getFormattedValue(1),
                parameter.getCategory().getInternalName(),
                parameter.getDisplayName(false),
                context.getTargetName()
            };
            ErrorProcessor.notifyError(16251, o, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

            // The note with the out-of-range value and the value number is skipped for the special
            // value.
            if (probability != -3.4028234663852886E38) {
                Object[] o2 = {
                    parameter.getDisplayName(true),
                    new HecDouble(probability),
                    Integer.toString(n)
                };
                ErrorProcessor.notifyError(16252, o2, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }
        }

        return String.valueOf(probability);
    }

    /**
     * Parse the key/value pairs.
     * 
     * @param records List of ParameterLines
     */
    @Override
    public void parseRecords(List<ParameterLine> records) {
        List<ParameterLine> distRecords = new ArrayList<>();
        boolean inDist = false;
        DistributionType distType = DistributionType.UNDEFINED;
        
        for (ParameterLine nextLine: records) {
            // skip already parsed records
            if (nextLine.done) {
                // Lines already marked done by an earlier parser are skipped. Lines consumed here
                // are marked done so later parsers skip them.
                continue;
            }
            
            // check keys for properties of this sampling method
            if (nextLine.key.equalsIgnoreCase("EndSamplingMethod")) {
                nextLine.done = true;
                // Parsing stops at the end of this sampling method block, and the lines after it
                // are left for other readers.
                break;
            }
            else if (nextLine.key.equalsIgnoreCase("ProbabilityDistribution")) {
                nextLine.done = true;
                distType = DistributionType.fromString(nextLine.value);
                // A second ProbabilityDistribution key replaces the type and discards the records
                // gathered for the first.
                distRecords.clear();
                inDist = true;
            } 
            else if (nextLine.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                // The end marker is kept with the distribution records but is not marked done.
                distRecords.add(nextLine);
                inDist = false;
            } 
            else if (inDist) {
                // Lines outside a distribution block with keys not named here are left untouched.
                distRecords.add(nextLine);
            }
        }
        
        // create the distribution and add to object if any records were kept
        if (distType != DistributionType.UNDEFINED) {
            ProbabilityDistribution probDist = null;
            // Only a type other than UNDEFINED creates a distribution. An existing one of the same
            // type is reused, and its properties are overwritten from the records.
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
        
        // distribution
        ProbabilityDistribution dist = getDistribution();
        if (dist != null) {
            dist.writeSummary(out);
        }
        
        out.println("     End Sampling Method:");
    }
    
    /**
     * Get the observers.
     *
     * @return List of DistributionListeners 
     */
    private List<DistributionListener> snapshotObservers() {
        List<DistributionListener> listeners = new ArrayList<>();
        // Observers are copied under the lock and notified after it is released. Changes to the
        // observer list during notification do not affect the current pass.
        synchronized (observers) {
            for (SamplingMethodObserver observer: observers) {
                if (observer instanceof DistributionListener) {
                    listeners.add((DistributionListener) observer);
                }
            }
        }
        return listeners; 
    }
       
    /**
     * Notify the observers that the distribution has changed.
     *
     * @param dist ProbalityDistribution
     */
    private void notifyDistribution(ProbabilityDistribution dist) {
        // mark the object as modified
        getContext().touch();

        // look for observers to notify
        List<DistributionListener> listeners = snapshotObservers();
        for (DistributionListener listener: listeners) {
            listener.onDistributionChanged(dist);
        }
    }
}
