package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.SourceElement;

import java.util.List;
import java.util.Map;

/**
 * Tab of a source element's constant inflow: the discharge.
 */
public class ConstantFlowPanel extends SourceInflowPanel {

   private transient ParameterRows rows;

   /**
    * @param source     the source element edited
    * @param basinModel the basin model that holds it
    */
   public ConstantFlowPanel(SourceElement source, BasinModel basinModel) {
      super(source, basinModel);
      initComponents();
   }

   @Override
   public void initComponents() {
      rows = new ParameterRows(() -> List.of(Map.entry("SFC_Flow_L", source.getDischarge())), source);
      displayComponents(rows);
   }

   @Override
   public Saveable getEditorComponents() {
      return rows;
   }
}
