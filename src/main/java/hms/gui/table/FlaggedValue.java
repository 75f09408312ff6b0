package hms.gui.table;

/**
 * A number in a table cell that may be unset; an unset number shows as a blank cell.
 */
public class FlaggedValue {

   /** The number. */
   private final double value;

   /** Whether the number is set. */
   private final boolean set;

   /**
    * Create a set number.
    *
    * @param value the number
    */
   public FlaggedValue(double value) {
      this.value = value;
      this.set = true;
   }

   /**
    * Copy a number.
    *
    * @param other the number to copy
    */
   public FlaggedValue(FlaggedValue other) {
      this.value = other.value;
      this.set = other.set;
   }

   /**
    * The number.
    *
    * @return the number
    */
   public double getValue() {
      return value;
   }

   /**
    * Whether the number is set.
    *
    * @return true where set
    */
   public boolean isSet() {
      return set;
   }

   @Override
   public String toString() {
      return set ? Double.toString(value) : "";
   }
}
