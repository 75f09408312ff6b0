package hms.gui.basin;

import hms.gui.basin.editor.BasePanel.ParameterRows;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

import java.util.List;
import java.util.Optional;

/**
 * Tab of a subbasin's linear reservoir baseflow: the initial values, coefficients and reservoir counts of its groundwater layers.
 */
public class LinearReservoirPanel extends BaseflowBasePanel {

   /**
    * @param element    the subbasin edited
    * @param basinModel the basin model that holds it
    */
   public LinearReservoirPanel(Subbasin element, BasinModel basinModel) {
      super(element, basinModel);
      initComponents();
   }

   /**
    * Builds the header and one row for each of the baseflow's parameters.
    */
   @Override
   public void initComponents() {
      super.initComponents();
      Subbasin subbasin = basinModel;
      showRows(new ParameterRows(() -> Optional.ofNullable(subbasin.getBaseflow())
            .map(baseflow -> (List<?>) baseflow.getParameters())
            .orElse(List.of()), subbasin));
   }
}
