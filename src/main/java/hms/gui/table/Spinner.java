/*
 * Thin JSpinner subclass whose constructors defer to JSpinner's matching constructors.
 */
package hms.gui.table;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

/**
 * Spinner component.
 */
public class Spinner extends JSpinner
{
  public Spinner()
  {
  }

  public Spinner(SpinnerModel m)
  {
    super(m);
  }
}
