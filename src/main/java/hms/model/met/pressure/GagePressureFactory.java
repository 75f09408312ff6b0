/*
 * Supplies air pressure from gages to the meteorologic model. createSource and copySource give
 * each record a GagePressureSource, and computeAll has each of those sources load its gage series
 * for the run. getPressure finds an element's source through its basin record and reads the stored
 * value for the step. When the element carries a valid observed value, that reading may first be
 * adjusted by HypsometricAdjustment using the model's temperature and the element's slope. It is
 * then checked against 1.0 and 125.0. Warnings are kept in reportedMessages, so each distinct text
 * is shown once until reset.
 */
package hms.model.met.pressure;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.SpatialElement;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.data.gage.GageType;
import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.PressureFactory;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GagePressureFactory
    extends PressureModel
    implements PressureFactory
{
  /**
   * Formatted warning texts already sent to the display list. A text is posted only while it is
   * absent here, and reset empties the set.
   */
  private final Set<String> reportedMessages = new HashSet<>();

  GagePressureFactory(MeteorologicModel model)
  {
    super(model);
  }

  GagePressureFactory(PressureModel source, MeteorologicModel model)
  {
    super(source, model);
  }

  @Override
  public PressureMethod getType()
  {
    return PressureMethod.GAGE_PRESSURE;
  }

  @Override
  public boolean isGageBased()
  {
    return true;
  }

  @Override
  public PressureSourceBase createSource(MetRecord record)
  {
    GagePressureSource source = new GagePressureSource(record, this.getNextIndex());
    return source;
  }

  @Override
  public PressureSourceBase copySource(PressureSourceBase source, MetRecord record)
  {
    // The copy keeps the source's gage: its setSourceName names the gage, not the record.
    PressureSourceBase src = new GagePressureSource((GagePressureSource) source, record);
    return src;
  }

  @Override
  public void computeAll(List<? extends MetRecord> recs, String name, Set<Measure> measures)
  {
    // If the simulation starts after the latest time of every record, no record has data to load
    // and the whole call returns. A null start skips this test.
    AbstractComputeRun run = this.getComputeRun();
    ZonedDateTime start = run.getSimStart();
    if (start != null && start.isAfter(this.latestTime(recs)))
      return;
    // One reused list lets latestTime test a single record at a time, so records that end before
    // the simulation start are skipped one by one.
    List<MetRecord> singleList = new ArrayList<>();
    for (MetRecord rec: recs)
    {
      singleList.clear();
      singleList.add(rec);
      if (start != null && start.isAfter(this.latestTime(singleList)))
        continue;
      // Each record's pressure model must be a GagePressureSource here, or the cast throws
      // ClassCastException.
      GagePressureSource pgs = (GagePressureSource) rec.getPressureModel();
      pgs.loadSeries(run);
      // yield gives other threads a turn between gage loads.
      Thread.yield();
    }
  }

  @Override
  public double getPressure(SpatialElement element, TimeStep step)
  {
    // The element is matched to a source through the basin record of the same name. With no such
    // record the result is NaN.
    String name = element.getRef().getName();
    PressureSourceBase source = this.findSource(name);
    double result;
    if (source != null) {
      result = source.getValue(step);
      // The adjustment and the range checks below all depend on this observed value being valid.
      // Otherwise the stored gage value is returned as read.
      double givenBP = element.getObserved();
      if (StringUtil.isValid(givenBP)) {
        double gageBP = source.getSeriesValue();
        if (StringUtil.isValid(gageBP)) {
          // The gage value is adjusted only when the observed value and the gage series value
          // differ by less than 10.0.
          if (Math.abs(gageBP - givenBP) < 10.0) {
            // Example: a gage value of 100.0 and an observed 95.0 differ by 5.0, so temperature
            // and slope feed the adjustment. A gage value of 112.0 against 100.0 is left
            // unadjusted.
            double avgTemp = this.getModel().temperatureAt(element, step);
            double k = element.getSlope();
            // A slope within 0.0001 of zero is accepted only when both values are equal.
            // Otherwise, with missing data defaulting, warning 24875 is sent once and the
            // unadjusted value returns, skipping the range checks. Without defaulting, error 24876
            // ends the run with a ModelException.
            if (Math.abs(k) > 0.0001 || gageBP == givenBP) {
              result = HypsometricAdjustment.combine(result, gageBP, givenBP, avgTemp, k);
            } else {
              Object[] args =
              { name };
              if (this.getModel().isMissingDataToDefault()) {
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 24875, args);
                if (!this.reportedMessages.contains(msg)) {
                  ErrorProcessor.notifyError(24875, args,
                                             ErrorLevel.WARNING,
                                             ErrorDestination.DISPLAYLIST);
                  this.reportedMessages.add(msg);
                }
                return result;
              } else {
                ErrorProcessor.notifyError(24876, args,
                                           ErrorLevel.ERROR,
                                           ErrorDestination.DISPLAYLIST);
                throw new ModelException();
              }
            }
          }
        }
        // Values below 1.0 or above 125.0 are clamped to that bound with a one-time warning when
        // missing data defaults, or end the run with error 22193. The step label is in the
        // message, so each step and element warns separately. Example: 0.4 returns 1.0.
        if (result < 1.0) {
          Object[] args =
          { step.getLabel(), element.getRef().getName() };
          if (this.getModel().isMissingDataToDefault()) {
            String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 22191, args);
            if (!this.reportedMessages.contains(msg)) {
              ErrorProcessor.notifyError(22191, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
              this.reportedMessages.add(msg);
            }
            return 1.0;
          } else {
            ErrorProcessor.notifyError(22193, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException();
          }
        } else if (result > 125.0) {
          Object[] args =
          { step.getLabel(), element.getRef().getName() };
          if (this.getModel().isMissingDataToDefault()) {
            String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 22194, args);
            if (!this.reportedMessages.contains(msg)) {
              ErrorProcessor.notifyError(22194, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
              this.reportedMessages.add(msg);
            }
            return 125.0;
          } else {
            ErrorProcessor.notifyError(22193, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException();
          }
        }
      }
    } else {
      result = Double.NaN;
    }
    return result;
  }

  @Override
  public double[] getPressures(SpatialElement[] elements, TimeStep step)
  {
    double[] values = new double[elements.length];
    Arrays.fill(values, Double.NaN);
    for (int i = 0; i < elements.length; ++i)
      values[i] = this.getPressure(elements[i], step);
    return values;
  }

  private PressureSourceBase findSource(String name)
  {
    // Only elements that have a basin record with a pressure model get a source. For any other
    // element the result is null.
    MetRecord record = this.getModel().findBasinModel(name);
    PressureSourceBase source = null;
    if (record != null)
      source = record.getPressureModel();
    return source;
  }

  @Override
  public void loadRecords(List<ParameterLine> lineList)
  {
    // Temporary is off while parameters are read and back on after. readParameters handles the
    // shared keys, then the loop marks lines done through the first End key so later readers skip
    // them.
    this.setTemporary(false);
    this.readParameters(lineList);
    for (ParameterLine lineRec: lineList)
    {
      if (lineRec.done)
        continue;
      if (lineRec.key.equalsIgnoreCase("End")) {
        lineRec.done = true;
        break;
      }
    }
    this.setTemporary(true);
  }

  @Override
  synchronized public int writeRecords(PrintWriter writer)
  {
    super.writeRecords(writer);
    // The End: line closes the block that loadRecords reads up to.
    writer.println("End:");
    return 0;
  }

  @Override
  public void addNameTo(DataChangeSet changeEvent2)
  {
  }

  @Override
  public GageType getDataType()
  {
    return GageType.AIR_PRESSURE;
  }

  @Override
  public void reset()
  {
    super.reset();
    // Clearing the sent warnings lets later calls report them again.
    this.reportedMessages.clear();
  }
}
