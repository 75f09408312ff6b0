package hms.gui;

/**
 * A results window that lives inside the main window's desktop, where it can be reduced to an
 * icon.
 */
public interface IconWindow {
}
