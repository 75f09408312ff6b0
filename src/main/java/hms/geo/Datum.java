package hms.geo;

import hms.Messages;

/**
 * Contains list of possible data for spatial data.
 *
 * 
 */
public enum Datum
{
    /** North American Datum 1983. */
   NAD83("Nad83", "Datum_Nad83", 1),
   /** World Geodetic System 1984. */  
   WGS84("Wgs84", "Datum_Wgs84", 2),
   /** Unknown. */
   UNKNOWN("Unknown", "", -1);  
   
   private String _internalName;
   private String _displayStringKey;
   private int _orderIndex;
   
   private Datum(String name, String displayStringKey, int idx)
   {
      _internalName = name;
      _displayStringKey = displayStringKey;
      _orderIndex = idx;
   }

   /**
    * Gets the display name from the resource bundles.
    * @return The current string value of this enum from the current locale's
    * message resource bundle.
    */
   public String getDisplayName()
   {
      return Messages.getString(_displayStringKey);
   }   
   /** Finds the datum by the display string given.
    * @param displayString See the value in the message resource bundle.
    * @return The Datum if found, else UNKNOWN.
    */
   public static Datum fromDisplayName(String displayString)
   {
      Datum[] datums = values();
      for (int i = 0; i < datums.length; i++)
      {
         // The match ignores case. Any string that matches nothing, null included, yields UNKNOWN
         // rather than an exception.
         if (datums[i].getDisplayName().equalsIgnoreCase(displayString))
            return datums[i];
      }
      return UNKNOWN;
   }   
   /**
    * Returns the internal name rather than the localized display name, so the text stays the same
    * across locales.
    */
   @Override public String toString()
   {
       return _internalName;
   }
}
