package hms.model.met.evapotranspiration;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;

class GriddedHargreavesAccumulator extends EtMethodHooks
{
   private double weightSum;
   private double weightedSum;
   
   final GriddedHargreavesEt owner;
   
   public GriddedHargreavesAccumulator(GriddedHargreavesEt method)
   {
      super();
      owner = method;
   }

   @Override
   protected void addBasinListener(BasinRate rate)
   {
   }

   @Override
   protected void addUnitListener(TimeStep t)
   {
   }

   /**
    * Resets the weighted sums. The weighted average of the BasinRate values is written to the
    * owner's data buffer at the end of each unit.
    */
   @Override
   protected void notifyStart()
   {
      weightSum = 0.0;
      weightedSum = 0.0;
   }

   @Override
   protected void removeBasinListener(BasinRate rate)
   {
      // Adds this rate's weight, and its weighted rate, to the sums for the current unit.
      super.removeBasinListener(rate);
      double w = rate.getWeight();
      weightSum += w;
      weightedSum += w * rate.getRate();
   }

   @Override
   protected void removeUnitListener(TimeStep t)
   {
      // For example, weights 2 and 1 with rates 3 and 6 give (6 + 6) / 3 = 4. With no rate since
      // notifyStart this is 0.0 / 0.0, which is NaN.
      owner.getDataBuffer().setValue(t, weightedSum / weightSum);
   }


}
