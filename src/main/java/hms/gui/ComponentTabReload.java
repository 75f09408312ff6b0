package hms.gui;

import javax.swing.JScrollPane;

import hms.gui.basin.ElementPanel;
import hms.model.ElementType;
import hms.model.basin.Subbasin;

/**
 * Builds the tabs of one method category of a subbasin editor again, after the subbasin's
 * method of that category changed: the old tabs are released and removed, and the tabs of the
 * new method are put where the category belongs. The tab shown stays shown by position.
 */
abstract class ComponentTabReload implements Runnable {

   /** The editor whose tabs are built again. */
   final BasinElementEditor owner;

   /** The category whose tabs are built again. */
   private final ElementType category;

   /**
    * @param owner the editor whose tabs are built again
    * @param category the category whose tabs are built again
    */
   ComponentTabReload(BasinElementEditor owner, ElementType category) {
      this.owner = owner;
      this.category = category;
   }

   @Override
   public void run() {
      // An editor closed before the task ran has let go of its tabs.
      if (owner.tabs == null) {
         return;
      }
      int selected = owner.tabs.getSelectedIndex();
      for (int i = owner.tabs.getTabCount() - 1; i >= 0; i--) {
         ElementPanel panel = (ElementPanel) ((JScrollPane) owner.tabs.getComponentAt(i))
               .getViewport().getComponent(0);
         if (owner.isTabForCategory(panel, category)) {
            panel.release();
            owner.tabs.remove(i);
         }
      }
      addTabs((Subbasin) owner.element);
      if (selected >= 0 && selected < owner.tabs.getTabCount()) {
         owner.tabs.setSelectedIndex(selected);
      }
   }

   /**
    * Add the tabs of the subbasin's method of the category, where the category belongs.
    *
    * @param subbasin the subbasin edited
    */
   abstract void addTabs(Subbasin subbasin);
}
