package hms.gui.basin;

import hms.Messages;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.data.DataUnits2;
import hms.model.data.PrecipGage;
import hms.model.met.depthArea.WeightedGagesSubbasinData;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The editor of a subbasin's weighted gages: a row for each gage of its meteorologic model, with
 * the depth weight of the gage's total in the subbasin's storm total and the time weight of its
 * pattern in the subbasin's pattern. A gage with two weights of 0 is left out of the subbasin.
 */
public class GageWeightsPanel implements ComponentEditor {

   private final WeightedGagesSubbasinData subbasin;
   private final List<String> names = new ArrayList<>();
   private final List<ValueField> depthFields = new ArrayList<>();
   private final List<ValueField> timeFields = new ArrayList<>();

   /**
    * @param subbasin the subbasin's data of the weighted gages method
    * @param gages    the gages of the meteorologic model
    */
   public GageWeightsPanel(WeightedGagesSubbasinData subbasin, List<PrecipGage> gages) {
      this.subbasin = subbasin;
      for (PrecipGage gage : gages) {
         names.add(gage.getName());
         depthFields.add(new ValueField(DataUnits2.DEFAULT.getFormat()));
         timeFields.add(new ValueField(DataUnits2.DEFAULT.getFormat()));
      }
      reload();
   }

   /**
    * Shows the subbasin's weights.
    */
   @Override
   public void reload() {
      for (int i = 0; i < names.size(); i++) {
         double[] weights = subbasin.getWeights(names.get(i));
         depthFields.get(i).setValue(Double.toString(weights[0]));
         timeFields.get(i).setValue(Double.toString(weights[1]));
      }
   }

   /**
    * Gives the subbasin the weights typed. A gage with a weight that is no number keeps its
    * weights; the field is marked and the user told.
    */
   public void apply() {
      for (int i = 0; i < names.size(); i++) {
         Double depth = parse(depthFields.get(i), names.get(i));
         Double time = parse(timeFields.get(i), names.get(i));
         if (depth != null && time != null) {
            subbasin.setWeights(names.get(i), depth, time);
            depthFields.get(i).setValue(depthFields.get(i).getText());
            timeFields.get(i).setValue(timeFields.get(i).getText());
         }
      }
   }

   /**
    * @param field a weight's field
    * @param gage  the name of the field's gage, which a message names
    * @return the weight typed, or null when it is no number
    */
   private static Double parse(ValueField field, String gage) {
      try {
         double value = Double.parseDouble(field.getText().trim());
         field.setInvalid(false);
         return value;
      } catch (NumberFormatException ex) {
         field.setInvalid(true);
         field.updateDisplay();
         JOptionPane.showMessageDialog(field, gage + ": " + field.getText(),
               Messages.getString("MetModel_GageWeights_Title"), JOptionPane.ERROR_MESSAGE);
         return null;
      }
   }

   /**
    * @return a heading row, then a row for each gage: its name, its depth weight and its time
    *         weight
    */
   @Override
   public Component[] getComponents() {
      List<Component> cells = new ArrayList<>(List.of(new JLabel(),
            new FormLabel(Messages.getString("MetModel_DepthWeight_L")),
            new FormLabel(Messages.getString("MetModel_TimeWeight_L"))));
      for (int i = 0; i < names.size(); i++) {
         cells.addAll(List.of(new FormLabel(names.get(i)), depthFields.get(i), timeFields.get(i)));
      }
      return cells.toArray(Component[]::new);
   }

   /**
    * @return true when a weight was typed that the subbasin doesn't hold yet
    */
   @Override
   public boolean isModified() {
      return depthFields.stream().anyMatch(ValueField::isModified)
            || timeFields.stream().anyMatch(ValueField::isModified);
   }
}
