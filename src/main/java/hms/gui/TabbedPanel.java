package hms.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTabbedPane;

/**
 * A tabbed pane that remembers, for its owner, which tab was shown last, so a window that is
 * built again opens on the same tab.
 */
public class TabbedPanel extends JTabbedPane {

   /** The title of the tab last shown, by owner. */
   private static final Map<String, String> LAST_TITLES = new ConcurrentHashMap<>();

   /** The name of the owner the shown tab is remembered for, or null. */
   private String ownerName;

   /**
    * Create an empty pane.
    */
   public TabbedPanel() {
      addChangeListener(e -> {
         String title = getSelectedTitle();
         if (ownerName != null && title != null) {
            LAST_TITLES.put(ownerName, title);
         }
      });
   }

   /**
    * Remember the shown tab for an owner.
    *
    * @param ownerName the owner's name, such as its class name
    */
   public void setOwnerName(String ownerName) {
      this.ownerName = ownerName;
   }

   /**
    * Show the tab last shown for the owner, where the pane has a tab of that title.
    */
   public void refresh() {
      String title = ownerName == null ? null : LAST_TITLES.get(ownerName);
      if (title != null) {
         setSelectedTitle(title);
      }
   }

   /**
    * The title of the tab shown.
    *
    * @return the title, or null where there is no tab
    */
   public String getSelectedTitle() {
      int index = getSelectedIndex();
      return index < 0 ? null : getTitleAt(index);
   }

   /**
    * Show the tab of a title.
    *
    * @param title the title; an unknown title changes nothing
    */
   public void setSelectedTitle(String title) {
      int index = indexOfTab(title);
      if (index >= 0) {
         setSelectedIndex(index);
      }
   }
}
