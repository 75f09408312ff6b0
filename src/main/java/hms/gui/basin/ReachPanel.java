package hms.gui.basin;

import hms.model.CategoryType;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.ChannelLossType;

import java.awt.Component;
import java.util.List;

/**
 * Main tab of a reach: the basin and element names, the description, the downstream element, and
 * the choice of its routing and channel loss methods. The element editor counts this tab to place
 * the routing tab after it.
 */
public class ReachPanel extends LagSettingsPanel {

   /** The routing methods that have a tab, None first. */
   private static final List<RouteMethod> ROUTE_METHODS = List.of(RouteMethod.ROUTE_NONE,
         RouteMethod.KINEMATIC_WAVE_ROUTE, RouteMethod.LAG, RouteMethod.LAG_AND_K, RouteMethod.MODIFIED_PULS,
         RouteMethod.MUSKINGUM, RouteMethod.MUSKINGUM_CUNGE, RouteMethod.NORMAL_DEPTH,
         RouteMethod.STRADDLE_STAGGER);

   private final transient List<MethodChooser<? extends CategoryType>> methods;

   /** Whether the reach routes sediment and by which method. */
   private final transient SedimentRows sediment;

   /**
    * @param element the element edited
    * @param model   the basin model that holds it
    */
   public ReachPanel(BasinElement element, BasinModel model) {
      super(element, model);
      ReachElement reach = (ReachElement) element;
      // The channel loss methods offered are those its own list names, None first.
      methods = List.of(
            new MethodChooser<>(element, "ElementReach_Route_L", ROUTE_METHODS, RouteMethod::getDisplayName,
                  reach::getRouteMethod, reach::setRouteMethod),
            new MethodChooser<>(element, "ElementReach_ChannelLoss_L",
                  ChannelLossType.getDisplayNames().stream().map(ChannelLossType::fromDisplayName).toList(),
                  ChannelLossType::getDisplayString, reach::getChannelLossType, reach::setChannelLossType));
      // The form's grid grows by a row for every three cells added after the header rows.
      for (MethodChooser<?> chooser : methods) {
         for (Component cell : chooser.getComponents()) {
            add(cell);
         }
      }
      sediment = new SedimentRows(element);
      for (Component cell : sediment.getComponents()) {
         add(cell);
      }
   }

   @Override
   public void updateState() {
      super.updateState();
      methods.forEach(MethodChooser::reload);
      sediment.reload();
   }
}
