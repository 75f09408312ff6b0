package hms.gui.basin;

/**
 * Marks the end of a subbasin's method tabs in the element editor's tab order: the tabs of the
 * methods listed before it are counted to place a rebuilt tab, and the tabs that follow, the
 * erosion and options tabs, are not.
 */
public abstract class SettingsPanel extends ElementPanel {

   /**
    * Creates an empty panel.
    */
   protected SettingsPanel() {
      super();
   }
}
