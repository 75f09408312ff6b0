/*
 * Produces Hargreaves evapotranspiration for one meteorologic station, either as a run-long time
 * series or as a weight-averaged depth per unit from gridded subbasin cells. HargreavesMethod sets
 * the coefficient before calling initialize. initialize reads temperature and shortwave radiation
 * for each step from the parent's models and fills the data buffer. For gridded units,
 * computeBasinValues must run first to create each cell's HargreavesBasinState and load its
 * temperatures and coefficient. computeEt then updates those states and averages their depths, and
 * the accumulator from createListeners averages BasinRate values into the same buffer.
 */
package hms.model.met.evapotranspiration;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.TimeStep;
import hms.model.basin.SubbasinCell;
import hms.model.SpatialElement;
import hms.model.met.MetKind;
import hms.model.met.MetStation;
import hms.model.met.Measure;
import hms.model.met.TemperatureSeries;
import hms.model.met.radiation.shortwave.ShortwaveRadiationBase;
import hms.model.met.temperature.AirTemperatureMethod;
import hms.model.met.temperature.MetDataSource;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class GriddedHargreavesEt extends BaseEtMethod
{
   /**
    * Holds 0.0 until setCoefficient is called. HargreavesMethod.computeForStations sets it before
    * calling initialize.
    */
   private double coefficient;

   public GriddedHargreavesEt( int dayBasis, MetStation met, HargreavesMethod method)
   {
	   super(dayBasis, met);
   }
   
   public GriddedHargreavesEt(GriddedHargreavesEt method,MetStation stat, HargreavesMethod methodIn)
   {
	   super(method,stat);
   }
   
   

   private double getCoefficient()
   {
   	return coefficient;
   }

   protected void setCoefficient(double value)
   {
   	coefficient = value;
   }

   @Override
   public EvapotranspirationKind getType() {
     return EvapotranspirationKind.GRIDDED_HARGREAVES;
   }

   @Override
   public Set<Measure> getDependencies()
   {
   	return Collections.emptySet();
   }

   @Override
   public MetKind getKind() 
   {
	   return MetKind.HARGREAVES;
   }

   @Override
   public int getItemCount()
   {
   	return 0;
   }

   @Override
   @Deprecated
   public int getRecordCount()
   {
   	throw new java.lang.UnsupportedOperationException("GriddedHargreavesEt.compute()");
   }

   @Override
   public void initialize(AbstractComputeRun r)
   {
      MetDataSource mdm = getParent().getTemperatureModel();
      ShortwaveRadiationBase swm = getParent().getShortwaveRadiation();
      TemperatureSeries data = new TemperatureSeries();
      double coeff = this.getCoefficient();
      LocalDateTime end = r.getEndTime();
      TimeStep step = TimeStep.startOf(r);
      // Writes one value per step, stamped at its end, up to and including the step ending at the
      // end time. The buffer is completed even when no step was written.
      while (!step.getTime().isAfter( end))
      {
         data.setTime(step);
         data.setTemperature(mdm.getTemperature(step));
         // Radiation is read for each step alongside temperature, and both go into the same
         // TemperatureSeries passed to HargreavesEquation.
         data.setRadiation(swm.valueAt(step));
         double et = HargreavesEquation.compute(data, coeff);
         this.getDataBuffer().setValue(step, et);
         step = step.next();
      }
      this.getDataBuffer().complete();
   }

   @Override
   public int computeEt(TimeStep step)
   {
      int error = 0;
      double totalDepth = 0.0;
      double totalWeight = 0.0;
      // Each cell's state must already exist as a HargreavesBasinState. computeBasinValues creates
      // any that are missing, so it must run for the step first.
      List<SubbasinCell> data = this.getBasinElements();
      for (SubbasinCell el : data)
      {
         HargreavesBasinState bd = (HargreavesBasinState) el.getState();

         bd.update(step);
         double w = el.getWeight();
         double d = bd.getEtDepth();
         // Example: weights 2 and 1 with depths 0.3 and 0.6 give (0.6 + 0.6) / 3 = 0.4.
         totalDepth += w * d;
         totalWeight += w;
      }
      // With no cells, 0.0 is stored; the guard keeps a zero weight sum out of the divisor.
      if (totalWeight > 0.0)
      {
         totalDepth /= totalWeight;
      }

      this.setEtForUnit(step, totalDepth);

      return error;
   }

   /**
    * No per-unit work is done here; computeEt has already stored the unit's value.
    */
   @Override
   public void finalizeUnit(TimeStep t)
   {

   }

   /**
    * Nothing is read from commands; the coefficient arrives through setCoefficient.
    */
   @Override
   public void readCommands(List<ParameterLine> commands)
   {

   }

   /**
    * Sets the grid temperatures and the coefficient on each subbasin's state. For steps of a day or
    * longer the same temperature is used for both values. Reports an error and returns -1 if any
    * subbasin has missing values.
    **/
   public int computeBasinValues(HargreavesGridRequest request)
   {
      int error = 0;

      AirTemperatureMethod airTemp = request.getAirTemperatureMethod();

      TimeStep step = request.getStep();
      // Counts cells with at least one missing value; each cell adds at most one.
      int msisngCnt = 0;
      List<SubbasinCell> interDetails = this.getBasinElements();
      for (SubbasinCell interpolationDetails : interDetails)
      {
         HargreavesBasinState state = (HargreavesBasinState) interpolationDetails.getState();
         // A cell without a state gets one created from this method.
         if (state == null)
         {
            interpolationDetails.createState(this);
            state = (HargreavesBasinState) interpolationDetails.getState();
         }
         boolean notifyMsgNull = false;
         SpatialElement ep = interpolationDetails.getElement();
         state.setCoefficient(request.getCoefficient());
         // The state needs the subbasin's location for the extraterrestrial radiation.
         state.setBasinData(this.getBasinData());
         // A missing temperature leaves the state's previous value in place and is only counted.
         double value = airTemp.getTemperature(ep, step);
         // -3.4028234663852886E38 marks a missing value
         if (value != -3.4028234663852886E38 && !Double.isInfinite(value) && !Double.isNaN(value))
         {
            state.setTemperature(value);
         }
         else
         {
            if (!notifyMsgNull)
            {
               msisngCnt++;
               notifyMsgNull = true;
            }
         }
         // For steps below one day (1440 minutes) the minimum is fetched separately. At a day or
         // longer, value still holds the temperature just read. A missing temperature then fails
         // the second check too, but the flag keeps the cell from being counted twice.
         if (step.getIntervalMinutes() < 24 * 60)
         {
            value = airTemp.getMinTemperature(ep, step);
         }
         if (value != -3.4028234663852886E38 && !Double.isInfinite(value) && !Double.isNaN(value))
         {
            state.setMinTemperature(value);
         }
         else
         {
            if (!notifyMsgNull)
            {
               msisngCnt++;
               notifyMsgNull = true;
            }
         }

      }
      // Every cell is processed before the report, so the message gives the full missing count,
      // the total number of cells, the station name and the step label.
      if (msisngCnt > 0)
      {
         Object[] eParams = new Object[] { Integer.toString(msisngCnt), Integer.toString(this.getBasinElements().size()), this.getName3(), step.getLabel() };
         ErrorProcessor.notifyError(24050, eParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         error = -1;
      }
      return error;
   }

   @Override
   public void createListeners()
   {
      // The accumulator resets its sums at start and adds weight and weight times rate for each
      // BasinRate removed. At the end of each unit it writes their ratio to this method's data
      // buffer.
      listeners3 = new GriddedHargreavesAccumulator(this);
   }

}
