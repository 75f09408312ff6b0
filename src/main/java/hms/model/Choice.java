/*
 * Defines a single placeholder model option, UNDEFINED, whose display name comes from the message
 * bundle and whose category and index of -1 mark it as undefined.
 */
package hms.model;

import hms.Messages;
import hms.util.StringUtil;

public enum Choice implements ModelOption
{
  UNDEFINED ("Undefined", "UndefinedKey");
  
  private String _internalName;
  private String _displayStringKey;  // Property key of the display name
  private String _noBlanksName;
  
  Choice (String internalName, String displayStringPrefix)
  {
     _internalName = internalName;
    _displayStringKey = displayStringPrefix;
    _noBlanksName = StringUtil.stripBlanks (_internalName);
  }
  
  @Override
  public String getInternalName()
  {
    return _internalName;
  }
  
  @Override
  public String getDisplayName(boolean z)
  {
    // The expanded flag is ignored; the same message key is looked up either way.
    return Messages.getMessage(_displayStringKey);
  }
  
  @Override
  public CategoryType getCategory()
  {
    return Category.UNDEFINED;
  }
  
  @Override
  public int getIndex()
  {
    return -1;
  }
}
