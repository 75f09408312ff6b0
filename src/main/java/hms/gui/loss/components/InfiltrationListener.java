package hms.gui.loss.components;

import hms.ParameterValue;
import app.model.basin.loss.CapillarityMethod;
import app.model.basin.loss.GreenAmptMethod;
import app.model.basin.loss.InfiltrationAdapter;
import app.model.basin.loss.InitialVariable;

/**
 * Refreshes the panel rows when the model's parameters change. The method reports each
 * parameter through the adapter callback it maps that parameter to (initial content to
 * onBeforeCompute, saturated content to onAfterCompute, deficit to onTimeStep, conductivity to
 * onStart, suction to onFinish, sorptivity to onReset).
 */
class InfiltrationListener extends InfiltrationAdapter {
   /**
    * Each callback ignores the passed value and rereads the model through the panel's matching
    * refresh method.
    */
   final InfiltrationPanel panel;

   InfiltrationListener(InfiltrationPanel panel, GreenAmptMethod model) {
      // Assigned before super(model) so the field is set even if the superclass constructor
      // delivers a callback.
      this.panel = panel;
      super(model);
   }

   /**
    * Changes to the initial variable or capillarity method reset the combos, which refresh leaves
    * alone.
    */
   @Override
   public void onInitialVariableChanged(InitialVariable variable) {
      panel.refreshInitMethod();
   }

   @Override
   public void onBeforeCompute(ParameterValue value) {
      panel.refreshInitContent();
   }

   @Override
   public void onAfterCompute(ParameterValue value) {
      panel.refreshSat();
   }

   @Override
   public void onTimeStep(ParameterValue value) {
      panel.refreshDeficit();
   }

   @Override
   public void onCapillarityMethodChanged(CapillarityMethod method) {
      panel.refreshCap();
   }

   @Override
   public void onFinish(ParameterValue value) {
      panel.refreshWetting();
   }

   @Override
   public void onReset(ParameterValue value) {
      panel.refreshSorptivity();
   }

   @Override
   public void onStart(ParameterValue value) {
      panel.refreshCond();
   }

   @Override
   public void onPercentImperviousChanged(ParameterValue value) {
      panel.refreshImperv();
   }
}
