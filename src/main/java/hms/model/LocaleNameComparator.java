/*
 * Orders Locale objects by their display names using the DataPaths collator; any other object type
 * fails the cast.
 */
package hms.model;

import hms.model.data.DataPaths;

import java.util.Comparator;
import java.util.Locale;

public class LocaleNameComparator implements Comparator
{
  public int compareDisplayNames (Locale l1, Locale l2)
  {
    return DataPaths.collator().compare (l1.getDisplayName(), l2.getDisplayName());
  }
  
  @Override
  public int compare (Object obj1, Object obj2)
  {
    return compareDisplayNames ((Locale) obj1, (Locale) obj2);
  }
}
