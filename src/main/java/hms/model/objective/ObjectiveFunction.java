/*
 * Base class for objective functions that score a simulated series against an observed series,
 * holding the settings every concrete function shares: the run window, the percent of missing
 * values allowed, the data transformation and the modification time. Clients pick an
 * implementation through create, set the start and end times, then call evaluate with two time
 * series. That call stores both series, reads each over the run window into a container, builds a
 * transform from the observed values and passes the transformed arrays to the subclass's array
 * evaluate. readProperties and write load and save the same settings as keyed text lines.
 */
package hms.model.objective;

import hec.heclib.util.HecDouble;
import hec.io.TimeSeriesContainer;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.data.HmsTimeSeries;
import hms.model.optimization.transform.DataTransform;
import hms.model.optimization.transform.DataTransforms;
import hms.model.optimization.transform.TransformType;
import hms.util.DateFields;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.HecTimeConverter;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Objects;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * <p>
 * <b>Objective Function</b>
 * </p>
 * <p>
 * <b>Objective </b>The purpose of the objective function is to wrap some
 * algebra around a task. In this case evaluating the ObjectiveResult
 * </p>
 */
public abstract class ObjectiveFunction
{

  /**
   * Selector cached for this function; reset sets it back to null.
   */
  ObjectiveSelector cache = null;

  /** <p>The message poster</p>*/
  private MessagePoster messages = null;

  /**<p>The start time of this model run</p>*/
  LocalDateTime startTime = null;

  /**<p>The end time of the model run</p>*/
  LocalDateTime endTime = null;

  /**<p>The percentage of missing values allowed</p>*/
  final ParameterValue percentMissing = new ParameterValue(0.0,50.0, 2,
          UnitDimension.NON_DIMENSIONAL,"%", "%");

  /**<p>The time this object was most recently modified</p>*/
  private ZonedDateTime modifiedTime = null;

  {
    // This block runs after the field initializers above it, so percentMissing already exists
    // here; getModifiedTime stamps a new object with the current time.
    percentMissing.setDefault(0.0,0);
    modifiedTime = getModifiedTime();
  }

  /**<p>The simulated time series</p>*/
  HmsTimeSeries simulatedSeries = null;

  /**<p>The observed time series</p>*/
  HmsTimeSeries observedSeries = null;

  int valueCount = 0;
  /**
   * Stays NONE until setTransformation or readProperties picks another value; evaluate may set it
   * back to NONE.
   */
  TransformType transformation = TransformType.NONE;
  private DataTransform transformer;

  ObjectiveFunction()
  {
    super();
  }

  /**<p>Factory method to create a specific instance of the ObjectiveFunction interface type</p>*/
  public static ObjectiveFunction create(ObjectiveType type)
  {
    // The switch expression has no default, so every ObjectiveType constant needs a case here or
    // the class fails to compile; UNSPECIFIED_OBJECTIVE_FUNCTION yields null, which callers must
    // check for.
    return switch (type) {
      case UNSPECIFIED_OBJECTIVE_FUNCTION -> null;
      case MEAN_SQUARED_RESIDUAL -> new MeanSquaredResidual();
      case RMS_ERROR -> new RmsError();
      case SUM_SQUARED_RESIDUALS -> new SumSquaredResiduals();
      case VARIANCE_SQUARED_RESIDUAL -> new VarianceSquaredResidual();
      case MEAN_ABSOLUTE_RESIDUAL -> new MeanAbsoluteResidual();
      case SUM_ABSOLUTE_RESIDUALS -> new SumAbsoluteResiduals();
      case VARIANCE_ABSOLUTE_RESIDUAL -> new VarianceAbsoluteResidual();
      case MAX_SQUARED_RESIDUAL -> new MaxSquaredResidual();
      case MAX_ABSOLUTE_RESIDUAL -> new MaxAbsoluteResidual();
      case INDEX_AGREEMENT -> new IndexAgreement();
      case COEFFICIENT_OF_DETERMINATION -> new CoefficientOfDetermination();
      case NASH_SUTCLIFFE -> new NashSutcliffe();
      case NORMALIZED_NASH_SUTCLIFFE -> new NormalizedNashSutcliffe();
      case RELATIVE_NASH_SUTCLIFFE -> new RelativeNashSutcliffe();
      case RELATIVE_INDEX_AGREEMENT -> new RelativeIndexAgreement();
      case RMS_LOGS -> new RmsLogs();
      case PERCENT_BIAS -> new PercentBias();
      case PERCENT_ERROR_PEAK_FLOW -> new PercentErrorPeakFlow();
      case PEAK_WEIGHTED_RMS_ERROR -> new PeakWeightedRmsObjective();
      case TIME_WEIGHTED_RMS_ERROR -> new TimeWeightedRmsError();
      case PEAK_WEIGHTED_VARIABLE_POWER -> new PeakWeightedVariablePowerObjective();
      case FIRST_LAG_AUTOCORRELATION -> new FirstLagAutocorrelation();
      case RMSE_STANDARD_DEVIATION -> new RmseStandardDeviation();
      case MODIFIED_KLING_GUPTA -> new ModifiedKlingGupta();
      case CORRELATION_COEFFICIENT -> new CorrelationCoefficient();
      case BIAS_RATIO -> new BiasRatio();
      case VARIABILITY_RATIO -> new VariabilityRatio();

      case RESPONSE_OBJECTIVE_FUNCTION -> new ResponseObjectiveFunction();
    };
  }

  /**
   * Clears the cached selector
   */
  public void reset()
  {
    cache = null;
  }

  public void setMessages(MessagePoster messages)
  {
    this.messages = messages;
  }

  public void setStartTime(LocalDateTime startTime)
  {
    // Only a time different from the stored one replaces it.
    if (this.startTime != null && this.startTime.isEqual(startTime)) return;
    this.startTime = startTime;
  }

  public void setEndTime(LocalDateTime endTime)
  {
    if (this.endTime != null && this.endTime.isEqual(endTime)) return;
    this.endTime = endTime;
  }

  /**
   * Looks up the value in the percentMissing parameter
   *
   * @param value
   *          The value being tested
   *
   * @return Returns zero (0) if the value equals the parameter's value, else
   *         the index of the value in the percentMissing parameter.
   */
  private int valueIndex(HecDouble value)
  {
    if (percentMissing.getValue().equals(value)) return 0;

    return percentMissing.indexOf(value);
  }

  public void touch()
  {
    // Marks the function as changed; setTransformation calls this, and write reports the stamp.
    modifiedTime = ZonedDateTime.now();
  }

  public ZonedDateTime getModifiedTime()
  {
    // Stamps the current time on first use, so callers always receive a non-null time.
    if (modifiedTime == null)  modifiedTime = ZonedDateTime.now();
    return modifiedTime;
  }

  private void setModifiedTime(ZonedDateTime time)
  {
    modifiedTime = time;
  }

  public void setTransformation(String text)
  {
    TransformType newValue = TransformType.fromString(text);
    // Text that parses to the current value leaves the modified time unchanged.
    if (Objects.equals(this.transformation, newValue)) return;
    this.transformation = newValue;
    touch();
  }

  private void setSimulatedSeries(HmsTimeSeries series1)
  {
    if (simulatedSeries != null) simulatedSeries.clear();
    simulatedSeries = series1;
  }

  public void setObservedSeries(HmsTimeSeries series1)
  {
    if (observedSeries != null) observedSeries.clear();
    observedSeries = series1;
  }

  void setValueCount(long count)
  {
    // The cast keeps only the low 32 bits, so counts above Integer.MAX_VALUE do not survive.
    valueCount = (int) count;
  }

  /**<p>The method used by clients to measure the error between two series of numbers</p>*/
  public ObjectiveResult evaluate(HmsTimeSeries series1, HmsTimeSeries series2)
  {
    // Both series are stored first because loadSeries reads them back through getSimulatedSeries
    // and getObservedSeries.
    setSimulatedSeries(series1);
    setObservedSeries(series2);

    TimeSeriesContainer tsc1 = new TimeSeriesContainer();
    TimeSeriesContainer tsc2 = new TimeSeriesContainer();

    // Fills both containers from the run window, so setStartTime and setEndTime must have been
    // called before evaluate.
    loadSeries(tsc1, tsc2);
    if (tsc1.numberValues < 1)
    {
      // A NullPointerException from posting is swallowed, so a function without a message poster
      // still reaches the ObjectiveException below.
      try{messages.postMessage(14904, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);} catch (NullPointerException ex){}
      throw new ObjectiveException("Could not load simulated data for objective function evaluation");
    }

    if (tsc2.numberValues < 1)
    {
      try{messages.postMessage(14905, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);} catch (NullPointerException ex){}
      throw new ObjectiveException("Could not load observed data for objective function evaluation");
    }

    // a transformation cannot handle undefined observed values: warn and fall back to no transformation
    if (getTransformation() != TransformType.NONE && hasUndefined(tsc2))
    {
      try{messages.postMessage(14906, new Object[]{getTransformation()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);} catch (NullPointerException ex){}
      // This overwrites the field, so later evaluations also run untransformed until a
      // transformation is set again.
      this.transformation = TransformType.NONE;
    }
    // The transform is derived from the observed values and kept for getTransformer; the same
    // instance then transforms both arrays.
    this.transformer = DataTransforms.create(getTransformation(),tsc2.values);

    // The subclass evaluate walks the length of simul and indexes obser, so the observed array
    // must be at least as long.
    return evaluate(this.transformer.transform(tsc1.values), this.transformer.transform(tsc2.values));
  }

  /**<p>Evaluates the objective function on the simulated and observed values</p>*/
  public abstract ObjectiveResult evaluate(double[] simul, double[] obser);

  public abstract ObjectiveType getType();

  public TransformType getTransformation()
  {
    // Treats a null field as NONE.
    return Objects.requireNonNullElse(this.transformation, TransformType.NONE);
  }

  public DataTransform getTransformer()
  {
    // Before any evaluate this returns a new NONE transform instead of null, without storing it.
    return Objects.requireNonNullElseGet(transformer, () -> DataTransforms.create(TransformType.NONE));
  }

  public abstract boolean acceptsErrorType(hms.model.optimization.ObjectiveType type);

  public abstract boolean acceptsGoalType(GoalType goalType);

  public LocalDateTime getStartTime()
  {
    return startTime;
  }

  public LocalDateTime getEndTime()
  {
    return endTime;
  }

  public ParameterValue getPercentMissing()
  {
    return percentMissing;
  }

  public int getValueCount()
  {
    return valueCount;
  }

  public void readProperties(List<ParameterLine> lines)
  {
    // Date and time arrive on separate lines, so their parts are gathered here and combined once
    // after the loop.
    DateFields dateFields = DateFields.create();
    for (ParameterLine line : lines)
    {
      // Lines already consumed are skipped; each line handled here is marked done so later readers
      // skip it too.
      if (line.done) continue;

      if (line.key.equalsIgnoreCase("DataTransformation"))
      {
        this.transformation = TransformType.fromText(line.value);
        line.done = true;
      }
      else
      if (line.key.equalsIgnoreCase("PercentMissingAllowed"))
      {
        ParameterValue percentMissingAllowed = new ParameterValue();
        percentMissingAllowed.parse(line.value, 2);
        valueIndex(percentMissingAllowed.getValue());
        // Parsed with two decimals, matching the two-decimal format used by write.
        percentMissing.parse(line.value, 2);
        line.done = true;
      }
      else
      if (line.key.equalsIgnoreCase("ObjectiveFunctionModifiedDate"))
      {
        // Empty values leave the line unconsumed and the date unset.
        if (line.value != null && !line.value.isEmpty())
        {
          dateFields.setDate(line.value);
          line.done = true;
        }
      }
      else
      if (line.key.equalsIgnoreCase("ObjectiveFunctionModifiedTime"))
      {
        if (line.value != null && !line.value.isEmpty())
        {
          dateFields.setTime(line.value);
          line.done = true;
        }
      }
      else
      if (line.key.equalsIgnoreCase("EndObjectiveFunction"))
      {
        // Either end marker closes this block; the lines after it stay available to other readers.
        line.done = true;
        break;
      }
      else
      if (line.key.equalsIgnoreCase("End"))
      {
        line.done = true;
        break;
      }
    }

    // The stored time is replaced only when date fields were read; otherwise the stamp made at
    // construction remains.
    if (dateFields.isSet()) setModifiedTime(DateTimes.parseZonedDateTime(dateFields.getDate()));
  }

  public void write(PrintWriter writer)
  {
    writer.println();
    writer.println("Objective Function: " + getType().toString());
    writer.println("     Data Transformation: " + getTransformation().toString());
    writer.println("     Percent Missing Allowed: " + percentMissing.format(2));
    // An invalid time writes no date lines; a valid one is written in UTC.
    if (DateTimes.isValid(modifiedTime))
    {
      ZonedDateTime time = DateTimes.toUtc(modifiedTime);
      writer.println("     Objective Function Modified Date: " + DateTimes.formatDate(time));
      writer.println("     Objective Function Modified Time: " + DateTimes.formatTime(time));
    }
    // This marker ends the block when readProperties reads it back.
    writer.println("End Objective Function:");
  }

  private int loadSeries(TimeSeriesContainer left, TimeSeriesContainer right)
  {
    // Each held series is wrapped in a new HmsTimeSeries whose window is set to the run's start
    // and end times before it is read into the container.
    HmsTimeSeries copyLeft = new HmsTimeSeries(getSimulatedSeries(), false);
    copyLeft.setStartTime(HecTimeConverter.localToHecTime(getStartTime()));
    copyLeft.setEndTime(HecTimeConverter.localToHecTime(getEndTime()));
    copyLeft.read(left, false);

    HmsTimeSeries copyRight = new HmsTimeSeries(getObservedSeries(), false);
    copyRight.setStartTime(HecTimeConverter.localToHecTime(getStartTime()));
    copyRight.setEndTime(HecTimeConverter.localToHecTime(getEndTime()));
    copyRight.read(right, false);

    // Returns the smaller of the two value counts.
    return Math.min(left.numberValues, right.numberValues);
  }

  private boolean hasUndefined(TimeSeriesContainer right)
  {
    double[] values = right.getValues();
    for (double value : values)
    {
      // Each value goes through HecDouble's defined check, and the first undefined value ends the
      // scan.
      HecDouble heclibDu = new HecDouble(value);
      if (!heclibDu.isDefined()) return true;
    }
    return false;
  }

  final HmsTimeSeries getObservedSeries()
  {
    return observedSeries;
  }

  final HmsTimeSeries getSimulatedSeries()
  {
    return simulatedSeries;
  }

  /**
   * Gathers the entries whose observed value is not the missing-value marker.
   *
   * @param simul the simulated values
   * @param obser the observed values, at least as many as simulated
   * @return the kept simulated values in row 0 and the observed values in row 1
   */
  static double[][] pairs(double[] simul, double[] obser)
  {
    // Two passes: the first counts kept entries so the rows are sized exactly, and the second
    // copies them in order. Example: simul {1, 2, 3} with obser {4, marker, 6} gives {{1, 3}, {4,
    // 6}}; if every observed value is missing, both rows are empty.
    int count = 0;
    for (int i = 0; i < simul.length; i++)
    {
      if (obser[i] != -3.4028234663852886E38) count++;
    }
    double[][] kept = new double[2][count];
    int k = 0;
    for (int i = 0; i < simul.length; i++)
    {
      if (obser[i] == -3.4028234663852886E38) continue;
      kept[0][k] = simul[i];
      kept[1][k] = obser[i];
      k++;
    }
    return kept;
  }

  public static ObjectiveFunctionBuilder createDefault()
  {
    // Each call returns a new builder.
    return new ObjectiveFunctionBuilder();
  }

}
