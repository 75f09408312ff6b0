package hms.model.met;

/**
 * A part that belongs to one record of a meteorologic model.
 */
public class MetRecordBase
{
	/** the record the part belongs to */
	protected final MetRecord owner;

	/**
	 * @param owner the record the part belongs to
	 */
	public MetRecordBase(MetRecord owner)
	{
		this.owner = owner;
	}
}
