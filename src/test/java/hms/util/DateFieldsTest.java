package hms.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

/** Date and time lines of model files, joined and parsed. */
class DateFieldsTest {

    /** A blank time is midnight, and 24:00 is midnight of the next day. */
    @Test
    void parsesDateAndTime() {
        DateFields fields = DateFields.create();
        fields.setDate("5 March 2024");
        assertTrue(fields.isValid());
        assertFalse(fields.isComplete());
        assertEquals(LocalDateTime.of(2024, 3, 5, 0, 0), fields.toLocalDateTime());

        fields.setTime("24:00");
        assertTrue(fields.isComplete());
        assertEquals("5 March 2024, 24:00", fields.toDateTimeString());
        assertEquals(LocalDateTime.of(2024, 3, 6, 0, 0), fields.toLocalDateTime());
    }

    /** Without a date nothing is parsed, whatever the time. */
    @Test
    void noDateGivesNothing() {
        DateFields fields = DateFields.of(null, "12:00");
        assertFalse(fields.isSet());
        assertNull(fields.toDateTime());
        assertEquals("", fields.getDateTime());
    }
}
