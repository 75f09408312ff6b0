/*
 * Holds the Hamon coefficient for a meteorologic model and drives the per-station GriddedHamonEt
 * components. createBasinEt and copyForBasin make those components. computeForStations hands each
 * component the coefficient and has it fill its run series, and computeBasins passes one
 * HamonGridRequest per step to every subbasin's component. computeValue evaluates the equation
 * directly for a single spatial element. The coefficient is read from and written to parameter
 * lines and checked by validate, and each real change through setCoefficientValue is pushed to the
 * visible HamonListener objects.
 */
package hms.model.met.evapotranspiration;

import hec.heclib.grid.GridData;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.SpatialElement;
import hms.model.Parameter;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinElement;
import hms.model.basin.Subbasin;
import hms.model.data.DataChangeSet;
import hms.model.data.DataStore;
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
 * Maintains the model data for the gridded Hamon evapotranspiration method.
 */
public class HamonMethod extends TemperatureBasedEtMethod
{

   private static final Logger LOGGER = Logger.getLogger(HamonMethod.class.getName());
   /**
    * Template for every coefficient: allowed range 0.01 to 1.0, precision 4, units MM or IN.
    */
   private static final UncertaintyParameter DEFAULT_COEFFICIENT = new UncertaintyParameter(HamonParameter.COEFFICIENT, new ParameterValue(0.01, 1.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));
   /**
    * Filled once, in the static block, with the default coefficient.
    */
   private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();

   private final UncertaintyParameter coefficient;
   private HecTime lastTime = null;
   private GridData gridData = null;
   static
   {
      PARAMETERS.add(DEFAULT_COEFFICIENT);
   }

   /**
    * @param p the MeteorologicModel which holds this object.
    */

   public HamonMethod(MeteorologicModel p)
   {
      super(p);
      // Starts from the template, then sets 0.1651 and a precision taken from the day basis.
      coefficient = new UncertaintyParameter(DEFAULT_COEFFICIENT, 2);
      coefficient.getValue().setValue(new HecDouble(0.1651, 4));
      coefficient.setPrecision(this.getDayBasis());
   }

   public HamonMethod(HamonMethod other, MeteorologicModel p)
   {
      super(other, p);
      // Built from the other method's coefficient record, so the copy starts with the same value.
      coefficient = new UncertaintyParameter(other.getCoefficientRecord());
   }

   @Override
   public EvapotranspirationKind getMethodType()
   {
      return EvapotranspirationKind.HAMON;
   }

   @Override
   public boolean isPeriodic()
   {
      return false;
   }


   
   public ParameterValue getCoefficientParams()
   {
	   return this.getCoefficientRecord().getValue();
   }
   
   private UncertaintyParameter getCoefficientRecord()
   {
      return coefficient;
   }

   public synchronized int setCoefficientName(String name)
   {
	  // The text is parsed at the data store's precision and converted into the stored
	  // coefficient's units before it is compared and set.
	  HecDouble param = buildCoefficient(name,DataStore.getInstance().getPrecision());
	  return this.setCoefficientValue(param);
   }

   public synchronized int setCoefficientValue(HecDouble dVal)
   {
	   UncertaintyParameter u = this.getCoefficientRecord();
	   // An unchanged value returns 0 without touching listeners; only a real change calls
	   // setParameterValue and notifies.
	   if(u.getValue().getHecDouble().equals(dVal))
	   {
		   return 0;
	   }
      
	   int rc =  setParameterValue(u,dVal);
	   updateListeners();
	   return rc;
   }

   private HecDouble buildCoefficient(String value,int precision)
   {
	      // A fresh value with the template's range and units, so parsing here never alters the
	      // stored coefficient.
	      ParameterValue cp = new ParameterValue(0.01, 1.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN");
	      cp.setPrecision(this.getDayBasis());
	      cp.parse(value, precision);
	      // The parsed value is returned in the units the stored coefficient currently uses.
	      return cp.convertTo(this.getCoefficientParams().getUnits());
   }

   
   @Override
   public synchronized void setPrecision(int p)
   {
	   super.setPrecision(p);
      // Keeps the coefficient's precision in step with the base method's.
      coefficient.setPrecision(p);

   }


   @Override
   public int validate(List<MetStation> parents)
   {
      int errCnt = super.validate(parents);
      for (MetStation mr : parents)
      {
         // An incomplete station location is only a warning and does not add to the error count.
         if (mr.getLocation().isComplete() == false)
         {
            this.postMessage(24110, new Object[] { mr }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
         }
      }
      ParameterValue ph = this.getCoefficientParams();
      // An undefined coefficient and an out-of-range coefficient are exclusive cases, so the
      // coefficient adds at most one error.
      if (ph.isDefined() == false)
      {
         errCnt++;
         this.postMessage(24100, new Object[] {}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }
      else if ((ph.validateRange()) != 0)
      {
         errCnt++;
         this.postMessage(24101, new Object[] {}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }
      return errCnt;
   }

   @Override
   public boolean isGridBased()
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
	         // When the run's start time is later than the first data time of all the records, the
	         // method returns before any station is set up.
	         ZonedDateTime startTime = run.getSimStart();
	         if (startTime != null)
	         {
	        	 ZonedDateTime startTemperature = getFirstDataTime(metRecordList);
	            if (startTime.isAfter(startTemperature))
	            // Check for temperature before start time if we have a start time
	            {
	               return;
	            }
	         }
	         double coefficient;
	         // An undefined coefficient falls back to 0.1651, the same value the constructor sets.
	         if (this.getCoefficientParams().isDefined())
	         {
	            coefficient = this.getCoefficientParams().getComputeValue().value();
	         }
	         else
	         {
	            coefficient = 0.1651;
	         }
	         // A single-element list reused for each station, so getFirstDataTime looks at that
	         // station's records alone.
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
	                  // Only this station is skipped; the others are still set up.
	                  continue;
	               }
	            }
	            BaseEtMethod base = station.getEtMethod();
	            // The cast holds because createBasinEt and copyForBasin give each station a
	            // GriddedHamonEt.
	            GriddedHamonEt stationMethod = (GriddedHamonEt) base;
	            // The coefficient must be set before initialize, which reads it for every step.
	            stationMethod.setCoefficient(coefficient);
	            base.initialize(run);
	         }

	      }
	      // Gives other threads a turn once the stations are filled.
	      Thread.yield();
	   }

   @Override
   protected double computeValue(SpatialElement e, TimeStep d)
   {
	   MeteorologicModel parent = getModel();
      TemperatureSeries data = new TemperatureSeries();
      data.setTime(d);
      // The element's minimum temperature is the temperature given to the equation.
      data.setTemperature(parent.temperatureMinAt(e, d));
      double minHours, maxHours;
      // Local day-length bounds take precedence; otherwise they come from the basin model named by
      // the element's owner.
      if (e.hasLocalValues())
      {
         minHours = e.getMinHours();
         maxHours = e.getMaxHours();
      }
      else
      {
         MetRecord m = parent.findBasinModel(e.getOwner().getName());
         // With no matching basin model, message 24109 names the owner and the computation stops
         // with a ModelException.
         if (m == null)
         {
        	 Object[] args = new Object[1];
	         args[0]= e.getOwner().toString();
        	 this.postMessage(24109, args,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
        	 throw new ModelException();
         }
         BasinElement be = m.getBasinElement();
         minHours = be.getMinHours().doubleValue();
         maxHours = be.getMaxHours().doubleValue();
      }
      double coeff;
      if(this.getCoefficientParams().isDefined())
      {
    	  coeff = this.getCoefficientParams().getComputeValue().value();
      }
      else
      {
    	  coeff = 0.1651;
      }
      
      return HamonEquation.compute(data, coeff, minHours,maxHours);
   }

   @Override
   public int computeBasins(List<Subbasin> basins, TimeStep step)
   {
      // No subbasins means there is nothing to compute, and the call reports success.
      if (basins.isEmpty())
      {
         return 0;
      }
      GriddedHamonEt stationMethod;
      // One request, holding the step, the coefficient and the air temperature method, is shared
      // by every basin's component.
      HamonGridRequest request = new HamonGridRequest();
      request.setStep(step);
      request.setCoefficient(this.getCoefficientParams().getComputeValue().value());
      request.setAirTemperatureMethod(this.getModel().getAirTemperatureMethod());

      for (Subbasin basin : basins)
      {
         stationMethod = (GriddedHamonEt) basin.getMetStation().getEtMethod();
         int rc = stationMethod.computeBasinValues( request);
         // The first failing basin ends the loop, so later basins are not updated for this step
         // and its code is returned.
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
      // Notifications are switched off while the block is read and switched back on at the end.
      setNotifying(false);
      super.readBaseProperties(pl);
      for (ParameterLine ph : pl)
      {
         // Lines already marked done are skipped, and each line handled here is marked done.
         if (ph.done)
         {
            continue;
         }
         if (ph.key.equalsIgnoreCase("HamonCoefficient"))
         {
        	 // Read at precision 2 and converted to the coefficient's units; a value equal to the
        	 // current one causes no update.
        	 HecDouble coeff = this.buildCoefficient(ph.value, 2);
        	 this.setCoefficientValue(coeff);
            ph.done = true;

         }
         else if (ph.key.equalsIgnoreCase("AirTemperatureGridName"))
         {
        	 getModel().getAirTemperatureMethod().setGridName(ph.value);
            ph.done = true;

         }
         
         else if (ph.key.equalsIgnoreCase("End"))
         {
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
      this.coefficient.printTo(pw);
      // Closes this method's block before the base class writes its part.
      pw.println("End:");
      return super.writeParameters(pw);
   }

   @Override
   public BaseEtMethod createBasinEt(MetStation mr)
   {
	   BaseEtMethod method = new GriddedHamonEt(this.getDayBasis(), mr,this);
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
      // The cast requires the given component to be a GriddedHamonEt.
      return new GriddedHamonEt((GriddedHamonEt) et,stat, this);
   }

   @Override
   public void postLoad(DataChangeSet p)
   {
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
	   // Listeners are refreshed before the list of visible ones is read.
	   this.refreshListeners();
	   List list = this.getVisible();
	   // Every listener receives the same new ParameterValue built from the current coefficient.
	   ParameterValue cp = new ParameterValue(this.coefficient.getValue());
	   for(Object mt:list)
	   {
		   try
		   {
		   HamonListener hl = (HamonListener) mt;
		   hl.coefficientChanged(cp);
		   }
		   catch(ClassCastException ce)
		   {
			   // Entries that are not HamonListener objects are logged and skipped, and the
			   // remaining listeners are still notified.
			   LOGGER.log(Level.WARNING, ce, ce::getMessage);
		   }
	   }
   }
}
