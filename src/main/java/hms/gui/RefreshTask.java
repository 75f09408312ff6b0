package hms.gui;

/**
 * Loads every tab of an element editor again from the model, after its basin model changed.
 */
class RefreshTask implements Runnable {

   /** The editor whose tabs are loaded again. */
   final BasinElementEditor owner;

   /**
    * @param owner the editor whose tabs are loaded again
    */
   RefreshTask(BasinElementEditor owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      // An editor closed before the task ran has let go of its tabs.
      if (owner.tabs != null) {
         owner.refreshTabs();
      }
   }
}
