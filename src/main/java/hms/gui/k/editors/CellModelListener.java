/*
 * Forwards parameter updates from a gridded Green-Ampt loss into one GriddedGreenAmptCell. The
 * ParameterWriter superclass is built on the loss, and each override passes one value to the
 * matching owner setter, which stores it and fires a property change. Source types and the initial
 * variable travel as display strings that the cell parses back.
 */
package hms.gui.k.editors;

import hms.model.basin.SourceType;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import app.model.basin.loss.InitialMethod;
import app.model.basin.loss.InitialVariable;
import app.model.basin.loss.ParameterWriter;

class CellModelListener extends ParameterWriter {
  final GriddedGreenAmptCell owner;

  CellModelListener(GriddedGreenAmptCell owner, GriddedGreenAmptLoss loss) {
    super(loss);
    this.owner = owner;
  }

  @Override
  public void writeTable(InitialVariable variable) {
    // The variable is mapped to its InitialMethod first, because the cell stores a method and
    // parses its display string back with InitialMethod.fromDisplayString.
    this
      .owner.setInitialMethod(InitialMethod.fromVariable(variable).getDisplayString());
  }

  @Override
  public void onAddRecord(SourceType old) {
    // Record callbacks map add, bind, check, data, extra and field to initial content, saturated
    // content, initial deficit, suction, conductivity and percent impervious; the text callbacks
    // below keep the same order.
    this.owner.setInitialContentInitType(old.getDisplayString());
  }

  @Override
  public void onBindRecord(SourceType old) {
    this.owner.setSaturatedContentInitType(old.getDisplayString());
  }

  @Override
  public void onCheckRecord(SourceType old) {
    this.owner.setInitialDeficitInitType(old.getDisplayString());
  }

  @Override
  public void onDataRecord(SourceType old) {
    this.owner.setSuctionInitType(old.getDisplayString());
  }

  @Override
  public void onExtraRecord(SourceType old) {
    this.owner.setConductivityInitType(old.getDisplayString());
  }

  @Override
  public void onFieldRecord(SourceType old) {
    this.owner.setPercentImperviousInitType(old.getDisplayString());
  }

  @Override
  public void writeAddText(String text) {
    this.owner.setInitialContentGridName(text);
  }

  @Override
  public void writeBindText(String text) {
    this.owner.setSaturatedContentGridName(text);
  }

  @Override
  public void writeCheckText(String text) {
    this.owner.setInitialDeficitGridName(text);
  }

  @Override
  public void writeDataText(String text) {
    this.owner.setSuctionGridName(text);
  }

  @Override
  public void writeExtraText(String text) {
    this.owner.setConductivityGridName(text);
  }

  @Override
  public void writeFieldText(String text) {
    this.owner.setPercentImperviousGridName(text);
  }
}
