package hms.gui.basin;

import hec.heclib.util.HecDouble;

import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.data.DataStore;
import hms.model.data.PrecipGage;
import hms.model.data.PrecipGageType;
import hms.model.data.PrecipGageGroup;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * The editor of a meteorologic model's precipitation gages, under weighted gages and inverse
 * distance: a row for each precipitation gage of the project, with a box that puts it in the
 * model's gages or takes it out and the kind of gage the model takes it as, recording or total
 * storm, and a row for the total precipitation of its storm, which a total storm gage gives in
 * place of its record. Each subbasin then weighs the model's gages. A gage's box and kind are
 * given to the model at once, its total once applied.
 */
public class MetGagesPanel implements ComponentEditor {

   private final PrecipGageGroup gages;
   private final List<Component> cells = new ArrayList<>();
   private final List<JCheckBox> boxes = new ArrayList<>();
   private final List<SelectableComboBox<PrecipGageType>> kinds = new ArrayList<>();
   private final List<ValueField> totals = new ArrayList<>();
   private final List<String> names = new ArrayList<>();

   /**
    * @param gages the gages of the meteorologic model
    */
   public MetGagesPanel(PrecipGageGroup gages) {
      this.gages = gages;
      for (SeriesRecord record : DataStore.getGageStore().getRecords(GageType.PRECIP_GAGE)) {
         String name = record.getName();
         JCheckBox box = new JCheckBox(Messages.getString("MetModel_UseGage_L"));
         SelectableComboBox<PrecipGageType> kind = new SelectableComboBox<>(
               new PrecipGageType[] { PrecipGageType.RECORDING, PrecipGageType.TOTAL_STORM }) {
            @Override
            protected String displayText(PrecipGageType item) {
               return item == PrecipGageType.TOTAL_STORM ? Messages.getString("MetModel_TotalStormGage_L")
                     : Messages.getString("MetModel_RecordingGage_L");
            }
         };
         box.addActionListener(e -> {
            if (box.isSelected()) {
               gages.getOrCreateSeries(name, kind.getSelectedValue());
            } else {
               gages.removeSeriesByName(name);
            }
         });
         kind.addActionListener(e -> {
            PrecipGage gage = gages.findSeries(name);
            if (gage != null) {
               gage.setGageType(kind.getSelectedValue());
            }
         });
         names.add(name);
         boxes.add(box);
         kinds.add(kind);
         totals.add(new ValueField(10));
         cells.addAll(List.of(new FormLabel(name), box, kind,
               new FormLabel(Messages.getString("MetModel_TotalPrecip_L")), totals.getLast(), FormGridLayout.filler()));
      }
      reload();
   }

   /**
    * Shows which gages the model holds, their kinds and their totals.
    */
   @Override
   public void reload() {
      for (int i = 0; i < boxes.size(); i++) {
         PrecipGage gage = gages.findSeries(names.get(i));
         boxes.get(i).setSelected(gage != null);
         kinds.get(i).applySelection(gage == null ? PrecipGageType.RECORDING : gage.getGageType());
         totals.get(i).setValue(gage != null && gage.getTotalPrecip().isDefined()
               ? String.valueOf(gage.getTotalPrecip().value()) : "");
      }
   }

   /**
    * Gives the model's gages the totals typed; an empty field leaves the total to the gage's
    * record. A total that is no number is refused with a message, and that gage keeps its own.
    */
   public void apply() {
      for (int i = 0; i < totals.size(); i++) {
         ValueField field = totals.get(i);
         PrecipGage gage = gages.findSeries(names.get(i));
         if (!field.isModified() || gage == null) {
            continue;
         }
         String text = field.getValue().trim();
         try {
            gage.setTotalPrecip(text.isEmpty() ? new HecDouble() : new HecDouble(Double.parseDouble(text)));
            field.setValue(text);
         } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(field, Messages.getString("Gage_InvalidValue") + ": " + names.get(i)
                  + ", " + text, Messages.getString("MetModel_TotalPrecip_L"), JOptionPane.WARNING_MESSAGE);
         }
      }
   }

   /**
    * @return for each precipitation gage a row of its name, its box and its kind, and a row of
    *         its total
    */
   @Override
   public Component[] getComponents() {
      return cells.toArray(Component[]::new);
   }

   /**
    * @return whether a total was typed and not yet applied
    */
   @Override
   public boolean isModified() {
      return totals.stream().anyMatch(ValueField::isModified);
   }
}
