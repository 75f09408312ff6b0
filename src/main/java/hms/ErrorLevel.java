package hms;

/**
 * Severity of a program message. The constant names are also the headers that
 * ErrorProcessor.getFormattedMessage puts in front of a numbered message, such as
 * "WARNING 42:  text", and that fromMessage reads back.
 */
public enum ErrorLevel {
    /** A failure that stops the current task. */
    ERROR,
    /** A problem that lets the task go on. */
    WARNING,
    /** Information only. */
    NOTE,
    /** No severity could be found; such a message is logged by no processor. */
    UNKNOWN;

    /**
     * Reads the severity from the header of a formatted message: the text must start with the
     * name of a severity, followed by a space or a colon ("ERROR 10000:  ..." or "NOTE:  ...").
     *
     * @param message a formatted message, may be null
     * @return the severity of its header, or UNKNOWN when it has none
     */
    public static ErrorLevel fromMessage(String message) {
        if (message != null) {
            String text = message.trim();
            for (ErrorLevel level : values()) {
                String name = level.name();
                // The character after the name must end the word, so "NOTEBOOK" is not a note.
                if (level != UNKNOWN && text.startsWith(name) && text.length() > name.length()
                        && (text.charAt(name.length()) == ' ' || text.charAt(name.length()) == ':')) {
                    return level;
                }
            }
        }
        return UNKNOWN;
    }
}
