package hms.gui.basin;

import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.model.data.DataStore;
import hms.model.data.PrecipGageType;
import hms.model.data.SeriesGroup2;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * The editor of a meteorologic model's precipitation gages, under weighted gages and inverse
 * distance: a row for each precipitation gage of the project, with a box that puts it in the
 * model's gages or takes it out. Each subbasin then weighs the model's gages. A choice is given
 * to the model at once.
 */
public class MetGagesPanel implements ComponentEditor {

   private final SeriesGroup2 gages;
   private final List<Component> cells = new ArrayList<>();
   private final List<JCheckBox> boxes = new ArrayList<>();
   private final List<String> names = new ArrayList<>();

   /**
    * @param gages the gages of the meteorologic model
    */
   public MetGagesPanel(SeriesGroup2 gages) {
      this.gages = gages;
      for (SeriesRecord record : DataStore.getGageStore().getRecords(GageType.PRECIP_GAGE)) {
         String name = record.getName();
         JCheckBox box = new JCheckBox(Messages.getString("MetModel_UseGage_L"));
         box.addActionListener(e -> {
            if (box.isSelected()) {
               gages.getOrCreateSeries(name, PrecipGageType.RECORDING);
            } else {
               gages.removeSeriesByName(name);
            }
         });
         names.add(name);
         boxes.add(box);
         cells.addAll(List.of(new FormLabel(name), box, FormGridLayout.filler()));
      }
      reload();
   }

   /**
    * Shows which gages the model holds.
    */
   @Override
   public void reload() {
      for (int i = 0; i < boxes.size(); i++) {
         boxes.get(i).setSelected(gages.findSeries(names.get(i)) != null);
      }
   }

   /**
    * @return a row for each precipitation gage: its name and its box
    */
   @Override
   public Component[] getComponents() {
      return cells.toArray(Component[]::new);
   }

   /**
    * @return false: each choice is given to the model at once
    */
   @Override
   public boolean isModified() {
      return false;
   }
}
