/*
 * Base class for objects told of program-setting changes: it registers itself with the given
 * ProgramSettings on construction and removes itself on detach, while every callback is empty so
 * subclasses override only those they need.
 */
package hms.model;

import java.awt.Color;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProgramSettingsListener

{
  private static final Logger LOGGER = Logger.getLogger(ProgramSettingsListener.class.getName());

  private ProgramSettings manager;

  public ProgramSettingsListener(ProgramSettings manager)
  {
    this.manager = manager;

    if (this.manager != null)
      this.manager.addListener(this);
  }

  public void detach()
  {
    try
    {
      // With no manager, either never given or already detached, this throws NullPointerException,
      // which is caught and logged as a warning instead of propagating.
      manager.removeListener(this);
      this.manager = null;
    }
    catch (NullPointerException e)
    {
      LOGGER.log(Level.WARNING, e, e::getMessage);
    }
  }

  public void onLocaleChanged(Locale locale)
  {  }

  public void onIndexChanged(int newIndex)
  {  }

  public void onCountChanged(int newCount)
  {  }

  public void onLimitChanged(int newLimit)
  {  }

  public void onFlagChanged(boolean newState)
  {  }

  public void onColorChanged(Color newColor)
  {  }

  public void onHighlightChanged(Color newColor)
  {  }

  public void onUpdated()
  {  }

  public void onVisibilityChanged(boolean newState)
  {  }

  public void onEnabledChanged(boolean newState)
  {  }
  
  public void onSelectionChanged(boolean newState)
  {  }

  public void onLockChanged(boolean newState)
  {  }

  public void onOffsetChanged(int newOffset)
  {  }

  public void onActiveChanged(boolean newState)
  {  }

  public void onReadOnlyChanged(boolean newState)
  {  }
}
