package hms.gui.basin;

import hms.gui.basin.editor.BasePanel.ParameterRows;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.baseflow.MonthlyConstantBaseflow;

import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tab of a subbasin's constant monthly baseflow: the baseflow of each month.
 */
public class MonthlyConstantPanel extends BaseflowBasePanel {

   /**
    * @param element    the subbasin edited
    * @param basinModel the basin model that holds it
    */
   public MonthlyConstantPanel(Subbasin element, BasinModel basinModel) {
      super(element, basinModel);
      initComponents();
   }

   /**
    * Builds the header and one row for each month, named by the month, January first.
    */
   @Override
   public void initComponents() {
      super.initComponents();
      Subbasin subbasin = basinModel;
      showRows(new ParameterRows(() -> {
         List<Object> rows = new ArrayList<>();
         // The months' values are no parameters of the method, which has none of its own.
         if (subbasin.getBaseflow() instanceof MonthlyConstantBaseflow monthly) {
            for (Month month : Month.values()) {
               rows.add(Map.entry(month.getDisplayName(TextStyle.FULL, Locale.getDefault()),
                     monthly.getMonthlyRate(month.ordinal())));
            }
         }
         return rows;
      }, subbasin));
   }
}
