/*
 * Builds a form of four labelled text rows for a deficit-constant loss model and keeps it in step
 * with that model. The constructor first creates a listener on the model, then builds each row and
 * fills it from the model; model change callbacks later call the matching refresh method.
 * getComponents lays the rows out as label, field and row-end triples. commit copies each field's
 * text back into the model, and dispose unregisters the listener.
 */
package hms.gui.loss.components;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.data.TextSize;
import app.model.basin.loss.DeficitConstantMethod;
import app.model.basin.loss.DeficitConstantListener;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Editor rows for the initial, maximum, constant and impervious loss parameters.
 */
class BasinLossPanel extends LossRateComponents {
   private final DeficitConstantMethod model;
   /**
    * Kept so dispose can unregister it from the model.
    */
   private final DeficitConstantListener listener;
   private FormLabel initLabel;
   private ValueField initField;
   private FormLabel maxLabel;
   private ValueField maxField;
   private FormLabel constLabel;
   private ValueField constField;
   private FormLabel impervLabel;
   private ValueField impervField;

   public BasinLossPanel(DeficitConstantMethod model) {
      this.model = model;
      this.listener = createListener();
      // Each build step ends with its refresh call, so every field holds the model's current value
      // once the constructor returns.
      buildComponents();
   }

   private DeficitConstantListener createListener() {
      return new BasinLossListener(this, model);
   }

   @Override
   public void dispose() {
      // dispose only unregisters the listener and leaves the built components in place.
      if (listener != null) {
         listener.unregister();
      }
   }

   private void buildComponents() {
      buildInitRow();
      buildMaxRow();
      buildConstRow();
      buildImpervRow();
   }

   private void buildInitRow() {
      initLabel = new FormLabel(Messages.getString("LDC_Init_L"), true);
      initLabel.setToolTipText(Messages.getString("LDC_Init_TT"));
      initField = new ValueField(TextSize.PARAMETER.getFormat());
      refreshInit();
   }

   private void buildMaxRow() {
      maxLabel = new FormLabel(Messages.getString("LDC_Max_L"), true);
      maxLabel.setToolTipText(Messages.getString("LDC_Max_TT"));
      maxField = new ValueField(TextSize.PARAMETER.getFormat());
      refreshMax();
   }

   private void buildConstRow() {
      constLabel = new FormLabel(Messages.getString("LDC_Const_L"), true);
      constLabel.setToolTipText(Messages.getString("LDC_Const_TT"));
      constField = new ValueField(TextSize.PARAMETER.getFormat());
      refreshConst();
   }

   private void buildImpervRow() {
      impervLabel = new FormLabel(Messages.getString("LDC_Imperv_L"), true);
      impervLabel.setToolTipText(Messages.getString("LDC_Imperv_TT"));
      impervField = new ValueField(TextSize.PARAMETER.getFormat());
      refreshImperv();
   }

   @Override
   public void refresh() {
      refreshInit();
      refreshMax();
      refreshConst();
      refreshImperv();
   }

   /**
    * Reads the initial deficit through getValue() on the object the model returns, unlike the
    * constant and impervious rows, which read a ParameterValue directly.
    */
   final void refreshInit() {
      ParameterValue param = model.getInitialDeficit().getValue();
      // A null parameter gives empty units and empty text, so an unset value clears the row
      // instead of failing; otherwise the label shows getUnits() and the field shows toString().
      String label = Optional.ofNullable(param).map(ParameterValue::getUnits).orElse("");
      String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
      initLabel.setUnits(label);
      initField.setValue(text);
   }

   final void refreshMax() {
      ParameterValue param = model.getMaximumDeficit().getValue();
      String label = Optional.ofNullable(param).map(ParameterValue::getUnits).orElse("");
      String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
      maxLabel.setUnits(label);
      maxField.setValue(text);
   }

   final void refreshConst() {
      ParameterValue param = model.getConstantRate();
      String label = Optional.ofNullable(param).map(ParameterValue::getUnits).orElse("");
      String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
      constLabel.setUnits(label);
      constField.setValue(text);
   }

   final void refreshImperv() {
      ParameterValue param = model.getPercentImpervious();
      String label = Optional.ofNullable(param).map(ParameterValue::getUnits).orElse("");
      String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
      impervLabel.setUnits(label);
      impervField.setValue(text);
   }

   @Override
   public Component[] getComponents() {
      // Collects 4 rows of 3 components each, so the array always has 12 entries, in the order
      // initial, maximum, constant, impervious.
      List<Component> list = new ArrayList<>();
      list.addAll(List.of(initRowComponents()));
      list.addAll(List.of(maxRowComponents()));
      list.addAll(List.of(constRowComponents()));
      list.addAll(List.of(impervRowComponents()));
      return list.toArray(Component[]::new);
   }

   private Component[] initRowComponents() {
      // createRowEnd() is called again each time, so every call of getComponents gets new row-end
      // markers.
      return new Component[]{initLabel, initField, FormGridLayout.createRowEnd()};
   }

   private Component[] maxRowComponents() {
      return new Component[]{maxLabel, maxField, FormGridLayout.createRowEnd()};
   }

   private Component[] constRowComponents() {
      return new Component[]{constLabel, constField, FormGridLayout.createRowEnd()};
   }

   private Component[] impervRowComponents() {
      return new Component[]{impervLabel, impervField, FormGridLayout.createRowEnd()};
   }

   /**
    * Writes every field's raw text to the model in row order, with no parsing or validation here;
    * the model setters decide how the text is read.
    */
   @Override
   public void commit() {
      applyInit();
      applyMax();
      applyConst();
      applyImperv();
   }

   private void applyInit() {
      String text = initField.getText();
      model.setInitialDeficit(text);
   }

   private void applyMax() {
      String text = maxField.getText();
      model.setMaximumDeficit(text);
   }

   private void applyConst() {
      String text = constField.getText();
      model.setConstantRate(text);
   }

   private void applyImperv() {
      String text = impervField.getText();
      model.setPercentImpervious(text);
   }
}
