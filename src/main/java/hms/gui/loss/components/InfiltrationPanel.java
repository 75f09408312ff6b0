/*
 * Builds a Green-Ampt infiltration editor with two combo boxes and seven text rows, and shows only
 * the rows the combos select. The initial-method combo chooses between one moisture-deficit row
 * and the initial-plus-saturated content rows. The capillarity combo chooses between the
 * wetting-front suction row and the sorptivity row. The constructor registers a model listener,
 * then builds every row, hidden ones included, and fills each from the model. getComponents and
 * commit both branch on the current combo selections, so they lay out and write back only the rows
 * now visible.
 */
package hms.gui.loss.components;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.combo.InitialMethodCombo;
import hms.gui.combo.CapillarityComboBox;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.data.TextSize;
import app.model.basin.loss.CapillarityMethod;
import app.model.basin.loss.GreenAmptMethod;
import app.model.basin.loss.InfiltrationAdapter;
import app.model.basin.loss.InitialMethod;
import app.model.basin.loss.InitialVariable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Editor rows for the Green-Ampt infiltration parameters.
 */
public class InfiltrationPanel extends LossRateComponents {
   private final GreenAmptMethod model;
   /**
    * Held so dispose can unregister it; the listener calls the refresh methods below when the
    * model reports a change.
    */
   private final InfiltrationAdapter listener;
   private FormLabel initMethodLabel;
   private InitialMethodCombo initMethodCombo;
   private FormLabel initContentLabel;
   private ValueField initContentField;
   private FormLabel satLabel;
   private ValueField satField;
   private FormLabel initDeficitLabel;
   private ValueField initDeficitField;
   private FormLabel capLabel;
   private CapillarityComboBox capCombo;
   private FormLabel wettingLabel;
   private ValueField wettingField;
   private FormLabel sorptivityLabel;
   private ValueField sorptivityField;
   private FormLabel condLabel;
   private ValueField condField;
   private FormLabel imperviousLabel;
   private ValueField imperviousField;

   public InfiltrationPanel(GreenAmptMethod model) {
      this.model = model;
      this.listener = createListener();
      // All nine rows are built and filled here whatever the combos hold, so a later combo change
      // only alters which of these components getComponents returns.
      buildComponents();
   }

   private InfiltrationAdapter createListener() {
      return new InfiltrationListener(this, model);
   }

   @Override
   public void dispose() {
      // dispose only unregisters the listener; the built components are left as they are.
      if (listener != null) {
         listener.unregister();
      }
   }

   private void buildComponents() {
      buildInitMethodRow();
      buildInitContentRow();
      buildSatRow();
      buildDeficitRow();
      buildCapRow();
      buildWettingRow();
      buildSorptivityRow();
      buildCondRow();
      buildImpervRow();
   }

   /**
    * The initial method decides which moisture rows appear: the deficit row alone, or initial and
    * saturated content. getComponents and commit read this combo directly, and changing the
    * selection calls fireRefresh.
    */
   private void buildInitMethodRow() {
      initMethodLabel = new FormLabel(Messages.getString("CSM_Canopy_Initial_Method_L"), true);
      initMethodLabel.setToolTipText(Messages.getString("CSM_Canopy_Initial_Method_TT"));
      initMethodCombo = new InitialMethodCombo();
      // The combo is filled from the model before its action listener is attached, so this first
      // selection cannot reach fireRefresh through that listener.
      refreshInitMethod();
      initMethodCombo.addActionListener(event -> fireRefresh());
   }

   private void buildInitContentRow() {
      initContentLabel = new FormLabel(Messages.getString("LAM_InitialContent_L"), true);
      initContentLabel.setToolTipText(Messages.getString("LAM_InitialContent_TT"));
      initContentField = new ValueField(TextSize.PARAMETER.getFormat());
      refreshInitContent();
   }

   private void buildSatRow() {
      satLabel = new FormLabel(Messages.getString("LAM_SatContent_L"), true);
      satLabel.setToolTipText(Messages.getString("LAM_SatContent_TT"));
      satField = new ValueField(TextSize.PARAMETER.getFormat());
      refreshSat();
   }

   private void buildDeficitRow() {
      initDeficitLabel = new FormLabel(Messages.getString("LAM_InitialDeficit_L"), true);
      initDeficitLabel.setToolTipText(Messages.getString("LAM_InitialDeficit_TT"));
      initDeficitField = new ValueField(TextSize.PARAMETER.getFormat());
      refreshDeficit();
   }

   private void buildCapRow() {
      capLabel = new FormLabel(Messages.getString("LAM_GreenAmptCapillarityParameterOption_L"), true);
      capLabel.setToolTipText(Messages.getString("LAM_GreenAmptCapillarityParameterOption_TT"));
      capCombo = new CapillarityComboBox();
      refreshCap();
      // Same order as the initial-method row: the combo takes its selection from the model first,
      // and the listener that calls fireRefresh is attached afterwards.
      capCombo.addActionListener(event -> fireRefresh());
   }

   private void buildWettingRow() {
      wettingLabel = new FormLabel(Messages.getString("LAM_Wetting_L"), true);
      wettingLabel.setToolTipText(Messages.getString("LAM_Wetting_TT"));
      wettingField = new ValueField(TextSize.PARAMETER.getFormat());
      refreshWetting();
   }

   private void buildSorptivityRow() {
      sorptivityLabel = new FormLabel(Messages.getString("LAM_SoilSorptivity_L"), true);
      sorptivityLabel.setToolTipText(Messages.getString("LAM_SoilSorptivity_TT"));
      sorptivityField = new ValueField(TextSize.PARAMETER.getFormat());
      refreshSorptivity();
   }

   private void buildCondRow() {
      condLabel = new FormLabel(Messages.getString("LAM_Cond_L"), true);
      condLabel.setToolTipText(Messages.getString("LAM_Cond_TT"));
      condField = new ValueField(TextSize.PARAMETER.getFormat());
      refreshCond();
   }

   private void buildImpervRow() {
      imperviousLabel = new FormLabel(Messages.getString("LAM_Imperv_L"), true);
      imperviousLabel.setToolTipText(Messages.getString("LAM_Imperv_TT"));
      imperviousField = new ValueField(TextSize.PARAMETER.getFormat());
      refreshImperv();
   }

   @Override
   public void refresh() {
      // The two combo refreshes are left out, so refresh itself never resets a combo choice the
      // user has made but not yet committed.
      refreshInitContent();
      refreshSat();
      refreshDeficit();
      refreshWetting();
      refreshSorptivity();
      refreshCond();
      refreshImperv();
   }

   final void refreshInitMethod() {
      // Maps the model's InitialVariable to an InitialMethod and selects that entry by its display
      // string.
      InitialMethod method = InitialMethod.fromVariable(model.getInitialVariable());
      initMethodCombo.setSelection(method.getDisplayString());
   }

   final void refreshInitContent() {
      // The three moisture rows set only the field text and, unlike the other value rows, never
      // set units on their labels; a null value shows as an empty field.
      String label = Optional.ofNullable(model.getInitialContent()).map(ParameterValue::toString).orElse("");
      initContentField.setValue(label);
   }

   final void refreshSat() {
      String label = Optional.ofNullable(model.getSaturatedContent()).map(ParameterValue::toString).orElse("");
      satField.setValue(label);
   }

   final void refreshDeficit() {
      String label = Optional.ofNullable(model.getMoistureDeficit()).map(ParameterValue::toString).orElse("");
      initDeficitField.setValue(label);
   }

   final void refreshCap() {
      CapillarityMethod method = model.getCapillarityMethod();
      capCombo.setSelection(method.getDisplayName());
   }

   /**
    * The wetting, sorptivity, conductivity and impervious rows share this pattern: a null
    * parameter leaves empty units and text; otherwise the label takes getUnits() and the field
    * takes toString().
    */
   final void refreshWetting() {
      ParameterValue param = model.getSuction();
      String label = Optional.ofNullable(param).map(ParameterValue::getUnits).orElse("");
      String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
      wettingLabel.setUnits(label);
      wettingField.setValue(text);
   }

   final void refreshSorptivity() {
      ParameterValue param = model.getSorptivity();
      String label = Optional.ofNullable(param).map(ParameterValue::getUnits).orElse("");
      String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
      sorptivityLabel.setUnits(label);
      sorptivityField.setValue(text);
   }

   final void refreshCond() {
      ParameterValue param = model.getHydraulicConductivity();
      String label = Optional.ofNullable(param).map(ParameterValue::getUnits).orElse("");
      String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
      condLabel.setUnits(label);
      condField.setValue(text);
   }

   final void refreshImperv() {
      ParameterValue param = model.getPercentImpervious();
      String label = Optional.ofNullable(param).map(ParameterValue::getUnits).orElse("");
      String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
      imperviousLabel.setUnits(label);
      imperviousField.setValue(text);
   }

   @Override
   public Component[] getComponents() {
      // The initial-method row always comes first, and the remaining rows follow in a fixed order
      // with two either-or slots.
      List<Component> list = new ArrayList<>(List.of(initMethodComponents()));
      // Deficit mode puts one moisture row in place of two, so the form has 6 rows (18 components)
      // in deficit mode and 7 rows (21 components) otherwise.
      if (isDeficitMode()) {
         list.addAll(List.of(deficitComponents()));
      } else {
         list.addAll(List.of(initContentComponents()));
         list.addAll(List.of(satComponents()));
      }
      list.addAll(List.of(capComponents()));
      // Exactly one of suction and sorptivity is shown: SUCTION selects the wetting row, and any
      // other selection, null included, selects sorptivity.
      if (isSuctionOption()) {
         list.addAll(List.of(wettingComponents()));
      } else {
         list.addAll(List.of(sorptivityComponents()));
      }
      list.addAll(List.of(condComponents()));
      list.addAll(List.of(imperviousComponents()));
      return list.toArray(Component[]::new);
   }

   private Component[] initMethodComponents() {
      return new Component[]{initMethodLabel, initMethodCombo, FormGridLayout.createRowEnd()};
   }

   private Component[] initContentComponents() {
      return new Component[]{initContentLabel, initContentField, FormGridLayout.createRowEnd()};
   }

   private Component[] satComponents() {
      return new Component[]{satLabel, satField, FormGridLayout.createRowEnd()};
   }

   private Component[] deficitComponents() {
      return new Component[]{initDeficitLabel, initDeficitField, FormGridLayout.createRowEnd()};
   }

   private Component[] capComponents() {
      return new Component[]{capLabel, capCombo, FormGridLayout.createRowEnd()};
   }

   private Component[] wettingComponents() {
      return new Component[]{wettingLabel, wettingField, FormGridLayout.createRowEnd()};
   }

   private Component[] sorptivityComponents() {
      return new Component[]{sorptivityLabel, sorptivityField, FormGridLayout.createRowEnd()};
   }

   private Component[] condComponents() {
      return new Component[]{condLabel, condField, FormGridLayout.createRowEnd()};
   }

   private Component[] imperviousComponents() {
      return new Component[]{imperviousLabel, imperviousField, FormGridLayout.createRowEnd()};
   }

   @Override
   public void commit() {
      // The initial variable and the capillarity method are written before the values that depend
      // on them, using the same selection tests as getComponents.
      applyInitMethod();
      if (isDeficitMode()) {
         // In deficit mode the content and saturated fields are not written, so edits left in
         // hidden rows never reach the model; the same holds for whichever of wetting and
         // sorptivity is hidden.
         applyDeficit();
      } else {
         applyInitContent();
         applySat();
      }
      applyCap();
      if (isSuctionOption()) {
         applyWetting();
      } else {
         applySorptivity();
      }
      applyCond();
      applyImperv();
   }

   private void applyInitMethod() {
      // Takes the InitialVariable from the InitialMethod now selected in the combo, not from the
      // model, so the user's current choice is saved.
      InitialVariable variable = initMethodCombo.getSelection().getVariable();
      model.setInitialVariable(variable);
   }

   private void applyInitContent() {
      // Each text row hands the field's raw text to its model setter; this panel does no parsing
      // or range checks.
      String text = initContentField.getText();
      model.setInitialContent(text);
   }

   private void applySat() {
      String text = satField.getText();
      model.setSaturatedContent(text);
   }

   private void applyDeficit() {
      String text = initDeficitField.getText();
      model.setMoistureDeficit(text);
   }

   private void applyCap() {
      CapillarityMethod method = capCombo.getSelection();
      model.setCapillarityMethod(method);
   }

   private void applyWetting() {
      String text = wettingField.getText();
      model.setSuction(text);
   }

   private void applyCond() {
      String text = condField.getText();
      model.setHydraulicConductivity(text);
   }

   private void applySorptivity() {
      String text = sorptivityField.getText();
      model.setSorptivity(text);
   }

   private void applyImperv() {
      String text = imperviousField.getText();
      model.setPercentImpervious(text);
   }

   private boolean isDeficitMode() {
      // Compares by identity with InitialMethod.DEFICIT; any other selection, null included,
      // counts as content mode, which shows and saves initial and saturated content.
      return initMethodCombo.getSelection() == InitialMethod.DEFICIT;
   }

   /**
    * True only when the capillarity combo holds CapillarityMethod.SUCTION; getComponents and
    * commit use it in the same way.
    */
   private boolean isSuctionOption() {
      return capCombo.getSelection() == CapillarityMethod.SUCTION;
   }
}
