package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.SourceElement;

import java.util.List;
import java.util.Map;

/**
 * Tab of a source element's annual sediment load: the load ratio of its sediment setting.
 */
public class AnnualLoadPanel extends ElementPanelBase {

   private transient ParameterRows rows;

   /**
    * @param source     the source element edited
    * @param basinModel the basin model that holds it
    */
   public AnnualLoadPanel(SourceElement source, BasinModel basinModel) {
      super(source, basinModel);
      initComponents();
   }

   @Override
   public void initComponents() {
      rows = new ParameterRows(() -> source.getSourceDetail() == null ? List.of()
            : List.of(Map.entry("SSA_Ratio_L", source.getSourceDetail().getRatio())), source);
      displayComponents(rows);
   }

   @Override
   public Saveable getEditorComponents() {
      return rows;
   }
}
