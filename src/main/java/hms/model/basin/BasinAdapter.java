package hms.model.basin;

import hms.model.basin.diverter.AreaDiverter2;
import hms.model.basin.diverter.SedimentMethod;
import hms.model.basin.diverter.FlowDiverter2;
import hms.model.basin.diverter.SedimentMethod2;

/**
 * Every visit method does nothing, so an override only needs the ones it uses.
 */
public class BasinAdapter extends BasinComponent {
    public BasinAdapter(Diversion diversion) {
        super(diversion);
    }

    public void visitTransform(FlowDiverter2 flowDiverter) {
    }

    public void visitRouting(AreaDiverter2 areaDiverter) {
    }

    public void visitBaseflow(SedimentMethod2 sedimentMethod) {
    }

    public void visitLossMethod(SedimentMethod sedimentMethod) {
    }
}
