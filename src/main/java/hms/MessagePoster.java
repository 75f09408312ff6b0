/*
 * Contract for posting a numbered message with its arguments, severity and destination.
 */
package hms;

public interface MessagePoster {

    void postMessage(int aMessageID, Object[] arguments, ErrorLevel aMessageLevel, ErrorDestination aDestination);
}
