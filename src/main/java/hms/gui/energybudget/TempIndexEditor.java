/*
 * Builds the form that edits a temperature-index snow model's parameters, and copies values
 * between the form and the model. The constructor creates a presenter, then one label plus field
 * or selector per parameter, and fills each from the model as soon as it exists. getComponents
 * returns the visible rows as one flat list, and the three method boxes (wet melt, dry melt,
 * ground melt) decide which rate, pattern or function row follows each of them. applyToModel
 * writes every row back, storing only the value that matches each selected method and blanking its
 * alternatives; dispose releases the presenter and the selectors.
 */
package hms.gui.energybudget;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.button.FactorButton;
import hms.gui.combo.BasinTypeChooser;
import hms.gui.combo.DryMeltMethodBox;
import hms.gui.combo.FunctionSelector;
import hms.gui.combo.GroundMethodBox;
import hms.gui.combo.MeltPatternSelector;
import hms.gui.snowpack.PairedDataEditor;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.snow.TemperatureIndexBase;
import hms.model.basin.snow.TemperatureIndexListener;
import hms.model.basin.snow.WetMeltMethod;
import hms.model.basin.snow.DryMeltMethod;
import hms.model.basin.snow.ListenableSnowParameters;
import hms.model.basin.snow.SnowParameter;
import hms.model.basin.snow.GroundMeltMethod;
import hms.model.data.TextSize;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JOptionPane;

public class TempIndexEditor extends TempIndexEditorBase {

  /**
   * Model that every update method reads and every apply method writes; several methods check it
   * for null, but createPresenter and the method-box updates call it directly.
   */
  private final TemperatureIndexBase model;
  /**
   * Created from this editor and the model's basin before any component exists, and released first
   * in dispose.
   */
  private final TemperatureIndexListener presenter;

  /**
   * Most parameters use a FormLabel plus ValueField pair; pattern and function parameters use a
   * selector plus a FactorButton that acts on that selector.
   */
  private FormLabel rainTempLabel;
  private ValueField rainTempField;

  private FormLabel baseTempLabel;
  private ValueField baseTempField;

  private FormLabel dryRateLabel;
  private ValueField dryRateField;

  private FormLabel wetMeltMethodLabel;
  private BasinTypeChooser wetMeltMethodBox;

  private FormLabel wetRateLabel;
  private ValueField wetRateField;

  private FormLabel wetMeltPatternLabel;
  private MeltPatternSelector wetMeltPatternBox;
  private FactorButton wetMeltFactorButton;

  private FormLabel dryLimitLabel;
  private ValueField dryLimitField;

  private FormLabel dryMeltMethodLabel;
  private DryMeltMethodBox dryMeltMethodBox;

  private FormLabel dryMeltLabel;
  private ValueField dryMeltField;

  private FormLabel dryMeltPatternLabel;
  private MeltPatternSelector dryMeltPatternBox;
  private FactorButton dryMeltFactorButton;

  private FormLabel atiMeltFuncLabel;
  private FunctionSelector atiMeltFuncBox;
  private FactorButton atiMeltFuncChooser;

  private FormLabel snowLimitLabel;
  private ValueField snowLimitField;

  private FormLabel ccFuncLabel;
  private FunctionSelector ccFuncBox;
  private FactorButton ccFuncChooser;

  private FormLabel ccAtiLabel;
  private ValueField ccAtiField;

  private FormLabel liquidLabel;
  private ValueField liquidField;

  private FormLabel groundMethodLabel;
  private GroundMethodBox groundMethodBox;

  private FormLabel groundMeltLabel;
  private ValueField groundMeltField;

  private FormLabel groundPatternLabel;
  private MeltPatternSelector groundPatternBox;
  private FactorButton groundFactorButton;

  /**
   * The model must be assigned before createPresenter runs, because the presenter is built from
   * model.getBasin(); a null model throws a NullPointerException here.
   */
  public TempIndexEditor(TemperatureIndexBase model) {
    this.model = model;
    this.presenter = createPresenter();
    initComponents();
  }

  private TemperatureIndexListener createPresenter() {
    return new TempIndexPresenter(this, model.getBasin());
  }

  /**
   * Each member is checked for null so that dispose can run even if a component was never created;
   * only the presenter and the five selectors get a dispose call, and the method boxes and buttons
   * do not.
   */
  @Override
  public void dispose() {
    if (Objects.nonNull(presenter)) {
      presenter.dispose();
    }
    if (Objects.nonNull(wetMeltPatternBox)) {
      wetMeltPatternBox.dispose();
    }
    if (Objects.nonNull(dryMeltPatternBox)) {
      dryMeltPatternBox.dispose();
    }
    if (Objects.nonNull(atiMeltFuncBox)) {
      atiMeltFuncBox.dispose();
    }
    if (Objects.nonNull(ccFuncBox)) {
      ccFuncBox.dispose();
    }
    if (Objects.nonNull(groundPatternBox)) {
      groundPatternBox.dispose();
    }
  }

  /**
   * Each step both creates its components and fills them from the model, so the method boxes hold
   * a selection before getComponents first asks which rows to show.
   */
  private void initComponents() {
    initRainTemp();
    initBaseTemp();
    initDryRate();
    initWetMeltMethod();
    initWetRate();
    initWetMeltPattern();
    initDryLimit();
    initDryMeltMethod();
    initDryMelt();
    initDryMeltPattern();
    initAtiMeltFunc();
    initSnowLimit();
    initCcFunc();
    initCcAti();
    initLiquid();
    initGroundMethod();
    initGroundMelt();
    initGroundPattern();
  }

  private void initRainTemp() {
    rainTempLabel = new FormLabel(Messages.getString("TempIndex_RainTemp_L"), true);
    rainTempLabel.setToolTipText(Messages.getString("TempIndex_RainTemp_TT"));

    // All numeric fields share the default text-size format, so they format values the same way.
    rainTempField = new ValueField(TextSize.DEFAULT.getFormat());

    // Filling the field right after it is made means the form shows model values from its first
    // layout, with no separate pass.
    updateRainTemp();
  }

  private void initBaseTemp() {
    baseTempLabel = new FormLabel(Messages.getString("TempIndex_BaseTemp_L"), true);
    baseTempLabel.setToolTipText(Messages.getString("TempIndex_BaseTemp_TT"));

    baseTempField = new ValueField(TextSize.DEFAULT.getFormat());

    updateBaseTemp();
  }

  private void initDryRate() {
    dryRateLabel = new FormLabel(Messages.getString("TempIndex_DryRate_L"), true);
    dryRateLabel.setToolTipText(Messages.getString("TempIndex_DryRate_TT"));

    dryRateField = new ValueField(TextSize.DEFAULT.getFormat());

    updateDryRate();
  }

  private void initWetMeltMethod() {
    wetMeltMethodLabel = new FormLabel(Messages.getString("TempIndex_WetMeltMethod_L"));
    wetMeltMethodLabel.setToolTipText(Messages.getString("TempIndex_WetMeltMethod_TT"));

    wetMeltMethodBox = new BasinTypeChooser();

    // The selection is set before the listener is added, so setting the initial value cannot
    // trigger refreshLayout while the rest of the form is still unbuilt.
    updateWetMeltMethod();
    // the selected method decides which rows are shown
    wetMeltMethodBox.addActionListener(event -> refreshLayout());
  }

  private void initWetRate() {
    wetRateLabel = new FormLabel(Messages.getString("TempIndex_WetRate_L"), true);
    wetRateLabel.setToolTipText(Messages.getString("TempIndex_WetRate_TT"));

    wetRateField = new ValueField(TextSize.DEFAULT.getFormat());

    updateWetRate();
  }

  private void initWetMeltPattern() {
    wetMeltPatternLabel = new FormLabel(Messages.getString("TempIndex_WetMeltPattern_L"), true);
    wetMeltPatternLabel.setToolTipText(Messages.getString("TempIndex_WetMeltPattern_TT"));

    // The selector is tied to the wet melt rate parameter, which decides which melt patterns it
    // lists.
    wetMeltPatternBox = new MeltPatternSelector(SnowParameter.WET_MELT_RATE);

    updateWetMeltPattern();

    // The button takes the selector as its argument, so it can only be created after the selector
    // exists.
    wetMeltFactorButton = new FactorButton(wetMeltPatternBox);
    wetMeltFactorButton.setToolTipText(Messages.getString("TempIndex_WetMeltPattern_Chooser_TT"));
  }

  private void initDryLimit() {
    dryLimitLabel = new FormLabel(Messages.getString("TempIndex_DryLimit_L"), true);
    dryLimitLabel.setToolTipText(Messages.getString("TempIndex_DryLimit_TT"));

    dryLimitField = new ValueField(TextSize.DEFAULT.getFormat());

    updateDryLimit();
  }

  private void initDryMeltMethod() {
    dryMeltMethodLabel = new FormLabel(Messages.getString("TempIndex_DryMeltMethod_L"));
    dryMeltMethodLabel.setToolTipText(Messages.getString("TempIndex_DryMeltMethod_TT"));

    dryMeltMethodBox = new DryMeltMethodBox();

    updateDryMeltMethod();
    // As with the wet melt box, the listener is added only after the model's method has been
    // selected.
    dryMeltMethodBox.addActionListener(event -> refreshLayout());
  }

  private void initDryMelt() {
    dryMeltLabel = new FormLabel(Messages.getString("TempIndex_DryMelt_L"), true);
    dryMeltLabel.setToolTipText(Messages.getString("TempIndex_DryMelt_TT"));

    dryMeltField = new ValueField(TextSize.DEFAULT.getFormat());

    updateDryMelt();
  }

  private void initDryMeltPattern() {
    dryMeltPatternLabel = new FormLabel(Messages.getString("TempIndex_DryMeltPttn_L"), true);
    dryMeltPatternLabel.setToolTipText(Messages.getString("TempIndex_DryMeltPttn_TT"));

    dryMeltPatternBox = new MeltPatternSelector(SnowParameter.DRY_MELT_RATE);

    updateDryMeltPattern();

    dryMeltFactorButton = new FactorButton(dryMeltPatternBox);
    dryMeltFactorButton.setToolTipText(Messages.getString("TempIndex_DryMeltPttn_Chooser_TT"));
  }

  private void initAtiMeltFunc() {
    atiMeltFuncLabel = new FormLabel(Messages.getString("TempIndex_AtiMeltFunc_L"), true);
    atiMeltFuncLabel.setToolTipText(Messages.getString("TempIndex_AtiMeltFunc_TT"));

    // Lists functions of the ATI melt-rate data type; the wizard button below works on this same
    // selector.
    atiMeltFuncBox = new FunctionSelector(DataType.ATI_MELTRATE);

    updateAtiMeltFunc();

    // Because fireActionPerformed is overridden without a call to super, the default FactorButton
    // action never runs for this button, and the wizard opens instead. getFrameForComponent finds
    // the frame that holds the button and uses it as the dialog's owner.
    atiMeltFuncChooser = new FactorButton(atiMeltFuncBox) {
      @Override
      protected void fireActionPerformed(ActionEvent event) {
        // The melt-function wizard takes the place of the plain chooser here: it starts from the
        // function selected, builds or edits one, and selects it when saved.
        new PairedDataEditor(JOptionPane.getFrameForComponent(this), atiMeltFuncBox).setVisible(true);
      }
    };
    atiMeltFuncChooser.setToolTipText(Messages.getString("TempIndex_AtiMeltFunc_Chooser_TT"));
  }

  private void initSnowLimit() {
    snowLimitLabel = new FormLabel(Messages.getString("TempIndex_SnowLimit_L"), true);
    snowLimitLabel.setToolTipText(Messages.getString("TempIndex_SnowLimit_TT"));

    snowLimitField = new ValueField(TextSize.DEFAULT.getFormat());

    updateSnowLimit();
  }

  private void initCcFunc() {
    ccFuncLabel = new FormLabel(Messages.getString("TempIndex_CcFunc_L"));
    ccFuncLabel.setToolTipText(Messages.getString("TempIndex_CcFunc_TT"));

    // The cold-content function uses the plain FactorButton behaviour, unlike the ATI melt
    // function above.
    ccFuncBox = new FunctionSelector(DataType.ATI_COLDRATE);

    updateCcFunc();

    ccFuncChooser = new FactorButton(ccFuncBox);
    ccFuncChooser.setToolTipText(Messages.getString("TempIndex_CcFunc_Chooser_TT"));
  }

  private void initCcAti() {
    ccAtiLabel = new FormLabel(Messages.getString("TempIndex_CcAti_L"), true);
    ccAtiLabel.setToolTipText(Messages.getString("TempIndex_CcAti_TT"));

    ccAtiField = new ValueField(TextSize.DEFAULT.getFormat());

    updateCcAti();
  }

  private void initLiquid() {
    liquidLabel = new FormLabel(Messages.getString("TempIndex_Liquid_L"), true);
    liquidLabel.setToolTipText(Messages.getString("TempIndex_Liquid_TT"));

    liquidField = new ValueField(TextSize.DEFAULT.getFormat());

    updateLiquid();
  }

  private void initGroundMethod() {
    groundMethodLabel = new FormLabel(Messages.getString("TempIndex_GroundMethod_L"));
    groundMethodLabel.setToolTipText(Messages.getString("TempIndex_GroundMethod_TT"));

    groundMethodBox = new GroundMethodBox();

    updateGroundMethod();
    // A change in ground method adds or removes the ground rate or ground pattern row, so the
    // layout is rebuilt.
    groundMethodBox.addActionListener(event -> refreshLayout());
  }

  private void initGroundMelt() {
    groundMeltLabel = new FormLabel(Messages.getString("TempIndex_GroundMelt_L"), true);
    groundMeltLabel.setToolTipText(Messages.getString("TempIndex_GroundMelt_TT"));

    groundMeltField = new ValueField(TextSize.DEFAULT.getFormat());

    updateGroundMelt();
  }

  private void initGroundPattern() {
    groundPatternLabel = new FormLabel(Messages.getString("TempIndex_GroundPattern_L"), true);
    groundPatternLabel.setToolTipText(Messages.getString("TempIndex_GroundPattern_TT"));

    groundPatternBox = new MeltPatternSelector(SnowParameter.GROUND_MELT_RATE);

    updateGroundPattern();

    groundFactorButton = new FactorButton(groundPatternBox);
    groundFactorButton.setToolTipText(Messages.getString("TempIndex_GroundPattern_Chooser_TT"));
  }

  /**
   * Refreshes only the ten plain value fields; the three method boxes and the pattern and function
   * selectors keep whatever selection they already have.
   */
  @Override
  public void updateFromModel() {
    updateRainTemp();
    updateBaseTemp();
    updateDryRate();
    updateWetRate();
    updateDryLimit();
    updateDryMelt();
    updateSnowLimit();
    updateCcAti();
    updateLiquid();
    updateGroundMelt();
  }

  /**
   * A missing model or missing value yields empty units and empty text. For example, a null rain
   * temperature clears both the label units and the field instead of throwing.
   */
  private void updateRainTemp() {
    ParameterValue value = Optional.ofNullable(model).map(TemperatureIndexBase::getRainTemperature).orElse(null);

    String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
    String label = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

    // Units go on the label and the value text goes in the field, so one read of the
    // ParameterValue sets both.
    rainTempLabel.setUnits(name);
    rainTempField.setValue(label);
  }

  private void updateBaseTemp() {
    ParameterValue value = Optional.ofNullable(model).map(TemperatureIndexBase::getBaseTemperature).orElse(null);

    String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
    String label = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

    baseTempLabel.setUnits(name);
    baseTempField.setValue(label);
  }

  private void updateDryRate() {
    // Only the value text is shown here; unlike the temperature rows, the dry-rate label never
    // gets units.
    String text = Optional.ofNullable(model).map(TemperatureIndexBase::getDryRate).map(ParameterValue::toString).orElse("");
    dryRateField.setValue(text);
  }

  private void updateWetMeltMethod() {
    // The model is used directly here, so this call needs a non-null model.
    WetMeltMethod type = model.getWetMeltMethod();

    // A null or UNDEFINED method is shown as FIXED_VALUE. The box is selected by display name, so
    // the names must match the entries the box holds.
    String text = (Objects.isNull(type) || type == WetMeltMethod.UNDEFINED) ? WetMeltMethod.FIXED_VALUE.getDisplayName() : type.getDisplayName();
    wetMeltMethodBox.setSelection(text);
  }

  private void updateWetRate() {
    ParameterValue value = Optional.ofNullable(model).map(TemperatureIndexBase::getWetMeltRate).orElse(null);

    String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
    String label = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

    wetRateLabel.setUnits(name);
    wetRateField.setValue(label);
  }

  private void updateWetMeltPattern() {
    // A null model or a null pattern gives an empty name, which is what setSelectedName receives.
    String text = Optional.ofNullable(model).map(TemperatureIndexBase::getWetMeltPattern).orElse("");
    wetMeltPatternBox.setSelectedName(text);
  }

  private void updateDryLimit() {
    ParameterValue value = Optional.ofNullable(model).map(TemperatureIndexBase::getDryLimit).orElse(null);

    String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
    String label = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

    dryLimitLabel.setUnits(name);
    dryLimitField.setValue(label);
  }

  private void updateDryMeltMethod() {
    DryMeltMethod snapshot = model.getDryMeltMethod();

    // Unlike the wet and ground boxes, an unset dry melt method falls back to ATI_FUNCTION, so a
    // new model shows the ATI function row.
    String text = (Objects.isNull(snapshot) || snapshot == DryMeltMethod.UNDEFINED) ?
        DryMeltMethod.ATI_FUNCTION.getDisplayName() : snapshot.getDisplayName();

    dryMeltMethodBox.setSelection(text);
  }

  private void updateDryMelt() {
    ParameterValue value = Optional.ofNullable(model).map(TemperatureIndexBase::getDryMeltRate).orElse(null);

    String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
    String label = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

    dryMeltLabel.setUnits(name);
    dryMeltField.setValue(label);
  }

  private void updateDryMeltPattern() {
    // The dry melt pattern is read from the basin, not from the model; a null model or a null
    // basin gives an empty name.
    String text = Optional.ofNullable(model).map(TemperatureIndexBase::getBasin).map(ListenableSnowParameters::getDryMeltPattern).orElse("");
    dryMeltPatternBox.setSelectedName(text);
  }

  private void updateAtiMeltFunc() {
    String text = Optional.ofNullable(model).map(TemperatureIndexBase::getAtiMeltFunction).orElse("");
    atiMeltFuncBox.setSelectedName(text);
  }

  private void updateSnowLimit() {
    ParameterValue value = Optional.ofNullable(model).map(TemperatureIndexBase::getSnowLimit).orElse(null);

    String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
    String label = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

    snowLimitLabel.setUnits(name);
    snowLimitField.setValue(label);
  }

  private void updateCcFunc() {
    String text = Optional.ofNullable(model).map(TemperatureIndexBase::getCcFunction).orElse("");
    ccFuncBox.setSelectedName(text);
  }

  private void updateCcAti() {
    String text = Optional.ofNullable(model).map(TemperatureIndexBase::getCcAti).map(ParameterValue::toString).orElse("");
    ccAtiField.setValue(text);
  }

  private void updateLiquid() {
    ParameterValue value = Optional.ofNullable(model).map(TemperatureIndexBase::getLiquidWater).orElse(null);

    String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
    String label = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

    liquidLabel.setUnits(name);
    liquidField.setValue(label);
  }

  private void updateGroundMethod() {
    // The stored ground method value is turned into the enum first; a null result or UNDEFINED
    // falls back to FIXED_VALUE for display.
    GroundMeltMethod mode = GroundMeltMethod.fromValue(model.getGroundMeltMethodValue());

    String text = (Objects.isNull(mode) || mode == GroundMeltMethod.UNDEFINED) ?
        GroundMeltMethod.FIXED_VALUE.getDisplayName() : mode.getDisplayName();

    groundMethodBox.setSelection(text);
  }

  private void updateGroundMelt() {
    ParameterValue value = Optional.ofNullable(model).map(TemperatureIndexBase::getGroundMeltRate).orElse(null);

    String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
    String label = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

    groundMeltLabel.setUnits(name);
    groundMeltField.setValue(label);
  }

  private void updateGroundPattern() {
    String text = Optional.ofNullable(model).map(TemperatureIndexBase::getGroundMeltPattern).orElse("");
    groundPatternBox.setSelectedName(text);
  }

  /**
   * Each row adds exactly three entries, with a filler in the third column when there is no
   * button. For example, wet FIXED_VALUE, dry ATI_FUNCTION and ground ANNUAL_PATTERN give fourteen
   * rows, so 42 components.
   */
  @Override
  public Component[] getComponents() {
    List<Component> list = new ArrayList<>();
    list.addAll(List.of(rainTempComponents()));
    list.addAll(List.of(baseTempComponents()));
    list.addAll(List.of(dryRateComponents()));
    list.addAll(List.of(wetMeltComponents()));
    list.addAll(List.of(dryLimitComponents()));
    list.addAll(List.of(dryMeltMethodComponents()));
    list.addAll(List.of(snowLimitComponents()));
    list.addAll(List.of(ccFuncComponents()));
    list.addAll(List.of(ccAtiComponents()));
    list.addAll(List.of(liquidComponents()));
    list.addAll(List.of(groundMethodComponents()));
    return list.toArray(Component[]::new);
  }

  private Component[] rainTempComponents() {
    return new Component[]{rainTempLabel, rainTempField, FormGridLayout.createFiller()};
  }

  private Component[] baseTempComponents() {
    return new Component[]{baseTempLabel, baseTempField, FormGridLayout.createFiller()};
  }

  private Component[] dryRateComponents() {
    return new Component[]{dryRateLabel, dryRateField, FormGridLayout.createFiller()};
  }

  private Component[] wetMeltComponents() {
    // The method row is always included; a selection other than FIXED_VALUE or ANNUAL_PATTERN,
    // null included, leaves it as the only row.
    List<Component> list = new ArrayList<>(List.of(wetMeltMethodComponents()));
    // The row choice follows the box's current selection, not the model, so unsaved changes to the
    // method are shown at once.
    WetMeltMethod type = wetMeltMethodBox.selectedBasinType();

    if (type == WetMeltMethod.FIXED_VALUE) {
      list.addAll(List.of(wetRateComponents()));
    }
    if (type == WetMeltMethod.ANNUAL_PATTERN) {
      list.addAll(List.of(wetMeltPatternComponents()));
    }
    return list.toArray(Component[]::new);
  }

  private Component[] wetMeltMethodComponents() {
    return new Component[]{wetMeltMethodLabel, wetMeltMethodBox, FormGridLayout.createFiller()};
  }

  private Component[] wetRateComponents() {
    return new Component[]{wetRateLabel, wetRateField, FormGridLayout.createFiller()};
  }

  private Component[] wetMeltPatternComponents() {
    return new Component[]{wetMeltPatternLabel, wetMeltPatternBox, wetMeltFactorButton};
  }

  private Component[] dryLimitComponents() {
    return new Component[]{dryLimitLabel, dryLimitField, FormGridLayout.createFiller()};
  }

  private Component[] dryMeltMethodComponents() {
    List<Component> list = new ArrayList<>(List.of(dryMeltMethodRow()));
    // The three checks are exclusive, so at most one of the rate, pattern or ATI function rows
    // follows the dry method row.
    DryMeltMethod snapshot = dryMeltMethodBox.getSelection();

    if (snapshot == DryMeltMethod.FIXED_VALUE) {
      list.addAll(List.of(dryMeltRow()));
    }
    if (snapshot == DryMeltMethod.ANNUAL_PATTERN) {
      list.addAll(List.of(dryMeltPatternRow()));
    }
    if (snapshot == DryMeltMethod.ATI_FUNCTION) {
      list.addAll(List.of(atiMeltRow()));
    }
    return list.toArray(Component[]::new);
  }

  private Component[] dryMeltMethodRow() {
    return new Component[]{dryMeltMethodLabel, dryMeltMethodBox, FormGridLayout.createFiller()};
  }

  private Component[] dryMeltRow() {
    return new Component[]{dryMeltLabel, dryMeltField, FormGridLayout.createFiller()};
  }

  private Component[] dryMeltPatternRow() {
    return new Component[]{dryMeltPatternLabel, dryMeltPatternBox, dryMeltFactorButton};
  }

  private Component[] atiMeltRow() {
    return new Component[]{atiMeltFuncLabel, atiMeltFuncBox, atiMeltFuncChooser};
  }

  private Component[] snowLimitComponents() {
    return new Component[]{snowLimitLabel, snowLimitField, FormGridLayout.createFiller()};
  }

  private Component[] ccFuncComponents() {
    return new Component[]{ccFuncLabel, ccFuncBox, ccFuncChooser};
  }

  private Component[] ccAtiComponents() {
    return new Component[]{ccAtiLabel, ccAtiField, FormGridLayout.createFiller()};
  }

  private Component[] liquidComponents() {
    return new Component[]{liquidLabel, liquidField, FormGridLayout.createFiller()};
  }

  private Component[] groundMethodComponents() {
    List<Component> list = new ArrayList<>(List.of(groundMethodRow()));

    // Ground melt offers only a rate row or a pattern row; any other selection shows just the
    // method row.
    GroundMeltMethod mode = groundMethodBox.getSelection();

    if (mode == GroundMeltMethod.FIXED_VALUE) {
      list.addAll(List.of(groundMeltRow()));
    }
    if (mode == GroundMeltMethod.ANNUAL_PATTERN) {
      list.addAll(List.of(groundPatternRow()));
    }
    return list.toArray(Component[]::new);
  }

  private Component[] groundMethodRow() {
    return new Component[]{groundMethodLabel, groundMethodBox, FormGridLayout.createFiller()};
  }

  private Component[] groundMeltRow() {
    return new Component[]{groundMeltLabel, groundMeltField, FormGridLayout.createFiller()};
  }

  private Component[] groundPatternRow() {
    return new Component[]{groundPatternLabel, groundPatternBox, groundFactorButton};
  }

  /**
   * Each method is stored before the rows that depend on it. Every conditional apply writes only
   * when its method is selected, so at most one branch per method group runs. When the selection
   * matches none of them, the stored rate, pattern and function stay as they were.
   */
  @Override
  public void applyToModel() {
    applyRainTemp();
    applyBaseTemp();
    applyDryRate();
    applyWetMeltMethod();
    applyWetRate();
    applyWetMeltPattern();
    applyDryLimit();
    applyDryMeltMethod();
    applyDryMelt();
    applyDryMeltPattern();
    applyAtiMeltFunc();
    applySnowLimit();
    applyCcFunc();
    applyCcAti();
    applyLiquid();
    applyGroundMethod();
    applyGroundMelt();
    applyGroundPattern();
  }

  private void applyRainTemp() {
    // The field text is passed to the model exactly as typed; any parsing is left to the setter.
    String text = rainTempField.getText();
    Optional.ofNullable(model).ifPresent(context -> context.setRainTemperature(text));
  }

  private void applyBaseTemp() {
    String text = baseTempField.getText();
    Optional.ofNullable(model).ifPresent(context -> context.setBaseTemperature(text));
  }

  private void applyDryRate() {
    String text = dryRateField.getText();
    Optional.ofNullable(model).ifPresent(context -> context.setDryRate(text));
  }

  private void applyWetMeltMethod() {
    // The selected method is stored even when it is null, because the model call sits inside the
    // model check, not a selection check.
    WetMeltMethod type = wetMeltMethodBox.selectedBasinType();
    Optional.ofNullable(model).ifPresent(context -> context.setWetMeltMethod(type));
  }

  private void applyWetRate() {
    // Runs only for FIXED_VALUE; the pattern step below handles ANNUAL_PATTERN.
    if (wetMeltMethodBox.selectedBasinType() != WetMeltMethod.FIXED_VALUE) {
      return;
    }
    String text = wetRateField.getText();
    Optional.ofNullable(model).ifPresent(context -> context.setWetMeltRate(text));
    // Blanking the pattern leaves the rate as the only wet melt source stored, matching the chosen
    // method.
    Optional.ofNullable(model).ifPresent(context -> context.setWetMeltPattern(""));
  }

  private void applyWetMeltPattern() {
    if (wetMeltMethodBox.selectedBasinType() != WetMeltMethod.ANNUAL_PATTERN) {
      return;
    }
    String selected = wetMeltPatternBox.getSelectedName();
    // The reverse of the fixed-rate case: the rate is blanked and the selected pattern is kept,
    // with a null selection stored as an empty name.
    Optional.ofNullable(model).ifPresent(context -> context.setWetMeltRate(""));
    Optional.ofNullable(model).ifPresent(context -> context.setWetMeltPattern(Objects.isNull(selected) ? "" : selected));
  }

  private void applyDryLimit() {
    String text = dryLimitField.getText();
    Optional.ofNullable(model).ifPresent(context -> context.setDryLimit(text));
  }

  private void applyDryMeltMethod() {
    DryMeltMethod snapshot = dryMeltMethodBox.getSelection();
    Optional.ofNullable(model).ifPresent(context -> context.setDryMeltMethod(snapshot));
  }

  private void applyDryMelt() {
    // Each of the three dry branches keeps its own value and blanks the other two. For example,
    // FIXED_VALUE stores the typed rate and clears both the pattern and the ATI function name.
    if (dryMeltMethodBox.getSelection() != DryMeltMethod.FIXED_VALUE) {
      return;
    }
    String text = dryMeltField.getText();
    Optional.ofNullable(model).ifPresent(context -> context.setDryMeltRate(text));
    Optional.ofNullable(model).ifPresent(context -> context.setDryMeltPattern(""));
    Optional.ofNullable(model).ifPresent(context -> context.setAtiMeltFunction(""));
  }

  private void applyDryMeltPattern() {
    if (dryMeltMethodBox.getSelection() != DryMeltMethod.ANNUAL_PATTERN) {
      return;
    }
    String selected = dryMeltPatternBox.getSelectedName();
    Optional.ofNullable(model).ifPresent(context -> context.setDryMeltRate(""));
    Optional.ofNullable(model).ifPresent(context -> context.setDryMeltPattern(Objects.isNull(selected) ? "" : selected));
    Optional.ofNullable(model).ifPresent(context -> context.setAtiMeltFunction(""));
  }

  private void applyAtiMeltFunc() {
    // With ATI_FUNCTION selected, both the rate and the pattern are blanked, and the function name
    // chosen here or through the wizard is stored.
    if (dryMeltMethodBox.getSelection() != DryMeltMethod.ATI_FUNCTION) {
      return;
    }
    String selected = atiMeltFuncBox.getSelectedName();
    Optional.ofNullable(model).ifPresent(context -> context.setDryMeltRate(""));
    Optional.ofNullable(model).ifPresent(context -> context.setDryMeltPattern(""));
    Optional.ofNullable(model).ifPresent(context -> context.setAtiMeltFunction(Objects.isNull(selected) ? "" : selected));
  }

  private void applySnowLimit() {
    String text = snowLimitField.getText();
    Optional.ofNullable(model).ifPresent(context -> context.setSnowLimit(text));
  }

  private void applyCcFunc() {
    // The cold-content function is stored whatever methods are selected, and a null selection
    // becomes an empty name.
    String selected = ccFuncBox.getSelectedName();
    Optional.ofNullable(model).ifPresent(context -> context.setCcFunction(Objects.isNull(selected) ? "" : selected));
  }

  private void applyCcAti() {
    String text = ccAtiField.getText();
    Optional.ofNullable(model).ifPresent(context -> context.setCcAti(text));
  }

  private void applyLiquid() {
    String text = liquidField.getText();
    Optional.ofNullable(model).ifPresent(context -> context.setLiquidWater(text));
  }

  private void applyGroundMethod() {
    // This writes through the basin, while updateGroundMethod reads the value from the model, so
    // both must refer to the same stored setting for a reload to show this choice.
    GroundMeltMethod mode = groundMethodBox.getSelection();
    // the ground melt method is stored on the basin itself
    Optional.ofNullable(model).map(TemperatureIndexBase::getBasin).ifPresent(listenable -> listenable.setGroundMeltMethod(mode));
  }

  private void applyGroundMelt() {
    // Same exclusive pattern as the wet melt pair: the chosen rate is kept and the ground pattern
    // is blanked.
    if (groundMethodBox.getSelection() != GroundMeltMethod.FIXED_VALUE) {
      return;
    }
    String text = groundMeltField.getText();
    Optional.ofNullable(model).ifPresent(context -> context.setGroundMeltRate(text));
    Optional.ofNullable(model).ifPresent(context -> context.setGroundMeltPattern(""));
  }

  private void applyGroundPattern() {
    if (groundMethodBox.getSelection() != GroundMeltMethod.ANNUAL_PATTERN) {
      return;
    }
    String selected = groundPatternBox.getSelectedName();
    // The ground rate is blanked so that only the selected pattern name, or an empty one for a
    // null selection, remains stored.
    Optional.ofNullable(model).ifPresent(context -> context.setGroundMeltRate(""));
    Optional.ofNullable(model).ifPresent(context -> context.setGroundMeltPattern(Objects.isNull(selected) ? "" : selected));
  }
}
