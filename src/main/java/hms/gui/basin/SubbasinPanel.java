package hms.gui.basin;

import hms.ChangeEvent2;
import hms.gui.basin.editor.BasePanel.ParameterRows;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.ModelParameter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;

import java.awt.Component;
import java.util.List;
import java.util.Map;

/**
 * Main tab of a subbasin: the basin and element names, the description, the downstream element and
 * the drainage area.
 */
public class SubbasinPanel extends BasinElementPanel {

   private transient ParameterRows areaRows;

   /**
    * @param element the subbasin edited
    * @param model   the basin model that holds it
    */
   public SubbasinPanel(BasinElement element, BasinModel model) {
      super(element, model);
      init();
   }

   @Override
   public void dispose() {
      super.dispose();
      disposed = true;
   }

   /**
    * The four header rows of caption, value and button, then the area.
    */
   @Override
   public void init() {
      super.initComponents(false);
      areaRows = new ParameterRows(
            () -> List.of(Map.entry("Subbasin_Area_L", element.getArea())), element);
      layoutRows();
      setControlsEnabled(true);
   }

   private void layoutRows() {
      removeAll();
      setLayout(FormGridLayout.create(ModelParameter.THREE));
      add(basinNameCaptionLabel);
      add(basinNameLabel);
      add(basinNameButton);
      add(nameCaptionLabel);
      add(nameLabel);
      add(nameButton);
      add(descriptionCaptionLabel);
      add(descriptionField);
      add(descriptionButton);
      add(downstreamCaptionLabel);
      add(downstreamCombo);
      add(downstreamButton);
      for (Component cell : areaRows.getComponents()) {
         add(cell);
      }
      revalidate();
      repaint();
   }

   @Override
   public boolean hasChanges(ChangeEvent2 event) {
      return super.hasChanges(event) || ChangeEvent2.BASIN.equals(event) && areaRows.isModified();
   }

   /**
    * Stores the description and downstream element, then the area.
    */
   @Override
   public boolean apply() {
      // The fields are shown again only after the area is stored, which they would drop.
      boolean stored = applyFields(false);
      stored &= areaRows.commit();
      updateState();
      return stored;
   }

   @Override
   public void updateState() {
      super.updateState();
      areaRows.refresh();
      layoutRows();
   }
}
