package hms.model.objective;

/*
 * Marker interface.
 */
public interface ObjectiveSelector {
	
}
