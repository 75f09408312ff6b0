package hms.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.ref.SoftReference;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Values of a soft value map replaced through its entries. */
class SoftValueMapTest {

    /**
     * A value replaced through an entry stays mapped, and the entry shows it, after the collector
     * frees the value it replaced; the queue is fed by hand in place of the collector.
     */
    @Test
    void valueSetThroughAnEntrySurvivesTheOldValuesCollection() {
        SoftValueMap<String, String> map = new SoftValueMap<>();
        map.put("Outlet", "old flow");
        SoftReference<String> old = map.valueRefs.get("Outlet");
        Map.Entry<String, String> entry = map.entrySet().iterator().next();

        assertEquals("old flow", entry.setValue("new flow"));
        old.enqueue();

        assertEquals("new flow", map.get("Outlet"));
        assertEquals("new flow", entry.getValue());
    }
}
