package hms.gui.basin;

/**
 * An editor shown in a host panel, which listens to it for changes of its rows.
 */
public interface Displayable extends PropertyChangeSource {
}
