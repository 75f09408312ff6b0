package hms.gui.basin;

import hms.NodeType;
import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.BasinModel;
import hms.model.basin.SourceElement;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.util.ParameterLine;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Tab of a source element's gaged inflow: the flow gage whose record is the source's outflow.
 */
public class GageFlowPanel extends SourceInflowPanel {

   private FormLabel gageLabel;
   private SelectableComboBox<String> gageCombo;

   /**
    * @param source     the source element edited
    * @param basinModel the basin model that holds it
    */
   public GageFlowPanel(SourceElement source, BasinModel basinModel) {
      super(source, basinModel);
      initComponents();
   }

   @Override
   public void initComponents() {
      gageLabel = new FormLabel(Messages.getString("SFG_Gage_L"), true);
      gageLabel.setToolTipText(Messages.getString("SFG_Gage_TT"));
      gageCombo = new SelectableComboBox<>();
      refresh();
   }

   /**
    * Lists the flow gages, the none entry first, and selects the source's gage.
    */
   @Override
   public void refresh() {
      Vector<String> names = new Vector<>();
      for (SeriesRecord gage : DataStore.getGageStore().getRecords(GageType.FLOW_GAGE)) {
         names.add(gage.getName());
      }
      names.sort(DataPaths.nameComparator());
      names.add(0, SelectableComboBox.NONE);
      gageCombo.setModel(new DefaultComboBoxModel<>(names));
      String current = source.getFlowGageName();
      gageCombo.setCurrentItem(current == null || current.isEmpty() || !names.contains(current)
            ? SelectableComboBox.NONE : current);
      gageCombo.setEnabled(getBasinModel().savePermitted());

      displayComponents(null);
      add(gageLabel);
      add(gageCombo);
      add(FormGridLayout.filler());
      revalidate();
      repaint();
   }

   @Override
   public boolean hasChanges(NodeType event) {
      return NodeType.BASIN.equals(event) && gageCombo.isModified();
   }

   /**
    * Stores the chosen gage through the element's record reader, the one path that sets it, and
    * marks the element changed.
    */
   @Override
   public boolean apply() {
      if (gageCombo.isModified()) {
         Object selected = gageCombo.getSelectedItem();
         String name = selected == null || SelectableComboBox.NONE.equals(selected)
               ? "" : selected.toString();
         source.readSourceProperties(List.of(ParameterLine.of("FlowGage", name)));
         source.setModified();
         refresh();
      }
      return true;
   }
}
