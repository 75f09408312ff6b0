package hms.gui.structure.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.basin.BasinModel;
import hms.model.basin.Diversion;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.diverter.PumpDiverter;
import hms.model.basin.hydraulics.HeadCurve;
import hms.model.basin.hydraulics.PumpType;

import org.junit.jupiter.api.Test;

/**
 * A diversion's pump method as its divert tab edits it: the tab makes the head-discharge pump its
 * one method offers and edits it.
 */
class PumpMethodPanelTest {

    @Test
    void theTabMakesAndEditsTheHeadDischargePump() {
        Diversion diversion = new Diversion(new BasinModel("Basin"));
        PumpDiverter diverter = (PumpDiverter) diversion.selectFlowMethod(DiversionType.PUMP);
        PumpMethodPanel panel = new PumpMethodPanel(diverter);
        assertEquals(PumpType.HEAD_DISCHARGE_PUMP, diverter.notifyVolume());

        panel.apply();
        // No table chosen is stored as none.
        assertEquals("", ((HeadCurve) diverter.notifyDemand()).getHeadCurve());
        panel.detach();
    }
}
