/*
 * Relays the diversion's method-change callbacks to the owning panel. Each handler first re-syncs
 * the matching combo from the model, then fires a refresh so the hosting editor reloads and
 * rebuilds. Both sediment callbacks re-sync the sediment combo.
 */
package hms.gui.g.diversion;

import hms.model.basin.DiversionAdapter;
import hms.model.basin.Diversion;
import hms.model.basin.diverter.AreaType;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.diverter.SedimentMethod;

class DiversionMethodListener extends DiversionAdapter {

	final ElementDiversionPanel panel;

	DiversionMethodListener(ElementDiversionPanel owner, Diversion basin) {
		super(basin);
		this.panel = owner;
	}

	@Override
	public void flowMethodChanged(DiversionType type) {
		panel.applyFlowMethod();
		panel.fireRefresh();
	}

  @Override
  public void areaMethodChanged(AreaType type) {
    panel.applyAreaMethod();
		panel.fireRefresh();
  }

	@Override
	public void sedimentChanged(boolean sedimentation) {
		panel.applySedMethod();
		panel.fireRefresh();
	}

	@Override
	public void sedimentMethodChanged(SedimentMethod type) {
		panel.applySedMethod();
		panel.fireRefresh();
	}
}
