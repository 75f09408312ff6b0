package hms.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.project.ComputeType;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

/**
 * Reads run elements as the run client does, with and without compute options.
 */
class RunSpecTest {

    @Test
    void typeAndOptionsFollowTheRunElement() {
        Element bare = new Element("Run");
        bare.setAttribute("type", "mca");
        RunSpec spec = RunSpec.parse(bare);
        assertEquals(ComputeType.MONTE_CARLO, spec.getType());
        assertEquals("", spec.getName());
        // Without compute options the getters give their defaults.
        assertEquals(-1, spec.getRealization());
        assertEquals("", spec.getDssFileName());
        assertTrue(Double.isNaN(spec.getEventSeed()));

        Element run = new Element("Run");
        run.setAttribute("name", "Storm");
        Element options = new Element("ComputeOptions");
        Element event = new Element("Event");
        event.setAttribute("number", "4");
        event.addContent(new Element("EventSeed").setText("12.5"));
        options.addContent(event);
        options.addContent(new Element("FRACompute").setText("YES"));
        run.addContent(options);
        spec = RunSpec.parse(run);
        assertEquals(ComputeType.RUN, spec.getType());
        assertEquals("Storm", spec.getName());
        assertEquals(4, spec.getEvent());
        assertEquals(12.5, spec.getEventSeed());
        assertTrue(spec.isFraCompute());
        // Options that are present but leave a number out give 0, and a missing text gives null.
        assertEquals(0, spec.getRealization());
        assertNull(spec.getDssFileName());
    }
}
