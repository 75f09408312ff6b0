package hms.gui.basin;

import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.data.TextSize;
import hms.util.StringUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.IntFunction;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The editor of numbers of a meteorologic method, one or two a row: under weighted gages, the
 * depth weight and the time weight of each gage of the model in a subbasin; under monthly
 * evaporation, a subbasin's depth and pan coefficient of each month; a coefficient of a method or
 * of a subbasin.
 */
public class MetValuesPanel implements ComponentEditor {

   private final List<String> names;
   private final String[] headings;
   private final IntFunction<double[]> current;
   private final BiConsumer<Integer, double[]> store;
   /** The fields of each row, one for each heading. */
   private final List<ValueField[]> fields = new ArrayList<>();

   /**
    * @param names    the names of the rows
    * @param headings the message keys of the values' headings, one or two
    * @param current  gives a row's values, by the row's index
    * @param store    gives the method a row's values, by the row's index
    */
   public MetValuesPanel(List<String> names, List<String> headings, IntFunction<double[]> current,
         BiConsumer<Integer, double[]> store) {
      this.names = names;
      this.headings = headings.stream().map(Messages::getString).toArray(String[]::new);
      this.current = current;
      this.store = store;
      for (int i = 0; i < names.size(); i++) {
         ValueField[] row = new ValueField[this.headings.length];
         for (int j = 0; j < row.length; j++) {
            row[j] = new ValueField(TextSize.DEFAULT.getFormat());
         }
         fields.add(row);
      }
      reload();
   }

   /**
    * Shows the method's values.
    */
   @Override
   public void reload() {
      for (int i = 0; i < names.size(); i++) {
         double[] values = current.apply(i);
         for (int j = 0; j < values.length; j++) {
            // A value not set yet shows as an empty field.
            fields.get(i)[j].setValue(StringUtil.isValid(values[j]) ? Double.toString(values[j]) : "");
         }
      }
   }

   /**
    * Gives the method the values typed in each row that was edited. A row with a value that is no
    * number keeps its values; the field is marked and the user told.
    */
   public void apply() {
      for (int i = 0; i < names.size(); i++) {
         ValueField[] row = fields.get(i);
         if (Arrays.stream(row).noneMatch(ValueField::isModified)) {
            continue;
         }
         double[] values = new double[row.length];
         try {
            for (int j = 0; j < row.length; j++) {
               values[j] = parse(row[j]);
            }
         } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(row[0], names.get(i) + ": " + ex.getMessage(),
                  Messages.getString("CompEditor_Title"), JOptionPane.ERROR_MESSAGE);
            continue;
         }
         store.accept(i, values);
         for (ValueField field : row) {
            field.setValue(field.getText());
         }
      }
   }

   /**
    * @param field a value's field, marked invalid when it holds no number
    * @return the value typed
    * @throws NumberFormatException when the text is no number
    */
   private static double parse(ValueField field) {
      try {
         double value = Double.parseDouble(field.getText().trim());
         field.setInvalid(false);
         return value;
      } catch (NumberFormatException ex) {
         field.setInvalid(true);
         field.updateDisplay();
         throw ex;
      }
   }

   /**
    * @return a heading row, then a row for each name with its values, three cells a row
    */
   @Override
   public Component[] getComponents() {
      List<Component> cells = new ArrayList<>(List.of(new JLabel()));
      for (String heading : headings) {
         cells.add(new FormLabel(heading));
      }
      for (int i = 0; i <= names.size(); i++) {
         // A row of one value ends with an empty cell.
         while (cells.size() % 3 != 0) {
            cells.add(FormGridLayout.filler());
         }
         if (i < names.size()) {
            cells.add(new FormLabel(names.get(i)));
            cells.addAll(List.of(fields.get(i)));
         }
      }
      return cells.toArray(Component[]::new);
   }

   /**
    * @return true when a value was typed that the method doesn't hold yet
    */
   @Override
   public boolean isModified() {
      return fields.stream().flatMap(Arrays::stream).anyMatch(ValueField::isModified);
   }
}
