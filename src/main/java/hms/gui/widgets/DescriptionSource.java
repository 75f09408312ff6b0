package hms.gui.widgets;

import java.util.Vector;

/**
 * Simple interface for classes that provide item descriptions for combobox
 * renderers.
 *
 */
public interface DescriptionSource {

   /**
    * @return the list of item descriptions.
    */
   public abstract Vector<String> getDescriptions();
}
