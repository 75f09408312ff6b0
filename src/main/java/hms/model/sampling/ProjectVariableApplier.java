package hms.model.sampling;

import hec.heclib.util.HecDouble;

import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.met.MeteorologicModel;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ComputeSpecParameter;
import hms.model.project.TimeWindow;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base compute run that applies sampled variable values to the model.
 *
 */
abstract class ProjectVariableApplier extends AbstractComputeRun {
    
    private static final Logger logger = Logger.getLogger(ProjectVariableApplier.class.getName());

    /** the method used to generate the run parameters */
    protected final SamplingMethodBase samplingMethod;

    public ProjectVariableApplier(Project project, SamplingMethodBase samplingMethod, boolean reuseOutputs) {
        super(project, samplingMethod, reuseOutputs);
        this.samplingMethod = samplingMethod;
    }

    /**
     * Represents the ordinate count for compute run results
     */
    abstract int getStepCount2();

    /**
     * Apply the calculated value to the model
     * 
     * @param variables List of AnalysisVariables for this run
     * @param timeWindow TimeWindow for this run
     */
    void applyToVariables(List<AnalysisVariable> variables, TimeWindow timeWindow) {
        LocalDateTime startTime = getStartTime();
        LocalDateTime endTime = getEndTime();
        // The same step count selects the sample and records the ordinate, so each variable stores
        // its value at the step it was sampled for.
        int count = getStepCount2();
        for (AnalysisVariable variable : variables) {
            // ZONE variables are not sampled or applied and get no ordinate at this step.
            if (variable.getElementType().equals(VariableType.ZONE)) {
                continue;
            }
            // The text applied to the model is the same text stored as the ordinate.
            String valueText = samplingMethod.sampleValueText(count, variable);
            applyVariable(variable, timeWindow, valueText);
            variable.setOrdinate(count, valueText);
        }
        setTimeOverride(startTime, endTime);
    }

    /**
     * Apply the calculated value to the model, based on the variable type of the specified AnalysisVariable.
     * 
     * @param variable AnalysisVariable object
     * @param timeWindow TimeWindow for this run
     * @param valueText String value to be assigned to the parameter
     */
    void applyVariable(AnalysisVariable variable, TimeWindow timeWindow, String valueText) {
        MeteorologicModel selectedMet = getMet();
        BasinModel basinModel = getBasin();

        // set the parameter based on the variable type
        switch (variable.getElementType()) {
            case COMPUTE_SPEC:
                // Only the SAMPLE_DATE compute spec parameter has an effect. Other compute spec
                // variables change nothing.
                applySampleDate(variable, timeWindow, valueText);
                break;

            case BASIN_ELEMENT:
                basinModel.getElement(variable.getTargetName())
                        .setParameterValue(variable.getMethod(), new HecDouble(valueText));
                break;

            case ET:
                // ET, the radiation models and basin elements receive a HecDouble built from the
                // text, while precipitation receives the raw text.
                selectedMet.getEvapModel().setValue(variable.getMethod(), new HecDouble(valueText));
                break;

            case PRECIP:
                selectedMet.getPrecipModel().setValue(variable.getMethod(), valueText);
                break;

            case LONGWAVE_RADIATION:
                selectedMet.getLongwaveModel().setValue(variable.getMethod(), new HecDouble(valueText));
                break;

            case SHORTWAVE_RADIATION:
                selectedMet.getShortwaveModel().setValue(variable.getMethod(), new HecDouble(valueText));
                break;

            default:
                // Any other variable type stops the run with an exception.
                throw new IllegalArgumentException("Invalid variable type: " + variable.getElementType());
          }
    }
    
    private void applySampleDate(AnalysisVariable variable, TimeWindow timeWindow, String valueText) {
        if (variable.getUnitType().equals(ComputeSpecParameter.SAMPLE_DATE)) {
            LocalDateTime startTime = timeWindow.getStart();
            // The window length in whole minutes is kept. A 2880-minute window stays 2880 minutes
            // long after it moves.
            long durationMinutes = startTime.until(timeWindow.getEnd(), ChronoUnit.MINUTES);
            valueText = valueText.replaceAll("\\s+", "");
            // Whitespace is removed first. A day, month and year such as "15 MAR 2020" becomes 9
            // characters and parses with the year, while "15MAR" has 5 and parses day and month
            // only.
            int fieldsToParse = valueText.length() > 5 ? 3 : 2;
            DateTimeFormatter fmt = null;
            if(fieldsToParse == 3){
                fmt = new DateTimeFormatterBuilder().parseCaseInsensitive()
                                                      .appendPattern("dMMMyyyy")
                                                      .toFormatter();
            }
            else {
                fmt = new DateTimeFormatterBuilder().parseCaseInsensitive()
                                                      .appendPattern("dMMM")
                                                      .toFormatter(); 
            }
            try {
                TemporalAccessor parse = fmt.parse(valueText);
                int day = parse.get(ChronoField.DAY_OF_MONTH);
                int monthOfYear = parse.get(ChronoField.MONTH_OF_YEAR);
                // The time of day comes from the window start, and so does the year when none is
                // given.
                LocalDateTime newDate = startTime;
                if(fieldsToParse == 3) {
                    int year = parse.get(ChronoField.YEAR);
                    newDate = newDate.withYear(year);
                }
                // set the month before the day so the day is valid for the sampled month
                newDate = newDate.withMonth(monthOfYear).withDayOfMonth(day);
                setTimeOverride(newDate, newDate.plusMinutes(durationMinutes));
            } catch (DateTimeException e) {
               // A parse failure, or a day that does not exist in the sampled month such as 29 FEB
               // in a window starting in a common year, is logged and the window stays unchanged.
               logger.log(Level.SEVERE, e, e::getMessage);
            }
        }
    }
}
