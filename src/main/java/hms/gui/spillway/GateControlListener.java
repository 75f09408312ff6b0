/*
 * Adapts GateModel callbacks for one gate to its owning GateControlPanel. Each of the four
 * parameter-change events calls the matching update method, so that field is refilled from the
 * model.
 */
package hms.gui.spillway;

import hms.ParameterValue;
import hms.model.basin.hydraulics.Gate;
import hms.model.basin.hydraulics.GateModel;

class GateControlListener extends GateModel {

  final GateControlPanel owner;

  GateControlListener(GateControlPanel owner, Gate gate) {
    super(gate);
    this.owner = owner;
  }

  @Override
  public void onIdenticalChanged(ParameterValue identicalParam) {
    owner.updateIdenticalCount();
  }

  @Override
  public void onWidthChanged(ParameterValue widthParam) {
    owner.updateWidth();
  }

  @Override
  public void onGateCoefChanged(ParameterValue gateCoefParam) {
    owner.updateGateCoef();
  }

  @Override
  public void onOrificeChanged(ParameterValue orificeParam) {
    owner.updateOrifice();
  }
}
