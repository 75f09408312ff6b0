package hms.gui.basin.subbasin.snow;

import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.Saveable;
import hms.gui.basin.editor.BasePanel;
import hms.gui.energybudget.EnergyBudgetBasePanel;
import hms.gui.energybudget.GridHybridInit;
import hms.gui.energybudget.GridTempIndexInit;
import hms.gui.energybudget.TempIndexEditorBase;
import hms.gui.energybudget.SubPrecipPanel;
import hms.gui.energybudget.TempIndexPanel;
import hms.gui.energybudget.TempIndexEditor;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.TemperatureIndexBase;
import hms.model.basin.snow.EnergyBudgetSnow;
import hms.model.basin.snow.EnergyBudgetSubbasin;
import hms.model.basin.snow.GriddedHybridSnow;
import hms.model.basin.snow.SnowElement;
import hms.model.basin.snow.GriddedTemperatureIndexSnow;
import hms.model.basin.snow.TempIndexSubbasin;

import java.awt.Component;
import java.beans.PropertyChangeListener;

/**
 * Tab of a subbasin's snowmelt method: the editor of its temperature index or energy budget
 * snow, below the basin and element names.
 */
public class SnowPanel extends BasePanel {

   /** The rows of the snow method's editor; null when the subbasin has no snow element. */
   private final transient Saveable rows;

   /** Writes the rows to the snow element. */
   private final transient Runnable applier;

   /** Detaches the editor. */
   private final transient Disposable editor;

   /**
    * @param element    the subbasin edited
    * @param basinModel the basin model that holds it
    */
   public SnowPanel(Subbasin element, BasinModel basinModel) {
      super(element, basinModel);
      initPanel();
      SnowElement snow = element.getSnow();
      // The subclasses are tested before the classes they extend.
      Object panel = switch (snow) {
         case GriddedTemperatureIndexSnow gridded -> new GridTempIndexInit(gridded);
         case TempIndexSubbasin index -> new TempIndexPanel(index);
         case TemperatureIndexBase index -> new TempIndexEditor(index);
         case GriddedHybridSnow hybrid -> new GridHybridInit(hybrid);
         case EnergyBudgetSubbasin energy -> new SubPrecipPanel(energy);
         case EnergyBudgetSnow energy -> new EnergyBudgetBasePanel(energy);
         case null, default -> null;
      };
      if (panel instanceof TempIndexEditorBase model) {
         rows = new ModelRows(model);
         applier = model::applyToModel;
         // The temperature index editors show other rows as their methods change.
         PropertyChangeListener relayout = e -> displayComponents(rows);
         model.addPropertyChangeListener(relayout);
         editor = () -> {
            model.removePropertyChangeListener(relayout);
            model.dispose();
         };
      } else if (panel instanceof GridHybridInit hybrid) {
         rows = new HybridRows(hybrid);
         applier = hybrid::save;
         // The grid rows show only while grids are chosen for the initial state.
         hybrid.addPropertyChangeListener(e -> displayComponents(rows));
         editor = hybrid::release;
      } else if (panel instanceof Saveable saveable) {
         rows = saveable;
         applier = ((Applyable) panel)::apply;
         editor = (Disposable) panel;
      } else {
         rows = null;
         applier = () -> { };
         editor = () -> { };
      }
      displayComponents(rows);
   }

   @Override
   public Saveable getEditorComponents() {
      return rows;
   }

   /**
    * Writes the rows to the snow element and shows its values again.
    */
   @Override
   public boolean apply() {
      applier.run();
      update();
      return true;
   }

   @Override
   public void dispose() {
      editor.dispose();
      super.dispose();
   }

   /**
    * The rows of the gridded hybrid snow's editor, as the tab reads rows. Its listener keeps the
    * grid rows in step with the method; a refresh reads the parameter rows again.
    */
   private record HybridRows(GridHybridInit hybrid) implements Saveable {

      @Override
      public Component[] getComponents() {
         return hybrid.getFormComponents();
      }

      @Override
      public void refresh() {
         hybrid.refresh();
      }
   }

   /**
    * The rows of a temperature index editor, as the tab reads rows.
    */
   private record ModelRows(TempIndexEditorBase model) implements Saveable {

      @Override
      public Component[] getComponents() {
         return model.getComponents();
      }

      @Override
      public void refresh() {
         model.updateFromModel();
      }
   }
}
