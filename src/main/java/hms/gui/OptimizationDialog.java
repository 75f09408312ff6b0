package hms.gui;

import java.awt.Frame;

import hms.model.optimization.OptimizationAnalysis;

/**
 * Shows the progress of the compute of an optimization trial, the same way as a {@link ForecastDialog}: the
 * step it is at, the time it has reached and a progress bar, with a button that stops the
 * compute and then closes the dialog.
 */
public class OptimizationDialog extends ForecastDialog {

   /**
    * Create the dialog over the main window.
    *
    * @param owner the main window
    * @param compute the compute
    * @param parent the window the dialog is placed over
    */
   public OptimizationDialog(Frame owner, OptimizationAnalysis compute, Frame parent) {
      super(owner, compute.getName(), compute.getProgress(), parent);
   }

   /**
    * Create the dialog where there is no main window.
    *
    * @param compute the compute
    */
   public OptimizationDialog(OptimizationAnalysis compute) {
      super(null, compute.getName(), compute.getProgress(), null);
   }
}
