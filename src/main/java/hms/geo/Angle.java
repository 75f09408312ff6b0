package hms.geo;

import java.text.NumberFormat;

/**
 * An angle used to represent such things as latitude and longitude.
 */
public class Angle
{
   private double degrees;
   private AngleOwner listener;
   private static final NumberFormat FORMAT = NumberFormat.getInstance();
   
   /**
    * The constructor that sets the listener.
    * @param calculationMethod The listener for changes.
    */
   public Angle(AngleOwner calculationMethod)
   {
      // clear runs before the listener is set, so a new Angle never notifies anyone.
      clear();
      listener = calculationMethod;
   }
   
   /**
    * The constructor that accepts a pre-existing angle to set this angle.
    * @param calculationMethod The listener for changes.
    * @param angle The angle to set this angle to. If there's no value, this will
    * set this angle to have no value.
    */
   public Angle(AngleOwner calculationMethod, Angle angle)
   {
      if(angle == null)
      {
         clear();
      }
      else
      {
         // degrees starts at 0.0, so copying an angle within the isNear tolerance of 0 changes
         // nothing.
         setDegrees(angle.getDegrees());
      }
      listener = calculationMethod;
   }
   
   /**
    * Clears this angle so that it has no value.
    */
   public void clear()
   {
      // -Float.MAX_VALUE is the "no value" marker; getRadians and hasValue test for that exact
      // value.
      setDegrees(-Float.MAX_VALUE);
   }
   
   /**
    * Sets this angle from the given angle.  This is useful so that a listener 
    * on this object doesn't have to be changed.
    * @param angle The angle to set this object to.
    */
   public void setFromAngle(Angle angle)
   {
      setDegrees(angle.getDegrees());
   }
   
   /** Sets the angle with the degrees double value.
    * @param degrees -Float.MAX_VALUE for no value.
    */
   public void setDegrees(double degrees)
   {
      // Changes smaller than 2.78E-5 degrees are ignored and not reported. One arc-second is
      // 1/3600 ≈ 2.78E-4 degrees, so this is about a tenth of a second.
      if(isNear(degrees)) return;
      
      this.degrees = degrees;
      if(listener != null) listener.angleChanged();
   }
   
   /** Convenience function to call toDegrees and then set the degrees field.
    * @param deg Degrees to set.
    * @param min Minutes to set.
    * @param sec Seconds to set.
    * @return 0 if operation successful.
    */
   public int setDms(int deg, int min, int sec)
   {
      // The sign belongs to the degrees alone. Negative minutes or seconds return -1 and leave the
      // angle unchanged.
      if(min < 0) return -1;
      if(sec < 0) return -1;
      setDegrees(toDegrees(deg, min, sec));
      return 0;
   }
   
   /** Sets the angle from the packedDMS (degrees, minutes, seconds) format.
    * ex. 900000 is 90 degrees.
    * 
    * @param packedDMS Degrees, minutes, and seconds packed.
    * @return 0 if operation successful, -1 otherwise.
    */
   public int setFromPacked(long packedDMS)
   {
      // The long is cast to int before dividing. For example, 1234530 gives 123° 45' 30". For
      // -1234530 the remainder is taken as an absolute value, giving -123° 45' 30".
      final int degrees = (int) packedDMS / 10000;
      final int minutes = (int) Math.abs(packedDMS - 10000 * degrees) / 100;
      final int seconds = (int) Math.abs(packedDMS - 10000 * degrees) - minutes
            * 100;
      // A degrees part of 0 has no sign, so -3000 keeps it here: -0° 30' 00" is -0.5.
      if(packedDMS < 0 && degrees == 0)
      {
         setDegrees(-toDegrees(0, minutes, seconds));
         return 0;
      }
      return setDms(degrees, minutes, seconds);
   }
   
   /**
    * Returns the angle as decimal degrees which includes the seconds.
    * 
    * @return The angle in decimal format.
    */
   public double getDegrees()
   {
      return degrees;
   }

   /**
    * @return The degrees of this angle as a {@link String}.
    */
   public String formatDegrees()
   {
      long degrees = getDms()[0];
      return FORMAT.format(degrees);
   }
   
   /**
    * @return The minutes of this angle as a {@link String}.
    */
   
   public String formatMinutes()
   {
      long minutes = getDms()[1];
      return FORMAT.format(minutes);
   }
   
   /**
    * @return The seconds of this angle as a {@link String}.
    */
   public String formatSeconds()
   {
      long seconds = getDms()[2];
      return FORMAT.format(seconds);
   }

   /**Static function that returns decimal degrees given degrees, minutes, and seconds.
    * @param deg Degrees.
    * @param min Minutes.
    * @param sec Seconds.
    * @return The number of degrees (as a double).
    */
   public static double toDegrees(int deg, int min, int sec)
   {
      // Integer.MIN_VALUE in any part marks an empty field and maps to the "no value" marker.
      if(deg == Integer.MIN_VALUE || min == Integer.MIN_VALUE ||
            sec == Integer.MIN_VALUE)
      {
         return -Float.MAX_VALUE;
      }
      // Overflow carries upward. For example, 10° 75' 90" becomes 11° 16' 30", which is 11.275
      // degrees.
      if(sec > 59)
      {
         min += sec/60;
         sec %= 60;
      }
      if(min > 59)
      {
         int mins2deg = min/60;
         min %= 60;
         if(deg < 0)
         {
            deg -= mins2deg;
         }
         else
         {
            deg += mins2deg;
         }
      }
      // For negative degrees, minutes and seconds move further from zero. For example, -10° 30'
      // gives -10.5. A degrees value of 0 counts as positive.
      if(deg < 0)
      {
         return deg - (double)min/60.0 - (double)sec/3600.0;
      }
      return deg + (double)min/60.0 + (double)sec/3600.0;
   }
   
   /**Converts this angle to radians.
    * @return The angle in radians, or -Float.MAX_VALUE if it has no value.
    */
   public double getRadians()
   {
      if(degrees == -Float.MAX_VALUE) return -Float.MAX_VALUE;
      return Math.PI*degrees/180;
   }
   
   /**Returns the degrees, minutes, and seconds values as an array of int's. Note:
    * if the degrees value is negative, the degrees remains negative and the minutes
    * and seconds will always be positive. Between minus one and zero degrees the
    * degrees are 0, so the minutes and seconds carry the sign instead.
    * @return An array whose size is 3, containing the degrees, minutes, and seconds
    * values in that order, in int form.
    */
   public int[] getDms()
   {
      int deg;
      int[] retVal = new int[3];
      // Truncates toward zero, so -10.5 gives -10 with 30 minutes, and the minutes and seconds
      // stay positive.
      if (degrees < 0)
      {
          deg = (int)Math.ceil(degrees);
      }
      else
      {
         deg = (int)Math.floor(degrees);
      }
      double temp1 = Math.abs(degrees - (int)deg);
      int min = (int)(temp1*60d);
      temp1 -= (double)min/60d;
      // Seconds are rounded, so they can reach 60. For example, 10.9999 rounds to 59' 60", and the
      // carry below turns that into 11° 0' 0".
      int sec = (int)Math.round(temp1*3600d);
      
      if(sec > 59)
      {
         min += sec/60;
         sec %= 60;
      }
      if(min > 59)
      {
         int mins2deg = min/60;
         min %= 60;
         if(degrees < 0)
         {
            deg -= mins2deg;
         }
         else
         {
            deg += mins2deg;
         }
      }
      // A degrees part of 0 has no sign, so for -0.5 the parts are 0, -30, 0, which toDegrees
      // reads back as -0.5.
      if(degrees < 0 && deg == 0)
      {
         min = -min;
         sec = -sec;
      }
      retVal[0] = deg;
      retVal[1] = min;
      retVal[2] = sec;
      return retVal;
   }

   /**Function that checks to see if this angle has any meaningful value.
    * @return Whether or not this angle has a meaningful value.
    */
   public boolean hasValue()
   {
      boolean retVal = true;
      if(degrees == -Float.MAX_VALUE) retVal = false;
      // An angle of exactly 0 also counts as having no value.
      if(degrees == 0.0) retVal = false;
      return retVal;
   }
   
   /** @return the angle in decimal degrees, as {@link #getDegrees()} */
   public double getValue()
   {
      return getDegrees();
   }

   /** @param degrees the angle in decimal degrees, as {@link #setDegrees(double)} */
   public void setValue(double degrees)
   {
      setDegrees(degrees);
   }

   /** @param degrees the angle in decimal degrees, as {@link #setDegrees(double)} */
   public void set(double degrees)
   {
      setDegrees(degrees);
   }

   /** @return whether this angle has a value, as {@link #hasValue()} */
   public boolean isDefined()
   {
      return hasValue();
   }

   /** @return whether this angle has a value, as {@link #hasValue()} */
   public boolean isSet()
   {
      return hasValue();
   }

   /** @return whether this angle has a value, as {@link #hasValue()} */
   public boolean isValid()
   {
      return hasValue();
   }

   /** Indicates whether the given value is "near" to this angle. Just checks if
    * the difference is within a small tolerance.
    * @param d the value in degrees to compare with.
    * @return {@code true} if the value is near to this angle; 
    * {@code false} otherwise.
    */
    public boolean isNear(double d){
        if (Math.abs(degrees - d)<2.78E-5){  
            return true;
        } else {
            return false;
        }
    }
   
}
