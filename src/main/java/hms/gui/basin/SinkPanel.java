package hms.gui.basin;

import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormColumns;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;

/**
 * Main tab of a sink: the basin and element names and the description. A sink has no downstream
 * element, so that row is left out.
 */
public class SinkPanel extends BasinElementPanel {

   /**
    * @param element the sink edited
    * @param model   the basin model that holds it
    */
   public SinkPanel(BasinElement element, BasinModel model) {
      super(element, model);
      init();
   }

   @Override
   public void dispose() {
      super.dispose();
      disposed = true;
   }

   /**
    * Three rows of caption, value and button.
    */
   @Override
   public void init() {
      super.initComponents(false);
      setLayout(FormGridLayout.create(FormColumns.THREE));
      add(basinNameCaptionLabel);
      add(basinNameLabel);
      add(basinNameButton);
      add(nameCaptionLabel);
      add(nameLabel);
      add(nameButton);
      add(descriptionCaptionLabel);
      add(descriptionField);
      add(descriptionButton);
      setControlsEnabled(true);
   }
}
