package hms.gui.basin;

import hms.gui.basin.editor.BasePanel;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Base of the tabs that edit a reach's routing method. The element editor finds the route tab by
 * this class when the routing method changes, and puts the new one right after the reach tab.
 * Unless a subclass lays out its own rows, the tab shows one row for each of the method's
 * parameters.
 */
public abstract class ReachRoutePanel extends BasePanel {

   /** The reach whose routing is edited. */
   protected final transient ReachElement reach;

   private transient ParameterRows rows;

   /**
    * @param reach      the reach edited
    * @param basinModel the basin model that holds it
    */
   protected ReachRoutePanel(ReachElement reach, BasinModel basinModel) {
      super(reach, basinModel);
      this.reach = reach;
      initPanel();
   }

   /**
    * Shows one row for each of the routing method's parameters, and the initial outflow when the
    * method starts from a specified one.
    */
   protected void showParameterRows() {
      rows = new ParameterRows(() -> Optional.ofNullable(reach.getRoute())
            .map(route -> {
               List<Object> list = new ArrayList<>(route.getParameters());
               if (route.getState() != null) {
                  list.addAll(route.getState().getParameters());
               }
               return list;
            })
            .orElse(List.of()), reach);
      displayComponents(rows);
   }

   @Override
   public Saveable getEditorComponents() {
      return rows;
   }
}
