/*
 * Passes deficit-constant model change callbacks on to the editor panel: each of the four
 * callbacks ignores its value argument and asks the panel to re-read one row from the model.
 */
package hms.gui.loss.components;

import hms.ParameterValue;
import app.model.basin.loss.DeficitConstantMethod;
import app.model.basin.loss.DeficitConstantListener;

/**
 * Refreshes the panel rows when the model's parameters change.
 */
class BasinLossListener extends DeficitConstantListener {
   final BasinLossPanel panel;

   BasinLossListener(BasinLossPanel panel, DeficitConstantMethod model) {
      this.panel = panel;
      // The panel field is assigned before super(model), so it is already set while the superclass
      // constructor runs.
      super(model);
   }

   @Override
   public void onInitialDeficitChanged(ParameterValue value) {
      panel.refreshInit();
   }

   @Override
   public void onMaximumDeficitChanged(ParameterValue value) {
      panel.refreshMax();
   }

   @Override
   public void onConstantRateChanged(ParameterValue value) {
      panel.refreshConst();
   }

   @Override
   public void onPercentImperviousChanged(ParameterValue value) {
      panel.refreshImperv();
   }
}
