package hms.model.basin;

import hms.model.basin.diverter.AreaDiversionMethod;
import hms.model.basin.diverter.AreaType;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.diverter.SedimentMethod;
import hms.model.basin.diverter.FlowDiversionMethod;
import hms.model.basin.diverter.SedimentDiversionMethod;

/**
 * Every visit method does nothing, so an override only needs the ones it uses.
 */
public class DiversionAdapter extends BasinElementListener {
    public DiversionAdapter(Diversion diversion) {
        super(diversion);
    }

    public void flowMethodChanged(FlowDiversionMethod flowDiverter) {
    }

    public void areaMethodChanged(AreaDiversionMethod areaDiverter) {
    }

    public void sedimentMethodChanged(SedimentDiversionMethod sedimentMethod) {
    }

    @Override
    public void sedimentTypeChanged(SedimentMethod sedimentMethod) {
    }

    /** Called when the diversion link changed; does nothing here. */
    public void diversionChanged(DiversionLink link) {
    }

    /** Called when the flow diverter changed; does nothing here. */
    public void diverterChanged(FlowDiversionMethod diverter) {
    }

    /** Called when the diversion type changed; does nothing here. */
    public void diversionTypeChanged(DiversionType type) {
    }

    /** Called when the diversion was renamed; does nothing here. */
    public void onElementNameChanged(String oldName, String newName) {
    }

    /** Called when the kind of flow method changed; does nothing here. */
    public void flowMethodChanged(DiversionType type) {
    }

    /** Called when the kind of area method changed; does nothing here. */
    public void areaMethodChanged(AreaType type) {
    }

    /** Called when sediment was switched on or off; does nothing here. */
    public void sedimentChanged(boolean sedimentation) {
    }

    /** Called when the kind of sediment method changed; does nothing here. */
    public void sedimentMethodChanged(SedimentMethod type) {
    }
}
