package hms.gui;

import hms.gui.basin.KinematicChannelPanel;
import hms.model.ElementType;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TransformMethod;

import javax.swing.JScrollPane;

/**
 * Builds the transform tabs of a subbasin editor again, after the subbasin's transform method changed.
 */
class ReloadTransformTask extends ComponentTabReload {

   /**
    * @param owner the editor whose tabs are built again
    */
   ReloadTransformTask(BasinElementEditor owner) {
      super(owner, ElementType.TRANSFORM);
   }

   /**
    * Builds the transform tabs again. A change to or from the kinematic wave, which splits the
    * canopy, surface and loss tabs into one for each plane, builds those again too.
    */
   @Override
   public void run() {
      if (owner.tabs == null) {
         return;
      }
      boolean wasKinematic = false;
      for (int i = 0; i < owner.tabs.getTabCount(); i++) {
         wasKinematic |= ((JScrollPane) owner.tabs.getComponentAt(i)).getViewport()
               .getComponent(0) instanceof KinematicChannelPanel;
      }
      super.run();
      if (wasKinematic != (((Subbasin) owner.element).getTransformMethod() == TransformMethod.KINEMATIC_WAVE)) {
         new ReloadCanopyTask(owner).run();
         new ReloadSurfaceTask(owner).run();
         new ReloadLossTask(owner).run();
      }
   }

   @Override
   void addTabs(Subbasin subbasin) {
      owner.addTransformTabs(subbasin, owner.basinData, owner.countTransformTabs());
   }
}
