/*
 * Edits the routing of a reach whose method is a channel routing, and shows only the rows that the
 * current initial condition, channel shape and method call for. Fields are filled from the
 * method's parameters and state through valueText. Each refresh method either fills its fields at
 * once or queues an update on the event dispatch thread, and the queued work checks disposed so it
 * does nothing once the panel is released. apply writes only modified fields back to the method,
 * then reloads every field and lays the form out again. Model listeners, attached after the fields
 * exist, drive the queued refreshes.
 */
package hms.gui.basin;

import hms.NodeType;
import hms.Icons;
import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.Parameter;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.routing.ChannelRouting;
import hms.model.basin.routing.ChannelShape;
import hms.model.basin.routing.InitialConditionType;
import hms.model.basin.routing.MuskingumCungeRouting;
import hms.model.basin.routing.RoutingMethod;
import hms.model.basin.routing.RoutingParameter;
import hms.model.data.DataStore;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Tab of a reach routed through a channel: Muskingum-Cunge, kinematic wave or normal depth. It
 * shows the initial condition, the reach's length, slope and roughness, the channel shape with the
 * dimensions the shape needs, and the method's own values. Model changes reach the fields through
 * the queued updaters, which skip their work once the panel is released.
 */
public class ChannelRoutePanel extends ReachRoutePanel {

   /** Display names of the shapes, in ChannelShape order. */
   private static final String[] SHAPE_KEYS = {"HND_Trap_L", "HND_Rect_L", "HND_Trian_L",
         "HND_Circle_L", "HND_Deep_L", "HND_8pt_L"};

   JLabel nameLabel;
   SelectableComboBox<String> initialConditionCombo;
   ValueField initialOutflowField;
   ValueField lengthField;
   ValueField slopeField;
   ValueField roughnessField;
   SelectableComboBox<String> indexMethodCombo;
   ValueField indexFlowField;
   SelectableComboBox<String> shapeCombo;
   ValueField diameterField;
   ValueField widthField;
   ValueField sideSlopeField;
   ValueField leftRoughnessField;
   ValueField rightRoughnessField;
   ValueField timeStepField;
   ValueField spaceStepField;
   SelectableComboBox<String> crossSectionCombo;
   JButton crossSectionButton;

   /**
    * Listeners on the channel routing, the routing method and the data store; each is null until
    * attached, and dispose sets it back to null.
    */
   private transient BasinChangeAdapter channelListener;
   private transient BasinListenerAdapter routeListener;
   private transient DataTableListenerAdapter tableListener;

   /**
    * @param reach      the reach edited
    * @param basinModel the basin model that holds it
    */
   public ChannelRoutePanel(ReachElement reach, BasinModel basinModel) {
      // The fields are built before the listeners are attached, so a model change cannot reach a
      // field before it exists; the first layout runs once both are in place.
      super(reach, basinModel);
      initComponents();
      attachListeners();
      layoutRows();
   }

   private void initComponents() {
      nameLabel = new JLabel(reach.getName());
      initialConditionCombo = new SelectableComboBox<>(new Vector<>(List.of(
            Messages.getString("HND_Init_DischargeEqualInflow"),
            Messages.getString("HND_Init_SpecifiedDischarge"))));
      // Changing the initial condition or the shape adds or removes rows, so both combo boxes lay
      // the form out again, while the index method only swaps the value shown in the single index
      // field.
      initialConditionCombo.addActionListener(e -> layoutRows());
      initialOutflowField = new ValueField(10);
      lengthField = new ValueField(10);
      slopeField = new ValueField(10);
      roughnessField = new ValueField(10);
      indexMethodCombo = new SelectableComboBox<>(new Vector<>(List.of(
            Messages.getString("HMC_IndexFlow_L"), Messages.getString("HMC_IndexCelerity_L"))));
      indexMethodCombo.addActionListener(e -> refreshIndexField());
      indexFlowField = new ValueField(10);
      Vector<String> shapes = new Vector<>();
      for (String key : SHAPE_KEYS) {
         shapes.add(Messages.getString(key));
      }
      shapeCombo = new SelectableComboBox<>(shapes);
      shapeCombo.addActionListener(e -> layoutRows());
      diameterField = new ValueField(10);
      widthField = new ValueField(10);
      sideSlopeField = new ValueField(10);
      leftRoughnessField = new ValueField(10);
      rightRoughnessField = new ValueField(10);
      timeStepField = new ValueField(10);
      spaceStepField = new ValueField(10);
      crossSectionCombo = new SelectableComboBox<>();
      crossSectionButton = new JButton(Icons.getIcon("DIALOG_PairedDataChooser"));
      crossSectionButton.setVisible(false);

      // These refreshes come after every field is built because they fill fields across the whole
      // form; the cross-section list is filled before the channel's section is selected in it.
      refreshInitialCondition(true);
      refreshShape(true);
      refreshParameterFields(true);
      new CrossSectionListRefresher(this).run();
      refreshCrossSection();
   }

   private void attachListeners() {
      // The channel listener exists only for a ChannelRouting and the route listener for any
      // method, while the table listener is always attached to the data source so the
      // cross-section list can follow the store.
      RoutingMethod route = reach.getRoute();
      if (route instanceof ChannelRouting channel) {
         channelListener = new BasinChangeAdapter(this, this, channel);
      }
      if (route != null) {
         routeListener = new BasinListenerAdapter(this, this, route);
      }
      tableListener = new DataTableListenerAdapter(this, this, DataStore.getDataSource());
   }

   /**
    * Lays the rows out again: which rows show depends on the initial condition, the shape and the
    * routing method.
    */
   private void layoutRows() {
      RoutingMethod route = reach.getRoute();
      List<Component> cells = new ArrayList<>();
      // The initial-condition rows appear only when the method has a state, and the outflow field
      // only when a specified discharge is selected.
      if (route != null && route.getState() != null) {
         row(cells, "HND_Init_L", initialConditionCombo);
         if (isSpecifiedOutflow()) {
            row(cells, "HND_InitOutflow_L", initialOutflowField);
         }
      }
      row(cells, "HND_Length_L", lengthField);
      row(cells, "HND_Slope_L", slopeField);
      row(cells, "HND_ManningsN_L", roughnessField);
      if (route instanceof MuskingumCungeRouting) {
         row(cells, "HMC_IndexMethod_L", indexMethodCombo);
         row(cells, "HMC_Index_L", indexFlowField);
      }
      row(cells, "HND_Shape_L", shapeCombo);
      // A width row shows for every shape except circular, triangular and eight-point, and
      // circular shows a diameter instead; the side slope shows only for trapezoid and triangular,
      // and eight-point gets the cross-section row, so a triangular channel shows a side slope and
      // no width.
      ChannelShape shape = selectedShape();
      if (shape == ChannelShape.CIRCULAR) {
         row(cells, "HND_Diameter_L", diameterField);
      } else if (shape != ChannelShape.TRIANGULAR && shape != ChannelShape.EIGHT_POINT) {
         row(cells, "HND_Width_L", widthField);
      }
      if (shape == ChannelShape.TRAPEZOID || shape == ChannelShape.TRIANGULAR) {
         row(cells, "HND_SideSlope_L", sideSlopeField);
      }
      if (shape == ChannelShape.EIGHT_POINT) {
         row(cells, "HND_Xsect_L", crossSectionCombo);
      }
      if (hasParameter(RoutingParameter.SUBREACHES)) {
         row(cells, "HND_Subreaches_L", spaceStepField);
      }
      // Cells are gathered first and added only after displayComponents is called with no editor
      // rows; the form is then revalidated and the enabled state is set again for the new cells.
      displayComponents(null);
      for (Component cell : cells) {
         add(cell);
      }
      revalidate();
      repaint();
      updateEnabledState(true);
   }

   /**
    * Each row is three cells, a label, the field and a filler, to fill the three columns of the
    * form.
    */
   private static void row(List<Component> cells, String key, Component field) {
      FormLabel label = new FormLabel(Messages.getString(key), true);
      Collections.addAll(cells, label, field, FormGridLayout.filler());
   }

   private boolean isSpecifiedOutflow() {
      return Messages.getString("HND_Init_SpecifiedDischarge")
            .equals(initialConditionCombo.getSelectedItem());
   }

   /**
    * A negative index, when nothing is selected, falls back to TRAPEZOID; otherwise the combo
    * index picks the constant of the same position, so index 0 gives the first ChannelShape
    * constant.
    */
   private ChannelShape selectedShape() {
      int index = shapeCombo.getSelectedIndex();
      return index < 0 ? ChannelShape.TRAPEZOID : ChannelShape.values()[index];
   }

   /**
    * Index 1 is the celerity entry and index 0 the flow entry, in the order the combo box was
    * filled.
    */
   private boolean isCelerityIndex() {
      return indexMethodCombo.getSelectedIndex() == 1;
   }

   private boolean hasParameter(RoutingParameter type) {
      RoutingMethod route = reach.getRoute();
      return route != null && route.getParameters().stream()
            .anyMatch(p -> p.getType() == type);
   }

   /**
    * @return the formatted value of one of the method's parameters, or empty text when the
    *         method has none of that kind or it is unset
    */
   private String valueText(RoutingParameter type) {
      RoutingMethod route = reach.getRoute();
      if (route == null) {
         return "";
      }
      // The method's parameters come before the state's, so the first match wins when a type
      // appears in both; the list is a copy, so adding the state's parameters leaves the method's
      // own list unchanged.
      List<Parameter<?>> list = new ArrayList<>(route.getParameters());
      if (route.getState() != null) {
         list.addAll(route.getState().getParameters());
      }
      for (Parameter<?> parameter : list) {
         if (parameter.getType() == type) {
            return parameter.getFormattedValue();
         }
      }
      return "";
   }

   /**
    * With now true the field is set directly; otherwise the text is read at call time and written
    * on the event dispatch thread, and it is skipped when the panel was disposed before the task
    * ran.
    */
   private void refreshField(ValueField field, RoutingParameter type, boolean now) {
      String text = valueText(type);
      if (now) {
         field.setValue(text);
      } else {
         SwingUtilities.invokeLater(() -> {
            if (!disposed) {
               field.updateText(text);
            }
         });
      }
   }

   /**
    * Shows the element's name again.
    */
   void refreshName(boolean now) {
      String name = reach.getName();
      if (now) {
         nameLabel.setText(name);
      } else {
         SwingUtilities.invokeLater(new LabelTextUpdater(this, name));
      }
   }

   /**
    * Selects the method's initial condition in its combo box.
    */
   void refreshInitialCondition(boolean now) {
      RoutingMethod route = reach.getRoute();
      // With no routing method the combo shows inflow equals outflow.
      InitialConditionType type = route == null ? InitialConditionType.INFLOW_EQUALS_OUTFLOW
            : route.getOutflowKind();
      InitMethodUpdater updater = new InitMethodUpdater(this, type);
      if (now) {
         updater.run();
         // Only on the immediate path is the resulting selection recorded as the combo's current
         // item, the one that later edits are compared against.
         initialConditionCombo.setCurrentItem(initialConditionCombo.getSelectedItem());
      } else {
         SwingUtilities.invokeLater(updater);
      }
   }

   /**
    * Shows every value of the method again.
    */
   void refreshParameterFields(boolean now) {
      refreshField(initialOutflowField, RoutingParameter.INITIAL_OUTFLOW, now);
      refreshField(lengthField, RoutingParameter.LENGTH, now);
      refreshField(slopeField, RoutingParameter.SLOPE, now);
      refreshField(roughnessField, RoutingParameter.MANNINGS_N, now);
      refreshField(widthField, RoutingParameter.WIDTH, now);
      // The diameter of a circular channel is held in the WIDTH parameter, so both fields load the
      // same value.
      refreshField(diameterField, RoutingParameter.WIDTH, now);
      refreshField(sideSlopeField, RoutingParameter.SIDE_SLOPE, now);
      refreshField(spaceStepField, RoutingParameter.SUBREACHES, now);
      if (now) {
         // Celerity is chosen only when the index flow is empty and the index celerity is set: a
         // flow of empty text and a celerity of 2.5 select index 1, while both empty select the
         // flow entry.
         boolean celerity = valueText(RoutingParameter.INDEX_FLOW).isEmpty()
               && !valueText(RoutingParameter.INDEX_CELERITY).isEmpty();
         indexMethodCombo.setSelectedIndex(celerity ? 1 : 0);
         indexMethodCombo.setCurrentItem(indexMethodCombo.getSelectedItem());
         refreshIndexField();
      } else {
         // The queued path leaves the combo as it is and only fills the index field for whichever
         // kind is selected when the task runs.
         SwingUtilities.invokeLater(() -> {
            if (!disposed) {
               indexFlowField.updateText(valueText(isCelerityIndex()
                     ? RoutingParameter.INDEX_CELERITY : RoutingParameter.INDEX_FLOW));
            }
         });
      }
   }

   private void refreshIndexField() {
      indexFlowField.setValue(valueText(isCelerityIndex()
            ? RoutingParameter.INDEX_CELERITY : RoutingParameter.INDEX_FLOW));
   }

   /** The reach length changed. */
   void refreshStart() {
      SwingUtilities.invokeLater(new LengthUpdater(this, valueText(RoutingParameter.LENGTH)));
   }

   /** The slope changed. */
   void refreshStop() {
      refreshField(slopeField, RoutingParameter.SLOPE, false);
   }

   /** Manning's n changed. */
   void refreshPause() {
      refreshField(roughnessField, RoutingParameter.MANNINGS_N, false);
   }

   /** The bottom width or diameter changed. */
   void refreshResume() {
      refreshField(widthField, RoutingParameter.WIDTH, false);
      refreshField(diameterField, RoutingParameter.WIDTH, false);
   }

   /** The side slope changed. */
   void refreshReset() {
      refreshField(sideSlopeField, RoutingParameter.SIDE_SLOPE, false);
   }

   /** The initial outflow changed. */
   void refreshRestart() {
      SwingUtilities.invokeLater(
            new InitialOutflowUpdater(this, valueText(RoutingParameter.INITIAL_OUTFLOW)));
   }

   /** The index flow changed. */
   void refreshEnable() {
      SwingUtilities.invokeLater(() -> {
         // The value is written only while the combo selects the matching index kind, so a flow
         // change does not overwrite a celerity shown in the field.
         if (!disposed && !isCelerityIndex()) {
            indexFlowField.updateText(valueText(RoutingParameter.INDEX_FLOW));
         }
      });
   }

   /** The index celerity changed. */
   void refreshDisable() {
      SwingUtilities.invokeLater(() -> {
         if (!disposed && isCelerityIndex()) {
            indexFlowField.updateText(valueText(RoutingParameter.INDEX_CELERITY));
         }
      });
   }

   /** The invert changed; this tab does not show it, so there is nothing to update. */
   void refreshClose() {
   }

   /** The number of subreaches changed. */
   void refreshOpen() {
      SwingUtilities.invokeLater(new TextUpdater(this, valueText(RoutingParameter.SUBREACHES)));
   }

   /** Another value of the method changed. */
   void refreshSave() {
      refreshParameterFields(false);
   }

   /**
    * Selects the eight-point cross section of the channel in its combo box.
    */
   private void refreshCrossSection() {
      // A method that is not a channel routing selects with an empty name.
      new CrossSectionSelectUpdater(this, reach.getRoute() instanceof ChannelRouting channel
            ? channel.getCrossSectionName() : "").run();
   }

   /** The shape changed. */
   void refreshShape() {
      // Both steps queue their work, and invokeLater runs tasks in order, so the layout queued by
      // refreshShapeFields runs after the shape updater and reads the combo once that task has
      // run.
      refreshShape(false);
      refreshShapeFields();
   }

   private void refreshShape(boolean now) {
      ChannelShape shape = reach.getRoute() instanceof ChannelRouting channel
            ? channel.getShape() : ChannelShape.TRAPEZOID;
      if (now) {
         // The shape's ordinal is used as the combo index, the inverse of selectedShape.
         shapeCombo.setSelectedIndex(shape.ordinal());
         shapeCombo.setCurrentItem(shapeCombo.getSelectedItem());
      } else {
         SwingUtilities.invokeLater(new CircleShapeUpdater(this, shape));
      }
   }

   /** Shows the dimensions the shape needs again. */
   void refreshShapeFields() {
      refreshResume();
      refreshReset();
      SwingUtilities.invokeLater(() -> {
         if (!disposed) {
            layoutRows();
         }
      });
   }

   /** Shows the side slope again after a reset of the model. */
   void refreshResetFields() {
      refreshReset();
   }

   /** Shows the initial outflow again after the initial condition was set anew. */
   void refreshRestartFields() {
      refreshRestart();
   }

   /** The list of cross sections changed in the data store. */
   void refreshCrossSections() {
      SwingUtilities.invokeLater(new CrossSectionListRefresher(this));
   }

   /**
    * Enables the fields when the basin model may be saved.
    */
   void updateEnabledState(boolean now) {
      // The save permission is read when this is called, not when a queued updater later runs.
      EnabledStateUpdater updater = new EnabledStateUpdater(this, getBasinModel().savePermitted());
      if (now) {
         updater.run();
      } else {
         SwingUtilities.invokeLater(updater);
      }
   }

   @Override
   public Saveable getEditorComponents() {
      return null;
   }

   @Override
   public boolean hasChanges(NodeType event) {
      // Only basin events can report changes, and a modified field counts even when the current
      // layout hides it.
      if (!NodeType.BASIN.equals(event)) {
         return false;
      }
      return initialConditionCombo.isModified() || initialOutflowField.isModified()
            || lengthField.isModified() || slopeField.isModified() || roughnessField.isModified()
            || indexMethodCombo.isModified() || indexFlowField.isModified()
            || shapeCombo.isModified() || diameterField.isModified() || widthField.isModified()
            || sideSlopeField.isModified() || spaceStepField.isModified()
            || crossSectionCombo.isModified();
   }

   /**
    * Writes the edited values to the routing method. The method tells its listeners of each
    * change, so the fields follow by themselves.
    */
   @Override
   public boolean apply() {
      RoutingMethod route = reach.getRoute();
      if (route == null) {
         // Without a routing method nothing is stored and the apply counts as a success.
         return true;
      }
      int errors = 0;
      // The combo choices are written only when modified, and none of them adds to the error
      // count.
      if (initialConditionCombo.isModified()) {
         route.setInitialCondition(isSpecifiedOutflow()
               ? InitialConditionType.SPECIFIED_OUTFLOW : InitialConditionType.INFLOW_EQUALS_OUTFLOW);
      }
      if (route instanceof ChannelRouting channel && shapeCombo.isModified()) {
         channel.setShape(selectedShape());
      }
      if (route instanceof ChannelRouting channel && crossSectionCombo.isModified()) {
         Object section = crossSectionCombo.getSelectedItem();
         channel.setCrossSectionName(section == null
               || Messages.getString("HND_Xsect_None").equals(section) ? "" : section.toString());
      }
      // Each store adds one error when setValue returns a negative result, and nothing for an
      // unmodified field; failed length and slope give errors of 2, and the other values are still
      // written.
      errors += store(route, initialOutflowField, RoutingParameter.INITIAL_OUTFLOW);
      errors += store(route, lengthField, RoutingParameter.LENGTH);
      errors += store(route, slopeField, RoutingParameter.SLOPE);
      errors += store(route, roughnessField, RoutingParameter.MANNINGS_N);
      // Only the field the selected shape shows is written to WIDTH: the diameter for circular,
      // the width for every other shape.
      errors += store(route, selectedShape() == ChannelShape.CIRCULAR ? diameterField : widthField,
            RoutingParameter.WIDTH);
      errors += store(route, sideSlopeField, RoutingParameter.SIDE_SLOPE);
      errors += store(route, spaceStepField, RoutingParameter.SUBREACHES);
      if (route instanceof MuskingumCungeRouting
            && (indexFlowField.isModified() || indexMethodCombo.isModified())) {
         RoutingParameter used = isCelerityIndex()
               ? RoutingParameter.INDEX_CELERITY : RoutingParameter.INDEX_FLOW;
         RoutingParameter unused = isCelerityIndex()
               ? RoutingParameter.INDEX_FLOW : RoutingParameter.INDEX_CELERITY;
         // The chosen index kind is set from the field and the other kind is cleared with empty
         // text, so the method holds just one; the result of the clear is not counted.
         errors += route.setValue(used, indexFlowField.getText()) < 0 ? 1 : 0;
         route.setValue(unused, "");
      }
      // After the writes every field is reloaded at once from the method and the form is laid out
      // again, so the fields show the method's values rather than the typed text.
      reach.setModified();
      refreshInitialCondition(true);
      refreshShape(true);
      refreshParameterFields(true);
      refreshCrossSection();
      layoutRows();
      return errors == 0;
   }

   private static int store(RoutingMethod route, ValueField field, RoutingParameter type) {
      if (!field.isModified()) {
         return 0;
      }
      return route.setValue(type, field.getText()) < 0 ? 1 : 0;
   }

   @Override
   public void refresh() {
      refreshName(true);
      refreshInitialCondition(true);
      refreshShape(true);
      refreshParameterFields(true);
      refreshCrossSection();
      layoutRows();
   }

   @Override
   public void dispose() {
      // Each listener is detached and cleared, and disposed is set so that tasks still queued skip
      // their work when they run.
      super.dispose();
      if (channelListener != null) {
         channelListener.dispose();
         channelListener = null;
      }
      if (routeListener != null) {
         routeListener.dispose();
         routeListener = null;
      }
      if (tableListener != null) {
         tableListener.dispose();
         tableListener = null;
      }
      disposed = true;
   }
}
