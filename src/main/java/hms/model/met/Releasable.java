package hms.model.met;

/**
 * Anything kept in MetFile entries; detach stops it observing.
 */
interface Releasable {

	void detach();

}//end Releasable
