/*
 * Holds the Hargreaves coefficient for a meteorologic model and drives the per-station
 * GriddedHargreavesEt components. createBasinEt and copyForBasin make those components.
 * computeForStations gives each component the coefficient and has it fill its run series, and
 * computeBasins passes one HargreavesGridRequest per step to every subbasin's component.
 * computeValue evaluates the equation for a single element from its minimum temperature and
 * shortwave radiation. The coefficient is read from and written to parameter lines and checked by
 * validate, and each call to a coefficient setter notifies the visible HargreavesListener objects,
 * even when the value is unchanged.
 */
package hms.model.met.evapotranspiration;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.SpatialElement;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.model.data.DataChangeSet;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.TemperatureSeries;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maintains the model data for the gridded Hargreaves evapotranspiration method.
 */

public class HargreavesMethod extends TemperatureBasedEtMethod
{
   private static final Logger LOGGER = Logger.getLogger(HargreavesMethod.class.getName());

   /**
    * Template for every coefficient: allowed range 0.001 to 0.05, precision 4, units 1/DEG C or
    * 1/DEG F.
    */
   private static final UncertaintyParameter DEFAULT_COEFFICIENT = new UncertaintyParameter(HargreavesParameter.COEFFICIENT, new ParameterValue(0.001, 0.05, 4, UnitDimension.OTHER_DIMENSION, "1/DEG C", "1/DEG F"));

   private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();
   private final UncertaintyParameter coefficient;

   static
   {
      PARAMETERS.add(DEFAULT_COEFFICIENT);
   }

   public HargreavesMethod(MeteorologicModel p)
   {
      super(p);
      // Starts from the template, then sets 0.0135 and a precision taken from the day basis.
      coefficient = new UncertaintyParameter(DEFAULT_COEFFICIENT, 2);
      coefficient.getValue().setValue(new HecDouble(0.0135, 4));
      coefficient.setPrecision(this.getDayBasis());
   }

   public HargreavesMethod(HargreavesMethod other, MeteorologicModel p)
   {
      super(other, p);
      // Built from the other method's coefficient record, so the copy starts with the same value.
      coefficient = new UncertaintyParameter(other.getCoefficientRecord());
   }

   @Override
   public EvapotranspirationKind getMethodType()
   {
      return EvapotranspirationKind.HARGREAVES;
   }


   @Override
   public boolean isPeriodic()
   {
      return false;
   }

   
   public ParameterValue getCoefficientParams()
   {
      return getCoefficientRecord().getValue();
   }

   private UncertaintyParameter getCoefficientRecord()
   {
      return coefficient;
   }

   public synchronized int setCoefficientName(String value)
   {
      // The text goes to setParameterText as it is, and listeners are notified whatever the result
      // code.
      int rc = setParameterText(this.getCoefficientRecord(), value);
      updateListeners();
      return rc;
   }

   public synchronized int setCoefficientValue(HecDouble v)
   {
      // There is no check for an unchanged value; every call sets the value and notifies.
      int rc = setParameterValue(this.getCoefficientRecord(), v);
      updateListeners();
       return rc;
    }
   
   /**
    * Sets the precision for the TemperatureBasedEtMethod.
    **/
   @Override
   public synchronized void setPrecision(int p)
   {
      super.setPrecision(p);
      coefficient.setPrecision(p);

   }

   @Override
   public int validate(List<MetStation> parents)
   {
	      int errCnt = super.validate(parents);
	      Object[] args = new Object[0];
	      ParameterValue ph  = this.getCoefficientParams();
	      // Undefined and out of range are exclusive cases, each adding one error. Unlike
	      // HamonMethod, station locations are not checked here.
	      if (ph.isDefined() == false)
	      {
	         errCnt++;
	         this.postMessage(24000, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	      }
	      else if ((ph.validateRange()) != 0)
	      {
	         errCnt++;
	         this.postMessage(24001, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	      }
	      return errCnt;
   }


   @Override
   public boolean isGridBased()
   {
      return true;
   }

   @Override
   public boolean usesTemperature()
   {
	   return true;
   }

	   
	@Override
	public void computeForStations(List<? extends MetRecord> metRecordList, String gridFileName)
	{
		   List<MetStation> stations = getStations(metRecordList);
		   if (stations.isEmpty() == false)
		      {
		         AbstractComputeRun run = this.getComputeRun();
		         ZonedDateTime startTime = run.getSimStart();
		         if (startTime != null)
		         {
		        	 ZonedDateTime startTemperature = getFirstDataTime(metRecordList);
		            // When the run's start time is later than the first data time of all records,
		            // no station is set up.
		            if (startTime.isAfter(startTemperature))
		            // Check for temperature before start time if we have a start time
		            {
		               return;
		            }
		         }
		         double coefficient;
		         // An undefined coefficient falls back to 0.0135, the constructor's default.
		         if (this.getCoefficientParams().isDefined())
		         {
		            coefficient = this.getCoefficientParams().getComputeValue().value();
		         }
		         else
		         {
		            coefficient = 0.0135;
		         }
		         // A single-element list reused for each station, so getFirstDataTime sees only
		         // that station's records.
		         List<MetStation> buffer = new ArrayList<MetStation>();
		         for (MetStation station : stations)
		         {
		            buffer.clear();
		            buffer.add(station);
		            if (startTime != null)
		            {
		            	ZonedDateTime startTemperature = getFirstDataTime(buffer);
		               if (startTime.isAfter(startTemperature))
		               // Check for temperature before start time if we have a start time
		               {
		                  // Only this station is skipped; the loop continues with the rest.
		                  continue;
		               }
		            }
		            BaseEtMethod base = station.getEtMethod();
		            // The cast holds because createBasinEt and copyForBasin give each station a
		            // GriddedHargreavesEt.
		            GriddedHargreavesEt stationMethod = (GriddedHargreavesEt) base;
		            // The coefficient must be in place before initialize reads it for every step.
		            stationMethod.setCoefficient(coefficient);
		            base.initialize(run);
		         }

		      }
		      Thread.yield();

	}
   
   
   @Override
   protected double computeValue(SpatialElement e, TimeStep d)
   {
      MeteorologicModel parent = getModel();
      TemperatureSeries data = new TemperatureSeries();
      data.setTime(d);
      // The element's minimum temperature and shortwave radiation are the equation's inputs; no
      // day-length bounds are involved.
      data.setTemperature(parent.temperatureMinAt(e,d));
      data.setRadiation(parent.shortwaveAt(e,d));
      double coeff;
      if(this.getCoefficientRecord().getValue().isDefined())
      {
        coeff = this.getCoefficientRecord().getValue().getComputeValue().value();
      }
      else
      {
    	  coeff = 0.0135;
      }
      return HargreavesEquation.compute(data, coeff);
   }

   @Override
   public int computeBasins(List<Subbasin> basins, TimeStep step)
   {
      // An empty basin list computes nothing and reports success.
      if (basins.isEmpty())
      {
         return 0;
      }

      GriddedHargreavesEt stationMethod;
      // One request, with the step, the coefficient and the air temperature method, is shared by
      // all basins' components.
      HargreavesGridRequest request = new HargreavesGridRequest();
      request.setStep(step);
      request.setCoefficient(this.getCoefficientParams().getComputeValue().value());
      request.setAirTemperatureMethod(this.getModel().getAirTemperatureMethod());
      for (Subbasin basin : basins)
      {
         stationMethod = (GriddedHargreavesEt) basin.getMetStation().getEtMethod();
         int rc = stationMethod.computeBasinValues(request);
         // The first nonzero code stops the loop, so later basins are not updated for this step.
         if (rc != 0)
         {
            return rc;
         }
      }
      return 0;

   }


   @Override
   public void readProperties(List<ParameterLine> pl)
   {
      // Notifications are off while the block is read and are turned back on at the end.
      setNotifying(false);
      super.readBaseProperties(pl);
      for (ParameterLine ph : pl)
      {
         // Lines already marked done are skipped, and each line handled here is marked done.
         if (ph.done)
         {
            continue;
         }
         if (ph.key.equalsIgnoreCase("HargreavesCoefficient"))
         {
        	 // Parsed into a new ParameterValue at precision 2, and its HecDouble is passed on
        	 // with no unit conversion.
        	 ParameterValue params = new ParameterValue();
        	 params.parse(ph.value, 2);
             this.setCoefficientValue(params.getHecDouble());
            ph.done = true;

         }
         else if (ph.key.equalsIgnoreCase("AirTemperatureGridName"))
         {
        	 getModel().getAirTemperatureMethod().setGridName(ph.value);
            ph.done = true;

         }
         else if (ph.key.equalsIgnoreCase("End"))
         {
            // The End line closes this block, and any later lines are left unmarked.
            ph.done = true;
            break;
         }
      }
      setNotifying(true);
   }

   @Override
   public int writeParameters(PrintWriter pw)
   {
      pw.println();
      pw.println("Evapotranspiration Method Parameters: " + this.getMethodType().toString());
      this.writeHeader(pw);
      this.getCoefficientRecord().printTo(pw);
      // Closes this method's block before the base class writes its own part.
      pw.println("End:");
      return super.writeParameters(pw);
   }

   @Override
   public BaseEtMethod createBasinEt(MetStation mr)
   {
	   BaseEtMethod method = new GriddedHargreavesEt(this.getDayBasis(),mr, this);
	   // Stations get their component when they are added, also outside a run (a model read or
	   // edited); there is no run to fill then, and computeForStations fills it for each run.
	   if (this.getInitialRun() != null) {
	      method.initialize(this.getInitialRun());
	   }
	   return method;
   }

   @Override
   public BaseEtMethod copyForBasin(BaseEtMethod et,MetStation stat)
   {
      // The cast requires the given component to be a GriddedHargreavesEt.
      return new GriddedHargreavesEt((GriddedHargreavesEt) et,stat, this);
   }

   @Override
   public void postLoad(DataChangeSet p)
   {
       return;
   }

  

   @Override
   public void load(DataChangeSet p)
   {
	   // Base data is loaded first, then postLoad runs, which does nothing here.
	   super.load(p);
       this.postLoad(p);
   }
   
   private void updateListeners()
   {
	   this.refreshListeners();
	   List list = this.getVisible();
	   // Every visible listener receives the same new ParameterValue built from the current
	   // coefficient.
	   ParameterValue cp = new ParameterValue(coefficient.getValue());
	   for(Object mt:list)
	   {
		   try
		   {
		   HargreavesListener hl = (HargreavesListener) mt;
		   hl.coefficientChanged(cp);
		   }
		   catch(ClassCastException ce)
		   {
			   // Entries that are not HargreavesListener objects are logged and skipped, so the
			   // rest are still notified.
			   LOGGER.log(Level.WARNING, ce, ce::getMessage);
		   }
	   }
   }
}
