package hms.gui.widgets;

import java.util.Objects;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The spinner of an editor form that holds a whole number. It remembers the number it was loaded
 * with, so the form can tell whether the user changed it.
 */
public class SpinnerField extends JSpinner {

   /** The number the spinner was loaded with. */
   private Object originalValue;

   /**
    * Create a spinner for the numbers from 1 up.
    */
   public SpinnerField() {
      this(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
   }

   /**
    * Create a spinner.
    *
    * @param model the numbers it steps through
    */
   public SpinnerField(SpinnerNumberModel model) {
      super(model);
      this.originalValue = model.getValue();
   }

   /**
    * Load the spinner with a number, which becomes the number that changes are compared with.
    *
    * @param value the number
    */
   public void setOriginalValue(int value) {
      setValue(value);
      originalValue = getValue();
   }

   /**
    * Load the spinner with a number; the same as {@link #setOriginalValue(int)}.
    *
    * @param value the number
    */
   public void setStoredValue(Integer value) {
      setOriginalValue(value);
   }

   /**
    * Tell whether the user changed the number since the spinner was loaded.
    *
    * @return true where the number differs from the loaded one
    */
   public boolean isModified() {
      return !Objects.equals(getValue(), originalValue);
   }

   /**
    * The number shown.
    *
    * @return the number
    */
   public int getIntValue() {
      return ((Number) getValue()).intValue();
   }

   /**
    * The number shown; the same as {@link #getIntValue()}.
    *
    * @return the number
    */
   public int getCount() {
      return getIntValue();
   }

   /**
    * Set the smallest and largest number.
    *
    * @param minimum the smallest number
    * @param maximum the largest number
    */
   public void setRange(int minimum, int maximum) {
      SpinnerNumberModel model = (SpinnerNumberModel) getModel();
      model.setMinimum(minimum);
      model.setMaximum(maximum);
   }

   /**
    * Set the largest number.
    *
    * @param maximum the largest number
    */
   public void setMaximum(int maximum) {
      ((SpinnerNumberModel) getModel()).setMaximum(maximum);
   }
}
