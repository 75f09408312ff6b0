/*
 * Produces Hamon evapotranspiration for one meteorologic station in two ways: as a time series
 * over a whole run, or as a weight-averaged depth per unit from gridded subbasin cells.
 * HamonMethod sets the coefficient and then calls initialize, which fills the data buffer step by
 * step from the parent's temperature model. For gridded units, computeBasinValues must run first
 * to create each cell's HamonBasinState and load its temperatures. computeEt then updates those
 * states and averages their depths. The accumulator made by createListeners averages BasinRate
 * values by weight into the same data buffer.
 */
package hms.model.met.evapotranspiration;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.basin.SubbasinCell;
import hms.model.met.MetKind;
import hms.model.met.MetStation;
import hms.model.met.Measure;
import hms.model.met.TemperatureSeries;
import hms.model.met.temperature.AirTemperatureMethod;
import hms.model.met.temperature.MetDataSource;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GriddedHamonEt extends BaseEtMethod
{
   /**
    * Multiplier passed to HamonEquation. It holds 0.0 until setCoefficient is called, and
    * HamonMethod.computeForStations sets it before each call to initialize.
    */
   private double coefficient;

   /** Created by HamonMethod for a station. */
   public GriddedHamonEt( int dayBasis, MetStation met, HamonMethod method)
   {
		super(dayBasis, met);
   }

   /** Copy constructor used by HamonMethod. */
   public GriddedHamonEt(GriddedHamonEt method,MetStation stat, HamonMethod methodIn)
   {
	   super(method,stat);
   }
   
   @Override
   public EvapotranspirationKind getType() {
     return EvapotranspirationKind.GRIDDED_HAMON;
   }


@Override
   public Set<Measure> getDependencies()
   {
   	return Collections.emptySet();
   }

   @Override
   public MetKind getKind()
   {
   	return MetKind.HAMON;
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
   	throw new java.lang.UnsupportedOperationException("GriddedHamonEt.compute()");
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
   public void initialize(AbstractComputeRun r)
   {
      MetDataSource mdm = getParent().getTemperatureModel();
      TemperatureSeries data = new TemperatureSeries();
      // The day-length bounds come from the station's basin data and stay the same for every step
      // of the run.
      double minHours = getBasinData().getMinHours().doubleValue();
      double maxHours = getBasinData().getMaxHours().doubleValue();
      double coeff = getCoefficient();
      LocalDateTime end = r.getEndTime();
      TimeStep step = TimeStep.startOf(r);
      // Writes one value per step, stamped at its end, up to and including the step ending at the
      // end time. If the first step ends after the end, no value is written but the buffer is
      // still completed.
      while (!step.getTime().isAfter( end))
      {
         data.setTime(step);
         data.setTemperature(mdm.getTemperature(step));
         double et = HamonEquation.compute(data,coeff,minHours,maxHours);
         getDataBuffer().setValue(step,et);
         step = step.next();
      }
      getDataBuffer().complete();
   }

   @Override
   public int computeEt(TimeStep step)
   {
      int error = 0;
      double totalDepth = 0.0;
      double totalWeight = 0.0;
      // Each cell's state must already exist and be a HamonBasinState. computeBasinValues creates
      // missing states, so it has to run for this step before computeEt.
      List<SubbasinCell> data = this.getBasinElements();
      for (SubbasinCell el : data)
      {
         HamonBasinState bd = (HamonBasinState) el.getState();
         bd.update(step);
         double w = el.getWeight();
         double d = bd.getEtDepth();
         // Weighted average, for example: weights 0.25 and 0.75 with depths 2 and 4 give (0.5 +
         // 3.0) / 1.0 = 3.5.
         totalDepth += w * d;
         totalWeight += w;
      }
      // With no cells the total stays 0.0 and 0.0 is stored; the guard keeps a zero weight sum out
      // of the divisor.
      if (totalWeight > 0.0)
      {
         totalDepth /= totalWeight;
      }

      setEtForUnit(step, totalDepth);

      return error;
   }

   /**
    * No per-unit work is needed here, because computeEt already stores the unit's value.
    */
   @Override
   public void finalizeUnit(TimeStep t)
   {

   }

   @Override
   public void readCommands(List<ParameterLine> commands)
   {
      return;
   }

   /**
    * Sets the grid temperatures and the coefficient on each subbasin's state. Reports an error and
    * returns -1 if any subbasin has missing values.
    */
   public int computeBasinValues(HamonGridRequest request)
   {
	      int error = 0;
	      TimeStep step = request.getStep();
	      AirTemperatureMethod airTemp = request.getAirTemperatureMethod();
	      // The cell array and the element array are built in the same order, so index i of both
	      // temperature buffers belongs to lab[i].
	      SubbasinCell[] lab = this.getBasinElements().toArray(new SubbasinCell[0]);
	      SpatialElement[] dataPoints = Arrays.stream(lab).map(d -> d.getElement()).toArray(SpatialElement[]::new);
	      double[] maxBuffer = airTemp.getMaxTemperatures(dataPoints,step);
	      double[] minBuffer = airTemp.getMinTemperatures(dataPoints,step);
	      int msisngCnt = 0;
	      for (int i = 0; i < lab.length; i++)
	      {
	         SubbasinCell interDetails = lab[i];
	         HamonBasinState state = (HamonBasinState) interDetails.getState();
	         // A cell without a state gets one created from this method before its first use.
	         if (state == null)
	         {
	            interDetails.createState(this);
	            state = (HamonBasinState) interDetails.getState();
	         }

	         state.setCoefficient(request.getCoefficient());
	         // The flag is reset for each cell, so a cell missing both its maximum and its minimum
	         // is counted once in msisngCnt.
	         boolean notifyMsgNull = false;
	         double value = maxBuffer[i];
	         // -3.4028234663852886E38 marks a missing value
	         if (value != -3.4028234663852886E38 && !Double.isInfinite(value) && !Double.isNaN(value))
	         {
	            // A missing value leaves the state's previous maximum in place; only the count
	            // records it.
	            state.setMaxTemperature(value);
	         }
	         else
	         {
	            if (!notifyMsgNull)
	            {
	               msisngCnt++;
	               notifyMsgNull = true;
	            }
	         }
	         value = minBuffer[i];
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

	         // A NullPointerException from setBasinData is logged as a warning, and the loop goes
	         // on with the next cell.
	         try
	         {
	        	 state.setBasinData(this.getBasinData());
	         }
	         catch (NullPointerException ne)
	         {
	            Logger.getAnonymousLogger().log(Level.WARNING, ne, () -> ne.getMessage());
	         }
	      }
	      // The loop finishes every cell before reporting, so the message carries the full count,
	      // for example 3 of 40 cells, together with the station name and the step label.
	      if (msisngCnt > 0)
	      {
	         Object[] eParams = new Object[] { Integer.toString(msisngCnt), Integer.toString(this.getBasinElements().size()), getName3(), step.getLabel() };
	         ErrorProcessor.notifyError(24150, eParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	         error = -1;
	      }
	      return error;
	   }


   @Override
   public void createListeners()
   {
      // The accumulator resets its sums at start. For each BasinRate removed it adds the weight
      // and the weight times the rate, and at the end of the unit it writes their ratio to this
      // method's data buffer.
      listeners3 = new GriddedHamonAccumulator(this);

   }
}
