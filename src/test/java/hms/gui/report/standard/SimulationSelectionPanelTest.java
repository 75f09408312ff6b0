package hms.gui.report.standard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.gui.report.StandardReportUtil;
import hms.summary.kind.RunType;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The standard report's simulation selection reaches the report as a run type it can read. */
class SimulationSelectionPanelTest {

    /** The type the panel announces is the code that the report's run type is parsed from. */
    @Test
    void selectionCarriesAParsableRunType() {
        SimulationSelectionPanel panel = new SimulationSelectionPanel();
        List<PropertyChangeEvent> events = new ArrayList<>();
        panel.addListener(events::add);

        panel.notifySelection();

        assertEquals(1, events.size());
        assertEquals(RunType.RUN, StandardReportUtil.parseSimulationType(events.get(0).getOldValue().toString()));
    }
}
