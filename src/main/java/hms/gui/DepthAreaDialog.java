package hms.gui;

import java.awt.Frame;

import hms.model.analysis.DepthAreaAnalysis;

/**
 * Shows the progress of the compute of a depth-area analysis, the same way as a {@link ForecastDialog}: the
 * step it is at, the time it has reached and a progress bar, with a button that stops the
 * compute and then closes the dialog.
 */
public class DepthAreaDialog extends ForecastDialog {

   /**
    * Create the dialog over the main window.
    *
    * @param owner the main window
    * @param compute the compute
    * @param parent the window the dialog is placed over
    */
   public DepthAreaDialog(Frame owner, DepthAreaAnalysis compute, Frame parent) {
      super(owner, compute.getName(), compute.getTally(), parent);
   }

   /**
    * Create the dialog where there is no main window.
    *
    * @param compute the compute
    */
   public DepthAreaDialog(DepthAreaAnalysis compute) {
      super(null, compute.getName(), compute.getTally(), null);
   }
}
