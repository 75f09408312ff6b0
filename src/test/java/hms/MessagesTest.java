package hms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** With no message bundle, texts fall back to their keys, and numbered messages to their numbers. */
class MessagesTest {

    /** A key with no text comes back as the key, under every name the callers use. */
    @Test
    void keyWithoutTextComesBackAsKey() {
        assertEquals("CompEditor_Apply", Messages.getString("CompEditor_Apply"));
        assertEquals("CompEditor_Apply", Messages.getText("CompEditor_Apply"));
        assertEquals("", Messages.getMessage(10174));
    }

    /** A numbered message with no text shows its number and arguments behind the severity header. */
    @Test
    void numberedMessageWithoutTextKeepsItsArguments() {
        assertEquals("WARNING 42:  42: basin.basin, 7",
                ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 42, "basin.basin", 7));
        assertEquals("42", ErrorProcessor.getFormattedMessage(null, 42));
    }

    /** The severity is read back from a header only when the name stands alone. */
    @Test
    void severityIsReadFromTheHeader() {
        assertEquals(ErrorLevel.ERROR, ErrorLevel.fromMessage("ERROR 10000:  failed"));
        assertEquals(ErrorLevel.NOTE, ErrorLevel.fromMessage("NOTE:  saved"));
        assertEquals(ErrorLevel.UNKNOWN, ErrorLevel.fromMessage("NOTEBOOK opened"));
        assertEquals(ErrorLevel.UNKNOWN, ErrorLevel.fromMessage(null));
    }
}
