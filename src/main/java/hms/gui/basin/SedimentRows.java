package hms.gui.basin;

import hms.model.basin.BasinElement;
import hms.model.basin.ReachElement;
import hms.model.basin.ReservoirElement;
import hms.model.basin.Subbasin;
import hms.model.basin.erosion.SedimentRoutingMethod;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.reservoir.SedimentMethodType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The sediment rows of an element's main tab while its basin model routes sediment: whether the
 * element computes sediment, and its sediment method, a subbasin's erosion, a reach's sediment
 * routing or a reservoir's sediment release. Both are given to the element at once, which then
 * tells its basin model, so the element editor builds the sediment tab again.
 */
public class SedimentRows implements ComponentEditor {

   private final BasinElement element;
   private final SedimentEnablePanel enable;
   private final MethodChooser<?> method;

   /**
    * @param element a subbasin, reach or reservoir
    */
   public SedimentRows(BasinElement element) {
      this.element = element;
      enable = new SedimentEnablePanel(element);
      // The check box tells of each click, which is given to the element at once.
      enable.addPropertyChangeListener(event -> enable.apply());
      method = switch (element) {
         case Subbasin subbasin -> new MethodChooser<>(element, "ElementSubbasin_ErosionMethod_L",
               List.copyOf(EnumSet.complementOf(EnumSet.of(ErosionMethod.UNSPECIFIED, ErosionMethod.GRIDDED_RHEM,
                     ErosionMethod.TWO_D_ST, ErosionMethod.TWO_D_RHEM))),
               ErosionMethod::getDisplayName, subbasin::getErosionMethod, subbasin::erosionModel);
         case ReachElement reach -> new MethodChooser<>(element, "ElementReach_SedimentMethod_L",
               List.copyOf(EnumSet.complementOf(EnumSet.of(SedimentRoutingMethod.UNSPECIFIED))), SedimentRoutingMethod::getDisplayName,
               () -> reach.getSedimentSettings().getTypeSource().getType(), reach::setSedimentType);
         case ReservoirElement reservoir -> new MethodChooser<>(element, "ElementReservoir_SedimentMethod_L",
               List.of(SedimentMethodType.PASS_THROUGH, SedimentMethodType.EFFICIENCY_RELEASE,
                     SedimentMethodType.BRUNE_VARIABLE_TRAP),
               SedimentMethodType::getDisplayName, () -> reservoir.getSedimentMethod() == null
                     ? SedimentMethodType.UNSPECIFIED : reservoir.getSedimentMethod().getType(),
               reservoir::sedimentMethod);
         default -> null;
      };
   }

   /**
    * @return the check box's row and the method's row; none while the basin model routes no
    *         sediment
    */
   @Override
   public Component[] getComponents() {
      List<Component> cells = new ArrayList<>();
      if (method != null && element.getBasinModel().isSedimentEnabled()) {
         cells.addAll(List.of(enable.getComponents()));
         cells.addAll(List.of(method.getComponents()));
      }
      return cells.toArray(new Component[0]);
   }

   @Override
   public void reload() {
      enable.reload();
      if (method != null) {
         method.reload();
      }
   }

   /**
    * @return false: a choice is given to the element at once, so none waits to be applied
    */
   @Override
   public boolean isModified() {
      return false;
   }
}
