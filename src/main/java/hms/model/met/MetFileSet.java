package hms.model.met;

public class MetFileSet extends MetRecordBase {

	/**
	 * Constructor.
	 *
	 * @param owner The owning record
	 */
	public MetFileSet(MetRecord owner) {
		// Only passes the owner to MetRecordBase and adds no state.
		super(owner);
	}//end MetFileSet constructor

}//end MetFileSet
