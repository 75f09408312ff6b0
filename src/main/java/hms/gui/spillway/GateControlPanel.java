/*
 * Edits one gate element: the identical-gate count, width, gate coefficient and orifice
 * coefficient, followed by a nested GateSubEditor. Each field is filled from the element by an
 * update method that also records the original value, and isModified compares against that value.
 * A GateControlListener made in the constructor calls these update methods when the model changes,
 * and dispose detaches it. apply writes each field's value back to the element as text, then
 * applies the sub-editor.
 */
package hms.gui.spillway;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.editor.reservoir.gate.GateSubEditor;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SpinnerField;
import hms.gui.widgets.ValueField;
import hms.model.basin.hydraulics.GateElement;
import hms.model.basin.hydraulics.GateModel;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SpinnerNumberModel;

public class GateControlPanel extends ElementEditorPanel {

  private final GateElement element;
  private final GateModel gateModel;
  private FormLabel identicalLabel;
  private SpinnerField identicalSpinner;
  private FormLabel widthLabel;
  private ValueField widthField;
  private FormLabel gateCoefLabel;
  private ValueField gateCoefField;
  private FormLabel orificeLabel;
  private ValueField orificeField;
  private GateSubEditor gateSubpanel;

  public GateControlPanel(GateElement element) {
    this.element = element;
    // The listener is bound to this panel and element; dispose later detaches it.
    this.gateModel = createDefault();
    initFields();
  }

  @Override
  public void dispose() {
    gateModel.detach();
    gateSubpanel.dispose();
  }

  private GateModel createDefault() {
    return new GateControlListener(this, element);
  }

  /**
   * 初始化所有单闸控制字段，包括详细编辑子面板
   */
  private void initFields() {
    initIdenticalRow();
    initWidthRow();
    initGateCoefRow();
    initOrificeRow();
    initGateSubpanel();
  }

  private void initIdenticalRow() {
    identicalLabel = new FormLabel(Messages.getString("RXS_SLC_Identical_L"));
    identicalLabel.setToolTipText(Messages.getString("RXS_SLC_Identical_TT"));
    // The spinner starts at 1 and accepts whole counts from 1 to 10.
    identicalSpinner = new SpinnerField(new SpinnerNumberModel(1, 1, 10, 1));
    updateIdenticalCount();
  }

  private void initWidthRow() {
    widthLabel = new FormLabel(Messages.getString("RXS_SLC_Width_L"), true);
    widthLabel.setToolTipText(Messages.getString("RXS_SLC_Width_TT"));
    widthField = new ValueField(TextSize.DEFAULT.getFormat());
    updateWidth();
  }

  private void initGateCoefRow() {
    gateCoefLabel = new FormLabel(Messages.getString("RXS_SLC_GateCoef_L"), true);
    gateCoefLabel.setToolTipText(Messages.getString("RXS_SLC_GateCoef_TT"));
    gateCoefField = new ValueField(TextSize.DEFAULT.getFormat());
    updateGateCoef();
  }

  private void initOrificeRow() {
    orificeLabel = new FormLabel(Messages.getString("RXS_SLC_OrificeCoef_L"), true);
    orificeLabel.setToolTipText(Messages.getString("RXS_SLC_OrificeCoef_TT"));
    orificeField = new ValueField(TextSize.DEFAULT.getFormat());
    updateOrifice();
  }

  /**
   * 初始化闸门详细编辑子面板，并绑定自动刷新
   */
  private void initGateSubpanel() {
    gateSubpanel = new GateSubEditor(element);
    // Any change reported by the sub-editor is re-broadcast as a Refresh event, so the container
    // rebuilds its layout.
    gateSubpanel.addPropertyChangeListener(e -> refreshAll());
  }

  final void updateIdenticalCount() {
    // Values below 1 are shown as 1 to fit the spinner's minimum; for example, a model count of 0
    // displays 1.
    int count = Math.max(1, element.getIdenticalGates().intValue());
    // The original value is set as well as the current value, so a model reload does not count as
    // a user edit.
    identicalSpinner.setOriginalValue(count);
    identicalSpinner.setValue(count);
  }

  final void updateWidth() {
    ParameterValue value = element.getWidth();
    String name = value.getUnits();
    String text = value.toString();
    // The width label shows the units taken from the parameter itself.
    widthLabel.setUnits(name);
    widthField.setInitialText(text);
  }

  final void updateGateCoef() {
    String text = element.getGateCoefficient().toString();
    gateCoefField.setInitialText(text);
  }

  final void updateOrifice() {
    String text = element.getOrificeCoefficient().toString();
    orificeField.setInitialText(text);
  }

  @Override
  public Component[] getComponents() {
    // The order is the four label/field rows, each ended by a row break, then the sub-editor's
    // components.
    List<Component> all = new ArrayList<>();
    all.addAll(List.of(identicalRowComponents()));
    all.addAll(List.of(widthRowComponents()));
    all.addAll(List.of(gateCoefRowComponents()));
    all.addAll(List.of(orificeRowComponents()));
    all.addAll(List.of(gateSubpanel.getComponents()));
    return all.toArray(Component[]::new);
  }

  private Component[] identicalRowComponents() {
    return new Component[]{identicalLabel, identicalSpinner, FormGridLayout.rowBreak()};
  }

  private Component[] widthRowComponents() {
    return new Component[]{widthLabel, widthField, FormGridLayout.rowBreak()};
  }

  private Component[] gateCoefRowComponents() {
    return new Component[]{gateCoefLabel, gateCoefField, FormGridLayout.rowBreak()};
  }

  private Component[] orificeRowComponents() {
    return new Component[]{orificeLabel, orificeField, FormGridLayout.rowBreak()};
  }

  @Override
  public boolean isModified() {
    boolean identical = identicalSpinner.isModified();
    boolean width = widthField.isModified();
    boolean gateCoef = gateCoefField.isModified();
    boolean orifice = orificeField.isModified();
    // All four field checks run before the sub-editor is consulted.
    return identical || width
        || gateCoef || orifice
        || gateSubpanel.isModified();
  }

  @Override
  public void apply() {
    applyIdenticalCount();
    applyWidth();
    applyGateCoef();
    applyOrifice();
    applyGateSubpanel();
  }

  private void applyIdenticalCount() {
    // The setter takes text, so the spinner's integer is passed as its string form.
    String msg = String.valueOf(identicalSpinner.getIntValue());
    element.setIdenticalGates(msg);
  }

  private void applyWidth() {
    String text = widthField.getText();
    // The raw field text is passed through unparsed; the element handles the conversion.
    element.setWidth(text);
  }

  private void applyGateCoef() {
    String text = gateCoefField.getText();
    element.setGateCoefficient(text);
  }

  private void applyOrifice() {
    String text = orificeField.getText();
    element.setOrificeCoefficient(text);
  }

  private void applyGateSubpanel() {
    gateSubpanel.apply();
  }

  @Override
  public void reload() {
    updateIdenticalCount();
    updateWidth();
    updateGateCoef();
    updateOrifice();
    // The sub-editor is refreshed here rather than reloaded like the four fields above.
    gateSubpanel.refresh();
  }
}
